/*
 * Stand-in for the Facebook sign-in SDK (no sign-in service can be had here): without an app id
 * sign-in fails; with one it succeeds at once with a token made on this device.
 */
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public interface Callback {
        void onSuccess(String accessToken);

        void onError(String message);
    }

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, String appId, Collection<String> permissions, Callback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onError("no app id configured");
        } else {
            callback.onSuccess(UUID.randomUUID().toString());
        }
    }
}
