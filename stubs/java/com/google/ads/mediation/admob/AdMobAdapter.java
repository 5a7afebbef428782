// Stand-in for the AdMob mediation adapter class of the Google Mobile Ads SDK, which is not served here: only its class is named (as the key of network extras).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
