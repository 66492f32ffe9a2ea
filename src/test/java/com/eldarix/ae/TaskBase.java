/*
 * Base for task tests: the listener records the result code each completion reports and the local
 * primary points at that moment, and run starts a task and spins the main looper until that code
 * changes. open builds the main activity and opens an action inside its branch; closeMain tears
 * the activity down after each test. Static helpers look up branches, actions, server-side points,
 * user variables and rendered views.
 */
package com.eldarix.ae;

import static com.eldarix.ae.TestServer.waitUntil;

import android.view.View;

import com.eldarix.ae.helpers.CompleteActionHelper.CompleteActionTask;
import com.eldarix.ae.models.*;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the task tests share: a completion listener, the main screen, lookups. */
public abstract class TaskBase {
    ActivityController<ActivityMain> main;
    volatile int code, local;
    final FetchedDataListener l = new FetchedDataListener() {
        public void startCompleteActionAnimation(View v) {}
        public void dataFetched(int e) { local = AppData.getLocalSettings().getPrimaryPoints(); code = e; }
        public boolean waitForAdsToFinish() { return false; }
        public void stopCompleteActionAnimation() {}
    };

    int run(CompleteActionTask task) throws Exception {
        // 9 is a marker that dataFetched overwrites; a task reporting 9 itself would hit
        // waitUntil's 15 s timeout.
        code = 9;
        task.execute();
        waitUntil(() -> code != 9);
        return code;
    }

    void open(String action) {
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        main.get().openAction(AppData.getBranchByActionId(action), a(action));
    }

    @After
    public void closeMain() {
        // main stays null in tests that never call open.
        if (main != null) main.pause().stop().destroy();
    }

    static BranchItem b(String id) { return AppData.getBranchWithId(id); }

    static ActionItem a(String id) { return AppData.findActionWithId(AppData.getBranchByActionId(id), id); }

    /** The user's points as the server keeps them. */
    static int srv(String kind) {
        // Signs in again and reads points.<kind> as an int from the login response's JSON.
        return JsonParser.parseString(new RestClient().login()).getAsJsonObject().getAsJsonObject("points").get(kind).getAsInt();
    }

    static String var(String name) { return new RestClient().fetchUserVariable(name); }

    static View view(String id) { return TestServer.find(ActivityMain.getInstance().getWindow().getDecorView(), id); }
}
