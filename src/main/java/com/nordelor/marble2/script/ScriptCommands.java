/*
 * Static commands that scripts use to change game state. They queue DialogPanel messages on
 * GameState.taskQueue, add sprites and effects, move the camera, show speech, choices and credits,
 * and save slots. Text commands share one pipeline: expandBrackets substitutes symbol values,
 * parseTextLines strips colour codes into GameState.textColors and colorOffsets, and
 * loadScriptLines stores the wrapped lines in GameState.textLines. Names resolve first through the
 * global GameState.cache, then through the context's locals and scope variables, and findTarget
 * finally falls back to menu items. Many commands only set GameState or GameScreen fields that are
 * read elsewhere.
 */
package com.nordelor.marble2.script;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.dialog.DialogPanel;
import com.nordelor.marble2.pathing.PathFinder;
import com.nordelor.marble2.quest.ItemStack;
import com.nordelor.marble2.quest.Quest;
import com.nordelor.marble2.option.MarbleColor;
import com.nordelor.marble2.option.OptionEntry;
import com.nordelor.marble2.option.OptionListener;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.sprite3.EffectSprite;
import com.nordelor.marble2.track.Level;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.weather.WeatherScene;
import com.nordelor.marble2.event.ScriptEvent;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.AnimatedSprite;
import com.nordelor.marble2.sprite2.Marble;

public class ScriptCommands
{
	public static Quest getQuestAt(int i)
	{
		// An index past the end yields null instead of throwing.
		if (i < GameState.quests.length)
			return GameState.quests[i];
		return null;
	}

	/**
	 * The sprite is placed and added to the requested scene layer, then returned so the caller can
	 * adjust it further.
	 */
	public static AnimatedSprite addAnimatedSprite(GameScreen screen, String fileName, int speed, int x, int y, int layer, int frame) {
		AnimatedSprite sprite = new AnimatedSprite(fileName, frame, speed);
		sprite.setPosition(x, y);
		screen.levelSelectScreen.sceneManager.addSpriteToLayer(sprite, layer);

		return sprite;
	}

	public static EffectSprite addEffectSprite(GameScreen screen, String fileName, String name, int endFrame, int x, int y, int startFrame)
	{
		// The player is loaded before the search, so it must be released if an existing effect is
		// reused.
		AnimationPlayer player = new AnimationPlayer(GameConfig.resPath + fileName);
		EffectSprite sprite = null;
		// An effect with the same name is moved and restarted instead of added again
		for (int i = 0; (i < GameState.overlays.size()) && (!name.equals("")); ++i) {
			sprite = (EffectSprite)GameState.overlays.elementAt(i);
			if (name.equals(sprite.name)) {
				sprite.posX = x;
				sprite.posY = y;
				sprite.animation.advance(startFrame, endFrame);
				// The reused sprite keeps its own player, so the one loaded above is freed.
				player.release();
				return sprite;
			}
		}

		sprite = new EffectSprite(player, x, y, startFrame, endFrame);
		sprite.name = name;
		GameState.overlays.addElement(sprite);

		return sprite;
	}

	public static OptionListener findTarget(ScriptContext ctx, String name) {
		// Symbols are tried first, then menu items; the result must be an OptionListener, and it
		// is null when neither lookup finds the name.
		Object result = resolveSymbol(ctx, name);
		if (result == null) {
			result = findItem(name);
		}
		return (OptionListener)result;
	}

	public static OptionEntry findSymbol(String key) {
		// Looks only in the global cache, with no script context.
		return (OptionEntry)GameState.cache.get(key);
	}

	public static Level showStory(GameScreen screen, String text)
	{
		screen.storyScreen.showText(text);
		screen.storyScreen.start();
		return screen.storyScreen;
	}

	public static void showBattleStart(WeatherScene scene, int actor, int target, int type, int count) {
		// The single-argument DialogPanel keeps the default two-second lifetime.
		GameState.taskQueue.addElement(new DialogPanel("战斗！"));
	}

	public static void playEmptyEffect(WeatherScene scene, int x, int y, int dx, int dy, int frame, int count, int delay, int speed, int layer, boolean loop, boolean flip, AnimationPlayer animation, int duration)
	{
	}

	public static void selectLeader(WeatherScene scene, int index, PathFinder path) {
		scene.selectLeader(index);
	}

	public static void setWeather(WeatherScene scene, int type, int intensity, int speed)
	{
		scene.setWeather(type, intensity, speed);
	}

