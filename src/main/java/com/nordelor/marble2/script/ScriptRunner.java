/*
 * Runs compiled scripts one block per frame. Each ScriptContext holds an opcode per block plus
 * that block's int and string arguments. activeScripts lists the running contexts, and update()
 * calls execute() on each of them once per frame. execute() first holds back while a delay, modal
 * screen, story, animation, sprite path or map scroll is pending, then dispatches the current
 * opcode to a handler and advances currentBlock. Handlers read arguments through
 * resolveArg/getStrArg and act through ScriptCommands, GameState and the level-select scene
 * manager. Global variables live in GameState.cache, locals in the context's scope vars, and the
 * values stack carries pushed values and return blocks. A runner must be constructed before
 * start() is called.
 */
package com.nordelor.marble2.script;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.Screen;
import com.nordelor.marble2.sprite3.EffectSprite;
import com.nordelor.marble2.sprite3.OverlaySprite;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.quest.ItemStack;
import com.nordelor.marble2.quest.Quest;
import com.nordelor.marble2.save.SaveListener;
import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.option.OptionEntry;
import com.nordelor.marble2.option.OptionListener;
import com.nordelor.marble2.track.Level;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.AnimatedSprite;
import com.nordelor.marble2.sprite2.Marble;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The last constructed runner is held in the static instance, which the static start() uses to run
 * a script's first step. registry and activeScripts are static, so every runner shares them.
 */
public class ScriptRunner implements SaveListener {
	
	/**
	 * Set by the constructor and dereferenced by start(). Calling start() before any runner exists
	 * throws a NullPointerException.
	 */
	private static ScriptRunner instance;
	
	private GameScreen game;
	/**
	 * Value stack shared by all contexts of this runner. Op 61 pushes an Integer, op 62 pops one
	 * into a new local, and op 63 pops a block index to return to.
	 */
	private Stack values;
	/**
	 * Op 71 hands the current context to this callback when it is non-null.
	 */
	private ScriptCallback listener;
	
	/**
	 * Set by ops 38 and 59 when their wait flag is nonzero. Unless canSkip is set, execute() holds
	 * the script until isDone(), then clears this field.
	 */
	public AnimationPlayer waitAnimation;
	/**
	 * The sprite found by the latest sprite-lookup op. It is overwritten even when the lookup
	 * returns null, which drops any path wait on the previous sprite. execute() waits while this
	 * sprite hasPath().
	 */
	public Marble currentSprite;
	/**
	 * Opcode of the block most recently dispatched by execute().
	 */
	public int lastOp;
	/**
	 * Level returned by op 51. execute() waits while it is active, then clears it.
	 */
	public Level activeStory;
	
	private static Hashtable registry;
	/**
	 * Contexts stepped by update(). start() adds to it and release() removes from it.
	 */
	public static Vector activeScripts;
	
	public ScriptRunner(GameScreen game) {
		this.values = new Stack();
		this.game = game;
		// Seeds any missing keyword or player variable with 0 before a script can read it.
		initVariables();
		instance = this;
		
	}
	
	static {
		registry = new Hashtable();
		activeScripts = new Vector();
	}
	
	private void playSpriteFrames(ScriptContext ctx) {
		// Int args: sprite type id, frame index, loop value. A type with no sprite is ignored.
		int id = ctx.resolveArg(0);
		int frameIndex = ctx.resolveArg(1);
		int loop = ctx.resolveArg(2);

		Marble sprite;
		
		sprite = game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( sprite != null)
			ScriptCommands.playFrames(sprite, frameIndex, loop);
	}
	
	private void startDelay(ScriptContext ctx) {
		// execute() subtracts frameStep each frame and resumes once startTime drops below 0. With
		// delay 100 and frameStep 50, the countdown goes 50 and 0 (both frames wait), then -50,
		// and the next block runs on that third frame.
		int delay = ctx.resolveArg(0);

		
		ctx.waiting = true;
		ctx.startTime = delay;

	}
	
	private void addAnimatedSprite(ScriptContext ctx) {
		// String and int arguments are indexed separately, so string 0 and int 0 are different
		// values of the same block.
		String fileName = ctx.getStrArg(0);
		int speed = ctx.resolveArg(0);
		int x = ctx.resolveArg(1);
		int y = ctx.resolveArg(2);
		int layer = ctx.resolveArg(3);
		int frame = ctx.resolveArg(4);
		boolean wait = ctx.resolveArg(5) != 0;
		

		// With a nonzero sixth int arg, the sprite's animation becomes the wait target, and later
		// blocks hold until it is done.
		AnimatedSprite sprite = ScriptCommands.addAnimatedSprite(game, fileName, speed, x, y, layer, frame);
		if( wait )
			waitAnimation = sprite.anim;
	}

	private void showNotice(ScriptContext ctx) {
		String text = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		// The notice is only passed on while input is enabled; otherwise the block just advances.
		if( GameState.inputEnabled )
			ScriptCommands.doNothingB(game, text, value);
	}
	
	private void addEffectSprite(ScriptContext ctx) {
		// Strings 0 and 1 are the file and name; ints 0 to 4 are end frame, x, y, start frame and
		// the wait flag.
		String fileName = ctx.getStrArg(0);
		String name = ctx.getStrArg(1);
		int endFrame = ctx.resolveArg(0);
		int x = ctx.resolveArg(1);
		int y = ctx.resolveArg(2);
		int startFrame = ctx.resolveArg(3);
		boolean wait = ctx.resolveArg(4) != 0;
		

		EffectSprite sprite = ScriptCommands.addEffectSprite(game, fileName, name, endFrame, x, y, startFrame);
		if( wait )
			waitAnimation = sprite.animation;
	}
	
