/*
 * Each public call starts from newBody, adds its own fields and passes the result to post. post
 * builds the URL from the server config and sends it through send over HttpURLConnection.
 * updateVariableWithData is the only call that sends raw bytes, with its parameters in the query
 * string. refreshAction and updateVariables parse the answer into an ActionResponse, and the other
 * calls return the answer text. A static queue shared by all instances keeps failed completions
 * for completeAction to send again. AppData.init and a readable server config are needed first.
 */
package com.eldarix.ae.models;

import android.net.Uri;

import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.helpers.Logger;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Blocking calls to the app's server: each a POST of a JSON object (always with "user_id") to
 * the server URL + the call's name. Every call returns null on failure (no answer or a status
 * other than 200). Call it off the main thread.
 */
public class RestClient {

    private static final String TAG = "ae.RestClient";
    /**
     * The same value sets the connect timeout and the read timeout, in milliseconds. Each timeout
     * applies separately, so one call can block for more than 10 seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Bodies of complete_action calls that failed with shouldQueue; sent first on the next one.
     */
    private static final ArrayList<String> sQueuedCompletions = new ArrayList<>();

    public ActionResponse refreshAction(RefreshActionFlags flags) {
        JsonObject body = newBody();
        body.addProperty("play_action_id", flags.playActionId);
        body.addProperty("menu_id", flags.getMenuId());
        body.addProperty("tab_id", flags.tabId);
        body.addProperty("context", flags.getContext());
        body.addProperty("ref_branch_id", flags.refBranchId);
        body.addProperty("ref_action_id", flags.refActionId);
        body.addProperty("next_page_id", flags.next_page_id);
        return toActionResponse(post("refresh_action", body));
    }

    public ActionResponse updateVariables(LinkedHashMap<String, String> variables, RefreshActionFlags flags) {
        JsonObject body = newBody();
        // Gson writes map entries in iteration order, so the LinkedHashMap's insertion order
        // becomes the key order of the "variables" object.
        body.add("variables", JsonParseHelper.getGson().toJsonTree(variables));
        body.addProperty("play_action_id", flags.playActionId);
        body.addProperty("tab_id", flags.tabId);
        return toActionResponse(post("update_variables", body));
    }

    /**
     * The answer {"name": n, "value": v or null}.
     */
    public String fetchUserVariable(String name) {
        JsonObject body = newBody();
        body.addProperty("name", name);
        return post("user_variable", body);
    }

    /**
     * Records a completion. The answer carries the points, and the branches when
     * shouldUpdateFromResponse. With shouldQueue a failed call is kept and sent again, before the
     * new one, by the next completeAction.
     */
    public String completeAction(String token, String playActionId, String answer, boolean shouldUpdateFromResponse,
                                 boolean adWasShown, boolean shouldQueue) {
        JsonObject body = newBody();
        body.addProperty("token", token);
        body.addProperty("play_action_id", playActionId);
        body.addProperty("answer", answer);
        body.addProperty("ad_shown", adWasShown);
        // The flag is sent to the server under the name send_branches.
        body.addProperty("send_branches", shouldUpdateFromResponse);
        body.add("checksums", checksums());

        // The queue is sent first, oldest entry first, and each resend is a blocking POST. Entries
        // that succeed are removed and failures stay for the next call. The lock is held for the
        // whole loop, so a concurrent completeAction waits here.
        synchronized (sQueuedCompletions) {
            for (Iterator<String> it = sQueuedCompletions.iterator(); it.hasNext(); ) {
                if (post("complete_action", it.next()) != null) {
                    it.remove();
                }
            }
        }
        // The body is serialised once, so a queued copy is exactly what was attempted, including
        // the checksums taken at this moment.
        String json = body.toString();
        String result = post("complete_action", json);
        // Only the new body can be added here. For example, with queue [A], if A fails again and
        // the new B fails with shouldQueue, the queue becomes [A, B], so the original order is
        // kept.
        if (result == null && shouldQueue) {
            synchronized (sQueuedCompletions) {
                sQueuedCompletions.add(json);
            }
        }
        return result;
    }

