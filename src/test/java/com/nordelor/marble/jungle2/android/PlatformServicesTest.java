/*
 * Each test starts AndroidLauncher with GdxDriver, plays into the main menu or a level, then
 * checks what reached Android: started activities and services, dialogs, notifications, shared
 * preferences and ad requests. win() turns a started level into a pass by emptying every
 * RollEngine, so result panels, saves, the rate prompt and interstitials come within a few hundred
 * frames. JungleGame and JungleScene statics outlive a test, so each test sets those it depends on
 * first. The reminder runs on a real Timer thread, which check() waits for before the clock moves
 * on.
 */
package com.nordelor.marble.jungle2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.games.basegameutils.AbInit;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.JungleScreen;
import com.nordelor.marble2.jungle.core.RollEngine;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * What AndroidLauncher does for the game: rate, share and details with the rate prompt after wins,
 * the reminder notification, and the ads. NotificationService is instrumented so that it reads
 * Robolectric's clock; the ad network is played by the shadows below (it has an ad ready).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.nordelor.marble.jungle2.android.NotificationService", "com.google.android.gms.ads"},
        shadows = {PlatformServicesTest.ShadowAdView.class, PlatformServicesTest.ShadowInterstitialAd.class})
public class PlatformServicesTest {

    @Test
    public void rateShareAndDetailsStartTheirIntentsAndTheRatePromptComesOnceAfterWins() {
        JungleGame.rated = false; // a fresh install (statics outlive a test)
        JungleGame.lastRateDay = 0;
        GdxDriver driver = toMainMenu();
        ShadowActivity activity = shadowOf(driver.activity);
        Keyframe[] buttons = JungleMenu.instance.coverSheetA.getFrame(0).getKeyframes();
        String store = "details?id=" + driver.activity.getPackageName();

        // pressed on Rate, released on Share: nothing starts
        slide(driver, buttons[1], buttons[5]).play(2);
        assertNull(activity.getNextStartedActivity());
        tap(driver, buttons[1]);
        assertEquals("market://" + store, activity.getNextStartedActivity().getDataString());
        tap(driver, buttons[5]);
        // Share goes through a chooser: the ACTION_SEND intent sits in its EXTRA_INTENT, and its
        // text ends with the store page's web link.
        Intent share = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/" + store));
        tap(driver, buttons[6]);
        assertEquals("https://play.google.com/store/apps/" + store, activity.getNextStartedActivity().getDataString());

        // a win from the fifth level on asks for a rating; agreeing opens the store page
        JungleScene scene = JungleScreen.instance.world.loadingScreen;
        // Index 4 selects the fifth level; the scene is the world's loadingScreen, where
        // startPendingLevel() plays it.
        scene.setLevel(0, 4, 0);
        JungleMenu.instance.startPendingLevel();
        win(driver, scene);
        // The prompt is the newest AlertDialog, with the launcher's rate_message text.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(driver.activity.getString(R.string.rate_message), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.play(1);
        assertEquals("market://" + store, activity.getNextStartedActivity().getDataString());

        // three days on, the retried level is won again: rated, so no prompt
        JungleGame.lastRateDay -= 3;
        tap(driver, scene.winButtons[4]);
        win(driver, scene);
        // No new dialog was built and the old one stays closed: rated outweighs the three days.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void reminderIsPostedAfterTheDaysOfItsStepAndMovesToTheNext() throws InterruptedException {
        GdxDriver driver = toMainMenu(); // the logo's laterInit enables the prompt
        Intent started = shadowOf(driver.activity).getNextStartedService();
        // The launcher started NotificationService and stored SHOW_PROMPT true in its shared
        // preferences.
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        SharedPreferences prefs = driver.activity.getSharedPreferences(AndroidLauncher.strSharePref, 0);
        assertTrue(prefs.getBoolean(NotificationService.SHOW_PROMPT, false));
        // The service is built from the very intent the launcher started.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
        NotificationManager manager = (NotificationManager) driver.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        check(service); // starts the clock
        // After 23 h no notification id 1 exists; one more hour makes 24 and it is posted.
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        check(service); // step 0 waits a whole day
        assertNull(notifications.getNotification(1));
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        check(service);
        assertPostedAndDismiss(manager, prefs, 1);
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        check(service);
        assertPostedAndDismiss(manager, prefs, 2);
        // One day into step 2 nothing is posted; the second day posts it and PROMPT_DAY becomes 3.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        check(service); // step 2 waits two days
        assertNull(notifications.getNotification(1));
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        check(service);
        assertPostedAndDismiss(manager, prefs, 3);
    }

    // Checks that notification id 1 carries the launcher icon and that PROMPT_DAY has moved to
    // nextStep, then cancels it so the next getNotification(1) is null unless a new one is posted.
    private static void assertPostedAndDismiss(NotificationManager manager, SharedPreferences prefs, int nextStep) {
        assertEquals("before step " + nextStep, R.drawable.ic_launcher, shadowOf(manager).getNotification(1).icon);
        assertEquals(nextStep, prefs.getInt(NotificationService.PROMPT_DAY, -1));
        manager.cancel(1); // the player dismisses it
    }

