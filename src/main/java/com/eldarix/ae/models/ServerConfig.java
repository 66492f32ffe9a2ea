/*
 * Holds the server address, an offline-mode flag kept as text and a branch key, each read through
 * a getter.
 */
package com.eldarix.ae.models;

import com.eldarix.ae.helpers.GlobalHelper;

/**
 * The app's server settings, read by Gson from assets/server_config.json.
 */
public class ServerConfig {

    private String server_url;
    private String allow_offline_mode;
    private String branch_key;

    public String getServerURL() {
        return server_url;
    }

    /**
     * The flag is stored as a string and turned into a boolean by GlobalHelper.getBoolean.
     */
    public boolean allowOfflineMode() {
        return GlobalHelper.getBoolean(allow_offline_mode);
    }

    public String getBranchKey() {
        return branch_key;
    }
}
