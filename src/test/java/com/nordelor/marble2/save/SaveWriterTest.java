/*
 * Checks that both progress writers store a fixed run of values and give the same bytes back.
 * write() sends an int, a short, a byte, a boolean and a UTF string to a writer and saves, while
 * expected() encodes the same values with java.io.DataOutputStream, so each saved file must match
 * that encoding byte for byte. files() gives Gdx a file backend built from the Robolectric
 * application before each test, ahead of any writer being made.
 */
package com.nordelor.marble2.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's progress file goes through these writers: what is written must read back the same. */
@RunWith(RobolectricTestRunner.class)
public class SaveWriterTest {

    @Before
    public void files() {
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, true);
    }

    /**
     * DataOutputStream writes 4 bytes for the int, 2 for the short, 1 each for the byte and the
     * boolean, and for "jungle" a 2-byte length plus 6 bytes: 16 bytes in all.
     */
    private static byte[] expected() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(384);
        out.writeShort(-2);
        out.writeByte(7);
        out.writeBoolean(true);
        out.writeUTF("jungle");
        return bytes.toByteArray();
    }

    /**
     * The order must match expected() value for value; a writer that reordered or resized any
     * field fails the byte comparison.
     */
    private static void write(SaveWriter writer) {
        writer.writeInt(384);
        writer.writeShort(-2);
        writer.writeByte(7);
        writer.writeBoolean(true);
        writer.writeUTF("jungle");
        writer.save();
    }

    @Test
    public void localWriterReadsBackWhatItSaved() throws Exception {
        // The file must be absent before the first write, so a true exists() afterwards comes from
        // this save.
        assertFalse(new LocalSaveWriter("jungle/temple2/", "jungle_temple").exists());
        write(new LocalSaveWriter("jungle/temple2/", "jungle_temple"));
        LocalSaveWriter reader = new LocalSaveWriter("jungle/temple2/", "jungle_temple");
        assertTrue(reader.exists());
        assertArrayEquals(expected(), reader.readBytes());
    }

    @Test
    public void savingAgainOverwritesInsteadOfAppending() throws Exception {
        // Two full saves through separate instances: if save appended, the file would hold 32
        // bytes instead of 16.
        write(new LocalSaveWriter("jungle/temple2/", "jungle_temple"));
        write(new LocalSaveWriter("jungle/temple2/", "jungle_temple"));
        assertArrayEquals(expected(), new LocalSaveWriter("jungle/temple2/", "jungle_temple").readBytes());
    }

    @Test
    public void externalWriterReadsBackWhatItSaved() throws Exception {
        // The other writer, with its own directory and name, is read back through a second
        // instance as well.
        write(new SaveWriter("jungle/", "marblejungle0"));
        SaveWriter reader = new SaveWriter("jungle/", "marblejungle0");
        assertTrue(reader.exists());
        assertArrayEquals(expected(), reader.readBytes());
    }
}
