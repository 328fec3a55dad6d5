/*
 * Runs a space-shooter round on a SurfaceView: the hero moves by swipes, orbiting turrets fire on
 * their own, enemies chase or cross the screen and fire back, and rounds end in a reward pick.
 * When the surface is created, AssetLoadTask scales every bitmap to the view width, builds the
 * round state, and starts one firing thread per turret plus an enemy spawner thread. The game
 * thread in run() updates movement, then collisions, then renders, holding the SurfaceHolder lock
 * that the turret and spawner threads also take before they write shots. Touch events feed swipe
 * deltas to updatePlayer and handle taps on the title and reward screens. Level, coins, lives and
 * turret unlock levels live in MainActivity.saveData and are read and changed throughout.
 */
package com.alrotra.spacedefense;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Prepares all sprites in three steps: onPreExecute sizes the frame arrays on the UI thread,
     * doInBackground decodes and pre-renders every frame, and onPostExecute builds the first round
     * and starts the worker threads.
     */
    public class AssetLoadTask extends AsyncTask<Void,Integer,Void> {

        @Override
        protected void onPreExecute() {
            // Both guards make the step do nothing once the game has stopped or a load has already
            // finished, since loading only turns false at the end of onPostExecute.
            if(!MainActivity.gameRunning) return;
            if(!loading) return;
            // The paints are created here on the UI thread, before ready is set, so render never
            // sees them unset.
            initPaints();

            orbiterResIds = ResourceIds.towerIconIds;
            // Each orbiter gets 60 pre-rotated frames, one per 6 degrees, which drawOrbiters picks
            // by angle.
            orbiterFrames = new Bitmap[orbiterResIds.length][60];

            turretResIds = ResourceIds.explosionIconIds;
            turretFrames = new Bitmap[turretResIds.length][];
            // Frame counts per shot type follow how drawShots indexes them: type 4 has 360 frames
            // (one per degree), types 3 and 8 have 10 growing explosion frames, type 9 has one
            // still frame, and the rest have 60 rotations of 6 degrees.
            for(int i=0; i < turretResIds.length; i++) {
                if(i == 4) {
                    turretFrames[i] = new Bitmap[360];
                } else if (i == 3 || i == 8) {
                    turretFrames[i] = new Bitmap[10];
                } else if (i == 9) {
                    turretFrames[i] = new Bitmap[1];
                } else {
                    turretFrames[i] = new Bitmap[60];
                }
            }

            iconResIds = ResourceIds.enemyIconIds;
            turretIcons = new Bitmap[iconResIds.length];

            enemyResIds = ResourceIds.pauseIconIds;
            enemyFrames = new Bitmap[enemyResIds.length][60];

            // Every fifth level is a bonus round, e.g. level 10 is and level 11 is not; nextRound
            // uses the same rule.
            bonusRound = MainActivity.saveData.level % 5 == 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Images are decoded at full size and then scaled to fractions of viewWidth, so every
            // sprite size depends on viewWidth, which surfaceCreated sets before starting this
            // task.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;



            //<editor-fold desc="background">
            Bitmap tempImg = BitmapFactory.decodeResource(
                    appContext.getResources(), R.drawable.background, options);
            if (tempImg != null) {
                // The background is scaled to a square viewWidth × viewWidth tile that
                // drawBackground stacks three times. The RGB_565 copy uses 2 bytes per pixel and
                // no alpha.
                Bitmap temp = Bitmap.createScaledBitmap(
                        tempImg, viewWidth, viewWidth, true);
                background = temp.copy(Bitmap.Config.RGB_565, true);
                tempImg.recycle();
                System.gc();
            }
            //</editor-fold>



            //<editor-fold desc="hero image">
            tempImg = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.hero, options);
            if (tempImg != null) {
                // The height h / (w / target) equals h × target / w, which keeps the aspect ratio.
                // For a 200 × 100 image and viewWidth 1080, the target width is 67.5, giving 67 ×
                // 33 px after truncation.
                heroImage = Bitmap.createScaledBitmap(tempImg,
                        (int) (viewWidth / 16f),
                        (int) (tempImg.getHeight() /
                                (tempImg.getWidth() / (viewWidth / 16f))),
                        true);

                // createScaledBitmap can return the source itself when the size does not change,
                // so the source is recycled only when it is a different object from the result.
                if (!tempImg.isRecycled() && tempImg != heroImage)
                    tempImg.recycle();
                System.gc();
            }
            //</editor-fold>



            //<editor-fold desc="Tower Icons">
            for(int i=0; i < orbiterResIds.length; i++) {
                tempImg = BitmapFactory.decodeResource(appContext.getResources(), orbiterResIds[i], options);
                if (tempImg != null) {
                    Bitmap temp = Bitmap.createScaledBitmap(tempImg,
                            (int)(viewWidth / 30f),
                            (int)(tempImg.getHeight() /
                                    (tempImg.getWidth() / (viewWidth / 30f))),
                            true);
                    // Rotating with a matrix makes createBitmap return a bitmap sized to the
                    // rotated bounds, so frames differ in size, and every draw call centres a
                    // frame by its own width and height.
                    for(int perFrame = 0; perFrame < 60; perFrame++) {
                        Matrix matrix = new Matrix();
                        // Frame k is rotated by k × 6 degrees about the left-middle point of the
                        // sprite; e.g. frame 15 is turned 90 degrees.
                        matrix.preRotate(perFrame * 6, 0, temp.getHeight() / 2f);
                        orbiterFrames[i][perFrame] = Bitmap.createBitmap(
                                temp,
                                0, 0,
                                temp.getWidth(),
                                temp.getHeight(),
                                matrix, true);
                    }

                    tempImg.recycle();
                    System.gc();
                }
            }
            //</editor-fold>



            for(int i=0; i < iconResIds.length; i++) {
                tempImg = BitmapFactory.decodeResource(
                        appContext.getResources(), iconResIds[i], options);
                if (tempImg != null) {
                    turretIcons[i] = Bitmap.createScaledBitmap(
                            tempImg,
                            (int)(viewWidth / 5f),
                            (int)(tempImg.getHeight() /
                                    (tempImg.getWidth() / (viewWidth / 5f))),
                            true);
                    if(!tempImg.isRecycled() && tempImg != turretIcons[i])
                        tempImg.recycle();
                    System.gc();
                }
            }



            // Each shot type has its own size relative to the view width, from viewWidth/35 for
            // the smallest up to viewWidth/5 for type 4.
            for(int i=0; i < turretResIds.length; i++) {
                tempImg = BitmapFactory.decodeResource(appContext.getResources(), turretResIds[i], options);
                if (tempImg != null) {
                    Bitmap temp = null;
                    if(i == 0) temp = Bitmap.createScaledBitmap(
                            tempImg,
                            (int)(viewWidth / 35f),
                            (int)(tempImg.getHeight() /
                                    (tempImg.getWidth() / (viewWidth / 35f))),
                            true);
                    else if(i == 1) temp = Bitmap.createScaledBitmap(
                            tempImg,
                            (int)(viewWidth / 25f),
                            (int)(tempImg.getHeight() /
                                    (tempImg.getWidth() / (viewWidth / 25f))),
                            true);
                    else if(i == 2) temp = Bitmap.createScaledBitmap(
                            tempImg,
                            (int)(viewWidth / 15f),
                            (int)(tempImg.getHeight() /
                                    (tempImg.getWidth() / (viewWidth / 15f))),
                            true);
                    else if(i == 3) for(int p=0; p < 10; p++) {
                        // Explosion frames grow quadratically with factor 1 + p² × 0.5, so frame 0
                        // is viewWidth/40 wide and frame 9 is 41.5 times that. drawShots plays
                        // them using the shot's speed as the frame index.
                        turretFrames[i][p] = Bitmap.createScaledBitmap(
                            tempImg,
                            (int)((viewWidth / 40f) * (1 + (p * p * 0.5f))),
                            (int)((tempImg.getHeight() /
                                    (tempImg.getWidth() / (viewWidth / 40f))) * (1 + (p * p * 0.5f))),
                            true);
                    } else if(i == 4) {
                        temp = Bitmap.createScaledBitmap(
                                tempImg, (int)(viewWidth / 5f),
                                (int)(tempImg.getHeight() / (tempImg.getWidth() / (viewWidth / 5f))), true);
                        // Type 4 gets 360 frames so its sprite can follow the orbiter's angle in
                        // one-degree steps.
                        for(int p=0; p < 360; p++) {
                            Matrix matrix = new Matrix();
                            matrix.preRotate(p * 1, 0, temp.getHeight() / 2f);
                            turretFrames[i][p] = Bitmap.createBitmap(
                                    temp,
                                    0, 0,
                                    temp.getWidth(),
                                    temp.getHeight(),
                                    matrix, true);
                        }
                    } else if(i == 5) temp = Bitmap.createScaledBitmap(
                            tempImg, (int)(viewWidth / 20f),
                            (int)(tempImg.getHeight() / (tempImg.getWidth() / (viewWidth / 20f))), true);
                    else if(i == 6) temp = Bitmap.createScaledBitmap(
                            tempImg, (int)(viewWidth / 35f),
                            (int)(tempImg.getHeight() / (tempImg.getWidth() / (viewWidth / 35f))), true);
                    else if(i == 7) temp = Bitmap.createScaledBitmap(
                            tempImg, (int)(viewWidth / 10f),
                            (int)(tempImg.getHeight() / (tempImg.getWidth() / (viewWidth / 10f))), true);
                    else if(i == 8) for(int p=0; p < 10; p++) {
                        // Same growth as type 3 with a smaller factor 1 + p² × 0.2, so frame 9 is
                        // 17.2 times the base width.
                        turretFrames[i][p] = Bitmap.createScaledBitmap(
                                tempImg,
                                (int)((viewWidth / 40f) * (1 + (p * p * 0.2f))),
                                (int)((tempImg.getHeight() /
                                        (tempImg.getWidth() / (viewWidth / 40f))) * (1 + (p * p * 0.2f))),
                                true);
                    } else if(i == 9) {
                        temp = Bitmap.createScaledBitmap(
                                tempImg, (int)(viewWidth / 20f),
                                (int)(tempImg.getHeight() / (tempImg.getWidth() / (viewWidth / 20f))), true);
                        // Type 9 keeps a single unrotated frame; drawShots always draws frame 0
                        // for it.
                        turretFrames[i][0] = temp;
                    }

                    // These six types share the 60-frame rotation set; for them temp holds the
                    // scaled sprite from the branches above.
                    if(i == 0 || i == 1 || i == 2 || i == 5 || i == 6 || i == 7) {
                        for(int perFrame = 0; perFrame < 60; perFrame++) {
                            Matrix matrix = new Matrix();
                            matrix.preRotate(perFrame * 6, 0, temp.getHeight() / 2f);
                            turretFrames[i][perFrame] = Bitmap.createBitmap(
                                    temp,
                                    0, 0,
                                    temp.getWidth(),
                                    temp.getHeight(),
                                    matrix, true);
                        }
                    }

                    tempImg.recycle();
                    System.gc();
                }
            }



            for(int i=0; i < enemyResIds.length; i++) {
                tempImg = BitmapFactory.decodeResource(appContext.getResources(), enemyResIds[i], options);
                if (tempImg != null) {
                    // viewWidth is an int, so this is integer division: at viewWidth 1080, enemies
                    // of wave 0 are 40 px wide and wave 1 are 60 px.
                    float divideValue = i == 0 ? viewWidth / 27 : viewWidth / 18;
                    Bitmap temp =
                            Bitmap.createScaledBitmap(
                                    tempImg,
                                    (int)divideValue,
                                    (int)(tempImg.getHeight() /
                                            (tempImg.getWidth() / divideValue)),
                                    true);
                    // Enemy sprites are pre-rotated in 6-degree steps like the orbiters, indexed
                    // by the enemy's heading.
                    for(int perFrame = 0; perFrame < 60; perFrame++) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(perFrame * 6, 0, temp.getHeight() / 2f);
                        enemyFrames[i][perFrame] =
                                Bitmap.createBitmap(
                                        temp, 0, 0,
                                        temp.getWidth(),
                                        temp.getHeight(),
                                        matrix,
                                        true);
                    }
                    tempImg.recycle();
                    System.gc();
                }
            }



            //<editor-fold desc="enemy bullet">
            tempImg = BitmapFactory.decodeResource(
                    appContext.getResources(), R.drawable.enemy_bullet, options);
            if (tempImg != null) {
                enemyBullet = Bitmap.createScaledBitmap(
                        tempImg,
                        (int)(viewWidth / 35f),
                        (int)(tempImg.getHeight() /
                                (tempImg.getWidth() / (viewWidth / 35f))),
                        true);

                if (!tempImg.isRecycled() && tempImg != enemyBullet)
                    tempImg.recycle();
                System.gc();
            }
            //</editor-fold>


            //<editor-fold desc="start button">
            tempImg = BitmapFactory.decodeResource(
                    appContext.getResources(), R.drawable.start_button, options);
            if (tempImg != null) {
                // The start button is half the view width; onTouchEvent tests a centred rectangle
                // of the same size.
                float divideNumber = 2f;
                startButton = Bitmap.createScaledBitmap(
                        tempImg,
                        (int)(viewWidth / divideNumber),
                        (int)(tempImg.getHeight() /
                                (tempImg.getWidth() / (viewWidth / divideNumber))),
                        true);

                if (!tempImg.isRecycled() && tempImg != startButton)
                    tempImg.recycle();
                System.gc();
            }
            //</editor-fold>


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(!MainActivity.gameRunning) return;
            if(!loading) return;
            // Order matters: resetPlayer runs before initEnemies because respawnEnemy aims each
            // enemy at the player's position, and initEnemyShots runs after initEnemies because it
            // sizes its pools from enemies.length.
            resetPlayer();
            initOrbiters();
            initShots();
            initEnemies();
            initEnemyShots();
            // Setting ready lets run() start drawing; playing stays false, so the title screen
            // shows first.
            loading = false;
            ready = true;

            // One thread is started for every orbiter slot, locked or not; each fires only once
            // its slot is unlocked.
            for(int i=0; i < orbiters.length; i++)
                startTurretLoop(i, cooldownOf(i));

            startSpawner();
            // Runs on the UI thread, which is why the loading layout can be hidden directly here.
            MainActivity.loadingLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * The holder is also the lock object that the game thread, the turret threads and the spawner
     * all synchronise on.
     */
    private SurfaceHolder holder;
    private Thread gameThread;

    /**
     * singular instances.
     */
    static Context appContext;
    /**
     * Set in surfaceCreated, surfaceChanged and onWindowFocusChanged; all sprite sizes and speeds
     * are fractions of it.
     */
    int viewWidth;
    int viewHeight;

    /**
     * sound related
     */
    MediaPlayer music;
    SoundPool soundPool;
    int heroHitSound, enemyHitSound;

    /**
     * control and state related variables.
     */
    public Bitmap background, heroImage, startButton, enemyBullet;
    /**
     * Holds the hero's centre position, lives, maxLives and hit timer; resetPlayer replaces it at
     * each round start.
     */
    Projectile player = new Projectile();

    /**
     * Finger movement is multiplied by this to get pixels per frame: a 10 px drag gives 18 px of
     * hero movement each frame.
     */
    final static float SWIPE_FACTOR = 1.8f;
    enum Direction { LEFT, CENTER, RIGHT, UP, DOWN }
    /**
     * Set by move events and reset to CENTER on ACTION_UP, which is what stops updatePlayer from
     * moving the hero.
     */
    Direction horizontalDir, verticalDir;
    /**
     * Absolute drag distance times SWIPE_FACTOR from the last move event; updatePlayer applies it
     * every frame until the next event changes it.
     */
    static float swipeDeltaX, swipeDeltaY;
    float touchX, touchY;
    /**
     * Frames left in the reward-screen fade; render counts it down and taps on reward cards are
     * ignored until it reaches 0.
     */
    int messageTimer = 0;
    /**
     * Frames left in the defeat banner; while it is nonzero no menu is drawn and taps are ignored.
     */
    int defeatTimer = 0;
    /**
     * Kills in the current round; a normal round ends at 50 and a bonus round at 1.
     */
    int killCount = 0;
    /**
     * Pointer id recorded on ACTION_DOWN while playing; moves from any other pointer stop the
     * hero.
     */
    int pointerId;
    /**
     * loading is true until assets are built, ready lets run() draw, playing means a round is
     * active, and rewardScreen shows the three cards after a round.
     */
    boolean loading = true;
    boolean ready = false;
    boolean paused = false;
    boolean playing = false;
    boolean bonusRound;
    boolean rewardScreen = false;

    /**
     * Resource id lists assigned in onPreExecute; their lengths set the first dimension of the
     * frame arrays.
     */
    public int[] orbiterResIds;
    public int[] turretResIds;
    public int[] iconResIds;
    public int[] enemyResIds;
    public Bitmap[] turretIcons;
    /**
     * Frame arrays indexed [sprite type][frame]; the second index is a rotation step or, for
     * explosion types, a size step.
     */
    public Bitmap[][] orbiterFrames;
    public Bitmap[][] turretFrames;
    public Bitmap[][] enemyFrames;

    /**
     * Paints
     */
    Paint textPaint;
    Paint strokePaint;
    Paint healthFillPaint;
    Paint healthBackPaint;
    Paint heatPaint;
    Paint overlayPaint;
    Paint enemyPaint;
    Paint shaderPaint;
    Paint particlePaint;
    Paint outlinePaint;

    /**
     * Collection of weapons and enemies
     */
    Vec2 orbiters[] = new Vec2[10];
    /**
     * Shot pools indexed [turret][slot]; a slot is free when idle with speed 0.
     */
    SpriteData shots[][];
    /**
     * enemyShots has one row of 30 bullets per enemy, so it must be rebuilt whenever enemies is.
     */
    GameState[] enemies;
    SpriteData[][] enemyShots;
    /**
     * shotIndices is the next slot per turret pool and poolCursor the next bullet slot per enemy;
     * both wrap around their pool size.
     */
    int[] shotIndices = new int[10], poolCursor;
    /**
     * Three distinct values from 0 to 10; 10 stands for an extra life, the others for a turret
     * upgrade.
     */
    int[] rewardChoices = new int[3];

    /**
     * Cleared with setLength(0) and reused for every label drawn each frame.
     */
    StringBuilder textBuilder = new StringBuilder(100);

    /**
     * The bonus-round enemy takes its colour from this list by level, wrapping after 21 entries.
     */
    final String[] palette = {"#F1C40F", "#E67E22", "#E74C3C", "#F39C12", "#D35400",
                                "#C0392B", "#A0D468", "#8CC152", "#48CFAD", "#37BC9B",
                                "#4FC1E9", "#3BAFDA", "#5D9CEC", "#4A89DC", "#16A085",
                                "#2980B9", "#34495E", "#1ABC9C", "#C0CF9D", "#53B493",
                                "#7F8C8D"};
    Random random;

    /**
     * Only calls super; none of the setup done by the two-argument constructor runs here.
     */
    public MainSurfaceView(Context context) { super(context); }

    public MainSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the static context, random source and sounds, then registers for surface callbacks,
     * where the game actually starts.
     */
    public MainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        appContext = context;
        setFocusable(true);
        random = new Random();

        // Music starts playing as soon as the view is constructed.
        initSound();

        holder = this.getHolder();
        holder.addCallback(this);
    }

    /**
     * The thread runs until the game stops or the activity is destroyed, sleeping the cooldown
     * between attempts; e.g. turret 0 tries every 200 ms, though fireShot may find its slot busy
     * and fire nothing.
     */
    void startTurretLoop(final int turretIndex, final long cooldown) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                while(MainActivity.gameRunning && !((Activity) getContext()).isDestroyed()) {
                    // The loop for every turret runs from the start, but it fires only while
                    // playing and only when the turret is unlocked. A reward can therefore enable
                    // a turret without starting a new thread. The holder's lock keeps the game
                    // thread from reading a shot that is half written.
                    if(playing && MainActivity.saveData.levelUnlocks[turretIndex] > 0) {
                        synchronized (holder) {
                            fireShot(turretIndex);
                        }
                    }
                    try {
                        Thread.sleep(cooldown);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        })).start();
    }

    /**
     * One thread fires a bullet from each live chasing enemy every 7 seconds in a normal round and
     * every half second in a bonus round, holding the holder lock while it writes.
     */
    void startSpawner() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                while(MainActivity.gameRunning && !((Activity) getContext()).isDestroyed()) {
                    if(playing) {
                        synchronized (holder) {
                            fireEnemyShots();
                        }
                    }
                    try {
                        if(!bonusRound) Thread.sleep(7000);
                        else Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        })).start();
    }

    /**
     * Draws the tiled background, shaken and tinted red while the hero's hit timer runs.
     */
    void drawBackground(Canvas canvas) {
        float relX = 0f;
        float relY = 0f;
        // While the hit timer runs, the background is offset by up to ±60 px and tinted red as hit
        // feedback. updatePlayer counts the timer down during play; here it runs out after play.
        if(player.hitTimer > 0) {
            if(!playing) player.hitTimer--;
            relX = random.nextInt(121) - 60;
            relY = random.nextInt(121) - 60;
        }
        // The three tiles cover y from −viewWidth + relY to 2 × viewWidth + relY. With viewWidth
        // 1080 and the worst shake of −60, the bottom edge is 2100, so screens up to that height
        // stay covered.
        canvas.drawBitmap(background, relX, -viewWidth + relY, null);
        canvas.drawBitmap(background, relX, relY, null);
        canvas.drawBitmap(background, relX, viewWidth + relY, null);

        if(player.hitTimer > 0) {
            // A translucent red layer, alpha 100 of 255, over the whole view.
            Paint bgPaint = new Paint();
            bgPaint.setARGB(100, 255, 100, 100);
            canvas.drawPaint(bgPaint);
        }
    }

    /**
     * Draws the hero centred on its position, then a health bar from 3 to 13 px below the point
     * one image height under the centre, with the life count at the edge of the filled part.
     */
    void drawHero(Canvas canvas) {
        float x = player.x, y = player.y;
        canvas.drawBitmap(heroImage, x - heroImage.getWidth() / 2f,
                y - heroImage.getHeight() / 2f, null);
        canvas.drawRect(x - heroImage.getWidth() / 2f,
                y + heroImage.getHeight() + 3,
                x + heroImage.getWidth() / 2f,
                y + heroImage.getHeight() + 13,
                healthBackPaint);
        canvas.drawRect(x - heroImage.getWidth() / 2f,
                y + heroImage.getHeight() + 3,
                x - heroImage.getWidth() / 2f + heroImage.getWidth() * (player.lives / player.maxLives),
                y + heroImage.getHeight() + 13,
                healthFillPaint);

        // Every label in this class is drawn twice at the same spot, first with the black stroke
        // paint and then with the fill paint, which gives an outline. Size and alignment are set
        // before each use because the paints are shared.
        textPaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.3f);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.3f);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textBuilder.setLength(0);
        textBuilder.append(player.lives);
        canvas.drawText(textBuilder.toString(),
                x - heroImage.getWidth() / 2f + heroImage.getWidth() * (player.lives / player.maxLives),
                y + heroImage.getHeight() + 13,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                x - heroImage.getWidth() / 2f + heroImage.getWidth() * (player.lives / player.maxLives),
                y + heroImage.getHeight() + 13,
                textPaint);
    }

    /**
     * Called from a turret thread while it holds the holder lock. The shot starts at the orbiter
     * with its angle pointing from the hero through the orbiter, so it flies outward.
     */
    public void fireShot(int i) {
        // In the shot pools, idle marks a free slot and a shot in flight is not idle. A
        // slot is reused only when it is idle and its speed is 0; otherwise this call fires
        // nothing but still advances the cursor.
        if(shots[i][shotIndices[i]].idle && shots[i][shotIndices[i]].speed == 0) {
            shots[i][shotIndices[i]].x = orbiters[i].x;
            shots[i][shotIndices[i]].y = orbiters[i].y;
            shots[i][shotIndices[i]].angle =
                    Math.atan2(orbiters[i].y - player.y,
                            orbiters[i].x - player.x);
            shots[i][shotIndices[i]].damage = damageOf(i);
            shots[i][shotIndices[i]].speed = 0f;
            shots[i][shotIndices[i]].idle = false;
        }
        // The cursor wraps on the pool size, e.g. for type 3 with 5 slots it goes 4 → 0.
        shotIndices[i] = (shotIndices[i] + 1) % shotCount(i);
    }

    /**
     * Draws one reward card: a double outline, the icon, the name with its next level, the damage
     * change, and the cooldown.
     */
    public void drawTurretCard(Canvas canvas, float left, float top, float right, float bottom, int turretIndex) {
        outlinePaint.setColor(getResources().getColor(R.color.blueLight));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(viewHeight * 0.005f);
        canvas.drawRect(left, top, right, bottom, outlinePaint);

        outlinePaint.setColor(getResources().getColor(R.color.white));
        outlinePaint.setStrokeWidth(viewHeight * 0.002f);
        canvas.drawRect(left, top, right, bottom, outlinePaint);
        canvas.drawBitmap(turretIcons[turretIndex],
                left + viewWidth * 0.05f,
                top + viewHeight * 0.02f,
                null);
        textPaint.setColor(getResources().getColor(R.color.sunflower));
        strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.6f);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.6f);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextAlign(Paint.Align.LEFT);

        textBuilder.setLength(0);
        String[] turretNames = getResources().getStringArray(R.array.turret_name);
        // Shows the level the turret would reach: a locked turret (0) shows LV.1, and one at 2
        // shows LV.3.
        textBuilder.append("LV.").append(MainActivity.saveData.levelUnlocks[turretIndex] + 1)
                .append("  ").append(turretNames[turretIndex]);
        canvas.drawText(textBuilder.toString(),
                left + viewWidth * 0.3f,
                top + viewHeight * 0.05f,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                left + viewWidth * 0.3f,
                top + viewHeight * 0.05f,
                textPaint);

        textPaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.6f);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.6f);
        textBuilder.setLength(0);
        // A locked turret shows its level-one damage; an unlocked one shows current → next, e.g.
        // type 2 at unlock level 2 shows 30 → 45. Choice 10 instead shows the saved lives and that
        // count plus one.
        if(MainActivity.saveData.levelUnlocks[turretIndex] == 0) {
            if(turretIndex != 10) {
                textBuilder.append(appContext.getString(R.string.damage));
                textBuilder.append("  ");
                textBuilder.append(
                        damageOf(turretIndex) *
                                (MainActivity.saveData.levelUnlocks[turretIndex] + 1));
            } else {
                textBuilder.append(turretNames[10])
                        .append("  ").append(MainActivity.saveData.lives)
                        .append("  →  ").append(MainActivity.saveData.lives + 1);
            }
        } else {
            if (turretIndex != 10) {
                textBuilder.append(appContext.getString(R.string.damage));
                textBuilder.append("  ");

                textBuilder.append(
                        damageOf(turretIndex) * MainActivity.saveData.levelUnlocks[turretIndex]);
                textBuilder.append("  →  ");
                textBuilder.append(
                        damageOf(turretIndex) * (MainActivity.saveData.levelUnlocks[turretIndex] + 1));
            } else {
                textBuilder.append(turretNames[10])
                        .append("  ").append(MainActivity.saveData.lives)
                        .append("  →  ").append(MainActivity.saveData.lives + 1);
            }
        }

        canvas.drawText(textBuilder.toString(),
                left + viewWidth * 0.3f,
                top + viewHeight * 0.09f,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                left + viewWidth * 0.3f,
                top + viewHeight * 0.09f,
                textPaint);

        textBuilder.setLength(0);
        // The cooldown line is left empty for types 4 and 9, whose shots stay out once fired, and
        // for choice 10; milliseconds are shown as seconds, so 1500 becomes 1.5.
        if(turretIndex != 4 && turretIndex != 9 && turretIndex != 10) {
            textBuilder.append(appContext.getString(R.string.cooldown_time));
            textBuilder.append("  ");
            textBuilder.append(cooldownOf(turretIndex) / 1000f);
            textBuilder.append(appContext.getString(R.string.second));
        }
        canvas.drawText(textBuilder.toString(),
                left + viewWidth * 0.3f,
                top + viewHeight * 0.12f,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                left + viewWidth * 0.3f,
                top + viewHeight * 0.12f,
                textPaint);
    }

    /**
     * Draws each unlocked orbiter with the rotation frame that matches its current angle.
     */
    void drawOrbiters(Canvas canvas) {
        for(int i=0; i < orbiters.length - 1; i++) {
            if(MainActivity.saveData.levelUnlocks[i] == 0) continue;
            // The angle is turned into degrees in [0, 360) and divided by 6 to pick one of 60
            // frames, e.g. −π/2 gives 270 degrees and frame 45.
            double absRadian = orbiters[i].angle < 0 ? 360 + Math.toDegrees(orbiters[i].angle) : Math.toDegrees(orbiters[i].angle);
            int index =
                    absRadian >= 0 ? (int) (absRadian / 6) : (int) (absRadian / 6) - 1;
            canvas.drawBitmap(orbiterFrames[i][index],
                    orbiters[i].x - orbiterFrames[i][index].getWidth() / 2f,
                    orbiters[i].y - orbiterFrames[i][index].getHeight() / 2f,
                    null);
        }
    }

    /**
     * Draws every shot in flight plus exploding shots, which are idle but still have a positive
     * speed.
     */
    void drawShots(Canvas canvas) {
        for(int i=0; i < shots.length; i++) {
            if(MainActivity.saveData.levelUnlocks[i] == 0) continue;
            for(int j = 0; j < shotCount(i); j++) {
                if(shots[i][j].idle && shots[i][j].speed <= 0) continue;
                double absRadian = shots[i][j].angle < 0 ? 360 + Math.toDegrees(shots[i][j].angle) : Math.toDegrees(shots[i][j].angle);
                // The frame index is stored in the shot so that turretsHitEnemies can size the hit
                // box from the frame that was actually drawn.
                if(i == 4) {
                    // Type 4 uses whole degrees as the index into its 360 frames.
                    shots[i][j].frameIndex =
                            absRadian >= 0 ?
                                    (int) (absRadian ) : (int) (absRadian) - 1;
                } else if(i == 3 || i == 8) {
                    // On a hit, turretsHitEnemies sets speed to 9. Each drawn frame drops it by
                    // 0.5, so the explosion shows frames 9 down to 0 over 18 frames; once speed is
                    // back at 0 the slot can be fired again.
                    shots[i][j].frameIndex = (int)shots[i][j].speed;
                    if(shots[i][j].speed > 0) shots[i][j].speed -= 0.5f;
                } else if (i == 9) {
                    shots[i][j].frameIndex = 0;
                } else {
                    shots[i][j].frameIndex =
                            absRadian >= 0 ? (int) (absRadian / 6) : (int) (absRadian / 6) - 1;
                }
                canvas.drawBitmap(turretFrames[i][shots[i][j].frameIndex],
                        shots[i][j].x - turretFrames[i][shots[i][j].frameIndex].getWidth() / 2f,
                        shots[i][j].y - turretFrames[i][shots[i][j].frameIndex].getHeight() / 2f,
                        null);
            }
        }
    }

    /**
     * A bonus round draws each enemy as a shrinking gradient circle with its health inside; a
     * normal round draws live sprites with a health bar. A second pass draws death particles and
     * the reward popup.
     */
    void drawEnemies(Canvas canvas) {
        int n = enemies.length;
        for(int i=0; i < n; i++) {
            if(bonusRound) {
                float healthRatio = enemies[i].health / enemies[i].maxHealth;
                float x = this.enemies[i].positionX;
                float y = this.enemies[i].positionY;
                // The radius follows the health ratio through radiusOf, so the circle shrinks as
                // it takes damage.
                float radius = radiusOf(healthRatio);
                // The gradient runs from transparent at 10% of the radius to the level's colour at
                // 90%. The index is (level − 1) mod 21, so level 5 uses entry 4.
                int[] colors = {getResources().getColor(android.R.color.transparent), Color.parseColor(palette[(MainActivity.saveData.level - 1) % palette.length])};
                float[] positions = {0.1f, 0.9f};
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                Shader shader = new RadialGradient(x, y, radius, colors, positions, tileMode);
                shaderPaint.setShader(shader);
                canvas.drawCircle(enemies[i].positionX, enemies[i].positionY,
                        radiusOf(healthRatio),
                        shaderPaint);
                textPaint.setColor(getResources().getColor(R.color.white));
                // The health number is half the radius tall and drawn a third of the radius below
                // the centre, so it sits near the middle.
                textPaint.setTextSize(radiusOf(healthRatio) * 0.5f);
                textBuilder.setLength(0);
                textBuilder.append(enemies[i].health);
                canvas.drawText(textBuilder.toString(),
                        enemies[i].positionX,
                        enemies[i].positionY + radiusOf(healthRatio) / 3f,
                        textPaint);
            } else {
                if(!enemies[i].dead) {
                    double absRadian = this.enemies[i].angle < 0 ? 360 + Math.toDegrees(this.enemies[i].angle) : Math.toDegrees(this.enemies[i].angle);
                    int index =
                            absRadian >= 0 ? (int) (absRadian / 6) : (int) (absRadian / 6) - 1;
                    // While flashTimer counts down from 10, values divisible by 5 use a white
                    // multiply filter, which leaves the sprite unchanged, and the others tint it;
                    // at 0 the filter is cleared.
                    enemyPaint.setColorFilter(
                            this.enemies[i].flashTimer > 0 ?
                                    this.enemies[i].flashTimer % 5 == 0 ? new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY) : new PorterDuffColorFilter(getResources().getColor(R.color.pomeGranate), PorterDuff.Mode.MULTIPLY)
                                    : null);
                    canvas.drawBitmap(enemyFrames[this.enemies[i].waveIndex][index],
                            this.enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][index].getWidth() / 2f,
                            this.enemies[i].positionY - enemyFrames[this.enemies[i].waveIndex][index].getHeight() / 2f,
                            enemyPaint);
                    if(this.enemies[i].health > 0) {
                        // The bar spans frame 0's width, 8 to 18 px below the sprite, so it does
                        // not jump as rotated frames change size.
                        canvas.drawRect(this.enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][0].getWidth() / 2f,
                                this.enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() / 2f + 8,
                                this.enemies[i].positionX + enemyFrames[this.enemies[i].waveIndex][0].getWidth() / 2f,
                                this.enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() / 2f + 18,
                                healthBackPaint);
                        canvas.drawRect(this.enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][0].getWidth() / 2f,
                                this.enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() / 2f + 8,
                                this.enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][0].getWidth() / 2f +
                                        enemyFrames[this.enemies[i].waveIndex][0].getWidth() *
                                                (this.enemies[i].health / this.enemies[i].maxHealth),
                                this.enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() / 2f + 18,
                                healthFillPaint);
                        textPaint.setColor(getResources().getColor(R.color.white));
                        strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.3f);
                        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.3f);
                        strokePaint.setTextAlign(Paint.Align.CENTER);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        textBuilder.setLength(0);
                        textBuilder.append(this.enemies[i].health);
                        canvas.drawText(textBuilder.toString(),
                                this.enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][0].getWidth() / 2f +
                                        enemyFrames[this.enemies[i].waveIndex][0].getWidth() *
                                                (this.enemies[i].health / this.enemies[i].maxHealth),
                                this.enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() / 2f + 18,
                                strokePaint);
                        canvas.drawText(textBuilder.toString(),
                                this.enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][0].getWidth() / 2f +
                                        enemyFrames[this.enemies[i].waveIndex][0].getWidth() *
                                                (this.enemies[i].health / this.enemies[i].maxHealth),
                                this.enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() / 2f + 18,
                                textPaint);
                    }
                }
            }
        }

        // Dead enemies are handled in a second pass so their effects are drawn over all live
        // sprites.
        for(int i=0; i < n; i++) {
            if(!enemies[i].dead) continue;
            // Particles fly outward on 60 rays spaced 6 degrees apart. The distance is viewHeight
            // × 0.00005 × spread × (240 − deathTimer), so with spread 5, a 2000 px height and
            // deathTimer 120 the distance is 60 px. Below 120 the alpha follows deathTimer, which
            // fades the particles out.
            if(enemies[i].deathTimer > 0) {
                // Counts 240 down by 4 per drawn frame; updateEnemies respawns the enemy when it
                // reaches 0.
                enemies[i].deathTimer -= 4;
                for(int j=0; j < 60; j++) {
                    particlePaint.setColor(j % 2 == 0 ? getResources().getColor(R.color.carrot) : getResources().getColor(R.color.sunflower));
                    if(enemies[i].deathTimer < 120) particlePaint.setAlpha(enemies[i].deathTimer);

                    double angledRadian = Math.toRadians(j * 6);
                    float singleX =
                            (float) (enemies[i].positionX +
                                    (viewHeight * 0.00005f * enemies[i].raySpreads[j] *
                                            (240 - enemies[i].deathTimer)
                                            * Math.cos(angledRadian)));
                    float singleY =
                            (float) (enemies[i].positionY +
                                    (viewHeight * 0.00005f * enemies[i].raySpreads[j] *
                                            (240 - enemies[i].deathTimer)
                                            * Math.sin(angledRadian)));
                    canvas.drawRect(singleX, singleY, singleX + 5, singleY + 5, particlePaint);

                    if(random.nextInt(2) == 0) {
                        float singleX2 =
                                (float) (enemies[i].positionX +
                                        (viewHeight * 0.00005f * enemies[i].extraRaySpreads[j] *
                                                (240 - enemies[i].deathTimer)
                                                * Math.cos(angledRadian)));
                        float singleY2 =
                                (float) (enemies[i].positionY +
                                        (viewHeight * 0.00005f * enemies[i].extraRaySpreads[j] *
                                                (240 - enemies[i].deathTimer)
                                                * Math.sin(angledRadian)));
                        canvas.drawRect(singleX2, singleY2, singleX2 + 5, singleY2 + 5, particlePaint);
                    }
                }

                // The popup amount matches the coins added in updateEnemies: level × 300 in a
                // bonus round, level × 5 otherwise.
                textPaint.setColor(getResources().getColor(R.color.gold));
                strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.5f);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.5f);
                strokePaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextAlign(Paint.Align.CENTER);

                if(enemies[i].deathTimer < 120) {
                    strokePaint.setAlpha(enemies[i].deathTimer);
                    textPaint.setAlpha(enemies[i].deathTimer);
                }
                textBuilder.setLength(0);
                textBuilder.append(appContext.getString(R.string.score)).append(" +")
                        .append(bonusRound ?
                                MainActivity.saveData.level * 300 : MainActivity.saveData.level * 5);
                canvas.drawText(textBuilder.toString(),
                        enemies[i].positionX, enemies[i].positionY, strokePaint);
                canvas.drawText(textBuilder.toString(),
                        enemies[i].positionX, enemies[i].positionY, textPaint);

                // Alpha is restored because these paints are shared with every later label.
                strokePaint.setAlpha(255);
                textPaint.setAlpha(255);
            }
        }
    }

    /**
     * Render the game to the canvas
     */
    public void render(Canvas canvas) {
        // Clips drawing to the view, then draws the background and one of three screens: play,
        // rewards or title. A defeat banner can be drawn on top.
        canvas.clipRect(0, 0, viewWidth, viewHeight, Region.Op.INTERSECT);

        drawBackground(canvas);

        // Draw order sets layering: enemies at the bottom, then enemy bullets, hero, shots,
        // orbiters, and the HUD on top.
        if(playing) {
            drawEnemies(canvas);
            drawEnemyShots(canvas);
            drawHero(canvas);
            drawShots(canvas);
            drawOrbiters(canvas);
            drawHud(canvas);
        } else if(defeatTimer == 0) {
            if(rewardScreen) {
                textPaint.setColor(getResources().getColor(R.color.gold));
                strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1f);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1f);
                strokePaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textBuilder.setLength(0);
                textBuilder.append(appContext.getString(R.string.reward));
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight * 0.2f,
                        strokePaint);
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight * 0.2f,
                        textPaint);
                // Card rectangles start at 0.25, 0.45 and 0.65 of the height; onTouchEvent tests
                // the same rectangles as 0.25 + 0.2 × i.
                drawTurretCard(canvas, viewWidth * 0.1f, viewHeight * 0.25f, viewWidth * 0.9f, viewHeight * 0.4f, rewardChoices[0]);
                drawTurretCard(canvas, viewWidth * 0.1f, viewHeight * 0.45f, viewWidth * 0.9f, viewHeight * 0.6f, rewardChoices[1]);
                drawTurretCard(canvas, viewWidth * 0.1f, viewHeight * 0.65f, viewWidth * 0.9f, viewHeight * 0.8f, rewardChoices[2]);

                if(messageTimer > 0) {
                    Paint bgPaint = new Paint();
                    // Alpha is messageTimer × 10, so the fade starts at 200 when nextRound sets 20
                    // and clears in 20 frames.
                    bgPaint.setARGB(messageTimer * 10, 0, 0, 0);
                    canvas.drawPaint(bgPaint);
                }
            } else {
                textPaint.setColor(getResources().getColor(R.color.white));
                strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f);
                strokePaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textBuilder.setLength(0);
                textBuilder.append(appContext.getString(R.string.app_name));
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight * 0.2f,
                        strokePaint);
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight * 0.2f,
                        textPaint);
                // Centred the same way that onTouchEvent tests for a tap on the start button.
                canvas.drawBitmap(startButton,
                        (viewWidth - startButton.getWidth()) / 2f,
                        (viewHeight - startButton.getHeight()) / 2f,
                        null);
                strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
                textBuilder.setLength(0);
                textBuilder.append(appContext.getString(R.string.how_to));
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight - (getResources().getDimensionPixelSize(R.dimen.myFontSize) * 5.5f),
                        strokePaint);
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight - (getResources().getDimensionPixelSize(R.dimen.myFontSize) * 5.5f),
                        textPaint);
                strokePaint.setColor(getResources().getColor(R.color.black));
                textPaint.setColor(getResources().getColor(R.color.sunflower));
                textBuilder.setLength(0);
                textBuilder.append(appContext.getString(R.string.how_to_detail));
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight - (getResources().getDimensionPixelSize(R.dimen.myFontSize) * 3.5f),
                        strokePaint);
                canvas.drawText(textBuilder.toString(),
                        viewWidth / 2f,
                        viewHeight - (getResources().getDimensionPixelSize(R.dimen.myFontSize) * 3.5f),
                        textPaint);
            }
        }

        // Timers here count down once per rendered frame, so they only advance while the loop is
        // drawing.
        if(messageTimer > 0) messageTimer--;
        // The defeat banner lasts the 100 frames set in run(); when it reaches 0 the title screen
        // and its taps return.
        if(defeatTimer > 0) {
            textPaint.setColor(getResources().getColor(R.color.carrot));
            strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 3f);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 3f);
            strokePaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textBuilder.setLength(0);
            textBuilder.append(appContext.getString(R.string.defeat));
            canvas.drawText(textBuilder.toString(),
                    viewWidth / 2f,
                    viewHeight / 2f,
                    strokePaint);
            canvas.drawText(textBuilder.toString(),
                    viewWidth / 2f,
                    viewHeight / 2f,
                    textPaint);
            defeatTimer--;
            if(defeatTimer == 1) playing = false;
        }

    }

    /**
     * Pool size per shot type; fireShot wraps its cursor on this count. Indices outside 0 to 9 get
     * 0.
     */
    int shotCount(int i) {
        switch(i) {
            case 0: case 6: return 20;
            case 1: case 2: case 5: case 8: return 10;
            case 3: case 7: return 5;
            case 4: case 9: return 1;
        }
        return 0;
    }

    /**
     * Base damage per hit, multiplied in turretsHitEnemies by the unlock level; e.g. type 5 at
     * level 3 does 60.
     */
    int damageOf(int i) {
        switch(i) {
            case 0: case 6: return 5;
            case 1: case 4: case 9: return 10;
            case 2: case 3: return 15;
            case 5: return 20;
            case 7: return 30;
            case 8: return 7;
        }
        return 0;
    }

    /**
     * Milliseconds each turret thread sleeps between fire attempts.
     */
    long cooldownOf(int i) {
        switch(i) {
            case 0: return 200;
            case 1: case 4: case 5: case 8: case 9: return 1000;
            case 2: return 1500;
            case 3: case 7: return 3000;
            case 6: return 500;
        }
        return 0;
    }

    /**
     * Create the enemies and place each at a spawn point.
     */
    public void initEnemies() {
        // A bonus round has a single enemy; a normal round keeps 12 alive by respawning them.
        int n = bonusRound ? 1 : 12;

        enemies = new GameState[n];
        // One bullet cursor per enemy; initEnemyShots must follow to size the matching pools.
        poolCursor = new int[n];
        for(int i=0; i < n; i++) {
            enemies[i] = new GameState();
            respawnEnemy(i);
        }
    }

    public void initEnemyShots() {
        // Each enemy owns 30 bullet slots; fireEnemyShots cycles through them and overwrites the
        // oldest.
        enemyShots = new SpriteData[enemies.length][30];

        for(int i=0; i < enemyShots.length; i++) {
            for(int j=0; j < enemyShots[i].length; j++) {
                enemyShots[i][j] = new SpriteData();
                enemyShots[i][j].idle = true;
            }
        }
    }

    public void initShots() {
        // Pools exist for all ten types, even locked ones, each sized by shotCount.
        shots = new SpriteData[orbiters.length][];
        for(int i=0; i < orbiters.length; i++) {
            shots[i] = new SpriteData[shotCount(i)];
            for(int j=0; j < shots[i].length; j++) {
                shots[i][j] = new SpriteData();
                shots[i][j].idle = true;
            }
        }
    }

    /**
     * Only unlocked slots get an orbiter, with start angles spread i × 40 degrees apart, e.g. slot
     * 3 at 120 degrees.
     */
    public void initOrbiters() {
        for(int i=0; i < orbiters.length; i++) {
            if(MainActivity.saveData.levelUnlocks[i] == 0) continue;
            orbiters[i] = new Vec2();
            orbiters[i].x = 0;
            orbiters[i].y = 0;
            orbiters[i].angle = Math.toRadians(i * 40);
        }
    }

    public void resetPlayer() {
        // A new object clears the hit timer, and the hero starts at the centre of the view.
        player = new Projectile();
        player.x = viewWidth / 2f;
        player.y = viewHeight / 2f;
        player.angle = 0;
        player.lives = MainActivity.saveData.lives;
        // The ratio of lives to maxLives drives the health bar, e.g. 3 of 5 lives fills 60% of
        // it.
        player.maxLives = player.lives;
    }

    /**
     * Initialize all Paints.
     */
    void initPaints() {
        // Builds the shared paints; the text and stroke paints use the typeface held by
        // RateActivity.
        Typeface font = RateActivity.typeface;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.black));
        strokePaint.setTypeface(font);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        strokePaint.setStyle(Paint.Style.STROKE);
        // An 8 px stroke gives the black outline that labels get by drawing under the fill paint.
        strokePaint.setStrokeWidth(8f);

        healthFillPaint = new Paint();
        healthFillPaint.setAntiAlias(true);
        healthFillPaint.setColor(getResources().getColor(R.color.gold));

        healthBackPaint = new Paint();
        healthBackPaint.setAntiAlias(true);
        healthBackPaint.setColor(getResources().getColor(R.color.pomeGranate));

        heatPaint = new Paint();
        heatPaint.setAntiAlias(true);
        heatPaint.setColor(getResources().getColor(R.color.gold));
        // heatPaint fills the kill-progress bar in drawHud.
        heatPaint.setAlpha(200);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStrokeWidth(1f);

        enemyPaint = new Paint();
        enemyPaint.setAntiAlias(true);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);

        particlePaint = new Paint();
        particlePaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
    }

    /**
     * Start the background music and load the sound effects.
     */
    void initSound() {
        // Background music loops at half volume from construction.
        music = MediaPlayer.create(appContext, R.raw.bit_bit_loop);
        music.setVolume(0.5f, 0.5f);
        music.setLooping(true);
        music.start();

        // Up to 10 effects can play at once; load returns ids that play() uses later.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        heroHitSound = soundPool.load(appContext, R.raw.hero_hit, 1);
        enemyHitSound = soundPool.load(appContext, R.raw.enemy_hit, 1);
    }

    /**
     * Draws three distinct choices from 0 to 10. On a repeat, i is lowered by one so the outer
     * loop redraws the same slot; earlier slots are distinct, so at most one match exists per
     * draw.
     */
    void pickRewards() {
        for(int i=0; i < rewardChoices.length; i++) {
            rewardChoices[i] = random.nextInt(orbiters.length + 1);
            for(int j=0; j < i; j++)
                if(rewardChoices[i] == rewardChoices[j]) i--;
        }
    }

    /**
     * Called after each kill. It advances the level and opens the reward screen when the round's
     * goal is met, and returns early otherwise.
     */
    public void nextRound() {
        if(bonusRound) {
            if(killCount == 1) {
                // The ad is shown after a bonus round is cleared, posted to the UI thread because
                // this runs on the game thread.
                if(RateActivity.interstitialAd != null) {
                    ((Activity)appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RateActivity.interstitialAd.showInterstitial();
                        }
                    });
                }
                MainActivity.saveData.level++;
                killCount = 0;
                bonusRound = false;
            } else return;
        } else {
            // A normal round needs 50 kills. The new level decides whether the next round is a
            // bonus one, e.g. 9 → 10 starts a bonus round.
            if(killCount >= 50) {
                MainActivity.saveData.level++;
                killCount = 0;
                bonusRound = MainActivity.saveData.level % 5 == 0;
            } else return;
        }
        // Stopping play and starting the 20-frame fade shows the reward cards; onTouchEvent starts
        // the next round when one is picked.
        playing = false;
        messageTimer = 20;
        rewardScreen = true;
        pickRewards();
    }

    // Circle versus rectangle overlap test.
    boolean circleOverlapsRect(float circleX, float circleY, float radius, float rectX, float rectY, float width, float height) {
        // Clamps the circle centre to the rectangle to find its nearest point, then compares the
        // distance with the radius. For a circle at (0, 0) with radius 5 and a 10 × 10 rectangle
        // at (3, 4), the nearest point is (3, 4), at distance 5, so it overlaps.
        float testX = circleX;
        float testY = circleY;

        if(circleX < rectX) testX = rectX;
        else if(circleX > rectX + width) testX = rectX + width;
        if(circleY < rectY) testY = rectY;
        else if(circleY > rectY + height) testY = rectY + height;

        float distX = circleX - testX;
        float distY = circleY - testY;
        float distance = (float)Math.sqrt(distX * distX + distY * distY);

        if(distance <= radius) return true;
        return false;
    }

    /**
     * Tests every active or exploding shot against every live enemy and applies damage. An enemy
     * at 0 health is found dead by the next updateEnemies call.
     */
    void turretsHitEnemies() {
        for(int i=0; i < shots.length; i++) {
            if(MainActivity.saveData.levelUnlocks[i] == 0) continue;
            for(int j=0; j < shotCount(i); j++) {
                if(shots[i][j].idle && shots[i][j].speed <= 0) continue;
                for(int k=0; k < enemies.length; k++) {
                    if(enemies[k].dead) continue;
                    Bitmap bitmap = enemyFrames[enemies[k].waveIndex][0];
                    float halfWidth = bitmap.getWidth() / 2f;
                    float halfHeight = bitmap.getHeight() / 2f;
                    float rectLeft = enemies[k].positionX - halfWidth;
                    float rectTop = enemies[k].positionY - halfHeight;

                    // Hits count only while the enemy's box overlaps the view, so enemies waiting
                    // off-screen to enter cannot be hit.
                    boolean onView =
                            (enemies[k].positionX + enemyFrames[enemies[k].waveIndex][0].getWidth() / 2f) >= 0 &&
                            (enemies[k].positionY + enemyFrames[enemies[k].waveIndex][0].getHeight() / 2f) >= 0 &&
                            (enemies[k].positionX - enemyFrames[enemies[k].waveIndex][0].getWidth() / 2f) <= viewWidth &&
                            (enemies[k].positionY - enemyFrames[enemies[k].waveIndex][0].getHeight() / 2f) <= viewHeight;

                    boolean intersects;
                    // Normal rounds test box against box; a bonus round tests the shrinking circle
                    // against the shot's box, both sized from the frame drawn last.
                    if(!bonusRound) intersects = rectsOverlap(rectLeft, rectTop, bitmap.getWidth(), bitmap.getHeight(),
                            shots[i][j].x - turretFrames[i][shots[i][j].frameIndex].getWidth() / 2f,
                            shots[i][j].y - turretFrames[i][shots[i][j].frameIndex].getHeight() / 2f,
                            turretFrames[i][shots[i][j].frameIndex].getWidth(),
                            turretFrames[i][shots[i][j].frameIndex].getHeight());
                    else intersects = circleOverlapsRect(enemies[k].positionX, enemies[k].positionY,
                            radiusOf(enemies[k].health / enemies[k].maxHealth),
                            shots[i][j].x - turretFrames[i][shots[i][j].frameIndex].getWidth() / 2f,
                            shots[i][j].y - turretFrames[i][shots[i][j].frameIndex].getHeight() / 2f,
                            turretFrames[i][shots[i][j].frameIndex].getWidth(),
                            turretFrames[i][shots[i][j].frameIndex].getHeight());

                    if(onView && intersects) {
                        // Types 3 and 8 start their explosion on first contact; because speed is
                        // then nonzero, the exploding shot keeps hitting.
                        if((i == 3 || i == 8) && shots[i][j].speed == 0f) shots[i][j].speed = 9f;
                        // These types are used up on a hit; types 2 and 7 pass through and types 4
                        // and 9 stay out.
                        if(i == 0 || i == 1 || i == 3 || i == 5 || i == 6 || i == 8)
                            shots[i][j].idle = true;
                        if(enemies[k].health > 0) {
                            if (enemies[k].flashTimer == 0) enemies[k].flashTimer = 10;
                            // Types 0, 1, 5 and 6 deal damage on every contact, which happens once
                            // per shot since they go idle.
                            if (i != 2 && i != 7 && i != 3 && i != 4 && i != 8 && i != 9) {
                                if(enemies[k].health - damageOf(i) * MainActivity.saveData.levelUnlocks[i] < 0)
                                    enemies[k].health = 0;
                                else {
                                    enemies[k].health -= damageOf(i) * MainActivity.saveData.levelUnlocks[i];
                                    if (bonusRound)
                                        soundPool.play(enemyHitSound, 1f, 1f, 0, 0, 1f);
                                }
                            } else {
                                // The other types deal damage only on frames where flashTimer was
                                // just reset to 10. Since updateEnemies lowers it by one each
                                // frame, a shot in constant contact does damage once every 10
                                // frames.
                                if (enemies[k].flashTimer == 10) {
                                    // Damage is the base value times the unlock level, and health
                                    // is clamped at 0, e.g. 12 health hit for 15 becomes 0.
                                    if (enemies[k].health - damageOf(i) * MainActivity.saveData.levelUnlocks[i] < 0)
                                        enemies[k].health = 0;
                                    else {
                                        enemies[k].health -= damageOf(i) * MainActivity.saveData.levelUnlocks[i];
                                        if (bonusRound)
                                            soundPool.play(enemyHitSound, 1f, 1f, 0, 0, 1f);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the level label at top left and coins at top right, then a kill-progress bar across
     * the top filled to killCount over the goal, e.g. 25 of 50 fills half the width.
     */
    void drawHud(Canvas canvas) {
        textPaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textBuilder.setLength(0);
        textBuilder.append(MainActivity.saveData.level).append(" ").append(appContext.getString(R.string.day));
        canvas.drawText(textBuilder.toString(),
                viewWidth * 0.05f,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.2f,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                viewWidth * 0.05f,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.2f,
                textPaint);
        textPaint.setColor(getResources().getColor(R.color.gold));

        strokePaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textBuilder.setLength(0);
        textBuilder.append(MainActivity.saveData.coins);
        canvas.drawText(textBuilder.toString(),
                viewWidth * 0.95f,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.2f,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                viewWidth * 0.95f,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.2f,
                textPaint);

        overlayPaint.setColor(getResources().getColor(R.color.cloud));
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAlpha(200);

        canvas.drawRect(0, 0,
                viewWidth,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.2f,
                overlayPaint);
        canvas.drawRect(0, 0,
                viewWidth * (killCount / (float)(bonusRound ? 1 : 50)),
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.2f,
                heatPaint);

        textPaint.setColor(getResources().getColor(R.color.sunflower));
        strokePaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textBuilder.setLength(0);
        textBuilder.append(killCount).append(" / ").append(bonusRound ? 1 : 50);
        canvas.drawText(textBuilder.toString(),
                viewWidth / 2f,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f,
                strokePaint);
        canvas.drawText(textBuilder.toString(),
                viewWidth / 2f,
                getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f,
                textPaint);
    }

    /**
     * The radius goes from 3% of the view width at no health up to 28% at full health; at
     * viewWidth 1080, full health gives 302.4 px and half gives 167.4 px.
     */
    float radiusOf(float healthRatio) {
        return viewWidth * 0.25f * healthRatio + viewWidth * 0.03f;
    }

    /**
     * Moves live enemies, handles kills, and respawns dead ones whose death animation has ended.
     */
    public void updateEnemies() {
        int n = enemies.length;
        for(int i=0; i < n; i++) {
            if(!enemies[i].dead) {
                if (enemies[i].flashTimer > 0) enemies[i].flashTimer--;

                // Wave 0 turns toward the hero every frame and moves velocityX pixels along that
                // heading.
                if (this.enemies[i].waveIndex == 0) {
                    this.enemies[i].angle =
                            Math.atan2(
                                    player.y - this.enemies[i].positionY,
                                    player.x - this.enemies[i].positionX);

                    this.enemies[i].positionX +=
                            this.enemies[i].velocityX * Math.cos(this.enemies[i].angle);
                    this.enemies[i].positionY +=
                            this.enemies[i].velocityX * Math.sin(this.enemies[i].angle);
                } else if (this.enemies[i].waveIndex == 1) {
                    this.enemies[i].positionX +=
                            this.enemies[i].velocityX * Math.cos(this.enemies[i].angle);
                    this.enemies[i].positionY +=
                            this.enemies[i].velocityX * Math.sin(this.enemies[i].angle);

                    if (enemies[i].positionX + enemyFrames[this.enemies[i].waveIndex][0].getWidth() * 2f < 0)
                        this.enemies[i].dead = true;
                    else if (enemies[i].positionX - enemyFrames[this.enemies[i].waveIndex][0].getWidth() * 2f > viewWidth)
                        this.enemies[i].dead = true;
                    else if (enemies[i].positionY + enemyFrames[this.enemies[i].waveIndex][0].getHeight() * 2f < 0)
                        this.enemies[i].dead = true;
                    else if (enemies[i].positionY - enemyFrames[this.enemies[i].waveIndex][0].getWidth() * 2f > viewHeight)
                        this.enemies[i].dead = true;
                }

                // A kill pays level × 5 coins, or level × 300 in a bonus round. The enemy then
                // switches to its 240-frame death animation, which drawEnemies counts down by 4.
                // It is respawned once deathTimer reaches 0.
                if (this.enemies[i].health <= 0) {
                    soundPool.play(enemyHitSound, 1f, 1f, 0, 0, 1f);
                    this.enemies[i].deathTimer = 240;
                    MainActivity.saveData.coins +=
                            bonusRound ? MainActivity.saveData.level * 300 : MainActivity.saveData.level * 5;
                    this.enemies[i].dead = true;

                    killCount++;
                    // nextRound may end the round here, but the loop still finishes updating the
                    // remaining enemies this frame.
                    nextRound();
                }
            } else {
                // deathTimer reaches exactly 0 because it starts at 240 and drops by 4 each drawn
                // frame, and 240 is a multiple of 4.
                if(this.enemies[i].deathTimer == 0) {
                    respawnEnemy(i);
                }
            }
        }
    }

    /**
     * Moves each bullet in flight along its fixed angle and frees it once it is fully off-screen.
     */
    public void updateEnemyShots() {
        for(int i=0; i < enemyShots.length; i++) {
            for(int j=0; j < enemyShots[i].length; j++) {
                if (!enemyShots[i][j].idle) {
                    // Speed is viewWidth × (0.003 + 0.0002 × tier), where the tier cycles 1 to 5
                    // with the level; level 7 has tier 2, which gives 3.672 px per frame at
                    // viewWidth 1080.
                    float enemyShotSpeed = viewWidth * (0.003f + 0.0002f * ((MainActivity.saveData.level - 1) % 5 + 1));
                    enemyShots[i][j].x += enemyShotSpeed * Math.cos(enemyShots[i][j].angle);
                    enemyShots[i][j].y += enemyShotSpeed * Math.sin(enemyShots[i][j].angle);

                    if (enemyShots[i][j].x + enemyBullet.getWidth() / 2f < 0 ||
                            enemyShots[i][j].x - enemyBullet.getWidth() / 2f > viewWidth ||
                            enemyShots[i][j].y + enemyBullet.getHeight() / 2f < 0 ||
                            enemyShots[i][j].y - enemyBullet.getHeight() / 2f > viewHeight)
                        enemyShots[i][j].idle = true;
                }
            }
        }
    }

    /**
     * Called by the spawner thread with the holder lock held. Only live wave-0 enemies fire, along
     * their current heading toward the hero; the cursor wraps after 30 and may reuse a bullet
     * still in flight.
     */
    public void fireEnemyShots() {
        for(int i=0; i < enemies.length; i++) {
            if(!enemies[i].dead && enemies[i].waveIndex == 0) {
                enemyShots[i][poolCursor[i]].x = enemies[i].positionX;
                enemyShots[i][poolCursor[i]].y = enemies[i].positionY;
                enemyShots[i][poolCursor[i]].angle = enemies[i].angle;
                enemyShots[i][poolCursor[i]].idle = false;
                poolCursor[i] = (poolCursor[i] + 1) % enemyShots[i].length;
            }
        }
    }

    float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Moves each unlocked shot in flight by its type's rule, then frees those that left the view.
     */
    public void updateShots() {
        for(int i=0; i < shots.length; i++) {
            if(MainActivity.saveData.levelUnlocks[i] == 0) continue;
            for(int j = 0; j < shotCount(i); j++) {
                if(shots[i][j].idle) continue;
                if(i == 0 || i == 5) {
                    float speed = viewWidth * 0.007f;
                    shots[i][j].x += speed * Math.cos(shots[i][j].angle);
                    shots[i][j].y += speed * Math.sin(shots[i][j].angle);
                } else if(i == 4 || i == 9) {
                    // Types 4 and 9 are not moved but placed each frame 0.1 × viewWidth out from
                    // their orbiter, along the line from the hero through it, so they sweep around
                    // with the orbiter.
                    shots[i][j].angle =
                            Math.atan2(
                                    orbiters[i].y - player.y,
                                    orbiters[i].x - player.x);
                    float speed = viewWidth * 0.1f;
                    shots[i][j].x = (float)(orbiters[i].x + speed * Math.cos(shots[i][j].angle));
                    shots[i][j].y = (float)(orbiters[i].y + speed * Math.sin(shots[i][j].angle));
                } else if(i == 1 || i == 6) {
                    // Homing types steer toward the first live enemy in array order within 0.2 ×
                    // viewHeight (400 px on a 2000 px view), not the nearest, and re-aim every
                    // frame; without one they keep their heading.
                    boolean targetFound = false;
                    int target = 9999;
                    for(int p=0; p < enemies.length; p++) {
                        if(enemies[p].dead) continue;
                        float d = distance(shots[i][j].x, shots[i][j].y, enemies[p].positionX, enemies[p].positionY);
                        if(d < viewHeight * 0.2f) {
                            targetFound = true;
                            target = p;
                            break;
                        }
                    }
                    if(targetFound) {
                        shots[i][j].angle =
                                Math.atan2(enemies[target].positionY - shots[i][j].y, enemies[target].positionX - shots[i][j].x);
                        float speed = viewWidth * 0.006f;
                        shots[i][j].x += speed * Math.cos(shots[i][j].angle);
                        shots[i][j].y += speed * Math.sin(shots[i][j].angle);

                    } else {
                        float speed = viewWidth * 0.006f;
                        shots[i][j].x += speed * Math.cos(shots[i][j].angle);
                        shots[i][j].y += speed * Math.sin(shots[i][j].angle);
                    }

                } else if(i == 2 || i == 7) {
                    float speed = viewWidth * 0.005f;
                    shots[i][j].x += speed * Math.cos(shots[i][j].angle);
                    shots[i][j].y += speed * Math.sin(shots[i][j].angle);
                } else if(i == 3 || i == 8) {
                    float speed = viewWidth * 0.004f;
                    shots[i][j].x += speed * Math.cos(shots[i][j].angle);
                    shots[i][j].y += speed * Math.sin(shots[i][j].angle);
                }

                // Off-screen shots are freed, except types 4 and 9, which stay out until initShots
                // rebuilds the pools.
                if(shots[i][j].x + turretFrames[i][0].getWidth() / 2f < 0 ||
                        shots[i][j].x - turretFrames[i][0].getWidth() / 2f > viewWidth ||
                        shots[i][j].y + turretFrames[i][0].getHeight() / 2f < 0 ||
                        shots[i][j].y - turretFrames[i][0].getWidth() / 2f > viewHeight) {
                    if(i != 4 && i != 9) shots[i][j].idle = true;
                }
            }
        }
    }

    /**
     * Moves each unlocked orbiter onto a circle around the hero and then advances its angle.
     */
    public void updateOrbiters() {
        for(int i=0; i < orbiters.length; i++) {
            if(MainActivity.saveData.levelUnlocks[i] == 0) continue;
            // The orbit radius is 0.8 × the hero image height; the position uses the angle from
            // before this frame's step.
            orbiters[i].x = (float)(player.x + heroImage.getHeight() * 0.8f * Math.cos(orbiters[i].angle));
            orbiters[i].y = (float)(player.y + heroImage.getHeight() * 0.8f * Math.sin(orbiters[i].angle));
            // Slot 9 turns −2 degrees per frame and the others +3 (120 frames per turn). Java's
            // remainder keeps the dividend's sign, so angles stay within one turn.
            if(i == 9) {
                orbiters[i].angle += Math.toRadians(-2);
                orbiters[i].angle %= Math.toRadians(-360);
            } else {
                orbiters[i].angle += Math.toRadians(3);
                orbiters[i].angle %= Math.toRadians(360);
            }
        }
    }

    /**
     * Counts down the hit timer and moves the hero by the last swipe deltas, clamped so the image
     * stays fully inside the view.
     */
    public void updatePlayer() {
        if(player.hitTimer > 0) player.hitTimer--;

        // Deltas under 2 px are ignored, which keeps tiny finger jitter from moving the hero.
        if(swipeDeltaX >= 2f) {
            if(horizontalDir == Direction.LEFT) {
                player.x -= swipeDeltaX;
                if (player.x - heroImage.getWidth() / 2f < 0)
                    player.x = heroImage.getWidth() / 2f;
            } else if(horizontalDir == Direction.RIGHT) {
                player.x += swipeDeltaX;
                if (player.x + heroImage.getWidth() / 2f > viewWidth)
                    player.x = viewWidth - heroImage.getWidth() / 2f;
            }
        }
        if(swipeDeltaY >= 2f) {
            if(verticalDir == Direction.UP) {
                player.y -= swipeDeltaY;
                if (player.y - heroImage.getHeight() / 2f < 0)
                    player.y = heroImage.getHeight() / 2f;
            } else if(verticalDir == Direction.DOWN) {
                player.y += swipeDeltaY;
                if (player.y + heroImage.getHeight() / 2f > viewHeight)
                    player.y = viewHeight - heroImage.getHeight() / 2f;
            }
        }
    }

    /**
     * Takes a life when any live enemy touches the hero, unless the hero is still invulnerable
     * from an earlier hit.
     */
    void checkEnemyHits() {
        if(player.hitTimer != 0) return;
        for(int i=0; i < enemies.length; i++) {
            if(enemies[i].dead) continue;
            Bitmap bitmap = enemyFrames[enemies[i].waveIndex][0];
            float halfWidth = bitmap.getWidth() / 2f;
            float halfHeight = bitmap.getHeight() / 2f;
            float rectLeft = enemies[i].positionX - halfWidth;
            float rectTop = enemies[i].positionY - halfHeight;

            boolean intersects;
            if(!bonusRound) intersects = rectsOverlap(rectLeft, rectTop, bitmap.getWidth(), bitmap.getHeight(),
                    player.x - heroImage.getWidth() / 2f,
                    player.y - heroImage.getHeight() / 2f,
                    heroImage.getWidth(),
                    heroImage.getHeight());
            else intersects = circleOverlapsRect(enemies[i].positionX, enemies[i].positionY,
                    radiusOf(enemies[i].health / enemies[i].maxHealth),
                    player.x - heroImage.getWidth() / 2f,
                    player.y - heroImage.getHeight() / 2f,
                    heroImage.getWidth(),
                    heroImage.getHeight());

            if(intersects && player.lives > 0) {
                // Thirty frames of invulnerability and screen shake follow a hit. The collision
                // checks return early while hitTimer is nonzero.
                player.hitTimer = 30;
                if(--player.lives < 0) player.lives = 0;
                soundPool.play(heroHitSound, 1f, 1f, 0, 0, 1f);
            }
        }
    }

    /**
     * Any bullet touching the hero is used up; a life is taken only while lives remain.
     */
    void checkEnemyShotHits() {
        if(player.hitTimer != 0) return;
        for(int i=0; i < enemyShots.length; i++) {
            for(int j=0; j < enemyShots[i].length; j++) {
                if(enemyShots[i][j].idle) continue;
                float rectSetX = enemyBullet.getWidth() / 2f;
                float rectSetY = enemyBullet.getHeight() / 2f;
                if(rectsOverlap(
                        enemyShots[i][j].x - rectSetX, enemyShots[i][j].y - rectSetY,
                        enemyBullet.getWidth(), enemyBullet.getHeight(),
                        player.x - heroImage.getWidth() / 2f,
                        player.y - heroImage.getHeight() / 2f,
                        heroImage.getWidth(),
                        heroImage.getHeight())) {
                    enemyShots[i][j].idle = true;
                    if(player.lives > 0) {
                        player.hitTimer = 30;
                        if(--player.lives < 0) player.lives = 0;
                        soundPool.play(heroHitSound, 1f, 1f, 0, 0, 1f);
                    }
                }
            }
        }
    }

    /**
     * Chooses a wave type and spawn edge, then resets speed, heading, health and particle spreads;
     * this needs positive view sizes, because Random.nextInt rejects a bound of 0.
     */
    public void respawnEnemy(int i) {
        if(!bonusRound) enemies[i].waveIndex = random.nextInt(2);
        else enemies[i].waveIndex = 0;
        Bitmap bitmap = enemyFrames[enemies[i].waveIndex][0];

        // The cases put the enemy just outside the top, bottom, left or right edge, at a random
        // spot along it.
        switch(random.nextInt(4)) {
            case 0:
                enemies[i].positionX = random.nextInt(viewWidth);
                enemies[i].positionY = -bitmap.getHeight() -
                        (!bonusRound ? random.nextInt(bitmap.getHeight() * 3) : 0);
                enemies[i].finished = random.nextBoolean();
                enemies[i].paused = false;
                break;
            case 1:
                enemies[i].positionX = random.nextInt(viewWidth);
                enemies[i].positionY = viewHeight + bitmap.getHeight() +
                        (!bonusRound ? random.nextInt(bitmap.getHeight() * 3) : 0);
                enemies[i].finished = random.nextBoolean();
                enemies[i].paused = true;
                break;
            case 2:
                enemies[i].positionX = -bitmap.getWidth() -
                        (!bonusRound ? random.nextInt(bitmap.getWidth() * 3) : 0);
                enemies[i].positionY = random.nextInt(viewHeight);
                enemies[i].finished = false;
                enemies[i].paused = random.nextBoolean();
                break;
            case 3:
                enemies[i].positionX = viewWidth + bitmap.getWidth() +
                        (!bonusRound ? random.nextInt(bitmap.getWidth() * 3) : 0);
                enemies[i].positionY = random.nextInt(viewHeight);
                enemies[i].finished = true;
                enemies[i].paused = random.nextBoolean();
                break;
        }

        if(enemies[i].waveIndex == 0) {
            // Speed is (base + 0.0002 × tier) × viewWidth, with the tier cycling 1 to 5 with the
            // level; wave 0 at level 1 moves 0.0022 × 1080 = 2.376 px per frame, and level 6 moves
            // the same.
            enemies[i].velocityX = (0.002f + 0.0002f * ((MainActivity.saveData.level - 1) % 5 + 1)) * viewWidth;
            enemies[i].velocityY = (0.002f + 0.0002f * ((MainActivity.saveData.level - 1) % 5 + 1)) * viewWidth;
        } else if(enemies[i].waveIndex == 1) {
            enemies[i].velocityX = (0.003f + 0.0002f * ((MainActivity.saveData.level - 1) % 5 + 1)) * viewWidth;
            enemies[i].velocityY = (0.003f + 0.0002f * ((MainActivity.saveData.level - 1) % 5 + 1)) * viewWidth;
        }

        // Both waves start aimed at the hero; wave 1 keeps this heading for its whole path.
        enemies[i].angle = Math.atan2(
                player.y - enemies[i].positionY,
                player.x - enemies[i].positionX);
        enemies[i].towerCount = enemies[i].enemyCount = 0;
        // Health scales with level: level 3 gives 15, and bonus level 5 gives 1500.
        enemies[i].health = bonusRound ? MainActivity.saveData.level * 300 : MainActivity.saveData.level * 5;
        enemies[i].maxHealth = enemies[i].health;
        enemies[i].dead = false;
        enemies[i].deathTimer = 0;
        enemies[i].raySpreads = new int[60];
        enemies[i].extraRaySpreads = new int[60];
        for(int j=0; j < 60; j++) {
            // Random spreads give each particle ray its own distance; extra rays add 6% of the
            // sprite width, e.g. 2 for a 40 px sprite, so they range from 2 to 3.
            enemies[i].raySpreads[j] = random.nextInt(10) + (int)(bitmap.getWidth() * 0.001f);
            enemies[i].extraRaySpreads[j] = random.nextInt(2) + (int)(bitmap.getWidth() * 0.06f);
        }
    }

    /**
     * Draws every bullet in flight centred on its position.
     */
    void drawEnemyShots(Canvas canvas) {
        for(int i=0; i < enemyShots.length; i++) {
            for(int j=0; j < enemyShots[i].length; j++) {
                if(enemyShots[i][j].idle) continue;
                canvas.drawBitmap(enemyBullet,
                        enemyShots[i][j].x - enemyBullet.getWidth() / 2f,
                        enemyShots[i][j].y - enemyBullet.getHeight() / 2f,
                        null);
            }
        }
    }

    /**
     * The main logic of this Game goes here.
     */
    @Override
    public void run() {
        // Game loop: while ready and not paused it locks the canvas, updates a round in play, and
        // renders, all under the holder lock; otherwise it only sleeps.
        while(MainActivity.gameRunning && !((Activity) getContext()).isDestroyed()) {
            Canvas canvas = null;
            try {
                if(ready && !paused) {
                    // lockCanvas can return null; the update still runs and only the render is
                    // skipped.
                    canvas = holder.lockCanvas(null);
                    // Holding the lock keeps the turret and spawner threads from writing shots
                    // during the update and draw.
                    synchronized (holder) {
                        if(playing) {
                            updatePlayer();
                            updateOrbiters();
                            updateShots();
                            updateEnemies();
                            updateEnemyShots();

                            // Collisions run after all movement, so they test this frame's
                            // positions.
                            checkEnemyHits();
                            checkEnemyShotHits();
                            turretsHitEnemies();

                            // Defeat waits until messageTimer is 0, then starts the 100-frame
                            // banner.
                            if (messageTimer == 0 && player.lives <= 0) {
                                defeatTimer = 100;
                                playing = false;
                            }
                        }
                        if (canvas != null) render(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The canvas is posted even when an update or render throws, since an exception is
                // only logged and the loop goes on.
                if(canvas != null) holder.unlockCanvasAndPost(canvas);
                try {
                    // Only a 1 ms pause is added, so the frame rate follows lock and render time;
                    // all speeds in this class are pixels per frame.
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The view size must be read before the asset task, since every sprite is scaled from it.
        viewWidth = getWidth();
        viewHeight = getHeight();

        new AssetLoadTask().execute(new Void[0]);

        // A new game thread and asset task start on each call.
        gameThread = new Thread(this);
        gameThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Rescales only the background tile for the new width; other sprites keep the sizes they
        // were built with.
        if (width > 0 && height > 0) {
            viewWidth = width;
            viewHeight = height;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            Bitmap tempImg = BitmapFactory.decodeResource(
                    appContext.getResources(), R.drawable.background, options);
            if (tempImg != null) {
                Bitmap temp = Bitmap.createScaledBitmap(
                        tempImg, viewWidth, viewWidth, true);
                background = temp.copy(Bitmap.Config.RGB_565, true);
                tempImg.recycle();
                System.gc();
            }
        }
    }

    /**
     * Nothing stops here; the loops end only when gameRunning is false or the activity is
     * destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping.
     */
    public boolean rectsOverlap(float camX, float camY, float camW, float camH,
                         float chrX, float chrY, float chrW, float chrH) {
        return (camX + camW >= chrX && camX <= chrX + chrW &&
                camY + camH >= chrY && camY <= chrY + chrH);
    }
    /**
     * Left and top edges are inclusive and right and bottom are exclusive; an empty or inverted
     * rectangle contains no point.
     */
    public boolean containsPoint(float rectX, float rectY, float rectX2, float rectY2, float tx, float ty) {
        return rectX < rectX2 && rectY < rectY2 && tx >= rectX && tx < rectX2 && ty >= rectY && ty < rectY2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events steer the hero, down events pick menu items, and up events stop the hero.
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A move from a pointer other than the one recorded on ACTION_DOWN zeroes both
                // deltas, which stops the hero.
                if(pointerId != event.getPointerId(0)) {
                    swipeDeltaX = swipeDeltaY = 0;
                    return true;
                }
                float prevX = touchX, prevY = touchY;
                touchX = event.getX();
                touchY = event.getY();
                // The touch position is tracked even outside play so the next delta starts from
                // the real finger position.
                if(!playing) return true;
                // Deltas are distances since the last move event, e.g. a move from x = 100 to 110
                // gives 18.
                swipeDeltaX = Math.abs(prevX - touchX) * SWIPE_FACTOR;
                swipeDeltaY = Math.abs(prevY - touchY) * SWIPE_FACTOR;
                if(touchX < prevX) horizontalDir = Direction.LEFT;
                else if(touchX > prevX) horizontalDir = Direction.RIGHT;

                if(touchY < prevY) verticalDir = Direction.UP;
                else if(touchY > prevY) verticalDir = Direction.DOWN;
                else return true;
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // Outside play, taps count only after the defeat banner is gone.
                if(playing) pointerId = event.getPointerId(0);
                else if(defeatTimer == 0) {
                    // Reward taps are ignored until the fade has ended. The card rectangles do not
                    // overlap, so at most one matches.
                    if (rewardScreen && messageTimer == 0) {
                    for (int i = 0; i < rewardChoices.length; i++)
                        if(containsPoint(
                                viewWidth * 0.1f, viewHeight * 0.25f + (viewHeight * 0.2f * i),
                                viewWidth * 0.9f, viewHeight * 0.4f + (viewHeight * 0.2f * i),
                                touchX, touchY)) {
                            // Choice 10 raises the saved lives, which resetPlayer copies into
                            // lives and maxLives; any other choice raises that turret's unlock
                            // level, which enables its thread and scales its damage.
                            if (rewardChoices[i] == 10) MainActivity.saveData.lives++;
                            else MainActivity.saveData.levelUnlocks[rewardChoices[i]]++;
                            // Rebuilds the round in the same order as onPostExecute; the turret
                            // and spawner threads keep running and need no restart.
                            resetPlayer();
                            initOrbiters();
                            initShots();
                            initEnemies();
                            initEnemyShots();
                            playing = true;
                            killCount = 0;
                            rewardScreen = false;
                        }
                    } else if(containsPoint(
                            (viewWidth - startButton.getWidth()) / 2f,
                            (viewHeight - startButton.getHeight()) / 2f,
                            (viewWidth + startButton.getWidth()) / 2f,
                            (viewHeight + startButton.getHeight()) / 2f,
                            touchX, touchY)) {
                        resetPlayer();
                        initOrbiters();
                        initShots();
                        initEnemies();
                        initEnemyShots();
                        playing = true;
                        killCount = 0;
                        rewardScreen = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(playing) {
                    // Setting both directions to CENTER makes updatePlayer skip movement, even
                    // though the deltas keep their last values.
                    verticalDir = horizontalDir = Direction.CENTER;
                }
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only the stored size is refreshed; sprites keep the sizes they were built with.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
