package com.eldarix.ae.branch_io;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eldarix.ae.ActivityInit;
import com.eldarix.ae.ActivityMain;
import com.eldarix.ae.CustomApplication;
import com.eldarix.ae.models.AppData;

import io.branch.referral.Branch;

import java.util.Map;

/**
 * Branch.io links: the action a link names is kept at launch and opened in place of the home
 * screen.
 */
public class BranchIoHelper {

    private static String linkActionId;

    public static boolean hasBranchIo() {
        return AppData.getServerConfig() != null && !TextUtils.isEmpty(AppData.getServerConfig().getBranchKey());
    }

    /**
     * Opens the link session, keeps the link's action, then goes on with the launch.
     */
    public static void initSession(final ActivityInit activity) {
        Branch.getInstance(activity, AppData.getServerConfig().getBranchKey()).initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(Map<String, String> referringParams, String error) {
                if (error == null) linkActionId = referringParams.get("action_id");
                activity.checkServerConfig();
            }
        }, activity.getIntent().getData(), activity);
    }

    /**
     * Opens the kept link action through ActivityMain, as an "open" link; true if there was one.
     */
    public static boolean navigateToLinkAction(Activity activity) {
        if (linkActionId == null) return false;
        CustomApplication.deepLinkUrl = Uri.parse("ae://open?action_id=" + Uri.encode(linkActionId));
        linkActionId = null;
        activity.startActivity(new Intent(activity, ActivityMain.class));
        activity.finish();
        return true;
    }
}
