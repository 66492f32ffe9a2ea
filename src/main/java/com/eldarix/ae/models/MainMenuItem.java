/*
 * Describes one menu entry or action target read from JSON; Gson's @SerializedName maps the keys
 * region_id and product_id_android onto regionId and productId. String-valued flags are read
 * through GlobalHelper.getBoolean and text values through GlobalHelper.getStringOrEmpty, while a
 * few getters return raw fields that may be null. createRefreshActionFlags copies the entry's id,
 * viewport, context, tab, transition, cache expiry and flags into a RefreshActionFlags.
 * createRefreshParamsForDynamicContent builds on that result and adds the current fragment's play
 * action id and a cache key.
 */
package com.eldarix.ae.models;

import com.eldarix.ae.braintree.PurchaseInfo;
import com.eldarix.ae.estimote.LocationRegion;
import com.eldarix.ae.fragments.FragmentMain;
import com.eldarix.ae.helpers.GlobalHelper;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Serializable, so the type of any field added here must be serializable too for Java
 * serialization of an item to succeed.
 */
public class MainMenuItem implements Serializable {

    private String action;
    private String action_config;
    private String text;
    private String icon;
    private String open_popup;
    private String sync_open;
    private String back_button;
    private String sync_close;
    private String sync_upload;
    private String id;
    private String tab_id;
    private String max_dimensions;
    private String producttype_android;
    private HashMap<String, String> set_variables_data;
    private String token;
    private LocationRegion region;
    private String country;
    private String fb_title;
    private String fb_message;
    private String image;
    private String open_url_android;
    private String variable;
    private String adcolony_zoneid;
    private String context;
    private String keep_user_data;

    /**
     * Filled from the JSON key region_id.
     */
    @SerializedName("region_id")
    private String regionId;
    /**
     * Filled from the JSON key product_id_android; public, but getProductId is the accessor that
     * passes it through getStringOrEmpty.
     */
    @SerializedName("product_id_android")
    public String productId;

    private ArticleTransition transition;

    private String fallback_id;

    private String container_id;

    private String use_dynamic_content;

    private String send_ids;

    private String block_ui;

    private String background;

    /**
     * Only the exact lower-case "blur" matches; a null background gives false because the literal
     * is the receiver.
     */
    public boolean hasBackgroundBlur() {
        return "blur".equals(this.background);
    }

    public boolean hasTapToClose() {
        return GlobalHelper.getBoolean(tap_to_close);
    }

    public boolean hasSwipeToClose() {
        return GlobalHelper.getBoolean(swipe_to_close);
    }

    private String tap_to_close;

    private String swipe_to_close;

    public String share_image;
    public String share_title;
    public String share_description;

    private String loader_off;

    private String cache_expiry_time;

    /**
     * Kept as a raw JsonElement, not mapped to a typed model.
     */
    public JsonElement variables;
    public DivLayout layout;
    public ComponentStyle component_style;
    private String viewport;
    public String serverside_resizing;
    public String delay;
    public String title;
    public String custom_dialog;
    public String div_id;
    public String view_id;
    private String disable_cache;

    public ArrayList<String> read_permissions;

    public PurchaseInfo purchase_info;  // used for in-app purchases

    private String use_branch;

    public boolean useBranch() {
        return GlobalHelper.getBoolean(use_branch);
    }

    /**
     * Sets only the id; every other field stays null and is handled by its getter.
     */
    public MainMenuItem(String id) {
        this.id = id;
    }

    public MainMenuItem() {

    }

    public String getId() {
        return GlobalHelper.getStringOrEmpty(this.id);
    }

