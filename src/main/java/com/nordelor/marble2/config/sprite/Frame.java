/*
 * Holds one animation frame of a sprite sheet: a list of placed parts plus keyframe rectangles.
 * Each part is a shared SpriteFrame with a position and either a flip mode or its own rotation,
 * scale and alpha. SpriteSheet creates frames and calls readFrame, which parses a binary layout
 * whose shape depends on sheet.extended. All draw methods end in drawInternal through
 * drawAtPosition and drawRotated, and the centered variants use half the window size from
 * GameState. getBounds and copyKeyframes work from the parsed arrays without drawing, so readFrame
 * must run before any other method.
 */
package com.nordelor.marble2.config.sprite;

import com.badlogic.gdx.graphics.GL20;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.util.Rect;
import com.nordelor.marble2.font.FontBatch;

import java.io.DataInputStream;

public class Frame {
    public int frameIndex;
    public int angle;
    public int originX;
    public int originY;
    public int offsetX;
    public int offsetY;
    public short[] partX;
    public short[] partY;
    /**
     * Only filled for non-extended sheets, where values 0 to 7 pick a drawing case in
     * drawInternal; for extended sheets every entry stays 0.
     */
    public byte[] flipModes;
    public int[] partRotations;
    public int[] partPivotX;
    public int[] partPivotY;
    public int[] partDepth;
    public int[] partZ;
    public float[] partScaleX;
    public float[] partScaleY;
    /**
     * drawInternal passes this as the batch alpha for extended parts; a value of 1 leaves the
     * batch color untouched.
     */
    public float[] partWidthScale;
    public SpriteFrame[] parts;
    public Keyframe[] keyframes;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float alpha = 1.0F;
    /**
     * Set by readFrame; drawInternal reads its extended flag, so drawing before readFrame throws a
     * NullPointerException.
     */
    private SpriteSheet sheet;