	private void receiveQuest(ScriptContext ctx) {
		int index = ctx.resolveArg(0);
		
		Quest quest = ScriptCommands.getQuestAt(index);
		// Only a quest still in state 0 is received, so repeating the block does nothing once the
		// quest has moved on.
		if( quest != null && quest.state == 0  ) {
			quest.receive();
		}
	}
	
	private void setRandomVariable(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int min = ctx.resolveArg(0);
		int max = ctx.resolveArg(1);
		
		// A name with no existing entry becomes a new global in GameState.cache, created at 0 and
		// immediately overwritten with the random value.
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		if( entry == null ) {
			entry = new OptionEntry(name, 0);
			GameState.cache.put(name, entry);
		}
		
		entry.setValue(Util.randomInRange(min, max));
	}
	
	private void fadeOutMusic(ScriptContext ctx) {
		int i = ctx.resolveArg(0);
		ScriptCommands.doNothingA(game, i);
	}
	
	// waits for a batched key; with arguments only one of the listed keys is accepted
	private void waitForInput(ScriptContext ctx) {
		// The number of int args decides the mode: zero accepts any batched key, otherwise only
		// the listed keys count.
		int count = ctx.intArgs[ctx.currentBlock].length;
		
		
		// Set again on every retry so input keeps being batched until a key is accepted.
		GameState.batchMode = true;
		if( count != 0 ) {
			int[] keysToWaitFor = new int[count];
			int idx;
			for(idx = 0; idx < keysToWaitFor.length; idx++) {
				keysToWaitFor[idx] = ctx.resolveArg(idx);
			}
			
			int verified = 0;
			for(idx = 0; idx < keysToWaitFor.length; idx++) {
				if( GameState.batchedKey == keysToWaitFor[idx] ) {
					verified = 1;
				}
			}
			// Decrementing cancels execute()'s increment, so this same block runs again next
			// frame. A non-matching key is left in batchedKey.
			if( verified == 0 ) {
				ctx.currentBlock--;
				return;
			}
			
			int key = GameState.batchedKey;
						
			// The accepted key is stored in the variable named by keyword 0 and always put into
			// the global cache, whether or not it was found.
			OptionEntry entry = ScriptCommands.resolveSymbol(ctx, ScriptKeywords.keys[0]);
			if( entry == null ) {
				entry = new OptionEntry(ScriptKeywords.keys[0], key);
			} else
				entry.setValue(key);
			
			GameState.cache.put(ScriptKeywords.keys[0], entry);
			
			// Clearing both fields consumes the key. With batchMode false, a chained batch-mode
			// script may continue past this block in the same frame.
			GameState.batchMode = false;
			GameState.batchedKey = 0;
		} else {
			if( GameState.batchedKey != 0 ) {
				int key = GameState.batchedKey;

				OptionEntry entry = ScriptCommands.resolveSymbol(ctx, ScriptKeywords.keys[0]);
				if( entry == null ) {
					entry = new OptionEntry(ScriptKeywords.keys[0], key);
				} else
					entry.setValue(key);

				GameState.cache.put(ScriptKeywords.keys[0], entry);

				GameState.batchMode = false;
				GameState.batchedKey = 0;
			} else {
				// No key yet: the block retries next frame.
				ctx.currentBlock--;
			}
		}
	}
	
	private void centerMap(ScriptContext ctx) {
		int x = ctx.resolveArg(0);
		int y = ctx.resolveArg(1);
		
		
		ScriptCommands.setMapCenter(game, x, y);
	}
	
	private void walkSpriteTo(ScriptContext ctx) {
		int id = ctx.resolveArg(0);
		
		// The target is the grid coordinate plus half a cell (x) or half a tile (y). With cell
		// size 32 and x arg 64, the target x is 80; a sprite at 70 gets pendingDx 10.
		currentSprite =  game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( currentSprite != null ) {
			int x = ctx.resolveArg(1) +(game.levelSelectScreen.sceneManager.getCellSize() >> 1);
			int y = ctx.resolveArg(2) +(game.levelSelectScreen.sceneManager.getTileSize() >> 1);
			
			float dx = x - currentSprite.x;
			float dy = y - currentSprite.y;
			
			currentSprite.pendingDx = dx;
			currentSprite.pendingDy = dy;
		}
	}
	
	private void showPage(ScriptContext ctx) {
		int page = ctx.resolveArg(0);
		// The page indexes childScreens. An index outside the vector makes elementAt throw.
		game.switchScreen((Screen) game.childScreens.elementAt(page), -1, true, true, true);
	}
	
	private void setLayerSpriteVisible(ScriptContext ctx) {
		int layer = ctx.resolveArg(0);
		int index = ctx.resolveArg(1);
		boolean visible = ctx.resolveArg(2) != 0;
		
		
		ScriptCommands.setLayerSpriteVisible(game, layer, index, visible);
	}
	
	private void setSpriteDirection(ScriptContext ctx) {
		int id = ctx.resolveArg(0);

		
		currentSprite = game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( currentSprite != null ) {
			currentSprite.setDirection(ctx.resolveArg(1));
		}
	}
	
	private void showEmotion(ScriptContext ctx) {
		int spriteId = ctx.resolveArg(0);
		int emotion = ctx.resolveArg(1);
		
		ScriptCommands.showEmotion(game, spriteId, emotion);
	}
	
	private void moveSpriteTo(ScriptContext ctx) {
		int id = ctx.resolveArg(0);
		
		// Places the sprite directly instead of moving it over time. The second markDirty argument
		// is true when the new y is greater than the old y.
		currentSprite = game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( currentSprite != null) {
			float oldY = currentSprite.y;
			currentSprite.x = ctx.resolveArg(1) + (game.levelSelectScreen.sceneManager.getCellSize() >> 1);
			currentSprite.y = ctx.resolveArg(2) + (game.levelSelectScreen.sceneManager.getTileSize() >> 1);
			
			game.levelSelectScreen.sceneManager.markDirty(currentSprite, oldY - currentSprite.y < 0);
			// Requests camera centering after the sprite is placed.
			game.levelSelectScreen.sceneManager.needsCameraCenter = true;
		}
	}
	
