/*
 * Tests the game drawn on its surface. The test thread drives single steps (moving, hitting,
 * killing, rendering) against the loaded view, reads the real results from the view's fields and
 * from pixels drawn into an offscreen bitmap, and waits only where the game's own threads have to
 * act.
 */
package com.alrotra.spacedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The game on its surface. Frames are stepped here with the game paused, so that the game thread
 * moves nothing meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSurfaceViewTest {
    /**
     * The opaque colour that the start button's top edge must have when the title screen is drawn;
     * any other colour there means something else is shown.
     */
    private static final int START_GREEN = 0xFF27AE60;

    private MainSurfaceView view;
    /**
     * Offscreen target for render; pixels are read from it after each frame.
     */
    private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

    @Before
    public void loadTheGame() throws InterruptedException {
        // Each test starts from a newly launched and fully loaded game, so fields changed by one
        // test are not seen by another.
        view = GameStartTest.createSurface(GameStartTest.launch().get());
    }

    @After
    public void endGame() throws InterruptedException {
        new GameStartTest().endGame();
    }

    /** Renders a frame and reads the pixel where the start button's top edge is drawn. */
    private int renderStartButtonEdge() {
        view.render(new Canvas(screen));
        // The pixel sits at the centre column, three rows below the top of a vertically centred
        // button: with viewHeight 470 and a button 70 high, that is row (470 - 70) / 2 + 3 = 203.
        return screen.getPixel(view.viewWidth / 2, (view.viewHeight - view.startButton.getHeight()) / 2 + 3);
    }

    private void startRound() {
        // Set before the tap, so the game thread moves nothing once the round is in play and every
        // step comes from the test.
        view.paused = true;
        GameStartTest.tap(view, view.viewWidth / 2f, view.viewHeight / 2f);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts a live enemy on the hero. */
    private GameState enemyOnHero() {
        GameState enemy = view.enemies[0];
        // Enemy 0 is made alive and placed at exactly the hero's centre, so any overlap test
        // counts it as touching.
        enemy.dead = false;
        enemy.positionX = view.player.x;
        enemy.positionY = view.player.y;
        return enemy;
    }

    private void kill(int enemy) {
        view.enemies[enemy].health = 0;
        // With health at zero, updateEnemies handles the death on the test thread, including
        // coins, kill count and level-up.
        view.updateEnemies();
    }

    private void tapCard(int card) {
        // The cards are tapped at 0.3, 0.5 and 0.7 of the view height; with viewHeight 470, card 1
        // is tapped at y 235.
        GameStartTest.tap(view, view.viewWidth / 2f, view.viewHeight * (0.3f + 0.2f * card));
    }

    @Test
    public void loadingScalesEveryBitmapStartsTheMusicAndDrawsTheTitle() {
        // Every frame of every kind of sprite, and every turret icon, must be loaded.
        for (Bitmap[][] frames : new Bitmap[][][]{view.orbiterFrames, view.turretFrames, view.enemyFrames})
            for (Bitmap[] kind : frames)
                for (Bitmap frame : kind) assertNotNull(frame);
        for (Bitmap icon : view.turretIcons) assertNotNull(icon);
        // Bitmaps are scaled to the view: the hero to a sixteenth of its width and the start
        // button to half of it.
        assertEquals(view.viewWidth / 16, view.heroImage.getWidth());
        assertEquals(view.viewWidth / 2, view.startButton.getWidth());
        assertNotNull(view.background);
        assertNotNull(view.enemyBullet);
        assertTrue(view.music.isPlaying());
        assertNotEquals(view.heroHitSound, view.enemyHitSound);

        view.paused = true;
        assertEquals(START_GREEN, renderStartButtonEdge());
        Set<Integer> titleColours = new HashSet<>();
        // The title row is five pixels above 20% of the height, and at least one white pixel must
        // be on it.
        for (int x = 0; x < view.viewWidth; x++)
            titleColours.add(screen.getPixel(x, (int) (view.viewHeight * 0.2f) - 5));
        assertTrue(titleColours.contains(0xFFFFFFFF));
    }

    @Test
    public void aRoundPlaysTurretsFireEnemiesComeAndTheHeroMoves() throws InterruptedException {
        MainActivity.saveData.level = 2;
        startRound();
        assertTrue(view.playing);
        // Each enemy starts off the screen, outside the visible area on at least one side.
        for (GameState enemy : view.enemies)
            assertTrue(enemy.positionX < 0 || enemy.positionX > view.viewWidth
                    || enemy.positionY < 0 || enemy.positionY > view.viewHeight);

        // Turret 0, the one unlocked, fires from its own thread while the round is played.
        view.updateOrbiters();
        boolean fired = false;
        // Polls for up to about one second, in 10 ms steps, for any of turret 0's shots to leave
        // the idle state.
        for (int i = 0; i < 100 && !fired; i++) {
            Thread.sleep(10);
            for (SpriteData shot : view.shots[0]) fired |= !shot.idle;
        }
        assertTrue(fired);

        view.fireEnemyShots();
        int chasers = 0, shotsFlying = 0;
        for (int i = 0; i < view.enemies.length; i++) {
            if (view.enemies[i].waveIndex == 0) chasers++;
            if (!view.enemyShots[i][0].idle) shotsFlying++;
        }
        // Only the counts are compared: as many first shots are flying as there are enemies in
        // wave 0.
        assertEquals(chasers, shotsFlying);

        float x = view.player.x;
        // A drag of 10 px to the right moves the hero 18 px in a single updatePlayer.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, 100);
        view.updatePlayer();
        assertEquals(x + 18, view.player.x, 0.01f);

        enemyOnHero();
        view.checkEnemyHits();
        // One contact with an enemy costs one of the 10 starting lives.
        assertEquals(9, view.player.lives);

        kill(1);
        // One kill pays 10 coins and raises the kill count from 0 to 1.
        assertEquals(10, MainActivity.saveData.coins);
        assertEquals(1, view.killCount);
        // Rendering a frame in the middle of a round must not throw.
        view.render(new Canvas(screen));
    }

    @Test
    public void aTapOutsideTheStartButtonStartsNothing() {
        // (5, 5) lies outside the centred start button, so the tap does nothing.
        GameStartTest.tap(view, 5, 5);
        assertFalse(view.playing);
    }

    @Test
    public void aHitShakesAndIsFollowedByThirtyFramesWithoutDamage() {
        startRound();
        enemyOnHero();
        view.checkEnemyHits();
        // The first hit takes a life (10 to 9) and starts a 30-frame hit timer.
        assertEquals(9, view.player.lives);
        assertEquals(30, view.player.hitTimer);

        // While the timer runs, touching again costs nothing; after 30 updates the next contact
        // takes a life (9 to 8).
        view.checkEnemyHits();
        assertEquals(9, view.player.lives);
        for (int frame = 0; frame < 30; frame++) view.updatePlayer();
        view.checkEnemyHits();
        assertEquals(8, view.player.lives);

        for (int frame = 0; frame < 30; frame++) view.updatePlayer();
        SpriteData bullet = view.enemyShots[0][0];
        // An enemy bullet placed on the hero after another 30 frames costs a life (8 to 7) and is
        // returned to idle.
        bullet.idle = false;
        bullet.x = view.player.x;
        bullet.y = view.player.y;
        view.checkEnemyShotHits();
        assertEquals(7, view.player.lives);
        assertTrue(bullet.idle);
    }

    @Test
    public void anEnemyTouchingTheRightSideOfAWideHeroHitsIt() {
        startRound();
        // The hero is widened to 40 px, so its right edge is 20 px right of its centre.
        view.heroImage = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        GameState enemy = enemyOnHero();
        // The enemy's left edge ends up 15 px right of the hero's centre, which is 5 px inside the
        // hero's 20 px half width, so this is a hit.
        enemy.positionX += 15 + view.enemyFrames[enemy.waveIndex][0].getWidth() / 2f;
        view.checkEnemyHits();
        assertEquals(9, view.player.lives);
    }

    @Test
    public void theFiftiethKillRaisesTheLevelAndOffersThreeRewards() {
        startRound();
        // The next kill is the fiftieth: the level goes from 1 to 2, play stops and the reward
        // screen opens.
        view.killCount = 49;
        kill(0);
        assertEquals(2, MainActivity.saveData.level);
        assertFalse(view.playing);
        assertTrue(view.rewardScreen);
        Set<Integer> choices = new HashSet<>();
        // Three different choices, each from 0 to 10.
        for (int choice : view.rewardChoices) {
            assertTrue(choice >= 0 && choice <= 10);
            choices.add(choice);
        }
        assertEquals(3, choices.size());

        // The cards take touches once they have faded in.
        tapCard(0);
        assertTrue(view.rewardScreen);
        // Twenty rendered frames are enough for the cards to take the second tap, which resumes
        // play and resets the kill count to 0.
        for (int frame = 0; frame < 20; frame++) renderStartButtonEdge();
        tapCard(0);
        assertTrue(view.playing);
        assertFalse(view.rewardScreen);
        assertEquals(0, view.killCount);
    }

    @Test
    public void aCardTapUpgradesItsTurretOrAddsALife() {
        startRound();
        view.killCount = 49;
        kill(0);
        // Cleared so the card tap below is accepted at once, and the choices are fixed so the
        // result is known.
        view.messageTimer = 0;
        view.rewardChoices = new int[]{3, 10, 4};
        tapCard(0);
        // Card 0 holds choice 3: turret 3 is unlocked and its orbiter created, while lives stay at
        // 10.
        assertEquals(1, MainActivity.saveData.levelUnlocks[3]);
        assertNotNull(view.orbiters[3]);
        assertEquals(10, MainActivity.saveData.lives);

        view.killCount = 49;
        kill(0);
        view.messageTimer = 0;
        view.rewardChoices = new int[]{3, 10, 4};
        // Card 1 holds choice 10: one life is added to both the save and the hero (10 to 11), and
        // turret 3 is unchanged.
        tapCard(1);
        assertEquals(11, MainActivity.saveData.lives);
        assertEquals(11, view.player.lives);
        assertEquals(1, MainActivity.saveData.levelUnlocks[3]);
    }

    @Test
    public void theBonusKillPaysLevelTimes300AndShowsTheInterstitial() {
        // A one-element array lets the anonymous listener record that it ran.
        final boolean[] shown = {false};
        RateActivity.interstitialAd.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0] = true;
            }
        });
        MainActivity.saveData.level = 5;
        view.bonusRound = true;
        startRound();
        // A bonus round has a single enemy.
        assertEquals(1, view.enemies.length);

        kill(0);
        // Killing it at level 5 pays 5 × 300 = 1500 coins, raises the level to 6, ends the bonus,
        // opens the reward screen and shows the interstitial, whose close callback runs.
        assertEquals(1500, MainActivity.saveData.coins);
        assertEquals(6, MainActivity.saveData.level);
        assertFalse(view.bonusRound);
        assertTrue(view.rewardScreen);
        assertTrue(shown[0]);
    }

    @Test
    public void losingTheLastLifeShowsTheDefeatThenTheTitle() throws InterruptedException {
        startRound();
        view.player.lives = 1;
        enemyOnHero();
        view.checkEnemyHits();
        assertEquals(0, view.player.lives);

        // Unpaused so that the game thread sees zero lives and ends the round; the test polls for
        // up to about three seconds, then pauses again.
        view.paused = false;
        for (int i = 0; i < 300 && view.playing; i++) Thread.sleep(10);
        view.paused = true;
        assertFalse(view.playing);
        // The defeat lasts 100 frames.
        assertEquals(100, view.defeatTimer);

        // The first frame shows the defeat, not the title; each render counts the timer down by
        // one, so after 100 renders it is 0 and the start button is drawn again.
        assertNotEquals(START_GREEN, renderStartButtonEdge());
        for (int frame = 1; frame < 100; frame++) renderStartButtonEdge();
        assertEquals(0, view.defeatTimer);
        assertEquals(START_GREEN, renderStartButtonEdge());
    }
}
