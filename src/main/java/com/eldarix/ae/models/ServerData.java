package com.eldarix.ae.models;

import android.content.Context;
import android.os.AsyncTask;

import com.eldarix.ae.helpers.AssetsManager;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.helpers.Logger;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Brings server answers into AppData: a full answer (create_user, login, or the kept one offline)
 * sets the settings, the user id, the branches, the points and the assets.
 */
public class ServerData {

    private static final String TAG = "ae.ServerData";

    /**
     * Asks the server for a new user on a worker thread; listener.dataFetched runs on the main
     * thread with 0 on success, -1 on failure.
     */
    public static void fetch(Context context, final FetchedDataListener listener, FetchType type) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... unused) {
                String json = new RestClient().createUser();
                if (json == null) return false;
                try {
                    applyServerAnswer(json);
                    return true;
                } catch (Exception e) {
                    Logger.e(TAG, "create_user answer not usable", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                listener.dataFetched(success ? 0 : -1);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the licence server about this copy; on refusal the app says it is not licensed and
     * closes.
     */
    public static class CheckLicensingTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... unused) {
            ApplicationSettings settings = AppData.getApplicationSettings();
            String key = settings == null ? null : settings.getConfig().getAndroid_payments_key();
            final AtomicBoolean allowed = new AtomicBoolean(false);
            final CountDownLatch answered = new CountDownLatch(1);
            new LicenseChecker(AppData.getContext(), key).checkAccess(new LicenseCheckerCallback() {
                @Override
                public void allow(int reason) {
                    allowed.set(true);
                    answered.countDown();
                }

                @Override
                public void dontAllow(int reason) {
                    Logger.i(TAG, "licence refused: " + reason);
                    answered.countDown();
                }
            });
            try {
                // No answer in time counts as a refusal.
                answered.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.e(TAG, "licence check interrupted", e);
            }
            return allowed.get();
        }

        @Override
        protected void onPostExecute(Boolean allowed) {
            if (!allowed) AppData.setNotLicensed();
        }
    }

    /**
     * Logs in and applies the answer: on a new thread when inBackground, else on this one.
     */
    public static void loginUser(boolean inBackground) {
        Runnable login = new Runnable() {
            @Override
            public void run() {
                String json = new RestClient().login();
                if (json == null) return;
                try {
                    applyServerAnswer(json);
                } catch (Exception e) {
                    Logger.e(TAG, "login answer not usable", e);
                }
            }
        };
        if (inBackground) {
            new Thread(login).start();
        } else {
            login.run();
        }
    }

    /**
     * Applies the kept server answer's settings, if any. The kept branches and points are newer
     * than the answer, so they stay.
     */
    public static void processServerInfoOffline() {
        String answer = AppData.getServerAnswer();
        if (answer != null) AppData.setServerAnswer(answer);
    }

    public static void refreshBranches() {
        String json = new RestClient().branches();
        if (json != null) updateBranchesFromResponse(json);
    }

    /**
     * Puts the action in place of the kept one with the same id, stamps it and saves.
     */
    public static void updateAction(ActionItem action) {
        if (action == null) return;
        BranchItem branch = AppData.getBranchByActionId(action.getActionId());
        if (branch == null) return;
        ArrayList<ActionItem> actions = new ArrayList<>(branch.getLoadedActions());
        for (int i = 0; i < actions.size(); i++) {
            if (action.getActionId().equals(actions.get(i).getActionId())) actions.set(i, action);
        }
        action.setLastUpdateTimeNow();
        branch.setLoadedActions(actions);
        AppData.saveLocalSettings();
    }

    /**
     * Takes the answer's "branches": one sent as its checksum only keeps the kept copy (dropped
     * when there is none), the others have their actions loaded and their images downloaded
     * (blocking). Saves.
     */
    public static void updateBranchesFromResponse(String json) {
        JsonElement list = parse(json).get("branches");
        if (list == null || !list.isJsonArray()) return;
        ArrayList<BranchItem> received = JsonParseHelper.getGson().fromJson(list, new TypeToken<ArrayList<BranchItem>>() {}.getType());
        ArrayList<BranchItem> branches = new ArrayList<>();
        for (BranchItem branch : received) {
            if (branch.hasOnlyChecksum()) {
                BranchItem kept = AppData.getBranchWithId(branch.getId());
                if (kept != null) branches.add(kept);
            } else {
                branch.convertToLoadedActions();
                for (ActionItem action : branch.getLoadedActions()) AssetsManager.downloadImages(action);
                branches.add(branch);
            }
        }
        AppData.getLocalSettings().setBranches(branches);
    }

    /**
     * Takes the answer's "points" ({"primary", "secondary", "tertiary"}), each when present.
     */
    public static void updatePointsFromResponse(String json) {
        JsonElement points = parse(json).get("points");
        if (points == null || !points.isJsonObject()) return;
        JsonObject p = points.getAsJsonObject();
        LocalSettings settings = AppData.getLocalSettings();
        if (has(p, "primary")) settings.setPrimaryPoints(p.get("primary").getAsInt());
        if (has(p, "secondary")) settings.setSecondaryPoints(p.get("secondary").getAsInt());
        if (has(p, "tertiary")) settings.setTertiaryPoints(p.get("tertiary").getAsInt());
    }

    /**
     * The "value" of a user_variable answer becomes the default language, also in the kept server
     * answer.
     */
    public static void updateLanguageFromResponse(String json) {
        if (json == null) return;
        JsonObject answer = parse(json);
        if (!has(answer, "value")) return;
        String lang = answer.get("value").getAsString();
        AppData.getApplicationSettings().getConfig().setDefaultLang(lang);
        String kept = AppData.getServerAnswer();
        if (kept != null) {
            JsonObject full = parse(kept);
            JsonObject settings = full.getAsJsonObject("settings");
            if (settings != null && settings.get("config") != null && settings.get("config").isJsonObject()) {
                settings.getAsJsonObject("config").addProperty("default_lang", lang);
                AppData.setServerAnswer(full.toString());
            }
        }
    }

    /**
     * One full answer: keeps it (settings), then user id, branches, points and assets.
     */
    private static void applyServerAnswer(String json) {
        AppData.setServerAnswer(json);
        JsonObject answer = parse(json);
        LocalSettings settings = AppData.getLocalSettings();
        if (has(answer, "user_id")) settings.setUserId(answer.get("user_id").getAsString());
        updateBranchesFromResponse(json);
        updatePointsFromResponse(json);
        if (answer.get("assets") != null && answer.get("assets").isJsonObject()) {
            HashMap<String, String> assets = JsonParseHelper.getGson().fromJson(answer.get("assets"),
                    new TypeToken<HashMap<String, String>>() {}.getType());
            settings.setAssets(assets);
        }
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static boolean has(JsonObject object, String name) {
        return object.get(name) != null && !object.get(name).isJsonNull();
    }
}
