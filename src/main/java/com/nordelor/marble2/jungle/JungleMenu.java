package com.nordelor.marble2.jungle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.config.EmptyScreen;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.save.LocalSaveWriter;
import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.jungle.text.TextConfig;
import com.nordelor.marble2.jungle.util.ScaledCounter;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Vector;

public class JungleMenu extends EmptyScreen {
    /**
     * update() clears it on any frame outside state 0, so it stays set through the logo.
     */
    public static boolean justResumed;
    /**
     * Points at the most recently constructed menu; the constructor assigns it before reading the
     * save.
     */
    public static JungleMenu instance;
    /**
     * storedTotal and storedCount are written by save() right after lastRateDay and read back by
     * loadSave() in the same order.
     */
    public static int storedTotal;
    /**
     * Set to false when the main-menu play button is released and to true on entering state 8.
     * While it is true, tapping an open board tile only records pendingLevel instead of calling
     * startPendingLevel().
     */
    public static boolean onlineMode;
    public static int storedCount;
    public static final int[] NAME_COLORS = new int[]{15461355, 65280, 16776960, 43775};
    public static final int[] TEXT_COLORS = new int[]{15461355, 15461355, 15461355, 43775};
    public static String playerOneName = "Player 1";
    public static String playerTwoName = "Player 2";
    public static String waitingText = "Waiting for someone...";
    public static String notAvailableText = "N/A";
    public static TextureSlice cachedTextureA = null;
    public static TextureSlice cachedTextureB = null;
    /**
     * Both loading images load when the class initializes and are shared by every instance;
     * drawLoading() reveals loadingBar through a growing clip and pulses loadingFrame over it.
     */
    public static TextureSlice loadingFrame = Util.loadImage(GameConfig.addPath + "load1.png");
    public static TextureSlice loadingBar = Util.loadImage(GameConfig.addPath + "load2.png");
    /**
     * Shared particle list: spawnParticles() appends one sprite every eight ticks and renderAt()
     * draws them all in state 1. setState() clears it when called with the current state or with a
     * state outside 2 to 8.
     */
    public static Vector<TowerSprite> sprites = new Vector<>();
    /**
     * Makes the promote dialog appear once per instance, the first time the logo sequence
     * finishes.
     */
    public boolean promoShown;
    public boolean remoteReady;
    public boolean isHost;
    public AnimationPlayer loadingSheet;
    public AnimationPlayer logoSheet;
    /**
     * Board index levelsPerScene*row+column, recorded instead of starting a level while onlineMode
     * is set; the right button of state 7 sets it to Util.nextBoundedInt(90).
     */
    public int pendingLevel;
    /**
     * Target state for a running slide-out or fade. onTouchUp sets it, and the draw methods call
     * setState with it once their animation has finished.
     */
    public int nextState;
    public boolean backPressed;
    /**
     * Gates the mute toggle in state 8; setState(8) resets it to false.
     */
    public boolean opponentPresent;
    /**
     * sendPressed, voicePressed, backPressed and helpPressed are set by presses on chat entries 10
     * to 13 and cleared at the end of onTouchUp.
     */
    public boolean sendPressed;
    public boolean voicePressed;
    public AnimationPlayer shopSheet;
    public boolean helpPressed;
    /**
     * Chat scroll offset in pixels, at 16 pixels per line, kept between 0 and chatScrollMax by
     * onTouchDown.
     */
    public float chatScroll;
    public float chatScrollMax;
    public AnimationPlayer skillsSheet;
    /**
     * Index into slideOffsets for the panels of states 3, 4, 5 and 7: 0 is fully out and
     * slideOffsets.length - 1 is settled in place.
     */
    private int slideStep;
    /**
     * Same kind of index as slideStep, but for the coin shop of state 6, so that shop can slide
     * while the item shop under it stays put.
     */
    private int shopSlideStep;
    /**
     * Selects the board: 0 reads starRecords, and 1 reads timedStars and needs the matching normal
     * level cleared. The state-5 picker sets it.
     */
    private int boardMode;
    private Keyframe[] modeButtons;
    /**
     * Set by the two-player picker: 0 for the left choice, 1 for the right.
     */
    private int versusMode;
    private boolean rightArrowPressed;
    private boolean leftArrowPressed;
    /**
     * Time of the latest onTouchDragged event; onTouchUp measures the fling from it.
     */
    private long touchTime;
    private boolean chatMuted;
    private boolean rightPressed;
    private Keyframe[] chatButtons;
    private Keyframe[] shopButtons;
    private Keyframe[] menuItems;
    /**
     * ballX, ballY, ballTargetY, ballVelocity, ballDelay and ballSpin are parallel arrays of
     * ballCount entries. initBalls() builds them from onShow() and onHide() sets them to null.
     */
    private float[] ballX;
    private float[] ballY;
    /**
     * Frame counter advanced by spawnParticles(), which drawBackground() calls on each of its
     * frames.
     */
    int tick;
    /**
     * Marks a press on the close or back control of the current panel, or anywhere in state 4.
     * Draw methods then overdraw that control with a 0.5 grey tint, and onTouchUp clears the flag.
     */
    private boolean buttonHeld;
    /**
     * While fading is true, fadeAmount climbs by 0.2 per update; otherwise it falls by 0.02. The
     * black overlay uses fadeAmount capped at 1.
     */
    private boolean fading;
    /**
     * Set after a page flip and cleared while the finger is down, which limits flips to one per
     * touch.
     */
    private boolean swipeHandled;
    private boolean menuMusicStopped;
    private Keyframe[] coinButtons;
    private boolean buyPressed;
    /**
     * Index into TextConfig.adNotices, picked at random each time state 6 is entered.
     */
    private int adIndex;
    /**
     * Last y seen by onTouchDown or by a press in state 8, used to turn finger movement into chat
     * scrolling.
     */
    private float lastTouchY;
    private boolean leftPressed;
    private Keyframe[] tileButtons;
    private float fadeAmount;
    /**
     * Horizontal board offset in pixels. A negative value shows part of the next page on the right
     * and a positive value part of the previous page on the left; drawBoard eases it back to 0
     * after release.
     */
    private int scrollX;
    /**
     * Current board page, 0 to cycleLength - 1, wrapping in both directions.
     */
    private int rowIndex;
    /**
     * Set in onTouchUp from the release speed; its absolute value caps how far scrollX may move
     * per frame while easing.
     */
    private float flingSpeed;
    private Keyframe[] menuButtons;
    private boolean slidingIn;
    private boolean shopSlidingIn;
    private float[] ballTargetY;
    private int[] ballDelay;
    private Util.Velocity[] ballVelocity;
    private float[] ballSpin;
    /**
     * Vertical bob applied to main-menu button 0, swinging between -10 and 10 in renderAt.
     */
    private float bobOffset;
    public AnimationPlayer ballsSheet;
    public AnimationPlayer coverSheetA;
    public AnimationPlayer coverSheetF;
    public AnimationPlayer coverSheetC;
    public AnimationPlayer coverSheetD;
    public AnimationPlayer coverSheetH;
    public AnimationPlayer coverSheetB;
    public AnimationPlayer coverSheetG;
    public AnimationPlayer coverSheetI;
    public AnimationPlayer coverSheetE;
    public int spriteFrame;
    /**
     * The player's gold, persisted by save() and spent on items, upgrades and coin levels.
     */
    public ScaledCounter coins = new ScaledCounter();
    public boolean chatEnabled = true;
    /**
     * -1 when nothing is pressed, 0 to 5 for a coin pack, 9 for the rewarded video button.
     */
    private int selectedCoin = -1;
    /**
     * chatIds, chatNames and chatLines hold one entry per wrapped line and are added to and
     * trimmed together, so index i of each describes the same line.
     */
    public Vector<Integer> chatIds = new Vector<>();
    public int state = 0;
    public Vector<String> chatNames = new Vector<>();
    public Vector<String> chatLines = new Vector<>();
    public boolean rateShown = false;
    private float pulseScale = 1.0F;
    private boolean pulseRising = false;
    private float loadingAlpha = 1.0F;
    public float loadProgress = 0.0F;
    private boolean loadingRising = false;
    public boolean loadDone = false;
    boolean bannerShown = false;
    /**
     * Number of falling balls; it sizes every ball array.
     */
    private int ballCount = 5;
    private final int slotSize = 65;
    private float spinStep = 0.05F;
    private final int slotCount = 8;
    private boolean bobRising = false;
    /**
     * Slide curve of 23 steps. It runs from -650 up to 0 at step 12, overshoots to 50 at step 17
     * and returns to 0 at step 22, so a settling panel bounces. The backdrop alpha 0.75*step/23
     * reaches about 0.72 at the last step.
     */
    private int[] slideOffsets = new int[]{-650, -600, -550, -500, -450, -400, -350, -300, -250, -200, -150, -100, 0, 10, 20, 30, 40, 50, 40, 30, 20, 10, 0};
    /**
     * Buy button (0 to 3) pressed in state 3, or -1.
     */
    private int selectedSlot = -1;
    /**
     * Item-shop page from 0 to pageCount - 1. Pages 0 and 1 hold items and the first two upgrades;
     * pages 2 and 3 hold the other upgrades.
     */
    private int shopPage = 0;
    private int pageCount = 4;
    /**
     * Number of board pages; page arithmetic wraps modulo this value.
     */
    private int cycleLength = 32;
    /**
     * Main-menu button under the current press, or -1 when none; onTouchUp acts only if the
     * release hits the same button.
     */
    private int hoverMenu = -1;
    /**
     * Frame count through the logo sequence, from 0 to 200.
     */
    private int logoTick = 0;
    /**
     * Output buffer of mapTouch, reused for every call.
     */
    private float[] mappedTouch = new float[2];
    public GameScreen host;
    public PlatformBridge platform;
    /**
     * Ten sparkles, each stored as [x, y, rise per frame, sideways drift per frame, angle] and
     * filled by initSparkle.
     */
    private float[][] sparkles;
    /**
     * Day number from year*365 + month*30 + day of month, fixed at construction and compared with
     * lastRateDay.
     */
    public int today;
    /**
     * Set by the play button. While it is true, drawBackground plays the launch animation on
     * button 0 and moves to state 5 when that ends.
     */
    private boolean launching;

    /**
     * Builds the menu in a fixed order: defaults for star records and timed top scores, then
     * loadSave(), then the unlock pass. A save therefore overrides the defaults, and the unlock
     * pass sees saved progress. JungleScreen.instance must already exist, since its platform is
     * copied here.
     */
    public JungleMenu(GameScreen host) {
        this.host = host;
        instance = this;
        this.platform = JungleScreen.instance.platform;
        this.sparkles = new float[10][5];
        // java.util.Date's getYear counts from 1900 and getMonth from 0, and this day number
        // treats every month as 30 days. On the 15th of month 2 in year 124 it gives 124*365 + 60
        // + 15 = 45335.
        Date date = new Date();
        // firstPlayDay is stamped with the first day number only while it is still 0, and is kept
        // after that.
        if (JungleGame.firstPlayDay == 0) {
            JungleGame.firstPlayDay = date.getYear() * 365 + date.getMonth() * 30 + date.getDate();
        }

        int dayBase = date.getYear() * 365 + date.getMonth() * 30;
        this.today = date.getDate() + dayBase;

        // Every level starts locked at -1; without a save file, the unlock pass below then opens
        // the first three slots in levelOrderMap order.
        for(int i = 0; i < JungleGame.starRecords.length; ++i) {
            JungleGame.starRecords[i] = -1;
        }

        // timedTopScores is filled as one triple per level, taking starThresholds rows 2, 1 and 0 in that
        // order. A save read afterwards overwrites it.
        for(int i = 0; i < LevelData.starThresholds[0].length; ++i) {
            JungleGame.timedTopScores[i * 3] = LevelData.starThresholds[2][i];
            JungleGame.timedTopScores[i * 3 + 1] = LevelData.starThresholds[1][i];
            JungleGame.timedTopScores[i * 3 + 2] = LevelData.starThresholds[0][i];
        }

        // loadSave() returns early when there is no file and catches read errors, so from here on
        // progress is fully saved values, defaults, or a partial load.
        this.loadSave();
        int openLevels = 0;
        int i = 0;

        // Makes sure at least three levels are playable from the start.
        while(true) {
            // Running past the end happens only when fewer than three slots along levelOrderMap
            // are 0 or -1; launching is cleared only on that path.
            if (i >= JungleGame.starRecords.length) {
                this.launching = false;
                return;
            }

            if (openLevels >= 3) {
                return;
            }

            // Progress values are -1 locked, 0 open but not cleared, and 1 to 3 cleared (these
            // pick frames 70 to 72 on the board). Walking levelOrderMap in order, locked slots are
            // opened until three open ones exist. Cleared slots do not count toward the three.
            if (JungleGame.starRecords[LevelData.levelOrderMap[i]] == 0) {
                ++openLevels;
            } else if (JungleGame.starRecords[LevelData.levelOrderMap[i]] == -1) {
                JungleGame.starRecords[LevelData.levelOrderMap[i]] = 0;
                ++openLevels;
            }

            ++i;
        }
    }

