package com.eldarix.ae.models;

import java.util.HashMap;

/**
 * The "settings" object of a full server answer.
 */
public class ApplicationSettings {

    private ConfigItem config;
    private HashMap<String, String> game_assets;
    private AuthConfig auth_config;
    private StyleList styles;
    /**
     * Package visible: read through AppData.getPointConfig().
     */
    PointConfig point_config;

    public ConfigItem getConfig() {
        return config;
    }

    public HashMap<String, String> getGameAssets() {
        return game_assets;
    }

    public AuthConfig getAuthConfig() {
        return auth_config;
    }

    public StyleList getStyles() {
        return styles;
    }
}
