/*
 * Builds a real MarbleGame in start on libGDX interfaces made by stub, runs create once per test,
 * and clears the Gdx statics again in stop. The test's MarbleGame subclass writes every world and
 * UI touch and every world draw into log, in the same list where the GL20 proxy records glScissor
 * calls, so the order of events can be asserted as one string. The Input proxy captures the
 * InputProcessor the game registers, which lets tests feed raw screen touches. Other tests read
 * FontBatch fields or SpriteBatch's private vertices through reflection.
 */
package com.nordelor.marble2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.SpriteSheet;
import com.nordelor.marble2.dialog.DialogPanel;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextStyle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MarbleGame on the real libGDX stages, viewports, cameras and SpriteBatch, on a 960x1600 screen
 * (twice the 480x800 design size), and what draws through its FontBatch: clips, fills, text panels,
 * text styles and sprite sheets. There is no GPU here: GL calls do nothing, apart from reporting
 * shaders as compiled so that the batches can be built, and glScissor calls are logged.
 */
public class MarbleGameTest {

    /**
     * One ordered record shared by the game's callbacks and the GL proxy; tests compare it whole
     * or by index.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Null until create calls setInputProcessor on the Input proxy; the touch test relies on
     * create having set it.
     */
    private InputProcessor processor;
    private MarbleGame game;

