/*
 * Plays frame animations from SpriteSheet objects that are shared between players through three
 * static Vectors, keys, cache and refCounts, which hold a sheet's name, the sheet and its user
 * count at the same index. Construction loads or reuses a sheet and raises its count. release, or
 * finalize when pooling is on, lowers the count and frees the sheet once its last user goes. Each
 * advance call moves a tick counter through the current action's frame weights, wraps at the last
 * frame, counts down loops and runs the FrameCallback when they reach zero. Rendering goes through
 * drawAt, drawScaled and drawRotated with a FontBatch, because the Actor draw renders nothing.
 */
package com.nordelor.marble2.config.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.assets.TextureCache;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.nordelor.marble2.font.FontBatch;

import java.util.Vector;

/**
 * 精灵动画播放器<br/>
 * 
 * 每个AnimationPlayer对象维护一个动画序列，序列中的每一帧都是一个动画画面<br/>
 * 同名的动画资源在所有AnimationPlayer之间共享，并按引用计数释放
 * 
 * @see Frame
 * 
 */
public class AnimationPlayer extends Actor {

	/**
	 * 当前动画序列是否刚播放完一轮
	 */
	public boolean wrapped = true;

	/**
	 * 当前的动画画面编号
	 */
	public int animIndex;

	/**
	 * 当前动画画面的播放时间计数器
	 */
	public int tick;
	/**
	 * 当前动画画面在动画序列中的帧编号
	 */
	public int frameIndex;

	/**
	 * 封装所有动画画面的Frames
	 * 
	 * @see Frame
	 */
	public SpriteSheet current;

	/**
	 * Cleared when an advance step or setAnimation starts, and set again when an action wraps or a
	 * request is rejected.
	 */
	public boolean running = true;

	/**
	 * 若请求的动画编号大于等于该动画序列中的动画画面数目，则当前动画播放结束
	 */
	public boolean done = true;

	/**
	 * 已加载的动画资源名称，与cache、refCounts按下标一一对应（引用计数）
	 */
	public static Vector<String> keys = new Vector<String>();

	/**
	 * Shared sheets, stored at the same index as their name in keys.
	 */
	public static Vector<SpriteSheet> cache = new Vector<SpriteSheet>();

	/**
	 * Number of live players holding the sheet at the same index; the entry is removed instead of
	 * being lowered to zero.
	 */
	public static Vector<Integer> refCounts = new Vector<Integer>();

	/**
	 * When true, release() does nothing and a player gives back its share only in finalize,
	 * through releaseShared.
	 */
	public static boolean pooling = false;

	/**
	 * Stops one player from lowering the shared count twice.
	 */
	private boolean released;

	/**
	 * Passes left through the current action; a zero at the start of an advance step is refilled
	 * from its stepInterval.
	 */
	public int loops = 0;
	/**
	 * Added to tick on each advance call, so a larger value moves through the frame weights
	 * faster.
	 */
	public int speed = GameConfig.frameStep;
	private FrameCallback listener;
	private boolean blendEnabled;
	private boolean flipped = false;
	private float rotation;
	public float scaleX = 1, scaleY = 1;
	private FrameListener frameListener;

	/**
	 * Snapshot of the playback state, taken at the start of each advance call.
	 */
	private int savedAnimIndex, savedFrameIndex, savedTick, savedLoops;

	private boolean savedRunning, savedDone, savedWrapped;

	/**
	 * 初始化指定名称的动画播放器
	 * 
	 * @param sourceName
	 *            初始化所用动画名称
	 */
	public AnimationPlayer(String sourceName) {
		frameListener = new IdleFrameListener(this);
		load(sourceName, false);
	}

	public AnimationPlayer(String sourceName, boolean flip, boolean blend) {
		frameListener = new SilentFrameListener(this);
		load(sourceName, blend);
		setFlipped(blend && flip);
	}