    /**
     * Draws the state-4 panel, which slides in horizontally (offsets are added to x) over a
     * darkening backdrop. Any release in state 4 starts the slide-out, and once slideStep is back
     * to 0 with nextState 1 the menu returns to state 1.
     */
    private void drawMainMenu(FontBatch batch) {
        batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * (float)this.slideStep / (float)this.slideOffsets.length);
        batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        // slideStep moves one step per frame: up while sliding in until the last index, and down
        // while sliding out until 0.
        if (this.slidingIn && this.slideStep < this.slideOffsets.length - 1) {
            ++this.slideStep;
        } else if (!this.slidingIn && this.slideStep > 0) {
            --this.slideStep;
        }

        // At step 0 the panel sits 650 px off its place, so nothing is drawn. The switch to state
        // 1 waits for this point so the whole slide-out plays.
        if (!this.slidingIn && this.slideStep == 0) {
            if (this.nextState == 1) {
                this.setState(1);
            }

            return;
        }

        this.coverSheetA.getFrame(18).draw(batch, (float)(GameState.designCenterX + this.slideOffsets[this.slideStep]), (float)GameState.designCenterY);
        this.coverSheetA.getFrame(16).draw(batch, this.menuItems[0].getCenterX() + this.slideOffsets[this.slideStep], this.menuItems[0].getCenterY());
        this.coverSheetI.advance(8, -1);

        // menuItems entries 1 to 7 share one coverSheetI animation drawn 25 px right of each
        // entry; entry 8 gets coverSheetE.
        for(int i = 1; i < 8; ++i) {
            this.coverSheetI.drawAt(batch, 25 + this.menuItems[i].x + this.slideOffsets[this.slideStep], 3 + this.menuItems[i].getCenterY());
        }

        this.coverSheetE.advance(11, -1);
        this.coverSheetE.drawAt(batch, 61 + this.menuItems[8].x + this.slideOffsets[this.slideStep], -2 + this.menuItems[8].getCenterY());
        // Pressed look: the close button is drawn a second time, with a 0.5 grey tint, over the
        // normal one.
        if (this.buttonHeld) {
            batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
            this.coverSheetA.getFrame(16).draw(batch, this.menuItems[0].getCenterX() + this.slideOffsets[this.slideStep], this.menuItems[0].getCenterY());
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

    }

    /**
     * Draws the state-6 coin shop on top of the item shop, sliding vertically by shopSlideStep.
     * Coin packs sit on coinButtons entries 0 to 5 with their amount, price and buy label. Entry 6
     * shows the coin balance, entry 8 the randomly chosen ad notice and entry 9 the rewarded video
     * button.
     */
    private void drawShop(FontBatch batch) {
        batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * (float)this.shopSlideStep / (float)this.slideOffsets.length);
        batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        // In the shop, shopSlidingIn plays the role slidingIn has elsewhere: true slides the panel
        // in. When fully closed, it either returns to settings (nextState 3) or sets shopSlidingIn so
        // the next frame starts sliding in. That is how a freshly entered shop opens.
        if (this.shopSlidingIn && this.shopSlideStep < this.slideOffsets.length - 1) {
            ++this.shopSlideStep;
        } else if (!this.shopSlidingIn && this.shopSlideStep > 0) {
            --this.shopSlideStep;
        }

        if (this.shopSlidingIn || this.shopSlideStep != 0) {
            this.shopSheet.getFrame(10).draw(batch, (float)GameState.designCenterX, (float)(GameState.designCenterY + this.slideOffsets[this.shopSlideStep]));
            this.shopSheet.getFrame(7).draw(batch, this.shopButtons[12].getCenterX(), this.shopButtons[12].getCenterY() + this.slideOffsets[this.shopSlideStep]);
            if (this.buttonHeld) {
                batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
                this.shopSheet.getFrame(7).draw(batch, this.shopButtons[12].getCenterX(), this.shopButtons[12].getCenterY() + this.slideOffsets[this.shopSlideStep]);
                batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            for(int i = 0; i < 6; ++i) {
                // The pressed pack uses frame 12 and the others frame 11, both drawn 30 px right
                // of the button centre.
                if (this.selectedCoin == i) {
                    this.shopSheet.getFrame(12).draw(batch, this.coinButtons[i].getCenterX() + 30.0F, this.coinButtons[i].getCenterY() + this.slideOffsets[this.shopSlideStep]);
                } else {
                    this.shopSheet.getFrame(11).draw(batch, this.coinButtons[i].getCenterX() + 30.0F, this.coinButtons[i].getCenterY() + this.slideOffsets[this.shopSlideStep]);
                }

                GameScreen.drawStyledText(batch, TextConfig.coinAmounts[i], this.coinButtons[i].x, (this.coinButtons[i].y + -8) + (float)this.slideOffsets[this.shopSlideStep], 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(24));
                GameScreen.drawStyledText(batch, TextConfig.coinPrices[i], this.coinButtons[i].x - 15.0F, (this.coinButtons[i].y + 35) + (float)this.slideOffsets[this.shopSlideStep], 20, 0, 4259584, GameScreen.fallbackStyle.setLineHeight(18));
                GameScreen.drawStyledText(batch, TextConfig.buyButton, 30.0F + this.coinButtons[i].getCenterX(), this.coinButtons[i].getCenterY() + (float)this.slideOffsets[this.shopSlideStep], 3, 0, 16777215, GameConfig.fontSmall.setLineHeight(24));
            }

            GameScreen.drawStyledText(batch, TextConfig.adNotices[this.adIndex], this.coinButtons[8].getCenterX(), this.coinButtons[8].getCenterY() + (float)this.slideOffsets[this.shopSlideStep], 3, 0, 16777215, GameConfig.fontSmall.setLineHeight(24));
            GameScreen.drawShadowedText(batch, "" + this.coins, this.coinButtons[6].x, this.coinButtons[6].getCenterY() + (float)this.slideOffsets[this.shopSlideStep], 6, 0, 16777215, GameScreen.fallbackStyle.setLineHeight(20));
            // Frame 73 shows the rewarded video button pressed; frame 72 is its idle look.
            if (this.selectedCoin == 9) {
                this.shopSheet.getFrame(73).draw(batch, this.coinButtons[9].getCenterX() - 0.0F, this.coinButtons[9].getCenterY() + 0.0F + (float)this.slideOffsets[this.shopSlideStep]);
            } else {
                this.shopSheet.getFrame(72).draw(batch, this.coinButtons[9].getCenterX() - 0.0F, this.coinButtons[9].getCenterY() + 0.0F + (float)this.slideOffsets[this.shopSlideStep]);
            }

        } else {
            if (this.nextState == 3) {
                this.setState(3);
            } else {
                this.shopSlidingIn = true;
            }

        }
    }

