package com.jalverex.android.tapeplayer;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Plain position and size holder. The empty constructor leaves every value at zero.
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

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * record, play and playback are only ever set to true here. load, record, play and
         * playback do nothing in this class.
         */
        class Game {
            boolean record;
            boolean play;
            boolean playback;

            void enableRecord() {
                record = true;
            }

            void enablePlay() {
                play = true;
            }

            void enablePlayback() {
                playback = true;
            }

            void load() {
            }

            void record() {
            }

            void play() {
            }

            void playback() {
            }
        }

        /**
         * Holds the drawing and hit-test helpers. Canvas, paint, colorPaint and path must be set
         * before any call. left, top, right and bottom are scratch fields that every call
         * overwrites, so after a call they describe the last box it computed.
         */
        class Factory {
            Paint paint;
            Paint colorPaint;
            Path path;
            float left;
            float top;
            float right;
            float bottom;
            Canvas canvas;
            float scale;
            float frame;
            float bevel;
            float border;
            float offsetX;
            float offsetY;

            /**
             * Coordinates are in unscaled units. Each side is pulled in by frame * scale. With x
             * 10, width 20, scale 2 and frame 1, the rectangle runs from 22 to 58 before offsetX
             * is added.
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
             * Points are already in pixels relative to realX and realY, and scale is not applied.
             * points[0] is always read, so the form needs at least one point. Only the first
             * pointsAmount entries are used.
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
             * Draws an octagon with each corner cut by bevel * scale. If that cut exceeds half of
             * the inset side, the edges cross and the fill folds over itself.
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

            void drawBevelRect(int x, int y, int width, int height, int color) {
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                float scaledX = x * scale;
                float scaledY = y * scale;
                // Unlike the square overload, this one folds offsetX and offsetY into the stored
                // left and top fields. Anything reading those fields afterwards gets screen
                // coordinates here and offset-free ones there.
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
             * The corner cut is multiplied by bevelMultiplier, so a multiplier of 0 gives a plain
             * rectangle.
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
             * Grows the box outward by the frame inset instead of shrinking it. The cut is 1.2
             * times the bevel, so bevel 5 at scale 2 gives 10 and then 12.
             */
            void drawBevelRectOut(int x, int y, int size, int color) {
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                Math.sqrt(2.0);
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
             * Extends the inset square by border * scale on every side, so it surrounds a
             * same-sized drawBevelRect.
             */
            void drawBorderBevelRect(int x, int y, int size, int color) {
                float borderSize = border * scale;
                float inset = frame * scale;
                float bevelSize = bevel * scale;
                float sqrt2 = (float) Math.sqrt(2.0);
                float bevelWithBorder = bevelSize + borderSize;
                // The diagonal excess is (√2 − 1)(bevel + border), and 60% of it is taken back
                // from the cut. With bevelSize 10 and borderSize 4 that gives 14 − 0.6 × 5.80 ≈
                // 10.52, so the cut is about 0.75 of bevel plus border for any input.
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
             * Same shape as the overload above, filled with the given alpha.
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
                // setAlpha must come after setColor, because setColor replaces the alpha with the
                // color's own alpha channel. The other bevel methods reset alpha, because this
                // method leaves it changed on the shared paint.
                paint.setAlpha(alpha);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }

            /**
             * x and y are the top-left of the bounding square. The radius shrinks by
             * frameMultiplier frames; for example size 20 at scale 2 gives radius 20, minus 2 for
             * frame 1 and multiplier 1.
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
                // The four bands reuse left, top, right and bottom from the band drawn before
                // them: top band, then left, then right, then bottom. Reordering these statements
                // changes which edges each band inherits.
                float innerLeft = left = originX + inset;
                top = originY + inset;
                float outerRight = width * scale + originX;
                float innerRight = right = outerRight - inset;
                // Each band is thickness * scale deep minus the inset on both sides. When
                // thickness * scale is not more than twice the inset, the rectangles are empty and
                // nothing is drawn.
                bottom = originY + bandSize - inset;
                canvas.drawRect(left, top, right, bottom, colorPaint);
                right = originX + bandSize - inset;
                float outerBottom = originY + height * scale;
                bottom = outerBottom - inset;
                canvas.drawRect(left, top, right, bottom, colorPaint);
                // The right band spans the same rows as the left band, and the bottom band then
                // spans innerLeft to innerRight, so the bands overlap at the corners.
                left = outerRight + inset - bandSize;
                right = innerRight;
                canvas.drawRect(left, top, right, bottom, colorPaint);
                left = innerLeft;
                top = outerBottom + inset - bandSize;
                canvas.drawRect(left, top, right, bottom, colorPaint);
            }

            /**
             * The hit box is the full scaled square without the frame inset used when drawing.
             * Comparisons are strict, so a touch exactly on an edge misses. The non-short-circuit
             * & evaluates every comparison.
             */
            boolean checkArea(float touchX, float touchY, int x, int y, int size) {
                float sideLength = size * scale;
                left = x * scale + offsetX;
                top = y * scale + offsetY;
                right = left + sideLength;
                bottom = top + sideLength;
                return touchX > left & touchX < right & (touchY > top & touchY < bottom);
            }

            boolean checkArea(float touchX, float touchY, int x, int y, int width, int height) {
                left = x * scale + offsetX;
                top = y * scale + offsetY;
                right = width * scale + left;
                bottom = top + height * scale;
                return touchX > left & touchX < right & (touchY > top & touchY < bottom);
            }

            /**
             * The touch is converted into the mask's pixel space by removing the form's position
             * and the view offset.
             */
            boolean senseComplexFormArea(float touchX, float touchY, ComplexForm form) {
                float localX = touchX - form.realX - offsetX;
                float localY = touchY - form.realY - offsetY;
                // A cast truncates toward zero, so touches just left of or above the form land on
                // 0. The strict "> 0" rejects them, along with the mask's first row and column.
                int pixelX = (int) localX;
                int pixelY = (int) localY;
                // getPixel needs coordinates inside the bitmap, so the mask must be at least
                // realWidth by realHeight. The exact compare means semi-transparent or
                // anti-aliased pixels never count as hits.
                boolean inside = pixelX > 0 && pixelX < (int) form.realWidth
                        && pixelY > 0 && pixelY < (int) form.realHeight;
                // Opaque black pixels of the mask belong to the form
                return inside && form.mask.getPixel(pixelX, pixelY) == 0xFF000000;
            }
        }

        class TapePlayerGame extends Game {

            /**
             * Each line pairs two unrelated groups under one declaration, so P and LOGO_H share a
             * line but not a meaning.
             */
            static final int P = 2, LOGO_H = 0;
            static final int A = 1, LOGO_A = 1;
            static final int T = 0, LOGO_L = 2;
            static final int E = 3, LOGO_F = 3;

            /**
             * The indices follow the order T, A, P, E, not the order the letters are spelled in.
             */
            static final int TAPE_T = 0;
            static final int TAPE_P = 2;
            static final int TAPE_E = 3;
            static final int TAPE_A = 1;

            static final int LOGO_4 = 4;

            /**
             * L comes before A, so the indices do not follow the spelling of the word.
             */
            static final int PLAYER_P = 0;
            static final int PLAYER_A = 2;
            static final int PLAYER_L = 1;
            static final int PLAYER_Y = 3;
            static final int PLAYER_E = 4;
            static final int PLAYER_R = 5;


            MainActivity mainActivity;

            Factory factory;

            SurfaceHolder surfaceHolder;
            Resources resources;
            SharedPreferences sharedPreferences;

            Vibrator vibrator;
            AudioManager audioManager;

            SoundPool soundPool;

            Display display;

            float radius;
            Random random;

            long playStartTime, playEndTime;

            int channel, previousChannel;

            // Scene and area
            int sceneWidth, sceneHeight;
            int sceneCs[];

            // Scene frames
            int sceneFrameCs[];
            int sceneFrameSizes[];
            int sceneFrameThickness;

            float formatWidth, formatHeight;
            float previousFormatWidth, previousFormatHeight;

            // Scene
            int gameSceneX, gameSceneY;
            int gameSceneWidth, gameSceneHeight;

            int portalSizes[][];
            int portalCs[];

            int directionRevers[];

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
            int pauseSensorWidth, pauseSensorHeight;
            boolean pauseSensorContact, pauseSensorLocked;
            int pauseSensorContactId;

            int controlSensorCs[];
            int controlSensorSize;
            boolean controlSensorContact;
            int controlSensorContactId;

            Bitmap crossPict;
            Bitmap pointPict;

            int optionSound;
            int optionSpeedUpSound;

            int exitSound;

            int controlRecordSound;
            int controlPreOverPlaySound;
            int controlPlayStopSound;

            int pointRecordSound;


            Bitmap controlPicts[];
            Bitmap controlPausesPicts[];
            int controlSounds[];

            Bitmap digitsPicts[];

            int themeColors[][];
            int colorSwitchSensorsCs[][];
            boolean colorSwitchSensorsContacts[];
            int colors[][];
            int  colorSwitchSensorsContactsIds[];
            int colorSwitchSensorsSize;

            int indicatorOnThemeColorsAlphas[][];
            int indicatorOnColorsAlphas[][];

            float frame;
            float bevel;
            float border;

            int theme;
            int color;
            float scale;

            float scaleOffsetX, scaleOffsetY;

            Form logoSymbolsForms[][];
            int logoSymbolsCs[][];
            int logoTitleFrameScale;

            int titleCs[][];

            int titleFrameScale;

            Form titleSymbolsTapeForms[][];
            int titleSymbolsTapeCs[][];
            int titleSymbolsPlayerCs[][];

            Form titleSymbolsPlayerForms[][];

            Form[][] titleSymbols;

            boolean signals;

            int backgroundColor;

            int periods[];

            int side;
            int speed;

            int gameMode;
            int gameModeChanger[];
            int gameDirectionChanger[];

            boolean gamePlay;

            int gameActorController;
            boolean gameActorControllerChange;
            int gameActorDirection;

            int gameDirectActorControllerX;
            int gameDirectActorControllerY;

            int menuDirectActorControllerX;
            int menuDirectActorControllerY;

            Tape menuDirectActorTape;
            Tape gameDirectActorTape;

            int menuDirectAnchorY[];
            int menuDirectAnchorX[];

            int menuRecordAnchorY[];
            int menuRecordAnchorX[];

            int controllerDirectImageCs[][];
            int controllerRecordIndicatorCs[];

            int controllerSwitchIndicatorsCs[][];
            int pointsIndicatorCs[];


            int controllerRecordImageCs[][];

            int controllerSensorsContactsIds[];

            Bitmap controllerDirectionPicts[];

            int controllerSwitchSensorsCs[][];
            int controllerSwitchSensorsSizes[][];
            int controllerSwitchSensorWidth, controllerSwitchSensorHeight;

            int controllerSwitchAnchorCs[];
            int controllerSwitchAnchorSize;

            Bitmap controllerRecordPict;

            int controllerRecordSensorCs[];
            int controllerRecordSensorWidth, controllerRecordSensorHeight;

            int controllerIndicatorsCs[][];

            int controllerSwitchSensorsContactsIds[];

            ComplexForm controllerSensorsPetalForms[];

            boolean controllerSensorsContacts[];
            boolean controllerSwitchSensorsContacts[];

            boolean controllerRecordSensorContact;
            int controllerRecordSensorContactId;

            boolean vibro;
            boolean vibroSensorContact;
            boolean terminateSensorContact;

            ContactsTape contactsTape;

            boolean introPlay;

            Tape menuActorXTape;
            Tape menuActorYTape;

            int menuActorLength;
            int menuMode;

            Tape menuModeTape;

            int menuModeChanger[];

            int menuNextMode, gameNextMode;

            int menuActorStepCount;
            int menuActorStepCounter;
            int menuActorDirection;

            boolean menuPlay;

            Tape gamePointsMaskTape;

            int introLogoX, introLogoY;
            int introVisibleCounter, introVisibleCount;

            int menuTitleX, menuTitleY;
            int menuSceneX, menuSceneY;

            int menuHighScoreX, menuHighScoreY;
            int menuLastScoreX, menuLastScoreY;

            Bitmap[] recordPicts;

            Bitmap fromEdgesPicts[][];
            Bitmap toEdgesPicts[][];
            Bitmap speedsPicts[];
            Bitmap pausesPicts[][];
            Bitmap stopPicts[];

            int terminateSensorSize;
            int terminateSensorContactId;

            int menuVibroX, menuVibroY;

            int introLogo4VisibleCounter;
            int introLogo4VisibleCount;

            boolean introLogo4Visible;

            int introLogoHalfVisibleCounter;
            int introLogoHalfVisibleCount;

            boolean introLogoHalfVisible;

            int gamePointsVisibleCounter;
            int gamePointsVisibleCount;

            boolean gamePointsVisible;

            int gamePauseVisibleCounter;
            int gamePauseVisibleCount;

            boolean gamePauseVisible;

            int menuColorSwitchX, menuColorSwitchY;
            int menuSpeedSwitchX, menuSpeedSwitchY;
            int menuSideSwitchX, menuSideSwitchY;
            int menuAnchorSwitchX, menuAnchorSwitchY;
            int menuTerminateX, menuTerminateY;
            int menuControlX, menuControlY;

            int gameSceneLength;
            int gamePreviousDirectActorTapeItemsAmount;

            Tape gameModeTape;
            Tape gameActorXTape;
            Tape gameActorYTape;
            Tape gamePointsAvailableXTape;
            Tape gamePointsAvailableYTape;

            int gamePointX, gamePointY;
            int gamePointsX, gamePointsY;
            int gamePoints;

            int score;
            int gameScoreX, gameScoreY;

            int gameHighScoreX, gameHighScoreY;

            int gameRecordX, gameRecordY;

            int gameActorLength;
            int gameActorLeftStartPoints[][];
            int gameActorRightStartPoints[][];

            int gameMissedCrashPeriodsCounter;

            int gamePointsAmount;

            int gameSceneFrameWidth, gameSceneFrameHeight;

            Bitmap[][] directionsPicts;

            int highScore;
            int lastScore;

            int gameSceneFrameX, gameSceneFrameY;

            int gameSceneScale;

            int gameSpeedCrashPeriodsCounts[];

            int menuSceneLength;
            int menuSceneWidth, menuSceneHeight;

            int menuSceneScale;

            int gamePointsNotAvailableMask[][];
            int increments[][];

            int gameControlX, gameControlY;

            int highScoreDigits[];
            int lastScoreDigits[];

            int scoreDigits[];
            int pointsDigits[];

            int highScoreDigitsCs[][];
            int lastScoreDigitsCs[][];

            int scoreDigitsCs[][];
            int pointsDigitsCs[][];

            int scaleHeight;
            int scaleWidth;

            int scaleHeightCenter;
            int scaleWidthCenter;

            Bitmap rhombusPicts[];

            int gamePauseX, gamePauseY;
        }
    }
}
