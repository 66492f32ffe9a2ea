/*
 * A data holder filled by Gson when an ActionResponse is parsed, so its snake_case field names are
 * the JSON keys. The getters return the values as received, and the only mutator stamps
 * last_update_time with the current time.
 */
package com.eldarix.ae.models;

/**
 * One action (screen) of a branch, as the server sends it.
 */
public class ActionItem {

    private String action_id;
    private String play_action_id;
    private String token;
    private int primary_points;
    /**
     * The point counts stay 0 when the JSON leaves them out.
     */
    private int secondary_points;
    private int tertiary_points;
    private int negative_points;
    private ActionConfig action_config;
    /**
     * Epoch milliseconds from System.currentTimeMillis, set by setLastUpdateTimeNow; 0 until then
     * unless the JSON supplies it.
     */
    private long last_update_time;

    public String getActionId() {
        return action_id;
    }

    public String getPlayActionId() {
        return play_action_id;
    }

    public String getToken() {
        return token;
    }

    public int getPrimaryPoints() {
        return primary_points;
    }

    public int getSecondaryPoints() {
        return secondary_points;
    }

    public int getTertiaryPoints() {
        return tertiary_points;
    }

    public int getNegativePoints() {
        return negative_points;
    }

    public void setLastUpdateTimeNow() {
        last_update_time = System.currentTimeMillis();
    }

    public ActionConfig getActionConfig() {
        return action_config;
    }
}
