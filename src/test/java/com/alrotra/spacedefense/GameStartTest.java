package com.alrotra.spacedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The start of the game: does the host's part of what Android does, from the launcher activity to
 * a round in play.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** Opens the splash, lets its second pass and follows the screens it opens to the game. */
    static ActivityController<MainActivity> launch() {
        // Robolectric's MediaPlayer plays a data source only once it is told about it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro starts the rating screen after one second; idling that long lets its delayed
        // step run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each screen is built from the intent the previous one started, so any change in what a
        // screen starts breaks this chain.
        Activity rate = Robolectric.buildActivity(RateActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(MainActivity.class,
                shadowOf(rate).getNextStartedActivity()).setup();
    }

    /** Gives the game's surface its surfaceCreated, as the window would, and waits for loading. */
    static MainSurfaceView createSurface(MainActivity game) throws InterruptedException {
        MainSurfaceView view = game.findViewById(R.id.mainSurfaceView);
        SurfaceHolder holder = view.getHolder();
        // Robolectric never creates the surface itself, so each registered callback is given
        // surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        View loading = game.findViewById(R.id.loading);
        // Up to 3000 passes of 10 ms, about 30 seconds; the main looper is idled each pass so work
        // posted back by loading can run.
        for (int i = 0; i < 3000 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Loading must end INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        return view;
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, with no up event; the taps in these tests rely on the
        // down alone.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /** Clicks the dialog's button that carries this text. */
    static void clickButton(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Every Button carrying the text is clicked, so two buttons with the same text would both
        // fire.
        for (View view : found)
            if (view instanceof Button) view.performClick();
    }

    /** Ends the game's loops as the quit dialog's yes does, and wakes each so that none outlives the test. */
    @After
    public void endGame() throws InterruptedException {
        // Cleared before the threads are woken so that each loop sees it and leaves.
        MainActivity.gameRunning = false;
        PrintStream err = System.err;
        // Interrupted game threads may print stack traces; stderr is silenced while they end and
        // restored afterwards.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // Game threads are found by a stack frame in the game's package, not by thread name.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (runs(thread, "com.alrotra.spacedefense")) {
                thread.interrupt();
                // Waits a second at most per thread, so a loop that ignores the flag cannot hang
                // teardown.
                thread.join(1000);
            }
        System.setErr(err);
    }

    /** Counts the other threads that are running code of owner. */
    static int threadsIn(Class<?> owner) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (runs(thread, owner.getName())) count++;
        return count;
    }

    /** Ends the sleep of every loop of the game, as time passing would, so that each reads its condition again. */
    static void wakeLoops() throws InterruptedException {
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (runs(thread, "com.alrotra.spacedefense")) thread.interrupt();
        // Half a second for the woken loops to read their conditions and end before anything is
        // counted.
        Thread.sleep(500);
        System.setErr(err);
    }

    private static boolean runs(Thread thread, String classPrefix) {
        // The test thread always has frames of this test class, which is in the game's package, so
        // it is excluded.
        if (thread == Thread.currentThread()) return false;
        for (StackTraceElement frame : thread.getStackTrace())
            if (frame.getClassName().startsWith(classPrefix)) return true;
        return false;
    }

    @Test
    public void startReachesARoundInPlay() throws InterruptedException {
        MainActivity game = launch().get();
        MainSurfaceView view = createSurface(game);

        tap(view, view.viewWidth / 2f, view.viewHeight / 2f);

        assertTrue(view.playing);
        // The tap at the centre also places the hero there.
        assertEquals(view.viewWidth / 2f, view.player.x, 0f);
        assertEquals(view.viewHeight / 2f, view.player.y, 0f);
        assertEquals(12, view.enemies.length);

        game.onBackPressed();
        // Yes on the quit dialog must clear gameRunning and finish the activity.
        clickButton(ShadowDialog.getLatestDialog(), game.getString(R.string.yes));
        assertFalse(MainActivity.gameRunning);
        assertTrue(game.isFinishing());
    }
}