	private void setSpriteTask(ScriptContext ctx) {
		int id = ctx.resolveArg(0);
		
		currentSprite = game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( currentSprite != null ) {
			currentSprite.taskType = ctx.resolveArg(1);
		}
	}
	
	private void setRect(ScriptContext ctx) {
		int x = ctx.resolveArg(0);
		int y = ctx.resolveArg(1);
		int width = ctx.resolveArg(2);
		int height = ctx.resolveArg(3);
		
		
		ScriptCommands.setViewRect(game, x, y, width, height);
	}
	
	private void setWeather(ScriptContext ctx) {
		int type = ctx.resolveArg(0);
		int intensity = ctx.resolveArg(1);
		int speed = ctx.resolveArg(2);
		
		ScriptCommands.setWeather(game.levelSelectScreen, type, intensity, speed);
	}
	
	private void showMessage(ScriptContext ctx) {
		String message = ctx.getStrArg(0);
		int speaker = ctx.resolveArg(0);
		
		
		// The text is a literal prefix, then the speaker type's label, a fullwidth colon and the
		// message. The speaker must be a valid index into marbleTypes; int arg 1 is passed through
		// unchanged.
		ScriptCommands.showSpeech(ctx, speaker, ctx.resolveArg(1), "D" + GameState.marbleTypes[speaker].label + "\uff1a" + message);
	}
	
	private void showDialog(ScriptContext ctx) {
		String text = ctx.getStrArg(0);
		String primary = ctx.getStrArg(1);
		String secondary = ctx.getStrArg(2);
		
		
		ScriptCommands.showTwoLineDialog(ctx, text, primary, secondary);
	}
	
	
	private void queueDialog(ScriptContext ctx) {
		String text = ctx.getStrArg(0);
		
		boolean timed = ctx.resolveArg(0) != 0;
		
		
		ScriptCommands.showDialog(text, timed);
	}
	
	private void showOptions(ScriptContext ctx) {
		String title = ctx.getStrArg(0);
		// String 0 is the title and every later string is an option. A block with no strings gives
		// a negative array size, which throws.
		String[] options = new String[ctx.strArgs[ctx.currentBlock].length-1];
		int idx;
		for(idx = 0; idx < options.length; idx++) {
			options[idx] = ctx.getStrArg(idx+1);
		}
		
		ScriptCommands.showChoices(ctx, title, options);
	}
	
	private void showCredits(ScriptContext ctx) {
		
		
		ScriptCommands.showCredits(game, ctx);
		
	}
	
	private void showGameWin(ScriptContext ctx) {
		ScriptCommands.showGameWin(game);
	}
	
	private void removeEffect(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int idx;
		OverlaySprite sprite;
		// Removes every overlay with this name, releasing each one first.
		for(idx = 0; idx < GameState.overlays.size(); idx++) {
			sprite = (OverlaySprite)GameState.overlays.elementAt(idx);
			
			if( name.equals(sprite.name) ) {
				sprite.release();
				
				GameState.overlays.removeElementAt(idx);
				// Steps back after removeElementAt, because the next overlay shifts into this
				// index and would otherwise be skipped.
				idx--;
			}
		}
	}
	
	/**
	 * Any operator other than +, - or * divides. Integer division truncates toward zero, and a
	 * right operand of 0 throws ArithmeticException.
	 */
	private static int calculate(int left, int right, String operator) {
		if( operator.equals("+") )  {
			return left +right;
		}
		if( operator.equals("-") )
			return left -right;
		if( operator.equals("*") )
			return left *right;
		return left / right;
	}
	
	/**
	 * A token starting with a digit must be a whole number or parseInt throws. Any other token is
	 * looked up first as a variable, then as an item quantity, and gives 0 when neither exists.
	 */
	private static int resolveValue(ScriptContext ctx, String token) {
		int result = 0;
		
		if( Character.isDigit(token.charAt(0)) ) {
			result =Integer.parseInt(token);
		} else {
			OptionEntry entry = ScriptCommands.resolveSymbol(ctx, token);
			if( entry != null ) {
				result = entry.getValue();
			} else {
				ItemStack item = ScriptCommands.findItem(token);
				if( item != null ) {
					result = item.getQuantity();
				}
			}
		}

		return result;
	}
	
	public static ScriptContext newScript(String script, Marble actor, boolean active) {
		return null;
	}
	
	private void addScriptEvent(Marble sprite, ScriptContext ctx)
	{
		int type = ctx.resolveArg(0);
		int x = ctx.resolveArg(1);
		int y = ctx.resolveArg(2);
		
		int width = ctx.resolveArg(3);
		int height = ctx.resolveArg(4);
		
		// pick a random free cell when no position is given
		if( x == -1 || y == -1 )
		{
			// The random cell is drawn from the first half of the columns and rows. The loop ends
			// only once it draws a cell whose collision value is 0.
			x = (Util.nextNonNegativeInt() % (game.levelSelectScreen.sceneManager.columns >> 1));
			y =(Util.nextNonNegativeInt() % (game.levelSelectScreen.sceneManager.rows >>1));
			
			while( game.levelSelectScreen.sceneManager.collisionGrid[y][x] != 0 )
			{
				x = (Util.nextNonNegativeInt() % (game.levelSelectScreen.sceneManager.columns >>1));
				y = (Util.nextNonNegativeInt() % (game.levelSelectScreen.sceneManager.rows >>1));
			} 
		}		
		// The script file name is string arg 0 appended to the configured script path. Int args 5
		// to 7 give persistence, sprite id and active flag.
		String scriptPath = new StringBuilder(String.valueOf(GameConfig.scriptPath)).append(ctx.getStrArg(0)).toString();
		
		
		boolean persistent = ctx.resolveArg(5) != 0;
		
		int spriteId = ctx.resolveArg(6);
		
		boolean active = ctx.resolveArg(7) != 0;
		
		ScriptCommands.addScriptEvent(game.levelSelectScreen.sceneManager, x, y, width, height, type, persistent, scriptPath, spriteId, active);
	}
	
