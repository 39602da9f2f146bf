/*
 * Runs a grid game on a SurfaceView, with a banner ad shown above it. A chain of cells moves
 * across a 9 by 7 field that wraps at the edges, collects points and grows. Touches go into a
 * small ring buffer from the UI thread. A background thread, started when the surface is created,
 * calls record, play and playback in that order about every 10 ms. Each pass handles at most one
 * touch, advances the current channel (intro, menu or game) once its speed period has passed, and
 * redraws when something changed. Game and menu steps come from mode codes queued in Tape ring
 * buffers, and Factory maps a 22 by 36 unit layout grid onto the screen for drawing and hit tests.
 */
package com.jalverex.android.tapeplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

// The game surface view with its tape player game state, and small container classes
// for tapes, contacts and forms.
public class MainActivity extends AppCompatActivity {
    /**
     * Name of the private SharedPreferences file. loadValue and saveValue read and write the score
     * keys for each speed and side pair in it.
     */
    static final String PREFERENCES = "com.jalverex.android.tape";

    /**
     * Root layout from activity_main. The surface view is added to it first and the banner second,
     * so the banner is drawn on top of the game.
     */
    RelativeLayout relativeLayout = null;
    /**
     * Created in onCreate. It stays GONE until enableAd loads it, and it is paused, resumed and
     * destroyed along with the activity.
     */
    AdView adView = null;
    /**
     * Kept so that onDestroy can release the view's SoundPool.
     */
    MainSurfaceView mainSurfaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

	    // Initialises the Mobile Ads SDK with the app id from string resources before enableAd
	    // builds any request.
	    MobileAds.initialize(this, getResources().getString(R.string.ad_id_ap));

        relativeLayout = findViewById(R.id.layout);

