/*
 * Builds small scripts by hand and runs them on the ScriptRunner of a started game, then checks
 * what the blocks leave behind: the cache variable a key wait fills, a scope variable, overlays
 * removed by name and a queued script event. script() fills a ScriptContext with one short opcode
 * per block, and each test passes one int row and one string row per opcode. A context that waits
 * stays running until a later update() lets it go on.
 */
package com.nordelor.marble2.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.event.ScriptEvent;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.JungleScreen;
import com.nordelor.marble2.option.OptionEntry;
import com.nordelor.marble2.quest.Quest;
import com.nordelor.marble2.sprite3.OverlaySprite;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scripts run block by block on the started game's ScriptRunner; each one starts in batch mode (op 49). */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest {

    @Before
    public void start() {
        GdxDriver.startGame();
        // Clears any script the game start left active, so the list holds only the contexts a test
        // starts.
        ScriptRunner.activeScripts.removeAllElements();
    }

    private static ScriptContext script(int[] ops, int[][] ints, String[][] strs) {
        ScriptContext ctx = new ScriptContext();
        ctx.opcodes = new short[ops.length];
        for (int i = 0; i < ops.length; i++) ctx.opcodes[i] = (short) ops[i];
        ctx.pc = ops.length + 1;
        ctx.intArgs = ints;
        ctx.strArgs = strs;
        ctx.labels = new Hashtable();
        ctx.locals = new Vector();
        ctx.scopeVars = new Vector();
        ctx.scopeStack = new Stack();
        return ctx;
    }

    /**
     * The string row for blocks that take no strings.
     */
    private static final String[] NONE = {};

    @Test
    public void keyWaitInBatchModeWaitsForItsKeyOnLaterFrames() {
        // Key 0 does not match the 7 that block 1 waits for, so start() must stop there with done
        // still unset.
        GameState.batchedKey = 0;
        ScriptContext ctx = script(new int[] {49, 19, 0},
                new int[][] {{1}, {7}, {1}}, new String[][] {NONE, NONE, {"done"}});
        ScriptRunner.start(ctx);
        assertEquals("still at the key wait", 1, ctx.currentBlock);
        assertTrue(ctx.running);
        assertNull(GameState.cache.get("done"));

        // Now the batched key matches: one update stores it under the first keyword and runs on to
        // the block that sets done to 1.
        GameState.batchedKey = 7;
        JungleScreen.instance.world.scriptRunner.update();
        assertEquals(7, ((OptionEntry) GameState.cache.get(ScriptKeywords.keys[0])).getValue());
        assertEquals(1, ((OptionEntry) GameState.cache.get("done")).getValue());
    }

    @Test
    public void blocksNamingAMissingQuestSpriteOrVariableRunThrough() {
        // With no quests, index 99 and the name nosuch refer to nothing; the script must still
        // reach its end instead of halting, and leave scope variable 0 at value 0.
        GameState.quests = new Quest[0];
        ScriptContext ctx = script(new int[] {49, 20, 6, 53, 61, 62},
                new int[][] {{1}, {0}, {99, 3, 4}, {99, 1}, {}, {}},
                new String[][] {NONE, NONE, NONE, NONE, {"nosuch"}, {"got"}});
        ScriptRunner.start(ctx);
        assertFalse("the script ran to its end", ctx.running);
        assertEquals(0, ((OptionEntry) ctx.scopeVars.elementAt(0)).getValue());
    }

    @Test
    public void blocksKeepTheirVariableOverlayAndEventChanges() {
        OverlaySprite[] fx = new OverlaySprite[3];
        for (int i = 0; i < fx.length; i++) {
            // Overlays with empty release and draw, so removing them and drawing need no textures.
            fx[i] = new OverlaySprite(0, 0) {
                public void release() {}
                public void draw(FontBatch batch, int x, int y) {}
            };
            fx[i].name = i < 2 ? "fx" : "other";
            GameState.overlays.addElement(fx[i]);
        }
        // Block 1 gets 5 for both int args and the test expects exactly 5 under rnd; block 2
        // removes by the name fx, so fx[2], named other, must stay; block 3's event must name
        // GameConfig.scriptPath plus intro.
        ScriptContext ctx = script(new int[] {49, 30, 74, 24},
                new int[][] {{1}, {5, 5}, {}, {0, 1, 1, 2, 2, 0, 99, 0}},
                new String[][] {NONE, {"rnd"}, {"fx"}, {"intro"}});
        ScriptRunner.start(ctx);
        assertEquals("a random value on a new variable is kept", 5,
                ((OptionEntry) GameState.cache.get("rnd")).getValue());
        assertFalse("both overlays named fx are removed", GameState.overlays.contains(fx[0]) || GameState.overlays.contains(fx[1]));
        assertTrue(GameState.overlays.contains(fx[2]));
        Vector events = JungleScreen.instance.world.levelSelectScreen.sceneManager.debugRects;
        assertEquals(GameConfig.scriptPath + "intro", ((ScriptEvent) events.lastElement()).script);
    }
}
