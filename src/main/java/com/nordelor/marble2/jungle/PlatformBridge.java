package com.nordelor.marble2.jungle;

import com.nordelor.marble2.jungle.util.Marker;

/**
 * Services the game asks of the host platform: dialogs, ads, score upload, sharing and exit.
 * MapScreen and GameScreen reach it through JungleScreen.instance.platform.
 */
public interface PlatformBridge {
	public abstract void exitGame(); // exit game

	public abstract void submitScore(int score); // upload score

	public abstract void showEnterShopDialog(String message);

	public abstract void init();

	public abstract void buy(int pos); // for buying items

	public abstract void showRate(); // show rate

	abstract public void notifyEvents(String[] events);

	abstract public void hideLogo(); // 隐藏logo

	public abstract void showConfirmDialog(String[] descriptions,
                                           Marker item); // confirm dialog

	public abstract void showToast(String message);

	public abstract void showPromoteDialog();

	public abstract void setEnableAdRequest(boolean flag);

	abstract public void showInterstitialAd();

	abstract public void showBannerAd(boolean show);

	abstract public void laterInit();

	abstract public void showDetails();

	abstract public void showRateDialog(); // 评价

	abstract public void showRewardedVideoAd(String message);
	
	abstract public void shareGame();
}
