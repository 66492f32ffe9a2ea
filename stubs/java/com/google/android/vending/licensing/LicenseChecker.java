// Stand-in for the Google Play licensing library's LicenseChecker (no registry serves that
// library). It stands for a licence server that refuses every copy: checkAccess always answers
// dontAllow, so no copy of the app passes the check.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /** The reason code passed with every refusal. */
    private static final int REASON_NOT_LICENSED = 1;

    /** The context and the app's public key go unused: there is no server to show them to. */
    public LicenseChecker(Context context, String publicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(REASON_NOT_LICENSED);
    }
}