    @Test
    public void bannerIsInTheLayoutAndHiddenByTheGameInterstitialOncePerResultWithNpaExtras() {
        // nonPersonalized makes both ad requests carry npa = 1 in their AdMobAdapter extras, read
        // from the requests the shadows kept.
        AbInit.nonPersonalized = true;
        JungleScene.interstitialShown = false; // a fresh process (statics outlive a test)
        ShadowInterstitialAd.shown = 0;
        GdxDriver driver = GdxDriver.startGame();
        AdView banner = AbInit.bannerView;
        // The banner is already in the layout once startGame() returns, before any game frame.
        assertSame(driver.activity.findViewById(R.id.layout), banner.getParent());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("1", ShadowAdView.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("1", ShadowInterstitialAd.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        driver.play(2);
        assertEquals("the logo's first frame hides it", View.GONE, banner.getVisibility());

        toMainMenu(driver);
        JungleScene scene = JungleScreen.instance.world.loadingScreen;
        scene.setLevel(0, 1, 0);
        JungleMenu.instance.startPendingLevel();
        // A win shows the interstitial once; 40 more frames on the same result panel do not show
        // it again, and a retried win shows it a second time.
        win(driver, scene);
        assertEquals(1, ShadowInterstitialAd.shown);
        driver.play(40);
        assertEquals("one per result panel", 1, ShadowInterstitialAd.shown);
        tap(driver, scene.winButtons[4]); // retry
        win(driver, scene);
        assertEquals(2, ShadowInterstitialAd.shown);
    }

    private static GdxDriver toMainMenu() {
        return toMainMenu(GdxDriver.startGame());
    }

    private static GdxDriver toMainMenu(GdxDriver driver) {
        // At most 400 frames, so a menu that never reaches state 1 fails the later assertions
        // instead of looping on.
        for (int i = 0; i < 400 && JungleMenu.instance.state != 1; i++)
            driver.play(1);
        return driver;
    }

    // Taps the centre of the button's key-frame and plays 2 frames so the game handles it.
    private static void tap(GdxDriver driver, Keyframe button) {
        driver.tap(button.getCenterX(), button.getCenterY()).play(2);
    }

    /** A press on one button, slid and released on another. */
    private static GdxDriver slide(GdxDriver driver, Keyframe from, Keyframe to) {
        long t = SystemClock.uptimeMillis();
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getCenterX(), from.getCenterY(), 0));
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, to.getCenterX(), to.getCenterY(), 0));
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, to.getCenterX(), to.getCenterY(), 0));
        return driver;
    }

    /**
     * Plays until the chain rolls, then as if every marble were shot away (all spawned, chain
     * empty): BallShooter passes the level and the result panel counts, saves and settles.
     */
    private static void win(GdxDriver driver, JungleScene scene) {
        // Waits up to 2000 frames for the scene in state 0 with its engines made and RollEngine in
        // NormalState; before that scene.engines may still be null.
        driver.play(2);
        for (int i = 0; i < 2000 && !(scene.state == 0 && scene.engines != null
                && RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++)
            driver.play(1);
        // Setting budget.count to target marks every marble as spawned, and clearing balls empties
        // the chain.
        for (RollEngine engine : scene.engines) {
            engine.budget.count = engine.budget.target;
            engine.balls.clear();
        }
        // Up to 600 frames for state 2; starred then shows the level was counted as passed.
        for (int i = 0; i < 600 && scene.state != 2; i++)
            driver.play(1);
        assertTrue("level passed", scene.starred);
        driver.play(scene.duration + 30);
    }

    /**
     * Starts the service once more, as each launch does: its new Timer checks at once and then
     * waits out its 30 s period, which is when this returns.
     */
    private static void check(ServiceController<NotificationService> service) throws InterruptedException {
        // Timer threads are named Timer-N, so the one new after startCommand is the service's new
        // timer; next() throws if none was added.
        Set<Thread> before = timers();
        service.startCommand(0, 0);
        Set<Thread> added = timers();
        added.removeAll(before);
        Thread timer = added.iterator().next();
        // TIMED_WAITING means the timer ran its first check and now sleeps out its period; the
        // wait gives up after about 5000 tries of 1 ms.
        for (int i = 0; i < 5000 && timer.getState() != Thread.State.TIMED_WAITING; i++)
            Thread.sleep(1);
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                timers.add(thread);
        return timers;
    }

    /** The ad network's banner: remembers the request it was given. */
    @Implements(AdView.class)
    public static class ShadowAdView extends ShadowViewGroup {
        /**
         * Static so the test can read the request after the game made it.
         */
        static AdRequest request;

        @Implementation
        protected void loadAd(AdRequest adRequest) {
            request = adRequest;
        }
    }

    /** The ad network's interstitial: has an ad ready and counts how often it is shown. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static like the banner's; shown counts show() calls and is reset by the test that checks
         * it.
         */
        static AdRequest request;
        static int shown;

        @Implementation
        protected void loadAd(AdRequest adRequest) {
            request = adRequest;
        }

        /**
         * Always loaded, so every time the game asks to show an interstitial it reaches show().
         */
        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }
}
