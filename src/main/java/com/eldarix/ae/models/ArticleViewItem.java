/*
 * Models one screen element described in JSON and read through Gson, which maps the hyphenated
 * type and visibility names onto the enums. Most settings are kept as raw strings, and the getters
 * turn them into booleans, ints, colours, pixels or dates through GlobalHelper and ColorManager,
 * with defaults for missing values. Elements form a tree: getChildren picks the list to descend
 * into from the type. The show_selected flag, flipped by changeSelectedState, switches getContent
 * and getOnclick to their selected variants. Style resolution prefers an active selected state
 * over the item itself. A weak reference links the model to the View that currently renders it.
 */
package com.eldarix.ae.models;

import android.text.TextUtils;
import android.view.View;

import com.eldarix.ae.Views.FrameWrapper;
import com.eldarix.ae.helpers.ColorManager;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleViewItem {

    /**
     * Always has no SerializedName, so Gson matches it only by its constant name; getVisibility
     * also falls back to it when the field is absent.
     */
    public enum Visibility {
        Always,
        @SerializedName("onloading")
        OnLoading,
        @SerializedName("delay")
        Delay,
        @SerializedName("hidden")
        Hidden
    }
    /**
     * Constants without a SerializedName are matched by their Java name; the others map the
     * hyphenated JSON names. getType turns a missing type into unknown.
     */
    public enum Type {
        @SerializedName("msg-plain")
        msg_plain,
        @SerializedName("rich-text")
        rich_text,
        @SerializedName("wrap-row")
        wrap_row,
        @SerializedName("msg-html")
        msg_html,
        image,
        video,
        button,
        webview,
        menu,
        @SerializedName("field-text")
        field_text,
        @SerializedName("field-password")
        field_password,
        @SerializedName("field-textview")
        field_textview,
        @SerializedName("field-list")
        field_list,
        @SerializedName("field-upload-image")
        field_upload_image,
        @SerializedName("field-upload-video")
        field_upload_video,
        @SerializedName("field-upload-sound")
        field_upload_sound,
        @SerializedName("field-checkbox")
        field_checkbox,
        row,
        column,
        swipe,
        @SerializedName("swipe-navigation")
        swipe_navigation,
        progress,
        @SerializedName("infinite-scroll")
        infinite_scroll,
        swipestack,
        ad,
        loader,
        unknown,
        timer,
        slider,
        toggle,
        div,
        calendar,
        map,
        gallery,
        @SerializedName("chart-line")
        chart_line,
        @SerializedName("chart-bar")
        chart_bar,
        @SerializedName("chart-pie")
        chart_pie,
        @SerializedName("stripe-input")
        stripe_input
    }

    @SerializedName("selection_style")
    private SelectionStyle selectionStyle;

    public String autohide;
    private String activation;
    private String tap_to_open;
    private String tap_image;
    private String ad_size;
    private String next_page_id;
    private String add_on_top;
    private String hint;
    public String no_values;
    public ArticleViewItem hint_placeholder;
    public String topbar_title;
    public String show_loader;
    public String input_type;
    public String autocorrect;
    public transient boolean itemWasSwiped = false; // needed for swipestack items
    public transient boolean lazyRow = false; // needed only by the layout adapter when lazifying rows

    //these are for next page templates
    public String leftswipeid;
    public String rightswipeid;
    public String downswipeid;
    public String upswipeid;
    public String prevswipeid;
    public String backswipeid;
    private String swipe_id; //this is for swiping right
    public ArticleViewItem token_placeholder;
    public List<HashMap<String, String>> suggestions;
    @SerializedName("suggestions_update_method")
    private String suggestionsUpdateMethod;
    public ArticleViewItem suggestions_placeholder;
    private SelectionStyle header_style;
    private SelectionStyle weekend_style;
    private SelectionStyle weekdays_style;
    private SelectionStyle today_style;
    public ArrayList<HashMap<String, String>> data;
    public List<MpChart> sets;
    private List<HashMap<String, Integer>> limits;
    public String filter;
    public ArticleViewItem placeholder;
    public ArrayList<ArticleViewItem> overlay;
    public ArticleViewItem overlay_up;
    public ArticleViewItem overlay_down;
    public ArticleViewItem overlay_left;
    public ArticleViewItem overlay_right;
    public String lazy;
    private String listbranches_on_change;
    private String showplayer;
    private String autostart;
    private String loop;
    private String dynamic;

    private String hide_when_swiping;

    private String disable_keypad_select;
    private String disable_keypad_scroll;

    /**
     * Held weakly so the model never keeps a discarded view alive; getViewInUi reports null once
     * the view is collected.
     */
    private transient WeakReference<View> viewInUi;
    public transient Map<String, Object> viewState; // this is added to preserve view states between layout redraws.
    private String remember_position;
    private String preserve_position;

    private Visibility visibility;
    private String visibility_delay;

    private String animate;

    private String value; // this is a special parameter for remembring popup list values
    private String value2;

    private List<List<String>> dynamic_android;

    // these are for area templates
    private String position;

    private String submit_menu_id;
    private String submit_on_entry;
    private String filter_on_entry;
    private String update_on_entry;


    public String click_hilite;
    private String onclick_color;

    private String animation_type;

    private String min_range;
    private String max_range;

    private String scrollable;

    @SerializedName("max_value")
    private String maxValue;

    // Showing MAPS
    private String zoom;
    private String map_type;
    private boolean staticMap;
    private ArrayList<AEMapMarker> markers;

    @SerializedName("min_value")
    private String minValue;
    private String step;
    private String left_track_color;
    private String right_track_color;

    @SerializedName("thumb_color")
    private String thumbColor;

    private String thumb_height;

    @SerializedName("thumb_image")
    private String thumbImage;

    private String track_height;
    private String track_image;
    private String progress_image;
    private String progress_color;
    private String track_color;

    private String thumb_zoom;

    private String tooltip_color;
    private String tooltip_prefix;
    private String tooltip_suffix;

    private String hide_tooltip;

    public String div_id;
    public DivLayout layout;

    public String date_format;
    private String date;
    private String min_date;
    private String max_date;
    private String active_color;
    private String inactive_color;

    private String timer_id;

    @SerializedName("selected_state")
    private ViewItemState selectedState;

    private ArticleViewItem.Type type;
    private StyleItem style_content;
    private ArrayList<ArticleViewItem> row_content;
    private ArrayList<ArticleViewItem> column_content;
    private ArrayList<MainMenuItem> onclick;

    public ArrayList<MainMenuItem> onselect;

    public List<String> x_names;
    private ArrayList<MainMenuItem> selected_onclick;
    private String show_selected;
    private MainMenu menu_content; // the actual menu items
    public String selected_content;
    private String text_content;
    private String content;
    public String selected_transition;
    private String dynamic_content;
    private String async_dynamic_content;
    private ArticleTransition transition;
    private ArrayList<String> other_variables; // a list of light page dependencies with server variables
    private String style;
    private String id; // id of the item used for tracking content
    private String variable;
    private String variable2;
    private ArrayList<ArticleViewItem> items; // this is for collection views
    private ArrayList<ArticleViewItem> swipe_content;
    public ArrayList<ArticleViewItem> swipe_back_content;
    public ArrayList<ArticleViewItem> swipe_right;

    /**
     * Builds an item in code with only a type and an inline style; every other setting stays null,
     * so the getters' defaults apply.
     */
    public ArticleViewItem(ArticleViewItem.Type type, StyleItem style_content) {
        this.type = type;
        this.style_content = style_content;
    }
    public boolean hideWhenSwiping() {
        return GlobalHelper.getBoolean(hide_when_swiping);
    }
    public ArticleViewItem(){
        
    }
    public ArticleTransition getTransition() {
        return transition;
    }
    public boolean isStaticMap() {
        return staticMap;
    }
    public ArrayList<AEMapMarker> getMarkers() {
        return markers;
    }
    public String getPosition(){
        return position;
    }
    public String getMap_type() {
        return map_type;
    }
    public int getZoom() {
        return GlobalHelper.toInt(zoom);
    }
    public Integer getOnClickColor(){
        return ColorManager.parseColorOrNull(onclick_color);
    }
    public boolean hasDynamicContent(){
        return GlobalHelper.getBoolean(dynamic_content);
    }
    public boolean hasAsyncDynamicContent(){
        return GlobalHelper.getBoolean(async_dynamic_content);
    }
    /**
     * Flips show_selected between "1" and "0". Any value GlobalHelper.getBoolean reads as false,
     * including null, becomes "1". The new value changes what getContent and getOnclick return.
     */
    public void changeSelectedState(){
        if (GlobalHelper.getBoolean(show_selected)){
            show_selected = "0";
        } else {
            show_selected = "1";
        }
    }
    public Integer getInactive_color() {
        return ColorManager.parseColorOrNull(inactive_color);
    }
    public Integer getActive_color() {
        return ColorManager.parseColorOrNull(active_color);
    }
    public String getAnimation_type() {
        return GlobalHelper.getStringOrEmpty(animation_type);
    }
    public int getMax_range() {
        return GlobalHelper.toInt(max_range);
    }
    public int getMin_range() {
        return GlobalHelper.toInt(min_range);
    }
    public String getTooltip_suffix() {
        return (tooltip_suffix == null) ? "" : tooltip_suffix;
    }
    public String getTooltip_prefix() {
        return (tooltip_prefix == null) ? "" : tooltip_prefix;
    }
    /**
     * A missing value gives 1. Parsed values above 1.5 are capped, so "2" gives 1.5 and "1.2"
     * stays 1.2. There is no lower bound, so "0.5" stays 0.5.
     */
    public Float getThumb_zoom() {
        return (thumb_zoom == null) ? 1f : (GlobalHelper.toFloat(thumb_zoom) > 1.5f) ? 1.5f : GlobalHelper.toFloat(thumb_zoom);
    }
    public Integer getTooltip_color() {
        return ColorManager.parseColorOrNull(tooltip_color);
    }
    public boolean shouldHide_tooltip() {
        return GlobalHelper.getBoolean(hide_tooltip);
    }
    /**
     * A missing visibility means the element is always shown.
     */
    public Visibility getVisibility(){
        return (visibility == null) ? Visibility.Always : visibility;
    }
    public float getVisibility_delay(){
        return GlobalHelper.toFloat(visibility_delay);
    }
    public Type getType(){
        return (type == null) ? Type.unknown : type;
    }
    public String getTimerId(){
        return GlobalHelper.getStringOrEmpty(timer_id);
    }
    public String getVariable(){
        return (variable == null) ? "" : variable;
    }
    public String getVariable2(){
        return (variable2 == null) ? "" : variable2;
    }
    /**
     * True for any list present in the JSON, even an empty one; otherVariablesContains is the
     * null-safe lookup.
     */
    public boolean hasOtherVariables(){
        return other_variables != null;
    }
    public boolean otherVariablesContains(String variable){
        return (other_variables ==  null) ? false : other_variables.contains(variable);
    }
    /**
     * selected_content wins only while show_selected is on and it exists. With show_selected "1"
     * and selected_content null, the plain content is returned, or "" when that is null too.
     */
    public String getContent() {
        return (GlobalHelper.getBoolean(show_selected) && selected_content != null) ? selected_content : (content == null) ? "" : content;
    }
    public boolean getLoop() {
        return GlobalHelper.getBoolean(loop);
    }
    public boolean getAutostart() {
        return GlobalHelper.getBoolean(autostart);
    }
    public boolean getShowplayer() {
        return GlobalHelper.getBoolean(showplayer);
    }
    public String getHint(){
        return (this.hint == null) ? "" : hint;
    }
    public MainMenu getMenu_content() {
        return menu_content;
    }
    /**
     * An inline style_content takes priority over a named style, which is looked up in the
     * application's style list. When neither yields a style, a fresh StyleItem is returned, so the
     * result is never null and callers can chain on it.
     */
    private StyleItem getStyleOrStyleContent() {
        StyleItem res = null;

        if (this.style_content != null) {
            res = this.style_content;

        } else if (this.style != null) {
            res = AppData.getApplicationSettings().getStyles().findStyleByName(this.style);

        }
        // Finally if there is no style, provide an empty one
        if (res == null) {
            res = new StyleItem();
        }

        return res;
    }
    /**
     * Uses the style of the selected state while that state is active, otherwise the item's own
     * style. Either way the result is merged with its parents, so changing the active state
     * changes how the item is drawn.
     */
    public StyleItem getFinalStyle() {
        return (getActiveState() != null ? getActiveState().getStyleOrStyleContent() : getStyleOrStyleContent()).getStyleMergedWithParents();
    }
    public ViewItemState getActiveState(){
        //either state is active or null
        return (selectedState != null && selectedState.isActive()) ? selectedState : null;
    }
    public ArrayList<ArticleViewItem> getRowContent() {
        return row_content;
    }
    public ArrayList<ArticleViewItem> getColumnContent() {
        return column_content;
    }
    public ArrayList<ArticleViewItem> getSwipeContent() {
        return swipe_content;
    }
    public ArrayList<ArticleViewItem> getItems() {
        return items;
    }
    /**
     * Row and column types always use their own list, even when it is null. Other types prefer
     * items, then swipe_content. For example, a swipe element that has both lists returns items.
     * Returns null when nothing applies.
     */
    public ArrayList<ArticleViewItem> getChildren(){
        return (type == Type.row) ? row_content : (type == Type.column) ? column_content : (items != null) ? items : (swipe_content != null) ? swipe_content : null;
    }
    public String getProgressImage(){
        return (progress_image == null) ? "" : progress_image;
    }
    public String getTrackImage(){
        return (track_image == null) ? "" : track_image;
    }
    public String getTextContent(){
        return (text_content == null) ? "" : text_content;
    }
    public Integer getTrackColor(){
        return ColorManager.parseColorOrNull(track_color);
    }
    public Integer getProgressColor(){
        return ColorManager.parseColorOrNull(progress_color);
    }
    public ArrayList<MainMenuItem> getOnclick(){
        // Same switch as getContent: selected_onclick is used only when it exists and
        // show_selected is on, otherwise the normal onclick list, which may be null.
        return (selected_onclick != null && GlobalHelper.getBoolean(show_selected)) ? selected_onclick : onclick;

    }
    public boolean getTapToOpen(){
        // Tap-to-open is enabled either by a tap_image string longer than four characters or by
        // the tap_to_open flag.
        return (tap_image != null && tap_image.length() > 4) || GlobalHelper.getBoolean(tap_to_open);
    }
    public String getTapImage(){
        return tap_image;
    }
    public String getAdSize(){
        return GlobalHelper.getStringOrEmpty(ad_size);
    }
    public int getNextPageId(){
        return GlobalHelper.toInt(next_page_id);
    }
    public boolean addOnTop() {
        return GlobalHelper.getBoolean(add_on_top);
    }
    public String getJson(){
        // Serialises the whole item, including nested children, with the shared Gson instance from
        // JsonParseHelper.
        return JsonParseHelper.getGson().toJson(this);
    }

    /**
     * Checks directions in the fixed order left, right, up, down, skipping null or empty ids.
     * prevswipeid and backswipeid are never considered.
     */
    public String getFirstSwipeId(){
        // Return the first usable swipe id
        return  !TextUtils.isEmpty(leftswipeid) ? leftswipeid
                : !TextUtils.isEmpty(rightswipeid) ? rightswipeid
                : !TextUtils.isEmpty(upswipeid) ? upswipeid
                : !TextUtils.isEmpty(downswipeid) ? downswipeid
                : null;
    }

    public String getId(){
        return GlobalHelper.getStringOrEmpty(id);
    }
    public String getSwipe_id(){
        return GlobalHelper.getStringOrEmpty(swipe_id);
    }

    /**
     * Null both when no view was ever attached and when the attached view has been
     * garbage-collected.
     */
    public View getViewInUi() {
        View viewInUi = null;
        if (this.viewInUi != null) {
            viewInUi = this.viewInUi.get();
        }
        return viewInUi;
    }

    /**
     * When the rendered view is a FrameWrapper, the first child holding the data is returned
     * instead. A null view passes through unchanged, because instanceof is false for null.
     */
    public View getDataViewInUi() {
        View viewInUi = getViewInUi();

        if (viewInUi instanceof FrameWrapper) {
            viewInUi = ((FrameWrapper)viewInUi).getChildAt(0);
        }
        return viewInUi;
    }


    /**
     * Each call replaces the previous link. Passing null yields a reference to nothing, so
     * getViewInUi then returns null.
     */
    public void setViewInUi(View viewInUi) {
        this.viewInUi = new WeakReference<>(viewInUi);
    }

    public boolean getRememberPosition() {
        return GlobalHelper.getBoolean(remember_position);
    }
    public boolean getPreservePosition() {
        return GlobalHelper.getBoolean(preserve_position);
    }
    /**
     * Exact, case-sensitive comparison; written with the constant first so a null animate gives
     * false.
     */
    public boolean hasNudgeAnimation(){
        return "nudge".equals(animate);
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Stores the raw string that getIntValue later parses, so a numeric selection survives as
     * text.
     */
    public void setValue(String data){
        this.value = data;
    }

    public int getIntValue(){
        return GlobalHelper.toInt(this.value);
    }
    public int getIntValue2(){
        return GlobalHelper.toInt(this.value2);
    }

    public String getSubmit_menu_id(){
        return GlobalHelper.getStringOrEmpty(this.submit_menu_id);
    }
    public boolean getSubmit_on_entry(){
        return GlobalHelper.getBoolean(submit_on_entry);
    }

    public boolean getFilter_on_entry() {
        return GlobalHelper.getBoolean(filter_on_entry);
    }
    public boolean getUpdate_on_entry() {
        return GlobalHelper.getBoolean(update_on_entry);
    }
    public ViewItemState getSelectedState(){
        return selectedState;
    }

    public int getMinValue(){
        return GlobalHelper.toInt(minValue);
    }
    public int getMaxValue(){
        return GlobalHelper.toInt(maxValue);
    }
    public int getStep(){
        return GlobalHelper.toInt(step);
    }

    public String getRightTrackColor() {
        return right_track_color;
    }

    public String getLeftTrackColor() {
        return left_track_color;
    }

    public Integer getThumbColor() {
        return ColorManager.parseColorOrNull(thumbColor);
    }

    public int getThumbHeightInPixels() {
        return GlobalHelper.toPixels(thumb_height);
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public int getTrackHeight() {
        return GlobalHelper.toPixels(track_height);
    }

    /**
     * True when the JSON requests lazy loading or when the layout adapter has set lazyRow at
     * runtime.
     */
    public boolean isLazy() {
        return GlobalHelper.getBoolean(lazy) || lazyRow;
    }

    /**
     * activation holds one value, so keep-open and initially exclude each other; both comparisons
     * are exact and null-safe.
     */
    public boolean hasKeepOpenFlag(){
        return "keep-open".equals(this.activation);
    }

    public boolean hasInitiallyFlag(){
        return "initially".equals(this.activation);
    }

    public boolean isScrollable() {
        return GlobalHelper.getBoolean(scrollable);
    }

    /**
     * Inverts the disable_keypad_select flag, so the element is selectable unless that flag reads
     * as true.
     */
    public boolean isSelectable() {return !GlobalHelper.getBoolean(disable_keypad_select);}
    public boolean isDynamic() {return GlobalHelper.getBoolean(dynamic);}
    public Date getDate(){
        return GlobalHelper.toDate(this.date);
    }

    /**
     * Stores the raw string; getDate parses it with GlobalHelper.toDate, so callers must pass a
     * format that method understands.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public Date getMin_date() {
        return GlobalHelper.toDate(min_date);
    }

    public Date getMax_date() {
        return GlobalHelper.toDate(max_date);
    }

    public SelectionStyle getSelectionStyle() {
        return selectionStyle;
    }

    public SelectionStyle getHeader_style() {
        return header_style;
    }

    public SelectionStyle getWeekend_style() {
        return weekend_style;
    }

    public SelectionStyle getWeekdays_style() {
        return weekdays_style;
    }

    public SelectionStyle getToday_style() {
        return today_style;
    }

    public List<MpChart> getSets() {
        return sets;
    }
    public List<HashMap<String, Integer>> getLimits() {
        return limits;
    }

    public boolean hasListBranchesOnChange(){
        return GlobalHelper.getBoolean(listbranches_on_change);
    }

    public List<HashMap<String, String>> getSuggestions() {
        return suggestions;
    }

    public String getSuggestionsUpdateMethod() {
        return suggestionsUpdateMethod;
    }

    public ArticleViewItem getSuggestionsPlaceholder() {
        return suggestions_placeholder;
    }

    public List<List<String>> getDynamicAndroid() {
        return dynamic_android;
    }

    /**
     * Reads the same scrollable field as isScrollable, so both methods always agree.
     */
    public boolean isScrollableContent() {
        return GlobalHelper.getBoolean(scrollable);
    }
}