        // The constructor builds and loads the whole game at once. The drawing thread only starts
        // later, in surfaceCreated.
        mainSurfaceView = new MainSurfaceView(this);
        relativeLayout.addView(mainSurfaceView);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ad_id_banner_menu));
        // Hidden at first so the intro is not covered. playIntro and overPlayGame call enableAd
        // when the channel turns to the menu.
        adView.setVisibility(View.GONE);
        // The banner keeps its own size and is pinned to the top centre of the layout, over the
        // upper part of the game grid.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(adView, relativeLayoutParams);
    }

    /**
     * Reports whether an active network is connected or connecting. With no active network,
     * getActiveNetworkInfo returns null and the result is false. The game calls this from its own
     * thread just before asking for an ad.
     */
    boolean internetAccessed(){
        ConnectivityManager connectionManager=(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectionManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
    }

    /**
     * Called from the game thread, so all view work is posted to the UI thread. Each call builds a
     * fresh request, loads it into the banner, makes the banner visible and resumes it.
     */
    void enableAd()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest;
                Bundle extras = new Bundle();
                // The npa extra set to 1, passed through AdMobAdapter, asks for non-personalised
                // ads.
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                // Skips the work if the banner has not been created.
                if(adView != null) {
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                    adView.resume();
                }
            }
        });
    }

    /**
     * This pauses the banner view, so enableAd can load and show it again. Visibility goes to GONE
     * first, so the layout stops showing it.
     */
    void disableAd(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adView != null) {
                    adView.setVisibility(View.GONE);
                    adView.pause();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immersive sticky and hide-navigation flags exist from KitKat on. They are set again
        // on every resume rather than once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Only a banner that is currently shown is resumed, so one hidden by disableAd during the
        // game stays paused.
        boolean adVisible = adView != null && adView.getVisibility() == View.VISIBLE;
        if(adVisible) adView.resume();
    }

    @Override
    public void onPause() {
        // Pauses the banner on every pause, whether it is visible or not.
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Destroys the banner and releases the surface view's SoundPool. The sound ids returned by
        // loadSounds cannot be played after the release.
        if(adView != null) adView.destroy();
        if(mainSurfaceView != null) mainSurfaceView.soundPool.release();
        super.onDestroy();
    }

    /**
     * Holds the system services and wires them into one TapePlayerGame and the GamePlayer thread
     * driver. It also feeds touches into contactsTape and starts or stops the thread with the
     * surface lifecycle.
     */
    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        SharedPreferences sharedPreferences = null;
        Resources resources = null;
        Vibrator vibrator = null;
        Factory factory = null;
        Random random = null;
        Display display = null;
        AudioManager audioManager = null;
        SoundPool soundPool = null;
        /**
         * Ring buffer of touch contacts. onTouchEvent writes to it on the UI thread, and the game
         * thread takes from it in record().
         */
        ContactsTape contactsTape = null;

        TapePlayerGame tapePlayerGame = null;
        GamePlayer gamePlayer = null;

        /**
         * Drawing and hit-test helpers that work in layout grid units. A unit value u becomes the
         * pixel value u * scale plus the offset, so callers never deal with screen sizes.
         */
        class Factory
        {
            /**
             * Edge indices for drawPetal, with the same values as TapePlayerGame's UP, DOWN, LEFT
             * and RIGHT.
             */
            final int UP = 0;
            final int DOWN = 1;
            final int LEFT = 2;
            final int RIGHT = 3;
            /**
             * Column indices into the points arrays.
             */
            final int X = 0;
            final int Y = 1;

            /**
             * paint fills paths, circles and square cells, colorPaint fills plain rectangles, and
             * alphaPaint carries the alpha for translucent bitmaps. Using separate objects keeps
             * one helper's colour or alpha from carrying into another.
             */
            Paint paint = null;
            Paint colorPaint = null;
            Paint alphaPaint = null;
            /**
             * One path is shared by the polygon helpers, and each helper resets it before building
             * its outline.
             */
            Path path = null;

            /**
             * Scratch edges in pixels, overwritten by every drawing call and by checkArea. Both
             * drawing and hit tests run on the game thread one call at a time, so a call never
             * sees another call's half-written values.
             */
            float left = 0;
            float top = 0;
            float right = 0;
            float bottom = 0;

            Canvas canvas = null;
            /**
             * scale is pixels per grid unit. frame, bevel, border and radius are in grid units
             * (0.05, 0.25, 0.4 and 0.3, as set by load) and are multiplied by scale at each draw.
             */
            float scale = 0;
            float frame = 0;
            float bevel = 0;
            float border = 0;
            float radius = 0;
            /**
             * Pixel offset that centres the 22 by 36 unit grid on the canvas. playback sets it
             * again on every frame.
             */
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
             * Fills one rectangle covering two neighbouring cells, given by their top-left corners
             * in grid units. Example: cells at (8,17) and (6,17) with partSize 2 give a 4 by 2
             * unit box from x 6 to 10, shrunk by the frame on each side, so separate links leave a
             * thin gap.
             */
            void drawLink(int aPartX, int aPartY, int bPartX, int bPartY, int partSize, int color)
            {
                float frameV = frame * scale;

                float width = 0;
                float height = 0;

                // The box starts at the smaller corner, so the order of the two cells does not
                // matter.
                float linkLeft = aPartX < bPartX ? aPartX : bPartX;
                float linkTop = aPartY < bPartY ? aPartY : bPartY;
                // Equal x means the cells are stacked, so the box is one cell wide and two tall.
                // Otherwise it is two wide and one tall.
                if(aPartX == bPartX) {
                    width = partSize;
                    height = partSize * 2;
                }
                else{
                    width = partSize * 2;
                    height = partSize;
                }

                // Converted to pixels only after the sizes are chosen. The offset is added in the
                // drawRect call.
                linkLeft *= scale;
                linkTop *= scale;
                width *= scale;
                height *= scale;

                colorPaint.setColor(color);
                canvas.drawRect(linkLeft + frameV + offsetX, linkTop + frameV + offsetY,
                        linkLeft + width - frameV + offsetX, linkTop + height - frameV + offsetY, colorPaint);
            }

            /**
             * Draws a bitmap with its top-left corner at a grid position. No scaling happens here,
             * so the bitmap must already have the pixel size made by loadPicts. The null paint
             * draws it fully opaque.
             */
            void drawPict(Bitmap bitmap, int partX, int partY)
            {
                left = partX * scale + offsetX;
                top = partY * scale + offsetY;

                canvas.drawBitmap(bitmap, left, top, null);
            }

            /**
             * Same placement with an opacity from 0 to 255, used to dim indicators that are off.
             */
            void drawPict(Bitmap bitmap, int partX, int partY, int alpha)
            {
                left = partX * scale + offsetX;
                top = partY * scale + offsetY;

                alphaPaint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, left, top, alphaPaint);
            }

            /**
             * Fills a box of partB by partH units, shrunk on every side by frame times factor.
             * Example with scale 10 and factor 4, as for the intro logo: the inset is 0.05 * 10 *
             * 4 = 2 pixels.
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
             * Mirror of drawRectFramedIn that grows the box by the frame instead of shrinking it.
             */
            void drawRectFramedOut(int partX, int partY, int partB, int partH, int color, int factor)
            {
                float frameV = frame * scale * factor;

                left = partX * scale - frameV + offsetX;
                top = partY * scale - frameV + offsetY;
                right = partX * scale + partB * scale + frameV + offsetX;
                bottom = partY * scale + partH * scale + frameV + offsetY;

                colorPaint.setColor(color);
                canvas.drawRect(left, top, right, bottom, colorPaint);
            }

            /**
             * Builds a rounded rectangle from two overlapping rectangles and four corner circles,
             * after growing the box by frame times frameK. The corner radius is radius * scale *
             * radiusK pixels.
             */
            void drawRoundRectFrameOut(int partX, int partY, int partB, int partH, int color, float frameK, float radiusK)
            {
                float frameV = frame * scale * frameK;
                float rad = radius * scale * radiusK;

                left = partX * scale - frameV + offsetX;
                top = partY * scale - frameV + offsetY;
                right = partX * scale + partB * scale + frameV + offsetX;
                bottom = partY * scale + partH * scale + frameV + offsetY;

                // One rectangle spans the full width with its top and bottom trimmed by the
                // radius. The other spans the full height with its sides trimmed. Together they
                // leave only the four corners for the circles.
                RectF rect01 = new RectF(left, top + rad, right, bottom - rad);
                RectF rect02 = new RectF(left + rad, top, right - rad, bottom);

                // The edges are pulled in by the radius to become the centres of the corner
                // circles.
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
             * Inset version of drawRoundRectFrameOut: the box shrinks by the frame before the same
             * rectangles and circles are drawn.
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
             * Fills an eight-vertex petal in a box of partB by partH units. The narrow tip points
             * away from the dock edge, and the other corners are cut by the bevel. Every vertex is
             * pulled in by the frame.
             */
            void drawPetal(int partX, int partY, int partB, int partH, int color, int bevelFactor, int dock) {
                float frameF = frame * scale;
                float bevelF = bevel * scale * bevelFactor;

                float width = partB * scale;
                float height = partH * scale;
                float doubleScale, halfWidth, shortHeight;

                doubleScale = scale * 2;
                // Distance in pixels from each side to the tip. partB 7 gives (7 - 1) / 2 = 3
                // units, so the tip edge is one unit wide and centred.
                halfWidth = (partB - 1) / 2f * scale;
                // For DOWN and RIGHT, the full width starts this far from the tip edge: partH 5
                // gives 3 units.
                shortHeight = (partH - 2) * scale;

                int verticesCount = 8;
                float[][] points = new float[verticesCount][2];

                left = partX * scale + offsetX;
                top = partY * scale + offsetY;
                right = left + width;
                bottom = top + height;

                switch (dock) {
                    // UP: bevelled corners at the top, straight sides for two units, then the
                    // outline narrows to the tip on the bottom edge.
                    case UP:
                       points[0][X] = left + frameF;
                        points[0][Y] = top + bevelF + frameF;
                        points[1][X] = left + bevelF + frameF;
                        points[1][Y] = top + frameF;
                        points[2][X] = right - bevelF - frameF;
                        points[2][Y] = top + frameF;
                        points[3][X] = right - frameF;
                        points[3][Y] = top + bevelF + frameF;
                        points[4][X] = right - frameF;
                        points[4][Y] = top + doubleScale - frameF;
                        points[5][X] = right - halfWidth - frameF;
                        points[5][Y] = bottom - frameF;
                        points[6][X] = left + halfWidth + frameF;
                        points[6][Y] = bottom - frameF;
                        points[7][X] = left + frameF;
                        points[7][Y] = top + doubleScale - frameF;
                        break;
                    // DOWN: the tip is on the top edge, the outline widens to full width at
                    // shortHeight, and the bottom corners are bevelled.
                    case DOWN:
                        points[0][X] = left + frameF;
                        points[0][Y] = top + shortHeight + frameF;
                        points[1][X] = left + halfWidth + frameF;
                        points[1][Y] = top + frameF;
                        points[2][X] = right - halfWidth - frameF;
                        points[2][Y] = top + frameF;
                        points[3][X] = right - frameF;
                        points[3][Y] = top + shortHeight + frameF;
                        points[4][X] = right - frameF;
                        points[4][Y] = bottom - bevelF - frameF;
                        points[5][X] = right - bevelF - frameF;
                        points[5][Y] = bottom - frameF;
                        points[6][X] = left + bevelF + frameF;
                        points[6][Y] = bottom - frameF;
                        points[7][X] = left + frameF;
                        points[7][Y] = bottom - bevelF - frameF;
                        break;
                    case LEFT:
                        // horizontal petals swap width and height
                        right = left + height;
                        bottom = top + width;
                        points[0][X] = left + frameF;
                        points[0][Y] = top + bevelF + frameF;
                        points[1][X] = left + bevelF + frameF;
                        points[1][Y] = top + frameF;
                        points[2][X] = left + doubleScale - frameF;
                        points[2][Y] = top + frameF;
                        points[3][X] = right - frameF;
                        points[3][Y] = top + halfWidth + frameF;
                        points[4][X] = right - frameF;
                        points[4][Y] = bottom - halfWidth - frameF;
                        points[5][X] = doubleScale + left - frameF;
                        points[5][Y] = bottom - frameF;
                        points[6][X] = left + bevelF + frameF;
                        points[6][Y] = bottom - frameF;
                        points[7][X] = left + frameF;
                        points[7][Y] = bottom - bevelF - frameF;
                        break;
                    // RIGHT: the tip is on the left edge, the full height starts shortHeight in,
                    // and the right corners are bevelled.
                    case RIGHT:
                        right = left + height;
                        bottom = top + width;
                        points[0][X] = left + frameF;
                        points[0][Y] = top + halfWidth + frameF;
                        points[1][X] = left + shortHeight + frameF;
                        points[1][Y] = top + frameF;
                        points[2][X] = right - bevelF - frameF;
                        points[2][Y] = top + frameF;
                        points[3][X] = right - frameF;
                        points[3][Y] = top + bevelF + frameF;
                        points[4][X] = right - frameF;
                        points[4][Y] = bottom - bevelF - frameF;
                        points[5][X] = right - bevelF - frameF;
                        points[5][Y] = bottom - frameF;
                        points[6][X] = shortHeight + left + frameF;
                        points[6][Y] = bottom - frameF;
                        points[7][X] = left + frameF;
                        points[7][Y] = bottom - halfWidth - frameF;
                }

                path.reset();

                // The path starts at vertex 0 and runs through the others in order. close() adds
                // the edge back to vertex 0.
                path.moveTo(points[0][X], points[0][Y]);
                for(int i = 1, pointsCount = points.length; i < pointsCount; i++)
                    path.lineTo(points[i][X], points[i][Y]);
                path.close();

                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Square of partB units at a grid position, shrunk by the frame, used for single body
             * cells. setColor replaces all four channels, so an alpha left on paint by an earlier
             * call does not carry over.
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

            /**
             * Rectangle of width by height units, shrunk by the frame. It draws the portal marks
             * on the scene frame.
             */
            void drawRect(int x, int y, int width, int height, int color) {
                float inset = frame * scale;
                left = x * scale;
                top = y * scale;
                right = width * scale + left;
                bottom = height * scale + top;
                left = left + inset;
                top = top + inset;
                right -= inset;
                bottom -= inset;
                colorPaint.setColor(color);
                canvas.drawRect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, colorPaint);
            }

            /**
             * Fills a ComplexForm whose position and vertices are already in pixels, so only the
             * grid offset is added. The vertices are relative to the form's top-left corner.
             */
            void drawComplexForm(ComplexForm form, int color) {
                left = form.realX + offsetX;
                top = form.realY + offsetY;
                float[][] points = form.points;
                path.reset();
                path.moveTo(left + points[0][0], top + points[0][1]);
                int pointsAmount = form.pointsAmount;
                for (int i = 1; i < pointsAmount; i++) {
                    path.lineTo(left + points[i][0], top + points[i][1]);
                }
                path.close();
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Square with each corner cut at 45 degrees by the bevel. Example with scale 10 and
             * size 2: a 20 pixel square, inset 0.5 pixels per side, with 2.5 pixel cuts.
             */
            void drawBevelRect(int x, int y, int size, int color) {
                float inset = frame * scale;
                float sideLength = size * scale;
                float bevelSize = bevel * scale;
                float scaledX = x * scale;
                float scaledY = y * scale;
                left = scaledX + inset;
                top = scaledY + inset;
                right = scaledX + sideLength - inset;
                bottom = scaledY + sideLength - inset;
                path.reset();
                path.moveTo(offsetX + left, offsetY + top + bevelSize);
                path.lineTo(offsetX + left + bevelSize, offsetY + top);
                path.lineTo(offsetX + right - bevelSize, offsetY + top);
                path.lineTo(offsetX + right, offsetY + top + bevelSize);
                path.lineTo(offsetX + right, offsetY + bottom - bevelSize);
                path.lineTo(offsetX + right - bevelSize, offsetY + bottom);
                path.lineTo(offsetX + left + bevelSize, offsetY + bottom);
                path.lineTo(offsetX + left, offsetY + bottom - bevelSize);
                path.close();
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Rectangle variant. Here the offset is folded into the edges before the path is
             * built.
             */
            void drawBevelRect(int x, int y, int width, int height, int color) {
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                float scaledX = x * scale;
                float scaledY = y * scale;
                left = scaledX + inset + offsetX;
                top = scaledY + inset + offsetY;
                right = scaledX + width * scale - inset + offsetX;
                bottom = scaledY + height * scale - inset + offsetY;
                path.reset();
                path.moveTo(left, top + bevelSize);
                path.lineTo(left + bevelSize, top);
                path.lineTo(right - bevelSize, top);
                path.lineTo(right, top + bevelSize);
                path.lineTo(right, bottom - bevelSize);
                path.lineTo(right - bevelSize, bottom);
                path.lineTo(left + bevelSize, bottom);
                path.lineTo(left, bottom - bevelSize);
                path.close();
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Variant whose corner cut is bevel times bevelMultiplier. The control, record and
             * pause sensors pass 2 for a deeper cut.
             */
            void drawBevelRect(int x, int y, int width, int height, int color, int bevelMultiplier) {
                float inset = frame * scale;
                float bevelSize = bevel * scale * bevelMultiplier;
                float scaledX = x * scale;
                float scaledY = y * scale;
                left = scaledX + inset + offsetX;
                top = scaledY + inset + offsetY;
                right = scaledX + width * scale - inset + offsetX;
                bottom = scaledY + height * scale - inset + offsetY;
                path.reset();
                path.moveTo(left, top + bevelSize);
                path.lineTo(left + bevelSize, top);
                path.lineTo(right - bevelSize, top);
                path.lineTo(right, top + bevelSize);
                path.lineTo(right, bottom - bevelSize);
                path.lineTo(right - bevelSize, bottom);
                path.lineTo(left + bevelSize, bottom);
                path.lineTo(left, bottom - bevelSize);
                path.close();
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Grows the square by the frame and cuts its corners 1.2 times deeper than the bevel.
             * menuPlayback paints it in the background colour over a drawBorderBevelRect and under
             * a drawBevelRect, which leaves a coloured ring around the sensor.
             */
            void drawBevelRectOut(int x, int y, int size, int color) {
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                // Outer shape gets a slightly larger corner cut
                float outerBevelSize = bevelSize + 0.2F * bevelSize;
                float sideLength = size * scale;
                float scaledX = x * scale;
                float scaledY = y * scale;
                left = scaledX - inset;
                top = scaledY - inset;
                right = scaledX + sideLength + inset;
                bottom = scaledY + sideLength + inset;
                path.reset();
                path.moveTo(offsetX + left, offsetY + top + outerBevelSize);
                path.lineTo(offsetX + left + outerBevelSize, offsetY + top);
                path.lineTo(offsetX + right - outerBevelSize, offsetY + top);
                path.lineTo(offsetX + right, offsetY + top + outerBevelSize);
                path.lineTo(offsetX + right, offsetY + bottom - outerBevelSize);
                path.lineTo(offsetX + right - outerBevelSize, offsetY + bottom);
                path.lineTo(offsetX + left + outerBevelSize, offsetY + bottom);
                path.lineTo(offsetX + left, offsetY + bottom - outerBevelSize);
                path.close();
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Bevelled square grown by border minus frame on each side. Example with scale 10:
             * bevel 2.5 plus border 4 is 6.5, the excess is 6.5 * (1.414 - 1) = 2.69, and the
             * corner cut is 6.5 - 0.6 * 2.69 = 4.89 pixels.
             */
            void drawBorderBevelRect(int x, int y, int size, int color) {
                float borderSize = border * scale;
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                float sqrt2 = (float) Math.sqrt(2.0);
                float bevelWithBorder = bevelSize + borderSize;
                float diagonalExcess = sqrt2 * bevelWithBorder - bevelSize - borderSize;
                float cornerCut = bevelWithBorder - (diagonalExcess - 0.4F * diagonalExcess);
                float sideLength = size * scale;
                float scaledX = x * scale;
                float scaledY = y * scale;
                left = scaledX + inset - borderSize + offsetX;
                top = scaledY + inset - borderSize + offsetY;
                right = scaledX + sideLength - inset + borderSize + offsetX;
                bottom = scaledY + sideLength - inset + borderSize + offsetY;
                path.reset();
                path.moveTo(left, top + cornerCut);
                path.lineTo(left + cornerCut, top);
                path.lineTo(right - cornerCut, top);
                path.lineTo(right, top + cornerCut);
                path.lineTo(right, bottom - cornerCut);
                path.lineTo(right - cornerCut, bottom);
                path.lineTo(left + cornerCut, bottom);
                path.lineTo(left, bottom - cornerCut);
                path.close();
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Same shape with an explicit alpha. setAlpha runs after setColor, so it overrides the
             * colour's own alpha and stays on paint until the next setColor.
             */
            void drawBorderBevelRect(int x, int y, int size, int color, int alpha) {
                float borderSize = border * scale;
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                float sqrt2 = (float) Math.sqrt(2.0);
                float bevelWithBorder = bevelSize + borderSize;
                float diagonalExcess = sqrt2 * bevelWithBorder - bevelSize - borderSize;
                float cornerCut = bevelWithBorder - (diagonalExcess - 0.4F * diagonalExcess);
                float sideLength = size * scale;
                float scaledX = x * scale;
                float scaledY = y * scale;
                left = scaledX + inset - borderSize + offsetX;
                top = scaledY + inset - borderSize + offsetY;
                right = scaledX + sideLength - inset + borderSize + offsetX;
                bottom = scaledY + sideLength - inset + borderSize + offsetY;
                path.reset();
                path.moveTo(left, top + cornerCut);
                path.lineTo(left + cornerCut, top);
                path.lineTo(right - cornerCut, top);
                path.lineTo(right, top + cornerCut);
                path.lineTo(right, bottom - cornerCut);
                path.lineTo(right - cornerCut, bottom);
                path.lineTo(left + cornerCut, bottom);
                path.lineTo(left, bottom - cornerCut);
                path.close();
                paint.setColor(color);
                paint.setAlpha(alpha);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * Circle inscribed in a size by size unit square, with its radius reduced by frame
             * times frameMultiplier.
             */
            void drawCircleFrameIn(int x, int y, int size, int color, int frameMultiplier) {
                float circleRadius = size * scale / 2.0F;
                float centerX = x * scale + offsetX + circleRadius;
                float centerY = y * scale + offsetY + circleRadius;
                colorPaint.setColor(color);
                canvas.drawCircle(centerX, centerY, circleRadius - frame * scale * frameMultiplier, colorPaint);
            }

            // Draws the four bands of a window frame inside the given area
            void drawWindowFramedIn(int x, int y, int width, int height, int color, int thickness, int frameMultiplier) {
                float inset = frameMultiplier * frame * scale;
                float bandSize = thickness * scale;
                float originX = x * scale + offsetX;
                float originY = y * scale + offsetY;
                colorPaint.setColor(color);
                // Top band: full inner width and thickness units tall.
                float innerLeft = left = originX + inset;
                top = originY + inset;
                float outerRight = width * scale + originX;
                float innerRight = right = outerRight - inset;
                bottom = originY + bandSize - inset;
                canvas.drawRect(left, top, right, bottom, colorPaint);
                // Left band: keeps the top edge and runs down the full height.
                right = originX + bandSize - inset;
                float outerBottom = originY + height * scale;
                bottom = outerBottom - inset;
                canvas.drawRect(left, top, right, bottom, colorPaint);
                // Right band: same height, placed against the right edge.
                left = outerRight + inset - bandSize;
                right = innerRight;
                canvas.drawRect(left, top, right, bottom, colorPaint);
                // Bottom band: full width again, against the bottom edge. For the game frame at
                // (1,4), 20 by 16 units with thickness 1, the bands cover x 1 to 21 and y 4 to 20.
                left = innerLeft;
                top = outerBottom + inset - bandSize;
                canvas.drawRect(left, top, right, bottom, colorPaint);
            }

            /**
             * True when the touch lies strictly inside a size by size unit square, so a touch
             * exactly on an edge counts as outside. Example with scale 10 and no offset: x 8 and
             * size 2 accept pixel x above 80 and below 100. The square's edges stay in the scratch
             * fields afterwards.
             */
            boolean checkArea(float touchX, float touchY, int x, int y, int size) {
                float sideLength = size * scale;
                left = x * scale + offsetX;
                top = y * scale + offsetY;
                right = left + sideLength;
                bottom = top + sideLength;
                return touchX > left & touchX < right & (touchY > top & touchY < bottom);
            }

            /**
             * Rectangle version of the same strict test.
             */
            boolean checkArea(float touchX, float touchY, int x, int y, int width, int height) {
                left = x * scale + offsetX;
                top = y * scale + offsetY;
                right = width * scale + left;
                bottom = top + height * scale;
                return touchX > left & touchX < right & (touchY > top & touchY < bottom);
            }

            /**
             * Hit test against the form's mask. The touch is moved into the form's own pixel
             * coordinates and counts only where the mask bitmap is opaque black.
             */
            boolean senseComplexFormArea(float touchX, float touchY, ComplexForm form) {
                float localX = touchX - form.realX - offsetX;
                float localY = touchY - form.realY - offsetY;
                int pixelX = (int) localX;
                int pixelY = (int) localY;
                // The bounds test comes first because Bitmap.getPixel throws for coordinates
                // outside the bitmap. Pixel row and column 0 fall outside this strict comparison.
                boolean inside = pixelX > 0 && pixelX < (int) form.realWidth
                        && pixelY > 0 && pixelY < (int) form.realHeight;
                // Opaque black pixels of the mask belong to the form
                return inside && form.mask.getPixel(pixelX, pixelY) == 0xFF000000;
            }
        }

        /**
         * Builds every helper and hands them all to the game before load, because load reads
         * resources and sets factory values straight away.
         */
        MainSurfaceView(Context context) {
            super(context);
            // Registers this view for the surface callbacks that start and stop the game thread.
            getHolder().addCallback(this);
            setFocusable(true);

            sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            resources = getResources();
            vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            factory = new Factory();
            random = new Random();
            display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            // From Lollipop on, the pool is built with game and sonification attributes. Earlier
            // versions use the older constructor on the music stream. Both allow one stream, so at
            // most one sound plays at a time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(1)
                        .build();
            }
            else{
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }

            // Room for 32 pending contacts between two passes of the game thread.
            contactsTape = new ContactsTape(32);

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
            // Loads resources, sounds, layout and saved scores before the thread exists, so the
            // first pass finds complete state.
            tapePlayerGame.load();

            // Every player flag is enabled, so each loop pass runs record, play and playback. The
            // game's own flags decide whether each step does any work.
            gamePlayer = new GamePlayer();
            gamePlayer.setGame(tapePlayerGame);
            gamePlayer.enableRecord();
            gamePlayer.enablePlay();
            gamePlayer.enablePlayback();
        }

        /**
         * Turns each MotionEvent into at most one contact. For a secondary pointer, getAction also
         * carries the pointer index bits, so it never equals plain ACTION_DOWN or ACTION_UP.
         * getActionMasked reports the first and last pointer as DOWN and UP, not as POINTER
         * events. The two checks below therefore never both match.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent)
        {
            int action = motionEvent.getAction();
            int actionMask = motionEvent.getActionMasked();
            int actionIndex = motionEvent.getActionIndex();
            // Id of the pointer that changed. The id stays the same through the gesture, and the
            // sensors compare it on release.
            int pointerID = motionEvent.getPointerId(actionIndex);
            float positionX = motionEvent.getX(actionIndex);
            float positionY = motionEvent.getY(actionIndex);

            // First finger down is stored as a closed contact.
            if(action == MotionEvent.ACTION_DOWN)
                contactsTape.putClosedContact(positionX, positionY, pointerID);

            else if(action == MotionEvent.ACTION_UP) {
                // Last finger up is stored as opened. The closed count is then zeroed, so the next
                // gesture starts counting at index 0.
                contactsTape.putOpenedContact(positionX, positionY, pointerID);
                contactsTape.resetIndexes();
            }

            // Further fingers going down or up are read from the masked action.
            if(actionMask == MotionEvent.ACTION_POINTER_DOWN)
                contactsTape.putClosedContact(positionX, positionY, pointerID);

            else if(actionMask == MotionEvent.ACTION_POINTER_UP)
                contactsTape.putOpenedContact(positionX, positionY, pointerID);

            // Consumes every touch, so the view keeps receiving the rest of the gesture.
            return true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The holder is refreshed before a new game thread starts drawing into it.
            tapePlayerGame.setSurfaceHolder(surfaceHolder);
            gamePlayer.on();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            tapePlayerGame.setSurfaceHolder(holder);
            // A size or format change only forces a redraw on the next pass. scaleFormat detects
            // the new canvas size then.
            tapePlayerGame.enablePlayback();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Stops the thread and waits for it, so no pass locks the canvas after the surface is
            // gone.
            gamePlayer.off();
        }

        /**
         * Runs program() on its own thread at a fixed period. Each of the three steps runs only if
         * its flag was enabled.
         */
        class Player{
            Processor processor = null;
            boolean record = false;
            boolean playback = false;
            boolean play = false;

            public void enableRecord() { this.record = true; }

            public void enablePlay() { this.play = true; }

            public void enablePlayback() { this.playback = true; }

            /**
             * A new thread is made on each call because a Java Thread cannot be started twice.
             */
            void on(){
                processor = new Processor();
                processor.start();
            }

            /**
             * Blocks the caller until the loop has finished its current pass.
             */
            void off(){
                processor.end();
                processor = null;
            }

            /**
             * Input first, then a step, then drawing, so each frame shows the effect of the touch
             * and the step from the same pass.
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

            /**
             * Loop thread that aims for one program() call every runPeriod milliseconds.
             */
            class Processor extends Thread {
                boolean running = true;
                long sleepTime = 0;
                long executionStartTime = System.currentTimeMillis();
                long executionTime = 0;
                /**
                 * Target period in milliseconds.
                 */
                long runPeriod = 10;

                public Processor(){
                    setPriority(MAX_PRIORITY);
                }

                @Override
                public void run() {
                    while(running){
                        // Time spent in the previous program() call, so the sleep covers only the
                        // rest of the period. Example: a 4 ms call leaves a 6 ms sleep. A 15 ms
                        // call gives a negative value, which is clamped to 0, so the next pass
                        // starts at once.
                        executionTime = System.currentTimeMillis() - executionStartTime;
                        sleepTime = runPeriod - executionTime;
                        if(sleepTime < 0) sleepTime = 0;
                        // An interrupt only cuts the sleep short, and the loop carries on.
                        try{
                            sleep(sleepTime);
                        } catch (InterruptedException e) { }
                        executionStartTime = System.currentTimeMillis();
                        program();
                    }
                }

                void end(){
                    // The loop sees the cleared flag after the current pass and leaves, and then
                    // join returns.
                    running = false;
                    try{
                        join();
                    } catch (InterruptedException e) { }
                }
            }
        }

        /**
         * Player whose three steps forward to a Game.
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
         * Base game with three enable flags and empty hooks. TapePlayerGame overrides load and all
         * three steps.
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

        /**
         * Every setter must be called before load, since load reads resources, factory and the
         * integer and array resources straight away.
         *
         * Each sensor keeps a held flag plus the id of the touch that claimed it. A second finger
         * cannot re-trigger a sensor that is already held, and only the same id or an index-0
         * release frees it.
         *
         * Image arrays follow one convention: index 1 holds the white variant and index 0 the
         * black one. Direction and edge rows are ordered up, down, left, right.
         */
        class TapePlayerGame extends Game {

            MainActivity mainActivity;
            SurfaceHolder surfaceHolder;
            ContactsTape contactsTape;
            Resources resources;
            SharedPreferences sharedPreferences;
            Factory factory;
            Display display;
            Vibrator vibrator;

            /**
             * Drawing proportions in grid units, copied into the factory by load. scaleFormat sets
             * scale from the canvas size.
             */
            float scale,
                    frame,
                    bevel,
                    border,
                    radius;
            /**
             * Pixel offsets that centre the grid, computed together with scale.
             */
            float scaleOffsetX,
                    scaleOffsetY;
            /**
             * Layout grid of 22 by 36 units. The centres 11 and 18 are used to put the middle of
             * the grid at the middle of the canvas.
             */
            int scaleWidth,
                    scaleHeight,
                    scaleWidthCenter,
                    scaleHeightCenter;
            /**
             * colors is indexed [RED, GREEN or BLUE][PRIMARY or ACCENT], and themeColors [BLACK or
             * WHITE][PRIMARY, SECONDARY or ACCENT]. Drawing uses column 2 for a pressed sensor and
             * column 0 otherwise. The alpha tables give the opacity of an indicator that is on or
             * off.
             */
            int[][] colors,
                    themeColors,
                    indicatorOnColorsAlphas,
                    indicatorOnThemeColorsAlphas;
            int backgroundColor;
            /**
             * Bitmaps that loadPicts decodes and scales to the current grid size.
             */
            Bitmap[] recordPicts,
                    pausesPicts[],
                    stopPicts,
                    digitsPicts,
                    toEdgesPicts[],
                    fromEdgesPicts[],
                    directionsPicts[],
                    speedsPicts,
                    rhombusPicts,
                    controlPicts,
                    controlPausesPicts,
                    controllerDirectionPicts;

            SoundPool soundPool;
            AudioManager audioManager;

            /**
             * The current channel (INTRO, MENU or GAME) and the one drawn last. playback compares
             * them to rebuild layouts after a switch.
             */
            int channel,
                    previousChannel;
            long playEndTime;

            /**
             * speed picks the step period and the score key. score is the banked total of the
             * current game.
             */
            int speed,
                    highScore,
                    score;
            /**
             * Step periods in milliseconds for SLOW and FAST, read from integer resources.
             */
            int[] periods;
            /**
             * Opposite of each direction, used to choose the entry picture.
             */
            int[] directionRevers;
            /**
             * Cell offset per step for each direction, indexed [direction][X or Y].
             */
            int[][] increments;
            /**
             * The chosen colour row, theme row and control side. side is LEFT or RIGHT.
             */
            int color,
                    theme,
                    side;
            /**
             * vibro decides how the menu draws the vibro sensor. signals gates every vibration and
             * sound. The vibro sensor toggles both together.
             */
            boolean vibro,
                    signals;
            int vibroTime;

            int[] vibroSensorCs;
            int vibroSensorSize;
            int vibroSensorContactId;
            /**
             * gameMode is the mode being run. gameNextMode is the mode the control sensor queues
             * on its next release.
             */
            int gameMode,
                    gameNextMode;
            boolean introPlay;

            Random random;

            /**
             * Several groups share the same small numbers because each group indexes its own
             * arrays: directions 0 to 3, game modes 0 to 5, channels 0 to 2, and point markers for
             * gamePointsMaskTape.
             */
            final int UP = 0,
                    DOWN = 1,
                    LEFT = 2,
                    RIGHT = 3,
                    SIDE_LEFT = 0,
                    SIDE_RIGHT = 1,
                    WIDTH = 0,
                    HEIGHT = 1,
                    X = 0,
                    Y = 1,
                    HORIZONTAL = 0,
                    VERTICAL = 1,
                    RED = 0,
                    GREEN = 1,
                    BLUE = 2,
                    PRIMARY = 0,
                    SECONDARY = 1,
                    ACCENT = 2,
                    BLACK = 0,
                    WHITE = 1,
                    DARK = 0,
                    LIGHT = 1,
                    ON = 0,
                    OFF = 1,
                    PREPLAY = 0,
                    PLAY = 1,
                    PAUSE = 2,
                    STOP = 3,
                    RECORD = 4,
                    OVERPLAY = 5,
                    INTRO = 0,
                    MENU = 1,
                    GAME = 2,
                    SLOW = 0,
                    FAST = 1,
                    LONG = 0,
                    SHORT = 1,
                    FIRST = 0,
                    SECOND = 1,
                    THIRD = 2,
                    POINT_NULL = 0,
                    POINT_RECORD = 1,
                    POINT_RECORDS = 7;
            boolean introLogoHalfVisible;
            boolean introLogo4Visible;
            /**
             * Intro step counters and their limits, set by loadIntro.
             */
            int introVisibleCounter,
                    introLogoHalfVisibleCounter,
                    introLogo4VisibleCounter,
                    introVisibleCount,
                    introLogoHalfVisibleCount,
                    introLogo4VisibleCount,
                    introLogoX,
                    introLogoY;
            /**
             * Prefixes of the saved score keys. The speed and side are appended to them.
             */
            final String SCORE_HIGH = "game_highscore_",
                    SCORE_LAST = "game_lastscore_";

            /**
             * Menu layout positions in grid units, set by loadMenu.
             */
            int menuSceneScale,
                    menuSceneX,
                    menuSceneY,
                    menuSceneWidth,
                    menuSceneHeight,
                    menuSceneLength,
                    menuTitleX,
                    menuTitleY,
                    menuHighScoreX,
                    menuHighScoreY,
                    menuLastScoreX,
                    menuLastScoreY,
                    menuColorSwitchX,
                    menuColorSwitchY,
                    menuSpeedSwitchX,
                    menuSpeedSwitchY,
                    menuAnchorSwitchX,
                    menuAnchorSwitchY,
                    menuSideSwitchX,
                    menuSideSwitchY,
                    menuDirectActorControllerX,
                    menuDirectActorControllerY,
                    menuTerminateX,
                    menuTerminateY,
                    menuVibroX,
                    menuVibroY,
                    menuControlX,
                    menuControlY;
            int[] menuDirectAnchorX,
                    menuDirectAnchorY,
                    menuRecordAnchorX,
                    menuRecordAnchorY;
            /**
             * Next menu mode after each mode: PREPLAY leads to PLAY, and PLAY back to PREPLAY.
             */
            int[] menuModeChanger;
            /**
             * Queue of menu modes that menuPlay takes.
             */
            Tape menuModeTape;
            Tape menuDirectActorTape;
            /**
             * Direction, length and step counters of the chain that runs across the menu.
             */
            int menuActorDirection,
                    menuActorLength,
                    menuActorStepCounter,
                    menuActorStepCount;
            Tape menuActorXTape,
                    menuActorYTape;

            /**
             * Game layout positions in grid units, set by loadGame.
             */
            int gameHighScoreX,
                    gameHighScoreY,
                    gameDirectActorControllerX,
                    gameDirectActorControllerY,
                    gameControlX,
                    gameControlY,
                    gamePauseX,
                    gamePauseY,
                    gameSceneLength;
            /**
             * Queue of game modes that gamePlay takes. Touch handlers and playGame append to it.
             */
            Tape gameModeTape;
            /**
             * Maps each game mode to the next one the control sensor offers.
             */
            int[] gameModeChanger;
            int[] gameDirectionChanger;
            /**
             * Number of blocked steps, per speed, after which playGame moves the game on by
             * itself.
             */
            int[] gameSpeedCrashPeriodsCounts;
            /**
             * Start cells of the chain, indexed [X or Y][block], with block 0 as the head.
             */
            int[][] gameActorLeftStartPoints,
                    gameActorRightStartPoints;
            /**
             * Turns queued by the direction petals and taken one per move. At most gameActorLength
             * - 1 are held.
             */
            Tape gameDirectActorTape;
            /**
             * Axis that the next accepted turn must be on. It flips after each accepted turn.
             */
            int gameActorDirection,
                    gameActorController;
            boolean gameActorControllerChange;
            /**
             * Count of consecutive blocked steps. A move, a pause or newly queued turns reset it.
             */
            int gameMissedCrashPeriodsCounter;
            /**
             * Cell coordinates of the chain, with the head at index 0. After each step their
             * length equals gameActorLength.
             */
            Tape gameActorXTape,
                    gameActorYTape;
            int gameActorLength;

            /**
             * Value shown by the points indicator after banking or after a new high score.
             */
            int gamePoints;
            /**
             * Cell of the point to collect, and the number of collected points not yet added to
             * score.
             */
            int gamePointX,
                    gamePointY,
                    gamePointsAmount;
            /**
             * One marker per block: POINT_NULL for an empty block, POINT_RECORD for a collected
             * point riding along the body, and POINT_RECORDS for a banked batch. The other two
             * tapes list free cells in findNewPoint.
             */
            Tape gamePointsMaskTape,
                    gamePointsAvailableXTape,
                    gamePointsAvailableYTape;
            /**
             * True while collected points are waiting to be banked with the record sensor.
             */
            boolean gameRecordAvailable = false;
            /**
             * Controls the pause indicator. It shows for the first steps of a game, is cleared by
             * stopGame and is set again by overPlayGame.
             */
            boolean gamePauseVisible;
            int gamePauseVisibleCount,
                    gamePauseVisibleCounter,
                    anchorSwitchSensorSize = 2,
                    controllerImageSize = 1;

            /**
             * Indices of the letters of TAPE.
             */
            static final int TAPE_T = 0;
            static final int TAPE_P = 2;
            static final int TAPE_E = 3;
            static final int TAPE_A = 1;

            static final int LOGO_4 = 4;

            /**
             * Indices of the letters of PLAYER.
             */
            static final int PLAYER_P = 0;
            static final int PLAYER_A = 2;
            static final int PLAYER_L = 1;
            static final int PLAYER_Y = 3;
            static final int PLAYER_E = 4;
            static final int PLAYER_R = 5;
            int sceneCs[];

            // Scene frames
            int sceneFrameCs[];
            int sceneFrameSizes[];
            int sceneFrameThickness;

            int portalSizes[][];
            int portalCs[];

            boolean sideSwitchSensorsContacts[];
            int sideSwitchSensorsContactsIds[];
            int sideSwitchSensorsCs[][];
            int sideSwitchSensorsSize;

            boolean speedSwitchSensorsContacts[];
            int speedSwitchSensorsContactsIds[];
            int speedSwitchSensorsCs[][];
            int speedSwitchSensorsSize;

            boolean anchorSwitchSensorContact;
            int anchorSwitchSensorContactId;
            int anchorSwitchSensorCs[];

            int pauseIndicatorCs[];
            int terminateSensorCs[];

            int pauseSensorCs[];
            int pauseSensorContactId;

            int controlSensorCs[];
            int controlSensorSize;
            boolean controlSensorContact;
            int controlSensorContactId;

            Bitmap crossPict;
            Bitmap pointPict;

            /**
             * Ids returned by SoundPool.load in loadSounds.
             */
            int optionSound;
            int optionSpeedUpSound;

            int exitSound;

            int controlRecordSound;
            int controlPreOverPlaySound;
            int controlPlayStopSound;

            int pointRecordSound;
            /**
             * Sound for each game mode, indexed by the mode the control sensor is about to queue.
             */
            int controlSounds[];
            int colorSwitchSensorsCs[][];
            boolean colorSwitchSensorsContacts[];
            int  colorSwitchSensorsContactsIds[];
            int colorSwitchSensorsSize;

            /**
             * Intro logo: five symbols, each a set of rectangles placed relative to its origin in
             * logoSymbolsCs.
             */
            Form logoSymbolsForms[][];
            int logoSymbolsCs[][];
            int logoTitleFrameScale;

            int titleCs[][];

            int titleFrameScale;

            /**
             * Title letters in two rows. Each row has its own letter origins, and menuPlayback
             * insets every rectangle by titleFrameScale frames.
             */
            Form titleSymbolsTapeForms[][];
            int titleSymbolsTapeCs[][];
            int titleSymbolsPlayerCs[][];

            Form titleSymbolsPlayerForms[][];

            Form[][] titleSymbols;

            boolean gamePlay;

            int controllerDirectImageCs[][];
            int controllerRecordIndicatorCs[];

            int controllerSwitchIndicatorsCs[][];
            int pointsIndicatorCs[];


            int controllerRecordImageCs[][];

            int controllerSensorsContactsIds[];

            int controllerSwitchSensorsCs[][];
            int controllerSwitchSensorsSizes[][];

            int controllerSwitchAnchorCs[];
            int controllerSwitchAnchorSize;

            Bitmap controllerRecordPict;

            int controllerRecordSensorCs[];

            int controllerIndicatorsCs[][];

            int controllerSwitchSensorsContactsIds[];

            /**
             * Hit and draw shapes of the four direction petals, indexed by direction.
             */
            ComplexForm controllerSensorsPetalForms[];

            boolean controllerSensorsContacts[];
            boolean controllerSwitchSensorsContacts[];

            boolean controllerRecordSensorContact;
            int controllerRecordSensorContactId;
            boolean vibroSensorContact;
            boolean terminateSensorContact;
            int menuMode;

            boolean menuPlay;

            int terminateSensorSize;
            int terminateSensorContactId;

            int gamePointsVisibleCounter;
            int gamePointsVisibleCount;

            boolean gamePointsVisible;
            int gamePreviousDirectActorTapeItemsAmount;
            int lastScore;

            int gameSceneScale;

            int gamePointsAvailableMask[][];

            /**
             * Digit arrays hold the ones, tens and hundreds at indices 0, 1 and 2. The matching Cs
             * arrays hold the grid position of each digit.
             */
            int highScoreDigits[];
            int lastScoreDigits[];

            int scoreDigits[];
            int pointsDigits[];

            int highScoreDigitsCs[][];
            int lastScoreDigitsCs[][];

            int scoreDigitsCs[][];
            int pointsDigitsCs[][];
            int gameSceneHeight;
            int gameSceneWidth;
            boolean pauseSensorContact;
            boolean pauseSensorLocked;

            static final int P = 2, LOGO_H = 0;
            static final int A = 1, LOGO_A = 1;
            static final int T = 0, LOGO_L = 2;
            static final int E = 3, LOGO_F = 3;

            // Scene and area
            int sceneWidth, sceneHeight;

            /**
             * Canvas size now and at the previous frame. scaleFormat compares them to detect a
             * change.
             */
            float formatWidth, formatHeight;
            float previousFormatWidth, previousFormatHeight;

            // Scene
            int gameSceneX, gameSceneY;
            int pauseSensorWidth, pauseSensorHeight;
            int controllerSwitchSensorWidth, controllerSwitchSensorHeight;
            int controllerRecordSensorWidth, controllerRecordSensorHeight;
            int gamePointsX, gamePointsY;
            int gameScoreX, gameScoreY;

            int gameRecordX, gameRecordY;

            int gameSceneFrameWidth, gameSceneFrameHeight;

            int gameSceneFrameX, gameSceneFrameY;
            /**
             * Start of the last step. play() runs the next step once a full period has passed
             * since then. It starts at 0, so the first call runs at once.
             */
            long playStartTime;
            int menuNextMode;

            public TapePlayerGame() {
                super();
            }

            public void setContactsTape(ContactsTape contactsTape) {
                this.contactsTape = contactsTape;
            }

            public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
                this.surfaceHolder = surfaceHolder;
            }

            public void setResources(Resources resources) {
                this.resources = resources;
            }

            public void setSharedPreferences(SharedPreferences sharedPreferences) {
                this.sharedPreferences = sharedPreferences;
            }

            public void setFactory(Factory factory) {
                this.factory = factory;
            }

            public void setMainActivity(MainActivity mainActivity) {
                this.mainActivity = mainActivity;
            }

            public void setVibrator(Vibrator vibrator) {
                this.vibrator = vibrator;
            }

            public void setRandom(Random random) {
                this.random = random;
            }

            public void setDisplay(Display display) {
                this.display = display;
            }

            public void setAudioManager(AudioManager audioManager) {
                this.audioManager = audioManager;
            }

            public void setSoundPool(SoundPool soundPool) {
                this.soundPool = soundPool;
            }

            @Override
            void load() {
                // The game opens on the intro, and previousChannel matches it, so the first frame
                // does not rebuild forms. That is why load calls initIntroForms itself below.
                channel = INTRO;
                previousChannel = INTRO;
                // Touches are taken and steps run from the start. Drawing waits until a step or a
                // touch asks for it.
                record = true;
                playback = false;
                play = true;
                playEndTime = System.currentTimeMillis();
                speed = SLOW;
                highScore = 0;
                score = 0;
                // Step periods per speed, read from integer resources.
                periods = new int[2];
                periods[LONG] = resources.getInteger(R.integer.period_long);
                periods[SHORT] = resources.getInteger(R.integer.period_short);
                directionRevers = new int[4];
                directionRevers[RIGHT] = LEFT;
                directionRevers[LEFT] = RIGHT;
                directionRevers[DOWN] = UP;
                directionRevers[UP] = DOWN;
                // Step offsets per direction, read from integer resources. playGame and playMenu
                // add them to the head cell.
                increments = new int[4][2];
                increments[UP][X] = resources.getInteger(R.integer.increment_up_x);
                increments[UP][Y] = resources.getInteger(R.integer.increment_up_y);
                increments[DOWN][X] = resources.getInteger(R.integer.increment_down_x);
                increments[DOWN][Y] = resources.getInteger(R.integer.increment_down_y);
                increments[LEFT][X] = resources.getInteger(R.integer.increment_left_x);
                increments[LEFT][Y] = resources.getInteger(R.integer.increment_left_y);
                increments[RIGHT][X] = resources.getInteger(R.integer.increment_right_x);
                increments[RIGHT][Y] = resources.getInteger(R.integer.increment_right_y);
                // Colour row 0 is RED and theme row 1 is WHITE.
                color = 0;
                theme = 1;
                // Default control side. The menu's anchor sensor toggles it between LEFT and
                // RIGHT.
                side = RIGHT;
                vibro = true;
                signals = true;
                // Vibration length passed to Vibrator.vibrate, in milliseconds.
                vibroTime = resources.getInteger(R.integer.time_vibro);
                frame = 0.05f;
                bevel = 0.25f;
                border = 0.4f;
                radius = 0.3f;
                scaleWidth = 22;
                scaleHeight = 36;
                scaleWidthCenter = scaleWidth / 2;
                scaleHeightCenter = scaleHeight / 2;
                // scale is still 0 here. The first playback computes it from the canvas and sets
                // it on the factory again.
                factory.setScale(scale);
                factory.setFrame(frame);
                factory.setBevel(bevel);
                factory.setBorder(border);
                factory.setRadius(radius);
                factory.setOffset(scaleOffsetX, scaleOffsetY);
                // Colour and alpha tables, filled from integer resources.
                colors = new int[3][3];
                themeColors = new int[2][3];
                indicatorOnColorsAlphas = new int[3][2];
                indicatorOnThemeColorsAlphas = new int[2][2];
                colors[RED][PRIMARY] = resources.getInteger(R.integer.color_red_primary);
                colors[RED][ACCENT] = resources.getInteger(R.integer.color_red_accent);
                colors[GREEN][PRIMARY] = resources.getInteger(R.integer.color_green_primary);
                colors[GREEN][ACCENT] = resources.getInteger(R.integer.color_green_accent);
                colors[BLUE][PRIMARY] = resources.getInteger(R.integer.color_blue_primary);
                colors[BLUE][ACCENT] = resources.getInteger(R.integer.color_blue_accent);
                themeColors[BLACK][PRIMARY] = resources.getInteger(R.integer.color_black_primary);
                themeColors[BLACK][SECONDARY] = resources.getInteger(R.integer.color_black_secondary);
                themeColors[BLACK][ACCENT] = resources.getInteger(R.integer.color_black_accent);
                themeColors[WHITE][PRIMARY] = resources.getInteger(R.integer.color_white_primary);
                themeColors[WHITE][SECONDARY] = resources.getInteger(R.integer.color_white_secondary);
                themeColors[WHITE][ACCENT] = resources.getInteger(R.integer.color_white_accent);
                indicatorOnColorsAlphas[RED][ON] = resources.getInteger(R.integer.alpha_indicator_red_on);
                indicatorOnColorsAlphas[RED][OFF] = resources.getInteger(R.integer.alpha_indicator_red_off);
                indicatorOnColorsAlphas[GREEN][ON] = resources.getInteger(R.integer.alpha_indicator_green_on);
                indicatorOnColorsAlphas[GREEN][OFF] = resources.getInteger(R.integer.alpha_indicator_green_off);
                indicatorOnColorsAlphas[BLUE][ON] = resources.getInteger(R.integer.alpha_indicator_blue_on);
                indicatorOnColorsAlphas[BLUE][OFF] = resources.getInteger(R.integer.alpha_indicator_blue_off);
                indicatorOnThemeColorsAlphas[BLACK][ON] = resources.getInteger(R.integer.alpha_indicator_black_on);
                indicatorOnThemeColorsAlphas[BLACK][OFF] = resources.getInteger(R.integer.alpha_indicator_black_off);
                indicatorOnThemeColorsAlphas[WHITE][ON] = resources.getInteger(R.integer.alpha_indicator_white_on);
                indicatorOnThemeColorsAlphas[WHITE][OFF] = resources.getInteger(R.integer.alpha_indicator_white_off);
                backgroundColor = resources.getInteger(R.integer.color_background);
                // Arrays sized for loadPicts, which fills them on the first frame once the scale
                // is known.
                recordPicts = new Bitmap[2];
                pausesPicts = new Bitmap[2][3];
                stopPicts = new Bitmap[3];
                digitsPicts = new Bitmap[10];
                toEdgesPicts = new Bitmap[4][3];
                fromEdgesPicts = new Bitmap[4][3];
                directionsPicts = new Bitmap[4][2];
                speedsPicts = new Bitmap[2];
                rhombusPicts = new Bitmap[2];
                controlPicts = new Bitmap[6];
                controlPausesPicts = new Bitmap[2];
                controllerDirectionPicts = new Bitmap[4];
                // Needs soundPool and mainActivity, both of which are set before load.
                loadSounds();
                gameSpeedCrashPeriodsCounts = new int[2];
                gameActorLeftStartPoints = new int[2][5];
                gameActorRightStartPoints = new int[2][5];
                gameDirectionChanger = new int[4];
                gameModeChanger = new int[6];
                gameSpeedCrashPeriodsCounts[SLOW] = resources.getInteger(R.integer.count_periods_crash_missed_speed_slow);
                gameSpeedCrashPeriodsCounts[FAST] = resources.getInteger(R.integer.count_periods_crash_missed_speed_fast);
                gameActorLeftStartPoints[X] = resources.getIntArray(R.array.points_start_left_x);
                gameActorLeftStartPoints[Y] = resources.getIntArray(R.array.points_start_left_y);
                gameActorRightStartPoints[X] = resources.getIntArray(R.array.points_start_right_x);
                gameActorRightStartPoints[Y] = resources.getIntArray(R.array.points_start_right_y);
                // Control cycle: PREPLAY, PLAY, STOP, RECORD, OVERPLAY and back to PREPLAY. PAUSE
                // is queued only by the pause sensor.
                gameModeChanger[PREPLAY] = PLAY;
                gameModeChanger[PLAY] = STOP;
                gameModeChanger[STOP] = RECORD;
                gameModeChanger[RECORD] = OVERPLAY;
                gameModeChanger[OVERPLAY] = PREPLAY;
                // The order matters. loadIntro sets the logo origin used by initIntroForms,
                // loadMenu and loadGame set the scene lengths used for the Tapes below, and
                // initForms allocates the arrays the init methods fill.
                loadIntro();
                loadMenu();
                loadGame();
                initForms();
                initIntroForms();
                // Reads the saved scores for the default speed and side.
                loadScores();
                // Sized to the 63 cells of the game scene.
                gameModeTape = new Tape(gameSceneLength);
                // Starting in OVERPLAY makes PREPLAY the first mode the menu's control sensor
                // queues.
                gameMode = OVERPLAY;
                gameNextMode = gameModeChanger[gameMode];
                menuModeTape = new Tape(menuSceneLength);
                // The menu's first step will lay out its moving chain.
                menuModeTape.putLast(PREPLAY);
                // Lets introPlay advance the intro.
                introPlay = true;
            }

            /**
             * The intro lasts introVisibleCount steps. Each logo part shows for up to 7 of them.
             */
            void loadIntro() {
                introVisibleCounter = 0;
                introVisibleCount = 10;
                // Logo origin in grid units. initIntroForms spreads the five symbols to the right
                // of it.
                introLogoX = 7;
                introLogoY = 17;
                introLogoHalfVisible = false;
                introLogoHalfVisibleCounter = 0;
                introLogoHalfVisibleCount = 7;
                introLogo4Visible = false;
                introLogo4VisibleCounter = 0;
                introLogo4VisibleCount = 7;
            }

            /**
             * Places the menu items in grid units. Following the chained values: the speed sensors
             * sit on row 21, the side and anchor on row 25, the direction preview on row 26 and
             * the control on row 29.
             */
            void loadMenu() {
                menuSceneScale = 2;
                menuSceneX = 0;
                menuSceneY = 17;
                menuSceneWidth = 11;
                menuSceneHeight = 1;
                // The menu chain runs in a single row of 11 cells of 2 units each, filling the 22
                // unit width at y 17.
                menuSceneLength = menuSceneWidth * menuSceneHeight;
                menuTitleX = 2;
                menuTitleY = 5;
                menuHighScoreX = 8;
                menuHighScoreY = 13;
                menuLastScoreX = 15;
                menuLastScoreY = 11;
                menuColorSwitchX = 6;
                menuColorSwitchY = 17;
                // Each switch is placed relative to the previous one: speed at (8,21), anchor at
                // (10,25) and side at (8,25).
                menuSpeedSwitchX = menuColorSwitchX + 2;
                menuSpeedSwitchY = menuColorSwitchY + 4;
                menuAnchorSwitchX = menuSpeedSwitchX + 2;
                menuAnchorSwitchY = menuSpeedSwitchY + 4;
                menuSideSwitchX = menuSpeedSwitchX;
                menuSideSwitchY = menuSpeedSwitchY + 4;
                menuDirectActorControllerX = 1;
                menuDirectActorControllerY = 22;
                menuTerminateX = 19;
                menuTerminateY = 33;
                menuVibroX = 1;
                menuVibroY = 33;
                menuDirectAnchorX = new int[2];
                menuDirectAnchorY = new int[2];
                // Preview positions per side. SIDE_LEFT puts the direction preview at x 6 and the
                // record preview at x 15, and SIDE_RIGHT swaps them.
                menuDirectAnchorX[SIDE_LEFT] = menuColorSwitchX;
                menuDirectAnchorX[SIDE_RIGHT] = 15;
                menuDirectAnchorY[SIDE_LEFT] = menuSideSwitchY + 1;
                menuDirectAnchorY[SIDE_RIGHT] = menuSideSwitchY + 1;
                menuRecordAnchorX = new int[2];
                menuRecordAnchorY = new int[2];
                menuRecordAnchorX[SIDE_LEFT] = 15;
                menuRecordAnchorX[SIDE_RIGHT] = menuColorSwitchX;
                menuRecordAnchorY[SIDE_LEFT] = menuSideSwitchY;
                menuRecordAnchorY[SIDE_RIGHT] = menuSideSwitchY;
                menuControlX = 1;
                // Control row seven units below the controller row, at y 29.
                menuControlY = menuDirectActorControllerY + 7;
                menuModeChanger = new int[6];
                menuModeChanger[PREPLAY] = PLAY;
                menuModeChanger[PLAY] = PREPLAY;
                // Capacity equals the 11 cells of the menu row.
                menuDirectActorTape = new Tape(menuSceneLength);
                menuActorDirection = RIGHT;
                menuActorXTape = new Tape(menuSceneLength);
                menuActorYTape = new Tape(menuSceneLength);
                // Chain of 5 cells that moves one cell per step.
                menuActorLength = 5;
                menuActorStepCounter = 0;
                menuActorStepCount = 2;
            }

            /**
             * Places the game items in grid units. The scene is 9 by 7 cells of 2 units at (2,5),
             * so it spans x 2 to 20 and y 5 to 19, inside a 20 by 16 frame at (1,4).
             */
            void loadGame() {
                gameHighScoreX = 1;
                gameHighScoreY = 1;
                gameScoreX = 15;
                gameScoreY = gameHighScoreY;
                // Points indicator at x 8 on the score row.
                gamePointsX = gameHighScoreX + 7;
                gamePointsY = gameHighScoreY;
                gameSceneScale = 2;
                gameSceneX = 2;
                gameSceneY = 5;
                gameSceneWidth = 9;
                gameSceneHeight = 7;
                // 63 cells, which is the capacity of every game Tape.
                gameSceneLength = gameSceneWidth * gameSceneHeight;
                gameSceneFrameX = 1;
                gameSceneFrameY = 4;
                gameSceneFrameWidth = 20;
                gameSceneFrameHeight = 16;
                gameDirectActorControllerX = 1;
                // Controller and record rows at y 21, one row above the menu's controller row.
                gameDirectActorControllerY = menuDirectActorControllerY - 1;
                gameRecordX = 1;
                gameRecordY = menuDirectActorControllerY - 1;
                gameControlX = 1;
                gameControlY = menuControlY;
                // The pause sensor sits on the scene itself.
                gamePauseX = gameSceneX;
                gamePauseY = gameSceneY;
                gamePauseVisible = true;
                // The pause indicator shows for the first game steps, as counted in playGame.
                gamePauseVisibleCount = 5;
                gamePauseVisibleCounter = 0;
                gameDirectActorTape = new Tape(gameSceneLength);
                gameActorDirection = RIGHT;
                gameActorController = VERTICAL;
                gameActorControllerChange = false;
                gamePreviousDirectActorTapeItemsAmount = 0;
                gameMissedCrashPeriodsCounter = 0;
                gameActorXTape = new Tape(gameSceneLength);
                gameActorYTape = new Tape(gameSceneLength);
                gameActorLength = 5;
                gamePointX = 0;
                gamePointY = 0;
                gamePointsAmount = 0;
                gamePointsMaskTape = new Tape(gameSceneLength);
                gamePointsAvailableXTape = new Tape(gameSceneLength);
                gamePointsAvailableYTape = new Tape(gameSceneLength);
                // Free-cell grid indexed [x][y], rebuilt by findNewPoint.
                gamePointsAvailableMask = new int[gameSceneWidth][gameSceneHeight];
                gamePoints = 0;
                gamePointsVisible = false;
                gamePointsVisibleCounter = 0;
                // The points indicator stays up for 4 moves after it is shown.
                gamePointsVisibleCount = 4;
            }

            // Hands the next contact, if any, to the current channel.
            @Override
            void record() {
                // Takes at most one contact per pass, and the handler is chosen by channel.
                if (record) {
                    Contact c = contactsTape.take();
                    if (c != null) {
                        switch (channel) {
                            case INTRO:
                                introRecord(c);
                                break;
                            case MENU:
                                menuRecord(c);
                                break;
                            case GAME:
                                gameRecord(c);
                                break;
                        }
                        // Any handled contact may change a pressed state, so the next playback
                        // redraws.
                        playback = true;
                    }
                }
            }


            /**
             * Отрисовывает текущий канал на экране.
             */
            @Override
            void playback() {
                if (playback) {
                    synchronized (surfaceHolder) {
                        Canvas canvas = surfaceHolder.lockCanvas();
                        // Nothing is drawn while lockCanvas() returns null or the surface is still
                        // being created; a canvas locked then is posted back undrawn.
                        if ((canvas != null) & !surfaceHolder.isCreating()) {
                            // A channel switch since the last frame means the new channel's
                            // positions must be computed before it is drawn.
                            boolean reCreate = (channel != previousChannel);
                            previousChannel = channel;

                            // Must run before the factory gets the offset, because it recomputes
                            // scaleOffsetX and scaleOffsetY.
                            boolean reScale = scaleFormat(canvas);
                            factory.setCanvas(canvas);
                            // The offset is set on every frame because scaleFormat can change it
                            // without changing scale.
                            factory.setOffset(scaleOffsetX, scaleOffsetY);

                            if (reScale) {
                                // loadPicts sizes the bitmaps from this.scale, so the factory and
                                // the bitmaps agree before anything is drawn.
                                factory.setScale(scale);

                                // перезагружаем графику под новый масштаб
                                loadPicts();
                            }

                            // закрашиваем фон
                            canvas.drawColor(backgroundColor);

                            // при смене канала формы создаются заново
                            switch (channel) {
                                case INTRO:
                                    // play runs before playback in the same pass, so a channel
                                    // switch made by a step is followed by this rebuild before the
                                    // next contact is handled.
                                    if (reCreate) initIntroForms();

                                    introPlayback(canvas);
                                    break;

                                case MENU:
                                    if (reCreate) initMenuForms();

                                    menuPlayback(canvas);
                                    break;

                                case GAME:
                                    // initGameForms also rebuilds the petal masks at the current
                                    // scale.
                                    if (reCreate) initGameForms();

                                    gamePlayback(canvas);
                                    break;
                            }

                            try {
                                // An exception from posting is swallowed, and that frame is
                                // dropped.
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (IllegalArgumentException iae) {
                                // NOP

                            }

                        } else if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
                    }


                    // снимаем флаг воспроизведения
                    playback = false;
                }
            }

            /**
             * Выполняет шаг текущего канала, если истек период скорости; повторяет, пока канал меняется.
             */
            @Override
            void play() {

                // Runs only after a full period since the last step started. Touch handlers move
                // playStartTime back by one period to force an immediate step.
                if (play && (System.currentTimeMillis() - playStartTime >= periods[speed])) {
                    // реальное начало воспроизведения
                    playStartTime = System.currentTimeMillis();

                    int prevChannel;
                    // A step that switches channel is followed at once by a step of the new
                    // channel. Example: the intro's last step sets MENU, so menuPlay lays out and
                    // moves the menu chain in the same pass.
                    do {
                        prevChannel = channel;
                        playChannel();
                    } while (prevChannel != channel);

                    playEndTime = System.currentTimeMillis();
                }
            }

            // выполняет шаг текущего канала
            void playChannel() {
                // One step of the current channel. A channel outside INTRO, MENU and GAME does
                // nothing.
                switch (channel) {
                    case INTRO:
                        introPlay();
                        break;

                    case MENU:
                        menuPlay();
                        break;

                    case GAME:
                        gamePlay();
                        break;
                }
            }

            /**
             * Обрабатывает касание в игровом канале.
             */
            void gameRecord(Contact contact) {
                // Sensors are tried in a fixed order: control, pause, direction petals, then
                // record. The first sensor a press lands on claims it and returns, so one press
                // triggers one sensor.
                float cx = contact.x;
                float cy = contact.y;
                // CLOSED marks a press and OPENED a release.
                boolean closing = (contact.state == Contact.CLOSED);
                boolean opening = (contact.state == Contact.OPENED);

                int contactId = contact.id;
                // For a release, index 0 means no other touch is still counted as down, so any
                // held sensor can be let go whatever its id.
                int contactIndex = contact.index;

                // сенсор управления
                if (closing && !controlSensorContact) {

                    // checkArea both tests the hit and sets the held flag. A miss leaves the flag
                    // false, and the press goes on to the next sensor.
                    controlSensorContact = factory.checkArea(cx, cy, controlSensorCs[0], controlSensorCs[1], controlSensorSize);

                    if (controlSensorContact) {
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);

                            // проигрываем обратную связь
                            playSound(controlSounds[gameNextMode]);
                        }

                        // Remembered so that only this touch, or a final release, lets the sensor
                        // go.
                        controlSensorContactId = contactId;
                        return;
                    }


                } else if (opening && contactIndex == 0 && controlSensorContact) {
                    // This branch does not return, so the same final release also frees any other
                    // sensor held below.
                    controlSensorContact = false;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    if (gameNextMode == STOP) {
                        // From STOP the game goes on only if points are pending or banking them
                        // would beat the high score. Example: with highScore 10 and score 8,
                        // amount 0 gives OVERPLAY (end) and amount 3 gives gameModeChanger[STOP].
                        boolean fixedPointsExist = gamePointsAmount > 0;
                        boolean pointsMore = highScore < (score + gamePointsAmount);
                        if (fixedPointsExist || pointsMore) {
                            gameNextMode = gameModeChanger[gameNextMode];
                        } else {
                            // засчитывать нечего - конец игры
                            gameNextMode = OVERPLAY;
                        }
                    } else
                        gameNextMode = gameModeChanger[gameNextMode];

                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    // Moving the step start back makes play() run the queued mode in this same
                    // pass.
                    playStartTime = System.currentTimeMillis() - periods[speed];

                } else if (opening && controlSensorContact && controlSensorContactId == contactId) {
                    // Release by the same touch while other fingers are still down.
                    controlSensorContact = false;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    if (gameNextMode == STOP) {
                        boolean fixedPointsExist = gamePointsAmount > 0;
                        boolean pointsMore = highScore < (score + gamePointsAmount);
                        if (fixedPointsExist || pointsMore) {
                            gameNextMode = gameModeChanger[gameNextMode];
                        } else {
                            // засчитывать нечего - конец игры
                            gameNextMode = OVERPLAY;
                        }
                    } else
                        gameNextMode = gameModeChanger[gameNextMode];

                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    playStartTime = System.currentTimeMillis() - periods[speed];

                    return;
                }

                // сенсор паузы
                if (closing && !pauseSensorContact) {

                    // The pause sensor covers the whole 18 by 14 unit scene.
                    pauseSensorContact = factory.checkArea(cx, cy, pauseSensorCs[0], pauseSensorCs[1], pauseSensorWidth, pauseSensorHeight);

                    if (pauseSensorContact) {
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);
                        }

                        pauseSensorContactId = contactId;

                        // Pausing from PLAY commits PAUSE on the press. The lock keeps the release
                        // of that same touch from committing the resume.
                        if (gameMode == PLAY) {

                            // PLAY becomes the next mode, so the release that resumes queues PLAY.
                            gameNextMode = PLAY;
                            gameModeTape.putLast(PAUSE);

                            // сдвигаем время, чтобы следующий шаг выполнился сразу
                            playEndTime = System.currentTimeMillis() - periods[speed];
                            playStartTime = System.currentTimeMillis() - periods[speed];

                            pauseSensorLocked = true;
                        }

                        return;
                    }


                } else if (opening && contactIndex == 0 && pauseSensorContact) {
                    // Final release: clears the held flag and then either consumes the lock or
                    // resumes.
                    pauseSensorContact = false;

                    // Example: a press in PLAY queues PAUSE and locks, and its release only
                    // unlocks. A later press in PAUSE does not lock, so its release queues PLAY
                    // and moves gameNextMode on to STOP.
                    if (pauseSensorLocked)
                        pauseSensorLocked = false;
                    else {
                        // Resume is committed on release, and only in PAUSE.
                        if (gameMode == PAUSE) {

                            // передаем код
                            gameModeTape.putLast(gameNextMode);

                            // переключить следующий игровой режим
                            gameNextMode = gameModeChanger[gameNextMode];

                            // сдвигаем время, чтобы следующий шаг выполнился сразу
                            playEndTime = System.currentTimeMillis() - periods[speed];
                            playStartTime = System.currentTimeMillis() - periods[speed];
                        }
                    }


                } else if (opening && pauseSensorContact && pauseSensorContactId == contactId) {
                    // Same handling for a release by the matching touch while others are still
                    // down.
                    pauseSensorContact = false;

                    if (pauseSensorLocked)
                        pauseSensorLocked = false;
                    else {
                        if (gameMode == PAUSE) {

                            // передаем код
                            gameModeTape.putLast(gameNextMode);

                            // переключить следующий игровой режим
                            gameNextMode = gameModeChanger[gameNextMode];

                            // сдвигаем время, чтобы следующий шаг выполнился сразу
                            playEndTime = System.currentTimeMillis() - periods[speed];
                            playStartTime = System.currentTimeMillis() - periods[speed];
                        }
                    }
                    return;

                }

                // сенсоры направлений (лепестки)
                if (closing) {

                    // Tests the four petals in direction order, each against its own mask.
                    for (int i = 0; i <= 3; ++i) {
                        // A petal that is already held cannot fire again until it is released.
                        if (!controllerSwitchSensorsContacts[i] && factory.senseComplexFormArea(cx, cy, controllerSensorsPetalForms[i])) {
                            controllerSwitchSensorsContacts[i] = true;

                            if (signals) {
                                // вибросигнал
                                vibrator.vibrate(vibroTime);
                            }

                            // Stored so that only this touch, or a final release, frees the petal.
                            // Turns are queued only while fewer than gameActorLength - 1 are
                            // waiting: with length 5, up to 4 can wait, one per block behind the
                            // head, which is where gamePlayback draws them.
                            controllerSwitchSensorsContactsIds[i] = contactId;


                            // записываем направление только в режимах 0 и 1
                            boolean inGame = (gameMode == PREPLAY || gameMode == PLAY);

                            // лента направлений заполнена
                            boolean tapeFull = gameDirectActorTape.itemsAmount >= (gameActorLength - 1);

                            // Turns alternate between axes. Under HORIZONTAL only LEFT or RIGHT is
                            // accepted, and then VERTICAL expects UP or DOWN. A press on a petal
                            // of the wrong axis is still held and signalled but queues nothing.
                            if (inGame && !tapeFull) {
                                switch (gameActorController) {
                                    case HORIZONTAL:

                                        // закрепляем код в ленту управления
                                        if (i == LEFT || i == RIGHT) {
                                            gameDirectActorTape.putLast(i);
                                            gameActorController = VERTICAL;
                                        }
                                        break;

                                    case VERTICAL:

                                        // закрепляем код в ленту управления
                                        if (i == UP || i == DOWN) {
                                            gameDirectActorTape.putLast(i);
                                            gameActorController = HORIZONTAL;
                                        }

                                        break;
                                }
                            }

                            // A petal press always ends the handling, even when no turn was
                            // queued.
                            return;
                        }

                    }


                } else if (opening) {
                    // A final release frees every held petal and goes on to the record sensor. A
                    // release with a matching id frees just that petal and returns.
                    for (int i = 0; i <= 3; ++i) {
                        if (contactIndex == 0 && controllerSwitchSensorsContacts[i]) {
                            controllerSwitchSensorsContacts[i] = false;

                        } else if (controllerSwitchSensorsContacts[i] && controllerSwitchSensorsContactsIds[i] == contactId) {
                            controllerSwitchSensorsContacts[i] = false;

                            return;
                        }
                    }
                }


                // сенсор записи очков
                if (closing && !controllerRecordSensorContact) {
                    // The record sensor is a 5 by 5 unit square on the side opposite the petals.
                    controllerRecordSensorContact = factory.checkArea(cx, cy, controllerRecordSensorCs[0], controllerRecordSensorCs[1], controllerRecordSensorWidth, controllerRecordSensorHeight);

                    if (controllerRecordSensorContact) {
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);
                        }
                        controllerRecordSensorContactId = contactId;

                        // Banking works only while the chain is laid out or moving and points are
                        // waiting.
                        boolean inGame = (gameMode == PREPLAY || gameMode == PLAY);

                        if (inGame && gameRecordAvailable) {
                            // ставим очки на всю маску
                            for (int i = 0; i < gameActorLength; ++i) {
                                // Markers of collected points still travelling along the body are
                                // cleared, because their points are added to score at once below.
                                // The POINT_RECORDS marker then put on the tail keeps the tail on
                                // the next move, so a bank grows the chain by one block without
                                // adding score again.
                                gamePointsMaskTape.set(POINT_NULL, i);
                            }

                            // отмечаем конец маски
                            gamePointsMaskTape.set(POINT_RECORDS, gameActorLength - 1);


                            // Example: score 4 with 3 waiting points becomes 7, gamePoints shows
                            // 3, and gamePointsAmount returns to 0.
                            score += gamePointsAmount;

                            // показываем набранные очки
                            gamePointsVisible = true;

                            gamePointsVisibleCounter = 0;

                            gamePoints = gamePointsAmount;
                            gamePointsAmount = 0;
                            gameRecordAvailable = false;
                        }

                    }

                } else if (opening && contactIndex == 0 && controllerRecordSensorContact) {
                    // A final release frees the record sensor.
                    controllerRecordSensorContact = false;
                } else if (opening && controllerRecordSensorContact && controllerRecordSensorContactId == contactId) {
                    controllerRecordSensorContact = false;
                }

            }

            /**
             * Обрабатывает касание в меню.
             */
            void menuRecord(Contact contact) {
                // Menu sensors are tried in this order: speed, anchor, vibro, terminate, then
                // control. As in gameRecord, a press claims the first sensor it lands on and
                // returns.
                float cx = contact.x;
                float cy = contact.y;
                boolean closing = (contact.state == Contact.CLOSED);
                // Any state other than CLOSED counts as a release here.
                boolean opening = !closing;

                int contactId = contact.id;
                int contactIndex = contact.index;

                // сенсор скорости
                for (int i = 0; i <= 1; ++i) {
                    if (closing && !speedSwitchSensorsContacts[i]) {
                        speedSwitchSensorsContacts[i] = factory.checkArea(cx, cy, speedSwitchSensorsCs[i][0], speedSwitchSensorsCs[i][1], speedSwitchSensorsSize);

                        if (speedSwitchSensorsContacts[i]) {
                            speed = i;

                            // Reloads the high and last score for the new speed and side pair, so
                            // the menu shows that pair's record.
                            loadScores();

                            // проигрываем обратную связь
                            if (signals) {
                                // Slow and fast play different feedback sounds.
                                playSound(i == 0 ? optionSound : optionSpeedUpSound);
                            }

                            speedSwitchSensorsContactsIds[i] = contactId;
                            return;
                        }


                    } else if (opening && contactIndex == 0 && speedSwitchSensorsContacts[i]) {
                        speedSwitchSensorsContacts[i] = false;

                    } else if (opening && speedSwitchSensorsContacts[i] && speedSwitchSensorsContactsIds[i] == contactId) {
                        speedSwitchSensorsContacts[i] = false;
                        return;
                    }
                }

                // сенсор стороны управления
                if (closing && !anchorSwitchSensorContact) {
                    // The anchor sensor switches the control side.
                    anchorSwitchSensorContact = factory.checkArea(cx, cy, anchorSwitchSensorCs[0], anchorSwitchSensorCs[1], anchorSwitchSensorSize);

                    if (anchorSwitchSensorContact) {
                        if (signals) {
                            // проигрываем обратную связь
                            playSound(optionSound);
                        }
                        // Toggles between the two valid sides, LEFT and RIGHT.
                        side = side == LEFT ? RIGHT : LEFT;

                        // The side is part of the score key, so the scores are reloaded for the
                        // new pair.
                        loadScores();

                        anchorSwitchSensorContactId = contactId;

                        return;
                    }


                } else if (opening && contactIndex == 0 && anchorSwitchSensorContact) {
                    anchorSwitchSensorContact = false;

                } else if (opening && anchorSwitchSensorContact && anchorSwitchSensorContactId == contactId) {
                    anchorSwitchSensorContact = false;

                    return;
                }

                // сенсор вибро
                if (closing && !vibroSensorContact) {
                    // Toggles sound and vibration feedback.
                    vibroSensorContact = factory.checkArea(cx, cy, vibroSensorCs[0], vibroSensorCs[1], vibroSensorSize);

                    if (vibroSensorContact) {
                        // сигналы подаются только при включении
                        if (!signals) {
                            vibrator.vibrate(vibroTime);

                            // проигрываем обратную связь
                            playSound(optionSound);
                        }

                        // Both flags start true and always flip together.
                        vibro = !vibro;
                        signals = !signals;

                        vibroSensorContactId = contactId;

                        return;
                    }

                } else if (opening && contactIndex == 0 && vibroSensorContact) {
                    vibroSensorContact = false;

                } else if (opening && vibroSensorContact && vibroSensorContactId == contactId) {
                    vibroSensorContact = false;
                    return;
                }

                // сенсор выхода
                if (closing && !terminateSensorContact) {
                    // A press only arms the exit. The activity finishes on release.
                    terminateSensorContact = factory.checkArea(cx, cy, terminateSensorCs[0], terminateSensorCs[1], terminateSensorSize);

                    if (terminateSensorContact) {
                        // проигрываем обратную связь
                        if (signals) {
                            playSound(exitSound);
                        }

                        terminateSensorContactId = contactId;
                        return;
                    }
                } else if (opening && contactIndex == 0 && terminateSensorContact) {
                    // finish ends the activity. onDestroy then frees the banner and the sound
                    // pool.
                    mainActivity.finish();

                    return;
                } else if (opening && terminateSensorContact && terminateSensorContactId == contactId) {
                    mainActivity.finish();
                    return;
                }

                // сенсор управления
                if (closing && !controlSensorContact) {

                    // The menu's control sensor starts a game.
                    controlSensorContact = factory.checkArea(cx, cy, controlSensorCs[0], controlSensorCs[1], controlSensorSize);

                    if (controlSensorContact) {
                        // Feedback uses the sound of mode 0, PREPLAY, which is the mode the menu
                        // queues when gameNextMode is PREPLAY.
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);

                            // проигрываем обратную связь
                            playSound(controlSounds[0]);
                        }

                        controlSensorContactId = contactId;
                        return;
                    }


                } else if (opening && contactIndex == 0 && controlSensorContact) {
                    // Setting channel GAME together with the backdated time makes the next play() run
                    // a game step at once. playback() then rebuilds the game forms because the
                    // channel differs.
                    controlSensorContact = false;

                    // переключаем канал на игру
                    channel = GAME;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    gameNextMode = gameModeChanger[gameNextMode];

                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    playStartTime = System.currentTimeMillis() - periods[speed];


                    // отключаем рекламу
                    mainActivity.disableAd();

                } else if (opening && controlSensorContact && controlSensorContactId == contactId) {
                    // Same start for a release by the matching touch while another finger is still
                    // down.
                    controlSensorContact = false;

                    // переключаем канал на игру
                    channel = GAME;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    gameNextMode = gameModeChanger[gameNextMode];


                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    playStartTime = System.currentTimeMillis() - periods[speed];


                    // отключаем рекламу
                    mainActivity.disableAd();

                    return;

                }

            }

            /**
             * Draws the game screen in layers: scores and points, the pause highlight, the frame,
             * the pause indicator, the chain links, tail and head, queued turns and carried
             * points, the target point, wrap portals on the frame, and then the controller and
             * control sensor on top.
             */
            void gamePlayback(Canvas canvas) {
                // Draw High Score
                if(gameMode != PLAY) {
                    // Splits highScore into ones, tens and hundreds. Example: 42 gives [2, 4, 0].
                    highScoreDigits[0] = highScore%10;
                    highScoreDigits[1] = (highScore-highScoreDigits[0])/10%10;
                    highScoreDigits[2] = (highScore-highScoreDigits[1]*10-highScoreDigits[0])/100%10;
                    // Count the leading zeros, starting from the highest digit
                    int maxHighScoreDigits = 0;
                    for(int i = 0, j = highScoreDigits.length-1; i < j && highScoreDigits[j-i] == 0; i++) maxHighScoreDigits++;
                    // The high score is left-aligned: each leading zero shifts the digits left by
                    // one 2 unit digit. With the game positions 5, 3 and 1, 42 has one leading
                    // zero, so 2 is drawn at x 3 and 4 at x 1. A score of 7 has two leading zeros
                    // and is drawn at x 1.
                    for(int i = 0, j = highScoreDigits.length-maxHighScoreDigits; i < j; i++) factory.drawPict(digitsPicts[highScoreDigits[i]], highScoreDigitsCs[i][0]-(maxHighScoreDigits*2), highScoreDigitsCs[i][1]);
                }

                // Draw Score
                boolean scoreVisible = gameMode != OVERPLAY;
                // Digits are computed even when the score is hidden in OVERPLAY.
                scoreDigits[0] = score%10;
                scoreDigits[1] = (score-scoreDigits[0])/10%10;
                scoreDigits[2] = (score-scoreDigits[1]*10-scoreDigits[0])/100%10;
                if (scoreVisible) {
                    int maxScoreDigits = 0;
                    // The score is right-aligned instead. Leading zeros are simply not drawn, so 7
                    // shows alone at x 19.
                    for(int i = 0, j = scoreDigits.length-1; i < j && scoreDigits[j-i] == 0; i++) maxScoreDigits++;
                    for(int i = 0, j = scoreDigits.length-maxScoreDigits; i < j; i++) factory.drawPict(digitsPicts[scoreDigits[i]], scoreDigitsCs[i][0], scoreDigitsCs[i][1]);
                }

                // Draw points indicator
                if((gameMode == PREPLAY || gameMode == PLAY || gameMode == RECORD) && gamePointsVisible) {
                    // gamePoints 12 gives [2, 1].
                    pointsDigits[0] = gamePoints%10;
                    pointsDigits[1] = (gamePoints-pointsDigits[0])/10;
                    if(pointsDigits[1] != 0) {
                        // Two digits: the point picture goes at x 8, the tens at x 10 and the ones
                        // at x 12.
                        factory.drawPict(pointPict, pointsIndicatorCs[0], pointsIndicatorCs[1]);
                        for (int i = 0; i < pointsDigits.length; i++)
                            factory.drawPict(digitsPicts[pointsDigits[i]], pointsDigitsCs[i][0], pointsDigitsCs[i][1]);
                    } else {
                        // One digit: the point picture moves to x 9 and the single digit to x 11,
                        // one unit right of the tens slot.
                        factory.drawPict(pointPict, pointsIndicatorCs[0]+1, pointsIndicatorCs[1]);
                        factory.drawPict(digitsPicts[pointsDigits[0]], pointsDigitsCs[1][0]+1, pointsDigitsCs[1][1]);
                    }
                }

                // Pause control
                if(pauseSensorContact) factory.drawBevelRect(pauseSensorCs[0], pauseSensorCs[1], pauseSensorWidth, pauseSensorHeight, themeColors[theme][1], 2);

                // Draw window frame
                factory.drawWindowFramedIn(sceneFrameCs[0], sceneFrameCs[1], sceneFrameSizes[0], sceneFrameSizes[1], themeColors[theme][0], sceneFrameThickness, 1);

                // Pause
                if(gamePauseVisible) {
                    // The indicator is drawn at full alpha (index 0) only in PLAY and PAUSE.
                    boolean gamePauseState = gameMode == PLAY || gameMode == PAUSE;
                    Bitmap gamePauseIndicatorPicts;
                    // In PAUSE the indicator shows the current direction. Otherwise it shows a
                    // pause picture whose orientation follows the axis of travel.
                    if(gameMode == PAUSE) gamePauseIndicatorPicts = controllerDirectionPicts[gameActorDirection];
                    else gamePauseIndicatorPicts = controlPausesPicts[!(gameActorDirection == LEFT || gameActorDirection == RIGHT) ? VERTICAL : HORIZONTAL];
                    // Uses alpha row 0 of the theme table. The on value is used only in PLAY and
                    // PAUSE.
                    factory.drawPict(gamePauseIndicatorPicts, pauseIndicatorCs[0], pauseIndicatorCs[1], indicatorOnThemeColorsAlphas[0][gamePauseState ? 0 : 1]);
                }

                // Draw links
                for(int i = 0; i < gameActorLength-1; i++) {
                    // Each pair of consecutive blocks is drawn as a two-cell link when they are
                    // neighbours, or as a lone cell when the pair straddles a wrap.
                    int gameActorX = (Integer) gameActorXTape.get(i);
                    int gameActorY = (Integer) gameActorYTape.get(i);
                    int gameActorX1 = (Integer) gameActorXTape.get(i+1);
                    int gameActorY1 = (Integer) gameActorYTape.get(i+1);
                    // A difference of exactly 1 on either axis means neighbours. A wrap gives a
                    // jump of 8 across or 6 down, which falls to the single-cell branch.
                    boolean linkFlag = Math.abs(gameActorX - gameActorX1) == 1 || Math.abs(gameActorY - gameActorY1) == 1;
                    if(linkFlag) factory.drawLink(gameSceneX + gameActorX * gameSceneScale, gameSceneY + gameActorY * gameSceneScale, gameSceneX + gameActorX1 * gameSceneScale, gameSceneY + gameActorY1 * gameSceneScale, gameSceneScale, colors[color][0]);
                    else factory.drawRect(gameSceneX + gameActorX * gameSceneScale, gameSceneY + gameActorY * gameSceneScale, gameSceneScale, colors[color][0]);
                }
                // Draw tail block
                factory.drawRect(gameSceneX + (Integer) gameActorXTape.get(gameActorLength-1) * gameSceneScale, gameSceneY + (Integer) gameActorYTape.get(gameActorLength-1) * gameSceneScale, gameSceneScale, colors[color][0]);
                // Draw head block
                int gameActorHeadPositionX = gameSceneX + (Integer) gameActorXTape.get(0) * gameSceneScale;
                // Head cell in grid units: the scene origin plus two units per cell.
                int gameActorHeadPositionY = gameSceneY + (Integer) gameActorYTape.get(0) * gameSceneScale;
                // In PLAY the head shows the record picture while the mask at the head is POINT_RECORD.
                if(gameMode == PLAY) {
                    // POINT_RECORD at the head means a point was collected on this move.
                    if ((Integer) gamePointsMaskTape.get(0) == POINT_RECORD) factory.drawPict(recordPicts[1], gameActorHeadPositionX, gameActorHeadPositionY);
                    else factory.drawPict(directionsPicts[gameActorDirection][1], gameActorHeadPositionX, gameActorHeadPositionY);
                }
                else {
                    // Stays null for any mode other than PREPLAY, PAUSE, STOP, RECORD or OVERPLAY,
                    // because PLAY is handled above.
                    Bitmap gameActorPict = null;
                    switch(gameMode) {
                        case PREPLAY:
                            // PREPLAY shows the entry picture for the opposite of the travel
                            // direction, for example fromEdgesPicts[LEFT] while heading RIGHT.
                            gameActorPict = fromEdgesPicts[directionRevers[gameActorDirection]][1];
                            break;
                        case PAUSE:
                            // The pause picture follows the travel axis: vertical for UP and DOWN,
                            // horizontal otherwise.
                            gameActorPict = pausesPicts[!(gameActorDirection == LEFT | gameActorDirection == RIGHT) ? VERTICAL : HORIZONTAL][1];
                            break;
                        case RECORD:
                            gameActorPict = recordPicts[1];
                            break;
                        case STOP:
                            gameActorPict = stopPicts[1];
                            break;
                        case OVERPLAY:
                            // OVERPLAY shows the exit picture for the travel direction.
                            gameActorPict = toEdgesPicts[gameActorDirection][1];
                            break;
                    }
                    factory.drawPict(gameActorPict, gameActorHeadPositionX, gameActorHeadPositionY);
                }

                // Draw rest blocks
                for(int i = 1; i < gameActorLength; i++) {
                    // Block i shows queued turn i - 1 while that many turns are waiting.
                    // Otherwise, a block carrying a point marker shows the record picture.
                    if(!gameDirectActorTape.isClear() && gameDirectActorTape.itemsAmount > i-1)
                        factory.drawPict(directionsPicts[(int) gameDirectActorTape.get(i-1)][1], gameSceneX + (Integer) gameActorXTape.get(i) * gameSceneScale, gameSceneY + (Integer) gameActorYTape.get(i) * gameSceneScale);
                    else if((Integer) gamePointsMaskTape.get(i) != POINT_NULL) factory.drawPict(recordPicts[1], gameSceneX + (Integer) gameActorXTape.get(i) * gameSceneScale, gameSceneY + (Integer) gameActorYTape.get(i) * gameSceneScale);
                }
                // Draw point
                if(gameMode != OVERPLAY & gameMode != RECORD) factory.drawPict(recordPicts[1], gamePointX * gameSceneScale + gameSceneX, gamePointY * gameSceneScale + gameSceneY);

                // Draw Frame Portals
                for(int i = 0; i < gameActorLength-1; i++) {
                    // Vertical portals
                    if(Math.abs(((Integer) gameActorXTape.get(i)) - ((Integer) gameActorXTape.get( i+1))) > 1) {
                        // An x jump larger than one means the chain crossed the left or right
                        // edge, so a mark is drawn on both side bands of the frame at that row.
                        portalCs[0] = gameSceneFrameX;
                        portalCs[1] = gameSceneY+((Integer) gameActorYTape.get(i)*gameSceneScale);
                        factory.drawRect(portalCs[0], portalCs[1], portalSizes[0][0], portalSizes[0][1], colors[color][0]);
                        // Right band column: 1 + 20 - 1 = 20.
                        portalCs[0] = gameSceneFrameX+gameSceneFrameWidth-1;
                        factory.drawRect(portalCs[0], portalCs[1], portalSizes[0][0], portalSizes[0][1], colors[color][0]);
                        // Horizontal portals
                    } else if(Math.abs(((Integer) gameActorYTape.get(i)) - ((Integer) gameActorYTape.get(i+1))) > 1) {
                        // A y jump means a crossing at the top or bottom, marked on both
                        // horizontal bands at that column, at y 4 and y 19.
                        portalCs[0] = gameSceneX+(Integer) gameActorXTape.get(i)*gameSceneScale;
                        portalCs[1] = gameSceneFrameY;
                        factory.drawRect(portalCs[0], portalCs[1], portalSizes[1][0], portalSizes[1][1], colors[color][0]);
                        portalCs[1] = gameSceneFrameY+gameSceneFrameHeight-1;
                        factory.drawRect(portalCs[0], portalCs[1], portalSizes[1][0], portalSizes[1][1], colors[color][0]);
                    }
                }

                // Controller
                // Draw controller switch anchor
                factory.drawRect(controllerSwitchAnchorCs[0], controllerSwitchAnchorCs[1], controllerSwitchAnchorSize, themeColors[theme][0]);
                // Record sensor
                int controllerRecordSensorColor = colors[color][controllerRecordSensorContact ? 2 : 0];
                // Uses column 2 (ACCENT) of the colour row while the sensor is held, with a
                // doubled bevel.
                factory.drawBevelRect(controllerRecordSensorCs[0], controllerRecordSensorCs[1], controllerRecordSensorWidth, controllerRecordSensorHeight, controllerRecordSensorColor, 2);
                // Record status
                boolean controllerRecordState = gameMode == PREPLAY || gameMode == PLAY;
                // The record indicator is lit only while banking is possible.
                factory.drawPict(controllerRecordPict, controllerRecordIndicatorCs[0], controllerRecordIndicatorCs[1], indicatorOnColorsAlphas[color][controllerRecordState && gameRecordAvailable ? 0 : 1]);
                // Controller indicators
                boolean controllerState = gameMode == PREPLAY || gameMode == PLAY;
                boolean controllerRecordDirectionsIncomplete = gameDirectActorTape.itemsAmount < gameActorLength-1;
                // Petal indicators are lit only while turns can still be queued.
                boolean controllerInactivity = controllerState && controllerRecordDirectionsIncomplete;
                for(int i = 0; i <= 3; i++) {
                    // Each petal is drawn from the same form used for its hit test, so the drawn
                    // shape and the touchable shape match.
                    factory.drawComplexForm(controllerSensorsPetalForms[i], colors[color][controllerSwitchSensorsContacts[i] ? 2 : 0]);
                    int indicatorAlpha;
                    // Sensors UP and DOWN light up only under controller VERTICAL, and sensors LEFT
                    // and RIGHT only under controller HORIZONTAL.
                    if(i == UP || i == DOWN) indicatorAlpha = indicatorOnColorsAlphas[color][controllerInactivity && gameActorController == VERTICAL ? 0 : 1];
                    else indicatorAlpha = indicatorOnColorsAlphas[color][controllerInactivity && gameActorController == HORIZONTAL ? 0 : 1];
                    // Indicator for petal i, dimmed unless its axis is the one expected next.
                    factory.drawPict(controllerDirectionPicts[i], controllerSwitchIndicatorsCs[i][0], controllerSwitchIndicatorsCs[i][1], indicatorAlpha);
                }

                // Draw controls
                factory.drawBevelRect(controlSensorCs[0], controlSensorCs[1], controlSensorSize, controlSensorSize, colors[color][controlSensorContact ? 2 : 0], 2);
                Bitmap gameControlPict;
                // Next mode PLAY shows the current direction instead of an entry from controlPicts,
                // which is indexed by gameNextMode.
                if(gameNextMode == PLAY) gameControlPict = controllerDirectionPicts[gameActorDirection];
                else gameControlPict = controlPicts[gameNextMode];
                // The control shows the picture of the mode its next release queues.
                factory.drawPict(gameControlPict, controlSensorCs[0], controlSensorCs[1]);
            }

            /**
             * Draws the menu: the title, the chain running along its row, the high score with a
             * point picture, the speed, anchor, terminate and vibro sensors, a small preview of
             * where the game puts the petals and the record sensor for the chosen side, and the
             * control sensor.
             */
            void menuPlayback(Canvas canvas){

                // TAPE letters: each rectangle is offset by its letter's origin and inset by
                // titleFrameScale frames.
                for(int iTM=0; iTM<titleSymbolsTapeForms.length; iTM++) {
                    for (int iM=0; iM<titleSymbolsTapeForms[iTM].length; iM++) {

                        factory.drawRectFramedIn(
                                titleSymbolsTapeCs[iTM][0]+titleSymbolsTapeForms[iTM][iM].x,
                                titleSymbolsTapeCs[iTM][1]+titleSymbolsTapeForms[iTM][iM].y,
                                titleSymbolsTapeForms[iTM][iM].width,
                                titleSymbolsTapeForms[iTM][iM].height,
                                themeColors[theme][0],
                                titleFrameScale);
                    }
                }

                // PLAYER letters, drawn the same way one row lower.
                for(int iPM=0; iPM<titleSymbolsPlayerForms.length; iPM++) {
                    for (int iM=0; iM<titleSymbolsPlayerForms[iPM].length; iM++) {
                        factory.drawRectFramedIn(
                                titleSymbolsPlayerCs[iPM][0]+titleSymbolsPlayerForms[iPM][iM].x,
                                titleSymbolsPlayerCs[iPM][1]+titleSymbolsPlayerForms[iPM][iM].y,
                                titleSymbolsPlayerForms[iPM][iM].width,
                                titleSymbolsPlayerForms[iPM][iM].height,
                                themeColors[theme][0],
                                titleFrameScale);
                    }
                }

                int xF, yF, xS, yS;
                boolean linkFlag=false;

                // Same link rule as in the game: neighbours get a link, and the jump from x 10 to
                // x 0 gets a lone cell.
                for(int iM=0; iM<menuActorLength-1; iM++){

                    xF=(int)menuActorXTape.get(iM);
                    yF=(int)menuActorYTape.get(iM);
                    xS=(int)menuActorXTape.get(iM+1);
                    yS=(int)menuActorYTape.get(iM+1);

                    linkFlag=false;

                    if(Math.abs(xF-xS)==1 || Math.abs(yF-yS)==1)
                        linkFlag=true;

                    if(linkFlag)
                        factory.drawLink(
                                xF*menuSceneScale+menuSceneX,
                                yF*menuSceneScale+menuSceneY,
                                xS*menuSceneScale+menuSceneX,
                                yS*menuSceneScale+menuSceneY,
                                menuSceneScale, colors[color][0]);
                    else
                        factory.drawRect(
                                xF * menuSceneScale + menuSceneX,
                                yF * menuSceneScale + menuSceneY, menuSceneScale, colors[color][0]);
                }
                // The tail cell has no following block, so it is drawn on its own.
                factory.drawRect(
                        (int)menuActorXTape.get(menuActorLength-1)*menuSceneScale+menuSceneX,
                        (int)menuActorYTape.get(menuActorLength-1)*menuSceneScale+menuSceneY,
                        menuSceneScale, colors[color][0]);

                // get returns null when fewer than iM turns are queued, which skips the picture.
                for(int iM=1; iM<menuActorLength; iM++) {
                    if(menuDirectActorTape.get(iM-1)!=null)
                        factory.drawPict(directionsPicts[(int)menuDirectActorTape.get(iM-1)][1],
                            (int) menuActorXTape.get(iM) * menuSceneScale + menuSceneX,
                            (int)menuActorYTape.get(iM)*menuSceneScale+menuSceneY);
                }


                // The head picture depends on the menu mode. Any mode other than PLAY or PREPLAY
                // leaves it null.
                Bitmap menuActorPict = null;

                switch(menuMode) {

                    case PLAY:
                        menuActorPict = directionsPicts[menuActorDirection][1];
                        break;
                    case PREPLAY:
                        menuActorPict = fromEdgesPicts[directionRevers[menuActorDirection]][1];
                        break;
                }

                factory.drawPict(menuActorPict,
                        (int)menuActorXTape.get(0)*menuSceneScale+menuSceneX,
                        (int)menuActorYTape.get(0)*menuSceneScale+menuSceneY);

                // Same ones, tens and hundreds split as on the game screen.
                highScoreDigits[0]=highScore%10;
                highScoreDigits[1]=(highScore-highScoreDigits[0])/10%10;
                highScoreDigits[2]=(highScore-(highScoreDigits[0]+highScoreDigits[1]*10))/100%10;

                // count leading zero digits, always keeping at least one digit
                int zH=0;

                // Counts leading zeros from the hundreds down, stopping before the ones digit.
                for(int iH=0; iH<highScoreDigits.length-1; iH++) {

                    if( highScoreDigits[highScoreDigits.length-1-iH] == 0 )
                        zH++;
                    else
                        break;
                }

                // Index of the highest digit that is drawn.
                int iH=highScoreDigits.length-1-zH;

                // The point picture goes two units left of the highest digit, after that digit's
                // shift. Example: for 42, zH is 1, so the digits land at x 11 and 9 and the point
                // at x 7.
                factory.drawPict(pointPict,
                        highScoreDigitsCs[iH][0]-zH-2,
                        highScoreDigitsCs[iH][1]);

                // Each digit shifts left by one unit per leading zero.
                for(int iH1=0; iH1<highScoreDigits.length-zH; iH1++) {

                    factory.drawPict(digitsPicts[highScoreDigits[iH1]],
                            highScoreDigitsCs[iH1][0]-zH,
                            highScoreDigitsCs[iH1][1]);
                }

                // The selected speed gets a coloured ring: a bordered shape in the colour, the
                // grown shape in the background colour over it, and then the sensor itself.
                for(int iSSS=0; iSSS<=1; iSSS++) {

                    if(speed==iSSS) {
                        factory.drawBorderBevelRect(
                            speedSwitchSensorsCs[iSSS][0],
                            speedSwitchSensorsCs[iSSS][1],
                            speedSwitchSensorsSize, colors[color][0]);

                        factory.drawBevelRectOut(speedSwitchSensorsCs[iSSS][0],
                                speedSwitchSensorsCs[iSSS][1],
                                speedSwitchSensorsSize, backgroundColor);
                    }

                    // Theme column 2 while pressed, column 0 otherwise.
                    factory.drawBevelRect(speedSwitchSensorsCs[iSSS][0],
                            speedSwitchSensorsCs[iSSS][1],
                            speedSwitchSensorsSize,
                            themeColors[theme][(speedSwitchSensorsContacts[iSSS]?2:0)]);

                    factory.drawPict(speedsPicts[iSSS],
                            speedSwitchSensorsCs[iSSS][0],
                            speedSwitchSensorsCs[iSSS][1]);
                }

                // Anchor sensor, whose picture points to the side opposite the current one.
                factory.drawBevelRect(anchorSwitchSensorCs[0], anchorSwitchSensorCs[1],
                        anchorSwitchSensorSize,
                        themeColors[theme][(anchorSwitchSensorContact?2:0)]);

                // Side LEFT shows to-edge picture RIGHT and any other side shows picture LEFT.
                int iSnP=(side==LEFT?RIGHT:LEFT);

                // Black variant, from column 0.
                factory.drawPict(toEdgesPicts[iSnP][0],
                        anchorSwitchSensorCs[0],
                        anchorSwitchSensorCs[1]);

                // Side LEFT selects the first controller image position and any other side the
                // second.
                int iSideCC=(side==LEFT?SIDE_LEFT:SIDE_RIGHT);

                // Preview: one cell in the colour stands for the record sensor, and a plus of five
                // cells stands for the petals, with the centre in the theme colour.
                factory.drawRectFramedIn(controllerRecordImageCs[iSideCC][0],
                                controllerRecordImageCs[iSideCC][1],
                                1, 1, colors[color][0], 1);

                factory.drawRectFramedIn(controllerDirectImageCs[iSideCC][0],
                        controllerDirectImageCs[iSideCC][1],
                        1, 1, themeColors[theme][0], 1);

                // The four cells left, right, above and below the centre stand for the petals.
                factory.drawRectFramedIn(controllerDirectImageCs[iSideCC][0]-1,
                        controllerDirectImageCs[iSideCC][1],
                        1, 1, colors[color][0], 1);

                factory.drawRectFramedIn(controllerDirectImageCs[iSideCC][0]+1,
                        controllerDirectImageCs[iSideCC][1],
                        1, 1, colors[color][0], 1);

                factory.drawRectFramedIn(controllerDirectImageCs[iSideCC][0],
                        controllerDirectImageCs[iSideCC][1]-1,
                        1, 1, colors[color][0], 1);

                factory.drawRectFramedIn(controllerDirectImageCs[iSideCC][0],
                        controllerDirectImageCs[iSideCC][1]+1,
                        1, 1, colors[color][0], 1);

                // The control sensor x is recomputed each frame from menuControlX, at +12 for side
                // LEFT and +5 otherwise, so any earlier value of controlSensorCs[0] is overwritten.
                controlSensorCs[0]=(side==LEFT?menuControlX+12:menuControlX+5);

                // Control sensor, accent-coloured while held.
                factory.drawBevelRect(controlSensorCs[0],
                        controlSensorCs[1],
                        controlSensorSize, controlSensorSize,
                        colors[color][(controlSensorContact?2:0)], 2);

                // Picture index 0 is the PREPLAY picture.
                factory.drawPict(controlPicts[0],
                        controlSensorCs[0],
                        controlSensorCs[1]);

                // Exit sensor with a cross.
                factory.drawBevelRect(terminateSensorCs[0],
                        terminateSensorCs[1],
                        terminateSensorSize,
                        themeColors[theme][(terminateSensorContact?2:0)]);

                factory.drawPict(crossPict,
                        terminateSensorCs[0],
                        terminateSensorCs[1]);

                // The ring colour shows the vibro state: the chosen colour when on, the theme
                // secondary when off.
                if(vibro) {

                    factory.drawBorderBevelRect(vibroSensorCs[0],
                            vibroSensorCs[1],
                            vibroSensorSize, colors[color][0]);

                    factory.drawBevelRectOut(vibroSensorCs[0],
                            vibroSensorCs[1],
                            vibroSensorSize, backgroundColor);
                } else {

                    factory.drawBorderBevelRect(vibroSensorCs[0],
                            vibroSensorCs[1],
                            vibroSensorSize, themeColors[theme][1]);

                    factory.drawBevelRectOut(vibroSensorCs[0],
                            vibroSensorCs[1],
                            vibroSensorSize, backgroundColor);
                }

                // Sensor body over the ring, accent-coloured while held.
                factory.drawBevelRect(vibroSensorCs[0],
                        vibroSensorCs[1],
                        vibroSensorSize,
                        themeColors[theme][(vibroSensorContact?2:0)]);

                factory.drawPict(rhombusPicts[0],
                        vibroSensorCs[0],
                        vibroSensorCs[1]);
            }

            /**
             * Draws the intro logo: symbols 0 to 3 while introLogoHalfVisible is set, and symbol 4
             * while introLogo4Visible is set.
             */
            void introPlayback(Canvas canvas){

                int iIntF=0;

                if(introLogoHalfVisible) {
                    // Stops before the last symbol, which the block below draws on its own.
                    for (int iI = 0; iI < logoSymbolsCs.length-1; iI++) {
                        for (iIntF = 0; iIntF < logoSymbolsForms[iI].length; iIntF++) {

                            factory.drawRectFramedIn(
                                    logoSymbolsCs[iI][0] + logoSymbolsForms[iI][iIntF].x,
                                    logoSymbolsCs[iI][1] + logoSymbolsForms[iI][iIntF].y,
                                    logoSymbolsForms[iI][iIntF].width,
                                    logoSymbolsForms[iI][iIntF].height,
                                    themeColors[theme][0], logoTitleFrameScale);
                        }
                    }
                }

                if (introLogo4Visible) {
                    for (iIntF = 0; iIntF < logoSymbolsForms[4].length; iIntF++) {

                        factory.drawRectFramedIn(
                                logoSymbolsCs[4][0] + logoSymbolsForms[4][iIntF].x,
                                logoSymbolsCs[4][1] + logoSymbolsForms[4][iIntF].y,
                                logoSymbolsForms[4][iIntF].width,
                                logoSymbolsForms[4][iIntF].height,
                                themeColors[theme][0], logoTitleFrameScale);
                    }
                }
            }


            /**
             * Advances the intro while introPlay is set, and always asks for a redraw.
             */
            void introPlay(){

                if(introPlay) {

                    playIntro();
                }

                this.playback=true;
            }

            // takes queued modes; the current mode keeps running while it stays active
            void menuPlay(){

                boolean menuModeQueued=!menuModeTape.isClear();

                do {

                    if(menuModeQueued) {
                        // Mode codes were stored as Integer objects, and the cast unboxes them.
                        menuMode = (int) menuModeTape.takeFirst();
                        menuPlay = true;
                    }

                    if(menuPlay) {
                        menuPlayMode();
                        this.playback=true;
                    }

                    menuModeQueued=!menuModeTape.isClear();
                } while (menuModeQueued);
            }

            void menuPlayMode(){

                // PLAY keeps menuPlay set so it repeats on later calls, while PREPLAY runs once.
                // Any other value does nothing and leaves menuPlay unchanged.
                switch (menuMode){

                    case PREPLAY:
                        prePlayMenu();
                        this.menuPlay=false;
                        break;

                    case PLAY:
                        playMenu();
                        this.menuPlay=true;
                        break;

                }
            }

            // takes queued modes; the current mode keeps running while it stays active
            void gamePlay(){

                boolean gameModeQueued=!gameModeTape.isClear();

                do {

                    if(gameModeQueued) {
                        gameMode = (int) gameModeTape.takeFirst();
                        gamePlay = true;
                    }

                    if(gamePlay) {
                        gamePlayMode();
                        this.playback=true;
                    }

                    gameModeQueued=!gameModeTape.isClear();
                } while (gameModeQueued);
            }

            void gamePlayMode(){

                // Only PLAY keeps gamePlay set and repeats; the other modes run once. Values
                // outside PREPLAY to OVERPLAY do nothing.
                switch (gameMode){

                    case PREPLAY:
                        prePlayGame();
                        this.gamePlay=false;
                        break;

                    case PLAY:
                        playGame();
                        this.gamePlay=true;
                        break;

                    case PAUSE:
                        pauseGame();
                        this.gamePlay=false;
                        break;

                    case STOP:
                        stopGame();
                        this.gamePlay=false;
                        break;

                    case RECORD:
                        recordGame();
                        this.gamePlay=false;
                        break;

                    case OVERPLAY:
                        overPlayGame();
                        this.gamePlay=false;
                        break;

                }
            }

            /**
             * Lays out a new chain from the right-side start cells, with an empty marker per
             * block, one collected point waiting at block 2, and the target at (5,2). The tapes
             * must be empty first, as they are after load or overPlayGame. putLast refuses entries
             * once the 63-cell capacity is reached.
             */
            void prePlayGame(){

                for(int iGA=0; iGA<gameActorLength; iGA++){

                    this.gameActorXTape.putLast(this.gameActorRightStartPoints[0][iGA]);
                    this.gameActorYTape.putLast(this.gameActorRightStartPoints[1][iGA]);
                    this.gamePointsMaskTape.putLast(POINT_NULL);
                }

                // After every mask entry has been written as POINT_NULL, entry 2 is marked POINT_RECORD.
                this.gamePointsMaskTape.set(POINT_RECORD, 2);

                // Counts the point marked on block 2, so banking is possible at once.
                gamePointsAmount+=1;

                this.gameRecordAvailable=true;

                // First target cell, column 5, row 2.
                this.gamePointX=5;
                this.gamePointY=2;
            }
            /**
             * Returns true only when the canvas size changed and gave a new scale, which is when
             * the bitmaps need rebuilding.
             */
            boolean scaleFormat(Canvas canvas) {
                boolean reloadBitmaps = false;

                formatWidth = canvas.getWidth();
                boolean formatWidthChanged = previousFormatWidth != formatWidth;
                formatHeight = canvas.getHeight();
                boolean formatHeightChanged = previousFormatHeight != formatHeight;

                previousFormatWidth = formatWidth;
                previousFormatHeight = formatHeight;
                if (formatWidthChanged | formatHeightChanged) {
                    // Example: on 1080 by 1920 pixels, 36 / 22 = 1.64 is at most 1920 / 1080 =
                    // 1.78, so the width fits. scale is 1080 / 22 = 49.09, offset x is 540 - 11 *
                    // 49.09 = 0, and offset y is 960 - 18 * 49.09 = 76.4.
                    float prevScale = scale;

                    // compute scale, offset x and offset y
                    if ((float)scaleHeight / scaleWidth <= formatHeight / formatWidth) {
                        // fit to phone screen width
                        scale = formatWidth / scaleWidth;
                    } else {
                        // fit to phone screen height
                        scale = formatHeight / scaleHeight;
                    }
                    // The offsets put the grid's centre unit on the canvas centre.
                    scaleOffsetX = formatWidth / 2 - scaleWidthCenter * scale;
                    scaleOffsetY = formatHeight / 2 - scaleHeightCenter * scale;

                    // A size change that keeps the scale, such as a taller screen of the same
                    // width, only moves the offset.
                    if (prevScale != scale) {
                        reloadBitmaps = true;
                    }
                }
                return reloadBitmaps;
            }

            /**
             * Resets the menu chain to cells x 4 down to 0 in row 0, head first, clears the turns,
             * and queues PLAY, which menuPlay takes in the same call.
             */
            void prePlayMenu() {
                menuActorXTape.clean();
                menuActorYTape.clean();
                for (int i = 0; i < menuActorLength; i++) {
                    menuActorXTape.putLast(4 - i);
                    menuActorYTape.putLast(0);
                }
                menuDirectActorTape.clean();
                menuModeTape.putLast(PLAY);
            }

            /**
             * Moves the menu chain one cell: a new head at the old head plus the direction offset,
             * and the tail dropped.
             */
            void playMenu() {
                int menuActorHeadX = (Integer) menuActorXTape.get(0);
                int menuActorHeadY = (Integer) menuActorYTape.get(0);
                int headIncrementX = increments[menuActorDirection][0];
                int headIncrementY = increments[menuActorDirection][1];
                // The new head goes in before the tail is removed, so the tape briefly holds 6 of
                // its 11 slots.
                menuActorXTape.putFirst(menuActorHeadX + headIncrementX);
                menuActorYTape.putFirst(menuActorHeadY + headIncrementY);
                menuActorXTape.takeLast();
                menuActorYTape.takeLast();

                // wrap around when the head leaves the scene
                boolean goOutOfScene = (Integer) menuActorXTape.get(0) >= menuSceneWidth;
                if (goOutOfScene) {
                    // Only the right edge is checked, and loadMenu sets the menu direction to
                    // RIGHT. Example: head 10 moves to 11 and is reset to 0. set takes the value
                    // first and the index second.
                    menuActorXTape.set(0, 0);
                }
            }

            void playIntro() {
                // Once the counter reaches its limit the intro hands over to channel MENU and menu
                // mode PREPLAY. This branch then runs on every later call.
                if (introVisibleCounter == introVisibleCount) {
                    channel = MENU;
                    // Clearing first leaves exactly one PREPLAY queued.
                    menuModeTape.clean();
                    menuModeTape.putLast(PREPLAY);
                    if (mainActivity.internetAccessed()) {
                        mainActivity.enableAd();
                    }
                } else {
                    // Trace: on counter values 2 to 8, both logo parts are visible while their own
                    // counters run from 1 to 7. From 9 on they are hidden, and the call after
                    // counter 10 switches to the menu.
                    introVisibleCounter++;
                    introLogoHalfVisible = introVisibleCounter > 1 && introLogoHalfVisibleCounter != introLogoHalfVisibleCount;
                    if (introLogoHalfVisible) {
                        introLogoHalfVisibleCounter++;
                    }
                    introLogo4Visible = introVisibleCounter > 1 && introLogo4VisibleCounter != introLogo4VisibleCount;
                    if (introLogo4Visible) {
                        introLogo4VisibleCounter++;
                    }
                }
            }

            /**
             * Loads each sound once. SoundPool.load returns the id that playSound uses later, and
             * the loading itself happens in the background.
             */
            void loadSounds() {
                pointRecordSound = soundPool.load(mainActivity, R.raw.sound_record_point, 1);

                controlPlayStopSound = soundPool.load(mainActivity, R.raw.sound_control_playstop, 1);
                controlPreOverPlaySound = soundPool.load(mainActivity, R.raw.sound_control_preoverplay, 1);
                controlRecordSound = soundPool.load(mainActivity, R.raw.sound_control_record, 1);

                optionSpeedUpSound = soundPool.load(mainActivity, R.raw.sound_option_speed_up, 1);
                optionSound = soundPool.load(mainActivity, R.raw.sound_option, 1);
                exitSound = soundPool.load(mainActivity, R.raw.sound_exit, 1);

                // controlSounds is indexed by mode. PREPLAY and OVERPLAY share one sound, PLAY,
                // PAUSE and STOP share another, and RECORD has its own.
                controlSounds = new int[5 + 1];
                controlSounds[0] = controlSounds[5] = controlPreOverPlaySound;
                controlSounds[1] = controlSounds[2] = controlSounds[3] = controlPlayStopSound;
                controlSounds[4] = controlRecordSound;
            }

            /**
             * One game step: work out the next head cell, decide whether the chain is blocked,
             * then either move it and collect points or count a blocked step.
             */
            void playGame() {
                // With 62 blocks on the 63-cell scene, the chain stops moving and every step
                // counts as blocked.
                boolean gameScoreFinished = gameActorLength == gameSceneLength - 1;
                boolean gameDisturb = false;
                if (!gameScoreFinished) {
                    int candidateX;
                    int candidateY;

                    int headIncrementX, headIncrementY;
                    // The next cell follows the first queued turn if there is one, otherwise the
                    // current direction.
                    if (!gameDirectActorTape.isClear()) {
                        int gameDirectActorHead = (Integer) gameDirectActorTape.get(0);
                        headIncrementX = increments[gameDirectActorHead][0];
                        headIncrementY = increments[gameDirectActorHead][1];
                    } else {
                        headIncrementX = increments[gameActorDirection][0];
                        headIncrementY = increments[gameActorDirection][1];
                    }

                    int gameActorHeadX = (Integer) gameActorXTape.get(0);
                    int gameActorHeadY = (Integer) gameActorYTape.get(0);

                    candidateX = gameActorHeadX + headIncrementX;
                    candidateY = gameActorHeadY + headIncrementY;

                    boolean outLeft = candidateX < 0;
                    boolean outRight = candidateX > gameSceneWidth - 1;
                    boolean outTop = candidateY < 0;
                    boolean outBottom = candidateY > gameSceneHeight - 1;
                    // Leaving one side enters at the opposite one, and only one axis is adjusted.
                    if (outLeft) {
                        candidateX = gameSceneWidth - 1;
                    } else if (outRight) {
                        candidateX = 0;
                    } else if (outTop) {
                        candidateY = gameSceneHeight - 1;
                    } else if (outBottom) {
                        candidateY = 0;
                    }
                    // Blocks 1 to length - 2 are checked. The tail is skipped because it moves
                    // away in this same step unless a marker keeps it, which is checked next.
                    for (int i = 1; i < gameActorLength - 1; i++) {
                        gameDisturb = candidateX == (Integer) gameActorXTape.get(i)
                                & candidateY == (Integer) gameActorYTape.get(i);
                        if (gameDisturb) {
                            break;
                        }
                    }

                    if (!gameDisturb) {
                        int gameTail = gameActorLength - 1;
                        // A marker on the tail means the tail stays and the chain grows, so moving
                        // into it is blocked too.
                        boolean gamePointCovered = (Integer) gamePointsMaskTape.get(gameTail) != POINT_NULL;
                        if (gamePointCovered) {
                            boolean exposeTailX = candidateX == (Integer) gameActorXTape.get(gameTail);
                            boolean exposeTailY = candidateY == (Integer) gameActorYTape.get(gameTail);
                            boolean exposeTail = exposeTailX & exposeTailY;
                            gameDisturb = exposeTail;
                        }
                    }
                }

                boolean gameMove;
                boolean playSignal = false;
                boolean update = gameScoreFinished | gameDisturb;
                if (update) {
                    // New turns queued since the last blocked step restart the count, which gives
                    // the player more time.
                    boolean updateTape = gameDirectActorTape.itemsAmount != gamePreviousDirectActorTapeItemsAmount;
                    gamePreviousDirectActorTapeItemsAmount = gameDirectActorTape.itemsAmount;

                    if (updateTape) {
                        gameMissedCrashPeriodsCounter = 0;
                    }
                    gameMissedCrashPeriodsCounter++;
                    // Equality means the signal fires once, on the step the count is reached.
                    playSignal = gameMissedCrashPeriodsCounter == gameSpeedCrashPeriodsCounts[speed];
                    gameMove = false;
                } else {
                    gameMissedCrashPeriodsCounter = 0;
                    gameMove = true;
                }

                if (gameMove) {
                    // The tail marker decides growth. POINT_NULL drops the tail. POINT_RECORD
                    // keeps it and turns one waiting point into score. POINT_RECORDS keeps it
                    // without adding score, because banking already did.
                    int gameScoreProcessChoice = (Integer) gamePointsMaskTape.get(gameActorLength - 1);

                    switch (gameScoreProcessChoice) {
                        case POINT_NULL: default:
                            gameActorXTape.takeLast();
                            gameActorYTape.takeLast();
                            gamePointsMaskTape.takeLast(); // expose tail
                            break;
                        case POINT_RECORD:
                            gamePointsMaskTape.set(POINT_NULL, gameActorLength - 1); // cover tail
                            gameActorLength++;
                            gamePointsAmount--;
                            score++;
                            break;
                        case POINT_RECORDS:
                            gamePointsMaskTape.set(POINT_NULL, gameActorLength - 1); // cover tail
                            gameActorLength++;
                            break;
                    }
                    // The points indicator counts down one move.
                    if (gamePointsVisible) {
                        gamePointsVisibleCounter++;
                        gamePointsVisible = gamePointsVisibleCounter < gamePointsVisibleCount;
                    }

                    int gameDirectActorHead;
                    if (!gameDirectActorTape.isClear()) {
                        // A queued turn is used and removed on the move that makes it.
                        gameDirectActorHead = (Integer) gameDirectActorTape.takeFirst();
                        gameActorDirection = gameDirectActorHead;
                    }
                    int gameActorHeadX = (Integer) gameActorXTape.get(0);
                    int gameActorHeadY = (Integer) gameActorYTape.get(0);
                    int headIncrementX = increments[gameActorDirection][0];
                    int headIncrementY = increments[gameActorDirection][1];
                    // The new head is pushed in front, and the mask gets its matching entry below,
                    // so all three tapes keep one entry per block.
                    gameActorXTape.putFirst(gameActorHeadX + headIncrementX); //extend by x:headIncrement
                    gameActorYTape.putFirst(gameActorHeadY + headIncrementY); //extend by y:headIncrement
                    // Wraps the pushed head. set takes the value first and the index second.
                    if ((Integer) gameActorXTape.get(0) < 0) {
                        gameActorXTape.set(gameSceneWidth - 1, 0);
                    } else if ((Integer) gameActorXTape.get(0) > gameSceneWidth - 1) {
                        gameActorXTape.set(0, 0);
                    } else if ((Integer) gameActorYTape.get(0) < 0) {
                        gameActorYTape.set(gameSceneHeight - 1, 0);
                    } else if ((Integer) gameActorYTape.get(0) > gameSceneHeight - 1) {
                        gameActorYTape.set(0, 0);
                    }

                    boolean getPointX = (Integer) gameActorXTape.get(0) == gamePointX;
                    boolean getPointY = (Integer) gameActorYTape.get(0) == gamePointY;
                    boolean getPoint = getPointX & getPointY;
                    // A collected point marks the head. The marker then moves back one block per
                    // step until it reaches the tail.
                    if (getPoint) {
                        if (signals) {
                            playSound(pointRecordSound);
                        }
                        gamePointsMaskTape.putFirst(POINT_RECORD);  //get point
                        gamePointsAmount++;
                        // Places the next target on a cell not covered by the chain.
                        findNewPoint();
                    } else {
                        gamePointsMaskTape.putFirst(POINT_NULL);
                    }

                    gameRecordAvailable = gamePointsAmount > 0;
                } else {
                    // After enough blocked steps, the game queues gameNextMode, the same mode the
                    // control sensor would queue on release.
                    if (playSignal) {
                        if (signals) {
                            vibrator.vibrate(vibroTime);
                            playSound(controlSounds[gameNextMode]);
                        }

                        if (gamePointsVisible) {
                            gamePointsVisibleCounter++;
                            gamePointsVisible = gamePointsVisibleCounter < gamePointsVisibleCount;
                        }

                        // A local value used only to choose the mode after this one. The field
                        // with the same name keeps its value.
                        boolean gameRecordAvailable = gamePointsAmount > 0;
                        /*2-step checking if it has new highscore*/
                        boolean theGameGivesRecord = highScore < score + gamePointsAmount;

                        gameModeTape.putLast(gameNextMode);
                        // With nothing to bank and no record possible, RECORD is skipped and
                        // OVERPLAY follows.
                        if (!gameRecordAvailable && !theGameGivesRecord) {
                            gameNextMode = OVERPLAY;
                        } else {
                            gameNextMode = gameModeChanger[gameNextMode];
                        }
                    }
                }

                // The flag stays set through six steps and is cleared on the seventh, when the
                // counter has reached 6.
                if (gamePauseVisible) {
                    gamePauseVisible = gamePauseVisibleCounter <= gamePauseVisibleCount;
                    gamePauseVisibleCounter++;
                }
            }

            /**
             * Pausing resets the blocked count and hides the points indicator.
             */
            void pauseGame() {
                gameMissedCrashPeriodsCounter = 0;

                gamePointsVisibleCounter = 0;
                gamePointsVisible = false;
            }

            /**
             * Ends the run: hides the indicators and saves score as the last score for the current
             * speed and side.
             */
            void stopGame() {
                gamePointsVisibleCounter = 0;
                gamePointsVisible = false;
                gamePauseVisible = false;
                lastScore = score;
                saveValue(lastScore, SCORE_LAST + speed + "_" + side);
            }

            /**
             * Banks the waiting points. When the total beats the high score, it stores the new
             * record and shows the gain. Example: high 10, score 8 and 5 waiting points give score
             * 13, high 13 and gamePoints 3, and both scores are saved.
             */
            void recordGame() {
                int gameActorLengthCounter;

                gameDirectActorTape.clean();

                for (gameActorLengthCounter = 0; gameActorLengthCounter < gameActorLength; gameActorLengthCounter++) {
                    gamePointsMaskTape.set(POINT_NULL, gameActorLengthCounter);
                }
                score = score + gamePointsAmount;
                gamePointsAmount = 0;

                // A local value, as in playGame. The field is left unchanged here.
                boolean gameRecordAvailable = score > highScore;
                if (gameRecordAvailable) {
                    int scoreReserve = score - highScore;
                    highScore = score;
                    gamePointsVisible = true;
                    gamePoints = scoreReserve;
                    saveScores();
                }
            }

            /**
             * Clears the run and hands over to the menu, queueing the menu's PREPLAY and asking
             * for the banner when online.
             */
            void overPlayGame() {
                gameDirectActorTape.clean();
                gamePreviousDirectActorTapeItemsAmount = 0;
                // This restarts the actor at length 5 with direction RIGHT and zero score. The
                // coordinate tapes are emptied here.
                gameActorDirection = RIGHT;
                gameActorController = VERTICAL;
                gameActorLength = 5;
                score = 0;
                gameActorXTape.clean();
                gameActorYTape.clean();
                gamePointsMaskTape.clean();
                gamePointsAmount = 0;
                gameRecordAvailable = false;
                gamePointsVisibleCounter = 0;
                gamePointsVisible = false;
                gamePauseVisible = true;
                gamePauseVisibleCounter = 0;
                // Setting MENU here makes play() run a menu step in the same pass.
                channel = MENU;

                // prepare menu
                menuModeTape.clean();
                menuModeTape.putLast(PREPLAY);
                if (mainActivity.internetAccessed()) {
                    mainActivity.enableAd();
                }
            }

            // Frees the previous bitmaps, decodes them again and scales them to the current scale.
            void loadPicts()
            {
                // Normal pictures cover a 2 unit cell and small ones 3 units. Example: scale 49.09
                // gives 98 and 147 pixels.
                int pictSize = (int) (2.0f * scale);
                int smallPictSize = (int) (scale * 3.0f);
                int i;
                int j;

                // Old bitmaps are recycled before new ones are decoded, which frees their pixels
                // at once.
                for (i = 0; i < directionsPicts.length; ++ i)
                {
                    for (j = 0; j < directionsPicts[i].length; ++ j)
                    {
                        if (directionsPicts[i][j] != null)
                        {
                            directionsPicts[i][j].recycle();
                        }
                    }
                }

                for (i = 0; i < controllerDirectionPicts.length; ++ i)
                {
                    if (controllerDirectionPicts[i] != null)
                    {
                        controllerDirectionPicts[i].recycle();
                    }
                }

                directionsPicts[0][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_up_white);
                directionsPicts[1][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_down_white);
                directionsPicts[2][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_left_white);
                directionsPicts[3][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_right_white);
                directionsPicts[0][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_up_black);
                directionsPicts[1][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_down_black);
                directionsPicts[2][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_left_black);
                directionsPicts[3][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_right_black);

                // Controller pictures are scaled from the unscaled white directions, before the
                // loop below replaces those.
                for (i = 0; i < controllerDirectionPicts.length; ++ i)
                {
                    controllerDirectionPicts[i] = Bitmap.createScaledBitmap(directionsPicts[i][1], smallPictSize, smallPictSize, true);
                }

                for (i = 0; i < directionsPicts.length; ++ i)
                {
                    for (j = 0; j < directionsPicts[i].length; ++ j)
                    {
                        if (directionsPicts[i][j] != null)
                        {
                            // Each decoded picture is replaced by its scaled copy.
                            directionsPicts[i][j] = Bitmap.createScaledBitmap(directionsPicts[i][j], pictSize, pictSize, true);
                        }
                    }
                }

                for (i = 0; i < toEdgesPicts.length; ++ i)
                {
                    for (j = 0; j < toEdgesPicts[i].length; ++ j)
                    {
                        if (toEdgesPicts[i][j] != null)
                        {
                            toEdgesPicts[i][j].recycle();
                        }
                    }
                }

                toEdgesPicts[0][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_up_white);
                toEdgesPicts[1][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_down_white);
                toEdgesPicts[2][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_left_white);
                toEdgesPicts[3][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_right_white);
                toEdgesPicts[0][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_up_black);
                toEdgesPicts[1][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_down_black);
                toEdgesPicts[2][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_left_black);
                toEdgesPicts[3][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_right_black);

                for (i = 0; i < toEdgesPicts.length; ++ i)
                {
                    for (j = 0; j < toEdgesPicts[i].length; ++ j)
                    {
                        if (toEdgesPicts[i][j] != null)
                        {
                            toEdgesPicts[i][j] = Bitmap.createScaledBitmap(toEdgesPicts[i][j], pictSize, pictSize, true);
                        }
                    }
                }

                for (i = 0; i < fromEdgesPicts.length; ++ i)
                {
                    for (j = 0; j < fromEdgesPicts[i].length; ++ j)
                    {
                        if (fromEdgesPicts[i][j] != null)
                        {
                            fromEdgesPicts[i][j].recycle();
                        }
                    }
                }

                fromEdgesPicts[0][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_up_white);
                fromEdgesPicts[1][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_down_white);
                fromEdgesPicts[2][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_left_white);
                fromEdgesPicts[3][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_right_white);
                fromEdgesPicts[0][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_up_black);
                fromEdgesPicts[1][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_down_black);
                fromEdgesPicts[2][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_left_black);
                fromEdgesPicts[3][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_right_black);

                for (i = 0; i < fromEdgesPicts.length; ++ i)
                {
                    for (j = 0; j < fromEdgesPicts[i].length; ++ j)
                    {
                        if (fromEdgesPicts[i][j] != null)
                        {
                            fromEdgesPicts[i][j] = Bitmap.createScaledBitmap(fromEdgesPicts[i][j], pictSize, pictSize, true);
                        }
                    }
                }

                for (i = 0; i < digitsPicts.length; ++ i)
                {
                    if (digitsPicts[i] != null)
                    {
                        digitsPicts[i].recycle();
                    }
                }

                digitsPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_0);
                digitsPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_1);
                digitsPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_2);
                digitsPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_3);
                digitsPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_4);
                digitsPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_5);
                digitsPicts[6] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_6);
                digitsPicts[7] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_7);
                digitsPicts[8] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_8);
                digitsPicts[9] = BitmapFactory.decodeResource(resources, R.drawable.pict_digit_9);

                for (i = 0; i < digitsPicts.length; ++ i)
                {
                    if (digitsPicts[i] != null)
                    {
                        digitsPicts[i] = Bitmap.createScaledBitmap(digitsPicts[i], pictSize, pictSize, true);
                    }
                }

                for (i = 0; i < stopPicts.length; ++ i)
                {
                    if (stopPicts[i] != null)
                    {
                        stopPicts[i].recycle();
                    }
                }

                // Only the WHITE and BLACK slots are filled.
                stopPicts[WHITE] = BitmapFactory.decodeResource(resources, R.drawable.pict_stop_white);
                stopPicts[BLACK] = BitmapFactory.decodeResource(resources, R.drawable.pict_stop_black);
                stopPicts[WHITE] = Bitmap.createScaledBitmap(stopPicts[WHITE], pictSize, pictSize, true);
                stopPicts[BLACK] = Bitmap.createScaledBitmap(stopPicts[BLACK], pictSize, pictSize, true);

                for (i = 0; i < pausesPicts.length; ++ i)
                {
                    for (j = 0; j < pausesPicts[i].length; ++ j)
                    {
                        if (pausesPicts[i][j] != null)
                        {
                            pausesPicts[i][j].recycle();
                        }
                    }
                }

                pausesPicts[0][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_pause_horizontal_white);
                pausesPicts[0][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_pause_horizontal_black);
                pausesPicts[1][1] = BitmapFactory.decodeResource(resources, R.drawable.pict_pause_vertical_white);
                pausesPicts[1][0] = BitmapFactory.decodeResource(resources, R.drawable.pict_pause_vertical_black);

                for (i = 0; i < controlPausesPicts.length; ++ i)
                {
                    if (controlPausesPicts[i] != null)
                    {
                        controlPausesPicts[i].recycle();
                    }
                }

                // These are taken from the unscaled white pauses before the four lines below replace
                // them with the pictSize versions. Moving this after that block would scale the
                // smaller copies instead.
                controlPausesPicts[HORIZONTAL] = Bitmap.createScaledBitmap(pausesPicts[HORIZONTAL][1], smallPictSize, smallPictSize, true);
                controlPausesPicts[VERTICAL] = Bitmap.createScaledBitmap(pausesPicts[VERTICAL][1], smallPictSize, smallPictSize, true);

                pausesPicts[0][1] = Bitmap.createScaledBitmap(pausesPicts[0][1], pictSize, pictSize, true);
                pausesPicts[0][0] = Bitmap.createScaledBitmap(pausesPicts[0][0], pictSize, pictSize, true);
                pausesPicts[1][1] = Bitmap.createScaledBitmap(pausesPicts[1][1], pictSize, pictSize, true);
                pausesPicts[1][0] = Bitmap.createScaledBitmap(pausesPicts[1][0], pictSize, pictSize, true);

                for (i = 0; i < recordPicts.length; ++ i)
                {
                    if (recordPicts[i] != null)
                    {
                        recordPicts[i].recycle();
                    }
                }

                recordPicts[BLACK] = BitmapFactory.decodeResource(resources, R.drawable.pict_record_black);
                recordPicts[BLACK] = Bitmap.createScaledBitmap(recordPicts[BLACK], pictSize, pictSize, true);

                recordPicts[WHITE] = BitmapFactory.decodeResource(resources, R.drawable.pict_record_white);
                // Like the controller directions, the small record picture is made from the
                // unscaled white one before that one is replaced.
                controllerRecordPict = Bitmap.createScaledBitmap(recordPicts[WHITE], smallPictSize, smallPictSize, true);
                recordPicts[WHITE] = Bitmap.createScaledBitmap(recordPicts[WHITE], pictSize, pictSize, true);

                for (i = 0; i < speedsPicts.length; ++ i)
                {
                    if (speedsPicts[i] != null)
                    {
                        speedsPicts[i].recycle();
                    }
                }

                speedsPicts[FAST] = BitmapFactory.decodeResource(resources, R.drawable.pict_speed_fast);
                // The SLOW picture reuses the black right-direction drawable.
                speedsPicts[SLOW] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_right_black);
                speedsPicts[FAST] = Bitmap.createScaledBitmap(speedsPicts[FAST], pictSize, pictSize, true);
                speedsPicts[SLOW] = Bitmap.createScaledBitmap(speedsPicts[SLOW], pictSize, pictSize, true);

                for (i = 0; i < rhombusPicts.length; ++ i)
                {
                    if (rhombusPicts[i] != null)
                    {
                        rhombusPicts[i].recycle();
                    }
                }

                rhombusPicts[WHITE] = BitmapFactory.decodeResource(resources, R.drawable.pict_rhombus_white);
                rhombusPicts[BLACK] = BitmapFactory.decodeResource(resources, R.drawable.pict_rhombus_black);
                rhombusPicts[WHITE] = Bitmap.createScaledBitmap(rhombusPicts[WHITE], pictSize, pictSize, true);
                rhombusPicts[BLACK] = Bitmap.createScaledBitmap(rhombusPicts[BLACK], pictSize, pictSize, true);

                for (i = 0; i < controlPicts.length; ++ i)
                {
                    if (controlPicts[i] != null)
                    {
                        controlPicts[i].recycle();
                    }
                }

                // Indexed by game mode: PREPLAY, PLAY, PAUSE, STOP, RECORD, OVERPLAY.
                controlPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_left_white);
                controlPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_right_white);
                controlPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_pause_horizontal_white);
                controlPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_stop_white);
                controlPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_record_white);
                controlPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_right_white);

                for (i = 0; i < controlPicts.length; ++ i)
                {
                    // All control pictures use the small 3 unit size, matching the 3 unit control
                    // sensor.
                    controlPicts[i] = Bitmap.createScaledBitmap(controlPicts[i], smallPictSize, smallPictSize, true);
                }

                if (crossPict != null)
                {
                    crossPict.recycle();
                }

                // Exit cross for the menu's terminate sensor.
                crossPict = BitmapFactory.decodeResource(resources, R.drawable.pict_cross_black);
                crossPict = Bitmap.createScaledBitmap(crossPict, pictSize, pictSize, true);

                if (pointPict != null)
                {
                    pointPict.recycle();
                }

                // Point picture used beside the score digits.
                pointPict = BitmapFactory.decodeResource(resources, R.drawable.pict_point_red);
                pointPict = Bitmap.createScaledBitmap(pointPict, pictSize, pictSize, true);
            }

            /**
             * Scores are kept per speed and side pair. For example, speed 1 and side 3 read
             * "game_highscore_1_3" and "game_lastscore_1_3".
             */
            void loadScores()
            {
                // A key that was never saved reads as 0.
                highScore = loadValue(SCORE_HIGH + speed + "_" + side);
                lastScore = loadValue(SCORE_LAST + speed + "_" + side);
            }

            /**
             * Writes the last score and then the high score for the current speed and side pair.
             */
            void saveScores()
            {
                saveValue(lastScore, SCORE_LAST + speed + "_" + side);
                saveValue(highScore, SCORE_HIGH + speed + "_" + side);
            }

            /**
             * Allocates the shape and position arrays. initIntroForms, initMenuForms and
             * initGameForms fill in the positions and shapes. The length variable is reused, so
             * each allocation takes whatever value it last held.
             */
            void initForms() {
                {
                    // This block scopes its own length. That lets the method declare length again
                    // after it, because the block has already closed.
                    int length = 5;
                    // Five intro logo symbols. Symbol 2 has one rectangle and the others have
                    // three.
                    this.logoSymbolsCs = new int[length][2];
                    this.logoSymbolsForms = new Form[length][];
                    this.logoSymbolsForms[0] = new Form[3];
                    this.logoSymbolsForms[1] = new Form[3];
                    this.logoSymbolsForms[2] = new Form[1];
                    this.logoSymbolsForms[3] = new Form[3];
                    this.logoSymbolsForms[4] = new Form[3];
                }
                int length = 4;
                // Four title slots with their origins.
                this.titleCs = new int[length][2];
                int[] lengths = {length,4};
                this.titleSymbols = new Form[length][];
                this.titleSymbols[0] = new Form[2];
                this.titleSymbols[1] = new Form[lengths[1]];
                this.titleSymbols[2] = new Form[lengths[1]];
                this.titleSymbols[3] = new Form[lengths[1]];
                // The TAPE row has 4 letter origins and the PLAYER row has 6.
                this.titleSymbolsTapeCs = new int[length][2];
                this.titleSymbolsPlayerCs = new int[length = 6][2];
                this.titleSymbolsTapeForms = new Form[length = 4][];
                this.titleSymbolsPlayerForms = new Form[length = 6][];
                // Each assignment to lengths[1] carries over to the rows that follow. Tape rows
                // are 2, 4, 4, 4 and Player rows are 4, 2, 4, 4, 4, 3.
                this.titleSymbolsTapeForms[0] = new Form[lengths[1] = 2];
                this.titleSymbolsTapeForms[1] = new Form[lengths[1] = 4];
                this.titleSymbolsTapeForms[2] = new Form[lengths[1]];
                this.titleSymbolsTapeForms[3] = new Form[lengths[1]];
                this.titleSymbolsPlayerForms[0] = new Form[lengths[1] = 4];
                this.titleSymbolsPlayerForms[1] = new Form[lengths[1] = 2];
                this.titleSymbolsPlayerForms[2] = new Form[lengths[1] = 4];
                this.titleSymbolsPlayerForms[3] = new Form[lengths[1]];
                this.titleSymbolsPlayerForms[4] = new Form[lengths[1]];
                this.titleSymbolsPlayerForms[5] = new Form[lengths[1] = 3];

                // Three digits per score, so values up to 999 can be shown.
                this.highScoreDigits = new int[length = 3];
                this.highScoreDigitsCs = new int[length][2];
                this.scoreDigits = new int[length = 3];
                this.scoreDigitsCs = new int[length][2];
                this.lastScoreDigits = new int[length = 3];
                this.lastScoreDigitsCs = new int[length][2];
                //Points
                this.pointsIndicatorCs = new int[2];
                // length stays 2 after this, so the speed switch arrays below also get 2
                // entries.
                this.pointsDigits = new int[length = 2];
                this.pointsDigitsCs = new int[length][2];
                //Speed
                this.speedSwitchSensorsCs = new int[length][2];
                this.speedSwitchSensorsContacts = new boolean[length];
                this.speedSwitchSensorsContactsIds = new int[length];
                this.speedSwitchSensorsSize = 2;

                this.anchorSwitchSensorCs = new int[2];
                this.anchorSwitchSensorSize = 2;
                this.anchorSwitchSensorContact = false;

                //Side
                this.sideSwitchSensorsCs = new int[length = 4][2];
                // Four side slots, of which initMenuForms positions 2 and 3.
                this.sideSwitchSensorsContacts = new boolean[length];
                this.sideSwitchSensorsContactsIds = new int[length];
                this.sideSwitchSensorsSize = 2;
                //Color
                this.colorSwitchSensorsCs = new int[length = 3][2];
                // Three colour sensors.
                this.colorSwitchSensorsContacts = new boolean[length];
                this.colorSwitchSensorsContactsIds = new int[length];
                this.colorSwitchSensorsSize = 2;

                //Images
                this.controllerDirectImageCs = new int[lengths[1] = 2][2];
                // Two preview positions, one per side.
                this.controllerRecordImageCs = new int[lengths[1]][2];
                this.controllerImageSize = 1;
                //Terminate
                this.terminateSensorCs = new int[lengths[1]];
                this.terminateSensorContact = false;
                this.terminateSensorSize = 2;

                //Vibro
                this.vibroSensorCs = new int[lengths[1]];
                this.vibroSensorContact = false;
                this.vibroSensorSize = 2;

                this.controllerSwitchAnchorCs = new int[2];
                this.controllerSwitchAnchorSize = 1;

                // Four direction petals, indexed by direction.
                this.controllerSwitchSensorsCs = new int[lengths[0] = 4][2];
                this.controllerSwitchIndicatorsCs = new int[lengths[0]][2];
                this.controllerSwitchSensorsContacts = new boolean[lengths[0]];
                this.controllerSwitchSensorsContactsIds = new int[lengths[0]];
                // Petal sizes in units, [direction][width or height].
                this.controllerSwitchSensorsSizes = new int[lengths[1] = 4][2];

                // There are four petal forms. The contact and id arrays after them share this
                // length.
                length = 4;
                // One ComplexForm per direction. Each subclass fills its own eight vertices in
                // init.
                this.controllerSensorsPetalForms = new ComplexForm[length];
                // UP petal: vertices in pixels relative to the form's corner, bevelled on top with
                // the tip at the bottom. With scale 10 and the style set in initGameForms, the
                // frame is 0.5 pixels and the bevel 5 pixels.
                this.controllerSensorsPetalForms[0] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        // For example, with this.scale 10, shoulder is 20 and tipInset is 30. Each
                        // side then ends 20 units from the top, and the bottom edge starts 30 units
                        // in from each side.
                        float shoulder = this.scale * 2;
                        float tipInset = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = bevelSize + frameSize;

                        this.points[1][0] = bevelSize + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = realWidth - bevelSize - frameSize;
                        this.points[2][1] = frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = bevelSize + frameSize;

                        this.points[4][0] = realWidth - frameSize;
                        this.points[4][1] = shoulder - frameSize;

                        this.points[5][0] = realWidth - tipInset - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = tipInset + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = shoulder - frameSize;
                    }
                };
                // DOWN petal: a tip across the top from tipInset to width - tipInset, full width
                // from the shoulder down, and bevelled corners at the bottom.
                this.controllerSensorsPetalForms[1] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        float shoulder = this.scale * 3;
                        float tipInset = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = shoulder + frameSize;

                        this.points[1][0] = tipInset + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = realWidth - tipInset - frameSize;
                        this.points[2][1] = frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = shoulder + frameSize;

                        this.points[4][0] = realWidth - frameSize;
                        this.points[4][1] = realHeight - bevelSize - frameSize;

                        this.points[5][0] = realWidth - bevelSize - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = bevelSize + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = realHeight - bevelSize - frameSize;
                    }
                };
                // LEFT petal: bevelled on the left, full height for two units, then narrowing to a
                // tip on the right edge between tipInset and height - tipInset.
                this.controllerSensorsPetalForms[2] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        float shoulder = this.scale * 2;
                        float tipInset = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = bevelSize + frameSize;

                        this.points[1][0] = bevelSize + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = shoulder - frameSize;
                        this.points[2][1] = frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = tipInset + frameSize;

                        this.points[4][0] = realWidth - frameSize;
                        this.points[4][1] = realHeight - tipInset - frameSize;

                        this.points[5][0] = shoulder - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = bevelSize + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = realHeight - bevelSize - frameSize;
                    }
                };
                // RIGHT petal: a tip on the left edge, full height from three units in, and
                // bevelled corners on the right.
                this.controllerSensorsPetalForms[3] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        float shoulder = this.scale * 3;
                        float tipInset = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = shoulder + frameSize;

                        this.points[1][0] = tipInset + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = realWidth - bevelSize - frameSize;
                        this.points[2][1]= frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = bevelSize + frameSize;

                        this.points[4][0] = realWidth - frameSize;
                        this.points[4][1] = realHeight - bevelSize - frameSize;

                        this.points[5][0] = realWidth - bevelSize - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = tipInset + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = realHeight - shoulder - frameSize;

                    }
                };
                // These share the length of 4 with the petals.
                this.controllerSensorsContacts = new boolean[length];
                this.controllerSensorsContactsIds = new int[length];
                this.controllerIndicatorsCs = new int[length = 4][2];

                this.controllerRecordSensorCs = new int[2];
                this.controllerRecordIndicatorCs = new int[2];
                this.controllerRecordSensorContact = false;

                this.controlSensorCs = new int[2];
                this.controlSensorContact = false;
                // The control sensor is a 3 unit square.
                this.controlSensorSize = lengths[1] = 3;

                this.pauseSensorCs = new int[2];
                this.pauseIndicatorCs = new int[2];
                this.pauseSensorContact = false;
                this.pauseSensorLocked = false;

                this.sceneCs = new int[2];
                this.sceneFrameCs = new int[2];
                this.sceneFrameSizes = new int[2];
                // Frame bands are one unit thick, and the portals use the same thickness.
                this.sceneFrameThickness = lengths[1] = 1;
                this.portalCs = new int[2];
                this.portalSizes = new int[2][2];
            }

            /**
             * Places the five logo symbols at x 7, 9, 11, 12 and 14 on row 17 and fills their
             * rectangles, each inset by 4 frames.
             */
            void initIntroForms() {
                this.logoTitleFrameScale = 4;
                this.logoSymbolsCs[0][0] = this.introLogoX;
                this.logoSymbolsCs[1][0] = this.introLogoX + 2;
                this.logoSymbolsCs[2][0] = this.introLogoX + 4;
                this.logoSymbolsCs[3][0] = this.introLogoX + 5;
                this.logoSymbolsCs[4][0] = this.introLogoX + 7;

                for (int i = 0; i < this.logoSymbolsCs.length; ++i) {
                    this.logoSymbolsCs[i][1] = this.introLogoY;
                }

                // Each Form is a rectangle in whole units from its symbol's origin. For example,
                // (0, 0, 1, 3) is a bar one unit wide and three tall at the origin.
                this.logoSymbolsForms[0][0] = new Form(0, 0, 1, 3);
                this.logoSymbolsForms[0][1] = new Form(0, 1, 2, 1);
                this.logoSymbolsForms[0][2] = new Form(1, 1, 1, 2);
                this.logoSymbolsForms[1][0] = new Form(0, 1, 1, 2);
                this.logoSymbolsForms[1][1] = new Form(1, 1, 1, 2);
                this.logoSymbolsForms[1][2] =new Form(0, 1, 2, 1);
                this.logoSymbolsForms[2][0] = new Form(0, 0, 1, 3);
                this.logoSymbolsForms[3][0] = new Form(0, 1, 1, 3);
                this.logoSymbolsForms[3][1] = new Form(0, 1, 2, 1);
                this.logoSymbolsForms[3][2] = new Form(0, 2, 2, 1);
                this.logoSymbolsForms[4][0] = new Form(0, 1, 1, 2);
                this.logoSymbolsForms[4][1] = new Form(0, 2, 2, 1);
                this.logoSymbolsForms[4][2] = new Form(1, 1, 1, 3);

            }

