/*
 * Runs the game's particle effects from the packaged assets under Robolectric, with AndroidGL20
 * going through the GLES20 shadow and Graphics and Application proxies from stub. The first test
 * loads se.bin into a ParticleSystem and tints and records its emitter. It checks every spawn and
 * update over 50 frames, then sets the maximum life to 0 and checks that the emitter drains. The
 * second test drives ParticleManager's pooled end effect at a fixed point, lets it complete, and
 * checks that it leaves the active list and goes back to its pool.
 */
package com.nordelor.marble2.jungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.effect.pst.node.ParticleSystem;
import com.nordelor.marble2.effect.tint.ColorTint;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.particle.modifier.UpdateModifier;
import com.nordelor.particles.Particle;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped particle effects, each loaded from its file and run frame by frame: the game's own
 * engine (se.bin through ParticleSystem) and libGDX's ParticleEffect (end.p through
 * ParticleManager). There is no GPU: GL calls go to Robolectric's GLES20 shadow
 * (ShadowGLES20WithBuffers), and Graphics and Application are stand-ins that answer every call
 * with nothing, except that a frame lasts 0.05 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticleEffectsTest {

    @Before
    public void gdx() {
        GdxNativesLoader.load();
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, true);
        // AndroidGL20 calls Android's GLES20, which Robolectric sends to the shadow, so shader
        // compile and link report success.
        Gdx.gl = Gdx.gl20 = new AndroidGL20();
        Gdx.graphics = stub(Graphics.class);
        Gdx.app = stub(com.badlogic.gdx.Application.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // equals and hashCode go by identity so the proxies can sit in hash maps; getDeltaTime
        // answers 0.05 s; primitive returns get false or zero, since a null for them would fail
        // when unboxed; every other call gets null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("getDeltaTime")) return 0.05F;
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0F;
            return null;
        });
    }

    /** Records what the engine does to each particle, in the order the emitter calls it. */
    static class Recorder implements UpdateModifier {
        /**
         * spawned keeps x, y, rotation, r, g and b as they were at spawn; updated is a set, so a
         * particle updated twice in a step counts once.
         */
        final Map<Particle, float[]> spawned = new HashMap<>();
        final Set<Particle> updated = new HashSet<>();

        public void onSpawn(Particle p) {
            spawned.put(p, new float[] {p.getX(), p.getY(), p.getRotation(), p.getColor().r, p.getColor().g, p.getColor().b});
        }

        public void onUpdate(Particle p) {
            updated.add(p);
        }
    }

    @Test
    public void seBinSpawnsInItsRingThenMovesFadesShrinksAndExpires() throws Exception {
        // The chained readFromStream call returns the system itself, so createEffect runs on the
        // loaded file.
        ParticleSystem system = new ParticleSystem()
                .readFromStream(FileResolver.resolveDefault(GameConfig.particlePath + "se.bin").read());
        com.nordelor.particles.ParticleEmitter emitter = system.createEffect(false);
        // as Ball does: the tint colours every new particle
        emitter.addSpawnModifier(new ColorTint(0xFF0000));
        Recorder recorder = new Recorder();
        emitter.addUpdateModifier(recorder);
        int[] empties = {0};
        emitter.setEmptyListener(() -> empties[0]++);
        emitter.setPosition(200, 300);
        float centerX = 200;
        // Spawn y is flipped against the design height, so with an 800-high design an emitter at y
        // 300 centres its ring at y 500.
        float centerY = GameState.designHeight - 300;

        Map<Particle, float[]> last = new HashMap<>();
        // The per-frame tolerance for age and movement: 12 px/s times 0.04 allows 0.48 px per axis
        // per frame.
        float step = 0.04F;
        int moved = 0;
        for (int frame = 0; frame < 50; frame++) {
            // Cleared before each step so only this step's spawns and updates are checked.
            recorder.spawned.clear();
            recorder.updated.clear();
            emitter.step();
            assertFalse("particles spawn every frame", recorder.spawned.isEmpty());
            for (Map.Entry<Particle, float[]> e : recorder.spawned.entrySet()) {
                float[] s = e.getValue();
                // circle outline of radius 16 round the emitter's position
                assertEquals(16, Math.hypot(s[0] - centerX, s[1] - centerY), 0.01);
                assertTrue("rotation initializer 0..360", s[2] >= 0 && s[2] <= 360);
                assertEquals(1, s[3], 0);
                // Red 1 with green and blue summing to 0 shows the 0xFF0000 tint made every new
                // particle pure red.
                assertEquals(0, s[4] + s[5], 0);
                // A spawned particle may be a reused object, so its old state is dropped and the
                // next update is not compared with its former life.
                last.remove(e.getKey());
            }
            for (Particle p : recorder.updated) {
                assertTrue("expire modifier: at most 0.9 s", p.getAge() <= 0.9F + step);
                float[] before = last.get(p);
                float[] now = {p.getX(), p.getY(), p.getColor().a, p.getScaleX()};
                // The first update after a spawn has nothing stored yet, so it only records the
                // values for the next frame.
                if (before != null) {
                    // velocity initializer: at most 12 px/s on each axis
                    assertTrue(Math.abs(now[0] - before[0]) <= 12 * step + 0.001);
                    assertTrue(Math.abs(now[1] - before[1]) <= 12 * step + 0.001);
                    // Counts updates where the particle really moved; more than 100 over 50 frames
                    // shows the velocities are not all zero.
                    if (now[0] != before[0] || now[1] != before[1]) moved++;
                    assertTrue("alpha modifier fades", now[2] < before[2]);
                    assertTrue("scale modifier shrinks", now[3] < before[3]);
                }
                last.put(p, now);
            }
        }
        assertTrue(moved > 100);
        // No empty event fires while the emitter keeps spawning.
        assertEquals(0, empties[0]);

        // drained as a trail is when its item ends: no particle is revived, the live ones expire
        emitter.setMaxLife(0);
        for (int frame = 0; frame < 30; frame++) {
            emitter.step();
        }
        assertTrue("the emitter ran empty", empties[0] > 0);
    }

    @Test
    public void endPShowsAtTheExitUntilItCompletesAndIsFreed() {
        // After initEffects there is one active effect, which the next lines check.
        ParticleManager.initEffects();
        ParticleEmitter emitter = ParticleManager.pooledEffect.getEmitters().first();
        assertEquals(1, ParticleManager.activeEffects.size);
        FontBatch batch = new FontBatch();
        batch.begin();

        int most = 0;
        for (int frame = 0; frame < 40; frame++) {
            // Each call moves the effect to (120,650) and runs one 0.05 s frame.
            ParticleManager.renderEffects(batch, 120, 650);
            most = Math.max(most, emitter.getActiveCount());
        }
        assertEquals(120, emitter.getX(), 0);
        assertEquals(650, emitter.getY(), 0);
        assertTrue("sparks are emitted", most > 10);
        // 40 frames at 0.05 s is 2 s, and the continuous effect is still active.
        assertEquals("continuous: still shown after 2 s", 1, ParticleManager.activeEffects.size);

        // no new sparks once completion is allowed: the effect ends when the last one expires
        ParticleManager.pooledEffect.allowCompletion();
        int frames = 0;
        // The 60-frame cap, 3 s, keeps the loop from running forever if the effect never
        // completes.
        while (ParticleManager.activeEffects.size > 0 && frames < 60) {
            ParticleManager.renderEffects(batch, 120, 650);
            frames++;
        }
        assertTrue("sparks outlive the emission by up to their 0.8 s life", frames > 5 && frames < 60);
        assertEquals("a complete effect is dropped", 0, ParticleManager.activeEffects.size);
        // One free object shows the completed effect was given back to the pool rather than
        // dropped.
        assertEquals("and given back to its pool", 1, ParticleManager.particlePool.getFree());
        batch.end();
    }
}
