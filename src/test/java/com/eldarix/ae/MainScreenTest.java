/*
 * Starts ActivityMain for a fresh user and checks the main menu and the screens its actions
 * render. One test reads the menu's buttons in order and taps the first to open branch b1's first
 * action. The other opens action a12 from a link, then feeds a complete link through a pause and
 * resume and checks that points are granted and a new screen replaces the old one.
 */
package com.eldarix.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.ae.models.AppData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Built by each test; clean() tears it down.
     */
    private ActivityController<ActivityMain> main;

    /** ActivityMain started with the given link kept, as ActivityInit keeps it. */
    static ActivityController<ActivityMain> start(String link) {
        // ActivityMain reads the kept link from this static field, so it must be set before setup.
        CustomApplication.deepLinkUrl = link == null ? null : Uri.parse(link);
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    /**
     * The container that holds the menu and the action content.
     */
    private View screen() {
        return main.get().findViewById(R.id.viewPagerContainer);
    }

    @After
    public void clean() {
        main.pause().stop().destroy();
    }

    @Test
    public void menuListsVisibleBranchesInOrderAndTapOpensFirstAction() throws Exception {
        TestServer.newUser();
        main = start(null);
        // The menu is the container's first child, with one Button per listed branch.
        ViewGroup menu = (ViewGroup) ((ViewGroup) screen()).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) names.append(((Button) menu.getChildAt(i)).getText()).append(' ');
        // Only branches visible in the main menu appear, in the server's order; the trailing space
        // comes from the loop.
        assertEquals("Welcome Quick Countdown ", names.toString());
        menu.getChildAt(0).performClick();
        // Opening the branch goes through the test server, so the test waits until b1 is recorded
        // as activated.
        TestServer.waitUntil(() -> "b1".equals(AppData.getLocalSettings().getActivatedBranchId()));
        assertEquals("Hello !", ((TextView) TestServer.find(screen(), "greeting")).getText().toString());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) TestServer.find(screen(), "links")).getOrientation());
        ImageView pic = (ImageView) TestServer.find(screen(), "pic");
        // The picture's layout params carry the sizes given for it in the action, 280x160.
        assertEquals(280, pic.getLayoutParams().width);
        assertEquals(160, pic.getLayoutParams().height);
    }

    @Test
    public void openLinkShowsActionAndCompleteLinkCompletesIt() throws Exception {
        TestServer.newUser();
        main = start("ae://open?action_id=a12");
        assertEquals("Board", ((TextView) TestServer.find(screen(), "board_text")).getText().toString());
        // Points before completing, to measure the increase.
        int points = AppData.getLocalSettings().getPrimaryPoints();
        CustomApplication.deepLinkUrl = Uri.parse("ae://complete?action_id=a11");
        // Pausing and resuming makes ActivityMain read the newly kept link.
        main.pause().resume();
        TestServer.waitUntil(() -> TestServer.find(screen(), "gal") != null);
        // Completing a11 adds 10 primary points.
        assertEquals(points + 10, AppData.getLocalSettings().getPrimaryPoints());
        // The greeting is gone, so the shown screen has changed.
        assertNull(TestServer.find(screen(), "greeting"));
    }
}