	public static void start(ScriptContext ctx) {
		// A context already in the list is not started twice.
		if(activeScripts.contains(ctx))
			return;

		ctx.running = true;
		// Marks the context running and enters its main entry before adding it, so the first
		// execute() call can dispatch a block at once.
		ctx.enterMain();
		
		
		
		activeScripts.addElement(ctx);
		
		int idx;
		for(idx = 0; idx < ctx.opcodes.length; idx++) {
			
		}
		instance.execute(ctx);
		
		// playerControl stays false if any script is still running after its first step.
		for(idx = 0; idx < activeScripts.size(); idx++) {
			ScriptContext script = (ScriptContext)activeScripts.elementAt(idx);
			if( script.running ) {
				
				GameState.playerControl=false;
				return;
			}
		}
	}
	
	private void jumpTo(ScriptContext ctx, int index) {
		// Stores one less than the target because execute() increments currentBlock after every
		// block. Jumping to 5 sets 4, and the next dispatch runs block 5.
		ctx.currentBlock = index -1;
	}
	
	// postfix expression; the first token names the target
	private static void evaluateExpression(ScriptContext ctx, String[] tokens) {
		// The right operand is popped first, so the tokens "a b -" compute a minus b. With target
		// x and the tokens "a 3 + 2 *" where a is 4, 7 is pushed as "7", then 14 is stored in x.
		Stack stack = new Stack();
		OptionListener target = ScriptCommands.findTarget(ctx, tokens[0]);
		String token, left, right;
		int value;

		for(int i = 1; i < tokens.length;  i++) {			
			token = tokens[i];
			
			if( isOperator(token) ) {
				right = (String)stack.pop();
				int rightValue = resolveValue(ctx, right);
				left = (String)stack.pop();
				
				value = calculate(resolveValue(ctx, left), rightValue, token);
				// Intermediate results are pushed as strings and resolved again. A negative result
				// such as "-1" does not start with a digit, so it is looked up as a name rather
				// than parsed.
				stack.push(new Integer(value).toString());
			} else {
				stack.push(token);
			}
		}
		
		token = (String)stack.pop();
		
		target.setValue(resolveValue(ctx, token));
	}
	
	private static boolean isOperator(String token) {
		return token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/");
	}
	
	private void selectLeader(ScriptContext ctx) {
		int index = ctx.resolveArg(0);
		
		ScriptCommands.selectLeader(game.levelSelectScreen, index, game.levelSelectScreen.pathFinder);
	}
	
	private void showStory(ScriptContext ctx) {
		String text = ctx.getStrArg(0);
		
		// The returned level is kept so that execute() holds later blocks while it is active.
		activeStory = ScriptCommands.showStory(game, text);
	}
	
	private void pathSpriteTo(ScriptContext ctx) {
		int id = ctx.resolveArg(0);

		
		currentSprite =  game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( currentSprite != null ) {
			int x = ctx.resolveArg(1) + (game.levelSelectScreen.sceneManager.getCellSize() >> 1);
			int y = ctx.resolveArg(2) + (game.levelSelectScreen.sceneManager.getTileSize() >> 1);
			
			// Starts path movement; execute() waits while this sprite hasPath().
			ScriptCommands.findPathTo(currentSprite, x, y);
		}
	}

