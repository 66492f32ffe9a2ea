/*
 * Holds app-wide configuration values, all stored as strings, and exposes them through accessors
 * that turn them into usable forms. Some flags become booleans by an exact comparison with "1",
 * others go through GlobalHelper.getBoolean. A few text values are replaced by "" when null, and
 * the rest are returned exactly as stored, possibly null. Only the default language has a setter,
 * and the one-argument constructor presets just the status bar flag.
 */
package com.eldarix.ae.models;

import com.eldarix.ae.helpers.GlobalHelper;

public class ConfigItem {

    /**
     * Public and read directly by callers as well as by hasCdn.
     */
    public String cdn_endpoint;
    private String language_variable;
    private String google_login_android;
    private String google_tracking;
    private String flurry_android;
    private String logo;
    private String google_adsense;
    private String google_adsense_interstitials;
    private String fbapp_id;
    private String default_lang;
    private String show_phone_statusbar;
    private String force_load_on_startup;
    private String disallow_drag_to_refresh;
    private String force_main_menu_refresh;
    private String android_payments_key;
    private String fabric_twitter_key_android;
    private String fabric_twitter_secret_android;
    private String no_scroll_on_dragwords;
    private String quit_warning;
    private String ad_colony_appid_android;
    private String ad_colony_zoneids_android;

    public String estimote_app_id;
    public String estimote_token;

    public String appsflyer_appid;
    public String appsflyer_key;

    /**
     * Needs more than four characters, so null, "" or "abcd" count as no CDN while "abcde" counts;
     * the null test must come first to avoid calling length on null.
     */
    public boolean hasCdn() {
        return cdn_endpoint != null && cdn_endpoint.length() > 4;
    }

    public String getLanguageVariable() {
        // A null language variable becomes "", so callers can compare or concatenate without a
        // null check.
        return language_variable != null ? this.language_variable : "";
    }

    /**
     * Non-null and non-empty; getFlurry returns the raw value, which may be null, so check this
     * first.
     */
    public boolean isFlurrySet() {
        return this.flurry_android != null && this.flurry_android.length() > 0;
    }

    public String getFlurry() {
        return this.flurry_android;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getDefaultLang() {
        return this.default_lang;
    }

    public void setDefaultLang(String lang) {
        this.default_lang = lang;
    }

    public String getGoogleTracking() {
        return this.google_tracking;
    }

    public String getGoogleLogin() { return this.google_login_android; }

    public String getGoogleAdsense() {
        return this.google_adsense;
    }

    public String getGoogleAdsenseInterstitial() {
        return this.google_adsense_interstitials;
    }

    /**
     * Only the exact string "1" enables this; "true", " 1" or null all give false.
     */
    public boolean getDisallowDragToRefresh() {
        return this.disallow_drag_to_refresh != null && this.disallow_drag_to_refresh.equals("1");
    }

    /**
     * Same exact-"1" rule as getDisallowDragToRefresh, not the GlobalHelper.getBoolean parsing
     * used by other flags.
     */
    public boolean getForceMainMenuRefresh() {
        return this.force_main_menu_refresh != null && this.force_main_menu_refresh.equals("1");
    }

    public String getFbAppId() {
        return this.fbapp_id;
    }

    public String getTwitterConsumerKey() {
        return this.fabric_twitter_key_android;
    }

    public String getTwitterSecretKey() {
        return this.fabric_twitter_secret_android;
    }

    public ConfigItem() {

    }

    /**
     * Presets only show_phone_statusbar; every other field stays null and falls back through its
     * getter.
     */
    public ConfigItem(String show_phone_statusbar) {
        this.show_phone_statusbar = show_phone_statusbar;
    }

    /**
     * Returns "" instead of null so callers never receive a null app id.
     */
    public String getAd_colony_appid() {
        return ad_colony_appid_android != null ? ad_colony_appid_android : "";
    }

    public String getAd_colony_zoneids() {
        return ad_colony_zoneids_android != null ? ad_colony_zoneids_android : "";
    }

    /**
     * Parsed by GlobalHelper.getBoolean, so the accepted spellings are whatever that helper
     * accepts, unlike the exact "1" checks above.
     */
    public boolean getForce_load_on_startup() {
        return GlobalHelper.getBoolean(force_load_on_startup);
    }

    public boolean isShowPhoneStatusBar() {
       return GlobalHelper.getBoolean(show_phone_statusbar);
    }

    public boolean isNoScrollOnDragWords() { return GlobalHelper.getBoolean(no_scroll_on_dragwords); }

    /**
     * Returned raw and may be null.
     */
    public String getQuit_warning() {
        return quit_warning;
    }

    public String getAndroid_payments_key() {
        // The two fixed strings being compared differ, so this returns the stored
        // android_payments_key, which may be null.
        return "com.eldarix.matchswapp3".equals("com.eldarix.apptestaction") ? "YOUR_PLAY_LICENSE_KEY" : this.android_payments_key;
    }

}
