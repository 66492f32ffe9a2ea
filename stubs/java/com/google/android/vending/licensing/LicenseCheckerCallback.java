// Stand-in for the Google Play licensing library's callback interface (no registry serves that
// library): what ServerData.CheckLicensingTask implements to hear the licence server's verdict.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);
}