    public String activateBranch(String branchId) {
        JsonObject body = newBody();
        body.addProperty("branch_id", branchId);
        return post("activate_branch", body);
    }

    /**
     * Uploads the file's bytes as the user's variable name; the answer {"name": n, "value": url}.
     */
    public String updateVariableWithData(String name, Uri file) {
        // The content resolver opens the Uri, so content: and file: sources both work; readAll
        // loads the whole file into memory before it is sent.
        try (InputStream in = AppData.getContext().getContentResolver().openInputStream(file)) {
            byte[] data = readAll(in);
            // The body is the raw file, so user_id and name are URL-encoded into the query string,
            // and null values become empty strings. For example, the name "a b" is sent as "a+b".
            String url = url("upload") + "?user_id=" + URLEncoder.encode(GlobalHelper.getStringOrEmpty(AppData.getLocalSettings().getUserId()), "UTF-8")
                    + "&name=" + URLEncoder.encode(GlobalHelper.getStringOrEmpty(name), "UTF-8");
            return send(url, data, "application/octet-stream");
        } catch (Exception e) {
            Logger.e(TAG, "upload of " + file + " failed", e);
            return null;
        }
    }

    public String createUser() {
        // The body carries only user_id.
        return post("create_user", newBody());
    }

    public String login() {
        JsonObject body = newBody();
        body.add("checksums", checksums());
        return post("login", body);
    }

    public String branches() {
        JsonObject body = newBody();
        body.add("checksums", checksums());
        return post("branches", body);
    }

    private static JsonObject newBody() {
        JsonObject body = new JsonObject();
        // The id is read on every call, so an id changed by setUserId applies to the next request;
        // a null id is sent as JSON null.
        body.addProperty("user_id", AppData.getLocalSettings().getUserId());
        return body;
    }

    /**
     * {branch id: checksum} of the kept branches, so the server sends unchanged ones as checksums.
     */
    private static JsonObject checksums() {
        JsonObject checksums = new JsonObject();
        ArrayList<BranchItem> branches = AppData.getLocalSettings().getBranches();
        if (branches != null) {
            for (BranchItem branch : branches) {
                // Branch ids are the keys, so when two branches share an id, the later branch's
                // checksum replaces the earlier one.
                checksums.addProperty(branch.getId(), branch.getChecksum());
            }
        }
        return checksums;
    }

    private static ActionResponse toActionResponse(String json) {
        // A failed POST, an answer that doesn't parse and the JSON null all give null, so callers
        // can't tell them apart.
        if (json == null) return null;
        try {
            return JsonParseHelper.getGson().fromJson(json, ActionResponse.class);
        } catch (Exception e) {
            Logger.e(TAG, "bad action answer", e);
            return null;
        }
    }

    private static String url(String name) {
        // The call name is appended directly, so the configured URL must end with its own
        // separating slash. A null config throws here, and post and updateVariableWithData catch
        // it and return null.
        return AppData.getServerConfig().getServerURL() + name;
    }

    private static String post(String name, JsonObject body) {
        return post(name, body.toString());
    }

    private static String post(String name, String json) {
        try {
            // Any exception, including one from url(), is logged with the call name and returned
            // as null.
            return send(url(name), json.getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            Logger.e(TAG, name + " failed", e);
            return null;
        }
    }

    private static String send(String url, byte[] body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends a Content-Length header and does not buffer the body a
            // second time.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status other than 200 gives null, including other 2xx codes such as 201 or 204;
            // the error body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "POST " + url + " answered " + status);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The answer is decoded as UTF-8 whatever charset the response declares.
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.e(TAG, "POST " + url + " failed", e);
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a bad status.
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads 8 KB chunks until the end of the stream; the whole body ends up in one array, so
        // its size is bounded only by memory.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
