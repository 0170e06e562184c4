/* Stand-in for the AdMob mediation adapter class (an ad service, not rebuilt here); only its class is used, as a key. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
