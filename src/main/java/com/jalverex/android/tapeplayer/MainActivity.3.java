package com.jalverex.android.tapeplayer;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        SharedPreferences sharedPreferences;
        Resources resources;
        Vibrator vibrator;
        Factory factory;
        Random random;
        Display display;
        AudioManager audioManager;
        SoundPool soundPool;
        ContactsTape contactsTape;

        // Base of a tape player with its record, play and playback switches.
        class Game {

            boolean play,
                    playback,
                    record;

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
                if (record) {

                }
            }

            void play() {
                if (play) {

                }
            }

            void playback() {
                if (playback) {

                }
            }

        }

        /**
         * Every setter must be called before load, since load reads resources, factory and the
         * integer and array resources straight away.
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

            float scale,
                    frame,
                    bevel,
                    border,
                    radius;
            float scaleOffsetX,
                    scaleOffsetY;
            int scaleWidth,
                    scaleHeight,
                    scaleWidthCenter,
                    scaleHeightCenter;
            int[][] colors,
                    themeColors,
                    indicatorOnColorsAlphas,
                    indicatorOnThemeColorsAlphas;
            int backgroundColor;
            /**
             * Brackets after a name add a dimension, so pausesPicts, toEdgesPicts, fromEdgesPicts
             * and directionsPicts are Bitmap[][] while the rest are Bitmap[].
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
             * Holds INTRO, MENU or GAME, which picks the handler in record.
             */
            int channel,
                    previousChannel;
            long playEndTime;

            int speed,
                    highScore,
                    score;
            int[] periods;
            int[] directionRevers;
            int[][] increments;
            int color,
                    theme,
                    side;
            boolean vibro,
                    signals;
            int vibroTime;

            int[] vibroSensorCs;
            int vibroSensorSize;
            int vibroSensorContactId;
            /**
             * Holds one of PREPLAY to OVERPLAY, and gameNextMode is looked up in gameModeChanger
             * from it.
             */
            int gameMode,
                    gameNextMode;
            boolean introPlay;

            Random random;

            /**
             * Many of these share a value (UP, X, HORIZONTAL, RED, PRIMARY, INTRO and others are
             * all 0), so an index only means something for the array it was meant for; the
             * compiler will not catch a constant from the wrong group.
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
            int introVisibleCounter,
                    introLogoHalfVisibleCounter,
                    introLogo4VisibleCounter,
                    introVisibleCount,
                    introLogoHalfVisibleCount,
                    introLogo4VisibleCount,
                    introLogoX,
                    introLogoY;
            final String SCORE_HIGH = "game_highscore_",
                    SCORE_LAST = "game_lastscore_";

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
            int[] menuModeChanger;
            Tape menuModeTape;
            Tape menuDirectActorTape;
            int menuActorDirection,
                    menuActorLength,
                    menuActorStepCounter,
                    menuActorStepCount;
            Tape menuActorXTape,
                    menuActorYTape;

            int gameHighScoreX,
                    gameHighScoreY,
                    gameDirectActorControllerX,
                    gameDirectActorControllerY,
                    gameControlX,
                    gameControlY,
                    gamePauseX,
                    gamePauseY,
                    gameSceneLength;
            Tape gameModeTape;
            int[] gameModeChanger;
            int[] gameDirectionChanger;
            int[] gameSpeedCrashPeriodsCounts;
            int[][] gameActorLeftStartPoints,
                    gameActorRightStartPoints;
            Tape gameDirectActorTape;
            int gameActorDirection,
                    gameActorController;
            boolean gameActorControllerChange;
            int gameMissedCrashPeriodsCounter;
            Tape gameActorXTape,
                    gameActorYTape;
            int gameActorLength;

            int gamePoints;
            int gamePointX,
                    gamePointY,
                    gamePointsAmount;
            Tape gamePointsMaskTape,
                    gamePointsAvailableXTape,
                    gamePointsAvailableYTape;
            boolean gameRecordAvailable = false;
            boolean gamePauseVisible;
            int gamePauseVisibleCount,
                    gamePauseVisibleCounter,
                    anchorSwitchSensorSize = 2,
                    controllerImageSize = 1;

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
                channel = INTRO;
                previousChannel = INTRO;
                // Record and play start enabled; playback stays off until record delivers a
                // contact.
                record = true;
                playback = false;
                play = true;
                playEndTime = System.currentTimeMillis();
                speed = SLOW;
                highScore = 0;
                score = 0;
                periods = new int[2];
                // Indexed by LONG or SHORT.
                periods[LONG] = resources.getInteger(R.integer.period_long);
                periods[SHORT] = resources.getInteger(R.integer.period_short);
                // Maps each direction to its opposite, indexed by UP, DOWN, LEFT and RIGHT (0 to
                // 3).
                directionRevers = new int[4];
                directionRevers[RIGHT] = LEFT;
                directionRevers[LEFT] = RIGHT;
                directionRevers[DOWN] = UP;
                directionRevers[UP] = DOWN;
                // Per-direction step in cells, indexed [direction][X or Y].
                increments = new int[4][2];
                increments[UP][X] = resources.getInteger(R.integer.increment_up_x);
                increments[UP][Y] = resources.getInteger(R.integer.increment_up_y);
                increments[DOWN][X] = resources.getInteger(R.integer.increment_down_x);
                increments[DOWN][Y] = resources.getInteger(R.integer.increment_down_y);
                increments[LEFT][X] = resources.getInteger(R.integer.increment_left_x);
                increments[LEFT][Y] = resources.getInteger(R.integer.increment_left_y);
                increments[RIGHT][X] = resources.getInteger(R.integer.increment_right_x);
                increments[RIGHT][Y] = resources.getInteger(R.integer.increment_right_y);
                color = 0;
                // Theme 1 is the WHITE row of themeColors; color 0 is the RED row of colors.
                theme = 1;
                side = 3;
                vibro = true;
                signals = true;
                vibroTime = resources.getInteger(R.integer.time_vibro);
                frame = 0.05f;
                bevel = 0.25f;
                border = 0.4f;
                radius = 0.3f;
                scaleWidth = 22;
                scaleHeight = 36;
                // Integer division gives the grid centre, 22 / 2 = 11 and 36 / 2 = 18.
                scaleWidthCenter = scaleWidth / 2;
                scaleHeightCenter = scaleHeight / 2;
                // The factory receives scale and offsets as they stand when load runs; nothing in
                // load assigns them first.
                factory.setScale(scale);
                factory.setFrame(frame);
                factory.setBevel(bevel);
                factory.setBorder(border);
                factory.setRadius(radius);
                factory.setOffset(scaleOffsetX, scaleOffsetY);
                // Indexed [RED, GREEN or BLUE][PRIMARY, SECONDARY or ACCENT]; only PRIMARY and
                // ACCENT are filled below, so the SECONDARY slot of each stays 0.
                colors = new int[3][3];
                themeColors = new int[2][3];
                // Indexed [color][ON or OFF], where ON is 0 and OFF is 1.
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
                loadSounds();
                gameSpeedCrashPeriodsCounts = new int[2];
                gameActorLeftStartPoints = new int[2][5];
                gameActorRightStartPoints = new int[2][5];
                gameDirectionChanger = new int[4];
                gameModeChanger = new int[6];
                // Indexed by SLOW or FAST speed.
                gameSpeedCrashPeriodsCounts[SLOW] = resources.getInteger(R.integer.count_periods_crash_missed_speed_slow);
                gameSpeedCrashPeriodsCounts[FAST] = resources.getInteger(R.integer.count_periods_crash_missed_speed_fast);
                // getIntArray replaces the row allocated above, so each row's length follows the
                // resource array rather than the 5 given at allocation.
                gameActorLeftStartPoints[X] = resources.getIntArray(R.array.points_start_left_x);
                gameActorLeftStartPoints[Y] = resources.getIntArray(R.array.points_start_left_y);
                gameActorRightStartPoints[X] = resources.getIntArray(R.array.points_start_right_x);
                gameActorRightStartPoints[Y] = resources.getIntArray(R.array.points_start_right_y);
                // Mode cycle is PREPLAY, PLAY, STOP, RECORD, OVERPLAY, then back to PREPLAY. PAUSE
                // has no entry, so its slot keeps the default 0 and maps to PREPLAY.
                gameModeChanger[PREPLAY] = PLAY;
                gameModeChanger[PLAY] = STOP;
                gameModeChanger[STOP] = RECORD;
                gameModeChanger[RECORD] = OVERPLAY;
                gameModeChanger[OVERPLAY] = PREPLAY;
                loadIntro();
                loadMenu();
                loadGame();
                initForms();
                initIntroForms();
                loadScores();
                // The game tape is sized from gameSceneLength, which is only computed inside
                // loadGame, so it must be built after loadGame runs; with 9 by 7 cells it holds 63
                // items.
                gameModeTape = new Tape(gameSceneLength);
                // Starting at OVERPLAY makes the first next mode PREPLAY, so a fresh load begins
                // at the top of the mode cycle.
                gameMode = OVERPLAY;
                gameNextMode = gameModeChanger[gameMode];
                // The menu tape likewise depends on loadMenu having set menuSceneLength, 11 by 1,
                // so 11 items; it starts with PREPLAY as its only entry.
                menuModeTape = new Tape(menuSceneLength);
                menuModeTape.putLast(PREPLAY);
                introPlay = true;
            }

            void loadIntro() {
                introVisibleCounter = 0;
                introVisibleCount = 10;
                introLogoX = 7;
                introLogoY = 17;
                introLogoHalfVisible = false;
                introLogoHalfVisibleCounter = 0;
                introLogoHalfVisibleCount = 7;
                introLogo4Visible = false;
                introLogo4VisibleCounter = 0;
                introLogo4VisibleCount = 7;
            }

            void loadMenu() {
                menuSceneScale = 2;
                menuSceneX = 0;
                menuSceneY = 17;
                menuSceneWidth = 11;
                menuSceneHeight = 1;
                menuSceneLength = menuSceneWidth * menuSceneHeight;
                menuTitleX = 2;
                menuTitleY = 5;
                menuHighScoreX = 8;
                menuHighScoreY = 13;
                menuLastScoreX = 15;
                menuLastScoreY = 11;
                menuColorSwitchX = 6;
                menuColorSwitchY = 17;
                // Switches are stacked from the colour switch at (6, 17): speed at (8, 21), anchor
                // at (10, 25) and side at (8, 25), so anchor and side share a row.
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
                // The direct anchor sits one row below the side switch, at y 26, with x 6 on the
                // left side and 15 on the right.
                menuDirectAnchorX[SIDE_LEFT] = menuColorSwitchX;
                menuDirectAnchorX[SIDE_RIGHT] = 15;
                menuDirectAnchorY[SIDE_LEFT] = menuSideSwitchY + 1;
                menuDirectAnchorY[SIDE_RIGHT] = menuSideSwitchY + 1;
                menuRecordAnchorX = new int[2];
                menuRecordAnchorY = new int[2];
                // The record anchor swaps the x values of the direct anchor, 15 on the left side
                // and 6 on the right, on the side switch row, y 25.
                menuRecordAnchorX[SIDE_LEFT] = 15;
                menuRecordAnchorX[SIDE_RIGHT] = menuColorSwitchX;
                menuRecordAnchorY[SIDE_LEFT] = menuSideSwitchY;
                menuRecordAnchorY[SIDE_RIGHT] = menuSideSwitchY;
                menuControlX = 1;
                // Control row sits 7 below the controller, 22 + 7 = 29.
                menuControlY = menuDirectActorControllerY + 7;
                menuModeChanger = new int[6];
                // The menu only flips between PREPLAY and PLAY; every other slot stays 0, which is
                // PREPLAY.
                menuModeChanger[PREPLAY] = PLAY;
                menuModeChanger[PLAY] = PREPLAY;
                menuDirectActorTape = new Tape(menuSceneLength);
                menuActorDirection = RIGHT;
                menuActorXTape = new Tape(menuSceneLength);
                menuActorYTape = new Tape(menuSceneLength);
                menuActorLength = 5;
                menuActorStepCounter = 0;
                menuActorStepCount = 2;
            }

            void loadGame() {
                gameHighScoreX = 1;
                gameHighScoreY = 1;
                gameScoreX = 15;
                gameScoreY = gameHighScoreY;
                gamePointsX = gameHighScoreX + 7;
                gamePointsY = gameHighScoreY;
                gameSceneScale = 2;
                gameSceneX = 2;
                gameSceneY = 5;
                gameSceneWidth = 9;
                gameSceneHeight = 7;
                gameSceneLength = gameSceneWidth * gameSceneHeight;
                gameSceneFrameX = 1;
                gameSceneFrameY = 4;
                gameSceneFrameWidth = 20;
                gameSceneFrameHeight = 16;
                gameDirectActorControllerX = 1;
                // One row above the menu controller, 22 - 1 = 21.
                gameDirectActorControllerY = menuDirectActorControllerY - 1;
                gameRecordX = 1;
                gameRecordY = menuDirectActorControllerY - 1;
                gameControlX = 1;
                gameControlY = menuControlY;
                gamePauseX = gameSceneX;
                gamePauseY = gameSceneY;
                gamePauseVisible = true;
                gamePauseVisibleCount = 5;
                gamePauseVisibleCounter = 0;
                gameDirectActorTape = new Tape(gameSceneLength);
                gameActorDirection = RIGHT;
                gameActorController = MENU;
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
                // Indexed [x][y] over the 9 by 7 scene.
                gamePointsNotAvailableMask = new int[gameSceneWidth][gameSceneHeight];
                gamePoints = 0;
                gamePointsVisible = false;
                gamePointsVisibleCounter = 0;
                gamePointsVisibleCount = 4;
            }

            // Hands the next contact, if any, to the current channel.
            @Override
            void record() {
                if (record) {
                    Contact c = contactsTape.take();
                    // A null contact means nothing is pending; no channel handler runs and
                    // playback keeps its previous value.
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
                        // Set only when a contact was actually taken. A contact arriving while
                        // channel is none of INTRO, MENU or GAME is consumed and dropped, yet
                        // playback is still switched on.
                        playback = true;
                    }
                }
            }
        }
    }
}
