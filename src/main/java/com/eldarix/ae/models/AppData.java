/*
 * Static state that needs init before other use. init fixes the Context behind prefs(), the asset
 * reads and the file paths, and reloads the stored local settings and server answer. LocalSettings
 * setters write back through saveLocalSettings, and setServerAnswer replaces the application
 * settings with the answer's "settings" object. The branch lookups walk the list that
 * LocalSettings holds. The current activity is held weakly, and the not-licensed flag makes each
 * activity passed to setCurrentActivity show an error dialog and then finish.
 */
package com.eldarix.ae.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.helpers.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's shared state. Local settings (Gson JSON) and the last full server answer (as
 * received) are kept in the SharedPreferences "ae" under "local_settings" and "server_answer".
 */
public class AppData {

    private static final String TAG = "ae.AppData";
    private static final String PREFS = "ae";
    private static final String KEY_LOCAL_SETTINGS = "local_settings";
    private static final String KEY_SERVER_ANSWER = "server_answer";

    private static Context sContext;
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);
    private static ServerConfig sServerConfig;
    private static LocalSettings sLocalSettings = new LocalSettings();
    private static ApplicationSettings sApplicationSettings;
    private static String sServerAnswer;
    private static boolean sNotLicensed;

    /**
     * Keeps the application context, drops every cached value (the current activity stays) and
     * loads the kept local settings and server answer.
     */
    public static synchronized void init(Context context) {
        // The application context is kept rather than an Activity, so the static field does not
        // hold a screen alive; the given context is used only when getApplicationContext returns
        // null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Every cached value is reset, so calling init again reloads from the preferences instead
        // of keeping earlier values.
        sServerConfig = null;
        sLocalSettings = new LocalSettings();
        sApplicationSettings = null;
        sServerAnswer = null;
        sNotLicensed = false;

        SharedPreferences prefs = prefs();
        try {
            String json = prefs.getString(KEY_LOCAL_SETTINGS, null);
            if (json != null) {
                // If the stored JSON is the literal null, Gson returns null and the empty
                // LocalSettings created above stays; a parse failure is logged and also leaves it
                // empty.
                LocalSettings settings = JsonParseHelper.getGson().fromJson(json, LocalSettings.class);
                if (settings != null) sLocalSettings = settings;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Could not read the local settings", e);
        }
        try {
            String answer = prefs.getString(KEY_SERVER_ANSWER, null);
            if (answer != null) {
                // settingsOf runs before the assignment, so a stored answer that fails to parse
                // throws first and leaves both fields null.
                sApplicationSettings = settingsOf(answer);
                sServerAnswer = answer;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Could not read the kept server answer", e);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Once the licence check has refused, every screen that becomes current says so and closes.
     */
    public static void setCurrentActivity(Activity activity) {
        // The reference is replaced on every call, so passing null clears the current activity.
        sCurrentActivity = new WeakReference<>(activity);
        if (sNotLicensed && activity != null) {
            GlobalHelper.showErrorAndCloseTheApp(activity, new Exception("This copy of the app is not licensed"));
        }
    }

    static void setNotLicensed() {
        sNotLicensed = true;
        // Registering the current activity again puts the dialog on the screen that is already
        // open; with no live activity nothing shows until the next setCurrentActivity.
        setCurrentActivity(getCurrentActivity());
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }

    /**
     * Read from assets/server_config.json; null when it can't be read.
     */
    public static synchronized ServerConfig getServerConfig() {
        // The config is cached after the first successful read; after a failure it stays null and
        // the next call reads the asset again.
        if (sServerConfig == null) {
            try (Reader reader = new InputStreamReader(sContext.getAssets().open("server_config.json"), "UTF-8")) {
                sServerConfig = JsonParseHelper.getGson().fromJson(reader, ServerConfig.class);
            } catch (Exception e) {
                Logger.e(TAG, "Could not read server_config.json", e);
                sServerConfig = null;
            }
        }
        return sServerConfig;
    }

    public static boolean allowOfflineMode() {
        // A missing or unreadable config turns offline mode off.
        ServerConfig config = getServerConfig();
        return config != null && config.allowOfflineMode();
    }

    /**
     * Never null: both the field initialiser and init keep an empty LocalSettings when nothing is
     * stored. The live object is returned, and its setters save it.
     */
    public static LocalSettings getLocalSettings() {
        return sLocalSettings;
    }

    public static synchronized void saveLocalSettings() {
        // The whole object is written as one JSON string, and Gson skips transient fields such as
        // shouldListBranchesOnMainMenu. apply() updates the preferences in memory at once and
        // writes them to disk in the background.
        prefs().edit().putString(KEY_LOCAL_SETTINGS, JsonParseHelper.getGson().toJson(sLocalSettings)).apply();
    }

    /**
     * Null until the first server answer.
     */
    public static ApplicationSettings getApplicationSettings() {
        return sApplicationSettings;
    }

    /**
     * Keeps a full server answer and takes the application settings from its "settings".
     */
    public static synchronized void setServerAnswer(String json) {
        // The answer is parsed before anything is assigned, so an answer that throws leaves the
        // settings, the kept answer and the preferences unchanged.
        sApplicationSettings = settingsOf(json);
        sServerAnswer = json;
        prefs().edit().putString(KEY_SERVER_ANSWER, json).apply();
    }

    public static String getServerAnswer() {
        return sServerAnswer;
    }

    /**
     * Test flavors only: applies the kept server answer. False when there is none.
     */
    public static boolean createTestApplication(Context context) {
        // Returns before ServerData is touched when no answer has been kept, for example before
        // any contact with the server.
        if (getServerAnswer() == null) return false;
        ServerData.processServerInfoOffline();
        return true;
    }

    /**
     * Test flavors only: a new random user id, then as createTestApplication.
     */
    public static boolean createTestApplication2(Context context) {
        // setUserId saves straight away, so the new id persists even when no answer is kept and
        // false is returned.
        sLocalSettings.setUserId(UUID.randomUUID().toString());
        return createTestApplication(context);
    }

    public static BranchItem getBranchByActionId(String actionId) {
        // A linear scan: the first branch whose loaded actions contain the id wins, so an id
        // shared by two branches resolves to the earlier one.
        ArrayList<BranchItem> branches = sLocalSettings.getBranches();
        if (branches == null) return null;
        for (BranchItem branch : branches) {
            if (findActionWithId(branch, actionId) != null) return branch;
        }
        return null;
    }

    public static ActionItem findActionWithId(BranchItem branch, String actionId) {
        List<ActionItem> actions = branch == null ? null : branch.getLoadedActions();
        // A null branch, a null action list or a null id each give null instead of throwing;
        // actions with a null id never match.
        if (actions == null || actionId == null) return null;
        for (ActionItem action : actions) {
            if (actionId.equals(action.getActionId())) return action;
        }
        return null;
    }

    public static BranchItem getBranchWithId(String branchId) {
        ArrayList<BranchItem> branches = sLocalSettings.getBranches();
        // The comparison uses branchId.equals, so branches with a null id are passed over without
        // throwing.
        if (branches == null || branchId == null) return null;
        for (BranchItem branch : branches) {
            if (branchId.equals(branch.getId())) return branch;
        }
        return null;
    }

    public static PointConfig getPointConfig() {
        // Null both before the first server answer and when the settings carry no point_config.
        return sApplicationSettings == null ? null : sApplicationSettings.point_config;
    }

    private static SharedPreferences prefs() {
        // sContext is null before init, so calling this earlier throws.
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ApplicationSettings settingsOf(String answer) {
        // Throws when the answer isn't JSON or isn't a JSON object. A missing "settings" key makes
        // get return null, and Gson then returns null settings.
        JsonElement settings = JsonParser.parseString(answer).getAsJsonObject().get("settings");
        return JsonParseHelper.getGson().fromJson(settings, ApplicationSettings.class);
    }
}
