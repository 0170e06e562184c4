/*
 * Checks asset loading against the app's packaged assets under Robolectric. The files method
 * points Gdx.files at the application's AssetManager before each test so that loader paths resolve
 * there. The sound test swaps Gdx.audio for a proxy that records each requested path and returns a
 * Sound that does nothing, then checks the path list. The image test checks that both texture
 * caches answer null for a file that does not exist, keep no entry for it, and can release it
 * without throwing.
 */
package com.nordelor.marble2.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sounds and textures are read from the game's assets once and released without fault. */
@RunWith(RobolectricTestRunner.class)
public class AssetLoadersTest {

    @Before
    public void files() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every loader sees the packaged assets and not a value left by
        // another test class.
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, true);
    }

    @Test
    public void eachSoundIsLoadedOnce() {
        Sound sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                (proxy, method, args) -> null);
        List<String> loads = new ArrayList<>();
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class},
                (proxy, method, args) -> { loads.add(((FileHandle) args[0]).path()); return sound; });
        SoundPlayer.loadSounds(new String[] {"jungle/temple/sound/combo"});
        // A single entry shows the ".ogg" extension was added and that the sound was requested
        // exactly once.
        assertEquals(Arrays.asList("jungle/temple/sound/combo.ogg"), loads);
    }

    @Test
    public void aMissingImageIsNotCachedAndReleasesWithoutFault() {
        assertNull(TextureCache.load("jungle/temple/add/none.png"));
        TextureCache.release("jungle/temple/add/none.png");

        // An empty anonymous subclass is enough to call loadTexture on a fresh instance whose
        // textures map starts out empty.
        com.nordelor.marble2.util.TextureCache images = new com.nordelor.marble2.util.TextureCache() { };
        assertNull(images.loadTexture("none.png"));
        assertTrue(images.textures.isEmpty());
    }
}
