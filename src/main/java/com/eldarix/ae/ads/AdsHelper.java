package com.eldarix.ae.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.eldarix.ae.models.AppData;
import com.google.android.gms.ads.AdView;

public class AdsHelper {

    /**
     * A banner for the ad unit the config names, or null when it names none.
     */
    public static View createAdsView(Activity activity) {
        String adUnitId = AppData.getApplicationSettings() == null ? null : AppData.getApplicationSettings().getConfig().getGoogleAdsense();
        if (TextUtils.isEmpty(adUnitId)) return null;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        return adView;
    }

    public static void destroyView(View view) {
        if (view instanceof AdView) ((AdView) view).destroy();
    }
}
