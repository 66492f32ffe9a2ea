/*
 * Drives ActivityInit under different start conditions and checks where it goes. A first run waits
 * until the test server has created a user and then starts the splash screen, while a known user
 * goes there at once. An unreadable config, no network or an unreachable server each show a dialog
 * and start nothing. The last test checks that a link and push extras are moved from the launching
 * intent into CustomApplication for the main screen to read.
 */
package com.eldarix.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.eldarix.ae.models.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Pops the next activity the app asked to start, or null when there is none.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The most recent AlertDialog Robolectric saw, or null.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstRunCreatesUserThenShowsSplash() throws Exception {
        TestServer.start();
        Robolectric.buildActivity(ActivityInit.class).setup();
        // The user id appears only after the server's reply is handled off the main thread, so the
        // test polls instead of asserting at once.
        TestServer.waitUntil(() -> AppData.getLocalSettings().getUserId() != null);
        Intent[] next = {null};
        // The array carries the started intent out of the lambda, which can capture only
        // effectively final locals.
        TestServer.waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ActivitySplashScreen.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(AppData.getApplicationSettings());
    }

    @Test
    public void returningUserGoesToSplashAtOnce() throws Exception {
        TestServer.newUser();
        // Re-reading the settings makes the user created by newUser look like one kept from an
        // earlier run.
        AppData.init(RuntimeEnvironment.getApplication()); // a new process reads the kept settings
        Robolectric.buildActivity(ActivityInit.class).setup();
        assertEquals(ActivitySplashScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreadableConfigShowsConfigurationError() {
        // A context whose assets throw, so the config can't be read; getApplicationContext returns
        // the wrapper, so code asking for the application context still gets the throwing one.
        AppData.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        });
        Robolectric.buildActivity(ActivityInit.class).setup();
        assertEquals("Configuration error", shadowOf(dialog()).getTitle());
        assertNull(nextStarted());
    }

    @Test
    public void noNetworkShowsLocalizedRetryDialog() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the app should show the retry dialog instead of calling the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ActivityInit.class).setup();
        assertEquals("No internet connection", shadowOf(dialog()).getTitle());
        assertEquals("Retry", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void serverErrorShowsRetryDialog() throws Exception {
        Field url = AppData.getServerConfig().getClass().getDeclaredField("server_url");
        url.setAccessible(true);
        // Points the server address at port 1 on the loopback address, so the request cannot reach
        // the test server.
        url.set(AppData.getServerConfig(), "http://127.0.0.1:1/");
        Robolectric.buildActivity(ActivityInit.class).setup();
        // The failure arrives from a background request, so the test polls for the dialog.
        TestServer.waitUntil(() -> dialog() != null);
        assertEquals("Please try again later", shadowOf(dialog()).getMessage());
        assertNull(nextStarted());
    }

    @Test
    public void keepsLinkAndPushParametersForMain() throws Exception {
        TestServer.start();
        Bundle push = new Bundle();
        push.putString("action_id", "a12");
        // The link's action a11 and the push's action a12 differ, so each kept value can be told
        // apart.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ae://complete?action_id=a11")).putExtra("PUSH_MESSAGE_PARAMS", push);
        ActivityInit activity = Robolectric.buildActivity(ActivityInit.class, intent).setup().get();
        assertEquals("ae://complete?action_id=a11", CustomApplication.deepLinkUrl.toString());
        assertEquals("a12", CustomApplication.pushParameters.getString("action_id"));
        // The data is cleared from the intent once it has been copied.
        assertNull(activity.getIntent().getData());
        // The static link outlives the test; resetting it keeps later tests from starting with it.
        CustomApplication.deepLinkUrl = null;
    }
}
