/*
 * A tile-map character that turns, queues moves, collides and animates. moveUp, moveDown, moveLeft
 * and moveRight only turn the marble (when idle) if it faces elsewhere; once it faces that way
 * they add stepSize to pendingDx or pendingDy after checking target tiles with level.isWalkable.
 * advance then drains those amounts by getSpeed pixels per call, lets tryMove undo steps that
 * overlap other collidable marbles in level.spriteList, extends the trail when recordsPath is set,
 * and always ends with updateAnimation and updateCell. draw paints the body, lazily loaded task
 * and emotion players, and a debug tile and path overlay. The level field must be set before
 * advance moves anything, because tryMove reads the field rather than advance's argument.
 */
package com.nordelor.marble2.sprite2;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.pathing.PathFinder;
import com.nordelor.marble2.util.Rect;
import com.nordelor.marble2.util.TextPainter;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.movement.Mover;
import com.nordelor.marble2.movement.MoverFactory;

import java.util.Vector;

public class Marble extends MapSprite {
    /**
     * Links used by MarbleChain; tryMove walks level.spriteList through next, and sortByBottom
     * rebuilds prev.
     */
    public Marble next;
    public Marble prev;
    /**
     * setFollower gives the follower new trail vectors and turns on its recordsPath.
     */
    public Marble follower;

    public TileMap level;
    public PathFinder grid;

    /**
     * Boxed float positions appended by advance and trimmed to about one tile of travel;
     * setPosition restarts them at the new point.
     */
    public Vector trailX;
    public Vector trailY;

    public boolean recordsPath;

    public String label;
    public float speed;

    public boolean finished;
    public boolean cellChanged;

    public int tileX;
    public int tileY;

    // 0 down, 1 up, 2 left, 3 right
    public int direction;
    /**
     * Each entry packs a tile column in the low 16 bits and a row in the high 16 bits, as the
     * debug drawing unpacks it; stepCount indexes the next entry.
     */
    public int[] path;
    public int stepCount;

    public boolean hasEmotion;

    public int emotion;

    public AnimationPlayer bodyAnim;
    public AnimationPlayer emoAnim;
    public AnimationPlayer taskAnim;

    public int taskType;

    public Mover behavior;

    /**
     * Pixels still to travel: move methods add stepSize, advance removes at most getSpeed per
     * call, and a remainder smaller than that is taken whole.
     */
    public float pendingDx;
    public float pendingDy;
    public float stepSize;

    /**
     * 0 or 1 as set by advance; it is the second index into frameTable.
     */
    protected int moved;

    protected float prevX;
    protected float prevY;

    /**
     * Tile distance below which the non-pixel test in overlaps counts two marbles as touching.
     */
    public int separation;

    /**
     * Set by playFrames and cleared by restoreAnimFrame once the played action ends; while set,
     * isIdle is false so changeDirection does nothing.
     */
    private boolean busy;
    private boolean collidable;

    private boolean pixelCollision;
    private int lastDirection;
    private int savedFrame;

    /**
     * Rows by direction, columns by moved, giving the body action that updateAnimation selects.
     */
    private int[][] frameTable;

    /**
     * Extra look-ahead pixels added to stepSize by directionOffset.
     */
    private int margin;

    public Marble() {
    }