	/**
	 * Handles at most one block per call unless the context is interrupted, in which case it
	 * chains further blocks by recursion. A context that is not running is released here, so a
	 * script that stops is removed on the call after it stops.
	 */
	private void execute(ScriptContext ctx) {
		boolean switchOn=false;
		if( ctx.running ) {
			// Any running script without skipWait clears playerControl for this frame; update() sets
			// it again before the scripts run.
			if( !ctx.skipWait) {	
				GameState.playerControl=false;
			}
			// With a pc of 10, the script is marked done once currentBlock reaches 9.
			if( ctx.currentBlock >= (ctx.pc-1) ) {
				//script completed
				ctx.running = false;
			} else {
				ctx.running = true;
				//if script is waiting for a delay command 
				//to expire, decrement the delay
				if( ctx.waiting ) {
					ctx.startTime-= GameConfig.frameStep;
					if( ctx.startTime < 0 ) {
						ctx.waiting = false;
					} else {
						return;
					}
				}
				// canSkip, set by op 49, bypasses every wait below except the delay countdown.
				if( !ctx.canSkip ) {
					// These flags are cleared by ops 10, 16 and 12, so a script waits here until a
					// later block or other code clears them.
					if( GameState.storyActive || GameState.optionsMenu || GameState.creditsActive ) {
						return;
					}
				
					if( activeStory != null ) {
						if( activeStory.active) {
							return;
						}
						
						activeStory = null;
					}
					
					// Holds while the swipe position differs from its start or the screen size
					// differs from the viewport size.
					if( game.swipeX != game.swipeStartX || game.swipeY != game.swipeStartY || game.screenWidth != game.viewportWidth || game.screenHeight != game.viewportHeight ) {
						return;
					}
					
					if( waitAnimation != null ) {
						if( !waitAnimation.isDone() ) {
							return;
						}
						
						waitAnimation = null;
					}
					
					if( currentSprite != null ) {
						if( currentSprite.hasPath() ) {
							return;
						}
					}
					
					
					// scrollStepsX and scrollStepsY act as remaining horizontal and vertical scroll
					// steps. Each frame moves at most scrollSpeed steps per axis, clamped to the map
					// bounds. A step still uses up the counter when the clamp stops movement, so
					// the scroll always finishes. No block runs on a scrolling frame.
					if( GameState.scrollStepsX !=0 || GameState.scrollStepsY != 0) {
						//scroll the map step by step before running further commands
						TileMap tm = game.levelSelectScreen.sceneManager;
						
						// With scrollSpeed 4 and scrollStepsX 10, three frames use up 4, 4 and 2
						// steps. After the counter reaches 0, the remaining passes of the loop do
						// nothing on that axis.
						for(int i = 0; i < GameConfig.scrollSpeed; i++) {
							if( GameState.scrollStepsX > 0 ) {								
								GameState.scrollStepsX--;
								if( tm.scrollX < (tm.mapWidth - GameState.designWidth) ) {
									tm.scrollX++;
								}
							} else if( GameState.scrollStepsX < 0 ) {
								GameState.scrollStepsX++;
								if( tm.scrollX > 0 ) {
									tm.scrollX--;
								}
							} 
							if( GameState.scrollStepsY > 0 ) {
								GameState.scrollStepsY--;
								if( tm.scrollY < (tm.mapHeight - GameState.designHeight) ) {
									tm.scrollY++;
								}
							} else if(  GameState.scrollStepsY <0 ) {
								GameState.scrollStepsY++;
								if( tm.scrollY > 0 ) {
									tm.scrollY--;
								}
							}
						}
						
						// Clears any pending centering request on every scrolling frame.
						tm.needsCameraCenter=false;
						return;
					}
				}
				
				// Opcodes with no case, such as 25 and 29, fall to default and only advance the
				// block.
				short op = ctx.opcodes[ctx.currentBlock];
				
				switch( op ) {
				case 0:
					setGlobalVar(ctx);
					break;
				case 1:
					jumpIfNotEqual(ctx);
					break;
				case 2:
					jumpIfAtMost(ctx);
					break;
				case 3:
					jumpIfAtLeast(ctx);
					break;
				case 4:
					evaluate(ctx);
					break;
				case 5:
					moveSpriteTo(ctx);
					break;
				case 6:
					setSpriteOffset(ctx);
					break;
				case 7:
					setSpriteDirection(ctx);
					break;
				case 8:
					walkSpriteTo(ctx);
					break;
				case 9:
					showMessage(ctx);
					break;
				case 10:
					GameState.storyActive = false;
					break;
				case 11:
					showCredits(ctx);
					break;
				case 12:
					GameState.creditsActive = false;
					break;
				case 13:
					startDelay(ctx);
					break;
				case 14:
					jump(ctx);
					break;
				case 15:
					showOptions(ctx);
					break;
				case 16:
					GameState.optionsMenu = false;
					break;
				case 17:
					showDialog(ctx);
					break;
				case 18:
					GameState.confirmDialog = false;
					break;
				case 19:
					waitForInput(ctx);
					break;
				case 20:
					receiveQuest(ctx);
					break;
				case 21:
					completeQuest(ctx);
					break;
				case 22:
					showPage(ctx);
					break;
				case 23:
					startBattle(ctx);
					break;
				case 24:
					addScriptEvent(currentSprite, ctx);
					break;
				case 26:
					scrollCamera(ctx);
					break;
				case 27:
					showText(ctx);
					// The script is stopped and released at once. The lines after the switch still
					// advance its counter.
					ctx.running = false;
					release(ctx);
					break;
				case 28:
					setSpriteTask(ctx);
					break;
				case 30:
					setRandomVariable(ctx);
					break;
				case 31:
					showMenu(ctx);
					break;
				case 32:
					fadeOutMusic(ctx);
					break;
				case 33:
					ScriptCommands.saveSlots(game, -1);
					break;
				case 34:
					{
						int index = ctx.resolveArg(0);
						ScriptCommands.setCurrentMenu(game, index);
						break;
					}
				case 35:
					queueDialog(ctx);
					break;
				case 36:
					GameScreen.restart();
					break;
				case 37:
					openShop(ctx);
					break;
				case 38:
					addAnimatedSprite(ctx);
					break;
				case 39:
					setLayerSpriteVisible(ctx);
					break;
				case 40:
					showNotice(ctx);
					break;
				case 41:
					showGameWin(ctx);
					break;
				case 42:
					{
						int index = ctx.resolveArg(0);
						if( ctx.resolveArg(1) != 0 ) {
							// switchOn starts false, so any nonzero second argument shows the sprite
							// and zero hides it.
							switchOn = true;
						}
						Marble sprite = game.levelSelectScreen.sceneManager.spriteList.findByType(index);
						if( sprite != null ) {
							sprite.setVisible(switchOn);
						}
						break;
					}
				case 43:
					// Sets the sprite type to follow and requests camera centering.
					GameState.followTypeId = ctx.resolveArg(0);
					game.levelSelectScreen.sceneManager.needsCameraCenter = true;
					break;
				case 44:
					showEmotion(ctx);
					break;
				case 45:
					{
						int index = ctx.resolveArg(0);
						// Prepares, resets and loads, in that order, for the same screen index.
						game.prepareScreen(index);
						game.reset();
						game.loadScreen(index);
						break;
					}
				case 46:
					pathSpriteTo(ctx);
					break;
				case 47:
					abandonQuest(ctx);
					break;
				case 48:
					selectLeader(ctx);
					break;
				case 49: //batch mode
					// A nonzero arg sets both interrupted and canSkip, so later blocks chain in
					// the same frame and skip waits. Zero clears both.
					if( ctx.resolveArg(0) != 0 ) {
						switchOn = true;
					}
					ctx.interrupted = switchOn;
					ctx.canSkip = switchOn;
					break;
				case 50:
					setWeather(ctx);
					break;
				case 51:
					showStory(ctx);
					break;
				case 52:
					// Stops without advancing; release() happens on the next execute() call.
					ctx.running = false;
					return;
				case 53:
					setSpriteBehavior(ctx);
					break;
				case 54:
					ScriptCommands.showGameOver(game);
					break;
				case 55:
					ScriptCommands.doNothingC(game);
					break;
				case 56:
					ScriptCommands.doNothingE(game);
					break;
				case 57:
					playEffect(ctx);
					break;
				case 58:
					{
						boolean paused = ctx.resolveArg(0) != 0;
						ScriptCommands.setPaused(game, paused);
						break;
					}
				case 59:
					addEffectSprite(ctx);
					break;
				case 60:
					setLocalVar(ctx);
					break;
				case 61:
					{
						String varName = ctx.getStrArg(0);
						int value;
						try {
							// A numeric string is pushed as its value; any other string is treated
							// as a variable name, and one that names no variable pushes 0.
							value=Integer.parseInt(varName);								
						}catch(Exception ex) 
						{
							OptionEntry entry = ScriptCommands.resolveSymbol( 
									ctx
									,varName);
							value=entry == null ? 0 : entry.getValue();
						}
						values.push(new Integer(value));							
					}
					break;
				case 62:
					{
						// Pops the last pushed value; an empty stack throws EmptyStackException.
						// The new local goes into both scopeVars and locals.
						int value=((Integer)values.pop()).intValue();							
						OptionEntry entry = new OptionEntry(ctx.getStrArg(0), value);
						ctx.scopeVars.addElement(entry);
						ctx.locals.addElement(entry);
					}
					break;
				case 63:
					// Returning with nothing on the shared stack ends the script. Otherwise the
					// scope is popped and control jumps to the popped block index.
					if( values.isEmpty() ) {
						ctx.running=false;
						break;
					}
					ctx.popScope();
					int returnBlock = ((Integer)values.pop()).intValue();
					jumpTo(ctx, returnBlock);
					break;
				case 64:
					skip(ctx);
					break;
				case 65:
					readArgs(ctx);
					break;
				case 66:
					ctx.pushScope();
					break;
				case 67:
					// Deletes the global named by string arg 0.
					GameState.cache.remove(ctx.getStrArg(0));
					break;
				case 68:
					ScriptCommands.startShake(ctx.resolveArg(0), ctx.resolveArg(1));
					break;
				case 69:
					// The two string args are parsed as hexadecimal: "FF" gives 255. A non-hex
					// string throws NumberFormatException.
					ScriptCommands.startFlash(ctx.resolveArg(0), Integer.parseInt(ctx.getStrArg(0), 16), Integer.parseInt(ctx.getStrArg(1), 16));
					break;
				case 70:
					{
						boolean enabled = ctx.isFlagSet(0);
						ScriptCommands.setSpriteOnlyMode(game, enabled);
						break;
					}
				case 71:
					notifyListener(ctx);
					break;
				case 72:
					setRect(ctx);
					break;
				case 73:
					jumpIfEqual(ctx);
					break;
				case 74:
					removeEffect(ctx);
					break;
				case 75:
					centerMap(ctx);
					break;
				case 76:
					jumpIfLess(ctx);
					break;
				case 77:
					jumpIfGreater(ctx);
					break;
				case 78:
					runScript(ctx);
					break;
				case 79:
					setLeaderVisible(ctx);
					break;
				case 80:
					playSpriteFrames(ctx);
					break;
				default:
					break;
						
				}
				// Runs even when the handler jumped, because jumpTo() stored the target minus one.
				lastOp = op;
				ctx.currentBlock++;
				
				if( ctx.interrupted ) {
					// A delay block, or a key wait still without its key, ends the chain even in
					// batch mode, so the delay counts down and the wait is retried on later frames.
					if( op != 13 && !(op == 19 && GameState.batchMode) ) {
						// Each chained block adds one nested execute() call.
						execute(ctx);
					}
				}
			}
		} else 
			release(ctx);

	}

