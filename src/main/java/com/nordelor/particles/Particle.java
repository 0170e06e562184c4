/*
 * Implements a pooled sprite particle that ages, rotates and drifts, and dies once its age passes
 * a set lifetime. Each update adds velocity times delta into a displacement, then subtracts
 * displacement times delta from the sprite's position. Anchor points feed movement into velocity
 * through moveBy. Drawing shifts the sprite by the emitter's origin offset, plus the FontBatch
 * offset when there is one, and then undoes the shift so the stored position is unchanged. The
 * life counter limits reuse: kill lowers it, and reset only revives the particle while it is above
 * zero.
 */
package com.nordelor.particles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordelor.marble2.effect.modifier.AnchorPoint;
import com.nordelor.marble2.font.FontBatch;

import java.util.ArrayList;

public class Particle extends Sprite {
    boolean dead;
    protected float velocityX;
    protected float velocityY;
    protected float rotationSpeed;
    public float angle;
    /**
     * -1 means no timed death; update only kills when lifeTime differs from -1 and age exceeds it.
     */
    private float lifeTime;
    protected float displacementX;
    protected float displacementY;
    private float age;
    private ArrayList anchors;
    private float offsetX;
    private float offsetY;
    /**
     * Remaining reuses: starts at the emitter's maxLife and is lowered by each kill.
     */
    private int life;
    private float duration;
    private ParticleEmitter emitter;

    public Particle(ParticleEmitter emitter, float x, float y, TextureRegion region) {
        super(region);
        this.anchors = new ArrayList();
        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
        this.rotationSpeed = 0.0F;
        this.dead = false;
        this.lifeTime = -1;
        this.displacementX = 0.0F;
        this.displacementY = 0.0F;


        setPosition(x, y);
        this.age = 0.0F;
        init(emitter);
    }

    /**
     * Copies the emitter's current maxLife and origin, so a particle created after setMaxLife or
     * setOrigin picks up those values.
     */
    private void init(ParticleEmitter emitter) {
        this.emitter = emitter;
        setLife(emitter.getMaxLife());
        setOffset(emitter.getOriginX(), emitter.getOriginY());
    }

    public void removeAnchor(int id) {
        for (int i = 0; i < this.anchors.size(); i++) {
            AnchorPoint p = (AnchorPoint) this.anchors.get(i);
            if (p.id == id) {
                this.anchors.remove(p);
                break;
            }
        }
    }


    /**
     * An anchor's movement is fed into velocity, not the position. For example, a new id 1 at (10,
     * 5) calls moveBy(10, 5), which lowers velocity by (10, 5). Moving it later to (12, 5) calls
     * moveBy(2, 0) for the difference only.
     */
    public void setAnchor(int id, float x, float y) {
        for (int i = 0; i < this.anchors.size(); i++) {
            AnchorPoint p = (AnchorPoint) this.anchors.get(i);
            if (p.id == id) {
                moveBy(x - p.x, y - p.y);

                p.x = x;
                p.y = y;

                return;
            }
        }

        this.anchors.add(new AnchorPoint(id, x, y));


        moveBy(x, y);
    }

    /**
     * translate moves the sprite itself, so each branch applies the reverse translation after
     * super.draw to restore the position.
     */
    @Override
    public void draw(Batch batch) {
        if ((batch instanceof FontBatch)) {
            FontBatch fb = (FontBatch) batch;
            translate(fb.offsetX - this.offsetX, fb.offsetY - this.offsetY);

            getY();

            super.draw(batch);
            translate(-fb.offsetX + this.offsetX, -fb.offsetY + this.offsetY);
        } else {
            translate(-this.offsetX, -this.offsetY);

            super.draw(batch);
            translate(this.offsetX, this.offsetY);
        }
    }

    /**
     * Like draw, with an extra (x, y) shift added before drawing and removed after it.
     */
    public void drawAt(SpriteBatch batch, float x, float y) {
        if ((batch instanceof FontBatch)) {
            FontBatch fb = (FontBatch) batch;
            translate(fb.offsetX - this.offsetX + x, fb.offsetY - this.offsetY + y);
            super.draw(batch);
            translate(-fb.offsetX + this.offsetX - x, -fb.offsetY + this.offsetY - y);
        } else {
            translate(-this.offsetX + x, -this.offsetY + y);
            super.draw(batch);
            translate(this.offsetX - x, this.offsetY - y);
        }
    }

    /**
     * life is lowered on every call, even when dead is false.
     */
    public void kill(boolean dead) {
        this.dead = dead;
        this.life -= 1;
    }

    public void setLife(int life) {
        this.life = life;
    }

    /**
     * Trace with velocity (-10, 0) and delta 0.1: displacementX becomes -1, then x rises by 0.1.
     * The next frame makes displacementX -2 and adds another 0.2.
     */
    public void update(float delta) {
        if (this.dead) return;
        this.age += delta;

        float vx = this.velocityX;
        float vy = this.velocityY;
        if ((vx != 0.0F) || (vy != 0.0F)) {
            this.displacementX += vx * delta;
            this.displacementY += vy * delta;
        }
        float rs = this.rotationSpeed;
        if (rs != 0.0F) {
            setRotation(getRotation() + rs * delta);
        }

        float dx = this.displacementX;
        float dy = this.displacementY;
        // Displacement is scaled by delta again and subtracted from getX() and getY().
        if ((dx != 0.0F) || (dy != 0.0F)) {
            setPosition(getX() - dx * delta, getY() - dy * delta);
        }
        if ((this.lifeTime != -1.0F) && (this.age > this.lifeTime)) {
            kill(true);
        }
    }


    public void setLifeTime(float lifeTime) {
        this.lifeTime = lifeTime;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }


    public void moveBy(float x, float y) {
        this.velocityX -= x;
        this.velocityY -= y;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setDisplacement(float x, float y) {
        this.displacementX = x;
        this.displacementY = y;
    }

    public float getAge() {
        return this.age;
    }

    public boolean isDead() {
        return this.dead;
    }

    /**
     * When life has reached zero, nothing is cleared, so a particle that was killed stays dead
     * when it is reused.
     */
    public void reset() {
        if (this.life > 0) {
            this.dead = false;
            this.lifeTime = -1.0F;
            this.age = 0.0F;

            this.velocityX = 0;
            this.velocityY = 0;
            this.rotationSpeed = 0;
            this.displacementX = 0.0F;
            this.displacementY = 0.0F;
        }
    }
}
