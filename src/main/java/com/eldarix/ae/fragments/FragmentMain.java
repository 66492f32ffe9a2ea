package com.eldarix.ae.fragments;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.eldarix.ae.models.ActionItem;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.BranchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen holding one branch and one of its actions.
 */
public class FragmentMain extends Fragment {

    protected BranchItem branch;
    protected ActionItem action;
    public String refreshAfterOpenMenuId;

    public ActionItem getAction() {
        return action;
    }

    /**
     * The branch the action opens when completed, or null.
     */
    public static String getNextBranchId(BranchItem branch, ActionItem action) {
        String id = action.getActionConfig().getNextBranchId();
        return TextUtils.isEmpty(id) ? null : id;
    }

    /**
     * True when completing the action leaves the branch: it opens another branch, or no action
     * follows it.
     */
    public static boolean willShowMainMenu(BranchItem branch, ActionItem action) {
        return getNextBranchId(branch, action) != null || getNextAction(branch, action) == null;
    }

    /**
     * The action after the given one in the branch. Once the given one has been dropped, the
     * first action left follows it.
     */
    static ActionItem getNextAction(BranchItem branch, ActionItem action) {
        List<ActionItem> actions = branch.getLoadedActions();
        if (actions == null) return null;
        int next = 0;
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).getActionId().equals(action.getActionId())) next = i + 1;
        }
        return next < actions.size() ? actions.get(next) : null;
    }

    /**
     * Drops the action from the branch locally; the server hears of its completion later.
     */
    public static void finishAggressiveAction(BranchItem branch, String actionId) {
        ArrayList<ActionItem> left = new ArrayList<>();
        for (ActionItem a : branch.getLoadedActions()) {
            if (!a.getActionId().equals(actionId)) left.add(a);
        }
        branch.setLoadedActions(left);
        AppData.saveLocalSettings();
    }
}
