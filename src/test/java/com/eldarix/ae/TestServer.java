package com.eldarix.ae;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.ArticleViewItem;
import com.eldarix.ae.models.FetchType;
import com.eldarix.ae.models.FetchedDataListener;
import com.eldarix.ae.models.ServerData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in (stubs/server) once for the test JVM, and waits for the app's
 * background work while running the main looper.
 */
public final class TestServer {

    public static synchronized void start() throws Exception {
        try (Socket ignored = new Socket("127.0.0.1", 8642)) {
            return; // already running
        } catch (Exception notYet) {
            // start it below
        }
        final Process server = new ProcessBuilder("python3", "stubs/server/server.py").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("server ready")) throw new IllegalStateException("server stand-in: " + line);
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** Starts the server and signs up a new user through the app's own first-run call. */
    public static void newUser() throws Exception {
        start();
        final int[] result = {1};
        ServerData.fetch(AppData.getContext(), new FetchedDataListener() {
            public void startCompleteActionAnimation(View v) {}
            public void dataFetched(int errorCode) { result[0] = errorCode; }
            public boolean waitForAdsToFinish() { return false; }
            public void stopCompleteActionAnimation() {}
        }, FetchType.CreateUser);
        waitUntil(() -> result[0] == 0);
    }

    /** The rendered view of the layout item with this id, or null. */
    public static View find(View view, String id) {
        Object item = view.getTag(R.id.tag_view_item);
        if (item != null && id.equals(((ArticleViewItem) item).getId())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
        }
        throw new AssertionError("timed out waiting");
    }
}
