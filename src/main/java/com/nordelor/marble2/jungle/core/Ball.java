/*
 * Models one marble: its screen position and heading, its distance along the track (value), a
 * timed power state, and the sprites and shared particle burst used to draw it. Static fields hold
 * tuning that every ball shares: speeds that setScale rescales, durations per state, and the
 * colour table that colorIndex indexes. Callers place a ball with setPos or setPosIfUnfrozen, and
 * pace it with tickStep, tickFall and tickLife. They compare balls through value against RollPath
 * spacing and diameter. activate and activateInList start a state, raise activeCount and load the
 * shared effect on first use; tickLife ends the state when its timer runs out and lowers the
 * count.
 */
package com.nordelor.marble2.jungle.core;

import com.badlogic.gdx.graphics.Texture;
import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.effect.tint.ColorTint;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.LevelData;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.effect.pst.node.ParticleSystem;
import com.nordelor.particles.ParticleEmitter;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Random;

public class Ball {
    /**
     * Colour modifier added to the shared effect when that effect is first built; each activation
     * recolours it to the activated ball's colour instead of adding a new one.
     */
    private static ColorTint tintSource;
    /**
     * lastType and prevType are the two-entry colour history used by nextColor; both start at 0.
     */
    private static int lastType;
    private static int prevType;


    /**
     * Shared by nextColor and randomEnabledIndex.
     */
    private static Random rng;
    /**
     * Base for the scaled speeds: scale 2 gives normal 2, slow 1, crawl 0.5 and boost 8.
     */
    public static float scale;
    public static float normalSpeed;
    public static float slowSpeed;
    public static float crawlSpeed;
    /**
     * maxSpeed, minSpeed, decelRate, fallAccel and decelSteps stay the same whatever the scale.
     */
    public static float maxSpeed;
    public static float minSpeed;
    public static float boostSpeed;
    public static float decelRate;
    public static float fallAccel;
    public static float[] decelSteps;
    /**
     * labels and durations both have 11 entries, indexed by state 0..10; durations gives the
     * starting timer for a state, e.g. state 3 starts at 20.
     */
    public static final String[] labels;
    public static final float[] durations;
    public static final String[] colorNames;
    /**
     * Indexed by colorIndex (7 entries); it tints the burst, the flash, and the circle drawn when
     * JungleGame.soundOn is set.
     */
    public static final int[] colors;
    public static final int[] palette;
    /**
     * Count shared by all balls: activate and activateInList add one, and a state timing out in
     * tickLife subtracts one.
     */
    public static int activeCount;
    /**
     * Scale given to both sprites at creation and to the state icons in draw.
     */
    public static float spriteScale;
    /**
     * effectSystem is read from se.bin on the first activation of any ball, and effect is created
     * from it once; every ball then reuses both.
     */
    public static ParticleSystem effectSystem;
    public static ParticleEmitter effect;
    /**
     * Starts at (-100, -100), which lies off the design area, until the ball is placed.
     */
    public float posX;
    public float posY;
    /**
     * Written only by savePosition.
     */
    private float savedX;
    private float savedY;
    /**
     * Heading in degrees; each draw call derives the sprite rotation from it, with offsets that
     * differ by call.
     */
    private float angle;
    private int colorIndex;
    /**
     * Distance along the track; isNearby, isCloseTo and collidesWith ignore a ball whose value is
     * 0 or less.
     */
    public float value;
    private AnimationPlayer sprite;
    private AnimationPlayer overlaySprite;
    private RollEngine rollEngine;
    /**
     * Builds up delta in tickStep until it reaches stepInterval.
     */
    private float animTimer;
    private float stepInterval;
    /**
     * Builds up delta in tickFall until it reaches 0.025.
     */
    private float fallTimer;
    /**
     * Counter kept within 0..127 and stepped by 4 in advanceFrame, tickLife and shiftValue.
     */
    private int frame;
    /**
     * Multipliers for getDrawOffset: index 2 is used in state 8, 3 in state 6, 4 in state 10, and
     * 1..4 as given by dir otherwise.
     */
    private int[] frameOffsets;
    /**
     * Vertical fall speed: positive while the ball is in the air, and 0 or less once isGrounded
     * holds.
     */
    private float velocity;
    private boolean marked;
    /**
     * Stays 0.025 for a RailBall and becomes 0.018 for a LineBall in applyTypeDefaults.
     */
    private float dropStep;
    /**
     * Set to 3 on activation; each draw takes 0.05 off, first shrinking the flash and then fading
     * it.
     */
    private float flashTimer;
    public Ball.BALL_TYPE ballType;
    /**
     * 0 means no active state; 1..10 index durations and labels and choose how draw and drawAt
     * render the ball.
     */
    public int state;
    /**
     * Counted in tickLife calls: makeInvulnerable sets 400 and each tickLife call subtracts 1, so
     * it drifts below zero when idle.
     */
    public int invulnerableTime;
    public float timer;
    public float speed;
    public boolean selected;
    /**
     * Alpha of the extra glow while invulnerable; pulseUp gives the direction it is moving.
     */
    public float pulse;
    public boolean pulseUp;
    /**
     * In state 10, drawAt draws the shared particle effect instead of the sprites when this is
     * set.
     */
    public boolean useEffect;
    private int maxLevel;
    /**
     * While set, setPosIfUnfrozen leaves position and angle unchanged.
     */
    private boolean frozen;