    @Override
    public void release() {
        if (taskAnim != null) {
            taskAnim.release();
            taskAnim = null;
        }

        if (emoAnim != null) {
            emoAnim.release();
            emoAnim = null;
        }

        if (bodyAnim != null) {
            bodyAnim.release();
            bodyAnim = null;
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        updateCell();

        // A jump restarts the trail with only the new point, and setLastPos records it too.
        if (trailX != null) {
            trailX.removeAllElements();
            trailY.removeAllElements();

            trailX.addElement(x);
            trailY.addElement(y);
        }

        setLastPos(x, y);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // Unlike changeDirection this ignores busy and always switches the body to the action
        // numbered by direction.
        bodyAnim.advance(this.direction, -1);
    }

    public void playFrames(int frameIndex, int loop) {
        // Remembered so restoreAnimFrame can return to this action once the played one finishes.
        savedFrame = bodyAnim.animIndex;
        busy = true;
        bodyAnim.advance(frameIndex, loop);
    }

    /**
     * Signed look-ahead in pixels: up and left negative, down and right positive, any other value
     * 0. With stepSize 4 and margin 2, up gives -6.
     */
    private float directionOffset(int direction) {
        float offset = 0;

        switch (direction) {
            case 1:
                offset = -stepSize - margin;
                break;
            case 0:
                offset = stepSize + margin;
                break;
            case 2:
                offset = -stepSize - margin;
                break;
            case 3:
                offset = stepSize + margin;
                break;
        }

        return offset;
    }

    public void moveDown(TileMap level, boolean free) {
        // A call facing another way only turns (when idle); movement is queued from the next call
        // on.
        if (direction != 0) {
            changeDirection(0);
        } else {
            int col = (int) x / TileMap.tileSize;
            int row = (int) getBottom() / TileMap.tileSize;

            int ox = (int) x % TileMap.tileSize;
            int oy = (int) getBottom() % TileMap.tileSize;

            if (row < level.getRows()) {
                // Example with tileSize 16: oy 12, stepSize 4, margin 0 gives 16, not below 16, so
                // the row below must be walkable.
                float neighbor = oy + directionOffset(0);

                if (neighbor < TileMap.tileSize) {
                    pendingDy += stepSize;
                } else {
                    // try passing into cell
                    if (level.isWalkable(this, col, row + 1)) {
                        pendingDy += stepSize;
                    } else if (free) {
                        // With free set the marble slides around a blocked cell: the left half of
                        // its tile checks the cell down-left and nudges left, the right half
                        // checks down-right and nudges right; exactly half does nothing.
                        if (ox < (TileMap.tileSize >> 1) && col > 0
                                && level.isWalkable(this, col - 1, row + 1)) {
                            pendingDx -= stepSize;
                        } else if (ox > (TileMap.tileSize >> 1)
                                && col < level.columns - 1) {
                            col++;
                            row++;

                            if (level.isWalkable(this, col, row)) {
                                pendingDx += stepSize;
                            }
                        }
                    }
                }
            }
        }
    }

    public void drawLabel(FontBatch batch) {
        // Skipped for a null or empty label or when showLabels is off.
        if (GameConfig.showLabels && label != null && !label.equals("")) {
            batch.setColor(0xffffffff);
            // centered near the top of the screen
            TextPainter.drawText(batch, label, GameState.designWidth >> 1,
                    5.0F + GameConfig.lineHeight, 17);
        }
    }

    @Override
    public final void draw(FontBatch batch, float cameraX, float cameraY) {
        if (GameConfig.debugOverlay) {
            batch.setColor(0x8800ff00);
            // Highlights the current tile with a 2-pixel border.
            batch.fillRect(tileX * TileMap.tileSize + cameraX - 2, tileY
                            * TileMap.tileSize + cameraY - 2, TileMap.tileSize + 4,
                    TileMap.tileSize + 4);

            // debug output of path
            if (path != null) {
                batch.setColor(0xffff0000);
                for (int i = 0; i < path.length - 1; i++) {
                    // Each segment joins the centres of two consecutive path tiles.
                    batch.drawLine((path[i] & 0xffff) * TileMap.tileSize + (TileMap.tileSize >> 1)
                            + cameraX, (path[i] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1)
                            + cameraY, (path[i + 1] & 0xffff) * TileMap.tileSize + (TileMap.tileSize >> 1)
                            + cameraX, (path[i + 1] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1)
                            + cameraY);
                }
            }
        }

        if (isVisible()) {
            drawBody(batch, cameraX, cameraY);

            // taskType 0 means no task; other values select action taskType - 1 of the lazily
            // loaded Task player.
            if (taskType != 0) {
                if (taskAnim == null)
                    taskAnim = new AnimationPlayer(
                            new StringBuilder(String.valueOf(GameConfig.resPath)).append("Task")
                                    .toString());

                taskAnim.advance(taskType - 1, -1);
                taskAnim.drawAt(batch, x + cameraX,
                        getBottom() + cameraY - height);
            }

            if (hasEmotion) {
                if (emoAnim == null)
                    emoAnim = new AnimationPlayer(
                            new StringBuilder(String.valueOf(GameConfig.resPath)).append("Emo")
                                    .toString());

                emoAnim.advance(emotion, 1);
                emoAnim.drawAt(batch, x + cameraX, getBottom() + cameraY - height);
                // A finished emotion clears hasEmotion and frees its player, so the next
                // showEmotion loads it anew.
                if (emoAnim.isDone()) {
                    hasEmotion = false;

                    emoAnim.release();
                    emoAnim = null;
                }
            }
        }
    }

    @Override
    public boolean intersects(float x, float y, float widthSize, float heightSize) {
        // x is treated as the horizontal centre with half the width each side, and since getBottom
        // minus bottomMargin is y, the vertical span is y - height to y. Example: x 50 and width
        // 20 cover 40 to 60.
        return (this.x + (width >> 1) >= x)
                && (this.x - (width >> 1) <= x + widthSize)
                && (getBottom() - bottomMargin >= y)
                && (getBottom() - bottomMargin - height <= y + heightSize);
    }

    protected boolean isBlocked(TileMap level) {
        // Never blocks here; a subclass can override it to skip movement in advance.
        return false;
    }

    public boolean isNearby(Marble sprite) {
        // Ahead on the facing axis and closer than GameConfig.tileSize pixels, using the truncated
        // distance.
        return isAhead(sprite)
                && distanceTo(sprite) < GameConfig.tileSize;
    }

    public boolean isNeighbor(Marble marble, TileMap level) {
        // True when any of the four cells beside this marble's tile is walkable for the given
        // marble.
        return level.isWalkable(marble, tileX - 1, tileY)
                || (level.isWalkable(marble, tileX + 1, tileY))
                || (level.isWalkable(marble, tileX, tileY - 1))
                || (level.isWalkable(marble, tileX, tileY + 1));
    }

    protected void setLastPos(float x, float y) {
        prevX = x;
        prevY = y;
    }

    public void changeDirection(int direction) {
        if (isIdle()) {
            this.direction = direction;
        }
    }

    public final void advance(TileMap level) {
        if (!isBlocked(level)) {
            // Behavior only runs once pending movement is used up, so it queues the next move
            // after the last one ends.
            if (isStationary() && behavior != null) {// decides behavior when
                // empty
                behavior.step(level);
            }

            int direction;

            float oldX = x;
            float oldY = y;
            float tx = x;
            float ty = y;

            // Magnitudes taken before draining decide the dominant axis for lastDirection.
            float rdx = Math.abs(pendingDx), rdy = Math.abs(pendingDy);

            // updates x and y
            float delta = getSpeed();

            // Example with speed 4: pendingDy 10 moves 4, then 4 again, then the remaining 2 in
            // one step with direction taken from lastDirection.
            if (pendingDy >= delta) {
                ty += delta;
                level.markDirty(this, true);

                pendingDy -= delta;

                direction = 0;
                moved = 1;

                // On a tie both axes write lastDirection and the horizontal branch, running later,
                // wins.
                if (rdy - rdx >= 0)
                    lastDirection = direction;
            } else if (pendingDy <= -delta) {
                ty -= delta;
                level.markDirty(this, false);

                pendingDy += delta;

                direction = 1;
                moved = 1;

                if (rdy - rdx >= 0)
                    lastDirection = direction;
            } else if (pendingDy > 0) {
                ty += pendingDy;
                pendingDy = 0;

                direction = lastDirection;
                moved = 1;
            } else if (pendingDy - 0 < 0) {
                ty += pendingDy;
                pendingDy = 0;

                direction = lastDirection;
                moved = 1;
            } else {
                // No vertical movement: direction 0 and moved 0 unless the horizontal branch
                // overrides them.
                direction = 0;
                moved = 0;
            }

            if (pendingDx >= delta) {
                tx += delta;

                pendingDx -= delta;

                moved = 1;

                if (rdx >= rdy) {
                    direction = 3;
                    lastDirection = direction;
                }
            } else if (pendingDx <= -delta) {
                tx -= delta;
                pendingDx += delta;

                moved = 1;

                if (rdx >= rdy) {
                    direction = 2;
                    lastDirection = direction;
                }
            } else if (pendingDx > 0) {
                tx += pendingDx;
                pendingDx = 0;

                direction = lastDirection;
                moved = 1;
            } else if (pendingDx < 0) {
                tx += pendingDx;
                pendingDx = 0;

                direction = lastDirection;
                moved = 1;
            }
            // Applied only when idle; a busy marble keeps its facing.
            changeDirection(direction);

            // applies the move unless another marble blocks it
            if (moved == 1) {
                // tryMove has already placed the marble at the target or restored it; these lines
                // repeat that result.
                if (tryMove(oldX, oldY, tx, ty)) {
                    x = tx;
                    y = ty;

                    if (recordsPath) {
                        trailX.addElement(tx);
                        trailY.addElement(ty);

                        // Keeps about one tile of travel: tileSize 16 and speed 4 keep 4 points,
                        // dropping the oldest.
                        if (trailX.size() > TileMap.tileSize / delta) {
                            trailX.removeElementAt(0);
                            trailY.removeElementAt(0);
                        }
                    }

                    // The camera follows the marble whose typeId equals GameState.followTypeId.
                    if (GameState.followTypeId == typeId)
                        level.needsCameraCenter = true;
                } else {
                    x = oldX;
                    y = oldY;
                }
            }
        }
        // Both run on every call, even when blocked or not moving.
        updateAnimation(level);
        updateCell();
    }

    public void moveLeft(TileMap level, boolean free) {
        if (direction != 2) {
            changeDirection(2);
        } else {
            int col = (int) x / TileMap.tileSize;
            int row = (int) getBottom() / TileMap.tileSize;

            int ox = (int) x % TileMap.tileSize;
            int oy = (int) getBottom() % TileMap.tileSize;

            if (col > -1) {// can't leave the left boundary
                float neighbor = ox
                        + directionOffset(2);

                // Example: ox 3, stepSize 4, margin 0 gives -1, so the step leaves the tile and
                // col - 1 must be walkable; inside the tile it moves only when col is above 0.
                if (neighbor < 0.0f) {
                    // try passing into cell
                    if (level.isWalkable(this, col - 1, row)) {
                        pendingDx -= stepSize;
                    } else if (free) {
                        // Free sliding: the upper half checks up-left and nudges up, the lower
                        // half checks down-left and nudges down.
                        if (oy < (TileMap.tileSize >> 1) && row > 0
                                && level.isWalkable(this, col - 1, row - 1)) {
                            pendingDy -= stepSize;
                        } else if (oy > (TileMap.tileSize >> 1)
                                && row < level.rows - 1) {
                            col--;
                            row++;

                            if (level.isWalkable(this, col, row)) {
                                pendingDy += stepSize;
                            }
                        }
                    }
                } else if (col > 0) {
                    pendingDx -= stepSize;
                }
            }
        }
    }

    public void drawBody(FontBatch batch, float cameraX, float cameraY) {
        // Drawn at the foot line, since getBottom is y plus bottomMargin.
        bodyAnim.drawAt(batch, x + cameraX, getBottom() + cameraY);
    }

    protected boolean tryMove(float oldX, float oldY, float newX, float newY) {
        // The marble is placed at the target first so overlaps compares the new position; a hit
        // restores the old one.
        x = newX;
        y = newY;

        Marble marble = level.spriteList.head;

        if (isCollidable()) {
            while (marble != null) {
                // blocked by another collidable marble?
                if (marble.isCollidable() && !equals(marble) && marble.overlaps(this)) {
                    x = oldX;
                    y = oldY;
                    return false;
                }
                marble = marble.next;
            }
        }

        return true;
    }

    /**
     * True when grid returns a path to the pixel position; the path is stored on this marble.
     */
    public boolean findPathTo(int targetX, int targetY) {
        return grid.findPath(this, targetX, targetY) != null;
    }

    public boolean overlaps(Marble marble) {
        boolean overlaps = false;

        // Pixel mode compares copies of both current frames' keyframes; otherwise both tile-unit
        // gaps must be below separation.
        if (pixelCollision) {
            Keyframe[] mine = bodyAnim.getCurrentFrame()
                    .copyKeyframes(), theirs = marble.bodyAnim.getCurrentFrame()
                    .copyKeyframes();
            overlaps = AnimationPlayer.collides(mine, x, y, 0, theirs,
                    marble.x, marble.y, 0);
        } else {
            // Example with tileSize 16 and separation 2: x 40 and 56 differ by 1 tile, giving -1,
            // so rows are tested too; separation 0 never overlaps.
            float columns = Math.abs(marble.x / TileMap.tileSize
                    - x / TileMap.tileSize)
                    - separation;

            if (columns < 0) {
                float rows = Math.abs(marble.y / TileMap.tileSize
                        - y / TileMap.tileSize)
                        - separation;
                if (rows < 0) {
                    overlaps = true;
                }
            }
        }
        return overlaps;
    }

    public void reset() {
        // Clears movement and path but keeps behavior.
        clearPending();
        path = null;
        stepCount = 0;
    }

    public void setBehavior(int behaviorType) {
        // Reset first so the new mover does not inherit queued movement or an old path.
        reset();
        behavior = MoverFactory.create(behaviorType, this);
    }

    protected void updateAnimation(TileMap level) {
        // A played action replays each tick and the saved action returns once it is finished.
        if (busy) {
            bodyAnim.replay();

            if (bodyAnim.isDone()) {
                restoreAnimFrame();
            }
        } else if (frameTable != null) {
            // direction must be 0..3 here, or the table index fails. Without a table the body
            // keeps the action that setDirection or playFrames chose.
            bodyAnim.advance(frameTable[direction][moved], -1);
        }
    }

    public void moveRight(TileMap level, boolean free) {
        if (direction != 3) {
            changeDirection(3);
        } else {
            int col = (int) x / TileMap.tileSize;
            int row = (int) getBottom() / TileMap.tileSize;

            int ox = (int) x % TileMap.tileSize;
            int oy = (int) getBottom() % TileMap.tileSize;

            // Inside the tile the step is queued without checking the next column; only a step
            // leaving the tile checks col + 1.
            if (col < level.getColumns()) {// can't leave the right boundary
                float neighbor = ox
                        + directionOffset(3);

                if (neighbor < TileMap.tileSize) {
                    pendingDx += stepSize;
                } else {
                    // try passing into cell
                    if (level.isWalkable(this, col + 1, row)) {
                        pendingDx += stepSize;
                    } else if (free) {
                        if (oy < (TileMap.tileSize >> 1) && row > 0
                                && level.isWalkable(this, col + 1, row - 1)) {
                            pendingDy -= stepSize;
                        } else if (oy > (TileMap.tileSize >> 1)
                                && row < level.rows - 1) {
                            col++;
                            row++;

                            if (level.isWalkable(this, col, row)) {
                                pendingDy += stepSize;
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isAhead(Marble sprite) {
        boolean ahead = true;

        // Only the facing axis is compared, strictly: facing down, a marble with larger y is ahead
        // even far to the side; other directions give false.
        switch (direction) {
            case 0:
                if (sprite.y > y)
                    return ahead;
                break;
            case 1:
                if (sprite.y < y)
                    return ahead;
                break;
            case 2:
                if (sprite.x < x)
                    return ahead;
                break;
            case 3:
                if (sprite.x > x)
                    return ahead;
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public float getBottom() {
        // Unlike MapSprite, height is not added: a marble's y is its foot line.
        return y + bottomMargin;
    }

    public int distanceTo(Marble sprite) {
        // Euclidean pixel distance, truncated toward zero by the cast.
        return (int) Math.sqrt((x - sprite.x) * (x - sprite.x) + (y - sprite.y)
                * (y - sprite.y));
    }

    public void showEmotion(int emotion) {
        // Only flags the emotion; draw loads and plays it.
        hasEmotion = true;
        this.emotion = emotion;
    }

    public void moveUp(TileMap level, boolean free) {
        if (direction != 1) {
            changeDirection(1);
        } else {
            int col = (int) x / TileMap.tileSize;
            int row = (int) getBottom() / TileMap.tileSize;

            int ox = (int) x % TileMap.tileSize;
            int oy = (int) getBottom() % TileMap.tileSize;

            // At row 0 nothing is queued once the marble faces up.
            if (row > 0) {
                float neighbor = oy + directionOffset(1);

                if (neighbor < 0) {
                    // try passing into cell
                    if (level.isWalkable(this, col, row - 1)) {
                        pendingDy -= stepSize;
                    } else if (free) {
                        if (ox < (TileMap.tileSize >> 1) && col > 0
                                && level.isWalkable(this, col - 1, row - 1)) {
                            pendingDx -= stepSize;
                        } else if (ox > (TileMap.tileSize >> 1)
                                && col < level.columns - 1) {
                            col++;
                            row--;

                            if (level.isWalkable(this, col, row)) {
                                pendingDx += stepSize;
                            }
                        }
                    }
                } else {
                    // Inside the tile the upward step is queued without a walkability check.
                    pendingDy -= stepSize;
                }
            }
        }
    }

    public void setFollower(Marble follower) {
        this.follower = follower;

        if (follower != null) {
            // Each call gives the follower fresh vectors, dropping any trail it had.
            follower.trailX = new Vector();
            follower.trailY = new Vector();

            follower.recordsPath = true;
        }
    }

    public boolean isCollidable() {
        // Also needs the global GameConfig.collisionsEnabled.
        return isVisible() && collidable && GameConfig.collisionsEnabled;
    }

    public boolean isIdle() {
        // Directions 0 to 3 count as idle when not busy.
        return direction < 4 && !busy;
    }

    public boolean isDone() {
        // Always false here; handleInput calls it on the dismiss key and ignores the result.
        return false;
    }

    public int getDirection() {
        return direction;
    }

    public int getAnimIndex() {
        // Maps direction to an index: up 0, down 1, right 2, left 3, anything else 1.
        int animIndex = 1;

        switch (direction) {
            case 2:
                animIndex = 3;
                break;
            case 3:
                animIndex = 2;
                break;
            case 1:
                animIndex = 0;
                break;
            case 0:
                animIndex = 1;
                break;
        }

        return animIndex;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean hasPath() {
        // False once stepCount reaches the path length.
        return path != null && stepCount < path.length;
    }

    /**
     * updateAnimation runs before the size is read, so a set frameTable picks the action measured.
     */
    public void loadType() {
        // A negative typeId skips loading; otherwise it indexes GameState.marbleTypes for label
        // and animation name.
        if (typeId > -1) {
            label = GameState.marbleTypes[typeId].label;

            if (bodyAnim != null)
                bodyAnim.release();
            bodyAnim = new AnimationPlayer(
                    new StringBuilder(String.valueOf(GameConfig.resPath))
                            .append(GameState.marbleTypes[typeId].animationName).toString());
            updateAnimation(level);
            updateSize();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStationary() {
        // Exact zero works because advance's remainder branches set pending values to exactly 0.
        return pendingDx == 0.0f && pendingDy == 0.0f;
    }

    private void restoreAnimFrame() {
        busy = false;
        bodyAnim.advance(savedFrame, -1);
    }

    public void handleInput() {
        // One key per call, checked in order up, down, left, right, dismiss.
        if (GameState.isUpKey()) {
            moveUp(level, true);
        } else if (GameState.isDownKey()) {
            moveDown(level, true);
        } else if (GameState.isLeftKey()) {
            moveLeft(level, true);
        } else if (GameState.isRightKey()) {
            moveRight(level, true);
        } else if (GameState.isDismissKey()) {
            isDone();
        }
    }

    public void refresh() {
        loadType();
    }

    public void updateSize() {
        // Size comes from frame 0 of the current action.
        Rect bounds = bodyAnim.getFrame(0).getBounds();
        width = (int) bounds.width;
        height = (int) bounds.height;
    }

    private void clearPending() {
        pendingDx = 0.0f;
        pendingDy = 0.0f;
    }

    protected void updateCell() {
        // Uses y, the foot line without bottomMargin, while the move methods use getBottom.
        int cellX = (int) x / TileMap.tileSize;
        int cellY = (int) y / TileMap.tileSize;

        // cellChanged is true only on the call where the tile changes.
        if (tileX != cellX || tileY != cellY) {
            cellChanged = true;

            tileX = cellX;
            tileY = cellY;
        } else
            cellChanged = false;
    }
}
