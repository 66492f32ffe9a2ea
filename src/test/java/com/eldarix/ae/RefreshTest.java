/*
 * Runs the refresh tasks against the test server with a listener that records what they report.
 * One test sends a variable for action a11, checks that the reply replaces the stored action and
 * variable, then deletes a downloaded picture and taps the screen's refresh button to see the text
 * and the picture come back. The other checks that dynamic content comes from RefreshActionCache
 * until its entry is older than its expiry. The cache singleton is cleared before and after each
 * test.
 */
package com.eldarix.ae;

import static com.eldarix.ae.TestServer.*;
import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.widget.TextView;

import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.helpers.CompleteActionHelper.*;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.RefreshActionCache;
import com.eldarix.ae.models.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends TaskBase {
    /**
     * Set by refreshActionCompleted; null until a task ends.
     */
    ActionResponse got;
    /**
     * Set only by refreshActionStarted, so it stays false when a response is served from the
     * cache.
     */
    boolean started;
    final RefreshActionListener rl = new RefreshActionListener() {
        public void refreshActionStarted(RefreshActionFlags f) { started = true; }
        public void startRefreshActionAnimation(RefreshActionFlags f) {}
        public void refreshActionCompleted(ActionResponse r, RefreshActionFlags f) { got = r; }
        public void afterRefreshAction() {}
    };

    /**
     * Resets both fields, runs the task and polls until the listener gets a response, which it
     * returns.
     */
    ActionResponse refresh(AsyncTask<Void, Void, ActionResponse> task) throws Exception {
        got = null;
        started = false;
        task.execute();
        waitUntil(() -> got != null);
        return got;
    }

    @Before
    @After
    public void clearCache() throws Exception {
        // Nulls the private singleton so each test starts with an empty cache and leaves none
        // behind.
        Field cache = RefreshActionCache.class.getDeclaredField("sInstance");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void refreshButtonBringsBackKeptVariablesAndImages() throws Exception {
        newUser();
        open("a11");
        RefreshActionFlags flags = new RefreshActionFlags();
        flags.playActionId = "p11";
        LinkedHashMap<String, String> vars = new LinkedHashMap<>();
        vars.put("name", "Ann");
        // The reply's layout carries the variable in the greeting, and AppData now holds the very
        // same a11 object.
        ActionItem sent = refresh(new SendFilesAndUpdateVariablesTask(null, flags, rl, vars, null)).action;
        assertEquals("Hello Ann!", sent.getActionConfig().getLayoutConfig().items.get(0).getChildren().get(0).getContent());
        assertSame(sent, a("a11"));
        assertTrue(var("name").contains("\"Ann\""));
        // The picture's file path is derived from the URL in the view's item tag.
        File pic = new File(GlobalHelper.fileNameForUrl(((ArticleViewItem) view("pic").getTag(R.id.tag_view_item)).getContent()));
        assertTrue(pic.delete()); // downloaded on the first run; the refresh below fetches it again
        // The screen still shows the text rendered before the variable was sent.
        assertEquals("Hello !", ((TextView) view("greeting")).getText().toString());
        view("btn_refresh").performClick();
        // A refresh replaces the stored action, so polling waits for a new instance.
        waitUntil(() -> a("a11") != sent);
        assertEquals("Hello Ann!", ((TextView) view("greeting")).getText().toString());
        assertTrue(pic.exists());
    }

    @Test
    public void dynamicContentComesFromCacheUntilItExpires() throws Exception {
        newUser();
        FragmentArticleView fragment = FragmentArticleView.newInstance(b("b1"), a("a11"));
        // The first onclick entry of the first child of the fifth child of the layout's first
        // item: a menu item that refreshes dynamic content.
        MainMenuItem item = a("a11").getActionConfig().getLayoutConfig().items.get(0).getChildren().get(4).getChildren().get(0).getOnclick().get(0);
        ActionResponse first = refresh(new RefreshActionTask(null, item.createRefreshParamsForDynamicContent(fragment), rl, null));
        assertTrue(started);
        assertSame(first.action, a("a11"));
        // The same parameters give the same cache key, so the cached response comes back and the
        // task never reports a start.
        assertSame(first, refresh(new RefreshActionTask(null, item.createRefreshParamsForDynamicContent(fragment), rl, null)));
        assertFalse(started);
        RefreshActionFlags old = item.createRefreshParamsForDynamicContent(fragment);
        // Backdates the stored entry by 61 s so it counts as expired and the next task goes to the
        // server.
        old.request_time = System.currentTimeMillis() - 61000;
        RefreshActionCache.getInstance().setActionResponseForParams(first, old);
        assertNotSame(first, refresh(new RefreshActionTask(null, item.createRefreshParamsForDynamicContent(fragment), rl, null)));
        assertTrue(started);
    }
}
