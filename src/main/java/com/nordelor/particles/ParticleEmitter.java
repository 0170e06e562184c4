/*
 * Spawns, updates and draws a fixed pool of particles. Spawn timing comes from a fractional
 * remainder at a random rate between the minimum and maximum. update first spawns particles into
 * the slots after the live range, runs the update modifiers on each live particle, then advances
 * it. Any particle that dies is swapped out of the live range, and the empty listener is called
 * when no particles remain. Drawing switches the batch to additive blending while the live
 * particles are drawn. setOrigin and setMaxLife push their values into every particle already
 * created, and new particles read them when they are constructed.
 */
package com.nordelor.particles;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.particle.emitter.PositionSource;
import com.nordelor.marble2.particle.initializer.SpawnModifier;
import com.nordelor.marble2.particle.modifier.UpdateModifier;
import com.nordelor.marble2.font.FontBatch;

import java.util.ArrayList;
import java.util.Random;

public class ParticleEmitter {
    private final float[] spawnPosition;
    private final ArrayList<SpawnModifier> spawnModifiers;
    private final ArrayList<UpdateModifier> updateModifiers;
    private final TextureRegion[] regions;
    /**
     * Delta used by step; starts at 0.04.
     */
    private float timeStep;
    private PositionSource positioner;
    private float originX;
    private float originY;
    private int maxLife;
    private EmptyListener emptyListener;
    private boolean blendEnabled;
    private Particle[] particles;
    private int destBlend;
    private int activeCount;
    private int updateModifierCount;
    private int spawnModifierCount;
    private float spawnRateMin;
    private float spawnRateMax;
    /**
     * Fractional particles owed from earlier updates.
     */
    private float spawnRemainder;
    private boolean spawning;
    private int repeatCount;
    private int capacity;
    private float rotation;
    private Random random;
    private boolean continuous;