    /**
     * Reads in a fixed order from the current stream position, so the caller must already have
     * consumed everything before this frame. A read error is printed and leaves the frame only
     * partly filled.
     */
    protected void readFrame(int frameIndex, DataInputStream stream, SpriteSheet sheet) {
        this.frameIndex = frameIndex;
        this.sheet = sheet;

        try {
            // Only extended sheets store this header; otherwise angle stays 0 and alpha, scaleX
            // and scaleY stay 1.
            if (sheet.extended) {
                this.angle = stream.readShort();
                this.offsetX = stream.readShort();
                this.offsetY = stream.readShort();
                this.alpha = stream.readFloat();
                this.scaleX = stream.readFloat();
                this.scaleY = stream.readFloat();
                this.originX = stream.readShort();
                this.originY = stream.readShort();
            }

            short partCount = stream.readShort();
            this.partX = new short[partCount];
            this.partY = new short[partCount];
            this.flipModes = new byte[partCount];
            this.partRotations = new int[partCount];
            this.partPivotX = new int[partCount];
            this.partPivotY = new int[partCount];
            this.partWidthScale = new float[partCount];
            this.partScaleX = new float[partCount];
            this.partScaleY = new float[partCount];
            this.partDepth = new int[partCount];
            this.partZ = new int[partCount];
            this.parts = new SpriteFrame[partCount];

            for(int i = 0; i < partCount; ++i) {
                short partIndex = stream.readShort();
                // partIndex points into the sheet's already parsed parts, which is why SpriteSheet
                // reads parts before frames.
                SpriteFrame part = sheet.parts[partIndex];
                this.partX[i] = stream.readShort();
                this.partY[i] = stream.readShort();
                if (sheet.extended) {
                    this.partRotations[i] = stream.readShort();
                    this.partPivotX[i] = stream.readShort();
                    this.partPivotY[i] = stream.readShort();
                    this.partWidthScale[i] = stream.readFloat();
                    this.partScaleX[i] = stream.readFloat();
                    this.partScaleY[i] = stream.readFloat();
                    this.partDepth[i] = stream.readShort();
                    this.partZ[i] = stream.readShort();
                } else {
                    this.flipModes[i] = stream.readByte();
                    this.partWidthScale[i] = 1.0F;
                    this.partScaleX[i] = 1.0F;
                    this.partScaleY[i] = 1.0F;
                }

                this.parts[i] = part;
            }

            // The count is a signed byte, so this layout holds at most 127 keyframes.
            byte keyframeCount = stream.readByte();
            this.keyframes = new Keyframe[keyframeCount];

            for(int i = 0; i < keyframeCount; ++i) {
                Keyframe keyframe = new Keyframe();
                keyframe.index = stream.readShort();
                keyframe.x = stream.readShort();
                keyframe.y = stream.readShort();
                keyframe.width = stream.readShort();
                keyframe.height = stream.readShort();
                this.keyframes[i] = keyframe;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Integer division picks the center: a window width of 801 gives x 400.
     */
    public void draw(FontBatch batch) {
        this.drawAtPosition(batch, (float)(GameState.windowWidth / 2), (float)(GameState.windowHeight / 2), false);
    }

    public void draw(FontBatch batch, float x, float y) {
        this.drawAtPosition(batch, x, y, false);
    }

    /**
     * The additive flag changes blending only around this one call, and rotateParts is passed on
     * as false.
     */
    public void drawAt(FontBatch batch, float x, float y, boolean additive) {
        if (additive) {
            // GL_SRC_ALPHA with GL_ONE blends additively. GL_ONE_MINUS_SRC_ALPHA restores normal
            // alpha blending.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            this.drawAtPosition(batch, x, y, false);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            this.drawAtPosition(batch, x, y, false);
        }

    }

    /**
     * Same as drawAt but at the window center from GameState.
     */
    public void drawCentered(FontBatch batch, boolean additive) {
        if (additive) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            this.drawAtPosition(batch, (float)(GameState.windowWidth / 2), (float)(GameState.windowHeight / 2), false);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            this.drawAtPosition(batch, (float)(GameState.windowWidth / 2), (float)(GameState.windowHeight / 2), false);
        }

    }

    public Keyframe[] getKeyframes() {
        return this.keyframes;
    }

    // Flip modes 4 and above are rotated by 90 degrees, so width and height swap.
    public Rect getBounds() {
        // Example: a part at (10, 20) sized 30 by 40 with flip mode 5 reaches x 50 and y 50,
        // because its width and height swap.
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;

        for(int i = 0; i < this.parts.length; ++i) {
            SpriteFrame part = this.parts[i];
            byte flip = this.flipModes[i];
            minX = Math.min(this.partX[i], minX);
            minY = Math.min(this.partY[i], minY);
            maxX = Math.max(this.partX[i] + (flip < 4 ? part.width : part.height), maxX);
            maxY = Math.max(this.partY[i] + (flip < 4 ? part.height : part.width), maxY);
        }

        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public void drawAtCenter(FontBatch batch) {
        this.drawAtPosition(batch, (float)(GameState.windowWidth / 2), (float)(GameState.windowHeight / 2), false);
    }

    public void drawAtPosition(FontBatch batch, float x, float y, boolean rotateParts) {
        this.drawRotated(batch, x, y, 0.0F, rotateParts, 1.0F, 1.0F);
    }

    /**
     * Returns new Keyframe objects shifted by GameState.designCenterX and designCenterY, leaving
     * the stored keyframes in frame-local coordinates; a keyframe at x 5 with designCenterX 120
     * comes back at x 125.
     */
    public Keyframe[] copyKeyframes() {
        Keyframe[] source = this.getKeyframes();
        Keyframe[] copies = new Keyframe[source.length];

        for(int i = 0; i < source.length; ++i) {
            copies[i] = source[i].copy();
            copies[i].x += (float)GameState.designCenterX;
            copies[i].y += (float)GameState.designCenterY;
        }

        return copies;
    }

    /**
     * rotation is in degrees and is added to the frame angle; sx and sy multiply the frame's own
     * scale.
     */
    public void drawRotated(FontBatch batch, float x, float y, float rotation, boolean rotateParts, float sx, float sy) {
        this.drawInternal(batch, x, y, rotation, rotateParts, false, sx, sy);
    }

    // Extended sheets (or forced transform) use per-part rotation, scale and alpha; others use the flip modes.
    public void drawInternal(FontBatch batch, float x, float y, float rotation, boolean rotateParts, boolean forceTransform, float sx, float sy) {
        int count = this.parts.length;

        for(int i = 0; i < count; ++i) {
            SpriteFrame part = this.parts[i];
            if (part.enabled) {
                // Filtered parts draw additively; the matching check after drawing restores normal
                // blending so the change does not carry over to the next part.
                if (part.filter) {
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                }

                // Caller scale times frame scale; extended parts multiply this again by their own
                // partScaleX and partScaleY.
                float partSx = sx * this.scaleX;
                float partSy = sy * this.scaleY;
                if (this.sheet.extended || forceTransform) {
                    if (this.partWidthScale[i] != 1.0F) {
                        batch.setColor(batch.colorRed, batch.colorGreen, batch.colorBlue, this.partWidthScale[i]);
                    }

                    // Moves each part's center around (x, y) instead of spinning the part in
                    // place. The center offset (dx, dy) has its length scaled by partSx and its
                    // angle reduced by angle plus rotation in radians, then half the part size is
                    // subtracted to get back to the corner. A part centered at (10, 0) with angle
                    // 90 and rotation 0 ends up centered at (0, -10).
                    if (rotateParts) {
                        float dx = (float)this.partX[i] + part.halfWidth;
                        float dy = (float)this.partY[i] + part.halfHeight;
                        double distance = Math.sqrt((double)(dx * dx + dy * dy)) * (double)partSx;
                        double radians = Math.atan2((double)dy, (double)dx) - 0.017453292F * ((float)this.angle + rotation);
                        float px = (float)(distance * Math.cos(radians)) - part.halfWidth;
                        float py = (float)(distance * Math.sin(radians)) - part.halfHeight;
                        // Here rotation enters the draw angle with the opposite sign from the
                        // non-rotating branch below.
                        batch.draw(part.region, x + px, y + py, part.halfWidth, part.halfHeight, (float)part.width, (float)part.height, partSx * this.partScaleX[i], partSy * this.partScaleY[i], -(-rotation + (float)this.angle + (float)this.partRotations[i]));
                    } else {
                        batch.draw(part.region, x + (float)this.partX[i], y + (float)this.partY[i], part.halfWidth, part.halfHeight, (float)part.width, (float)part.height, partSx * this.partScaleX[i], partSy * this.partScaleY[i], -((float)this.angle + rotation + (float)this.partRotations[i]));
                    }

                    // Resets the batch color to opaque white, not to the color it had before this
                    // part.
                    if (this.partWidthScale[i] != 1.0F) {
                        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    }
                } else {
                    // Each mode draws at 0, 90, 180 or 270 degrees added to angle, some with a
                    // negated x scale for mirroring. Apart from mode 0, which spins around the
                    // part center, the origin is the corner, and the x and y shifts move that
                    // corner to suit the turn.
                    switch(this.flipModes[i]) {
                        case 0:
                            batch.draw(part.region, x + (float)this.partX[i], y + (float)this.partY[i], part.halfWidth, part.halfHeight, (float)part.width, (float)part.height, partSx, partSy, (float)this.angle);
                            break;
                        case 1:
                            batch.draw(part.region, x + (float)this.partX[i], y + (float)this.partY[i] - (float)part.height, 0.0F, 0.0F, (float)part.width, (float)part.height, -partSx, partSy, (float)(this.angle + 180));
                            break;
                        case 2:
                            batch.draw(part.region, x + (float)this.partX[i] + (float)part.width, y + (float)this.partY[i], 0.0F, 0.0F, (float)part.width, (float)part.height, -partSx, partSy, (float)this.angle);
                            break;
                        case 3:
                            batch.draw(part.region, x + (float)this.partX[i] + (float)part.width, y + (float)this.partY[i] - (float)part.height, 0.0F, 0.0F, (float)part.width, (float)part.height, partSx, partSy, (float)(this.angle + 180));
                            break;
                        case 4:
                            batch.draw(part.region, x + (float)this.partX[i] + (float)part.height, y + (float)this.partY[i] - (float)part.height, 0.0F, 0.0F, (float)part.width, (float)part.height, -partSx, partSy, (float)(this.angle + 90));
                            break;
                        case 5:
                            batch.draw(part.region, x + (float)this.partX[i], y + (float)this.partY[i] - (float)part.height, 0.0F, 0.0F, (float)part.width, (float)part.height, partSx, partSy, (float)(this.angle + 270));
                            break;
                        case 6:
                            batch.draw(part.region, x + (float)this.partX[i] + (float)part.height, y + (float)this.partY[i] + (float)part.width - (float)part.height, 0.0F, 0.0F, (float)part.width, (float)part.height, partSx, partSy, (float)(this.angle + 90));
                            break;
                        case 7:
                            batch.draw(part.region, x + (float)this.partX[i], y + (float)this.partY[i] + (float)part.width - (float)part.height, 0.0F, 0.0F, (float)part.width, (float)part.height, -partSx, partSy, (float)(this.angle + 270));
                    }
                }

                if (part.filter) {
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                }
            }
        }

    }
}