	public static void addScriptEvent(TileMap map, int x, int y, int width, int height, int type, boolean persistent, String script, int spriteId, boolean active) {
		// The sprite is found by its type id and becomes the view for both the new script and the
		// event.
		Marble view = map.spriteList.findByType(spriteId);

		ScriptRunner.newScript(script, view, active);
		ScriptEvent event = new ScriptEvent(persistent, view);
		event.script = script;
		// The area is set first, then activation and type; the finished event is kept in
		// map.debugRects.
		event.setArea(map, x, y, width, height);
		event.setActive(active);
		event.setType(map.game, type);
		map.debugRects.addElement(event);
	}

	public static void playFrames(Marble view, int frameIndex, int loop) {
		view.playFrames(frameIndex, loop);
	}

	public static void showGameWin(GameScreen screen) {
		// The message never expires and is queued before the switch to the title screen.
		GameState.taskQueue.addElement(new DialogPanel("游戏完成！", true));
		screen.switchScreen(screen.titleScreen, -1, true, true, true);
	}

	public static void doNothingA(GameScreen screen, int value)
	{
	}

	public static void setMapCenter(GameScreen screen, int x, int y) {
		// Scrolls so that the point is centred. With canvasWidth 240 and x 500, scrollX becomes
		// 380; clampViewport then pulls it back inside the map.
		screen.levelSelectScreen.sceneManager.scrollX = (x - (GameState.canvasWidth >> 1));
		screen.levelSelectScreen.sceneManager.scrollY = (y - (GameState.designHeight >> 1));
		screen.levelSelectScreen.sceneManager.clampViewport();
	}

	// Values are percentages of the design size
	public static void setViewRect(GameScreen screen, int left, int top, int width, int height)
	{
		// For example, designWidth 240 with left 25 gives swipeX 60.
		screen.swipeX = (GameState.designWidth * left / 100);
		screen.swipeY = (GameState.designHeight * top / 100);
		screen.screenWidth = (GameState.designWidth * width / 100);
		screen.screenHeight = (GameState.designHeight * height / 100);
	}

	public static void setLayerSpriteVisible(GameScreen screen, int layer, int index, boolean visible) {
		// Layer numbers other than 0, 1 and 2 change nothing.
		switch (layer)
		{
		case 0:
			screen.levelSelectScreen.sceneManager.spritesLayer0[index].setVisible(visible);
			break;
		case 1:
			screen.levelSelectScreen.sceneManager.spritesLayer1[index].setVisible(visible);
			break;
		case 2:
			screen.levelSelectScreen.sceneManager.spritesLayer2[index].setVisible(visible);
		}
	}

	public static void showShop(GameScreen screen, int shopId, int[] items)
	{
		// Queues a message that never expires.
		GameState.taskQueue.addElement(new DialogPanel("进入商店！", true));
	}

	public static void showCredits(GameScreen screen, ScriptContext ctx)
	{
		String image = ctx.getStrArg(0);
		// An empty image name keeps the current screen.creditsAnimation.
		if (!image.equals("")) {
			screen.creditsAnimation = new AnimationPlayer(GameConfig.resPath + image);
		}
		// The second string argument supplies the credits text, wrapped to GameScreen.textWidth.
		loadScriptLines(ctx, ctx.getStrArg(1), GameScreen.textWidth);
		GameState.creditsActive = true;
		GameState.textX = 20;
		// Credits text starts at x 20 and y equal to designHeight.
		GameState.textY = GameState.designHeight;
	}

	public static void doNothingB(GameScreen screen, String text, int value)
	{
	}

	public static void showText(GameScreen screen, String text, int x, int y)
	{
		screen.levelSelectScreen.sceneManager.onEvent(text, x, y, false, true);
	}

	public static void setPaused(GameScreen screen, boolean paused)
	{
		screen.setPaused(paused);
	}

	public static void showSpeech(ScriptContext ctx, int speaker, int frame, String text) {
		// speakerIndex is stored even for -1; only indexes above -1 read a tile.
		GameState.speakerIndex = speaker;
		// With speaker -1 no text is loaded, so GameState.textLines keeps its earlier content.
		if (speaker > -1) {
			String animationName = GameState.marbleTypes[speaker].animationName;
			// An empty animation name drops any current speaker animation and shows text only.
			if (animationName.equals("")) {
				if (GameScreen.speakerAnimation != null) {
					GameScreen.speakerAnimation.release();
					GameScreen.speakerAnimation = null;
				}
				loadScriptLines(ctx, text, GameScreen.innerWidth);
			} else {
				// Reload the animation only when another file is needed
				if ((GameScreen.speakerAnimation != null) && (!GameScreen.speakerAnimation.current.name.endsWith(animationName + ".bin"))) {
					GameScreen.speakerAnimation.release();
					GameScreen.speakerAnimation = null;
					GameScreen.speakerAnimation = new AnimationPlayer(GameConfig.resPath + animationName);
				} else if (GameScreen.speakerAnimation == null) {
					GameScreen.speakerAnimation = new AnimationPlayer(GameConfig.resPath + animationName);
				}
				// Shows the requested frame of the speaker animation before the text is loaded.
				GameScreen.speakerAnimation.advance(frame, 1);
				loadScriptLines(ctx, text, GameScreen.innerWidth);
			}
		}
		// These resets run on every path, including speaker -1.
		GameState.storyActive = true;
		GameScreen.textOffset = 0;
		GameState.resetInput();
	}