//-----------------------------------------------------------
            void initMenuForms() {
                // Sets the menu positions and title shapes. It runs when the channel turns to
                // MENU, so the positions that depend on side reflect the side at that moment.
                titleFrameScale = 6;
                // Title slots start at (2,5) and sit five units apart.
                titleCs[0][0] = menuTitleX;
                titleCs[0][1] = menuTitleY;
                for (int i = 1; i <= 3; i++) {
                    titleCs[i][0] = titleCs[i - 1][0] + 5;
                    titleCs[i][1] = titleCs[i - 1][1];
                }
                //рамка
                //1 слот
                titleSymbols[0][0] = new Form(0, 0, 3, 1);
                titleSymbols[0][1] = new Form(1, 0, 1, 3);
                //2 слот
                titleSymbols[1][0] = new Form(0, 0, 3, 1);
                titleSymbols[1][1] = new Form(0, 1, 3, 1);
                titleSymbols[1][2] = new Form(0, 0, 1, 3);
                titleSymbols[1][3] = new Form(2, 0, 1, 3);
                //3 слот
                titleSymbols[2][0] = new Form(0, 0, 3, 1);
                titleSymbols[2][1] = new Form(0, 1, 3, 1);
                titleSymbols[2][2] = new Form(0, 0, 1, 3);
                titleSymbols[2][3] = new Form(2, 0, 1, 2);
                //4 слот
                titleSymbols[3][0] = new Form(0, 0, 3, 1);
                titleSymbols[3][1] = new Form(0, 1, 2, 1);
                titleSymbols[3][2] = new Form(0, 2, 3, 1);
                titleSymbols[3][3] = new Form(0, 0, 1, 3);
                //заставка
                //рядок 1
                titleSymbolsTapeCs[0][0] = menuTitleX;
                titleSymbolsTapeCs[0][1] = menuTitleY;
                // TAPE letters start at x 2, five units apart: 2, 7, 12 and 17, on row 5.
                for (int i = 1; i <= 3; i++) {
                    titleSymbolsTapeCs[i][0] = titleSymbolsTapeCs[i - 1][0] + 5;
                    titleSymbolsTapeCs[i][1] = menuTitleY;
                }
                //рядок 2
                titleSymbolsPlayerCs[0][0] = menuTitleX;
                // The PLAYER row is three units lower, at y 8, with letters three units apart: 2,
                // 5, 8, 11, 14 and 17.
                titleSymbolsPlayerCs[0][1] = menuTitleY + 3;
                for (int i = 1; i <= 5; i++) {
                    titleSymbolsPlayerCs[i][0] = titleSymbolsPlayerCs[i - 1][0] + 3;
                    titleSymbolsPlayerCs[i][1] = menuTitleY + 3;
                }
                //расположение элементов каждой заставки
                //рядок 1
                //1 слот
                titleSymbolsTapeForms[0][0] = new Form(1, 0, 1, 3);
                // The first letter pairs a 1 by 3 bar at x 1 with a 3 by 1 bar along the top.
                titleSymbolsTapeForms[0][1] = new Form(0, 0, 3, 1);
                //2 слот
                titleSymbolsTapeForms[1][0] = new Form(0, 0, 1, 3);
                titleSymbolsTapeForms[1][1] = new Form(2, 0, 1, 3);
                titleSymbolsTapeForms[1][2] = new Form(0, 0, 3, 1);
                titleSymbolsTapeForms[1][3] = new Form(0, 1, 3, 1);

                //3 слот
                titleSymbolsTapeForms[2][0] = new Form(0, 0, 1, 3);
                titleSymbolsTapeForms[2][1] = new Form(0, 0, 3, 1);
                titleSymbolsTapeForms[2][2] = new Form(0, 1, 3, 1);
                titleSymbolsTapeForms[2][3] = new Form(2, 0, 1, 2);

                //4 слот
                titleSymbolsTapeForms[3][0] = new Form(0, 0, 1, 3);
                titleSymbolsTapeForms[3][1] = new Form(0, 0, 3, 1);
                titleSymbolsTapeForms[3][2] = new Form(0, 1, 3, 1);
                titleSymbolsTapeForms[3][3] = new Form(0, 2, 3, 1);

                //рядок 2
                //1 слот
                titleSymbolsPlayerForms[0][0] = new Form(0, 0, 1, 3);
                titleSymbolsPlayerForms[0][1] = new Form(2, 0, 1, 2);
                titleSymbolsPlayerForms[0][2] = new Form(0, 0, 3, 1);
                titleSymbolsPlayerForms[0][3] = new Form(0, 1, 3, 1);
                //2 слот
                titleSymbolsPlayerForms[1][0] = new Form(0, 0, 1, 3);
                titleSymbolsPlayerForms[1][1] = new Form(0, 2, 3, 1);
                //3 слот
                titleSymbolsPlayerForms[2][0] = new Form(0, 0, 1, 3);
                titleSymbolsPlayerForms[2][1] = new Form(2, 0, 1, 3);
                titleSymbolsPlayerForms[2][2] = new Form(0, 0, 3, 1);
                titleSymbolsPlayerForms[2][3] = new Form(0, 1, 3, 1);
                //4 слот
                titleSymbolsPlayerForms[3][0] = new Form(0, 0, 1, 2);
                titleSymbolsPlayerForms[3][1] = new Form(2, 0, 1, 2);
                titleSymbolsPlayerForms[3][2] = new Form(0, 1, 3, 1);
                titleSymbolsPlayerForms[3][3] = new Form(1, 1, 1, 2);
                //5 слот
                titleSymbolsPlayerForms[4][0] = new Form(0, 0, 1, 3);
                titleSymbolsPlayerForms[4][1] = new Form(0, 0, 3, 1);
                titleSymbolsPlayerForms[4][2] = new Form(0, 1, 3, 1);
                titleSymbolsPlayerForms[4][3] = new Form(0, 2, 3, 1);
                //6 слот
                titleSymbolsPlayerForms[5][0] = new Form(0, 0, 1, 3);
                titleSymbolsPlayerForms[5][1] = new Form(0, 0, 3, 1);
                titleSymbolsPlayerForms[5][2] = new Form(2, 0, 1, 2);

                //счетчик очков рекорда
                highScoreDigitsCs[0][0] = menuHighScoreX + 4;
                // Ones digit at x 12, tens at 10 and hundreds at 8, all on row 13. initGameForms
                // writes the game positions into the same array.
                highScoreDigitsCs[1][0] = menuHighScoreX + 2;
                highScoreDigitsCs[2][0] = menuHighScoreX;
                highScoreDigitsCs[0][1] = highScoreDigitsCs[1][1] = highScoreDigitsCs[2][1] = menuHighScoreY;

                speedSwitchSensorsCs[0][0] = menuSpeedSwitchX;
                // Speed sensors at (8,21) and (12,21).
                speedSwitchSensorsCs[1][0] = speedSwitchSensorsCs[0][0] + 4;
                speedSwitchSensorsCs[0][1] = speedSwitchSensorsCs[1][1] = menuSpeedSwitchY;
                speedSwitchSensorsContacts[0] = false;
                speedSwitchSensorsContacts[1] = false;

                // Anchor sensor at (10,25).
                anchorSwitchSensorCs[0] = menuAnchorSwitchX;
                anchorSwitchSensorCs[1] = menuAnchorSwitchY;
                anchorSwitchSensorContact = false;

                //side
                sideSwitchSensorsCs[2][0] = menuSideSwitchX;
                // Side slots 2 and 3 at (8,25) and (12,25).
                sideSwitchSensorsCs[3][0] = sideSwitchSensorsCs[2][0] + 4;
                sideSwitchSensorsCs[2][1] = sideSwitchSensorsCs[3][1] = menuSideSwitchY;
                sideSwitchSensorsContacts[2] = false;
                sideSwitchSensorsContacts[3] = false;

                //color
                colorSwitchSensorsCs[0][0] = menuColorSwitchX;
                // Colour slots at x 6, 10 and 14 on row 17.
                colorSwitchSensorsCs[1][0] = colorSwitchSensorsCs[0][0] + 4;
                colorSwitchSensorsCs[2][0] = colorSwitchSensorsCs[0][0] + 8;
                colorSwitchSensorsCs[0][1] = colorSwitchSensorsCs[1][1] = colorSwitchSensorsCs[2][1] = menuColorSwitchY;
                //color
                for (int i = 0; i <= 2; i++) {
                    colorSwitchSensorsContacts[i] = false;
                }

                //направление и запись
                controllerDirectImageCs[0][0] = menuDirectAnchorX[0];
                // Preview positions, taken from the per-side anchors set in loadMenu.
                controllerDirectImageCs[0][1] = menuDirectAnchorY[0];
                controllerDirectImageCs[1][0] = menuDirectAnchorX[1];
                controllerDirectImageCs[1][1] = menuDirectAnchorY[1];

                controllerRecordImageCs[0][0] = menuRecordAnchorX[0];
                controllerRecordImageCs[0][1] = menuRecordAnchorY[0];
                controllerRecordImageCs[1][0] = menuRecordAnchorX[1];
                controllerRecordImageCs[1][1] = menuRecordAnchorY[1];

                //terminate
                terminateSensorCs[0] = menuTerminateX;
                // Terminate sensor at (19,33).
                terminateSensorCs[1] = menuTerminateY;
                terminateSensorContact = false;
                //vibro
                vibroSensorCs[0] = menuVibroX;
                // Vibro sensor at (1,33).
                vibroSensorCs[1] = menuVibroY;
                vibroSensorContact = false;
                //control
                controlSensorCs[0] = (side == LEFT ? (menuControlX + 12) :
                        (menuControlX + 5));
                // Control at x 13 for side LEFT or x 6 otherwise, on row 29.
                controlSensorCs[1] = menuControlY;
                controlSensorContact = false;
            }

            /**
             * Plays at the music stream's current volume as a fraction of its maximum, on both
             * channels, with priority 1, no loop and normal rate. Example: volume 7 of 15 plays at
             * 0.47.
             */
            void playSound(int sound) {
                float mediaVol=((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                soundPool.play(sound,mediaVol,mediaVol,1,0,1f);
            }

            int loadValue(String key) {
                // Missing keys read as 0.
                return sharedPreferences.getInt(key, 0);
            }

            /**
             * commit writes on the calling thread, here the game thread, and returns once the
             * value is stored.
             */
            void saveValue(int value,String key) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }




            /**
             * Picks a free cell for the next point. It tries one random guess first. If the chain
             * covers that cell, it picks uniformly among all free cells.
             */
            void findNewPoint () {

                for(int i=0;i<gameSceneHeight;i++) {
                    // Marks every cell free, then clears the cells under the chain.
                    for (int j = 0; j < gameSceneWidth; j++) gamePointsAvailableMask[j][i] = 1;
                }
                for(int i=0; i<gameActorLength; i++) {
                    int x=(int)gameActorXTape.get(i);
                    int y=(int)gameActorYTape.get(i);
                    gamePointsAvailableMask[x][y]=0;
                }

                gamePointX=random.nextInt(gameSceneWidth);
                gamePointY=random.nextInt(gameSceneHeight);

                // A guess on a free cell is accepted at once.
                if(gamePointsAvailableMask[gamePointX][gamePointY]==1) return;

                gamePointsAvailableXTape.clean();
                gamePointsAvailableYTape.clean();

                // Free cells are listed row by row into the two tapes, which have room for all 63
                // cells.
                for(int i=0;i<gameSceneHeight;i++) {
                    for (int j = 0; j < gameSceneWidth; j++) {
                        if(gamePointsAvailableMask[j][i]==1) {
                            gamePointsAvailableXTape.putLast(j);
                            gamePointsAvailableYTape.putLast(i);
                        }
                    }
                }

                int amount=gamePointsAvailableXTape.itemsAmount;
                // Random index into the list of free cells.
                int node=random.nextInt(amount);
                gamePointX=(int)gamePointsAvailableXTape.get(node);
                gamePointY=(int)gamePointsAvailableYTape.get(node);
            }

            /**
             * Contacts taken during the intro are dropped, and record still asks for a redraw.
             */
            void introRecord (Contact contact)  {

            }

            /**
             * Sets every game position for the current side and rebuilds the petal forms and masks
             * at the current scale. It runs each time the channel turns to GAME.
             */
            void initGameForms() {

                // Score digits from right to left: ones at x 19, tens at 17 and hundreds at 15, on
                // row 1.
                scoreDigitsCs[0][0]=gameScoreX+4;
                scoreDigitsCs[0][1]=gameScoreY;
                scoreDigitsCs[1][0]=gameScoreX+2;
                scoreDigitsCs[1][1]=gameScoreY;
                scoreDigitsCs[2][0]=gameScoreX;
                scoreDigitsCs[2][1]=gameScoreY;

                // High score digits at x 5, 3 and 1. gamePlayback shifts them left for leading
                // zeros. These positions replace the menu's values in the same array.
                highScoreDigitsCs[0][0]=gameHighScoreX+4;
                highScoreDigitsCs[0][1]=gameHighScoreY;
                highScoreDigitsCs[1][0]=gameHighScoreX+2;
                highScoreDigitsCs[1][1]=gameHighScoreY;
                highScoreDigitsCs[2][0]=gameHighScoreX;
                highScoreDigitsCs[2][1]=gameHighScoreY;

                // Points indicator at (8,1), with its ones digit at 12 and its tens at 10.
                pointsIndicatorCs[0]=gamePointsX;
                pointsIndicatorCs[1]=gamePointsY;

                pointsDigitsCs[0][0]=gamePointsX+4;
                pointsDigitsCs[0][1]=gamePointsY;
                pointsDigitsCs[1][0]=gamePointsX+2;
                pointsDigitsCs[1][1]=gamePointsY;

                sceneCs[0]=gameSceneX;
                sceneCs[1]=gameSceneY;
                sceneWidth=gameSceneWidth*gameSceneScale;
                sceneHeight=gameSceneHeight*gameSceneScale;

                // The pause sensor covers the scene: 18 by 14 units from (2,5).
                pauseSensorCs[0]=gamePauseX;
                pauseSensorCs[1]=gamePauseY;
                pauseSensorWidth=gameSceneWidth*gameSceneScale;
                pauseSensorHeight=gameSceneHeight*gameSceneScale;
                // The pause indicator sits 3 units up from the bottom edge. On side LEFT it is at the
                // left edge; otherwise it is 3 units in from the right.
                pauseIndicatorCs[0]=side!=LEFT?gamePauseX+pauseSensorWidth-3:gamePauseX;
                // For side RIGHT the indicator lands at (17,16).
                pauseIndicatorCs[1]=gamePauseY+pauseSensorHeight-3;
                pauseSensorContact=false;

                sceneFrameCs[0]=gameSceneFrameX;
                sceneFrameCs[1]=gameSceneFrameY;

                sceneFrameSizes[0]=gameSceneFrameWidth;
                sceneFrameSizes[1]=gameSceneFrameHeight;
                // Side portals are one unit wide and one cell (2 units) tall. Top and bottom
                // portals are the other way round.
                portalSizes[0][0]=sceneFrameThickness;
                portalSizes[0][1]=gameSceneScale;
                portalSizes[1][0]=gameSceneScale;
                portalSizes[1][1]=sceneFrameThickness;

                // Every side other than LEFT shifts the direction controller 9 units to the right.
                // The switch sensors, record sensor and control sensor use the same kind of
                // side-dependent offset.
                controllerSwitchAnchorCs[0]=side==LEFT?gameDirectActorControllerX+5:gameDirectActorControllerX+5+9;
                // The anchor is the centre cell of the petal cross: (15,26) for side RIGHT and
                // (6,26) for LEFT.
                controllerSwitchAnchorCs[1]=gameDirectActorControllerY+5;

                // UP and DOWN petals are 7 wide and 5 tall, and LEFT and RIGHT petals are 5 wide
                // and 7 tall.
                controllerSwitchSensorsSizes[0][0]=controllerSwitchSensorsSizes[1][0]=7;
                controllerSwitchSensorsSizes[0][1]=controllerSwitchSensorsSizes[1][1]=5;

                controllerSwitchSensorsSizes[2][0]=controllerSwitchSensorsSizes[3][0]=5;
                controllerSwitchSensorsSizes[2][1]=controllerSwitchSensorsSizes[3][1]=7;

                controllerSwitchSensorWidth=7;controllerSwitchSensorHeight=5;

                // Example for side RIGHT, with offset 9: UP at (12,21), DOWN at (12,27), LEFT at
                // (10,23) and RIGHT at (16,23), around the anchor at (15,26).
                int gameDirectActorControllerOffset=side==LEFT?0:9;
                // Zero, so the petal forms get exactly the sensor sizes.
                int petalCsFactor=0;

                controllerSwitchSensorsCs[0][0]=gameDirectActorControllerX+2+gameDirectActorControllerOffset;
                controllerSwitchSensorsCs[0][1]=gameDirectActorControllerY;

                controllerSwitchSensorsCs[1][0]=gameDirectActorControllerX+2+gameDirectActorControllerOffset;
                controllerSwitchSensorsCs[1][1]=gameDirectActorControllerY+6;

                controllerSwitchSensorsCs[2][0]=gameDirectActorControllerX+0+gameDirectActorControllerOffset;
                controllerSwitchSensorsCs[2][1]=gameDirectActorControllerY+2;

                controllerSwitchSensorsCs[3][0]=gameDirectActorControllerX+6+gameDirectActorControllerOffset;
                controllerSwitchSensorsCs[3][1]=gameDirectActorControllerY+2;

                for(int i=0; i<4; i++) controllerSwitchSensorsContacts[i]=false;

                // Indicator positions inside each petal, derived from the petal corners.
                controllerSwitchIndicatorsCs[0][0]=controllerSwitchSensorsCs[0][0]+2;
                controllerSwitchIndicatorsCs[0][1]=controllerSwitchSensorsCs[0][1];

                controllerSwitchIndicatorsCs[1][0]=controllerSwitchSensorsCs[1][0]+2;
                controllerSwitchIndicatorsCs[1][1]=controllerSwitchSensorsCs[1][1]+2;

                controllerSwitchIndicatorsCs[2][0]=controllerSwitchSensorsCs[2][0];
                controllerSwitchIndicatorsCs[2][1]=controllerSwitchSensorsCs[2][1]+2;

                controllerSwitchIndicatorsCs[3][0]=controllerSwitchSensorsCs[3][0]+2;
                controllerSwitchIndicatorsCs[3][1]=controllerSwitchSensorsCs[3][1]+2;

                // setForm converts the grid box to pixels with the current scale, so the masks
                // built below match this scale only.
                controllerSensorsPetalForms[0].setForm(controllerSwitchSensorsCs[0][0],gameDirectActorControllerY,
                        controllerSwitchSensorsSizes[0][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[0][1]+(2*petalCsFactor),scale);
                controllerSensorsPetalForms[1].setForm(controllerSwitchSensorsCs[1][0],gameDirectActorControllerY+6,
                        controllerSwitchSensorsSizes[1][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[1][1]+(2*petalCsFactor),scale);

                controllerSensorsPetalForms[2].setForm(controllerSwitchSensorsCs[2][0],gameDirectActorControllerY+2,
                        controllerSwitchSensorsSizes[2][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[2][1]+(2*petalCsFactor),scale);

                controllerSensorsPetalForms[3].setForm(controllerSwitchSensorsCs[3][0],gameDirectActorControllerY+2,
                        controllerSwitchSensorsSizes[3][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[3][1]+(2*petalCsFactor),scale);

                // The order matters: setStyle gives init the frame and bevel, init computes the
                // vertices, and makeMask rasterises them.
                for(int i=0; i<4; i++) {
                    // Frame scale 1 and bevel scale 2 for every petal.
                    controllerSensorsPetalForms[i].setStyle(frame,1,bevel,2);
                    controllerSensorsPetalForms[i].init();
                    controllerSensorsPetalForms[i].makeMask();
                }

                // The record sensor is a 5 by 5 unit square.
                controllerRecordSensorWidth=controllerRecordSensorHeight=5;

                // The record sensor sits on the side opposite the petals: x 13 for side LEFT, x 4
                // otherwise, on row 23.
                controllerRecordSensorCs[0]=side==LEFT?gameRecordX+3+9:gameRecordX+3;
                controllerRecordSensorCs[1]=gameRecordY+2;
                controllerRecordSensorContact=false;

                // Its indicator sits one unit in from the sensor's corner.
                controllerRecordIndicatorCs[0]=side==LEFT?gameRecordX+4+9:gameRecordX+4;
                controllerRecordIndicatorCs[1]=gameRecordY+3;

                // Control sensor at x 13 for side LEFT or x 6 otherwise, on row 29.
                controlSensorCs[0]=side==LEFT?gameControlX+3+9:gameControlX+3+2;
                controlSensorCs[1]=gameControlY;
                controlSensorContact=false;


            }

            void loadBackground() {

            }
        }
    }

    /**
     * Контакт с экраном.
     */
    static class Contact {
        /**
         * Raw pixel coordinates from the MotionEvent. The sensors compare them with pixel edges
         * computed by the factory.
         */
        float x, y;     // координаты
        /**
         * The count of touches held before a press, or after a release, as assigned by
         * ContactsTape.
         */
        int index;      // за какой по счету он установлен
        int id;         // системный идентификатор касания
        int state;      // состояние

        // константы состояний
        static final int CLOSED = 0;
        /**
         * A press is stored as CLOSED and a release as OPENED.
         */
        static final int OPENED = 1;

        /**
         * Leaves index and id at 0.
         */
        public Contact(float x, float y, int state) {
            this.x = x;
            this.y = y;
            this.state = state;
        }

        public Contact(float x, float y, int index, int id, int state) {
            this.x = x;
            this.y = y;
            this.index = index;
            this.id = id;
            this.state = state;
        }

    }

    /**
     * Fixed ring buffer of contacts between the UI thread and the game thread, plus a count of the
     * touches currently held.
     */
    static class ContactsTape {

        /**
         * At most two touches are tracked as held, and a third press is refused.
         */
        static final int AMOUNT_CONTACTS_MAX=2;
        int closedContactsAmount;
        int contactsAmount=0;
        Contact [] contacts;
        private int firstContactIndex=0;
        private int nextContactIndex=0;

        ContactsTape(int tapeLength) {
            contacts=new Contact[tapeLength];
            closedContactsAmount=0;
        }

        /**
         * Appends a contact. It refuses null, a full tape, and a press that would take the last
         * free slot, which is kept for a release. Example with 32 slots and 31 used: a press is
         * refused and a release is stored.
         */
        boolean put(Contact contact) {
            if(contact==null) return false;
            boolean tapeRoom=contactsAmount<contacts.length;
            boolean toFillTape=((contactsAmount+1)==contacts.length)&(contact.state==Contact.CLOSED);
            if(!tapeRoom|toFillTape) return false;
            contacts[nextContactIndex]=contact;
            nextContactIndex++;
            contactsAmount++;
            // Wraps the write index back to slot 0.
            if(nextContactIndex>=contacts.length) nextContactIndex=0;
            return true;
        }

        /**
         * Removes and returns the oldest contact and clears its slot, or returns null when the
         * tape is empty.
         */
        Contact take() {
            if(contactsAmount<=0) return null;
            Contact contact=contacts[firstContactIndex];
            contacts[firstContactIndex]=null;
            firstContactIndex++;
            contactsAmount--;
            if(firstContactIndex>=contacts.length) firstContactIndex=0;
            return contact;
        }

        /**
         * The first held touch gets index 0 and the second gets 1. The count rises before put, so
         * it rises even when the tape refuses the contact.
         */
        boolean putClosedContact(float x,float y,int id) {
            if(((closedContactsAmount+1)>AMOUNT_CONTACTS_MAX)) return false;
            int index=closedContactsAmount++;
            return put(new Contact(x,y,index,id,Contact.CLOSED));
        }

        /**
         * A release with no held touch is refused. Otherwise the index is the count after this
         * release, so the last finger up gets 0.
         */
        boolean putOpenedContact(float x,float y,int id) {
            if(((closedContactsAmount-1)<0)) return false;
            closedContactsAmount--;
            int index=closedContactsAmount;
            return put(new Contact(x,y,index,id,Contact.OPENED));
        }

        /**
         * Called on the final ACTION_UP.
         */
        void resetIndexes() {
            closedContactsAmount=0;
        }

    }

    /**
     * Fixed-capacity ring of objects, addressed by logical index from the first item. The game
     * uses it as a queue at both ends and as an indexed array.
     */
    static class Tape {

        Object[] items;
        private int firstItemIndex=0;
        private int nextItemIndex=0;
        int itemsAmount=0;

        Tape(int tapeLength) {
            items=new Object[tapeLength];
            itemsAmount=0;
        }

        /**
         * Prepends by stepping the start index back, with wrap-around. null and a full tape are
         * refused with false.
         */
        boolean putFirst(Object object) {

            if(object==null) return false;

            boolean tapeRoom=itemsAmount+1<=items.length;

            if(!tapeRoom) return false;

            firstItemIndex--;
            itemsAmount++;
            if(firstItemIndex<0) firstItemIndex=items.length-1;
            items[firstItemIndex]=object;

            return true;
        }

        /**
         * Appends at the write index, which then moves on with wrap-around.
         */
        boolean putLast(Object object) {

            if(object==null) return false;
            boolean tapeRoom=itemsAmount+1<=items.length;

            if(!tapeRoom) return false;

            items[nextItemIndex]=object;
            nextItemIndex++;
            itemsAmount++;
            if(nextItemIndex>=items.length) nextItemIndex=0;

            return true;
        }

        /**
         * Removes and returns the first item, or returns null when the tape is empty.
         */
        Object takeFirst() {
            if(itemsAmount<=0) return null;
            Object object=items[firstItemIndex];
            items[firstItemIndex]=null;
            itemsAmount--;
            firstItemIndex++;
            if(firstItemIndex>=items.length) firstItemIndex=0;
            return object;
        }

        /**
         * Steps the write index back to the last item, clears that slot and returns the item.
         * Returns null when the tape is empty.
         */
        Object takeLast() {
            if(itemsAmount<=0) return null;
            itemsAmount--;
            nextItemIndex--;
            if(nextItemIndex<0) {
                nextItemIndex=items.length-1;
            }
            Object object=items[nextItemIndex];
            items[nextItemIndex]=null;
            return object;
        }

        /**
         * Returns the item at a logical index from the first item, or null when the tape is empty
         * or the index is not below itemsAmount.
         */
        Object get(int index) {
            if(!(itemsAmount>0)) return null;
            if(!(index<itemsAmount)) return null;
            // Example with capacity 5, first item in slot 3 and index 3: 3 + 3 = 6 wraps to slot
            // 1.
            int itemIndex=firstItemIndex+index;
            if(itemIndex>=items.length) itemIndex=itemIndex-items.length;
            return items[itemIndex];
        }

        /**
         * Replaces an item. The value comes first and the index second. Returns false for null or
         * for an index not below itemsAmount.
         */
        boolean set(Object object,int index) {
            if(object==null) return false;
            if(!(itemsAmount>0)) return false;
            if(!(index<itemsAmount)) return false;
            int itemIndex=firstItemIndex+index;
            if(itemIndex>=items.length) itemIndex=itemIndex-items.length;
            items[itemIndex]=object;
            return true;
        }

        boolean isFull() {
            return itemsAmount==items.length;
        }

        boolean isClear() {
            return itemsAmount==0;
        }

        /**
         * Empties the tape and gives it a new array of the same capacity.
         */
        void clean() {
            itemsAmount=0;
            firstItemIndex=0;
            nextItemIndex=0;
            items=new Object[items.length];
        }
    }

    /**
     * Form with a pixel-space polygon and a bitmap mask for hit tests. The calls go in this order:
     * setForm, setStyle, init (whose vertices subclasses fill in), then makeMask.
     */
    static class ComplexForm extends Form {

        static final int X=0,Y=1;

        float[][] points=null;
        int pointsAmount=0;

        /**
         * Frame and bevel in grid units, with their multipliers, set by setStyle.
         */
        float frame,bevel,frameScale,bevelScale;

        Bitmap mask=null;

        /**
         * Pixel versions of x, y, width and height, each equal to the unit value times scale.
         */
        float realX=0f,realY=0f,realWidth=0f,realHeight=0f,scale=0f;

        /**
         * Sets only the vertex count. setForm must follow before init.
         */
        ComplexForm(int pointsAmount) {
            super();
            this.pointsAmount=pointsAmount;
        }

        ComplexForm(int x,int y,int width,int height,float scale) {
            super(x,y,width,height);
            this.scale=scale;
            this.realX=x*scale;
            this.realY=y*scale;
            this.realWidth=width*scale;
            this.realHeight=height*scale;
        }

        /**
         * Example with scale 10: a 7 by 5 form at (12,21) gets realX 120, realY 210, realWidth 70
         * and realHeight 50.
         */
        void setForm(int x,int y,int width,int height,float scale) {
            this.x=x;
            this.y=y;
            this.width=width;
            this.height=height;
            this.scale=scale;
            this.realX=x*scale;
            this.realY=y*scale;
            this.realWidth=width*scale;
            this.realHeight=height*scale;
        }

        void setStyle(float frame,float frameScale,float bevel,float bevelScale) {
            this.frame=frame;
            this.frameScale=frameScale;
            this.bevel=bevel;
            this.bevelScale=bevelScale;
        }

        /**
         * Recomputes the pixel box. Subclasses call it first and then fill in points.
         */
        void init() {
            this.realX=x*scale;
            this.realY=y*scale;
            this.realWidth=width*scale;
            this.realHeight=height*scale;
        }

        /**
         * Draws the closed polygon in black into a transparent bitmap the size of the form,
         * truncated to whole pixels. The points must already exist.
         */
        void makeMask () {
            mask=Bitmap.createBitmap((int)realWidth,(int)realHeight, Bitmap.Config.ARGB_8888);
            mask.eraseColor(Color.TRANSPARENT);
            Path path = new Path();
            path.reset();
            path.moveTo(points[0][ComplexForm.X],points[0][ComplexForm.Y]);
            for(int i=1; i<pointsAmount; i++) {
                path.lineTo(points[i][ComplexForm.X],points[i][ComplexForm.Y]);
            }
            path.close();
            Canvas canvas = new Canvas(mask);
            Paint paint=new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawPath(path,paint);
        }

    }

    /**
     * Rectangle in whole grid units. In the logo and title it is relative to its symbol's origin.
     */
    static class Form {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        Form() { }

        Form(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
