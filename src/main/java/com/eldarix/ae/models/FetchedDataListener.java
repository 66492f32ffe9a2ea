package com.eldarix.ae.models;

import android.view.View;

public interface FetchedDataListener {

    void startCompleteActionAnimation(View v);

    /**
     * 0 means success; any other code is an error.
     */
    void dataFetched(int errorCode);

    /**
     * Blocks until a shown ad is done; true when one was shown.
     */
    boolean waitForAdsToFinish();

    void stopCompleteActionAnimation();
}