	private void setSpriteBehavior(ScriptContext ctx) {
		int marbleId =ctx.resolveArg(0);		
		int behaviorType =ctx.resolveArg(1);
		
		Marble marble=game.levelSelectScreen.sceneManager.spriteList.findByType(marbleId);
		if( marble != null )
			marble.setBehavior(behaviorType);
	}
	
	/**
	 * Removes the context from the active list and clears its locals; scopeVars is not touched
	 * here.
	 */
	public static void release(ScriptContext ctx) {
		activeScripts.removeElement(ctx);
		ctx.locals.removeAllElements();
	}
	
	private void playEffect(ScriptContext ctx) {
		int x = ctx.resolveArg(0);
		int y = ctx.resolveArg(1);
		int dx = ctx.resolveArg(2);
		int dy = ctx.resolveArg(3);
		int frame = ctx.resolveArg(4);
		
		
		int count = ctx.resolveArg(5);
		int delay = ctx.resolveArg(6);
		
		int speed = ctx.resolveArg(7);
		int layer = ctx.resolveArg(8);
		

		
		
		// Int args 0 to 10 are forwarded in order. String arg 0 names a resource under resPath,
		// and a new AnimationPlayer is built on every call.
		boolean loop = ctx.resolveArg(9) != 0;
		boolean flip = ctx.resolveArg(10) != 0;
		
		AnimationPlayer player = new AnimationPlayer(GameConfig.resPath+ctx.getStrArg(0));
		
		
		ScriptCommands.playEmptyEffect(game.levelSelectScreen, x, y, dx, dy, frame, count, delay, speed, layer, loop, flip, player, 0);
	}
	
