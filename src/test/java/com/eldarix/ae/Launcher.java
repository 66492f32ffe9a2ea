package com.eldarix.ae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the server stand-in, then the app from ActivityInit under Robolectric (its host
 * here). It starts each activity the app asks for and prints each screen it reaches (the
 * activity, and any dialog's title and message) until the app stops moving. It taps nothing.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void app() throws Exception {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(ActivityInit.class).setup().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        AlertDialog shown = null;
        for (int quiet = 0; quiet < 30; quiet++, Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("screen: " + activity.getClass().getSimpleName());
                quiet = 0;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
                quiet = 0;
            }
        }
        System.out.println("the app stopped moving on " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
    }
}
