package com.eldarix.ae.models;

import com.eldarix.ae.helpers.GlobalHelper;

/**
 * Flags arrive as strings; "1" (or "true") means on.
 */
public class ActionConfig {

    private String do_fb_connect;
    private String force_listbranches;
    private String variable1;
    private String next_branch_id;
    private LayoutConfig layout_config;

    public boolean getDo_fb_connect() {
        return GlobalHelper.getBoolean(do_fb_connect);
    }

    public boolean getForceListbranches() {
        return GlobalHelper.getBoolean(force_listbranches);
    }

    public String getVariable1() {
        return variable1;
    }

    /**
     * Empty (or null) means the action opens no other branch.
     */
    public String getNextBranchId() {
        return next_branch_id;
    }

    public LayoutConfig getLayoutConfig() {
        return layout_config;
    }
}