	private void showMenu(ScriptContext ctx) {
		int idx = ctx.resolveArg(0);
		ScriptCommands.doNothingD(game, idx);
	}
	
	private void evaluate(ScriptContext ctx) {
		// The current block's string args are the whole token list, with the target name first.
		evaluateExpression(ctx, ctx.strArgs[ctx.currentBlock]);
		
		
	}
	
	private void setGlobalVar(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		
		// An entry that resolves is updated in place. A name that does not resolve becomes a new
		// global in GameState.cache.
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		if( entry == null ) {
			entry = new OptionEntry(name, value);
			GameState.cache.put(name, entry);
		} else
			entry.setValue(value);
	}
	
	private void setLocalVar(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		
		// Only the context's scope is searched. A new entry goes into scopeVars alone, unlike op
		// 62, which also adds to locals.
		OptionEntry entry = ctx.findScopeVar(name);
		if( entry == null ) {
			entry = new OptionEntry(name, value);
			ctx.scopeVars.addElement(entry);
		} else
			entry.setValue(value);
	}
	
	private void abandonQuest(ScriptContext ctx) {
		int index = ctx.resolveArg(0);
		
		Quest quest = ScriptCommands.getQuestAt(index);
		// Abandons the quest whatever its state, as long as the index resolves to a quest.
		if( quest != null )
			quest.abandon();
	}
	
	private void openShop(ScriptContext ctx) {
		int shopId = ctx.resolveArg(0);
		// Int argument 0 is the shop id; all later int arguments are passed on as the items.
		int itemCount = ctx.intArgs[ctx.currentBlock].length-1;
		
		
		int[] items = new int[itemCount];
		int idx;
		for(idx = 0; idx < itemCount; idx++) {
			items[idx] = ctx.resolveArg(idx+1);
		}
		
		ScriptCommands.showShop(game, shopId, items);
	}
	
	private void notifyListener(ScriptContext ctx) {
		if( listener != null )
			listener.handle(ctx);
	}

	
	private void completeQuest(ScriptContext ctx) {
		int index = ctx.resolveArg(0);
		
		Quest quest = ScriptCommands.getQuestAt(index);
		if( quest != null )
			quest.complete();
	}
	
	/**
	 * Op 64 does nothing, so the block only advances.
	 */
	private void skip(ScriptContext ctx) {
		
	}
	
	private void readArgs(ScriptContext ctx) {
		// Resolves the first int and string args and discards both results.
		ctx.resolveArg(0);
		ctx.getStrArg(0);
		
		
	}
	
	private void jump(ScriptContext ctx) {
		// Unconditional jump to int arg 0.
		int index = ctx.resolveArg(0);
		
		jumpTo(ctx, index);
	}
	
	/**
	 * Each conditional jump looks the name up first as a variable, then as an item quantity, then
	 * as a quest state. When none of the three exists, it always jumps. Here, with value 2 and an
	 * item quantity of 2, control moves to the block in int arg 1.
	 */
	private void jumpIfAtMost(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		int nextBlock = ctx.resolveArg(1);
		
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		
		if( entry != null ) {
			if( entry.getValue() <= value )
				jumpTo(ctx, nextBlock);
			
		} else {
			ItemStack item = ScriptCommands.findItem(name);
			
			if( item != null ) {
				if( item.getQuantity() <= value )
					jumpTo(ctx, nextBlock);
			} else {
				Quest quest = ScriptCommands.findQuest(name);
				if( quest == null ) {
					jumpTo(ctx, nextBlock);
				} else {
					if( quest.state <= value )
						jumpTo(ctx, nextBlock);
				}
			}
		}
	}
	
	/**
	 * Same lookup order as jumpIfAtMost; jumps when the found value differs from int arg 0.
	 */
	private void jumpIfNotEqual(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		int nextBlock = ctx.resolveArg(1);
		
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		
		if( entry != null ) {
			if( entry.getValue() != value ) {
				
				jumpTo(ctx, nextBlock);
			}
		} else {
			ItemStack item = ScriptCommands.findItem(name);
			
			if( item != null ) {
				if( item.getQuantity() != value )
					jumpTo(ctx, nextBlock);
			} else {
				Quest quest = ScriptCommands.findQuest(name);
				if( quest == null ) {
					jumpTo(ctx, nextBlock);
				} else {
					if( quest.state != value )
						jumpTo(ctx, nextBlock);
				}
			}
		}
	}
	
	/**
	 * Same lookup order; jumps when the found value is strictly greater than int arg 0.
	 */
	private void jumpIfGreater(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		int nextBlock = ctx.resolveArg(1);
		
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		
		if( entry != null ) {
			if( entry.getValue() > value ) {
				jumpTo(ctx, nextBlock);
			}
		} else {
			ItemStack item = ScriptCommands.findItem(name);
			
			if( item != null ) {
				if( item.getQuantity() > value )
					jumpTo(ctx, nextBlock);
			} else {
				Quest quest = ScriptCommands.findQuest(name);
				if( quest == null ) {
					jumpTo(ctx, nextBlock);
				} else {
					if( quest.state > value )
						jumpTo(ctx, nextBlock);
				}
			}
		}
	}
	
	/**
	 * Same lookup order; jumps when the found value equals int arg 0.
	 */
	private void jumpIfEqual(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		int nextBlock = ctx.resolveArg(1);
		
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		
		if( entry != null ) {
			if( entry.getValue() == value )
				jumpTo(ctx, nextBlock);
		} else {
			ItemStack item = ScriptCommands.findItem(name);
			
			if( item != null ) {
				if( item.getQuantity() == value )
					jumpTo(ctx, nextBlock);
			} else {
				Quest quest = ScriptCommands.findQuest(name);
				if( quest == null ) {
					jumpTo(ctx, nextBlock);
				} else {
					if( quest.state == value )
						jumpTo(ctx, nextBlock);
				}
			}
		}
	}
	