	/**
	 * Example: "hero" becomes "hero.bin". With localization on and a nonzero language index, it
	 * first reuses a cached "hero.bin", then a cached localized name built from the language's
	 * suffix. Only if neither is cached does it build a new sheet, from the localized file when
	 * FileResolver finds it. The key stored is the name that was actually loaded, so later players
	 * find it in one of the two lookups.
	 */
	private void load(String sourceName, boolean blend) {
		if (!sourceName.endsWith(".bin")) {
			sourceName += ".bin";
		}
		if (TextureCache.localizeEnabled && GameConfig.languageIndex != 0) {
			String localeName = sourceName.replace(".bin",
					GameConfig.fontSuffixes[GameConfig.languageIndex] + ".bin");
			int baseIndex = keys.indexOf(sourceName);
			if (baseIndex != -1) {
				current = cache.elementAt(baseIndex);
				int cnt = refCounts.elementAt(baseIndex).intValue();
				refCounts.setElementAt(new Integer(cnt + 1), baseIndex);
			} else {
				int localeIndex = keys.indexOf(localeName);
				if (localeIndex != -1) {
					current = cache.elementAt(localeIndex);
					int cnt = refCounts.elementAt(localeIndex).intValue();
					refCounts.setElementAt(new Integer(cnt + 1), localeIndex);
				} else {
					if (FileResolver.exists(localeName)) {
						sourceName = localeName;
					}
					current = new SpriteSheet(sourceName, blend);
					keys.addElement(sourceName);
					cache.addElement(current);
					refCounts.addElement(new Integer(1));
				}
			}
		} else {
			int index = keys.indexOf(sourceName);
			if (index != -1) {
				current = cache.elementAt(index);
				int cnt = refCounts.elementAt(index).intValue();
				refCounts.setElementAt(new Integer(cnt + 1), index);
			} else {
				current = new SpriteSheet(sourceName, blend);
				keys.addElement(sourceName);
				cache.addElement(current);
				refCounts.addElement(new Integer(1));
			}
		}
		// Registers this player with the sheet; the release paths call removeSlot to undo it.
		current.addSlot(this);
		// The filter is set on the shared textures, so it also changes how other players of the
		// same sheet are drawn.
		if (GameState.linearFilter) {
			for (int j = 0; j < current.images.length; j++) {
				current.images[j].texture.setFilter(Texture.TextureFilter.Linear,
						Texture.TextureFilter.Linear);
			}
		}
	}

