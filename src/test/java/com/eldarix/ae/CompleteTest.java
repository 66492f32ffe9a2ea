/*
 * Completes actions through the task classes and the UI against the test server, then compares
 * local points, branches and the server's counts, including failures that must keep the branches.
 */
package com.eldarix.ae;

import static com.eldarix.ae.TestServer.*;
import static org.junit.Assert.*;

import android.net.Uri;

import com.eldarix.ae.helpers.CompleteActionHelper.*;
import com.eldarix.ae.models.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class CompleteTest extends TaskBase {

    @Test
    public void completeButtonRecordsPointsThenNextBranchIsActivated() throws Exception {
        newUser();
        open("a11");
        view("btn_complete").performClick();
        waitUntil(() -> view("btn_complete2") != null);
        // The first completion gives 10 primary and 1 secondary points locally, and the server
        // already shows the secondary one.
        assertEquals(10, AppData.getLocalSettings().getPrimaryPoints());
        assertEquals(1, AppData.getLocalSettings().getSecondaryPoints());
        assertEquals(1, srv("secondary"));
        ArrayList<BranchItem> branches = AppData.getLocalSettings().getBranches();
        view("btn_complete2").performClick();
        // The second completion activates b3 and replaces the branch list object, and the server
        // ends with 15 primary points.
        waitUntil(() -> "b3".equals(AppData.getLocalSettings().getActivatedBranchId()) && view("btn_complete2") == null);
        assertNotSame(branches, AppData.getLocalSettings().getBranches());
        assertEquals(15, srv("primary"));
    }

    @Test
    public void aggressiveBranchesCountLocallyFirst() throws Exception {
        newUser();
        assertEquals(0, run(new CompleteActionTask(b("b2"), a("a21"), l, null)));
        // The completed action is gone from its branch; the local count reads 3 at once, while the
        // server reaches 3 only later.
        assertEquals(3, local);
        assertNull(a("a21"));
        waitUntil(() -> srv("primary") == 3);
        // b3 counts backwards and, being aggressive, counts points locally.
        BranchItem b3 = b("b3");
        assertEquals(0, run(new CompleteNumbersActionTask(b3, a("a31"), l, false)));
        assertEquals(3, local);
        assertEquals(4, b3.getCountBackwardsNum());
        // Passing true moves the local count from 3 to 5 but leaves the backwards counter at 4.
        assertEquals(0, run(new CompleteNumbersActionTask(b3, a("a32"), l, true)));
        assertEquals(5, local);
        assertEquals(4, b3.getCountBackwardsNum());
    }

    @Test
    public void languageAnswerVariablesAndFileReachTheServer() throws Exception {
        newUser();
        LinkedHashMap<String, String> vars = new LinkedHashMap<>();
        vars.put("user_language", "de");
        new RestClient().updateVariables(vars, new RefreshActionFlags());
        assertEquals(0, run(new SendTextDataAndCompleteActionTask(b("b1"), a("a11"), l, "hi", true)));
        // The completion runs after the language variable was sent, and the default language reads
        // "de" afterwards.
        assertEquals("de", AppData.getApplicationSettings().getConfig().getDefaultLang());
        vars.put("name", "Bob");
        assertEquals(0, run(new SendFilesAndDataAndCompleteActionTask(b("b1"), a("a13"), "-1", l, vars, null, null)));
        assertTrue(var("name").contains("\"Bob\""));
        File file = new File(AppData.getContext().getFilesDir(), "guess.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[8 << 20]); // large enough to be still uploading if the completion did not wait
        }
        assertEquals(0, run(new SendDataAndCompleteActionTask(b("b3"), a("a31"), l, Uri.fromFile(file))));
        // 8 << 20 is 8,388,608 bytes; the value sent for the variable is a path under files.
        assertTrue(var("guess").contains("/files/"));
        waitUntil(() -> srv("primary") == 13);
    }

    @Test
    public void failuresReportErrorsAndKeepBranches() throws Exception {
        newUser();
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        // b4's completion fails with -2 and leaves the server's secondary points at 0.
        assertEquals(-2, run(new CompleteActionTask(b("b4"), a("a41"), l, null)));
        assertEquals(0, srv("secondary"));
        ArrayList<BranchItem> kept = new ArrayList<>(AppData.getLocalSettings().getBranches());
        String login = new RestClient().login();
        assertFalse(login.contains("actions"));
        // The login answer has no "actions", and branches sent as checksums are replaced by the
        // kept instances, so the list is unchanged.
        ServerData.updateBranchesFromResponse(login);
        assertEquals(kept, AppData.getLocalSettings().getBranches()); // the same objects
        Field url = ServerConfig.class.getDeclaredField("server_url");
        url.setAccessible(true);
        // Nothing is expected to listen on port 1 of the loopback address, so the requests below
        // fail: no variable, no refresh answer, and -1 from a completion.
        url.set(AppData.getServerConfig(), "http://127.0.0.1:1/"); // the next test's AppData.init reads it anew
        assertNull(var("name"));
        assertNull(new RestClient().refreshAction(new RefreshActionFlags()));
        assertEquals(-1, run(new CompleteActionTask(b("b1"), a("a11"), l, null)));
    }
}