	/**
	 * Same lookup order; jumps when the found value is strictly less than int arg 0.
	 */
	private void jumpIfLess(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		int nextBlock = ctx.resolveArg(1);
		
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		
		if( entry != null ) {
			if( entry.getValue() < value )
				jumpTo(ctx, nextBlock);
		} else {
			ItemStack item = ScriptCommands.findItem(name);
			
			if( item != null ) {
				if( item.getQuantity() < value )
					jumpTo(ctx, nextBlock);
			} else {
				Quest quest = ScriptCommands.findQuest(name);
				if( quest == null ) {
					jumpTo(ctx, nextBlock); 
				} else {
					if( quest.state < value )
						jumpTo(ctx, nextBlock);
				}
			}
		}
	}
	
	/**
	 * Same lookup order; jumps when the found value is at least int arg 0.
	 */
	private void jumpIfAtLeast(ScriptContext ctx) {
		String name = ctx.getStrArg(0);
		int value = ctx.resolveArg(0);
		int nextBlock = ctx.resolveArg(1);
		
		OptionEntry entry = ScriptCommands.resolveSymbol(ctx, name);
		
		if( entry != null ) {
			if( entry.getValue() >= value )
				jumpTo(ctx, nextBlock);
		} else {
			ItemStack item = ScriptCommands.findItem(name);
			
			if( item != null ) {
				if( item.getQuantity() >= value )
					jumpTo(ctx, nextBlock);
			} else {
				Quest quest = ScriptCommands.findQuest(name);
				if( quest == null ) {
					jumpTo(ctx, nextBlock);
				} else {
					if( quest.state >= value )
						jumpTo(ctx, nextBlock);
				}
			}
		}
	}
	
	private void startBattle(ScriptContext ctx) {
		int actor = ctx.resolveArg(0);
		int target = ctx.resolveArg(1);
		int type = ctx.resolveArg(2);
		
		// Int args give actor, target and type; the last argument is always 0 here.
		ScriptCommands.showBattleStart(game.levelSelectScreen, actor, target, type, 0);
	}
	
	private void showText(ScriptContext ctx) {
		String text = ctx.getStrArg(0);
		int x = ctx.resolveArg(0);
		int y = ctx.resolveArg(1);
		
		

		// String arg 0 is drawn at int args 0 and 1.
		ScriptCommands.showText(game, text, x, y);
	}
	
	private void runScript(ScriptContext ctx) {
		// String arg 0 names the script to run.
		ScriptCommands.runScript(ctx.getStrArg(0));
	}
	
	private void setLeaderVisible(ScriptContext ctx) {
		boolean enabled = ctx.resolveArg(0) != 0;
		
		// Shows the leader sprite for a nonzero arg and hides it for zero.
		GameState.leader.setVisible(enabled);
	}
	
	private void setSpriteOffset(ScriptContext ctx) {
		int id = ctx.resolveArg(0);

		
		currentSprite =  game.levelSelectScreen.sceneManager.spriteList.findByType(id);
		if( currentSprite != null ) {
			// Stores the raw args as the pending offset, unlike walkSpriteTo(), which turns a
			// target cell into an offset.
			currentSprite.pendingDx = ctx.resolveArg(1);
			currentSprite.pendingDy = ctx.resolveArg(2);
		}
	}
	
	private void scrollCamera(ScriptContext ctx) {
		int x = ctx.resolveArg(0);
		int y = ctx.resolveArg(1);
		
		
		// Int args 0 and 1 are passed to the camera update.
		ScriptCommands.updateCamera(game, x, y);
	}
	
	public void initVariables() {
		int idx;
		
		OptionEntry entry;
		// Only names missing from the cache are added, so values already present survive building
		// a new runner. Keyword 0 is where waitForInput() stores the accepted key.
		for(idx = 0; idx < ScriptKeywords.keys.length; idx++) {
			if( ScriptCommands.findSymbol(ScriptKeywords.keys[idx]) == null ) {
				entry = new OptionEntry(ScriptKeywords.keys[idx], 0);
				GameState.cache.put(ScriptKeywords.keys[idx], entry);
			}
		}
		
		for(idx = 0; idx < PlayerVariables.keys.length; idx++) {
			if( ScriptCommands.findSymbol(PlayerVariables.keys[idx]) == null ) {
				entry = new OptionEntry(PlayerVariables.keys[idx], 0);
				GameState.cache.put(PlayerVariables.keys[idx], entry);
			}
		}
	}

	@Override
	public void onSave(SaveWriter out) {
		// The first pass counts the skipWait scripts, so the count byte precedes their entries.
		int idx, count=0;
		ScriptContext ctx;
		for(idx = 0; idx < activeScripts.size(); idx++) {
			ctx = (ScriptContext)activeScripts.elementAt(idx);
			if( ctx.skipWait )
				count++;
		}
		out.writeByte((byte)count);
		
		for(idx = 0; idx < activeScripts.size(); idx++) {
			ctx = (ScriptContext)activeScripts.elementAt(idx);
			
			if( ctx.skipWait ) {
				// Each entry is the script name, its view's type id and its current block, in that
				// order. A reader must read them back in the same order.
				out.writeUTF(ctx.scriptName);
				out.writeShort(ctx.view.typeId);
				out.writeShort(ctx.currentBlock);				
			}
		}
		
	}
	
	public void update() {
		// playerControl is set by default each frame; any running script without skipWait clears
		// it during execute().
		GameState.playerControl=true;
		for(int idx = 0; idx < activeScripts.size(); idx++) {
			// Each active script gets one execute() call per frame, after playerControl has been
			// reset to true.
			execute((ScriptContext)activeScripts.elementAt(idx));
		}
	}
}
