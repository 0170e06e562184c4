/*
 * Creates AdMob banner and interstitial ads, keeps them in static fields and starts loading them.
 * createBanner builds a banner, anchors it to the bottom of the given layout and adds it there.
 * createInterstitial builds the interstitial, loads it through loadInterstitial and reloads it
 * after it closes. Both switch to a request carrying the launcher's extras when its "npa" value is
 * "1". Any exception during setup is logged and gives null.
 */
package com.google.games.basegameutils;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.nordelor.marble.jungle2.android.AndroidLauncher;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AbInit {

  public static boolean adsEnabled = true;
  public static boolean nonPersonalized = false;
  public static boolean debugMode = false;

  static InterstitialAd interstitialAd;
  public static AdView bannerView;

  /**
   * bannerView is assigned first, so after an exception it may still hold a partly set up view
   * while null is returned.
   */
  public static AdView createBanner(final Activity context, RelativeLayout relativeLayout) {
    try {
      bannerView = new AdView(context);
      bannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      bannerView.setAdSize(AdSize.BANNER);

      RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      // Aligning to both the left and right parent edges stretches the wrap-content banner across
      // the full width at the bottom.
      adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      bannerView.setLayoutParams(adParams);
      AdRequest adRequest = new AdRequest.Builder().build();
      // A plain request is sent first; in the "npa" case a second load with the extras follows it.
      bannerView.loadAd(adRequest);

      // Reload with the launcher's extras when non-personalized ads are requested
      if ("1".equals(AndroidLauncher.extras.getString("npa"))) {
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, AndroidLauncher.extras)
                .build();
        bannerView.loadAd(request);
      }

      relativeLayout.addView(bannerView);

      // Adding banner listener
      bannerView.setAdListener(new AdListener() {
      });
    } catch (Exception ex) {
      Log.e("error :", "get ad error. ");
      return null;
    }

    return bannerView;
  }

  public static InterstitialAd createInterstitial(final Activity context) {
    try {
      interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      loadInterstitial();

      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          // Reloads only when no request is pending and no ad is ready, so a close never starts a
          // duplicate load.
          if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            loadInterstitial();
          }
        }
      });

      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            loadInterstitial();
          }
        }
      });
    } catch (Exception ex) {
      Log.e("error :", "get ad error. ");
      return null;
    }

    return interstitialAd;
  }

  /**
   * Needs createInterstitial to have set interstitialAd first, otherwise the final loadAd call
   * throws.
   */
  static void loadInterstitial() {
    AdRequest adRequest = new AdRequest.Builder().build();
    // The constant-first equals gives false, not an exception, when the extras have no "npa"
    // entry.
    if ("1".equals(AndroidLauncher.extras.getString("npa"))) {
      adRequest = new AdRequest.Builder()
              .addNetworkExtrasBundle(AdMobAdapter.class, AndroidLauncher.extras)
              .build();
    }
    interstitialAd.loadAd(adRequest);
  }

}