    /**
     * Draws the level board for states 2 and 8, but only after drawLoading() reports the loading
     * bar full. In state 2 it also turns drags into scrolling and page flips. It draws the current
     * page and the neighbour exposed by scrollX, and runs the fade that sends the menu back to
     * state 1.
     */
    private void drawBoard(FontBatch batch) {
        if (this.drawLoading(batch)) {
            this.coverSheetA.getFrame(24).draw(batch);
            if (this.state == 2) {
                if (GameState.tapped) {
                    // While touching, scrollX follows the drag distance from the press point:
                    // pressing at x 300 and dragging to 220 gives -80. Clearing swipeHandled lets
                    // this touch flip a page once.
                    this.scrollX = (int)(GameState.dragX - GameState.releaseX);
                    this.swipeHandled = false;
                } else {
                    // A swipe past 15% of the screen flips to the neighbouring page once per touch.
                    if (this.swipeHandled || !((float)this.scrollX > 0.15F * (float)GameState.designWidth)) {
                        // A left swipe past -15% of the width moves to the next page and shifts
                        // scrollX by +85% of the width, so the new page eases in from the right.
                        // With width 480 the threshold is -72; scrollX -100 becomes -100 + 408 =
                        // 308, and row 5 becomes 6.
                        if (!this.swipeHandled && (float)this.scrollX < 0.15F * (float)(-GameState.designWidth)) {
                            this.scrollX = (int)((float)this.scrollX + 0.85F * (float)GameState.designWidth);
                            this.rowIndex = (this.rowIndex + this.cycleLength + 1) % this.cycleLength;
                            this.swipeHandled = true;
                        }
                    } else {
                        // The right swipe mirrors this; row 0 wraps to 31 since (0 + 32 - 1) % 32
                        // = 31.
                        this.scrollX = (int)((float)this.scrollX - 0.85F * (float)GameState.designWidth);
                        this.rowIndex = (this.rowIndex + this.cycleLength - 1) % this.cycleLength;
                        this.swipeHandled = true;
                    }

                    // Easing moves scrollX halfway to 0 per frame. The 5 px floor applies only
                    // when half the offset is under 5; otherwise the step is capped at
                    // |flingSpeed|. With scrollX 308 and flingSpeed 50 the step is min(154, 50) =
                    // 50, leaving 258. The clamps stop it crossing 0.
                    int maxStep = (int)Math.abs(this.flingSpeed);
                    if (this.scrollX > 0) {
                        int step = (int)(0.5F * (float)this.scrollX);
                        if (step < 5) {
                            step = 5;
                        } else if (step > maxStep) {
                            step = maxStep;
                        }

                        this.scrollX -= step;
                        if (this.scrollX < 0) {
                            this.scrollX = 0;
                        }
                    } else if (this.scrollX < 0) {
                        int step = (int)(0.5F * (float)this.scrollX);
                        if (step > -5) {
                            step = -5;
                        } else if (step < -maxStep) {
                            step = -maxStep;
                        }

                        this.scrollX -= step;
                        if (this.scrollX > 0) {
                            this.scrollX = 0;
                        }
                    }
                }
            }

            // progress decides how the neighbour pages look; the current page below reads
            // starRecords and timedStars directly. The mode badge on tileButtons entry 44 is drawn
            // at 1.3 scale, with frames 20 and 21 for the normal board or 22 and 23 for the hard
            // one.
            int[] progress;
            if (this.boardMode == 0) {
                progress = JungleGame.starRecords;
                this.coverSheetA.getFrame(20).drawRotated(batch, this.tileButtons[44].getCenterX(), this.tileButtons[44].getCenterY(), 0.0F, false, 1.3F, 1.3F);
                this.coverSheetA.getFrame(21).drawRotated(batch, this.tileButtons[44].getCenterX(), this.tileButtons[44].getCenterY(), 0.0F, false, 1.3F, 1.3F);
            } else {
                progress = JungleGame.timedStars;
                this.coverSheetA.getFrame(22).drawRotated(batch, this.tileButtons[44].getCenterX(), this.tileButtons[44].getCenterY(), 0.0F, false, 1.3F, 1.3F);
                this.coverSheetA.getFrame(23).drawRotated(batch, this.tileButtons[44].getCenterX(), this.tileButtons[44].getCenterY(), 0.0F, false, 1.3F, 1.3F);
            }

            this.coverSheetC.advance(3, -1);
            this.coverSheetD.advance(12, -1);

            // For column i of page rowIndex, the level index is levelsPerScene*rowIndex + i and
            // its progress slot is levelOrderMap at that index; every tile is shifted by scrollX.
            for(int i = 0; i < LevelData.levelsPerScene; ++i) {
                int pageWidth;
                // In the rotated view (landscape) pages are laid out along the design height,
                // matching mapTouch's rotation.
                if (JungleGame.landscape) {
                    pageWidth = GameState.designHeight;
                } else {
                    pageWidth = GameState.designWidth;
                }

                // On the hard board (mode 1), a slot shows its hard rating when timedStars is above
                // 0. Otherwise it looks open only if the normal level in starRecords is cleared,
                // and locked if not. On the normal board any value of 0 or more is open.
                if (this.boardMode == 1) {
                    // Star frames 70 to 72 show the hard rating 1 to 3, and the coverSheetC
                    // overlay marks a cleared normal level.
                    if (this.boardMode == 1 && JungleGame.timedStars[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] > 0) {
                        if (JungleGame.timedStars[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 1) {
                            this.coverSheetA.getFrame(70).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                        } else if (JungleGame.timedStars[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 2) {
                            this.coverSheetA.getFrame(71).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                        } else if (JungleGame.timedStars[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 3) {
                            this.coverSheetA.getFrame(72).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                        }

                        if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] > 0) {
                            this.coverSheetC.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                        }
                    } else if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] > 0) {
                        this.coverSheetA.getFrame(25).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                        this.coverSheetD.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 5.0F, this.tileButtons[i].getCenterY());
                    } else {
                        this.coverSheetA.getFrame(27).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                    }
                } else if (this.boardMode == 0 && JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] >= 0) {
                    if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 0) {
                        this.coverSheetA.getFrame(25).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                        this.coverSheetD.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 5.0F, this.tileButtons[i].getCenterY());
                    } else if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 1) {
                        this.coverSheetA.getFrame(70).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                    } else if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 2) {
                        this.coverSheetA.getFrame(71).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                    } else if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] == 3) {
                        this.coverSheetA.getFrame(72).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                    }

                    if (JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] > 0) {
                        this.coverSheetC.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                    }
                } else {
                    this.coverSheetA.getFrame(27).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 2.0F, this.tileButtons[i].getCenterY());
                }

                // lockedLevels and the price labels use the plain levelsPerScene*row+i index, while progress
                // goes through levelOrderMap.
                if (LevelData.lockedLevels[LevelData.levelsPerScene * this.rowIndex + i]) {
                    this.coverSheetA.getFrame(34).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - 3.0F, this.tileButtons[i].getCenterY());
                }

                // With scrollX negative, the next page (row + 1, wrapping) is drawn one pageWidth
                // to the right. Its tiles look locked unless progress is 0 or more on the normal
                // board, or above 0 on the hard board. Neighbour pages judge the hard board by
                // timedStars alone.
                if (this.scrollX < 0) {
                    if ((progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] < 0 || this.boardMode != 0) && (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] <= 0 || this.boardMode != 1)) {
                        this.coverSheetA.getFrame(27).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                    } else {
                        if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] == 3) {
                            this.coverSheetA.getFrame(72).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                        } else if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] == 2) {
                            this.coverSheetA.getFrame(71).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                        } else if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] == 1) {
                            this.coverSheetA.getFrame(70).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                        } else if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] == 0) {
                            this.coverSheetA.getFrame(25).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                            this.coverSheetD.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 5.0F, this.tileButtons[i].getCenterY());
                        }

                        if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]] > 0) {
                            this.coverSheetC.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 2.0F, this.tileButtons[i].getCenterY());
                        }
                    }

                    if (LevelData.lockedLevels[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]) {
                        this.coverSheetA.getFrame(34).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                    }
                }

                // The previous page (row - 1, wrapping from 0 to 31) is drawn one pageWidth to the
                // left under the same rules.
                if (this.scrollX > 0) {
                    if ((progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] < 0 || this.boardMode != 0) && (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] <= 0 || this.boardMode != 1)) {
                        this.coverSheetA.getFrame(27).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                    } else {
                        if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] == 3) {
                            this.coverSheetA.getFrame(72).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                        } else if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] == 2) {
                            this.coverSheetA.getFrame(71).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                        } else if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] == 1) {
                            this.coverSheetA.getFrame(70).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                        } else if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] == 0) {
                            this.coverSheetA.getFrame(25).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                            this.coverSheetD.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 5.0F, this.tileButtons[i].getCenterY());
                        }

                        if (progress[LevelData.levelOrderMap[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]] > 0) {
                            this.coverSheetC.drawAt(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 2.0F, this.tileButtons[i].getCenterY());
                        }
                    }

                    if (LevelData.lockedLevels[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]) {
                        this.coverSheetA.getFrame(34).draw(batch, this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth - 3.0F, this.tileButtons[i].getCenterY());
                    }
                }

                // Labels show the 1-based page and column, so rowIndex 4, column 0 reads "5-1".
                GameScreen.drawShadowedText(batch, this.rowIndex + 1 + "-" + (i + 1), this.tileButtons[i].getCenterX() + (float)this.scrollX - 5.0F, this.tileButtons[i].y + 100.0F, 17, 0, 4259584, GameConfig.fontSmall.setLineHeight(28));
                if (LevelData.lockedLevels[LevelData.levelsPerScene * this.rowIndex + i]) {
                    // Coin levels show a price from bonusValues[rowIndex / 2], so rows 4 and 5
                    // both use bonusValues[2].
                    String price = JungleGame.bonusValues[this.rowIndex / 2] + " G";
                    float centerX = this.tileButtons[i].getCenterX();
                    GameScreen.drawShadowedText(batch, price, (float)this.scrollX + centerX, this.tileButtons[i].y + 8.0F, 17, 0, 16777215, GameScreen.fallbackStyle.setLineHeight(20));
                }

                if (this.scrollX < 0) {
                    if (LevelData.lockedLevels[LevelData.levelsPerScene * ((this.rowIndex + 1) % this.cycleLength) + i]) {
                        GameScreen.drawShadowedText(batch, JungleGame.bonusValues[(this.rowIndex + 1) % this.cycleLength / 2] + " G", (float)pageWidth + (this.tileButtons[i].getCenterX() + (float)this.scrollX), this.tileButtons[i].y + 8.0F, 17, 0, 16777215, GameScreen.fallbackStyle.setLineHeight(20));
                    }

                    GameScreen.drawShadowedText(batch, (this.rowIndex + 1) % this.cycleLength + 1 + "-" + (i + 1), this.tileButtons[i].getCenterX() + (float)this.scrollX + (float)pageWidth - 5.0F, this.tileButtons[i].y + 100.0F, 17, 0, 4259584, GameConfig.fontSmall.setLineHeight(28));
                }

                if (this.scrollX > 0 && LevelData.lockedLevels[LevelData.levelsPerScene * ((this.rowIndex + this.cycleLength - 1) % this.cycleLength) + i]) {
                    GameScreen.drawShadowedText(batch, JungleGame.bonusValues[(this.rowIndex + this.cycleLength - 1) % this.cycleLength / 2] + " G", this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth, this.tileButtons[i].y + 8.0F, 17, 0, 16777215, GameScreen.fallbackStyle.setLineHeight(20));
                }

                // The previous page's 1-based number equals rowIndex, except that page 0's
                // neighbour is page 32. This label is drawn on every frame one pageWidth to the
                // left, off-screen while scrollX is 0.
                int previousRow = this.rowIndex == 0 ? this.cycleLength : this.rowIndex;
                GameScreen.drawShadowedText(batch, previousRow + "-" + (i + 1), this.tileButtons[i].getCenterX() + (float)this.scrollX - (float)pageWidth + 5.0F, this.tileButtons[i].y + 100.0F, 17, 0, 4259584, GameConfig.fontSmall.setLineHeight(28));
            }

            // Entries 12 to 43 of tileButtons are the 32 row markers. The marker where i - levelsPerScene
            // equals rowIndex gets the highlighted frame. Entry 44 is the mode badge and 45 the
            // back button.
            for(int i = 12; i < 44; ++i) {
                if (this.rowIndex == i - LevelData.levelsPerScene) {
                    this.coverSheetA.getFrame(31).draw(batch, this.tileButtons[i].getCenterX(), this.tileButtons[i].getCenterY());
                } else {
                    this.coverSheetA.getFrame(30).draw(batch, this.tileButtons[i].getCenterX(), this.tileButtons[i].getCenterY());
                }
            }

            if (this.state == 2) {
                this.coverSheetA.getFrame(16).draw(batch, this.tileButtons[45].getCenterX(), this.tileButtons[45].getCenterY());
                if (this.buttonHeld) {
                    batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
                    this.coverSheetA.getFrame(16).draw(batch, this.tileButtons[45].getCenterX(), this.tileButtons[45].getCenterY());
                    batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }

            // In state 2 this fade runs after the one in drawBackground in the same frame, so
            // fadeAmount rises by up to 0.4 per frame and falls by 0.04. At full black with
            // nextState 1 it returns to state 1 and resets the loading bar, so the next board
            // entry shows it again.
            if (this.fading) {
                if (this.fadeAmount < 1.0F) {
                    this.fadeAmount += 0.2F;
                } else if (this.nextState == 1) {
                    this.fading = false;
                    this.fadeAmount = 1.0F;
                    this.setState(1);
                    this.loadDone = false;
                    this.loadProgress = 0.0F;
                }
            } else if (this.fadeAmount > 0.0F) {
                this.fadeAmount -= 0.02F;
            }

            // The overlay alpha is capped at 1 because the 0.2 steps can pass it, for example 0.9
            // + 0.2.
            batch.setColor(0.0F, 0.0F, 0.0F, this.fadeAmount < 1.0F ? this.fadeAmount : 1.0F);
            batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            // pulseScale swings between 0.5 and 1.0 at 0.01 per frame, 50 frames each way.
            if (this.pulseRising) {
                this.pulseScale += 0.01F;
                if (this.pulseScale >= 1.0F) {
                    this.pulseScale = 1.0F;
                    this.pulseRising = false;
                }
            } else {
                this.pulseScale -= 0.01F;
                if (this.pulseScale <= 0.5F) {
                    this.pulseScale = 0.5F;
                    this.pulseRising = true;
                }
            }

        }
    }

    /**
     * Runs the 200-frame logo of state 0: fade in over ticks 0 to 49, hold until 150, then fade
     * the logo out under a rising black overlay. The first frame hides the platform logo, and tick
     * 5 triggers platform.laterInit(). At 200 the logo sheet is released, the menu sprites load
     * and the state switches to 1.
     */
    private void drawLogo(FontBatch batch) {
        // bannerShown makes this showBannerAd(false) call run once per instance; setState repeats
        // it on every call.
        if (!this.bannerShown) {
            JungleScreen.instance.platform.showBannerAd(false);
            this.bannerShown = true;
        }

        if (this.logoTick == 0) {
            this.platform.hideLogo();
        }

        batch.setColor(0);
        batch.fillRect(-160.0F, -160.0F, 1440.0F, 1440.0F);
        if (this.logoTick > 150) {
            // At tick 175 the logo alpha is 1 - 25/50 = 0.5 and the black overlay alpha is 1 -
            // (200 - 175)/50 = 0.5. By tick 200 the logo is gone and the overlay is opaque.
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F - (float)(this.logoTick - 150) / 50.0F);
            this.logoSheet.getFrame(0).draw(batch);
            this.logoSheet.getFrame(1).draw(batch);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            batch.setColor(0);
            batch.setColor(0.0F, 0.0F, 0.0F, 1.0F - (float)(200 - this.logoTick) / 50.0F);
            batch.fillRect(-160.0F, -160.0F, 1440.0F, 1440.0F);
        } else if (this.logoTick < 50) {
            batch.setColor(1.0F, 1.0F, 1.0F, (float)this.logoTick / 50.0F);
            this.logoSheet.getFrame(0).draw(batch);
            this.logoSheet.getFrame(1).draw(batch);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            this.logoSheet.getFrame(0).draw(batch);
            this.logoSheet.getFrame(1).draw(batch);
        }

        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        // logoTick stops at 200, so the else branch runs on the next frame and leaves state 0
        // through setState(1).
        if (this.logoTick < 200) {
            ++this.logoTick;
            if (this.logoTick == 5) {
                this.platform.laterInit();
            }
        } else {
            // logoSheet is nulled after release; onShow() rebuilds it only while the state is
            // still 0.
            this.logoSheet.release();
            this.logoSheet = null;
            this.loadResources();
            this.setState(1);
            if (!this.promoShown) {
                this.promoShown = true;
                this.platform.showPromoteDialog();
            }
        }

    }

    /**
     * Each ball waits ballDelay frames. It then moves every frame by the dx and dy of
     * Util.fromPolar(x, y, 45.0, spin) while its spin grows by spinStep, and is drawn rotated by
     * that result's angle plus 65. Once it passes ballTargetY it respawns above the screen with a
     * fresh spin, x, delay and target.
     */
    private void updateBalls(FontBatch batch) {
        for(int i = 0; i < this.ballCount; ++i) {
            if (this.ballDelay[i] < 0) {
                this.ballSpin[i] += this.spinStep;
                this.ballVelocity[i] = Util.fromPolar(this.ballX[i], this.ballY[i], 45.0, this.ballSpin[i]);
                this.ballX[i] += this.ballVelocity[i].dx;
                this.ballY[i] += this.ballVelocity[i].dy;
                batch.setColor(-1);
                batch.setBlend(true);
                this.skillsSheet.advance(3, -1);
                this.skillsSheet.drawRotated(batch, this.ballX[i], this.ballY[i], (float)(this.ballVelocity[i].angle + 65.0), false, 1.0F, 1.0F);
                batch.setBlend(false);
                if (this.ballY[i] > this.ballTargetY[i]) {
                    this.ballSpin[i] = (float)Util.randomInRange(6, 10);
                    // Respawn values: x from Util.randomInRange(designCenterX, 3 * designCenterX),
                    // y at -designHeight/6, a delay from 0 to 180 frames, and a target between a
                    // quarter and half the design height.
                    this.ballX[i] = (float)Util.randomInRange(GameState.designCenterX, GameState.designCenterX * 3);
                    this.ballY[i] = (float)(-GameState.designHeight / 6);
                    this.ballVelocity[i] = Util.fromPolar(this.ballX[i], this.ballY[i], 50.0, this.ballSpin[i]);
                    this.ballDelay[i] = Util.randomInRange(0, 180);
                    this.ballTargetY[i] = (float)Util.randomInRange(GameState.designHeight / 4, GameState.designHeight / 2);
                }
            } else {
                --this.ballDelay[i];
            }
        }

    }

    /**
     * Called from onHide(). updateBalls indexes these arrays, so drawBackground needs onShow() to
     * have rebuilt them after any hide.
     */
    private void releaseBalls() {
        this.ballX = null;
        this.ballY = null;
        this.ballTargetY = null;
        this.ballVelocity = null;
        this.ballDelay = null;
        this.ballSpin = null;
    }

    /**
     * Shared backdrop for states 1 to 7: background, falling balls, the seven menu buttons,
     * decorative animations, sparkles and the fade overlay. Button i uses frame i + 1, or i + 8
     * while it is the pressed hoverMenu, and button 0 also bobs by bobOffset.
     */
    private void drawBackground(FontBatch batch) {
        this.coverSheetA.getFrame(0).draw(batch);
        this.updateBalls(batch);

        for(int i = 0; i < 7; ++i) {
            if (this.hoverMenu != i) {
                if (i == 0) {
                    this.coverSheetA.getFrame(i + 1).draw(batch, this.menuButtons[i].getCenterX(), this.menuButtons[i].getCenterY() + this.bobOffset);
                } else {
                    this.coverSheetA.getFrame(i + 1).draw(batch, this.menuButtons[i].getCenterX(), this.menuButtons[i].getCenterY());
                }
            } else if (i == 0) {
                this.coverSheetA.getFrame(i + 8).draw(batch, this.menuButtons[i].getCenterX(), this.menuButtons[i].getCenterY() + this.bobOffset);
            } else {
                this.coverSheetA.getFrame(i + 8).draw(batch, this.menuButtons[i].getCenterX(), this.menuButtons[i].getCenterY());
            }

            // GameState.inputEnabled doubles as the sound switch (button 3 flips it together with
            // musicEnabled), and frame 15 marks button 3 while it is off.
            if (!GameState.inputEnabled) {
                this.coverSheetA.getFrame(15).draw(batch, this.menuButtons[3].getCenterX(), this.menuButtons[3].getCenterY());
            }
        }

        // spriteFrame, 5 or 6 as chosen in onShow(), picks the coverSheetF animation drawn at
        // buttons 7 and 8.
        this.coverSheetF.advance(this.spriteFrame, -1);
        this.coverSheetF.drawAtPoint(batch, this.menuButtons[7]);
        this.coverSheetF.drawAtPoint(batch, this.menuButtons[8]);
        this.coverSheetH.advance(13, -1);
        this.coverSheetH.drawRotated(batch, this.menuButtons[10].getCenterX(), this.menuButtons[10].getCenterY(), 45.0F, false, 1.0F, 1.0F);
        this.coverSheetH.drawRotated(batch, 80.0F + this.menuButtons[10].getCenterX(), 120.0F + this.menuButtons[10].getCenterY(), -45.0F, false, 0.7F, 0.7F);
        this.coverSheetG.advance(4, -1);
        this.coverSheetG.drawAtPoint(batch, this.menuButtons[1]);
        this.coverSheetG.drawAtPoint(batch, this.menuButtons[2]);
        this.coverSheetG.drawAtPoint(batch, this.menuButtons[3]);
        this.coverSheetG.drawAtPoint(batch, this.menuButtons[4]);
        this.coverSheetG.drawAtPoint(batch, this.menuButtons[5]);
        this.coverSheetG.drawAtPoint(batch, this.menuButtons[6]);
        this.spawnParticles(batch);
        // The launch animation plays on coverSheetA over the bobbing play button until its
        // frameIndex reaches 9, then opens the state-5 picker.
        if (this.launching) {
            this.coverSheetA.advance(2, 1);
            batch.setBlend(true);
            this.coverSheetA.drawAt(batch, this.menuButtons[0].getCenterX() + 3.0F, this.menuButtons[0].getCenterY() + this.bobOffset);
            batch.setBlend(false);
            if (this.coverSheetA.frameIndex == 9) {
                this.launching = false;
                this.setState(5);
            }
        }

        this.coverSheetA.getFrame(79).draw(batch, this.menuButtons[9].getCenterX(), this.menuButtons[9].getCenterY());
        this.coverSheetB.advance(14, -1);
        this.coverSheetB.drawRotated(batch, this.menuButtons[9].getCenterX(), this.menuButtons[9].getCenterY(), 0.0F, false, 0.7F, 0.7F);

        // Sparkles drift sideways and rise. Their scale y/200 + 0.2 shrinks as they rise, from 3.2
        // at y 600 to 0.7 at y 100, and initSparkle reseeds them once y reaches 0.
        for(int i = 0; i < this.sparkles.length; ++i) {
            this.sparkles[i][0] += this.sparkles[i][3];
            this.sparkles[i][1] -= this.sparkles[i][2];
            this.coverSheetA.getFrame(54).drawRotated(batch, this.sparkles[i][0], this.sparkles[i][1], this.sparkles[i][4], false, this.sparkles[i][1] / 200.0F + 0.2F, this.sparkles[i][1] / 200.0F + 0.2F);
            if (this.sparkles[i][1] <= 0.0F) {
                this.initSparkle(i);
            }
        }

        // Only the ramp lives here; the panel draw methods that follow in the same frame decide
        // when a full fade switches state.
        if (this.fading) {
            if (this.fadeAmount < 1.0F) {
                this.fadeAmount += 0.2F;
            }
        } else if (this.fadeAmount > 0.0F) {
            this.fadeAmount -= 0.02F;
        }

        batch.setColor(0.0F, 0.0F, 0.0F, this.fadeAmount < 1.0F ? this.fadeAmount : 1.0F);
        batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Allocates the ball arrays and seeds each ball like a respawn. The second assignment to ballY
     * starts the first wave at y 0 instead of -designHeight/6.
     */
    private void initBalls() {
        this.ballX = new float[this.ballCount];
        this.ballY = new float[this.ballCount];
        this.ballTargetY = new float[this.ballCount];
        this.ballVelocity = new Util.Velocity[this.ballCount];
        this.ballDelay = new int[this.ballCount];
        this.ballSpin = new float[this.ballCount];

        for(int i = 0; i < this.ballCount; ++i) {
            this.ballSpin[i] = (float)Util.randomInRange(6, 10);
            this.ballX[i] = (float)Util.randomInRange(GameState.designCenterX, GameState.designCenterX * 3);
            this.ballY[i] = (float)(-GameState.designHeight / 6);
            this.ballY[i] = 0.0F;
            this.ballVelocity[i] = Util.fromPolar(this.ballX[i], this.ballY[i], 50.0, this.ballSpin[i]);
            this.ballDelay[i] = Util.randomInRange(0, 180);
            this.ballTargetY[i] = (float)Util.randomInRange(GameState.designHeight / 4, GameState.designHeight / 2);
        }
    }

    /**
     * Draws the one-player mode picker of state 5, sliding in vertically, with the backdrop drawn
     * only while slidingIn. Releases start a fade instead of a slide-out. At full black, nextState
     * 2 enters the board with the chosen boardMode, while nextState 1 ends the fade itself and
     * returns to the menu.
     */
    private void drawModeSelect(FontBatch batch) {
        if (this.slidingIn) {
            batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * (float)this.slideStep / (float)this.slideOffsets.length);
            batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            if (this.slideStep < this.slideOffsets.length - 1) {
                ++this.slideStep;
            }
        }

        this.coverSheetA.getFrame(19).draw(batch, (float)GameState.designCenterX, (float)(GameState.designCenterY + this.slideOffsets[this.slideStep]));
        this.coverSheetA.getFrame(16).draw(batch, this.modeButtons[2].getCenterX(), this.modeButtons[2].getCenterY() + this.slideOffsets[this.slideStep]);
        if (this.buttonHeld) {
            batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
            this.coverSheetA.getFrame(16).draw(batch, this.modeButtons[2].getCenterX(), this.modeButtons[2].getCenterY() + this.slideOffsets[this.slideStep]);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        this.coverSheetA.getFrame(this.leftPressed ? 21 : 20).draw(batch, this.modeButtons[0].getCenterX(), this.modeButtons[0].getCenterY() + this.slideOffsets[this.slideStep]);
        this.coverSheetA.getFrame(this.rightPressed ? 23 : 22).draw(batch, this.modeButtons[1].getCenterX(), this.modeButtons[1].getCenterY() + this.slideOffsets[this.slideStep]);
        if (this.fading) {
            if (this.fadeAmount < 1.0F) {
                this.fadeAmount += 0.2F;
            } else if (this.nextState == 2) {
                this.setState(2);
            } else if (this.nextState == 1) {
                this.fading = false;
                this.fadeAmount = 1.0F;
                this.setState(1);
            }
        } else if (this.fadeAmount > 0.0F) {
            this.fadeAmount -= 0.02F;
        }

        batch.setColor(0.0F, 0.0F, 0.0F, this.fadeAmount < 1.0F ? this.fadeAmount : 1.0F);
        batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Starts the menu track only when music is enabled; onHide and the sound toggle stop it.
     */
    private void playMenuMusic() {
        if (JungleGame.musicEnabled) {
            MusicPlayer.playByName("bgm_menu");
        }
    }

    /**
     * This matches drawModeSelect, but with the two-player frames 40-43.
     */
    private void drawTwoPlayerSelect(FontBatch batch) {
        if (this.slidingIn) {
            batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * (float)this.slideStep / (float)this.slideOffsets.length);
            batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            if (this.slideStep < this.slideOffsets.length - 1) {
                ++this.slideStep;
            }
        }

        this.coverSheetA.getFrame(19).draw(batch, (float)GameState.designCenterX, (float)(GameState.designCenterY + this.slideOffsets[this.slideStep]));
        this.coverSheetA.getFrame(16).draw(batch, this.modeButtons[2].getCenterX(), this.modeButtons[2].getCenterY() + this.slideOffsets[this.slideStep]);
        if (this.buttonHeld) {
            batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
            this.coverSheetA.getFrame(16).draw(batch, this.modeButtons[2].getCenterX(), this.modeButtons[2].getCenterY() + this.slideOffsets[this.slideStep]);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // Frames 41 and 43 are the pressed looks of the two options; 40 and 42 are idle.
        this.coverSheetA.getFrame(this.leftPressed ? 41 : 40).draw(batch, this.modeButtons[0].getCenterX(), this.modeButtons[0].getCenterY() + this.slideOffsets[this.slideStep]);
        this.coverSheetA.getFrame(this.rightPressed ? 43 : 42).draw(batch, this.modeButtons[1].getCenterX(), this.modeButtons[1].getCenterY() + this.slideOffsets[this.slideStep]);
        if (this.fading) {
            if (this.fadeAmount < 1.0F) {
                this.fadeAmount += 0.2F;
            } else if (this.nextState == 2) {
                this.setState(2);
            } else if (this.nextState == 1) {
                this.fading = false;
                this.fadeAmount = 1.0F;
                this.setState(1);
            }
        } else if (this.fadeAmount > 0.0F) {
            this.fadeAmount -= 0.02F;
        }

        batch.setColor(0.0F, 0.0F, 0.0F, this.fadeAmount < 1.0F ? this.fadeAmount : 1.0F);
        batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The menu, shop and picker controls use "button", while the chat controls use
     * playClickSound's "btn".
     */
    private void playButtonSound() {
        SoundPlayer.playByName("button");
    }

    /**
     * State 8 calls this after drawBoard; it draws nothing.
     */
    private void drawEmpty(FontBatch batch) {
    }

    private void playClickSound() {
        SoundPlayer.playByName("btn");
    }

    /**
     * Draws the item and upgrade shop of state 3, sliding vertically, with four rows per page
     * across pageCount pages. In state 6 it keeps running under the coin shop with slideStep 0.
     * There the panel sits 650 px off its place, and setState(6) runs each frame, which only
     * clears sprites.
     */
    private void drawSettings(FontBatch batch) {
        batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * (float)this.slideStep / (float)this.slideOffsets.length);
        batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (this.slidingIn && this.slideStep < this.slideOffsets.length - 1) {
            ++this.slideStep;
        } else if (!this.slidingIn && this.slideStep > 0) {
            --this.slideStep;
        }

        // The slide-out started by the close or coin button ends here: nextState 1 goes back to
        // the menu and 6 opens the coin shop.
        if (!this.slidingIn && this.slideStep == 0) {
            if (this.nextState == 1) {
                this.setState(1);
            } else if (this.nextState == 6) {
                this.setState(6);
            }

        }

        this.shopSheet.getFrame(0).draw(batch, (float)GameState.designCenterX, (float)(GameState.designCenterY + this.slideOffsets[this.slideStep]));
        this.shopSheet.getFrame(this.leftArrowPressed ? 4 : 3).draw(batch, this.shopButtons[10].getCenterX(), this.shopButtons[10].getCenterY() + this.slideOffsets[this.slideStep]);
        this.shopSheet.getFrame(this.rightArrowPressed ? 6 : 5).draw(batch, this.shopButtons[11].getCenterX(), this.shopButtons[11].getCenterY() + this.slideOffsets[this.slideStep]);
        // The page indicator slides along the track with the current shop page.
        this.shopSheet.getFrame(9).draw(batch, this.shopButtons[8].getCenterX(), this.shopButtons[8].y + this.shopPage * this.shopButtons[8].height / (this.pageCount - 1) + (float)this.slideOffsets[this.slideStep]);
        this.shopSheet.getFrame(7).draw(batch, this.shopButtons[12].getCenterX(), this.shopButtons[12].getCenterY() + this.slideOffsets[this.slideStep]);
        if (this.buttonHeld) {
            batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
            this.shopSheet.getFrame(7).draw(batch, this.shopButtons[12].getCenterX(), this.shopButtons[12].getCenterY() + this.slideOffsets[this.slideStep]);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        if (this.buyPressed) {
            this.shopSheet.getFrame(13).draw(batch, this.shopButtons[13].getCenterX(), this.shopButtons[13].getCenterY() + this.slideOffsets[this.slideStep]);
        }

        GameScreen.drawStyledText(batch, TextConfig.buyButton, this.shopButtons[13].getCenterX() + 2.0F, this.shopButtons[13].getCenterY() + (float)this.slideOffsets[this.slideStep], 3, 0, 16777215, GameScreen.fallbackStyle.setLineHeight(20));
        this.coverSheetI.advance(7, -1);

        // Row i of page p shows item p*4 + i, and rows at or beyond shopItemCount stay empty.
        // Items 0 to 5 are consumables counted in itemCounts. Items 6 and 7 upgrade monsters[8]
        // and monsters[9], and items 8 and up upgrade monsters[item - 8]; page 3 row 1, for
        // example, is item 13 and monsters[5].
        for(int i = 0; i < 4; ++i) {
            float left = this.shopButtons[i].x;
            float top = this.shopButtons[i].y + (float)this.slideOffsets[this.slideStep];
            int item = i + this.shopPage * 4;
            if (item < JungleGame.shopItemCount) {
                // These item icons are drawn with blending on.
                if (item == 14 || item == 12 || item == 2 || item == 3 || item == 4 || item == 5 || item == 6) {
                    batch.setBlend(true);
                    this.shopSheet.getFrameSet(item).pickFrame(0).draw(batch, 30.0F + left, 3.0F + this.shopButtons[i].getCenterY() + (float)this.slideOffsets[this.slideStep]);
                    batch.setBlend(false);
                } else {
                    this.shopSheet.getFrameSet(item).pickFrame(0).draw(batch, 30.0F + left, 3.0F + this.shopButtons[i].getCenterY() + (float)this.slideOffsets[this.slideStep]);
                }

                if (this.shopPage < 2) {
                    if (item < 6) {
                        // shopPage*4 + i equals item, so the text tables are indexed by item; "#"
                        // in a consumable's label becomes its owned count.
                        GameScreen.drawStyledText(batch, TextConfig.propNames[this.shopPage * 4 + i].replace("#", ""), left + 60.0F, top, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                        GameScreen.drawStyledText(batch, TextConfig.progressLabels[this.shopPage * 4 + i].replace("#", "" + JungleGame.itemCounts[this.shopPage * 4 + i]), left + 60.0F, top + 26.0F, 20, 0, 4259584, GameConfig.fontSmall.setLineHeight(20));
                        GameScreen.drawStyledText(batch, TextConfig.itemDescriptions[this.shopPage * 4 + i], left + 60.0F, top + 45.0F, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(20));
                    } else if (item == 6) {
                        GameScreen.drawStyledText(batch, TextConfig.propNames[this.shopPage * 4 + i] + "", left + 60.0F, top, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                        // Upgrade rows show the level as count + 1 out of 15, so a count of 2
                        // reads "[3/15]", and "###" becomes the upgradePercents value for the
                        // current count.
                        GameScreen.drawStyledText(batch, TextConfig.progressLabels[this.shopPage * 4 + i] + "[" + (JungleGame.monsters[8].getCount() + 1) + "/15]", left + 60.0F, top + 26.0F, 20, 0, 4259584, GameConfig.fontSmall.setLineHeight(20));
                        GameScreen.drawStyledText(batch, TextConfig.itemDescriptions[this.shopPage * 4 + i].replace("###", JungleGame.upgradePercents[JungleGame.monsters[8].getCount()] + "%"), left + 60.0F, top + 45.0F, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(20));
                    } else {
                        GameScreen.drawStyledText(batch, TextConfig.propNames[this.shopPage * 4 + i] + "", left + 60.0F, top, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                        GameScreen.drawStyledText(batch, TextConfig.progressLabels[this.shopPage * 4 + i] + "[" + (JungleGame.monsters[9].getCount() + 1) + "/15]", left + 60.0F, top + 26.0F, 20, 0, 4259584, GameConfig.fontSmall.setLineHeight(20));
                        GameScreen.drawStyledText(batch, TextConfig.itemDescriptions[this.shopPage * 4 + i].replace("###", JungleGame.upgradePercents[JungleGame.monsters[9].getCount()] + "%"), left + 60.0F, top + 45.0F, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(20));
                    }
                } else {
                    GameScreen.drawStyledText(batch, TextConfig.propNames[this.shopPage * 4 + i] + "", left + 60.0F, top, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                    GameScreen.drawStyledText(batch, TextConfig.progressLabels[this.shopPage * 4 + i] + "[" + (JungleGame.monsters[this.shopPage * 4 + i - 8].getCount() + 1) + "/15]", left + 60.0F, top + 26.0F, 20, 0, 4259584, GameConfig.fontSmall.setLineHeight(20));
                    // Item 8 fills "###" from shotSpeeds at the current level; the other upgrades
                    // use upgradePercents with a percent sign.
                    if (item == 8) {
                        GameScreen.drawStyledText(batch, TextConfig.itemDescriptions[this.shopPage * 4 + i].replace("###", "" + JungleGame.shotSpeeds[JungleGame.monsters[item - 8].getCount()]), left + 60.0F, top + 45.0F, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(20));
                    } else {
                        GameScreen.drawStyledText(batch, TextConfig.itemDescriptions[this.shopPage * 4 + i].replace("###", JungleGame.upgradePercents[JungleGame.monsters[item - 8].getCount()] + "%"), left + 60.0F, top + 45.0F, 20, 0, 16777215, GameConfig.fontSmall.setLineHeight(20));
                    }
                }

                this.coverSheetI.drawAt(batch, 30.0F + left, 3.0F + this.shopButtons[i].getCenterY() + (float)this.slideOffsets[this.slideStep]);
                float buttonX = this.shopButtons[i + 4].getCenterX();
                float buttonY = this.shopButtons[i + 4].getCenterY() + (float)this.slideOffsets[this.slideStep];
                // The pressed buy button uses frame 2; the idle frame 1 is drawn 2 px lower.
                if (this.selectedSlot == i) {
                    this.shopSheet.getFrame(2).draw(batch, buttonX, buttonY);
                } else {
                    this.shopSheet.getFrame(1).draw(batch, buttonX, 2.0F + buttonY);
                }

                // Consumables cost itemPrices[item]. An upgrade costs unlockCosts[m][level] for
                // its monster index m, or shows TextConfig.maxLabel when its level equals maxLevel
                // - 1.
                if (this.shopPage < 2) {
                    if (item < 6) {
                        GameScreen.drawStyledText(batch, JungleGame.itemPrices[item] + "G", buttonX, buttonY, 3, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                    } else if (item == 6) {
                        GameScreen.drawStyledText(batch, JungleGame.monsters[8].getCount() == JungleGame.maxLevel - 1 ? TextConfig.maxLabel : JungleGame.unlockCosts[8][JungleGame.monsters[8].getCount()] + "G", buttonX, buttonY, 3, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                    } else if (item == 7) {
                        GameScreen.drawStyledText(batch, JungleGame.monsters[9].getCount() == JungleGame.maxLevel - 1 ? TextConfig.maxLabel : JungleGame.unlockCosts[9][JungleGame.monsters[9].getCount()] + "G", buttonX, buttonY, 3, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                    }
                } else {
                    GameScreen.drawStyledText(batch, JungleGame.monsters[item - 8].getCount() == JungleGame.maxLevel - 1 ? TextConfig.maxLabel : JungleGame.unlockCosts[item - 8][JungleGame.monsters[item - 8].getCount()] + "G", buttonX, buttonY, 3, 0, 16777215, GameConfig.fontSmall.setLineHeight(28));
                }
            }
        }

        GameScreen.drawShadowedText(batch, "" + this.coins, this.shopButtons[9].x, this.shopButtons[9].getCenterY() + (float)this.slideOffsets[this.slideStep], 6, 0, 16777215, GameScreen.fallbackStyle.setLineHeight(20));
    }

    private void stopMenuMusic() {
        MusicPlayer.stopByName("bgm_menu");
    }

    @Override
    public void onHide() {
        // The ball arrays are dropped here and rebuilt by onShow(). Menu music is stopped once per
        // hide.
        this.releaseBalls();
        if (!this.menuMusicStopped) {
            this.menuMusicStopped = true;
            this.stopMenuMusic();
        }
    }

    // Rotates a touch point into the landscape coordinate space.
    public void mapTouch(float x, float y) {
        // With, say, designCenterX 240, designCenterY 400 and designHeight 800, the touch (100,
        // 50) gives shiftedX 260 and shiftedY -110, so the mapped point is (-110, 540).
        float shiftedX = x - GameState.designCenterX + GameState.designCenterY;
        float shiftedY = y - GameState.designCenterY + GameState.designCenterX;
        this.mappedTouch[0] = shiftedY;
        this.mappedTouch[1] = GameState.designHeight - shiftedX;
    }

    /**
     * In state 8, each down event scrolls the chat by the finger's vertical travel since
     * lastTouchY. A 160 px chat box holds 160/16 = 10 lines, so 25 lines give chatScrollMax 15*16
     * = 240. With fewer lines than fit, the maximum goes negative and the later clamp to 0 wins.
     */
    @Override
    public void onTouchDown(float x, float y, int pointer) {
        if (this.state == 8) {
            int visibleLines = (int)(this.chatButtons[7].height / 16.0F);
            this.chatScrollMax = (float)((this.chatLines.size() - visibleLines) * 16);
            this.chatScroll = this.lastTouchY - y + this.chatScroll;
            if (this.chatScroll > this.chatScrollMax) {
                this.chatScroll = this.chatScrollMax;
            }

            if (this.chatScroll < 0.0F) {
                this.chatScroll = 0.0F;
            }
        }

        this.lastTouchY = y;
    }

    @Override
    public void onKeyDown(int keyCode) {
        // Key code 4 is the Android back key; it exits the game only from the main menu.
        if (keyCode == 4 && this.state == 1) {
            JungleScreen.instance.platform.exitGame();
        }
    }

    /**
     * Shortens the name, wraps the text to the chat box width minus 80 px, and appends one entry
     * per wrapped line to all three lists, with the name on the first line only. A name longer
     * than 8 characters keeps 6 plus "..", so "Explorer42" becomes "Explor..".
     */
    public void addChatMessage(int senderId, String name, String text) {
        if (name.length() > 8) {
            name = name.substring(0, 6) + "..";
        }

        FontBatch.scaleFonts(GameConfig.fontSmall.setLineHeight(12));
        String[] lines = Util.wrapTextBySeparator(GameConfig.fontSmall, text, this.chatButtons[7].width - 80.0F, " ");

        for(int i = 0; i < lines.length; ++i) {
            this.chatIds.add(Integer.valueOf(senderId));
            this.chatLines.add(lines[i]);
            if (i == 0) {
                this.chatNames.add(name + ": ");
            } else {
                this.chatNames.add("");
            }
        }

        // Up to 100 lines, the view follows new lines if the reader was within 10 px of the
        // bottom. Past 100, one oldest line is dropped per call without a scroll update, so a
        // three-line message added to 100 lines leaves 102.
        if (this.chatLines.size() <= 100) {
            int visibleLines = (int)(this.chatButtons[7].height / 16.0F);
            if (this.chatLines.size() > visibleLines && this.chatScroll > this.chatScrollMax - 10.0F) {
                this.chatScrollMax = (float)((this.chatLines.size() - visibleLines) * 16);
                this.chatScroll = this.chatScrollMax;
            }
        } else {
            this.chatIds.removeElementAt(0);
            this.chatNames.removeElementAt(0);
            this.chatLines.removeElementAt(0);
        }
    }

    /**
     * Picks the draw methods for the current state: 0 logo, 1 menu with particles and bob, 2
     * board, 3 shop, 4 panel, 5 and 7 pickers, 6 shop with the coin shop on top, and 8 board
     * without the backdrop.
     */
    @Override
    public void renderAt(FontBatch batch, float x, float y) {
        switch (this.state) {
            case 0:
                this.drawLogo(batch);
                break;
            case 1:
                this.drawBackground(batch);

                for(int i = 0; i < sprites.size(); ++i) {
                    sprites.get(i).draw(batch);
                }

                // bobOffset rises by 0.2 and falls by 0.3 per frame between -10 and 10: 100 frames
                // up and about 67 down.
                if (this.bobRising) {
                    this.bobOffset += 0.2F;
                    if (this.bobOffset > 10.0F) {
                        this.bobOffset = 10.0F;
                        this.bobRising = false;
                    }
                    break;
                }

                this.bobOffset -= 0.3F;
                if (this.bobOffset < -10.0F) {
                    this.bobOffset = -10.0F;
                    this.bobRising = true;
                }
                break;
            case 2:
                this.drawBackground(batch);
                this.drawBoard(batch);
                break;
            case 3:
                this.drawBackground(batch);
                this.drawSettings(batch);
                break;
            case 4:
                this.drawBackground(batch);
                this.drawMainMenu(batch);
                break;
            case 5:
                this.drawBackground(batch);
                this.drawModeSelect(batch);
                break;
            case 6:
                this.drawBackground(batch);
                this.drawSettings(batch);
                this.drawShop(batch);
                break;
            case 7:
                this.drawBackground(batch);
                this.drawTwoPlayerSelect(batch);
                break;
            case 8:
                this.drawBoard(batch);
                this.drawEmpty(batch);
                break;
            default:
                break;
        }
    }

    public void showToast(String message) {
        this.platform.showToast(message);
    }

    @Override
    public void onShow() {
        // onHide() releases the balls, so onShow() rebuilds them. Resources load here only once the
        // logo has passed; from the logo state, drawLogo loads them when it ends.
        this.initBalls();
        // Clearing menuMusicStopped lets the next onHide() stop the music again.
        this.menuMusicStopped = false;
        if (this.state == 0) {
            this.logoSheet = new AnimationPlayer(GameConfig.resPath + "UI_Logo");
        } else {
            this.loadResources();
        }

        this.playMenuMusic();
        MusicPlayer.setLoopingByName("bgm_heart", false);
        // Picks the coverSheetF animation index for this showing from Util.randomInRange(5, 6).
        this.spriteFrame = Util.randomInRange(5, 6);
    }

    @Override
    public void onTouchDragged(float x, float y, int pointer) {
        // The press time feeds the fling speed computed in onTouchUp.
        this.touchTime = System.currentTimeMillis();
        // The landscape mapping runs before hit tests here and in onTouchUp, so press and release
        // are compared in the same space.
        if (JungleGame.landscape) {
            this.mapTouch(x, y);
            x = this.mappedTouch[0];
            y = this.mappedTouch[1];
        }

        // The press only marks what was pressed. onTouchUp acts only when the release lands on the
        // same button, so sliding off a button cancels it. State 4 takes a press anywhere.
        if (this.state == 1) {
            for(int i = 0; i < 8; ++i) {
                if (this.menuButtons[i].isWithin(x, y)) {
                    this.hoverMenu = i;
                    this.playButtonSound();
                }
            }

            return;
        }

        // In the coin shop, packs and the rewarded video button are marked for onTouchUp. The
        // close button sets buttonHeld for its pressed look, though its release acts without it.
        if (this.state == 6) {
            for(int i = 0; i < 6; ++i) {
                if (this.coinButtons[i].isWithin(x, y)) {
                    this.selectedCoin = i;
                    this.playButtonSound();
                }
            }

            if (this.coinButtons[7].isWithin(x, y)) {
                this.playButtonSound();
                this.buttonHeld = true;
            }

            if (this.coinButtons[9].isWithin(x, y)) {
                this.playButtonSound();
                this.selectedCoin = 9;
            }

            return;
        }

        // Chat presses store the y for scrolling and mark send, voice, back or help; presses on
        // chat entries 4 and 9 are ignored.
        if (this.state == 8) {
            this.lastTouchY = y;
            if (!this.chatButtons[4].isWithin(x, y) && !this.chatButtons[9].isWithin(x, y)) {
                if (this.chatButtons[10].isWithin(x, y)) {
                    this.sendPressed = true;
                    this.playClickSound();
                } else if (this.chatButtons[11].isWithin(x, y)) {
                    this.voicePressed = true;
                    this.playClickSound();
                } else if (this.chatButtons[12].isWithin(x, y)) {
                    this.backPressed = true;
                    this.playClickSound();
                } else if (this.chatButtons[13].isWithin(x, y)) {
                    this.helpPressed = true;
                    this.playClickSound();
                }
            }
        } else {
            if (this.state == 3) {
                for(int i = 0; i < 4; ++i) {
                    // Marks which of the four buy buttons is under the finger; onTouchUp buys only
                    // if the release lands on the same one.
                    if (this.selectedSlot < JungleGame.shopItemCount && this.shopButtons[i + 4].isWithin(x, y)) {
                        this.selectedSlot = i;
                        this.playButtonSound();
                    }
                }

                if (this.shopButtons[10].isWithin(x, y)) {
                    this.playButtonSound();
                    this.leftArrowPressed = true;
                    return;
                }

                if (this.shopButtons[11].isWithin(x, y)) {
                    this.playButtonSound();
                    this.rightArrowPressed = true;
                    return;
                }

                if (this.shopButtons[12].isWithin(x, y)) {
                    this.playButtonSound();
                    this.buttonHeld = true;
                    return;
                }

                if (this.shopButtons[13].isWithin(x, y)) {
                    this.playButtonSound();
                    this.buyPressed = true;
                }

                return;
            }

            if (this.state == 5) {
                if (this.modeButtons[0].isWithin(x, y)) {
                    this.leftPressed = true;
                    this.playButtonSound();
                } else if (this.modeButtons[1].isWithin(x, y)) {
                    this.rightPressed = true;
                    this.playButtonSound();
                } else if (this.modeButtons[2].isWithin(x, y)) {
                    this.buttonHeld = true;
                    this.playButtonSound();
                }
            } else if (this.state == 7) {
                if (this.modeButtons[0].isWithin(x, y)) {
                    this.leftPressed = true;
                    this.playButtonSound();
                } else if (this.modeButtons[1].isWithin(x, y)) {
                    this.rightPressed = true;
                    this.playButtonSound();
                } else if (this.modeButtons[2].isWithin(x, y)) {
                    this.buttonHeld = true;
                    this.playButtonSound();
                }
            } else if (this.state == 2) {
                if (this.tileButtons[45].isWithin(x, y)) {
                    this.buttonHeld = true;
                    this.playButtonSound();
                }
            } else if (this.state == 4) {
                this.buttonHeld = true;
                this.playButtonSound();
            }
        }
    }

    /**
     * Shows the loading screen until loadProgress reaches 1 at 0.005 per frame, about 200 frames,
     * and after that draws nothing and returns true. drawBoard resets loadDone and loadProgress
     * when it fades back to the menu.
     */
    public boolean drawLoading(FontBatch batch) {
        if (!this.loadDone) {
            this.loadDone = false;
            batch.setColor(0.0F, 0.0F, 0.0F, 1.0F);
            batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            this.loadProgress += 0.005F;
            // Reveals the loading bar from the left as progress grows.
            batch.clip(GameState.designCenterX - 225, 0, (int)(loadingBar.getWidth() * this.loadProgress), GameState.designHeight);
            batch.drawImage(loadingBar, GameState.designCenterX - 225, GameState.designCenterY - 39.5F, loadingBar.getWidth(), loadingBar.getHeight(), 4);
            batch.restoreClip();
            if (this.loadProgress >= 1.0F) {
                this.loadDone = true;
            }

            // The frame pulses between alpha 0.5 and 1 at 0.05 per frame, 10 frames each way.
            batch.setColor(1.0F, 1.0F, 1.0F, this.loadingAlpha);
            batch.drawImageAligned(loadingFrame, GameState.designCenterX, GameState.designCenterY, 3);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            if (this.loadingRising) {
                this.loadingAlpha += 0.05F;
                if (this.loadingAlpha >= 1.0F) {
                    this.loadingAlpha = 1.0F;
                    this.loadingRising = false;
                }
            } else {
                this.loadingAlpha -= 0.05F;
                if (this.loadingAlpha <= 0.5F) {
                    this.loadingAlpha = 0.5F;
                    this.loadingRising = true;
                }
            }
        }

        return this.loadDone;
    }

    @Override
    public void update() {
        // justResumed is cleared on update, except during the logo.
        if (this.state != 0 && justResumed) {
            justResumed = false;
        }
    }

    /**
     * Acts on a release according to the state, then resets the press flags at the end; the
     * state-7 actions return before reaching that reset. Some releases act without a matching
     * press: the shop arrows and buttons, the coin-shop close and video buttons, the chat buttons,
     * the pickers' back button and any release in state 4.
     */
    @Override
    public void onTouchUp(float x, float y, int pointer) {
        if (JungleGame.landscape) {
            this.mapTouch(x, y);
            x = this.mappedTouch[0];
            y = this.mappedTouch[1];
        }

        if (this.state == 1) {
            for(int i = 0; i < 8; ++i) {
                if (this.menuButtons[i].isWithin(x, y) && this.hoverMenu == i) {
                    switch (this.hoverMenu) {
                        // Button 0 starts an offline game by playing the launch animation, which
                        // later opens state 5. Button 2 opens the shop of state 3, and button 4
                        // the panel of state 4.
                        case 0:
                            onlineMode = false;
                            this.launching = true;
                            break;
                        case 1:
                            this.platform.showRate();
                            break;
                        case 2:
                            this.setState(3);
                            break;
                        // Sound toggle: inputEnabled and musicEnabled are flipped together and
                        // saved before the music follows the new setting.
                        case 3:
                            GameState.inputEnabled = !GameState.inputEnabled;
                            JungleGame.musicEnabled = GameState.inputEnabled;
                            this.save();
                            if (!JungleGame.musicEnabled) {
                                this.stopMenuMusic();
                                break;
                            }

                            this.playMenuMusic();
                            break;
                        case 4:
                            this.setState(4);
                            break;
                        case 5:
                            this.platform.shareGame();
                            break;
                        case 6:
                            this.platform.showDetails();
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (this.state == 6) {
            for(int i = 0; i < 6; ++i) {
                // A coin pack is bought through platform.buy(i) only if the release is on the pack
                // that was pressed.
                if (this.coinButtons[i].isWithin(x, y) && this.selectedCoin == i) {
                    this.platform.buy(i);
                }
            }

            // Closing jumps shopSlideStep to the settled index so the slide-out plays in full from
            // there.
            if (this.coinButtons[7].isWithin(x, y)) {
                this.shopSlidingIn = false;
                this.shopSlideStep = this.slideOffsets.length - 1;
                this.nextState = 3;
            }

            if (this.coinButtons[9].isWithin(x, y)) {
                this.platform.showRewardedVideoAd("Show Reward Ad.");
            }
        } else if (this.state == 3) {
            for(int i = 0; i < 4; ++i) {
                if (this.shopButtons[i + 4].isWithin(x, y) && this.selectedSlot == i) {
                    // Pages 2 and 3 sell upgrade (page - 2)*4 + slot, limited by upgradeCount. It
                    // sells while the level is below unlockCosts[upgrade].length - 1, at
                    // unlockCosts[upgrade][level]. At level 2 with 500 coins and a cost of 300,
                    // 200 coins remain, the level becomes 3 and the save is written. Too few coins
                    // opens the shop dialog.
                    if (this.shopPage >= 2) {
                        int upgrade = (this.shopPage - 2) * 4 + this.selectedSlot;
                        if (upgrade < JungleGame.upgradeCount && JungleGame.monsters[upgrade].getCount() < JungleGame.unlockCosts[upgrade].length - 1) {
                            if (this.coins.getCount() >= JungleGame.unlockCosts[upgrade][JungleGame.monsters[upgrade].getCount()]) {
                                this.coins.subtract(JungleGame.unlockCosts[upgrade][JungleGame.monsters[upgrade].getCount()]);
                                JungleGame.monsters[upgrade].add(1);
                                this.save();
                            } else {
                                this.platform.showEnterShopDialog(TextConfig.notEnoughCoins);
                            }
                        }
                    } else {
                        // Pages 0 and 1: items 0 to 5 are consumables bought at itemPrices, and
                        // items 6 and 7 upgrade monsters[8] and monsters[9] under the same level
                        // limit.
                        int item = this.shopPage * 4 + this.selectedSlot;
                        if (item < 6) {
                            if (this.coins.getCount() >= JungleGame.itemPrices[item]) {
                                this.coins.subtract(JungleGame.itemPrices[item]);
                                JungleGame.itemCounts[item].add(1);
                                this.save();
                            } else {
                                this.platform.showEnterShopDialog(TextConfig.notEnoughCoins);
                            }
                        } else if (item == 6 && JungleGame.monsters[8].getCount() < JungleGame.unlockCosts[8].length - 1) {
                            if (this.coins.getCount() >= JungleGame.unlockCosts[8][JungleGame.monsters[8].getCount()]) {
                                this.coins.subtract(JungleGame.unlockCosts[8][JungleGame.monsters[8].getCount()]);
                                JungleGame.monsters[8].add(1);
                                this.save();
                            } else {
                                this.platform.showEnterShopDialog(TextConfig.notEnoughCoins);
                            }
                        } else if (item == 7 && JungleGame.monsters[9].getCount() < JungleGame.unlockCosts[9].length - 1) {
                            if (this.coins.getCount() >= JungleGame.unlockCosts[9][JungleGame.monsters[9].getCount()]) {
                                this.coins.subtract(JungleGame.unlockCosts[9][JungleGame.monsters[9].getCount()]);
                                JungleGame.monsters[9].add(1);
                                this.save();
                            } else {
                                this.platform.showEnterShopDialog(TextConfig.notEnoughCoins);
                            }
                        }
                    }
                }
            }

            // Arrows wrap the pages: left from page 0 goes to 3, and right from 3 goes to 0. Close
            // slides out to state 1 and the coin button slides out to state 6, both starting from
            // the settled step.
            if (this.shopButtons[10].isWithin(x, y)) {
                this.shopPage = (this.shopPage + this.pageCount - 1) % this.pageCount;
            } else if (this.shopButtons[11].isWithin(x, y)) {
                this.shopPage = (this.shopPage + 1) % this.pageCount;
            } else if (this.shopButtons[12].isWithin(x, y)) {
                this.slidingIn = false;
                this.slideStep = this.slideOffsets.length - 1;
                this.nextState = 1;
            } else if (this.shopButtons[13].isWithin(x, y)) {
                this.slidingIn = false;
                this.slideStep = this.slideOffsets.length - 1;
                this.nextState = 6;
            }

            System.out.println("menuOffsetIndex:" + this.slideStep);
        } else if (this.state == 5) {
            // The left or right choice needs its own press and sets boardMode before fading to the
            // board; the back button fades to the menu without one.
            if (this.leftPressed && this.modeButtons[0].isWithin(x, y)) {
                this.boardMode = 0;
                this.fading = true;
                this.fadeAmount = 0.0F;
                this.nextState = 2;
            } else if (this.rightPressed && this.modeButtons[1].isWithin(x, y)) {
                this.boardMode = 1;
                this.fading = true;
                this.fadeAmount = 0.0F;
                this.nextState = 2;
            } else if (this.modeButtons[2].isWithin(x, y)) {
                this.fading = true;
                this.fadeAmount = 0.0F;
                this.nextState = 1;
            }
        } else if (this.state == 8) {
            // Releases on entries 4, 9 and 10 do nothing. Entry 11 toggles chatMuted and posts a
            // system line only when an opponent is present, and entry 12 returns to the board of
            // state 2.
            if (!this.chatButtons[4].isWithin(x, y) && !this.chatButtons[9].isWithin(x, y) && !this.chatButtons[10].isWithin(x, y)) {
                if (this.chatButtons[11].isWithin(x, y)) {
                    if (this.opponentPresent) {
                        if (!this.chatMuted) {
                            this.chatMuted = true;
                            this.addChatMessage(3, "System", TextConfig.chatMutedMessage);
                        } else {
                            this.chatMuted = false;
                            this.addChatMessage(3, "System", TextConfig.chatUnmutedMessage);
                        }
                    } else {
                        this.platform.showToast("There is nobody else.");
                    }
                } else if (this.chatButtons[12].isWithin(x, y)) {
                    this.setState(2);
                } else if (!this.chatButtons[13].isWithin(x, y) && this.chatButtons[14].isWithin(x, y)) {
                }
            }
        } else if (this.state == 7) {
            // The left choice makes this player the host and fades to the board. The right choice
            // clears isHost and picks pendingLevel from Util.nextBoundedInt(90) without changing
            // state.
            if (this.leftPressed && this.modeButtons[0].isWithin(x, y)) {
                this.versusMode = 0;
                this.fading = true;
                this.fadeAmount = 0.0F;
                this.isHost = true;
                this.nextState = 2;
                return;
            }

            if (this.rightPressed && this.modeButtons[1].isWithin(x, y)) {
                this.versusMode = 1;
                this.isHost = false;
                this.pendingLevel = Util.nextBoundedInt(90);
                return;
            }

            if (this.modeButtons[2].isWithin(x, y)) {
                this.fading = true;
                this.fadeAmount = 0.0F;
                this.nextState = 1;
                return;
            }
        } else if (this.state == 2) {
            if (this.buttonHeld && this.tileButtons[45].isWithin(x, y)) {
                this.fading = true;
                this.fadeAmount = 0.0F;
                this.nextState = 1;
            } else {
                // The fling speed is 40*scrollX divided by the time since the last drag, with that
                // time capped at 100 ms, so scrollX -120 after 100 ms gives -48. Only the positive
                // side is capped at 50, and drawBoard uses the absolute value.
                long elapsed = System.currentTimeMillis() - this.touchTime;
                long duration = elapsed > 100L ? 100L : elapsed;
                this.flingSpeed = 40.0F * (float)this.scrollX / (float)duration;
                if (this.flingSpeed > 50.0F) {
                    this.flingSpeed = 50.0F;
                }

                for(int i = 0; i < LevelData.levelsPerScene; ++i) {
                    // A tap counts only when the release is within 10 px on each axis of
                    // GameState.releaseX/releaseY, the point drawBoard measures the drag from. A
                    // swipe that ends on a tile therefore does not open it.
                    if (Math.abs(GameState.releaseX - x) < 10.0F && Math.abs(GameState.releaseY - y) < 10.0F && this.tileButtons[i].isWithin(x, y)) {
                        // A tile opens on the hard board only if its normal level is cleared
                        // (above 0), and on the normal board if it is open (0 or more).
                        if (this.boardMode == 1 && JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] > 0 || this.boardMode == 0 && JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] >= 0) {
                            // Coin levels charge bonusValues[rowIndex / 2] and play the coin sound
                            // before the level is set; without enough coins only a hint is shown.
                            if (LevelData.lockedLevels[LevelData.levelsPerScene * this.rowIndex + i]) {
                                if (this.coins.getCount() >= JungleGame.bonusValues[this.rowIndex / 2]) {
                                    this.coins.subtract(JungleGame.bonusValues[this.rowIndex / 2]);
                                    SoundPlayer.playByName("catch_coin");
                                    // A coin level charges the shared price of its row pair. The
                                    // second argument always works out to i, the column.
                                    this.host.loadingScreen.setLevel(this.rowIndex, (LevelData.levelsPerScene * this.rowIndex + i) % LevelData.levelsPerScene, this.boardMode);
                                    this.showToast(TextConfig.goldenLockHint.replace("*", "" + JungleGame.bonusValues[this.rowIndex / 2]));
                                    // Online, the tap only stores the board index; offline, it
                                    // starts the load at once.
                                    if (onlineMode) {
                                        this.pendingLevel = LevelData.levelsPerScene * this.rowIndex + i;
                                    } else {
                                        this.startPendingLevel();
                                    }
                                } else {
                                    this.showToast(TextConfig.needCoinsHint);
                                }
                            } else {
                                this.host.loadingScreen.setLevel(this.rowIndex, (LevelData.levelsPerScene * this.rowIndex + i) % LevelData.levelsPerScene, this.boardMode);
                                if (onlineMode) {
                                    this.pendingLevel = LevelData.levelsPerScene * this.rowIndex + i;
                                } else {
                                    this.startPendingLevel();
                                }
                            }
                        }

                        // These conditions are the opposite of the open check above, so a tap that
                        // fails that check gets one of these hints.
                        if (this.boardMode == 1 && JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] <= 0) {
                            this.showToast(TextConfig.finishClassicHint);
                        } else if (this.boardMode == 0 && JungleGame.starRecords[LevelData.levelOrderMap[LevelData.levelsPerScene * this.rowIndex + i]] < 0) {
                            this.showToast(TextConfig.finishPreviousHint);
                        }
                    }
                }
            }
        } else if (this.state == 4) {
            // Any release in state 4 starts the panel's slide-out toward the menu.
            this.slidingIn = false;
            this.slideStep = this.slideOffsets.length - 1;
            this.nextState = 1;
        }

        this.sendPressed = false;
        this.voicePressed = false;
        this.backPressed = false;
        this.helpPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.leftArrowPressed = false;
        this.rightArrowPressed = false;
        this.buttonHeld = false;
        this.buyPressed = false;
        this.hoverMenu = -1;
        this.selectedSlot = -1;
        this.selectedCoin = -1;
    }

    void initSparkle(int index) {
        // The ranges come from RandomUtil.randomRange: x 10..480, y 150..790, rise in tenths (about 1
        // to 2), drift in hundredths (about -0.4 to 0.4), angle 0..360.
        this.sparkles[index][0] = (float)RandomUtil.randomRange(10, 480);
        this.sparkles[index][1] = (float)RandomUtil.randomRange(150, 790);
        this.sparkles[index][2] = (float)RandomUtil.randomRange(10, 21) / 10.0F;
        this.sparkles[index][3] = (float)RandomUtil.randomRange(-40, 41) / 100.0F;
        this.sparkles[index][4] = (float)RandomUtil.randomRange(0, 360);
    }

    /**
     * Adds one TowerSprite every eight ticks, when tick % 8 is 3, within 120 px of button 0 on
     * each axis; over 80 frames that is 10 sprites.
     */
    public void spawnParticles(FontBatch batch) {
        ++this.tick;
        if (this.tick % 8 == 3) {
            sprites.addElement(new TowerSprite(22, this.menuButtons[0].getCenterX() + (float)RandomUtil.randomRange(-120, 120), this.menuButtons[0].getCenterY() + (float)RandomUtil.randomRange(-120, 120)));
        }
    }

    /**
     * Loads every sheet the menu draws and reads the control rectangles from keyframes of fixed
     * frames: 0 for menu buttons, 19 for the pickers, 18 for the panel, 24 for the board, 44 for
     * chat, and UI_Shop frames 0 and 10 for the two shops. Ad requests are enabled unless ads were
     * removed, and the sparkles are reseeded.
     */
    public void loadResources() {
        if (!JungleGame.adsRemoved) {
            JungleScreen.instance.platform.setEnableAdRequest(true);
        } else {
            JungleScreen.instance.platform.setEnableAdRequest(false);
        }

        // On a return to the menu the players of the last load are released once the new ones hold
        // the shared sheets.
        AnimationPlayer[] previous = {this.coverSheetA, this.coverSheetB, this.coverSheetC, this.coverSheetD, this.coverSheetE, this.coverSheetF, this.coverSheetG, this.coverSheetH, this.coverSheetI, this.shopSheet, this.loadingSheet, this.ballsSheet, this.skillsSheet};
        // Nine separate players load the same UI_Cover sheet. Each keeps its own frameIndex, so
        // each decorative animation advances on its own.
        this.coverSheetA = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetA.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetF = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetF.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetC = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetC.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetD = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetD.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetH = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetH.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetB = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetB.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetG = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetG.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetI = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetI.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.coverSheetE = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
        this.coverSheetE.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.menuButtons = this.coverSheetA.getFrame(0).getKeyframes();
        this.modeButtons = this.coverSheetA.getFrame(19).getKeyframes();
        this.menuItems = this.coverSheetA.getFrame(18).getKeyframes();
        this.tileButtons = this.coverSheetA.getFrame(24).getKeyframes();
        this.chatButtons = this.coverSheetA.getFrame(44).getKeyframes();
        this.shopSheet = new AnimationPlayer(GameConfig.resPath + "UI_Shop", true, true);
        this.shopSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.shopButtons = this.shopSheet.getFrame(0).getKeyframes();
        this.coinButtons = this.shopSheet.getFrame(10).getKeyframes();
        this.loadingSheet = new AnimationPlayer(GameConfig.resPath + "UI_Loading", true, true);
        this.loadingSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.ballsSheet = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
        this.skillsSheet = new AnimationPlayer(GameConfig.resPath + "Skills", true, true);
        this.skillsSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        for(AnimationPlayer sheet : previous) {
            if (sheet != null) {
                sheet.release();
            }
        }

        for(int i = 0; i < this.sparkles.length; ++i) {
            this.initSparkle(i);
        }
    }

    /**
     * Hides the banner on every call, then acts only when the state changes. States 3, 4, 5 and 7
     * restart their slide-in from step 0. State 2 stops any fade and starts the board at full
     * black so it fades in, 6 picks an ad notice, and 8 enters online mode with a fresh chat.
     * Other targets and repeated calls end by clearing the particle list.
     */
    public void setState(int newState) {
        JungleScreen.instance.platform.showBannerAd(false);
        if (this.state != newState) {
            this.state = newState;
            if (newState != 1) {
                if (newState == 3 || newState == 5 || newState == 7) {
                    this.slidingIn = true;
                    this.slideStep = 0;
                    return;
                }

                if (newState == 2) {
                    this.fading = false;
                    this.fadeAmount = 1.0F;
                    return;
                }

                if (newState == 4) {
                    this.slidingIn = true;
                    this.slideStep = 0;
                    return;
                }

                if (newState == 6) {
                    this.adIndex = Util.nextBoundedInt(TextConfig.adNotices.length);
                    return;
                }

                if (newState == 8) {
                    // Entering state 8 resets the online flags and the three chat lists, then
                    // posts four system lines with sender id 3.
                    onlineMode = true;
                    this.remoteReady = false;
                    this.chatEnabled = true;
                    this.opponentPresent = false;
                    this.chatLines.clear();
                    this.chatIds.clear();
                    this.chatNames.clear();
                    this.addChatMessage(3, "System", TextConfig.welcomeMessage);
                    this.addChatMessage(3, "System", TextConfig.rulesMessage);
                    this.addChatMessage(3, "System", TextConfig.readyHint);
                    this.addChatMessage(3, "System", TextConfig.goodLuck);
                    return;
                }
            }
        }

        sprites.clear();
    }

    /**
     * Resets the upgrade and item counters, with items at 3 each, before reading, so a missing or
     * unreadable save starts fresh. The save is read in the order save() writes it. iOS uses
     * SaveWriter and other platforms LocalSaveWriter, both with the same folder and name.
     */
    public void loadSave() {
        try {
            for(int i = 0; i < JungleGame.monsters.length; ++i) {
                JungleGame.monsters[i] = new ScaledCounter();
            }

            for(int i = 0; i < JungleGame.itemCounts.length; ++i) {
                JungleGame.itemCounts[i] = new ScaledCounter();
            }

            for(int i = 0; i < JungleGame.itemCounts.length; ++i) {
                JungleGame.itemCounts[i].setCount(3);
            }

            SaveWriter saveWriter;
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                saveWriter = new SaveWriter("jungle/temple2/", "jungle_temple");
            } else {
                saveWriter = new LocalSaveWriter("jungle/temple2/", "jungle_temple");
            }

            // A missing file, or an error while checking for it, leaves the defaults in place.
            try {
                if (!saveWriter.exists()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(saveWriter.readBytes()));
            // levelCount comes from the file. If it exceeds the arrays, the
            // ArrayIndexOutOfBoundsException is caught below; values read before it stay, and
            // everything after it keeps its default.
            int levelCount = stream.readInt();

            for(int i = 0; i < levelCount; ++i) {
                JungleGame.starRecords[i] = stream.readInt();
                JungleGame.timedStars[i] = stream.readInt();
            }

            // Scores are stored three per level, interleaved between scoreBuffer and
            // timedTopScores.
            for(int i = 0; i < levelCount * 3; ++i) {
                JungleGame.scoreBuffer[i] = stream.readInt();
                JungleGame.timedTopScores[i] = stream.readInt();
            }

            this.coins.setCount(stream.readInt());

            for(int i = 0; i < JungleGame.monsters.length; ++i) {
                JungleGame.monsters[i].setCount(stream.readInt());
            }

            // Negative item counts read from the file are raised to 0.
            for(int i = 0; i < JungleGame.itemCounts.length; ++i) {
                JungleGame.itemCounts[i].setCount(stream.readInt());
                if (JungleGame.itemCounts[i].getCount() < 0) {
                    JungleGame.itemCounts[i].setCount(0);
                }
            }

            // activeUpgrade is derived from the level of monsters[9] through upgradeTable; save()
            // recomputes it the same way after purchases.
            JungleGame.activeUpgrade = JungleGame.upgradeTable[JungleGame.monsters[9].getCount()];
            GameState.inputEnabled = stream.readBoolean();
            JungleGame.musicEnabled = stream.readBoolean();
            JungleGame.adsRemoved = stream.readBoolean();
            JungleGame.lastRateDay = stream.readInt();
            storedCount = stream.readInt();
            storedTotal = stream.readInt();
            JungleGame.rated = stream.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes must follow the order loadSave reads. The trailing flag records rated or rateShown.
     */
    public void save() {
        // Opens the same store loadSave() reads, chosen by the same platform test.
        SaveWriter saveWriter;
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            saveWriter = new SaveWriter("jungle/temple2/", "jungle_temple");
        } else {
            saveWriter = new LocalSaveWriter("jungle/temple2/", "jungle_temple");
        }

        // The level count is written as starRecords.length and drives the loops here and in
        // loadSave().
        saveWriter.writeInt(JungleGame.starRecords.length);

        for(int i = 0; i < JungleGame.starRecords.length; ++i) {
            saveWriter.writeInt(JungleGame.starRecords[i]);
            saveWriter.writeInt(JungleGame.timedStars[i]);
        }

        for(int i = 0; i < JungleGame.starRecords.length * 3; ++i) {
            saveWriter.writeInt(JungleGame.scoreBuffer[i]);
            saveWriter.writeInt(JungleGame.timedTopScores[i]);
        }

        saveWriter.writeInt(this.coins.getCount());

        for(int i = 0; i < JungleGame.monsters.length; ++i) {
            saveWriter.writeInt(JungleGame.monsters[i].getCount());
        }

        for(int i = 0; i < JungleGame.itemCounts.length; ++i) {
            saveWriter.writeInt(JungleGame.itemCounts[i].getCount());
        }

        saveWriter.writeBoolean(GameState.inputEnabled);
        saveWriter.writeBoolean(JungleGame.musicEnabled);
        saveWriter.writeBoolean(JungleGame.adsRemoved);
        saveWriter.writeInt(JungleGame.lastRateDay);
        saveWriter.writeInt(storedCount);
        saveWriter.writeInt(storedTotal);
        saveWriter.writeBoolean(JungleGame.rated || this.rateShown);

        saveWriter.save();
        // Refreshes activeUpgrade so an upgrade just bought in state 3 applies without a reload.
        JungleGame.activeUpgrade = JungleGame.upgradeTable[JungleGame.monsters[9].getCount()];
    }

    /**
     * Shows the rate dialog when the player has not rated, it was not shown yet, and at least
     * three day numbers have passed, e.g. 45335 - 45332. Because months count as 30 days, the last
     * day of month 0 (0*30 + 31) and the first of month 1 (30 + 1) share day number 31. today is
     * fixed at construction, while lastRateDay takes the current date.
     */
    public void maybeShowRateDialog() {
        if (!JungleGame.rated && !this.rateShown && this.today - JungleGame.lastRateDay >= 3) {
            this.platform.showRateDialog();
            Date date = new Date();
            int dayBase = date.getYear() * 365 + date.getMonth() * 30;
            JungleGame.lastRateDay = date.getDate() + dayBase;
            this.save();
        }
    }

    /**
     * onTouchUp has already passed the level to host.loadingScreen.setLevel; this only starts the
     * switch to the loading screen.
     */
    public void startPendingLevel() {
        if (!GameScreen.loading) {
            GameScreen.loading = true;
            GameScreen.loadProgress = 0;
            GameScreen.loadTarget = 100;
            // While GameScreen.loading is set, further calls do nothing. Progress restarts at 0 of
            // 100.
            this.host.switchScreen(this.host.loadingScreen, -1, true, true, false);
        }
    }
}
