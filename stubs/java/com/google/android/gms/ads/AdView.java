/*
 * Stand-in for the ads SDK's banner view (no ad service can be had here): a plain empty view that
 * keeps its ad unit id; it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void destroy() {
        adUnitId = null;
    }
}