    /**
     * Builds a RailBall with colour type and track value val, left off-screen at (-100, -100).
     */
    public Ball(int type, float val) {
        this.posX = -100.0F;
        this.posY = -100.0F;
        this.savedX = 0.0F;
        this.savedY = 0.0F;
        this.angle = 0.0F;
        this.colorIndex = 0;
        this.value = 0.0F;
        this.animTimer = 0.0F;
        this.fallTimer = 0.0F;
        this.frame = 0;
        this.frameOffsets = new int[]{16, 40, 64, 32, 32};
        this.velocity = 0.0F;
        this.marked = false;
        this.dropStep = 0.025F;
        this.stepInterval = 0.025F;
        this.speed = normalSpeed;
        this.state = 0;
        this.selected = false;
        this.pulseUp = true;
        this.maxLevel = 9;
        this.frozen = false;
        // initSprites reads the type argument directly, so colorIndex need not be set yet.
        this.initSprites(type, val);
        this.colorIndex = type;
        this.value = val;
        this.ballType = Ball.BALL_TYPE.RailBall;
    }

    /**
     * Builds a ball at (x, y) with heading 90, then applies the defaults for ballType.
     */
    public Ball(int type, int val, float x, float y, Ball.BALL_TYPE ballType) {
        this.posX = -100.0F;
        this.posY = -100.0F;
        this.savedX = 0.0F;
        this.savedY = 0.0F;
        this.angle = 0.0F;
        this.colorIndex = 0;
        this.value = 0.0F;
        this.animTimer = 0.0F;
        this.fallTimer = 0.0F;
        this.frame = 0;
        this.frameOffsets = new int[]{16, 40, 64, 32, 32};
        this.velocity = 0.0F;
        this.marked = false;
        this.dropStep = 0.025F;
        this.stepInterval = 0.025F;
        this.speed = normalSpeed;
        this.state = 0;
        this.selected = false;
        this.pulseUp = true;
        this.maxLevel = 9;
        this.frozen = false;
        this.initSprites(type, (float)val);
        this.colorIndex = type;
        this.value = (float)val;
        this.posX = x;
        this.posY = y;
        // frozen was just cleared, so the update always goes through; in effect it only sets the
        // angle to 90.
        this.setPosIfUnfrozen(new float[]{this.posX, this.posY, 90.0F});
        this.ballType = ballType;
        // Must come after the ballType assignment, since the switch reads it.
        this.applyTypeDefaults();
    }

    /**
     * RailBall keeps the constructor defaults; LineBall lowers dropStep to 0.018.
     */
    private void applyTypeDefaults() {
        switch(this.ballType.ordinal()) {
            case 0:
                return;
            case 1:
                this.dropStep = 0.018F;
            default:
        }
    }

    /**
     * A roll below JungleGame.repeatColourChance repeats lastType and leaves the history untouched.
     * Otherwise a type in [0, JungleGame.colourCount) is drawn, a second such roll may replace it with
     * prevType, and the two-entry history shifts. Random.nextInt throws unless colourCount is positive.
     */
    public static int nextColor() {
        int t;
        if (Util.nextBoundedInt(100) < JungleGame.repeatColourChance) {
            t = lastType;
        } else {
            t = rng.nextInt(JungleGame.colourCount);
            if (Util.nextBoundedInt(100) < JungleGame.repeatColourChance) {
                t = prevType;
            }

            // Shifts the history: with last 2 and prev 5, a new pick of 4 leaves last 4 and prev
            // 2.
            prevType = lastType;
            lastType = t;
            t = lastType;
        }

        return t;
    }