    /** An implementation of the interface that answers with the given values, or with 0/false/null. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, BiFunction<String, Object[], Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object answer = answers.apply(method.getName(), args);
            Class<?> r = method.getReturnType();
            // Returning null for a primitive return type would fail when unboxed, so the default
            // is read from a one-element array of that type, 0 for int and false for boolean; void
            // methods and reference types pass the answer through unchanged.
            return answer != null || !r.isPrimitive() || r == void.class ? answer : Array.get(Array.newInstance(r, 1), 0);
        });
    }

    @Before
    public void start() {
        // Loaded before any batch is built, since SpriteBatch's buffers come from libGDX's native
        // library.
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = stub(GL20.class, (name, args) -> {
            // Every shader and program gets the nonzero handle 1.
            if (name.equals("glCreateShader") || name.equals("glCreateProgram")) return 1;
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                // Writes 1 (GL_TRUE) at index 0 only for compile and link status, so shaders
                // build; any other pname leaves the buffer as it was.
                if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ((IntBuffer) args[2]).put(0, 1);
            }
            // The arguments become a string, so two scissor calls with the same rectangle log
            // equal entries, which the clip test compares.
            if (name.equals("glScissor")) log.add("scissor " + Arrays.toString(args));
            return null;
        });
        // Both the plain and back-buffer sizes answer 960x1600, exactly twice the 480x800 design,
        // so a screen coordinate halves to a design coordinate.
        Gdx.graphics = stub(Graphics.class, (name, args) -> name.equals("getGL20") ? Gdx.gl20
                : name.matches("get(BackBuffer)?Width") ? (Object) 960
                : name.matches("get(BackBuffer)?Height") ? (Object) 1600 : null);
        Gdx.app = stub(Application.class, (name, args) -> null);
        // No assets: the fonts are missing, which FontBatch allows.
        Gdx.files = stub(Files.class, (name, args) -> new FileHandle(new File("no-assets", (String) args[0])));
        Gdx.input = stub(Input.class, (name, args) -> {
            if (name.equals("setInputProcessor")) processor = (InputProcessor) args[0];
            return null;
        });

        game = new MarbleGame() {
            @Override public void setupScenes() { }
            @Override public void renderWorld(FontBatch batch) { log.add("draw at " + batch.offsetX + "," + batch.offsetY); }
            @Override public void onTouchBegan(float x, float y, int pointer) { log.add("world down " + x + "," + y); }
            @Override public void onTouchEnded(float x, float y, int pointer) { log.add("world up " + x + "," + y); }
            @Override public boolean onTouchDown(float x, float y, int pointer) { log.add("ui down " + x + "," + y); return false; }
            @Override public boolean onTouchUp(float x, float y, int pointer) { log.add("ui up " + x + "," + y); return false; }
        };
        // Must come after every Gdx field is set, since create registers the input processor
        // through Gdx.input.
        game.create();
    }

    @After
    public void stop() {
        // Clearing the statics keeps one test's proxies from reaching the next test or another
        // test class.
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        Gdx.app = null;
        Gdx.files = null;
        Gdx.input = null;
    }

    @Test
    public void touchesReachTheWorldStageThenTheZoomedUiStageInDesignCoordinatesFromTheBottom() {
        game.setZoom(2f);
        // Screen (96,160) is design (48,720) from the top. The UI camera is zoomed 2x about the
        // design centre (240,400), so the UI stage sees (144,560); both count y from the bottom.
        processor.touchDown(96, 160, 0, 0);
        // A touch the system cancels ends like a lifted finger.
        processor.touchCancelled(96, 160, 0, 0);

        // World: x 96 / 2 = 48, y 800 - 720 = 80. UI: x 240 + (48 - 240) / 2 = 144, y 800 - (400 +
        // (720 - 400) / 2) = 240.
        assertEquals("[world down 48.0,80.0, ui down 144.0,240.0, world up 48.0,80.0, ui up 144.0,240.0]",
                log.toString());
    }

    @Test
    public void drawingTheUiStageResetsTheBatchOffsetBeforeTheGameDraws() {
        // The offset is put on the UI batch before render; renderWorld logging 0,0 shows render
        // cleared it before the world drew.
        game.uiStage.getBatch().translate(5, 7);
        game.render();

        assertEquals("[draw at 0,0]", log.toString());
    }

    @Test
    public void touchesOffTheCentredCameraAreShiftedByTheCameraOffsetOnBothAxes() {
        // The camera sits 100 right of and 50 above the design centre (240,400).
        game.camera.position.set(340, 450, 0);
        game.handleTouchDown(10, 700, 0);
        assertEquals(new Vector2(110, 150), game.touchCameraPos[0]);
        // Moving 10 screen pixels right moves dragAnchor's x by 10, from 110 to 120, and leaves y
        // at 150.
        game.handleTouchDrag(20, 700, 0);
        assertEquals(new Vector2(120, 150), game.dragAnchor);
    }

    @Test
    public void clipKeepsTheTranslationAndRestoreClipGoesBackToTheClipBefore() {
        // Sets the viewport so the clip rectangles convert to screen scissor boxes.
        game.resize(960, 1600);
        FontBatch batch = game.uiStage.getBatch();
        batch.begin();
        batch.translate(5, 7);
        batch.clip(0, 0, 100, 50);
        batch.clip(10, 10, 20, 20);
        batch.restoreClip();

        assertEquals(5, batch.offsetX);
        assertEquals(7, batch.offsetY);
        // Entry 0 is the outer clip's scissor, entry 1 the nested one, entry 2 the one restoreClip
        // applies, so equal entries mean the outer rectangle came back.
        assertEquals(log.get(0), log.get(2));
    }

    @Test
    public void iosFillIsPlacedOnceAndTintsAWhiteTexture() throws Exception {
        // Swapped in after create, so only the fill that follows sees the iOS application type.
        Gdx.app = stub(Application.class, (name, args) -> name.equals("getType") ? Application.ApplicationType.iOS : null);
        FontBatch batch = game.uiStage.getBatch();
        batch.begin();
        batch.translate(5, 7);
        batch.setColor(0x80FF0000);
        batch.fillRect(10, 20, 30, 40);

        // With five floats per vertex, v[0],v[1] and v[10],v[11] are the x,y of the first and
        // third vertices, which are opposite corners of the quad.
        Field vertices = SpriteBatch.class.getDeclaredField("vertices");
        vertices.setAccessible(true);
        float[] v = (float[]) vertices.get(batch);
        // Design (15,27) to (45,67) from the top of the 800-high design, (15,733) to (45,773) from its bottom.
        assertEquals("[15.0, 733.0, 45.0, 773.0]", Arrays.toString(new float[] {v[0], v[1], v[10], v[11]}));
        Field pixmap = FontBatch.class.getDeclaredField("whitePixmap");
        pixmap.setAccessible(true);
        // The texture pixel is opaque white, so the drawn colour comes only from the batch colour.
        assertEquals(0xFFFFFFFF, ((Pixmap) pixmap.get(batch)).getPixel(0, 0));
    }

    @Test
    public void oneLinePanelIsCentred() {
        List<Float> xs = new ArrayList<>();
        // Records the x of each drawString call and draws nothing.
        FontBatch batch = new FontBatch() {
            @Override public void drawString(String text, float x, float y, int align) { xs.add(x); }
        };
        new DialogPanel("ab", false).draw(batch);
        // Centred means the left edge sits at half the spare width: a 20-wide string in a 480-wide
        // design starts at 230.
        assertEquals((GameState.designWidth - GameConfig.metrics.measureString("ab")) / 2, xs.get(0), 0f);
    }

    @Test
    public void textStylesWithTheSameSumAreCachedApart() {
        // Both argument sets add up to 32; the second style's padding of 0 shows it was built from
        // its own arguments and not returned from the cache entry of the first.
        TextStyle.getCached(0, 0, 32);
        assertEquals(0, TextStyle.getCached(32, 0, 0).getPadding());
    }

    @Test
    public void spriteSheetClosesItsFile() {
        boolean[] closed = {false};
        // Every path opens a 7-byte stream whose close only sets the flag.
        Gdx.files = stub(Files.class, (name, args) -> new FileHandle((String) args[0]) {
            @Override public boolean exists() { return true; }
            // No images, parts, frames or actions.
            @Override public InputStream read() {
                return new ByteArrayInputStream(new byte[7]) { @Override public void close() { closed[0] = true; } };
            }
        });
        // The constructor alone must open the file and close it again.
        new SpriteSheet("sheet.bin", false);
        assertTrue(closed[0]);
    }
}