    public String getAction() {
        return GlobalHelper.getStringOrEmpty(this.action);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOpenUrl() {
        // Prefers open_url_android when it is non-empty, otherwise falls back to action_config;
        // for example open_url_android "" and action_config "page" yields "page".
        return this.open_url_android != null && this.open_url_android.length() > 0 ? this.open_url_android : getAction_config();
    }

    public String getAction_config() {
        return GlobalHelper.getStringOrEmpty(this.action_config);
    }

    public void setAction_config(String action_config) {
        this.action_config = action_config;
    }

    public String getText() {
        return GlobalHelper.getStringOrEmpty(this.text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return GlobalHelper.getStringOrEmpty(this.icon);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return GlobalHelper.getStringOrEmpty(this.image);
    }

    public String getFallback_id() {
        return GlobalHelper.getStringOrEmpty(this.fallback_id);
    }

    public boolean getIsOpen_popup() {
        return GlobalHelper.getBoolean(open_popup);
    }

    public boolean isBackButtonEnabled() {
        return GlobalHelper.getBoolean(back_button);
    }

    public boolean getIsSyncOpen() {
        return GlobalHelper.getBoolean(this.sync_open);
    }

    public boolean disableCache() {
        return GlobalHelper.getBoolean(this.disable_cache);
    }

    /**
     * Returns the stored map itself, which may be null; changes made by a caller change this item.
     */
    public HashMap<String, String> variablesData() {
        return set_variables_data;
    }

    public boolean getIsSyncClose() {
        return GlobalHelper.getBoolean(this.sync_close);
    }

    /**
     * Package-private so RefreshActionFlags.createParamsForSyncOpenRefresh in the same package can
     * read it.
     */
    boolean getKeepUserData() {
        return GlobalHelper.getBoolean(this.keep_user_data);
    }

    public boolean getIsSyncUpload() {
        return GlobalHelper.getBoolean(this.sync_upload);
    }

    public String getMaxDimensions() {
        return GlobalHelper.getStringOrEmpty(this.max_dimensions);
    }

    public String getTabId() {
        // For action "open-tab" the tab id comes from action_config, whatever tab_id holds; for
        // example action "open-tab" with action_config "3" gives "3". Otherwise the raw tab_id is
        // returned and may be null. A null action gives false because the literal is the receiver.
        return "open-tab".equals(action) ? this.getAction_config() : this.tab_id;
    }

    public String getVariable() {
        return GlobalHelper.getStringOrEmpty(this.variable);
    }

    public String getFb_title() {
        return GlobalHelper.getStringOrEmpty(this.fb_title);
    }

    public String getFb_message() {
        return GlobalHelper.getStringOrEmpty(this.fb_message);
    }

    public String getAdcolony_zoneid() {
        return GlobalHelper.getStringOrEmpty(this.adcolony_zoneid);
    }

    public String getContext() {
        return GlobalHelper.getStringOrEmpty(this.context);
    }

    public String getProductType() {
        return GlobalHelper.getStringOrEmpty(this.producttype_android);
    }

    public String getProductId() {
        return GlobalHelper.getStringOrEmpty(this.productId);
    }

    public String getViewport() {
        return GlobalHelper.getStringOrEmpty(this.viewport);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * These getters return raw fields, which may be null.
     */
    public String getToken() {
        return token;
    }

    public LocationRegion getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getContainerId() {
        return container_id;
    }

    public boolean hasDynamicContent() {
        return GlobalHelper.getBoolean(use_dynamic_content);
    }

    /**
     * Read only by createRefreshActionFlags.
     */
    private boolean hasSendIds() {
        return GlobalHelper.getBoolean(send_ids);
    }

    private boolean isLoaderOff() {
        return GlobalHelper.getBoolean(loader_off);
    }

    public boolean isBlockUI() {
        return GlobalHelper.getBoolean(block_ui);
    }

    public RefreshActionFlags createRefreshActionFlags() {

        // Uses the raw id, which may be null, rather than getId.
        RefreshActionFlags params = new RefreshActionFlags(id);

        params.keepUserData = getKeepUserData();
        params.viewport  = getViewport();
        params.sendIds = hasSendIds();
        params.transition = transition;
        params.setContext(getContext());
        params.tabId = getTabId();
        params.blockUI = isBlockUI();
        params.use_dynamic_content = hasDynamicContent();
        // The string goes through GlobalHelper.toInt and is widened into the long field.
        params.cache_expiry_time = GlobalHelper.toInt(cache_expiry_time);

        // This only ever turns the animation off; otherwise the default of true set in
        // RefreshActionFlags stays.
        if (isLoaderOff()) {
            params.refreshAnimation = false;
        }

        return params;
    }

    /**
     * Builds refresh flags; with dynamic content the play action id and a
     * menu-specific cache key are added.
     */
    public RefreshActionFlags createRefreshParamsForDynamicContent(FragmentMain fragment) {

        RefreshActionFlags params = createRefreshActionFlags();

        // Without dynamic content, the result is exactly what createRefreshActionFlags returns.
        if (hasDynamicContent()) {
            // The fragment and its action are dereferenced only in this branch, so they must be
            // non-null whenever dynamic content is on.
            String actionId = fragment.getAction().getPlayActionId();
            params.playActionId = actionId;
            // Joins the three parts with ';'; for example id "m1", play action "a7" and
            // refreshAfterOpenMenuId "m2" give "m1;a7;m2", and a null part is written as "null". A
            // non-empty cache_key takes precedence in RefreshActionFlags.getCacheKey.
            params.cache_key = String.format("%s;%s;%s", this.id, actionId, fragment.refreshAfterOpenMenuId);
        }

        return params;
    }

    public ArticleTransition getTransition() {
        return transition;
    }
}