	/**
	 * Checks each part of action1 whose index equals partId against each part of action2 whose
	 * index equals partId2, shifting both by their origin. Example: a part at (10, 0) with size 20
	 * by 20 and x1 = 100 is tested as the rect at (110, 0). Returns true on the first overlap, and
	 * false if either array is null or nothing overlaps.
	 */
	public static boolean collides(Keyframe[] action1, float x1, float y1,
			int partId, Keyframe[] action2, float x2, float y2, int partId2) {
		if (action1 == null || action2 == null)
			return false;
		for (int i = 0; i < action1.length; i++) {
			Keyframe part1 = action1[i];
			if (part1.index != partId)
				continue;
			for (int j = 0; j < action2.length; j++) {
				Keyframe part2 = action2[j];
				if (part2.index != partId2)
					continue;
				if (Util.rectsOverlap(part1.x + x1, part1.y + y1, part1.width,
						part1.height, part2.x + x2, part2.y + y2, part2.width, part2.height)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Gives back this player's share even while pooling is on; if the name is not in keys it only
	 * logs.
	 */
	private void releaseShared() {
		if (!released) {
			released = true;
			int index = keys.indexOf(current.name);
			if (index == -1) {
				Gdx.app.error("engine",
						"===================================error occurs when clear the Playerr["
								+ current.name + "]");
			} else {
				int cnt = refCounts.elementAt(index).intValue();
				if (cnt > 1) {
					cnt--;
					refCounts.setElementAt(new Integer(cnt), index);
				} else {
					keys.removeElementAt(index);
					cache.removeElementAt(index);
					current.release();
					refCounts.removeElementAt(index);
				}
				current.removeSlot(this);
			}
		}
	}

	public FrameSequence getFrameSet(int action) {
		return current.actions[action];
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return null;
	}

	/**
	 * With pooling on this returns at once and leaves the share for finalize.
	 */
	public void release() {
		if (!released && !pooling) {
			released = true;
			int index = keys.indexOf(current.name);
			if (index == -1) {
				Gdx.app.error("engine",
						"===================================error occurs when clear the Playerr["
								+ current.name + "]");
			}
			int cnt = refCounts.elementAt(index).intValue();
			if (cnt > 1) {
				cnt--;
				refCounts.setElementAt(new Integer(cnt), index);
			} else {
				keys.removeElementAt(index);
				cache.removeElementAt(index);
				current.release();
				refCounts.removeElementAt(index);
			}
			current.removeSlot(this);
		}
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	/**
	 * Example with weights[0] = 3 and speed = 1: tick goes 0 to 1, 2 and 3 on the first three
	 * calls, and the fourth call sees tick >= 3, moves to frame 1 and leaves tick at 1. On the
	 * last frame it wraps to 0 and lowers loops, and at zero it sets done and fires the callback.
	 */
	public void advance(int requestedAction, int stepInterval) {
		int finished = 0;
		// Runs the Actor's actions with a fixed delta, so any attached actions step once per
		// animation step.
		act(GameConfig.actDelta);
		savedDone = done;
		savedRunning = running;
		savedWrapped = wrapped;
		savedAnimIndex = animIndex;
		savedTick = frameIndex;
		savedFrameIndex = tick;
		savedLoops = loops;
		done = false;
		running = false;
		// An action index past the sheet's actions marks the player done and returns without
		// touching the frame.
		if (requestedAction >= current.actions.length) {
			done = true;
			running = true;
			return;
		}
		if (current.actions[animIndex].frames.length <= frameIndex) {
			done = true;
			running = true;
			return;
		}
		// Switching actions restarts at frame 0 and resets loops to stepInterval.
		if (animIndex != requestedAction) {
			animIndex = requestedAction;
			frameIndex = 0;
			tick = 0;
			loops = stepInterval;
		}
		// A zero loop count, for example after setAnimation(action, 0), is filled here.
		if (loops == 0) {
			loops = stepInterval;
		}
		if (tick >= current.actions[animIndex].weights[frameIndex]) {
			tick = 0;
			if (frameIndex < current.actions[animIndex].frames.length - 1) {
				frameIndex++;
				wrapped = false;
			} else {
				wrapped = true;
				frameIndex = 0;
				loops--;
				if (loops == 0) {
					done = true;
					finished = 1;
				}
				running = true;
			}
		}
		// Added after the weight check, so the first call on a new frame already counts toward its
		// weight.
		tick += speed;
		// Fires after the state is updated, so the callback sees done true and frameIndex 0.
		if (finished != 0) {
			notifyFinished();
		}
	}

	/**
	 * Changes the shared textures, so every player of this sheet is affected.
	 */
	public void setFilter(Texture.TextureFilter minFilter, Texture.TextureFilter magFilter) {
		for (int i = 0; i < current.images.length; i++) {
			current.images[i].texture.setFilter(minFilter, magFilter);
		}
	}

	/**
	 * Left empty, so drawing by a Stage shows nothing; callers draw through the FontBatch methods.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
	}

	public void drawCentered(FontBatch batch) {
		drawAt(batch, GameState.windowWidth / 2, GameState.windowHeight / 2);
	}

	public void drawAt(FontBatch batch, float x, float y) {
		Frame frame = current.actions[animIndex].frames[frameIndex];
		if (blendEnabled) {
			// GL_SRC_ALPHA and GL_ONE draw additively. GL_ONE_MINUS_SRC_ALPHA restores normal
			// alpha blending afterwards.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}
		frame.drawRotated(batch, x, y, rotation, flipped, scaleX, scaleY);
		if (blendEnabled) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	/**
	 * Uses the given scale instead of scaleX and scaleY, and does not switch to additive blending.
	 */
	public void drawScaled(FontBatch batch, float x, float y, float sx,
			float sy) {
		Frame frame = current.actions[animIndex].frames[frameIndex];
		frame.drawRotated(batch, x, y, rotation, flipped, sx, sy);

	}

	/**
	 * The rotation argument replaces the stored rotation, and rotateParts goes in the slot where
	 * drawAt passes flipped.
	 */
	public void drawRotated(FontBatch batch, float x, float y,
			float rotation, boolean rotateParts, float sx, float sy) {
		Frame frame = current.actions[animIndex].frames[frameIndex];
		if (blendEnabled) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}
		frame.drawRotated(batch, x, y, rotation, rotateParts, sx, sy);
		if (blendEnabled) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	public void drawAtPoint(FontBatch batch, Keyframe point) {
		drawAt(batch, point.x, point.y);
	}

	public void setFlipped(boolean flipped) {

		this.flipped = flipped;
	}

	public int getAnimationCount() {
		return current.actions.length;
	}

	public Frame getFrame(int index) {
		return current.frames[index];
	}

	@Override
	public void setScale(float scale) {
		scaleY = scale;
		scaleX = scale;
	}

	/**
	 * Resets playback with no range check on action; a loopCount of 0 lets advance fill in its
	 * stepInterval.
	 */
	public void setAnimation(int action, int loopCount) {
		animIndex = action;
		loops = loopCount;
		frameIndex = 0;
		tick = 0;
		done = false;
		running = false;
		// Both listeners set by the constructors ignore this call.
		frameListener.onFrame(action);
	}

	public FrameSequence getAnimation() {
		return current.actions[animIndex];
	}

	public int getFrameCount() {
		return current.actions[animIndex].frames.length;
	}

	public Frame getCurrentFrame() {
		return current.actions[animIndex].frames[frameIndex];
	}

	public boolean isDone() {
		return done;
	}

	public interface FrameListener {
		public void onFrame(int currentAnimation);
	}

	@Override
	protected void finalize() throws Throwable {
		if (pooling) {
			releaseShared();
		}
		super.finalize();
	}

	public void notifyFinished() {
		if (listener != null) {
			listener.run();
		}
	}

	/**
	 * The action does not change, so the loop count passed in only matters when loops is already
	 * 0.
	 */
	public void replay() {
		advance(animIndex, loops);
	}

}
