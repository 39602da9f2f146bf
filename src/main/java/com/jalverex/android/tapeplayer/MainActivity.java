package com.jalverex.android.tapeplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Name of the private preferences file handed to the game.
     */
    static final String PREFERENCES = "com.jalverex.android.tape";

    RelativeLayout relativeLayout = null;
    AdView adView = null;
    MainSurfaceView mainSurfaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

	    MobileAds.initialize(this, getResources().getString(R.string.ad_id_ap));

        relativeLayout = (RelativeLayout) findViewById(R.id.layout);

        mainSurfaceView = new MainSurfaceView(this);
        // The surface view is added before the banner, so the banner is drawn over the game.
        relativeLayout.addView(mainSurfaceView);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ad_id_banner_menu));
        // The banner stays hidden until enableAd loads it.
        adView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(adView, relativeLayoutParams);
    }

    boolean internetAccessed(){
        ConnectivityManager connectionManager=(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectionManager.getActiveNetworkInfo();
        // No active network counts as offline. Connecting also counts as online.
        return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
    }

    /**
     * May be called from any thread. The load and the visibility change run on the UI thread.
     */
    void enableAd()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest;
                Bundle extras = new Bundle();
                // npa=1 asks AdMob for non-personalized ads.
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                if(adView != null) {
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * This destroys the banner view but keeps the reference. Visibility goes to GONE first, so the
     * layout stops showing it.
     */
    void disableAd(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adView != null) {
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive sticky mode exists only from KitKat on. It is reapplied on every resume
        // because the system can clear these flags while the activity is away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Only a shown banner is resumed. onPause pauses it unconditionally.
        boolean adVisible = adView != null && adView.getVisibility() == View.VISIBLE;
        if(adVisible) adView.resume();
    }

    @Override
    public void onPause() {
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity goes down with super.onDestroy().
        if(adView != null) adView.destroy();
        super.onDestroy();
    }

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        SharedPreferences sharedPreferences = null;
        Resources resources = null;
        Vibrator vibrator = null;
        Factory factory = null;
        Random random = null;
        Display display = null;
        AudioManager audioManager = null;
        SoundPool soundPool = null;
        ContactsTape contactsTape = null;

        TapePlayerGame tapePlayerGame = null;
        GamePlayer gamePlayer = null;

        /**
         * Draws in grid units. Part coordinates and sizes are multiplied by scale and then shifted
         * by the pixel offset. frame, bevel and radius are also in part units. setCanvas must be
         * called before any draw call. left/top/right/bottom are scratch values overwritten by
         * every call.
         */
        class Factory
        {
            final int UP = 0;
            final int DOWN = 1;
            final int LEFT = 2;
            final int RIGHT = 3;
            final int X = 0;
            final int Y = 1;

            Paint paint = null;
            Paint colorPaint = null;
            Paint alphaPaint = null;
            Path path = null;

            float left = 0;
            float top = 0;
            float right = 0;
            float bottom = 0;

            Canvas canvas = null;
            float scale = 0;
            float frame = 0;
            float bevel = 0;
            float border = 0;
            float radius = 0;
            float offsetX = 0;
            float offsetY = 0;

            Factory()
            {
                paint = new Paint();
                paint.setAntiAlias(true);

                colorPaint = new Paint();
                colorPaint.setAntiAlias(true);

                alphaPaint = new Paint();
                alphaPaint.setAntiAlias(true);

                path = new Path();
            }

            public void setCanvas(Canvas canvas) {
                this.canvas = canvas;
            }

            public void setBevel(float bevel) {
                this.bevel = bevel;
            }

            public void setBorder(float border) {
                this.border = border;
            }

            public void setFrame(float frame) {
                this.frame = frame;
            }

            public void setScale(float scale) {
                this.scale = scale;
            }

            public void setRadius(float radius) {
                this.radius = radius;
            }

            public void setOffset(float x, float y){
                offsetX = x;
                offsetY = y;
            }

            /**
             * Fills the bar joining two neighbouring parts. Equal X means a vertical link two
             * parts tall, otherwise a horizontal one two parts wide, starting at the smaller
             * coordinate. For example, a=(10,0), b=(10,10), partSize=10 and scale=1 give 10..20 by
             * 0..20 before the frame inset.
             */
            void drawLink(int aPartX, int aPartY, int bPartX, int bPartY, int partSize, int color)
            {
                float frameV = frame * scale;

                float width = 0;
                float height = 0;

                float linkLeft = aPartX < bPartX ? aPartX : bPartX;
                float linkTop = aPartY < bPartY ? aPartY : bPartY;
                if(aPartX == bPartX) {
                    width = partSize;
                    height = partSize * 2;
                }
                else{
                    width = partSize * 2;
                    height = partSize;
                }

                linkLeft *= scale;
                linkTop *= scale;
                width *= scale;
                height *= scale;

                colorPaint.setColor(color);
                canvas.drawRect(linkLeft + frameV + offsetX, linkTop + frameV + offsetY,
                        linkLeft + width - frameV + offsetX, linkTop + height - frameV + offsetY, colorPaint);
            }

            void drawPict(Bitmap bitmap, int partX, int partY)
            {
                left = partX * scale + offsetX;
                top = partY * scale + offsetY;

                canvas.drawBitmap(bitmap, left, top, null);
            }

            /**
             * The alpha is kept on alphaPaint until the next call. It uses 0..255, as with
             * Paint.setAlpha.
             */
            void drawPict(Bitmap bitmap, int partX, int partY, int alpha)
            {
                left = partX * scale + offsetX;
                top = partY * scale + offsetY;

                alphaPaint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, left, top, alphaPaint);
            }

            /**
             * The frame times factor shrinks each side. With partX=2, partB=3, scale=10, frame=0.5
             * and factor=1, the horizontal span becomes 25..45. A frame wider than half the box
             * inverts the rectangle.
             */
            void drawRectFramedIn(int partX, int partY, int partB, int partH, int color, int factor)
            {
                float frameV = frame * scale * factor;

                left = partX * scale + frameV + offsetX;
                top = partY * scale + frameV + offsetY;
                right = partX * scale + partB * scale - frameV + offsetX;
                bottom = partY * scale + partH * scale - frameV + offsetY;

                colorPaint.setColor(color);
                canvas.drawRect(left, top, right, bottom, colorPaint);
            }

            /**
             * The mirror of drawRectFramedIn: the same example grows to 15..55.
             */
            void drawRectFramedOut(int partX, int partY, int partB, int partH, int colorNombre, int factor)
            {
                float frameV = frame * scale * factor;

                left = partX * scale - frameV + offsetX;
                top = partY * scale - frameV + offsetY;
                right = partX * scale + partB * scale + frameV + offsetX;
                bottom = partY * scale + partH * scale + frameV + offsetY;

                colorPaint.setColor(colorNombre);
                canvas.drawRect(left, top, right, bottom, colorPaint);
            }

            /**
             * Rounded rectangle built from four corner circles and two overlapping cross
             * rectangles. rad must not exceed half the framed width or height, or the pieces
             * overhang. On return, left/top/right/bottom hold the circle centres, not the outer
             * bounds.
             */
            void drawRoundRectFrameOut(int partX, int partY, int partB, int partH, int color, float frameK, float radiusK)
            {
                float frameV = frame * scale * frameK;
                float rad = radius * scale * radiusK;

                left = partX * scale - frameV + offsetX;
                top = partY * scale - frameV + offsetY;
                right = partX * scale + partB * scale + frameV + offsetX;
                bottom = partY * scale + partH * scale + frameV + offsetY;

                RectF rect01 = new RectF(left, top + rad, right, bottom - rad);
                RectF rect02 = new RectF(left + rad, top, right - rad, bottom);

                left += rad;
                top += rad;
                right -= rad;
                bottom -= rad;

                paint.setColor(color);
                canvas.drawCircle(left, top, rad, paint);
                canvas.drawCircle(left, bottom, rad, paint);
                canvas.drawCircle(right, top, rad, paint);
                canvas.drawCircle(right, bottom, rad, paint);
                canvas.drawRect(rect01, paint);
                canvas.drawRect(rect02, paint);
            }

            /**
             * Same as drawRoundRectFrameOut, but the frame shrinks the box instead of growing it.
             */
            void drawRoundRectFrameIn(int partX, int partY, int partB, int partH, int color, float frameK, float radiusK)
            {
                float frameV = frame * scale * frameK;
                float rad = radius * scale * radiusK;

                left = partX * scale + frameV + offsetX;
                top = partY * scale + frameV + offsetY;
                right = partX * scale + partB * scale - frameV + offsetX;
                bottom = partY * scale + partH * scale - frameV + offsetY;

                RectF rect01 = new RectF(left, top + rad, right, bottom - rad);
                RectF rect02 = new RectF(left + rad, top, right - rad, bottom);

                left += rad;
                top += rad;
                right -= rad;
                bottom -= rad;

                paint.setColor(color);
                canvas.drawCircle(left, top, rad, paint);
                canvas.drawCircle(left, bottom, rad, paint);
                canvas.drawCircle(right, top, rad, paint);
                canvas.drawCircle(right, bottom, rad, paint);
                canvas.drawRect(rect01, paint);
                canvas.drawRect(rect02, paint);
            }

            /**
             * Fills an eight-vertex petal in a partB by partH cell. dock sets which end is
             * bevelled (the dock side) and which end narrows to a tip. LEFT and RIGHT lay the cell
             * on its side. Every vertex is inset by frame.
             */
            void drawPetal(int partX, int partY, int partB, int partH, int color, int bevelFactor, int dock) {
                float frameF = frame * scale;
                float bevelF = bevel * scale * bevelFactor;

                float width = partB * scale;
                float height = partH * scale;
                float doubleScale, halfWidth, shortHeight;

                doubleScale = scale * 2;
                // halfWidth is how far the tip is pulled in from each side. With partB=3 and
                // scale=10 it is 10, leaving a tip 10 px wide.
                halfWidth = (partB - 1) / 2f * scale;
                shortHeight = (partH - 2) * scale;

                int pointsHorizontalDirector = 0;
                int pointsVerticalDirector = 1;
                int summitsCount = 8;
                float[][] points = new float[summitsCount][2];

                left = partX * scale + offsetX;
                top = partY * scale + offsetY;
                right = left + width;
                bottom = top + height;

                // With partX=partY=0, partB=3, partH=4, scale=10, frame=0 and bevel=1, UP gives
                // (0,10) (10,0) (20,0) (30,10) (30,20) (20,40) (10,40) (0,20). Any other dock
                // value leaves all vertices at 0,0, so nothing visible is drawn.
                switch (dock) {
                    case UP:
                       points[0][pointsHorizontalDirector] = left + frameF;
                        points[0][pointsVerticalDirector] = top + bevelF + frameF;
                        points[1][pointsHorizontalDirector] = left + bevelF + frameF;
                        points[1][pointsVerticalDirector] = top + frameF;
                        points[2][pointsHorizontalDirector] = right - bevelF - frameF;
                        points[2][pointsVerticalDirector] = top + frameF;
                        points[3][pointsHorizontalDirector] = right - frameF;
                        points[3][pointsVerticalDirector] = top + bevelF + frameF;
                        points[4][pointsHorizontalDirector] = right - frameF;
                        points[4][pointsVerticalDirector] = top + doubleScale - frameF;
                        points[5][pointsHorizontalDirector] = right - halfWidth - frameF;
                        points[5][pointsVerticalDirector] = bottom - frameF;
                        points[6][pointsHorizontalDirector] = left + halfWidth + frameF;
                        points[6][pointsVerticalDirector] = bottom - frameF;
                        points[7][pointsHorizontalDirector] = left + frameF;
                        points[7][pointsVerticalDirector] = top + doubleScale - frameF;
                        break;
                    case DOWN:
                        points[0][pointsHorizontalDirector] = left + frameF;
                        points[0][pointsVerticalDirector] = top + shortHeight + frameF;
                        points[1][pointsHorizontalDirector] = left + halfWidth + frameF;
                        points[1][pointsVerticalDirector] = top + frameF;
                        points[2][pointsHorizontalDirector] = right - halfWidth - frameF;
                        points[2][pointsVerticalDirector] = top + frameF;
                        points[3][pointsHorizontalDirector] = right - frameF;
                        points[3][pointsVerticalDirector] = top + shortHeight + frameF;
                        points[4][pointsHorizontalDirector] = right - frameF;
                        points[4][pointsVerticalDirector] = bottom - bevelF - frameF;
                        points[5][pointsHorizontalDirector] = right - bevelF - frameF;
                        points[5][pointsVerticalDirector] = bottom - frameF;
                        points[6][pointsHorizontalDirector] = left + bevelF + frameF;
                        points[6][pointsVerticalDirector] = bottom - frameF;
                        points[7][pointsHorizontalDirector] = left + frameF;
                        points[7][pointsVerticalDirector] = bottom - bevelF - frameF;
                        break;
                    case LEFT:
                        // horizontal petals swap width and height
                        right = left + height;
                        bottom = top + width;
                        points[0][pointsHorizontalDirector] = left + frameF;
                        points[0][pointsVerticalDirector] = top + bevelF + frameF;
                        points[1][pointsHorizontalDirector] = left + bevelF + frameF;
                        points[1][pointsVerticalDirector] = top + frameF;
                        points[2][pointsHorizontalDirector] = left + doubleScale - frameF;
                        points[2][pointsVerticalDirector] = top + frameF;
                        points[3][pointsHorizontalDirector] = right - frameF;
                        points[3][pointsVerticalDirector] = top + halfWidth + frameF;
                        points[4][pointsHorizontalDirector] = right - frameF;
                        points[4][pointsVerticalDirector] = bottom - halfWidth - frameF;
                        points[5][pointsHorizontalDirector] = doubleScale + left - frameF;
                        points[5][pointsVerticalDirector] = bottom - frameF;
                        points[6][pointsHorizontalDirector] = left + bevelF + frameF;
                        points[6][pointsVerticalDirector] = bottom - frameF;
                        points[7][pointsHorizontalDirector] = left + frameF;
                        points[7][pointsVerticalDirector] = bottom - bevelF - frameF;
                        break;
                    case RIGHT:
                        right = left + height;
                        bottom = top + width;
                        points[0][pointsHorizontalDirector] = left + frameF;
                        points[0][pointsVerticalDirector] = top + halfWidth + frameF;
                        points[1][pointsHorizontalDirector] = left + shortHeight + frameF;
                        points[1][pointsVerticalDirector] = top + frameF;
                        points[2][pointsHorizontalDirector] = right - bevelF - frameF;
                        points[2][pointsVerticalDirector] = top + frameF;
                        points[3][pointsHorizontalDirector] = right - frameF;
                        points[3][pointsVerticalDirector] = top + bevelF + frameF;
                        points[4][pointsHorizontalDirector] = right - frameF;
                        points[4][pointsVerticalDirector] = bottom - bevelF - frameF;
                        points[5][pointsHorizontalDirector] = right - bevelF - frameF;
                        points[5][pointsVerticalDirector] = bottom - frameF;
                        points[6][pointsHorizontalDirector] = shortHeight + left + frameF;
                        points[6][pointsVerticalDirector] = bottom - frameF;
                        points[7][pointsHorizontalDirector] = left + frameF;
                        points[7][pointsVerticalDirector] = bottom - halfWidth - frameF;
                }

                path.reset();

                path.moveTo(points[0][pointsHorizontalDirector], points[0][pointsVerticalDirector]);
                for(int i = 1, pointsCount = points.length; i < pointsCount; i++)
                    path.lineTo(points[i][pointsHorizontalDirector], points[i][pointsVerticalDirector]);
                path.close();

                paint.setColor(color);
                // This sets the style on the shared paint, so later drawRoundRect* and drawRect
                // calls also fill.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Draws a partB by partB square inset by the frame. Unlike the other draw methods, the
             * offset is added only at draw time, so left/top/right/bottom are left without it.
             */
            void drawRect(int partX, int partY, int partB, int color)
            {
                float frameV = frame * scale;
                float scalePartB = partB * scale;

                left = partX * scale;
                top = partY * scale;
                right = left + scalePartB;
                bottom = top + scalePartB;

                left += frameV;
                top += frameV;
                right -= frameV;
                bottom -= frameV;

                paint.setColor(color);
                canvas.drawRect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, paint);
            }
        }

        MainSurfaceView(Context context) {
            super(context);
            getHolder().addCallback(this);
            setFocusable(true);

            sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            resources = getResources();
            vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            factory = new Factory();
            random = new Random();
            display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // With one stream, starting a new sound stops the one already playing.
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(1)
                        .build();
            }
            else{
                // Before Lollipop there is no SoundPool.Builder, so the pool plays on the music
                // stream instead.
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }

            contactsTape = new ContactsTape(32);

            // Every dependency is injected before load(), because load() may use any of them.
            tapePlayerGame = new TapePlayerGame();
            tapePlayerGame.setResources(resources);
            tapePlayerGame.setFactory(factory);
            tapePlayerGame.setVibrator(vibrator);
            tapePlayerGame.setSharedPreferences(sharedPreferences);
            tapePlayerGame.setRandom(random);
            tapePlayerGame.setMainActivity(MainActivity.this);
            tapePlayerGame.setDisplay(display);
            tapePlayerGame.setContactsTape(contactsTape);
            tapePlayerGame.setSurfaceHolder(getHolder());
            tapePlayerGame.setAudioManager(audioManager);
            tapePlayerGame.setSoundPool(soundPool);
            tapePlayerGame.load();

            // The player flags only decide which Game stages are called. Each Game stage also
            // checks its own flag.
            gamePlayer = new GamePlayer();
            gamePlayer.setGame(tapePlayerGame);
            gamePlayer.enableRecord();
            gamePlayer.enablePlay();
            gamePlayer.enablePlayback();
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent)
        {
            int action = motionEvent.getAction();
            int actionMask = motionEvent.getActionMasked();
            int actionIndex = motionEvent.getActionIndex();
            int pointerID = motionEvent.getPointerId(actionIndex);
            float positionX = motionEvent.getX(actionIndex);
            float positionY = motionEvent.getY(actionIndex);

            // For the first pointer the raw action equals the masked one. ACTION_DOWN therefore
            // never also matches ACTION_POINTER_DOWN, and each touch is recorded once.
            if(action == MotionEvent.ACTION_DOWN)
                contactsTape.putClosedContact(positionX, positionY, pointerID);

            else if(action == MotionEvent.ACTION_UP) {
                contactsTape.putOpenedContact(positionX, positionY, pointerID);
                // The last finger lifting closes its contact and then resets the tape's indexes.
                // The order matters: the contact is stored before the reset.
                contactsTape.resetIndexes();
            }

            // Secondary pointers are identified by the masked action. actionIndex picks the
            // pointer that changed. ACTION_MOVE and ACTION_CANCEL are not recorded.
            if(actionMask == MotionEvent.ACTION_POINTER_DOWN)
                contactsTape.putClosedContact(positionX, positionY, pointerID);

            else if(actionMask == MotionEvent.ACTION_POINTER_UP)
                contactsTape.putOpenedContact(positionX, positionY, pointerID);

            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            tapePlayerGame.setSurfaceHolder(surfaceHolder);
            gamePlayer.on();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A size or format change re-enables playback on the game itself.
            tapePlayerGame.setSurfaceHolder(holder);
            tapePlayerGame.enablePlayback();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Stops and joins the game thread before the surface goes away, so no further tick
            // runs on it after this returns.
            gamePlayer.off();
        }

        class Player{
            Processor processor = null;
            boolean record = false;
            boolean playback = false;
            boolean play = false;

            public void enableRecord() { this.record = true; }

            public void enablePlay() { this.play = true; }

            public void enablePlayback() { this.playback = true; }

            /**
             * A new Processor is needed on every call because a Thread can be started only once.
             */
            void on(){
                processor = new Processor();
                processor.start();
            }

            /**
             * Must follow on(). processor is null after this, so it cannot be called twice in a
             * row.
             */
            void off(){
                processor.end();
                processor = null;
            }

            /**
             * Each tick runs the enabled stages in this fixed order: record, then play, then
             * playback.
             */
            void program() {
                if(record)
                    record();

                if(play)
                    play();

                if (playback)
                    playback();
            }

            void record() { }

            void play() { }

            void playback() { }

            class Processor extends Thread {
                boolean running = false;
                long sleepTime = 0;
                long executionStartTime = System.currentTimeMillis();
                long executionTime = 0;
                long runPeriod = 10;

                public Processor(){
                    setPriority(MAX_PRIORITY);
                }

                @Override
                public void run() {
                    running = true;
                    while(running){
                        executionTime = System.currentTimeMillis() - executionStartTime;
                        sleepTime = runPeriod - executionTime;
                        if(sleepTime < 0) sleepTime = 0;
                        try{
                            sleep(sleepTime);
                        } catch (InterruptedException e) { }
                        // The start time is taken after the sleep, so executionTime on the next
                        // pass measures only program() and the loop overhead. On the first pass it
                        // is measured from construction instead.
                        executionStartTime = System.currentTimeMillis();
                        program();
                    }
                }

                /**
                 * Blocks the caller until run() leaves its loop. A tick that is already inside
                 * program() finishes first.
                 */
                void end(){
                    running = false;
                    try{
                        join();
                    } catch (InterruptedException e) { }
                }
            }
        }

        /**
         * Forwards each tick stage to the game. setGame must be called before on(), or the first
         * tick dereferences null.
         */
        class GamePlayer extends Player{
            Game game = null;

            GamePlayer() {
                super();
            }

            public void setGame(Game game) {
                this.game = game;
            }

            @Override
            void record() {
                game.record();
            }

            @Override
            void playback() {
                game.playback();
            }

            @Override
            void play() {
                game.play();
            }
        }

        /**
         * Each stage runs its body only when its own enable flag is set. load() is called once,
         * before the game thread starts.
         */
        class Game{
            boolean record;
            boolean play;
            boolean playback;

            void enableRecord(){
                this.record = true;
            }

            void enablePlay(){
                this.play = true;
            }

            void enablePlayback(){
                this.playback = true;
            }

            void load(){

            }

            void record(){
                if(record){

                }
            }

            void playback(){
                if(playback){

                }
            }

            void play(){
                if(play){

                }
            }
        }
    }
}