	public static void showTwoLineDialog(ScriptContext ctx, String text, String primary, String secondary)
	{
		// Sets the two answer strings and the confirm flag, and restarts text from offset 0.
		loadScriptLines(ctx, text, GameScreen.innerWidth);
		GameState.primaryText = primary;
		GameState.secondaryText = secondary;
		GameState.confirmDialog = true;
		GameScreen.textOffset = 0;
	}

	public static void showChoices(ScriptContext ctx, String text, String[] choices) {
		boolean missingColor = true;
		for (int i = 0; i < MarbleColor.codes.length; ++i) {
			// Uses the same leading-code check as TextPanel.parseText; the text must be non-empty.
			if (text.charAt(0) == MarbleColor.codes[i]) {
				missingColor = false;
				break;
			}
		}
		if (missingColor) {
			text = 'D' + text;
		}

		// The width is three quarters of designWidth less 50, for example (240 >> 2) * 3 - 50 =
		// 130.
		loadScriptLines(ctx, text, (GameState.designWidth >> 2) * 3 - 50);
		GameState.menuLabels = choices;
		GameState.optionsMenu = true;
	}

	public static void showDialog(String text, boolean timed)
	{
		GameState.taskQueue.addElement(new DialogPanel(text, timed));
	}

	/**
	 * Colour values go to GameState.textColors and their stripped-text offsets to colorOffsets, using the same
	 * idx - cnt rule as TextPanel.
	 */
	public static String[] parseTextLines(String text, int width) {
		int idx = 0;

		int validCount = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (MarbleColor.indexOfCode(text.charAt(i)) != -1)
				++validCount;
		}
		GameState.textColors = new int[validCount];
		GameState.colorOffsets = new int[validCount];
		StringBuffer buffer = new StringBuffer();
		int cnt = 0;
		while (idx < text.length())
		{
			char ch = text.charAt(idx);
			int colorIndex = MarbleColor.indexOfCode(ch);
			if (colorIndex != -1) {
				GameState.textColors[cnt] = MarbleColor.rgbValues[colorIndex];
				// Codes at index 0 and index 5 give offsets 0 and 5 - 1 = 4.
				GameState.colorOffsets[cnt] = (idx - cnt);
				++cnt;
			}
			else
			{
				buffer.append(ch);
			}
			++idx;
		}

