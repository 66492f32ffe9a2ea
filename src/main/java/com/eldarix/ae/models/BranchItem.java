/*
 * Describes one branch of the app. Most options are "1"/other flag strings, and menu-bar
 * visibility is read through GlobalHelper. It also holds a mutable count_backwards_num counter
 * that decreaseBackwardPointsIfPossible lowers. A branch's actions arrive as an id-keyed map.
 * convertToLoadedActions moves them into a copy-on-write list, stamps each with the current time
 * and drops the map, so later code reads only getLoadedActions. hasOnlyChecksum spots a branch
 * record that carries nothing but its checksum.
 */
package com.eldarix.ae.models;

import com.eldarix.ae.helpers.GlobalHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BranchItem {

    private MainColorsItem colors;
    private int order = 0;
    private String count_backwards;
    public String left_menu_style;
    public String left_menu_action_width;
    private String action_list;
    private String infinite;
    private String swipe;
    private String swipe_navigation;
    private String swipe_freely;
    private String background_color;
    private String actionlist_background;
    private String background_image_portrait;
    private String checksum;
    private String color;
    private String endpoint;
    private String endpoint_type;
    private String icon;
    private String id;
    private String image_portrait;
    private String margin;
    private String count_backwards_mainmenu;
    private String name;
    private String text_color;
    private String hide_menubar_mainmenu;
    private String hide_menubar;
    private String visibility_in_listing;
    private String count_points_icon;
    private String count_after_branch;
    private int count_backwards_num;

    public String left_menu_action_id;
    private String agressive_loading;

    private String menu_id;

    public String open_on_start;

    private String swipe_remember_position;
    private String title_on_mainmenu;
    private String title_on_actionlist;

    private Map<String, ActionItem> actions;
    private CopyOnWriteArrayList<ActionItem> loadedActions;

    /**
     * These flags are on only for the exact string "1"; values such as "true" or "yes" count as
     * off.
     */
    public boolean isSwipeFreely(){
        return swipe_freely != null && swipe_freely.equals("1");
    }

    public boolean isSwipe(){
        return swipe != null && swipe.equals("1");
    }

    public boolean isCountBackwardsEnabled(){
        return count_backwards != null && count_backwards.equals("1");
    }

    public int getCountBackwardsNum(){
        return count_backwards_num;
    }

    /**
     * Icon names "primary", "secondary" and "tertiary" map to the matching icon in the point
     * configuration. A missing name gives "", and any other name falls back to the branch's own
     * icon.
     */
    public String getCountPointsIcon(){
        return  (count_points_icon == null) ? "" : (count_points_icon.equals("primary")) ? AppData.getPointConfig().getIconPrimaryPoints() : (count_points_icon.equals("secondary")) ? AppData.getPointConfig().getIconSecondaryPoints() : (count_points_icon.equals("tertiary")) ? AppData.getPointConfig().getIconTertiaryPoints() : icon;
    }

    public String getCountAfterBranch(){
        return (count_after_branch == null) ? "" : count_after_branch;
    }

    public boolean isCountBackwardsMainMenu(){
        return count_backwards_mainmenu != null && count_backwards_mainmenu.equals("1");
    }

    /**
     * Subtracts only while counting backwards is enabled and the count is still above zero. The
     * result is not clamped, so a count of 3 lowered by 5 becomes -2, after which further calls
     * change nothing.
     */
    public void decreaseBackwardPointsIfPossible(int num){
        if (isCountBackwardsEnabled() && getCountBackwardsNum() > 0){
            count_backwards_num = count_backwards_num - num;
        }
    }

    public int getOrder(){
        return order;
    }

    public boolean isAgressiveLoading(){
        return agressive_loading != null && agressive_loading.equals("1");
    }

    public boolean isInfinite(){
        return infinite != null && infinite.equals("1");
    }

    public String getBackgroundColor(){
        return background_color;
    }

    /**
     * Unlike the "1" comparisons in this class, these two flags are interpreted by
     * GlobalHelper.getBoolean.
     */
    boolean hasHideMenuBarMainMenu() {
        return GlobalHelper.getBoolean(hide_menubar_mainmenu);
    }

    boolean hasHideMenuBar() {
        return GlobalHelper.getBoolean(hide_menubar);
    }
    public String getBackgroundImage() {
        return background_image_portrait;
    }
    public String getActionListBackground() {
        return actionlist_background;
    }
    public String getColor() {
        return color;
    }
    public String getIcon() {
        return icon;
    }
    public String getId() {
        return id;
    }
    public String getChecksum() {
        return GlobalHelper.getStringOrEmpty(checksum);
    }
    public String getImage() {
        return image_portrait;
    }
    public String getMargin() {
        return margin;
    }
    public String getName() {
        return name;
    }
    public String getTextColor() {
        return text_color;
    }
    public String getEndpoint() {
        return endpoint;
    }
    public String getEndpointType() {
        return endpoint_type;
    }
    public MainColorsItem getMainColors() {
        return colors;
    }
    /**
     * True when the record lacks actions, name and endpoint type, which is what a checksum-only
     * branch record looks like.
     */
    public boolean hasOnlyChecksum(){
        return (actions == null && name == null && endpoint_type == null);
    }

    /**
     * The map is cleared after conversion, so a repeated call neither re-stamps nor replaces the
     * list. When neither a map nor a list exists, an empty list is created so getLoadedActions
     * stops returning null. List order follows the map's value iteration order.
     */
    public void convertToLoadedActions(){

        if (actions != null){
            ArrayList<ActionItem> arr = new ArrayList<ActionItem>(actions.values());
            for (ActionItem actionItem : arr) {
                actionItem.setLastUpdateTimeNow();
            }
            setLoadedActions(arr);
            actions = null;
        } else if (loadedActions == null){
            loadedActions = new CopyOnWriteArrayList<>();
        }
    }

    public List<ActionItem> getLoadedActions(){
        return loadedActions;
    }

    /**
     * Copies the given list into a CopyOnWriteArrayList, whose iterators work on a snapshot while
     * other code adds or removes actions.
     */
    public void setLoadedActions(ArrayList<ActionItem> value){
        loadedActions = new CopyOnWriteArrayList<>(value);
    }

    public boolean isActionList(){
        return action_list != null && action_list.equals("1");
    }

    /**
     * A missing setting means visible. Only the three side-menu and hidden values take the branch
     * out of the main menu; any other string keeps it there.
     */
    public boolean isVisibleInMainMenu(){
        return visibility_in_listing == null || !(visibility_in_listing.equals("triggered_sidemenu") ||
                visibility_in_listing.equals("always_sidemenu") || visibility_in_listing.equals("always_hidden"));
    }

    public boolean isOpenOnStart(){
        return GlobalHelper.getBoolean(open_on_start);
    }


    public boolean isSwipeRememberPosition() {
        return swipe_remember_position != null && swipe_remember_position.equals("1");
    }

    public boolean showSwipeNavigation() {

        return swipe_navigation != null && swipe_navigation.equals("1");
    }

    /**
     * Returns "" instead of null so callers can compare without a null check.
     */
    public String getMenuId(){
        return menu_id == null ? "" : menu_id;
    }

}
