/*
 * Stand-in for the Branch.io links SDK (its service can't be had here): a session's parameters
 * are the opening link's own query parameters; no link service is asked.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(Map<String, String> referringParams, String error);
    }

    private static Branch instance;

    public static Branch getInstance(Context context, String key) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public void initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        Map<String, String> params = new HashMap<>();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
        }
        listener.onInitFinished(params, null);
    }
}
