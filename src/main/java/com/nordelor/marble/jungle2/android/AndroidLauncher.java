package com.nordelor.marble.jungle2.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.games.basegameutils.AbInit;
import com.nordelor.marble.jungle2.util.JgAndroidApplication;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScreen;
import com.nordelor.marble2.jungle.PlatformBridge;
import com.nordelor.marble2.jungle.text.TextConfig;
import com.nordelor.marble2.jungle.text.TextResources;
import com.nordelor.marble2.jungle.util.Marker;

/**
 * The Android activity: runs the game in its layout under the logo and the banner, and serves the
 * game's platform calls. The calls come from the GL thread, so views are touched on the UI thread
 * and game state is changed through Gdx.app.postRunnable.
 */
public class AndroidLauncher extends JgAndroidApplication implements PlatformBridge {
	/** Ad request extras; "npa" = "1" asks for non-personalised ads (read by AbInit). */
	public static Bundle extras = new Bundle();
	/** Shared preferences that hold NotificationService's reminder schedule. */
	public static String strSharePref = "jungle_marble";

	private static final String TAG = "AndroidLauncher";
	private static final String LEADERBOARD_ID = "CgkIXXXXXXXXXXXXEAIQAQ";

	private View logo;
	private InterstitialAd interstitialAd;
	private BillingClient billingClient;
	private LeaderboardsClient leaderboardsClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AbInit.nonPersonalized) {
			extras.putString("npa", "1");
		}
		setContentView(R.layout.main);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		logo = findViewById(R.id.logo);
		// The game's view goes under the logo; the banner is added on top of both.
		layout.addView(initializeForView(new JungleScreen(this), new AndroidApplicationConfiguration()), 0);
		AbInit.createBanner(this, layout);
		interstitialAd = AbInit.createInterstitial(this);
		startService(new Intent(this, NotificationService.class));
	}

	@Override
	public void init() {
		TextResources.copyToConfig();
		billingClient = new BillingClient((productId, paid) ->
				onPurchase(Integer.parseInt(productId.substring("coins".length())), paid));
		leaderboardsClient = new LeaderboardsClient(this);
	}

	/** Once the splash has shown: the reminder notification is enabled. */
	@Override
	public void laterInit() {
		getSharedPreferences(strSharePref, 0).edit().putBoolean(NotificationService.SHOW_PROMPT, true).commit();
	}

	@Override
	public void hideLogo() {
		runOnUiThread(() -> logo.setVisibility(View.GONE));
	}

	@Override
	public void exitGame() {
		exit();
	}

	@Override
	public void submitScore(int score) {
		leaderboardsClient.submitScore(LEADERBOARD_ID, score);
	}

	@Override
	public void buy(int pos) {
		billingClient.launchBillingFlow(this, "coins" + pos);
	}

	/** A paid pack adds its coins (as its shop text says) and removes the ads. */
	private void onPurchase(int pos, boolean paid) {
		if (!paid) {
			return;
		}
		Gdx.app.postRunnable(() -> {
			JungleMenu.instance.coins.add(Integer.parseInt(TextConfig.coinAmounts[pos].split(" ")[0]));
			JungleGame.adsRemoved = true;
			setEnableAdRequest(false);
			JungleMenu.instance.save();
		});
	}

	@Override
	public void notifyEvents(String[] events) {
		Log.i(TAG, "event " + String.join(", ", events));
	}

	@Override
	public void showToast(String message) {
		runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
	}

	/** descriptions: title, message, positive and negative button. */
	@Override
	public void showConfirmDialog(String[] descriptions, Marker item) {
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(descriptions[0]).setMessage(descriptions[1])
				.setPositiveButton(descriptions[2], null).setNegativeButton(descriptions[3], null).show());
	}

	/** Offers the coin shop. */
	@Override
	public void showEnterShopDialog(String message) {
		runOnUiThread(() -> new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(TextConfig.buyButton, (dialog, which) -> Gdx.app.postRunnable(() -> {
					JungleMenu.instance.nextState = 6;
					JungleMenu.instance.setState(6);
				})).setNegativeButton(android.R.string.cancel, null).show());
	}

	@Override
	public void showPromoteDialog() {
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.promote_message)
				.setPositiveButton(R.string.more_games, (dialog, which) -> showDetails())
				.setNegativeButton(android.R.string.cancel, null).show());
	}

	/** Asks for a rating; agreeing opens the store page and is saved, so the game asks no more. */
	@Override
	public void showRateDialog() {
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.rate_message)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					showRate();
					Gdx.app.postRunnable(() -> {
						JungleMenu.instance.rateShown = true;
						JungleMenu.instance.save();
					});
				}).setNegativeButton(R.string.rate_later, null).show());
	}

	@Override
	public void showRate() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@Override
	public void showDetails() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl())));
	}

	@Override
	public void shareGame() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + storeUrl());
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	private String storeUrl() {
		return "https://play.google.com/store/apps/details?id=" + getPackageName();
	}

	@Override
	public void setEnableAdRequest(boolean flag) {
		AbInit.adsEnabled = flag;
		if (!flag) {
			showBannerAd(false);
		}
	}

	@Override
	public void showBannerAd(boolean show) {
		runOnUiThread(() -> {
			if (AbInit.bannerView != null) {
				AbInit.bannerView.setVisibility(show && AbInit.adsEnabled ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void showInterstitialAd() {
		if (AbInit.adsEnabled) {
			showLoadedInterstitial();
		}
	}

	/** The rewarded video plays in the interstitial slot. */
	@Override
	public void showRewardedVideoAd(String message) {
		Log.i(TAG, message);
		showLoadedInterstitial();
	}

	private void showLoadedInterstitial() {
		runOnUiThread(() -> {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		});
	}
}
