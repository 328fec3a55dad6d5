/*
 * Tests the game screen set up through the full launch chain of GameStartTest: the views it binds,
 * the save file it creates, loads and falls back from, the loops it leaves behind when recreated,
 * the banner, pausing, and the quit dialog. Background loops keep running between steps, so state
 * they change is polled with await.
 */
package com.alrotra.spacedefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context points at the same files directory that the activity uses, so saves
     * written here are the ones the game reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void endGame() throws InterruptedException {
        // Reuses GameStartTest's teardown so that no game loop from this test keeps running into
        // the next one.
        new GameStartTest().endGame();
    }

    /** Runs the main looper until the condition holds, for three seconds at most. */
    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each pass runs pending main-looper work and then sleeps 10 ms, so 300 passes give at
        // least three seconds in total.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turns true on the last pass still
        // counts.
        return condition.getAsBoolean();
    }

    @Test
    public void setsUpTheGameStartsAFreshSaveAndKeepsSavingIt() throws InterruptedException {
        MainActivity game = GameStartTest.launch().get();
        assertSame(game.findViewById(R.id.mainSurfaceView), game.surfaceView);
        assertSame(game.findViewById(R.id.loading), MainActivity.loadingLayout);
        assertSame(game.findViewById(R.id.adView), game.adView);

        // A fresh save has eleven unlock slots with only the first set, starts at level 1 and has
        // 10 lives.
        SaveData fresh = MainActivity.saveData;
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, fresh.levelUnlocks);
        assertEquals(1, fresh.level);
        assertEquals(10, fresh.lives);

        File saved = new File(game.getFilesDir(), "savedData.dat");
        // The save is written without any call from the test; deleting it and seeing it come back
        // shows that saving repeats.
        assertTrue(await(saved::exists));
        saved.delete();
        assertTrue(await(saved::exists));
        assertEquals(View.VISIBLE, game.adView.getVisibility());
    }

    @Test
    public void loadsTheSaveOrItsOldCopyWhenTheSaveIsDamaged() throws Exception {
        SaveData save = new SaveData();
        save.level = 7;
        SaveStorage.saveObject(context, "savedData.dat", save);
        GameStartTest.launch();
        assertEquals(7, MainActivity.saveData.level);
        // Stops the first launch's loops so they cannot write the save again while the next case
        // is set up.
        endGame();

        SaveStorage.saveObject(context, "savedData.dat", new SaveData());
        // Three bytes cannot be read back as a saved object, so loading this file fails.
        try (FileOutputStream damage = new FileOutputStream(new File(context.getFilesDir(), "savedData.dat"))) {
            damage.write(new byte[]{1, 2, 3});
        }
        GameStartTest.launch();
        assertEquals(7, MainActivity.saveData.level);
        endGame();

        try (FileOutputStream damage = new FileOutputStream(new File(context.getFilesDir(), "savedData.dat"))) {
            damage.write(new byte[]{1, 2, 3});
        }
        new File(context.getFilesDir(), "old_savedData.dat").delete();
        GameStartTest.launch();
        assertEquals(1, MainActivity.saveData.level);
    }

    @Test
    public void recreatingTheScreenEndsTheOldScreensLoops() throws InterruptedException {
        ActivityController<MainActivity> controller = GameStartTest.launch();
        GameStartTest.createSurface(controller.get());
        controller.recreate();
        // Straight after recreation, the old and new screens both run their MainActivity loops
        // (two each, four in all); the prefix match also counts nested classes.
        assertTrue(await(() -> GameStartTest.threadsIn(MainActivity.class) == 4));
        // Once woken, the old screen's loops read their end condition and stop, leaving only the
        // new screen's two.
        GameStartTest.wakeLoops();
        assertEquals(2, GameStartTest.threadsIn(MainActivity.class));
        assertEquals(0, GameStartTest.threadsIn(MainSurfaceView.class));
    }

    @Test
    public void hidesTheBannerWithoutANetwork() throws InterruptedException {
        // With no active network reported, the banner must end up hidden; this happens later on
        // the main looper, so await is used.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity game = GameStartTest.launch().get();
        assertTrue(await(() -> game.adView.getVisibility() == View.GONE));
    }

    @Test
    public void pauseAndResumeStopAndRestartTheGameAndItsMusic() {
        ActivityController<MainActivity> controller = GameStartTest.launch();
        MainSurfaceView view = controller.get().surfaceView;
        // Pausing the activity must stop both the game and its music, and resuming must start them
        // again.
        controller.pause();
        assertTrue(view.paused);
        assertFalse(view.music.isPlaying());
        controller.resume();
        assertFalse(view.paused);
        assertTrue(view.music.isPlaying());
    }

    @Test
    public void quitDialogSharesDismissesOrQuits() {
        MainActivity game = GameStartTest.launch().get();
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Share opens a chooser that wraps an ACTION_SEND intent with the store link.
        GameStartTest.clickButton(dialog, game.getString(R.string.share));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.alrotra.spacedefense",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The same dialog object is used for the later check, and declining must leave the game
        // running.
        GameStartTest.clickButton(dialog, game.getString(R.string.no));
        assertFalse(dialog.isShowing());
        assertTrue(MainActivity.gameRunning);

        game.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Yes ends the game loops, pauses the view, releases the player (state END) and finishes
        // the activity.
        GameStartTest.clickButton(dialog, game.getString(R.string.yes));
        assertFalse(MainActivity.gameRunning);
        assertTrue(game.surfaceView.paused);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.surfaceView.music).getState());
        assertTrue(game.isFinishing());
    }
}
