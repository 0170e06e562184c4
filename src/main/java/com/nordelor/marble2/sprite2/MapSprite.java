/*
 * Base for drawable map objects that hold a public position, size and type, with subclasses
 * supplying drawing and release. The instance initializer sets typeId to -1 and visible to true
 * before any subclass constructor body runs.
 */
package com.nordelor.marble2.sprite2;

import com.nordelor.marble2.font.FontBatch;

public abstract class MapSprite {
    public int typeId;
    public int width;
    public int height;
    public float x;
    public float y;
    public float bottomMargin;
    private boolean visible;

    {
        typeId = -1;
        visible = true;
    }

    public abstract void release();

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public abstract void draw(FontBatch batch, float cameraX, float cameraY);

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Edges are inclusive, so boxes that only touch count as intersecting.
     */
    public boolean intersects(float x, float y, float width, float height) {
        // Example: a sprite at (0, 0) of size 10x10 and a box at (10, 5) of size 4x4 pass all four
        // tests, since 0 + 10 >= 10.
        return (this.x + this.width >= x)
                && (this.x <= x + width)
                && (this.y + this.height >= y)
                && (this.y <= y + height);
    }

    public float getX() {
        return x;
    }

    /**
     * Marble overrides this without height.
     */
    public float getBottom() {
        // bottomMargin extends the bottom past the drawn height. Example: y 100, height 32 and
        // margin 4 give 136.
        return y + height + bottomMargin;
    }

    public boolean isVisible() {
        return visible;
    }
}
