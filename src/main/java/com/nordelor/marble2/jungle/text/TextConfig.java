/*
 * Holds the game's display text as mutable static fields that TextResources.copyToConfig fills,
 * overwriting any default given here. Fields with no initializer stay null until that copy runs,
 * so code that reads them must run after it.
 */
package com.nordelor.marble2.jungle.text;

public class TextConfig {
	/**
	 * Set to 0 by copyToConfig; no other write to it appears in these classes.
	 */
	public static int selectedIndex;
	public static String buyButton;
	public static String[] rankLabels;
	/**
	 * Already matches the value copyToConfig writes, so this default only matters before that
	 * copy.
	 */
	public static String fail = "FAIL";
	public static String maxLabel;
	public static String[] progressLabels;
	public static String finishClassicHint;
	public static String needCoinsHint;
	public static String finishPreviousHint;
	public static String goldenLockHint;
	public static String dragHint;
	public static String pathHint;
	public static String allLevelsDone;
	public static String onlineUnlockHint;
	public static String scoreLabel = "SCORE";
	public static String scorePrefix;
	/**
	 * Replaced by "Combo x " when copyToConfig runs; chainPrefix, pointsPrefix and
	 * competitorPrefix likewise lose these defaults.
	 */
	public static String comboPrefix = "Max Combo x ";
	public static String chainPrefix = "Max Chain x ";
	public static String gapPrefix = "Gap x ";
	public static String pointsPrefix = "Total Points ";
	public static String pointsSuffix = " Pt";
	public static String competitorPrefix = "competitor";
	public static String[] menuButtons;
	public static String[] propNames;
	public static String[] itemDescriptions;
	public static String victory = "VICTORY";
	public static String notEnoughCoins = "Need more coins! You will get coins by playing the game or buy them from shop.";
	public static String[] coinAmounts;
	public static String[] coinPrices;
	public static String sendingVoiceMessage = "Sending your voice...";
	public static String[] adNotices;
	public static String finished = "Finished.";
	public static String readyLabel = "I'm Ready";
	public static String notReadyMessage = "I'm not ready, please wait for a moment.";
	public static String creatorOnlyMessage = "Only creator could adjust this option.";
	public static String welcomeMessage = "Welcome to Jungle Marble! You can use 'type' button to send text message or 'speak' button to send voice. When you ready to start, click the ready or start button.";
	public static String rulesMessage = "Players who get 100 score first will win the game. A normal match will get 1 score, Combo, Chain and Gap will make more scores.";
	public static String readyHint = "When you are ready, click ready or start button.";
	public static String goodLuck = "Good luck!";
	/**
	 * copyToConfig assigns neither this nor chatUnmutedMessage, so the copy leaves both at the
	 * text set here.
	 */
	public static String chatMutedMessage = "Voice messages are muted.";
	public static String chatUnmutedMessage = "Voice messages are unmuted.";
	public static String speakHint = "Please speak! Click this button again to stop recording and send your voice!";
}
