/*
 * Runs ActivitySplashScreen on a first or a returning run and checks which activity it starts
 * next. A first run goes to the main screen, where an unlicensed copy gets a dialog whose
 * dismissal finishes the activity, or to login when the server requires registration. A returning
 * user with a branch key navigates only after a draw and keeps the link from the launching intent.
 * Static flags and links are reset after each test.
 */
package com.eldarix.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.ServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Polls until the app asks to start an activity, then returns its class name.
     */
    private static String next() throws Exception {
        Intent[] next = {null};
        TestServer.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * isFirstAppRun is static and read by the splash screen, so it is set before setup.
     */
    private static ActivitySplashScreen splash(boolean firstRun) {
        ActivitySplashScreen.isFirstAppRun = firstRun;
        return Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
    }

    private ActivityController<ActivityMain> main;

    @After
    public void clean() {
        // main is built only by the first test, hence the null check.
        if (main != null) main.pause().stop().destroy();
        ActivitySplashScreen.isFirstAppRun = false;
        // Reset so later tests start ActivityMain with no kept link.
        CustomApplication.deepLinkUrl = null;
    }

    @Test
    public void firstRunGoesToMainAndUnlicensedCopyCloses() throws Exception {
        TestServer.newUser();
        splash(true);
        assertEquals(ActivityMain.class.getName(), next());
        // The dialog appears after background work, so the test polls for it.
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This copy of the app is not licensed", shadowOf(dialog).getMessage());
        // Dismissing the dialog finishes ActivityMain once the looper runs.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void registrationRequiredGoesToLogin() throws Exception {
        TestServer.newUser();
        // Flipping the server's start_without_registration to "0" makes a first run require login.
        AppData.setServerAnswer(AppData.getServerAnswer().replace("\"start_without_registration\": \"1\"", "\"start_without_registration\": \"0\""));
        splash(true);
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void returningUserNavigatesAfterDrawAndBranchLinkWins() throws Exception {
        TestServer.newUser();
        AppData.init(RuntimeEnvironment.getApplication());
        Field key = ServerConfig.class.getDeclaredField("branch_key");
        key.setAccessible(true);
        key.set(AppData.getServerConfig(), "key_test");
        Robolectric.buildActivity(ActivityInit.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x?action_id=a12"))).setup();
        assertEquals(ActivitySplashScreen.class.getName(), next());
        // Reuses the flag ActivityInit left, marking a returning run.
        ActivitySplashScreen splash = splash(ActivitySplashScreen.isFirstAppRun);
        // The splash screen marks that it will navigate once it has been drawn.
        TestServer.waitUntil(() -> splash.navigateAfterDrawing);
        // Advancing the clock alone starts nothing, because navigation waits for a draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Robolectric draws nothing itself
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View decor = splash.getWindow().getDecorView();
        // Drawing the decor view into a bitmap is what sets the navigation off.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(ActivityMain.class.getName(), next());
        // The https link was turned into the app's own open link for action a12.
        assertEquals("ae://open?action_id=a12", CustomApplication.deepLinkUrl.toString());
    }
}