    /**
     * Particles sit in a fixed pool of `capacity` slots. Slots [0, activeCount) hold live
     * particles; the rest are dead or still null. The origin is half of the largest region width
     * and height over all regions, or (0, 0) when regions is empty.
     */
    public ParticleEmitter(PositionSource positioner, float spawnRateMin, float spawnRateMax, int capacity, TextureRegion[] regions) {
        this.spawnPosition = new float[2];
        this.blendEnabled = true;
        this.timeStep = 0.04F;
        this.emptyListener = new NoopEmptyListener(this);
        this.destBlend = GL20.GL_ONE_MINUS_SRC_ALPHA;
        // With this default, a particle can be revived practically without limit.
        this.maxLife = Integer.MAX_VALUE;
        this.spawnModifiers = new ArrayList();
        this.updateModifiers = new ArrayList();
        this.spawning = true;
        // spawnParticles never reads this value.
        this.repeatCount = 1;
        this.random = new Random();
        this.continuous = true;
        this.positioner = positioner;
        this.particles = new Particle[capacity];
        this.spawnRateMin = spawnRateMin;
        this.spawnRateMax = spawnRateMax;
        this.capacity = capacity;
        this.regions = regions;
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < regions.length; i++) {
            if (maxWidth <= regions[i].getRegionWidth()) {
                maxWidth = regions[i].getRegionWidth();
            }
            if (maxHeight <= regions[i].getRegionHeight()) {
                maxHeight = regions[i].getRegionHeight();
            }
        }
        // Every slot is still null at this point, so this call only sets the origin fields.
        setOrigin(maxWidth * 0.5f, maxHeight * 0.5f);
    }

    /**
     * With rate 25 and delta 0.04, the remainder gains 1.0 and one particle spawns. With rate 10,
     * it takes three calls (0.4, 0.8, 1.2) to spawn one particle and keep 0.2. When the pool is
     * full, count is capped, and the whole particles that were not spawned stay in the remainder.
     */
    private void spawnParticles(float delta) {
        this.spawnRemainder += delta * randomSpawnRate();
        int count = Math.min(this.capacity - this.activeCount, MathUtils.floor(this.spawnRemainder));
        this.spawnRemainder -= count;
        for (int i = 0; i < count; i++) {
            spawnOne();
        }
    }

    private float randomSpawnRate() {
        // Picks a rate uniformly within [spawnRateMin, spawnRateMax) on each call; when both ends
        // are equal, it returns the fixed rate without drawing a random number.
        return this.spawnRateMin == this.spawnRateMax ? this.spawnRateMin : this.spawnRateMin + ((this.spawnRateMax - this.spawnRateMin) * MathUtils.random());
    }


    private void spawnOne() {
        Particle[] particles = this.particles;
        int deadIndex = this.activeCount;
        if (deadIndex >= this.capacity) {
            return;
        }
        // reuse the first inactive slot, creating the particle on first use
        Particle particle = particles[deadIndex];
        // The positioner writes x and y into the shared two-element array.
        this.positioner.getPosition(this.spawnPosition);
        float x = this.spawnPosition[0];
        float y = this.spawnPosition[1];
        if (particle != null) {
            particle.reset();
            particle.setPosition(x, y);
        } else {
            // The texture region is chosen only when a particle is created. A reused particle
            // keeps the region it was given first.
            particle = new Particle(this, x, y, this.regions[this.random.nextInt(this.regions.length)]);
            particles[deadIndex] = particle;
        }

        particle.setRotation(this.rotation);
        ArrayList<SpawnModifier> spawnModifiers = this.spawnModifiers;
        // Spawn modifiers, and then the update modifiers' onSpawn hooks, run in reverse order of
        // how they were added.
        for (int i = this.spawnModifierCount - 1; i >= 0; i--) {
            spawnModifiers.get(i).apply(particle);
        }
        ArrayList<UpdateModifier> updateModifiers = this.updateModifiers;
        for (int i = this.updateModifierCount - 1; i >= 0; i--) {
            updateModifiers.get(i).onSpawn(particle);
        }
        // The new particle joins the live range only after all modifiers have run on it.
        this.activeCount++;
    }


    public float getOriginX() {
        return this.originX;
    }

    /**
     * Each live particle gets the update modifiers in reverse order of addition, then its own
     * update. A freshly spawned particle is updated in the same call.
     */
    public void update(float delta) {
        if (this.spawning) {
            spawnParticles(delta);
        }
        int activeCount = this.activeCount;
        Particle[] particles = this.particles;
        ArrayList<UpdateModifier> updateModifiers = this.updateModifiers;
        int updateModifierCount = this.updateModifierCount - 1;
        // The loop runs downward so that the particle swapped into slot i comes from an index that
        // has already been processed. That way, no live particle is skipped or updated twice.
        for (int i = activeCount - 1; i >= 0; i--) {
            Particle particle = particles[i];
            for (int j = updateModifierCount; j >= 0; j--) {
                updateModifiers.get(j).onUpdate(particle);
            }
            particle.update(delta);
            if (particle.isDead()) {
                // swap the dead particle behind the active range
                activeCount--;
                this.activeCount = activeCount;
                Particle temp = particles[activeCount];
                particles[activeCount] = particles[i];
                particles[i] = temp;
            }
        }
        // This fires on every update in which no particle is live, including before the first
        // spawn.
        if (activeCount <= 0) {
            this.emptyListener.onEmpty();
        }
    }

    public void setOrigin(float x, float y) {
        this.originX = x;
        this.originY = y;
        for (int i = 0; i < this.particles.length; i++) {
            if (this.particles[i] != null) {
                this.particles[i].setOffset(x, y);
            }
        }
    }

    public void setMaxLife(int maxLife) {
        this.maxLife = maxLife;
        for (int i = 0; i < this.particles.length; i++) {
            if (this.particles[i] != null) {
                this.particles[i].setLife(maxLife);
            }
        }
    }

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * GL_ONE as the destination factor adds each particle's color onto what is already drawn.
     */
    public void draw(FontBatch batch) {
        // The pair (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA) is restored afterwards so later batch
        // draws get it back.
        if (this.blendEnabled) batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Particle[] particles = this.particles;
        for (int i = this.activeCount - 1; i >= 0; i--) {
            particles[i].draw(batch);
        }
        if (this.blendEnabled) batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void drawAt(FontBatch batch, float x, float y) {
        if (this.blendEnabled) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        }
        Particle[] particles = this.particles;
        for (int i = this.activeCount - 1; i >= 0; i--) {
            // y is negated before it is passed on.
            particles[i].drawAt(batch, x, -y);
        }
        if (this.blendEnabled) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }


    public void addSpawnModifier(SpawnModifier spawnModifier) {
        this.spawnModifiers.add(spawnModifier);
        // This count bounds the loops in spawnOne and update and is kept equal to the list size.
        this.spawnModifierCount++;
    }

    public void addUpdateModifier(UpdateModifier updateModifier) {
        this.updateModifiers.add(updateModifier);
        this.updateModifierCount++;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public float getOriginY() {
        return this.originY;
    }

    public void setTimeStep(float timeStep) {
        this.timeStep = timeStep;
    }

    public void setPosition(float posX, float posY) {
        // Converts y against GameState.designHeight, so posY measured from the top becomes a
        // distance from the bottom.
        this.positioner.setPosition(posX, GameState.designHeight - posY);
    }

    public int getMaxLife() {
        return this.maxLife;
    }

    /**
     * Advances by the fixed timeStep instead of the real frame time.
     */
    public void step() {
        update(this.timeStep);
    }

    /**
     * update calls onEmpty whenever the live count ends at zero or below.
     */
    public interface EmptyListener {

        void onEmpty();
    }
}