		// Only the stripped text is wrapped, so colour codes take up no width.
		return Util.wrapText(GameConfig.metrics, buffer.toString(), width);
	}

	public static void startShake(int frames, int mode) {
		// The frame count is doubled, so 10 becomes 20, and the shake starts from zero offset.
		GameScreen.shakeTimer = frames << 1;
		GameScreen.shakeMode = (byte)mode;
		GameScreen.shakeOffsetY = (GameScreen.shakeOffsetX = 0);
	}

	public static void startFlash(int frames, int colorA, int colorB) {
		// The frame count is doubled here as well.
		GameScreen.flashFrames = frames << 1;

		GameScreen.flashColorA = colorA;
		GameScreen.flashColorB = colorB;
	}

	protected static OptionEntry findLocalSymbol(ScriptContext ctx, String name)
	{
		// Locals are searched before the current scope's variables, and the first matching name
		// wins; outer scopes saved on scopeStack are not searched.
		for (int i = 0; i < ctx.locals.size(); ++i) {
			if (((OptionEntry)ctx.locals.elementAt(i)).name.equals(name)) {
				return (OptionEntry)ctx.locals.elementAt(i);
			}
		}

		for (int i = 0; i < ctx.scopeVars.size(); ++i) {
			if (((OptionEntry)ctx.scopeVars.elementAt(i)).name.equals(name)) {
				return (OptionEntry)ctx.scopeVars.elementAt(i);
			}
		}
		return null;
	}

	public static void findPathTo(Marble view, int x, int y) {
		view.findPathTo(x, y);
	}

	public static void showGameOver(GameScreen screen)
	{
		GameState.taskQueue.addElement(new DialogPanel("游戏结束！", true));
		screen.switchScreen(screen.titleScreen, -1, true, true, true);
	}

	public static void setSpriteOnlyMode(GameScreen screen, boolean enabled)
	{
		screen.levelSelectScreen.sceneManager.spriteOnlyMode = enabled;
	}

	public static void setCurrentMenu(GameScreen screen, int key) {
		screen.saver.onSlotChanged(key);
	}

	public static void updateCamera(GameScreen screen, int x, int y)
	{
		// Distance from the current scroll to the scroll that centres the point. With designWidth
		// 240, cell size 16, x 300 and scrollX 100, this is 300 - 128 - 100 = 72.
		GameState.scrollStepsX = (x - ((GameState.designWidth + screen.levelSelectScreen.sceneManager.getCellSize()) >> 1) - screen.levelSelectScreen.sceneManager.scrollX);

		GameState.scrollStepsY = (y - ((GameState.designHeight + screen.levelSelectScreen.sceneManager.getTileSize()) >> 1) - screen.levelSelectScreen.sceneManager.scrollY);
	}

	public static Quest findQuest(String name) {
		for (int i = 0; i < GameState.quests.length; ++i) {
			// Returns the first quest with that name, or null; every array entry must be non-null.
			if (GameState.quests[i].name.equals(name)) {
				return GameState.quests[i];
			}
		}
		return null;
	}

	protected static OptionEntry resolveSymbol(ScriptContext ctx, String name) {
		// A global symbol shadows any local or scope variable with the same name.
		OptionEntry entry = findSymbol(name);
		if (entry == null) {
			return findLocalSymbol(ctx, name);
		}
		return entry;
	}

	public static void doNothingC(GameScreen screen)
	{
	}

	public static void doNothingD(GameScreen screen, int value)
	{
	}

	public static void showEmotion(GameScreen screen, int spriteId, int emotion)
	{
		if (emotion > -1) {
			Marble view = screen.levelSelectScreen.sceneManager.spriteList.findByType(spriteId);
			if (view != null)
				view.showEmotion(emotion);
		}
	}

	// Replaces every [name] with the value of that symbol
	public static String expandBrackets(ScriptContext ctx, String input)
	{
		// Tracing "a[x]b[y]c": "a" is appended, x's value at the first ']', "b" at the second '[',
		// y's value at the next ']', and finally "c" after the last ']'. Every bracketed name must
		// resolve to a symbol.
		if (input.indexOf('[') != -1)
		{
			StringBuffer buffer = new StringBuffer();
			int lastIndex = 0;
			int openIndex = 0;
			int closeIndex = 0;
			buffer.append(input.substring(openIndex, input.indexOf('[')));
			openIndex = input.indexOf('[');
			closeIndex = openIndex + 1;
			while (closeIndex < input.length()) {
				if (input.charAt(closeIndex) == ']') {
					buffer.append(resolveSymbol(ctx, input.substring(openIndex + 1, closeIndex)).getValue());
					lastIndex = closeIndex;
				}
				if (input.charAt(closeIndex) == '[') {
					buffer.append(input.substring(lastIndex + 1, closeIndex));
					openIndex = closeIndex;
				}
				++closeIndex;
			}
			buffer.append(input.substring(input.lastIndexOf(']') + 1));
			return buffer.toString();
		}
		return input;
	}

	public static void doNothingE(GameScreen screen)
	{
	}

	public static void saveSlots(GameScreen screen, int slot) {
		// -1 saves every slot that holds no save yet; any other value saves only that slot.
		if (slot == -1) {
			for (int i = 0; i < GameState.slotSaved.length; ++i)
			{
				if (!GameState.slotSaved[i])
					screen.saver.saveSlot(i);
			}
		}
		else
			screen.saver.saveSlot(slot);
	}

	public static void runScript(String scriptName)
	{
		// The script name is prefixed with GameConfig.scriptPath and runs with GameState.leader as
		// its view.
		ScriptContext ctx = ScriptRunner.newScript(GameConfig.scriptPath + scriptName, GameState.leader, false);
		// skipWait is set before start so that the first run already sees it.
		ctx.skipWait = true;
		ScriptRunner.start(ctx);
	}

	public static void loadScriptLines(ScriptContext ctx, String text, int width)
	{
		// Brackets are expanded before colour parsing, so substituted values can carry colour
		// codes.
		GameState.textLines = parseTextLines(expandBrackets(ctx, text), width);
		for (int i = 0; i < GameState.textLines.length; ++i);
	}

	public static ItemStack findItem(String name)
	{
		// Empty menu slots are skipped, and the first match by name is returned.
		for (int i = 0; i < GameState.menuItems.length; ++i)
			if ((GameState.menuItems[i] != null) && (GameState.menuItems[i].name.equals(name)))
				return GameState.menuItems[i];
		return null;
	}
}
