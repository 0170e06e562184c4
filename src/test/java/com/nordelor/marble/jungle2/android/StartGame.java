/*
 * Starts the game through GdxDriver under Robolectric, plays a first run of frames, then applies
 * each tap or back-key press from the taps property and plays the same number of frames after each
 * one. After every single frame, play builds a one-line summary with shows and prints it only when
 * it differs from the last printed one. The shown and frame fields carry that state between play
 * and print: print refreshes shown, and frame keeps counting across all play calls, so printed
 * frame numbers are cumulative.
 */
package com.nordelor.marble.jungle2.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts AndroidLauncher as Android does, plays -Dframes frames (default
 * 250), then each of -Dtaps ("x,y;x,y", screen pixels, or "back" for the back key) followed by as
 * many frames, and prints what the game shows whenever it changes. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /**
     * Indexed by JungleMenu.state; a state past the end prints as its number, so state 9 shows
     * "menu=9".
     */
    private static final String[] MENU_STATES = {"logo", "main menu", "level board", "item shop", "help",
            "mode select", "coin shop", "two-player select", "chat"};

    /**
     * Set once in run; play, shows and print all read it, so none of them may run before run has
     * started the game.
     */
    private GdxDriver driver;
    /**
     * The last summary printed; play compares each new summary with it to decide whether to print.
     */
    private String shown = "";
    private int frame;

    @Test
    public void run() {
        // Integer.getInteger gives 250 when the property is missing or not an integer.
        int frames = Integer.getInteger("frames", 250);
        String taps = System.getProperty("taps", "");
        driver = GdxDriver.startGame();
        print("started");
        play(frames);
        // An empty taps property splits into one empty entry that the next line skips, so with no
        // taps only the first run of frames is played; blank entries such as the middle of "a;;b"
        // are skipped the same way.
        for (String tap : taps.split(";")) {
            if (tap.trim().isEmpty()) continue;
            if (tap.trim().equals("back")) {
                driver.key(KeyEvent.KEYCODE_BACK);
            } else {
                // Each entry must be "x,y": an entry with no comma throws
                // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException,
                // which ends the run.
                String[] xy = tap.split(",");
                driver.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            }
            print("tap " + tap.trim());
            play(frames);
        }
        print("end");
    }

    private void play(int n) {
        for (int i = 0; i < n; i++) {
            driver.play(1);
            frame++;
            String now = shows();
            // print("") prints with no event label and stores the new summary, so an unchanged
            // state is not printed again.
            if (!now.equals(shown)) print("");
        }
    }

    private String shows() {
        StringBuilder s = new StringBuilder();
        s.append("screen=").append(JungleScreen.instance.world.activeScreen.getClass().getSimpleName());
        // Integer division floors the progress to tens, so 47 shows as 40% and the line changes
        // only when a new ten is reached, not on every step.
        if (GameScreen.loading) s.append(" loading=").append(GameScreen.loadProgress / 10 * 10).append('%');
        JungleMenu menu = JungleMenu.instance;
        if (JungleScreen.instance.world.activeScreen == menu) {
            s.append(" menu=").append(menu.state < MENU_STATES.length ? MENU_STATES[menu.state] : "" + menu.state);
            s.append(" coins=").append(menu.coins.getCount());
        }
        if (driver.activity.findViewById(R.id.logo).getVisibility() == View.VISIBLE) s.append(" androidLogo");
        if (ShadowToast.getTextOfLatestToast() != null) s.append(" toast=\"").append(ShadowToast.getTextOfLatestToast()).append('"');
        // peekNextStartedActivity does not consume the intent, so once an activity is started its
        // action stays in every later summary.
        Intent started = shadowOf(driver.activity).peekNextStartedActivity();
        if (started != null) s.append(" intent=").append(started.getAction());
        if (ShadowProcess.wasKilled(Process.myPid())) s.append(" exited");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) s.append(" dialog=\"").append(shadowOf(dialog).getMessage()).append('"');
        return s.toString();
    }

    private void print(String event) {
        shown = shows();
        System.out.println("frame " + frame + ": " + (event.isEmpty() ? "" : event + ": ") + shown);
    }
}
