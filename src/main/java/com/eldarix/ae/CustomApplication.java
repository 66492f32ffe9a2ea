package com.eldarix.ae;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.eldarix.ae.models.AppData;

/**
 * Keeps what the launch screen takes from its intent (an "open" or "complete" link and the push
 * message's parameters) until ActivityMain handles it.
 */
public class CustomApplication extends Application {

    public static Uri deepLinkUrl;
    static Bundle pushParameters;

    @Override
    public void onCreate() {
        super.onCreate();
        AppData.init(this);
    }

    /**
     * Null keeps no parameters.
     */
    public static void setPushParametersFromBundle(Bundle message) {
        pushParameters = message;
    }
}
