/*
 * Stand-in for the Google Mobile Ads banner view (an ad service, not rebuilt here): an empty view
 * that keeps what it is given and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Remembers the request; no ad is fetched, so no listener is ever told of a loaded ad. */
    public void loadAd(AdRequest request) {
        this.lastRequest = request;
    }
}
