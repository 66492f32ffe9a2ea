/*
 * A settings object held by AppData. Each setter assigns its field and then calls
 * AppData.saveLocalSettings, which writes this whole object to the preferences. Lists and maps are
 * stored and returned by reference, so changing one in place is persisted only by a later setter
 * call or saveLocalSettings.
 */
package com.eldarix.ae.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the device keeps between runs (as Gson JSON, see AppData). Every setter saves at once.
 */
public class LocalSettings {

    /**
     * The field names are the JSON keys in the stored string; renaming a field drops the value
     * stored under the old name at the next load.
     */
    private String user_id;
    private ArrayList<BranchItem> branches;
    private HashMap<String, String> assets;
    private String activated_branch_id;
    private String activated_action_id;
    /**
     * The points are 0 in a new object and whenever the stored JSON leaves them out.
     */
    private int primary_points;
    private int secondary_points;
    private int tertiary_points;

    /**
     * Set by a completion so that the main menu lists the branches again. Not kept.
     */
    public transient boolean shouldListBranchesOnMainMenu;

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
        AppData.saveLocalSettings();
    }

    public ArrayList<BranchItem> getBranches() {
        return branches;
    }

    public void setBranches(ArrayList<BranchItem> branches) {
        this.branches = branches;
        AppData.saveLocalSettings();
    }

    public HashMap<String, String> getAssets() {
        return assets;
    }

    public void setAssets(HashMap<String, String> assets) {
        this.assets = assets;
        AppData.saveLocalSettings();
    }

    /**
     * Null leaves no branch activated.
     */
    public void setActivatedBranch(BranchItem branch) {
        // Only the branch's id is stored, not the BranchItem, so AppData.getBranchWithId can
        // resolve it against the current branch list.
        this.activated_branch_id = branch == null ? null : branch.getId();
        AppData.saveLocalSettings();
    }

    public String getActivatedBranchId() {
        return activated_branch_id;
    }

    public void setActivatedActionId(String actionId) {
        this.activated_action_id = actionId;
        AppData.saveLocalSettings();
    }

    public String getActivatedActionId() {
        return activated_action_id;
    }

    public int getPrimaryPoints() {
        return primary_points;
    }

    public void setPrimaryPoints(int points) {
        // Each point setter saves on its own, so setting all three counts writes the preferences
        // three times.
        this.primary_points = points;
        AppData.saveLocalSettings();
    }

    public int getSecondaryPoints() {
        return secondary_points;
    }

    public void setSecondaryPoints(int points) {
        this.secondary_points = points;
        AppData.saveLocalSettings();
    }

    public int getTertiaryPoints() {
        return tertiary_points;
    }

    public void setTertiaryPoints(int points) {
        this.tertiary_points = points;
        AppData.saveLocalSettings();
    }
}
