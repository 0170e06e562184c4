/*
 * Supplies one set of English display strings and copies them into TextConfig's static fields
 * through copyToConfig, which must run before other code reads the TextConfig fields that have no
 * default. The array fields are handed over by reference, so afterwards both classes hold the same
 * array objects, and a change to an element through either name shows in both. Some values here
 * differ from TextConfig's defaults, and after the copy these win.
 */
package com.nordelor.marble2.jungle.text;

public class TextResources {
	public static String buyButton = "BUY";
	public static String competitorPrefix = "competitor: ";
	public static String dragHint = "Drag your finger to build your custom path.";
	public static String fail = "FAIL";
	/**
	 * The level count exists only in the text; nothing in this class checks it.
	 */
	public static String onlineUnlockHint = "Please finish 6 levels on classic mode before you go to the online game.";
	public static String allLevelsDone = "Congratulations! You have finished all the levels!";
	public static String[] menuButtons = { "START", "SHOP", "RATE", "M", "?" };
	public static String notEnoughCoins = "Need more coins! You will get coins by playing the game or buy them from shop.";
	/**
	 * Pairs with coinPrices by index, six entries each: index 0 is "3000 coins" at "$ 0.99", and
	 * index 5 is "150000 coins" at "$24.99".
	 */
	public static String[] coinAmounts = { "3000 coins", "10000 coins", "20000 coins", "45000 coins", "72000 coins", "150000 coins" };
	public static String[] coinPrices = { "$ 0.99", "$ 2.99", "$ 4.99", "$ 9.99", "$14.99", "$24.99" };
	public static String maxLabel = "MAX";
	public static String chainPrefix = "Chain x ";
	public static String comboPrefix = "Combo x ";
	public static String gapPrefix = "Gap x ";
	public static String pathHint = "The path must pass all the blue key points.";
	public static String needCoinsHint = "Need more coins! (You can earn them by playing game or purchase from shop)";
	public static String finishPreviousHint = "Please finish previous levels.";
	public static String finishClassicHint = "Please finish this level in classic mode first.";

	/**
	 * Seventeen entries; the ### markers stay in the strings as written, since nothing here
	 * replaces them.
	 */
	public static String[] itemDescriptions = { "Reorder your marbles", "Generate 3 props in your line", "Generate 3 lightning props",
			"Generate 1 magic marble", "Pause the marbles", "Pull the marbles back", "Increase the speed to ###",
			"Increase the probability to ###", "Increase the probability to ###", "Increase the probability to ###", "Increase the probability to ###",
			"Increase the probability to ###", "Increase the probability to ###", "Increase the probability to ###", "Increase the probability to ###",
			"Increase probability of combos", "Increase the probability to ###" };
	/**
	 * Sixteen names, one per entry of progressLabels at the same index; the first six pair with
	 * the "Now:[sum #]" labels and the other ten with a plain "Now:".
	 */
	public static String[] propNames = { "Reorder queue", "Random 3 props", "Lightning prop", "Magic prop", "Pause prop", "Back prop", "Fast Shooting",
			"Backwards Marble", "Slow-down Marble", "Pause Marble", "Aim Marble", "Bomb Marble", "Clear Marble", "Universal Marble", "Lightning Marble",
			"Tint Cloud" };
	public static String[] progressLabels = { "Now:[sum #]", "Now:[sum #]", "Now:[sum #]", "Now:[sum #]", "Now:[sum #]", "Now:[sum #]", "Now:", "Now:", "Now:",
			"Now:", "Now:", "Now:", "Now:", "Now:", "Now:", "Now:" };
	public static String pointsSuffix = "";
	public static String[] rankLabels = { "Top 1", "Top 2", "Top 3" };
	public static String[] adNotices = { "     Any purchase will remove Ads!", "     Any purchase will remove Ads!" };
	public static String scorePrefix = "score: ";
	/**
	 * The * is left in the string as written; this class does not substitute a coin amount for it.
	 */
	public static String goldenLockHint = "Spend * coins to play golden lock level.";
	public static String finished = "Finished.";
	public static String readyLabel = "I'm Ready";
	public static String notReadyMessage = "I'm not ready, please wait for a moment.";
	public static String creatorOnlyMessage = "Only creator could adjust this option.";
	public static String sendingVoiceMessage = "Sending your voice...";
	public static String speakHint = "Please speak! Click this button again to stop recording and send your voice!";
	public static String welcomeMessage = "Welcome to Jungle Marble! You can use 'type' button to send text message or 'speak' button to send voice. When you ready to start, click the ready or start button.";
	public static String rulesMessage = "Players who get 100 score first will win the game. A normal match will get 1 score, Combo, Chain and Gap will make more scores.";
	public static String readyHint = "When you are ready, click ready or start button.";
	public static String goodLuck = "Good luck!";
	public static String pointsPrefix = "Points ";
	public static String victory = "VICTORY";
	public static String scoreLabel = "SCORE";

	/**
	 * Assigns each of this class's fields to its TextConfig namesake and resets
	 * TextConfig.selectedIndex to 0; strings and arrays are assigned as references, not
	 * duplicated. Calling it again restores TextConfig's fields to these values after other code
	 * has reassigned them, but array elements changed in place stay changed, because both classes
	 * hold the same arrays.
	 */
	public static void copyToConfig() {
		// selectedIndex has no counterpart in this class, so every copy resets it to a fixed 0.
		TextConfig.selectedIndex = 0;
		TextConfig.menuButtons = menuButtons;
		TextConfig.victory = victory;
		TextConfig.fail = fail;
		TextConfig.scoreLabel = scoreLabel;
		TextConfig.rankLabels = rankLabels;
		TextConfig.propNames = propNames;
		TextConfig.itemDescriptions = itemDescriptions;
		TextConfig.progressLabels = progressLabels;
		TextConfig.buyButton = buyButton;
		TextConfig.maxLabel = maxLabel;
		TextConfig.finishClassicHint = finishClassicHint;
		TextConfig.coinAmounts = coinAmounts;
		TextConfig.coinPrices = coinPrices;
		TextConfig.notEnoughCoins = notEnoughCoins;
		TextConfig.needCoinsHint = needCoinsHint;
		TextConfig.adNotices = adNotices;
		TextConfig.dragHint = dragHint;
		TextConfig.finishPreviousHint = finishPreviousHint;
		TextConfig.goldenLockHint = goldenLockHint;
		TextConfig.pathHint = pathHint;
		TextConfig.allLevelsDone = allLevelsDone;
		TextConfig.scorePrefix = scorePrefix;
		TextConfig.comboPrefix = comboPrefix;
		TextConfig.chainPrefix = chainPrefix;
		TextConfig.gapPrefix = gapPrefix;
		TextConfig.pointsPrefix = pointsPrefix;
		TextConfig.pointsSuffix = pointsSuffix;
		TextConfig.competitorPrefix = competitorPrefix;
		TextConfig.onlineUnlockHint = onlineUnlockHint;
		TextConfig.speakHint = speakHint;
		TextConfig.sendingVoiceMessage = sendingVoiceMessage;
		TextConfig.finished = finished;
		TextConfig.readyLabel = readyLabel;
		TextConfig.notReadyMessage = notReadyMessage;
		TextConfig.creatorOnlyMessage = creatorOnlyMessage;
		TextConfig.welcomeMessage = welcomeMessage;
		TextConfig.rulesMessage = rulesMessage;
		TextConfig.readyHint = readyHint;
		TextConfig.goodLuck = goodLuck;
	}
}