    /**
     * Keeps drawing until it hits an enabled slot, so it never returns if no entry is true, and
     * nextInt throws on an empty array.
     */
    public static int randomEnabledIndex(boolean[] enabled) {
        int idx;
        do {
            idx = rng.nextInt(enabled.length);
        } while(!enabled[idx]);

        return idx;
    }

    /**
     * Recomputes the shared speeds; existing balls keep the speed they copied until a set*Speed
     * call reads the new value.
     */
    public static void setScale(float s) {
        scale = s;
        normalSpeed = 1.0F * scale;
        slowSpeed = 1.0F * scale / 2.0F;
        crawlSpeed = 1.0F * scale / 4.0F;
        maxSpeed = 12.0F;
        minSpeed = 8.0F;
        boostSpeed = 4.0F * scale;
        decelRate = -2.0F;
        fallAccel = -16.0F;
        decelSteps = new float[]{-2.0F, -4.0F, -6.0F, -12.0F};
    }

    /**
     * Both sprites use the Balls sheet with linear filtering; only the main one is moved into the
     * type's animation here.
     */
    private void initSprites(int type, float val) {
        this.sprite = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
        this.sprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // start the animation at a random frame
        for(int skips = Util.nextBoundedInt(128); skips-- > 0; this.sprite.advance(type, -1)) {
            ;
        }

        // One more step after the random skips, so the sprite is advanced at least once even when
        // the skip count is 0.
        this.sprite.advance(type, -1);
        this.sprite.setScale(spriteScale);
        // The overlay is advanced only when draw or drawAt uses it.
        this.overlaySprite = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
        this.overlaySprite.setScale(spriteScale);
        this.overlaySprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Returns false for an empty list, or when about 20 re-picks find no ball in state 0. Unlike
     * activate, this also plays a sound.
     */
    public static boolean activateInList(LinkedList<Ball> ballList, int stateType) {
        if (ballList.size() == 0) {
            return false;
        } else {
            Ball picked = ballList.get(Util.nextBoundedInt(ballList.size()));

            // Each repeat of a busy ball costs one try, so the 21st busy pick in a row, counting
            // the first, returns false; the same ball can be drawn again.
            for(int tries = 20; picked.state != 0; picked = ballList.get(Util.nextBoundedInt(ballList.size()))) {
                --tries;
                if (tries < 0) {
                    return false;
                }
            }

            // From here on it matches activate, except for the sound at the end.
            picked.state = stateType;
            picked.timer = durations[stateType];
            picked.flashTimer = 3.0F;
            ++activeCount;
            // A failed read only prints the stack trace; the created system is kept and used from
            // then on.
            if (effectSystem == null) {
                effectSystem = new ParticleSystem();

                try (InputStream in = FileResolver.resolveDefault(GameConfig.particlePath + "se.bin").read()) {
                    effectSystem.readFromStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Built once; later activations only change the tint colour.
            if (effect == null) {
                effect = effectSystem.createEffect(false);
                tintSource = new ColorTint(colors[picked.colorIndex]);
                effect.addSpawnModifier(tintSource);
            }

            tintSource.setColor(colors[picked.colorIndex]);
            // Landscape turns the point a quarter turn about the design centre: x' = y - cy + cx,
            // y' = designHeight - (x - cx + cy). With centre (400, 240) and height 480, a ball at
            // (500, 240) gives shiftedX 340 and a burst at (400, 140).
            if (JungleGame.landscape) {
                float[] position = new float[2];
                float shiftedX = picked.posX - GameState.designCenterX + GameState.designCenterY;
                position[0] = picked.posY - GameState.designCenterY + GameState.designCenterX;
                position[1] = GameState.designHeight - shiftedX;
                effect.setPosition(position[0], position[1]);
            } else {
                effect.setPosition(picked.posX, picked.posY);
            }

            // Runs 40 steps at once, so the burst begins already 40 steps under way.
            for(int i = 0; i < 40; ++i) {
                effect.step();
            }

            SoundPlayer.playByName("prop");
            return true;
        }
    }

    public void mark() {
        this.marked = true;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void unfreeze() {
        this.frozen = false;
    }

    /**
     * Moves the frame counter by 4 and value by 1; e.g. frame 124 becomes 128 and wraps to 0.
     */
    public void advanceFrame() {
        this.frame += 4;
        this.value += 1.0F;
        if (this.frame >= 128) {
            this.frame = 0;
        }

    }

    /**
     * States 8, 6 and 10 ignore dir. Otherwise dir must index frameOffsets (0..4), and dir 0 takes
     * its offset from JungleGame.shotSpeeds.
     */
    public float getDrawOffset(int dir) {
        // E.g. value 2 in state 8 gives 2 * 64 = 128; in state 0 with dir 3 it gives 2 * 32 = 64.
        return this.state == 8 ? this.value * this.frameOffsets[2] : (this.state == 6 ? this.value * this.frameOffsets[3] : (this.state == 10 ? this.value * this.frameOffsets[4] : (dir == 0 ? this.value * JungleGame.shotSpeeds[JungleGame.upgradeLevel(0)] : this.value * this.frameOffsets[dir])));
    }

    /**
     * point[0] and point[1] are x and y; any further entries are ignored.
     */
    public float distanceTo(float[] point) {
        float dx = this.posX - point[0];
        float dy = this.posY - point[1];
        return (float)Math.sqrt((double)(dx * dx + dy * dy));
    }

    public Ball setRollEngine(RollEngine rollEngine) {
        this.rollEngine = rollEngine;
        return this;
    }

    public void draw(FontBatch fontBatch) {
        // Wraps frameIndex into 0..count-1: adding count first fixes indices down to -count, and
        // the check below fixes a result that is still negative, e.g. -40 of 32 gives -8 and then
        // 24.
        this.sprite.frameIndex = (this.sprite.frameIndex + this.sprite.getFrameCount()) % this.sprite.getFrameCount();
        if (this.sprite.frameIndex < 0) {
            this.sprite.frameIndex += this.sprite.getFrameCount();
        }

        this.sprite.setRotation(-this.angle - 90.0F);
        this.sprite.drawAt(fontBatch, this.posX, this.posY);
        // While invulnerable, the sprite is drawn twice more with blending, its alpha rising 0.1
        // per draw to 1 and falling 0.05 per draw to 0, a cycle of about 30 draws.
        if (this.invulnerableTime > 0) {
            fontBatch.setBlend(true);
            if (this.pulseUp) {
                this.pulse += 0.1F;
                if (this.pulse >= 1.0F) {
                    this.pulse = 1.0F;
                    this.pulseUp = false;
                }
            } else {
                this.pulse -= 0.05F;
                if (this.pulse <= 0.0F) {
                    this.pulse = 0.0F;
                    this.pulseUp = true;
                }
            }

            fontBatch.setColor(1.0F, 1.0F, 1.0F, this.pulse);
            this.sprite.drawAt(fontBatch, this.posX, this.posY);
            this.sprite.drawAt(fontBatch, this.posX, this.posY);
            fontBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            fontBatch.setBlend(false);
        }

        // State 7 adds the overlay running animation 8, turned by -angle without the 90 offset.
        if (this.state == 7) {
            this.overlaySprite.setRotation(-this.angle);
            this.overlaySprite.advance(8, -1);
            this.overlaySprite.drawAt(fontBatch, this.posX, this.posY);
        }

        // A 36-wide filled circle centred on the ball in its colour.
        if (JungleGame.soundOn) {
            fontBatch.setColor(colors[this.colorIndex]);
            fontBatch.fillArc(this.posX - 18.0F, this.posY - 18.0F, 36.0F, 36.0F, 0, 360);
        }

        // The icon frame is (state - 1) * 7 + 8 + colorIndex, a block of 7 colours per state:
        // state 2 with colour 3 uses frame 18.
        if (this.state > 0 && this.state < 6) {
            // blink while the state is about to run out
            boolean solid;
            if (this.timer < 5.0F) {
                // Below 5 it switches every 0.125 of timer (5 steps of timer * 40): timer 4.9
                // gives 196 % 10 = 6, so solid.
                solid = (int)(this.timer * 40.0F) % 10 >= 5;
            } else {
                solid = true;
            }

            if (solid) {
                this.sprite.getFrame((this.state - 1) * 7 + 8 + this.colorIndex).drawRotated(fontBatch, this.posX, this.posY, this.angle, false, spriteScale, spriteScale);
                fontBatch.setBlend(true);
                fontBatch.setColor(1.0F, 1.0F, 1.0F, 0.5F);
                this.sprite.getFrame((this.state - 1) * 7 + 8 + this.colorIndex).drawRotated(fontBatch, this.posX, this.posY, this.angle, false, spriteScale, spriteScale);
                fontBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                fontBatch.setBlend(false);
            } else {
                fontBatch.setColor(1.0F, 1.0F, 1.0F, 0.5F);
                this.sprite.getFrame((this.state - 1) * 7 + 8 + this.colorIndex).drawRotated(fontBatch, this.posX, this.posY, this.angle, false, spriteScale, spriteScale);
                fontBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            // Starting from 3, the flash frame shrinks by 0.05 per draw down to scale 1 (40
            // draws), then is drawn at scale 1 with alpha falling from 1 to 0.01 (about 20 more).
            if (this.flashTimer > 1.0F) {
                this.flashTimer -= 0.05F;
                fontBatch.applyColor(colors[this.colorIndex]);
                fontBatch.setBlend(true);
                this.sprite.getFrame(this.state - 1).drawRotated(fontBatch, this.posX, this.posY, this.angle, false, this.flashTimer, this.flashTimer);
                fontBatch.setBlend(false);
                fontBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            } else if (this.flashTimer > 0.01F) {
                this.flashTimer -= 0.05F;
                fontBatch.applyColor(colors[this.colorIndex]);
                fontBatch.setColor(fontBatch.colorRed, fontBatch.colorGreen, fontBatch.colorBlue, this.flashTimer);
                fontBatch.setBlend(true);
                this.sprite.getFrame(this.state - 1).drawRotated(fontBatch, this.posX, this.posY, this.angle, false, 1.0F, 1.0F);
                fontBatch.setBlend(false);
                fontBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }

        // Writes value as text at the ball's centre in white small font.
        if (JungleGame.soundOn) {
            fontBatch.setColor(16777215);
            fontBatch.setFont(GameState.fontSmall.setLineHeight(12));
            fontBatch.drawString("" + this.value, this.posX, this.posY, 17);
        }

    }

    /**
     * Draws offset by (offsetX, offsetY) at drawScale, and restores the sprite's previous scale
     * afterwards; states below 6 reset to frame 0.
     */
    public void drawAt(FontBatch fontBatch, float offsetX, float offsetY, float drawScale) {
        float previousScale = this.sprite.scaleX;
        this.sprite.setScale(drawScale);
        if (this.state < 6) {
            this.sprite.frameIndex = 0;
            this.sprite.setRotation(-this.angle);
            this.sprite.drawAt(fontBatch, this.posX + offsetX, this.posY + offsetY);
        } else if (this.state == 7) {
            this.sprite.setRotation(-this.angle);
            this.sprite.advance(this.state + 1, -1);
            this.sprite.drawAt(fontBatch, this.posX + offsetX, this.posY + offsetY);
        } else if (this.state == 10) {
            if (this.useEffect) {
                // The shared effect is moved to this ball and stepped on each call, so each
                // state-10 ball drawn in a frame steps it once more.
                effect.setPosition(this.posX, this.posY);
                effect.step();
                effect.drawAt(fontBatch, offsetX, offsetY);
                effect.drawAt(fontBatch, offsetX, offsetY);
            } else {
                fontBatch.applyColor(colors[this.colorIndex]);
                this.sprite.setScale(1.0F);
                this.sprite.advance(11, -1);
                this.sprite.setRotation(this.angle - 90.0F);
                this.sprite.drawAt(fontBatch, this.posX + offsetX, this.posY + offsetY);
                this.overlaySprite.setScale(1.0F);
                this.overlaySprite.advance(12, -1);
                this.overlaySprite.setRotation(-this.angle);
                this.overlaySprite.drawAt(fontBatch, this.posX + offsetX, this.posY + offsetY);
                fontBatch.applyColor(16777215);
            }
        } else {
            this.sprite.setScale(1.0F);
            this.sprite.setRotation(-this.angle);
            this.sprite.advance(this.state + 1, -1);
            if (this.state != 7) {
                fontBatch.setBlend(true);
            }

            this.sprite.drawAt(fontBatch, this.posX + offsetX, this.posY + offsetY);
            if (this.state != 7) {
                fontBatch.setBlend(false);
            }

            this.sprite.setScale(spriteScale);
        }

        // Undoes both scale changes above.
        this.sprite.setScale(previousScale);
        if (JungleGame.soundOn) {
            fontBatch.setColor(colors[this.colorIndex]);
            fontBatch.fillArc(this.posX - 18.0F, this.posY - 18.0F, 36.0F, 36.0F, 0, 360);
        }

    }

    /**
     * Copies pacing and fall timing from other; position, value, colour and state stay as they
     * are.
     */
    public void copyStateFrom(Ball other) {
        this.stepInterval = other.getStepInterval();
        this.speed = other.getSpeed();
        this.animTimer = other.getAnimTimer();
        this.velocity = other.velocity;
        this.fallTimer = other.fallTimer;
    }

    public void copyParams(RollPath.Speed params) {
        this.stepInterval = params.stepInterval;
        this.speed = params.speed;
    }

    /**
     * Clears the state and timer without changing activeCount, unlike a timeout in tickLife.
     */
    public void reset() {
        this.state = 0;
        this.timer = 0.0F;
    }

    /**
     * Moves value by delta, and the frame counter and sprite frame by 4 per unit: frame 2 with
     * delta -1 becomes -2 and is reset to 127. A sprite frame that goes negative is wrapped later
     * by draw.
     */
    public void shiftValue(float delta) {
        this.value += delta;
        if (delta < 0.0F) {
            this.frame = (int)((float)this.frame + delta * 4.0F);
            this.sprite.frameIndex = (int)((float)this.sprite.frameIndex + 4.0F * delta);
            if (this.frame < 0) {
                this.frame = 127;
            }
        } else {
            this.frame = (int)((float)this.frame + delta * 4.0F);
            this.sprite.frameIndex = (int)((float)this.sprite.frameIndex + 4.0F * delta);
        }

        this.frame %= 128;
    }

    /**
     * Keeps the sprite's animation matched to the new colour.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        this.sprite.animIndex = colorIndex;
    }

    /**
     * pos is {x, y, angle}; nothing changes while frozen.
     */
    public void setPosIfUnfrozen(float[] pos) {
        if (!this.isFrozen()) {
            this.posX = pos[0];
            this.posY = pos[1];
            this.angle = pos[2];
        }

    }

    /**
     * True when other has a positive value and lies within 140 units, boundary included.
     */
    public boolean isNearby(Ball other) {
        if (other.getValue() > 0.0F) {
            float dx = this.posX - other.posX;
            float dy = this.posY - other.posY;
            if ((float)Math.sqrt((double)(dx * dx + dy * dy)) <= 140.0F) {
                return true;
            }
        }

        return false;
    }

    /**
     * A new RailBall with the same colour and value, new sprites, and off-screen position; state,
     * speed and position are not copied.
     */
    public Ball copy() {
        return new Ball(this.colorIndex, this.value);
    }

    /**
     * Starts a fall upward at 16 * step: step 2 gives 32, and tickFall's -12 per tick takes it to
     * 20, 8, then -4, when isGrounded turns true.
     */
    public void setFallState(float step) {
        this.stepInterval = 0.025F;
        this.speed = fallAccel;
        this.velocity = 16.0F * step;
        this.fallTimer = 0.0F;
    }

    /**
     * Unlike setPosIfUnfrozen, this ignores frozen.
     */
    public void setPos(float[] pos) {
        this.posX = pos[0];
        this.posY = pos[1];
        this.angle = pos[2];
    }

    /**
     * Starts stateType only when the ball is idle and returns false otherwise; stateType must
     * index durations (0..10).
     */
    public boolean activate(int stateType) {
        if (this.state == 0) {
            this.state = stateType;
            this.timer = durations[stateType];
            this.flashTimer = 3.0F;
            ++activeCount;
            if (effectSystem == null) {
                effectSystem = new ParticleSystem();

                try (InputStream in = FileResolver.resolveDefault(GameConfig.particlePath + "se.bin").read()) {
                    effectSystem.readFromStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (effect == null) {
                effect = effectSystem.createEffect(false);
                tintSource = new ColorTint(colors[this.colorIndex]);
                effect.addSpawnModifier(tintSource);
            }

            tintSource.setColor(colors[this.colorIndex]);
            if (JungleGame.landscape) {
                float[] position = new float[2];
                float shiftedX = this.posX - GameState.designCenterX + GameState.designCenterY;
                position[0] = this.posY - GameState.designCenterY + GameState.designCenterX;
                position[1] = GameState.designHeight - shiftedX;
                effect.setPosition(position[0], position[1]);
            } else {
                effect.setPosition(this.posX, this.posY);
            }

            for(int i = 0; i < 40; ++i) {
                effect.step();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * In level mode 5, balls within 80 of the shooter are never hit. Balls whose value lies
     * strictly inside a gap are skipped, and gaps whose end is 0 are ignored.
     * RollPath.getBallDiameter() serves as the hit distance.
     */
    public boolean collidesWith(Ball other) {
        boolean colliding = false;
        if (LevelData.fixedGaps) {
            // Both branches apply the same rule; this one reads gaps from the scene's slots, and
            // the other branch reads RollPath.getGaps() as [start, end] pairs.
            if (JungleScene.instance.mode != 5 || Util.distance(BallShooter.anchorX, BallShooter.anchorY, other.posX, other.posY) >= 80.0) {
                Span[] gaps = JungleScene.instance.slots;
                if (gaps != null) {
                    for (int i = 0; i < gaps.length; i++) {
                        // balls inside a gap are never hit
                        if (gaps[i].end != 0 && other.value > gaps[i].start && other.value < gaps[i].end) {
                            return colliding;
                        }
                    }
                }

                if (other.getValue() > 0.0F) {
                    float dx = this.posX - other.posX;
                    float dy = this.posY - other.posY;
                    // Strictly less than the diameter, so balls exactly one diameter apart do not
                    // collide.
                    if ((float)Math.sqrt((double)(dx * dx + dy * dy)) < RollPath.getBallDiameter()) {
                        colliding = true;
                    }
                }
            }
        } else if (JungleScene.instance.mode != 5 || Util.distance(BallShooter.anchorX, BallShooter.anchorY, other.posX, other.posY) >= 80.0) {
            for (int i = 0; i < RollPath.getGaps().size(); i++) {
                // balls inside a gap are never hit
                if (RollPath.getGaps().get(i)[1] != 0 && other.value > RollPath.getGaps().get(i)[0]
                        && other.value < RollPath.getGaps().get(i)[1]) {
                    return colliding;
                }
            }

            if (other.getValue() > 0.0F) {
                float dx = this.posX - other.posX;
                float dy = this.posY - other.posY;
                if ((float)Math.sqrt((double)(dx * dx + dy * dy)) < RollPath.getBallDiameter()) {
                    return true;
                }
            }

            return colliding;
        }

        return colliding;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a fresh Ball from copy rather than a field-by-field clone.
        return this.copy();
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setPosAndAngle(float[] pos) {
        this.posX = pos[0];
        this.posY = pos[1];
        this.angle = pos[2];
    }

    /**
     * Portrait allows the design rectangle, widened by 640 on every side in state 10. Landscape
     * allows the rectangle rotated about the same centre, widened by 480 in state 10. With width
     * 800 and height 480, landscape x runs 160..640 and y -160..640.
     */
    public boolean isOutOfBounds() {
        if (JungleGame.landscape) {
            return this.state == 10 ? this.posX > GameState.designWidth - (GameState.designWidth - GameState.designHeight) / 2 + 480 || this.posX < (GameState.designWidth - GameState.designHeight) / 2 - 480 || this.posY < (GameState.designHeight - GameState.designWidth) / 2 - 480 || this.posY > GameState.designWidth + 480 + (GameState.designHeight - GameState.designWidth) / 2 : this.posX > GameState.designWidth - (GameState.designWidth - GameState.designHeight) / 2 || this.posX < (GameState.designWidth - GameState.designHeight) / 2 || this.posY < (GameState.designHeight - GameState.designWidth) / 2 || this.posY > GameState.designWidth + (GameState.designHeight - GameState.designWidth) / 2;
        } else {
            return this.state == 10 ? this.posX > GameState.designWidth + 640 || this.posX < -640.0F || this.posY < -640.0F || this.posY > GameState.designHeight + 640 : this.posX > GameState.designWidth || this.posX < 0.0F || this.posY < 0.0F || this.posY > GameState.designHeight;
        }
    }

    /**
     * Like isNearby, but with a 64-unit range.
     */
    public boolean isCloseTo(Ball other) {
        if (other.getValue() > 0.0F) {
            float dx = this.posX - other.posX;
            float dy = this.posY - other.posY;
            float distance = (float)Math.sqrt((double)(dx * dx + dy * dy));
            if (distance <= 64.0F) {
                return true;
            }
        }

        return false;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean isGrounded() {
        return this.velocity <= 0.0F;
    }

    /**
     * True when the track values differ by at most one RollPath spacing.
     */
    public boolean matchesValue(Ball other) {
        return Math.abs(this.value - other.getValue()) <= RollPath.getBallSpacing();
    }

    /**
     * Scales velocity down by 16 with the sign flipped: velocity 32 gives -2.
     */
    public float getHeight() {
        return -this.velocity / 16.0F;
    }

    public float distanceToBall(Ball other) {
        float dx = this.posX - other.posX;
        float dy = this.posY - other.posY;
        return (float)Math.sqrt((double)(dx * dx + dy * dy));
    }

    public void setStepInterval(float v) {
        this.stepInterval = v;
    }

    public float getAngle() {
        return this.angle;
    }

    public void setX(float x) {
        this.posX = x;
    }

    /**
     * True only beyond twice the spacing, so values between one and two spacings apart pass
     * neither this nor matchesValue.
     */
    public boolean differsFrom(Ball other) {
        return Math.abs(this.value - other.getValue()) > RollPath.getBallSpacing() * 2;
    }

    public RollEngine getRollEngine() {
        return this.rollEngine;
    }

    public void setY(float y) {
        this.posY = y;
    }

    public boolean isSameLevel(Ball other) {
	    return other != null && (Math.abs(other.getValue() - this.value) <= RollPath.getBallSpacing());
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    /**
     * Every 0.025 of accumulated delta, velocity drops by 12 and the timer goes back to 0,
     * dropping any leftover time.
     */
    public boolean tickFall(float delta) {
        this.fallTimer += delta;
        if (this.fallTimer >= 0.025F) {
            this.velocity += -12.0F;
            this.fallTimer = 0.0F;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Track values within one diameter plus 2; null gives false.
     */
    public boolean isNeighbor(Ball other) {
	    return other != null && (Math.abs(other.getValue() - this.value) <= RollPath.getBallDiameter() + 2);
    }

    public float getValue() {
        return this.value;
    }

    /**
     * True once per stepInterval, then the timer restarts from 0; setAnimOffset's -0.05 delays the
     * next step by 0.05.
     */
    public boolean tickStep(float delta) {
        this.animTimer += delta;
        if (this.animTimer >= this.stepInterval) {
            this.animTimer = 0.0F;
            return true;
        } else {
            return false;
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Invulnerability drops by 1 per call whatever delta is, while the state timer drops by delta;
     * on expiry the ball goes idle and activeCount falls. Always returns true.
     */
    public boolean tickLife(float delta) {
        --this.invulnerableTime;
        if (this.state != 0) {
            this.timer -= delta;
            if (this.timer < 0.0F) {
                this.state = 0;
                --activeCount;
            }
        }

        this.frame += 4;
        if (this.frame >= 128) {
            this.frame = 0;
        }

        return true;
    }

    public float getSpeed() {
        return this.speed;
    }

    public float getSavedX() {
        return this.savedX;
    }

    public float getSavedY() {
        return this.savedY;
    }

    public float getAnimTimer() {
        return this.animTimer;
    }

    public float getStepInterval() {
        return this.stepInterval;
    }

    public boolean isInvulnerable() {
        return this.invulnerableTime > 0;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public void freeze() {
        this.frozen = true;
    }

    public Ball resetValue() {
        this.value = 0.0F;
        return this;
    }

    /**
     * Lasts 400 tickLife calls.
     */
    public void makeInvulnerable() {
        this.invulnerableTime = 400;
    }

    /**
     * setBoostSpeed, setNormalSpeed and setSlowSpeed each reset stepInterval to 0.025 and read the
     * current shared speed.
     */
    public void setBoostSpeed() {
        this.stepInterval = 0.025F;
        this.speed = boostSpeed;
    }

    public void setNormalSpeed() {
        this.stepInterval = 0.025F;
        this.speed = normalSpeed;
    }

    public void setAnimOffset() {
        this.animTimer = -0.05F;
    }

    public void savePosition() {
        this.savedX = this.posX;
        this.savedY = this.posY;
    }

    public void setSlowSpeed() {
        this.stepInterval = 0.025F;
        this.speed = slowSpeed;
    }

    static {
        rng = new Random();
        scale = 2.0F;
        normalSpeed = 1.0F * scale;
        slowSpeed = 1.0F * scale / 2.0F;
        crawlSpeed = 1.0F * scale / 4.0F;
        maxSpeed = 12.0F;
        minSpeed = 8.0F;
        boostSpeed = 4.0F * scale;
        decelRate = -2.0F;
        fallAccel = -16.0F;
        decelSteps = new float[]{-2.0F, -4.0F, -6.0F, -12.0F};
        labels = new String[]{" ", ">>", "S", "P", "A", "B", "C", "U", "L", "FF", "Y"};
        durations = new float[]{3600.0F, 20.0F, 20.0F, 20.0F, 20.0F, 20.0F, 20.0F, 3600.0F, 3600.0F, 3600.0F, 3600.0F};
        colorNames = new String[]{"红", "绿", "黄", "蓝", "紫", "白", "黑"};
        colors = new int[]{16711680, 65280, 16776960, 2649249, 10093565, 12676384, 5318822};
        palette = new int[]{16711680, 65280, 16776960, 2649249, 10093565, 12676384, 5318822};
        activeCount = 0;
        spriteScale = 0.7F;
    }

    /**
     * applyTypeDefaults switches on ordinal, so RailBall must stay 0 and LineBall 1.
     */
    public static enum BALL_TYPE {
        RailBall,
        LineBall
    }
}
