package com.jalverex.android.tapeplayer;

import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity {

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		Vibrator vibrator;
		SoundPool soundPool;

        class Game {
            boolean playback;
            boolean record;
            boolean play;

            void enablePlayback() {
                playback = true;
            }

            void enableRecord() {
                record = true;
            }

            void enablePlay() {
                play = true;
            }

            void load() {
            }

            void record() {
                if (record) {

                }
            }

            void playback() {
                if (playback) {

                }
            }

            void play() {
                if (play) {

                }
            }
        }

        class TapePlayerGame extends Game {
            int menuActorLength;
            int menuActorDirection;
            int menuSceneWidth;
            Tape menuActorXTape;
            Tape menuActorYTape;
            Tape menuDirectActorTape;
            Tape menuModeTape;

            int introVisibleCount;
            int introVisibleCounter;

            int introLogoHalfVisibleCount;
            int introLogoHalfVisibleCounter;
            boolean introLogoHalfVisible;

            int introLogo4VisibleCount;
            int introLogo4VisibleCounter;
            boolean introLogo4Visible;

            float previousFormatWidth, previousFormatHeight;
            float formatWidth, formatHeight;

            int scaleWidth, scaleWidthCenter;
            int scaleHeight, scaleHeightCenter;
            float scaleOffsetX, scaleOffsetY;
            boolean scaleFormat(Canvas canvas) {
                boolean reloadBitmaps = false;

                formatWidth = canvas.getWidth();
                // The previous size starts at 0, so the first call with a non-empty canvas always
                // computes the scale.
                boolean formatWidthChanged = previousFormatWidth != formatWidth;
                formatHeight = canvas.getHeight();
                boolean formatHeightChanged = previousFormatHeight != formatHeight;

                previousFormatWidth = formatWidth;
                previousFormatHeight = formatHeight;
                if (formatWidthChanged | formatHeightChanged) {
                    float prevScale = scale;

                    // compute scale, offset x and offset y
                    if ((float)scaleHeight / scaleWidth <= formatHeight / formatWidth) {
                        // fit to phone screen width
                        scale = formatWidth / scaleWidth;
                    } else {
                        // fit to phone screen height
                        scale = formatHeight / scaleHeight;
                    }
                    // This centres the design. With a centre of 160,240 and scale 3.375: offsetX =
                    // 540 - 540 = 0 and offsetY = 960 - 810 = 150.
                    scaleOffsetX = formatWidth / 2 - scaleWidthCenter * scale;
                    scaleOffsetY = formatHeight / 2 - scaleHeightCenter * scale;

                    // Bitmaps are reloaded only when the scale changes; a new offset alone is
                    // enough to redraw.
                    if (prevScale != scale) {
                        reloadBitmaps = true;
                    }
                }
                return reloadBitmaps;
            }


            MainActivity mainActivity;
            SoundPool soundPool;
            boolean signals;
            Vibrator vibrator;

            int[] controlSounds;
            int controlPreOverPlaySound;
            int controlPlayStopSound;
            int controlRecordSound;
            int optionSound;
            int optionSpeedUpSound;
            int pointRecordSound;
            int exitSound;

            int speed;
            int highScore, score, lastScore;
            int vibroTime;
            int side;
            float scale;
            int channel;

            boolean gameRecordAvailable;
            int gameActorDirection;
            int gameActorLength;
            int gameActorController;
            int gameMissedCrashPeriodsCounter;
            int gamePreviousDirectActorTapeItemsAmount;
            Tape gameDirectActorTape;
            Tape gameActorXTape;
            Tape gameActorYTape;
            int gameSceneLength;
            int gameSceneHeight;
            int gameSceneWidth;
            Tape gamePointsMaskTape;
            int gamePointsAmount;
            Tape gameModeTape;
            int[] gameModeChanger;
            int gameSpeedCrashPeriodsCounts[];
            int gameNextMode;
            int gamePointX, gamePointY;
            int gamePoints;                 // high score gain shown at the game screen
            int gamePointsVisibleCount;     // units of delay for showing the above points count at game screen
            int gamePointsVisibleCounter;
            boolean gamePointsVisible;      // a controller for showing the above points count at game screen
            int gamePauseVisibleCount;      // units of delay for showing the 'pause' at game screen
            int gamePauseVisibleCounter;    // elapsed units of delay for showing the 'pause'
            boolean gamePauseVisible;       // a controller for showing the 'pause' at game screen

            int[][] increments; // x and y increments per direction

            void prePlayMenu() {
                menuActorXTape.clean();
                menuActorYTape.clean();
                for (int i = 0; i < menuActorLength; i++) {
                    // With menuActorLength 5 this lays the actor along y = 0 with x = 4,3,2,1,0,
                    // head first.
                    menuActorXTape.putLast(4 - i);
                    menuActorYTape.putLast(0);
                }
                menuDirectActorTape.clean();
                // This appends without cleaning the tape first.
                menuModeTape.putLast(1);
            }

            void playMenu() {
                int menuActorHeadX = (Integer) menuActorXTape.get(0);
                int menuActorHeadY = (Integer) menuActorYTape.get(0);
                int headIncrementX = increments[menuActorDirection][0];
                int headIncrementY = increments[menuActorDirection][1];
                menuActorXTape.putFirst(menuActorHeadX + headIncrementX);
                menuActorYTape.putFirst(menuActorHeadY + headIncrementY);
                // Dropping the tail after adding a head keeps the menu actor's length constant.
                menuActorXTape.takeLast();
                menuActorYTape.takeLast();

                // wrap around when the head leaves the scene
                boolean goOutOfScene = (Integer) menuActorXTape.get(0) >= menuSceneWidth;
                // Only the right edge wraps. The menu actor is not wrapped on the other sides.
                if (goOutOfScene) {
                    menuActorXTape.set(0, 0);
                }
            }

            void playIntro() {
                // Once the counter reaches its limit the intro hands over to channel 1 and menu
                // mode 0. This branch then runs on every later call.
                if (introVisibleCounter == introVisibleCount) {
                    channel = 1;
                    menuModeTape.clean();
                    menuModeTape.putLast(0);
                    if (mainActivity.internetAccessed()) {
                        mainActivity.enableAd();
                    }
                } else {
                    introVisibleCounter++;
                    // Each logo shows from the second intro frame on, for its own number of
                    // frames.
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

            void loadSounds() {
                // SoundPool.load returns a sound ID right away while loading goes on in the
                // background, so an early play of an ID may be silent.
                pointRecordSound = soundPool.load(mainActivity, R.raw.sound_record_point, 1);

                controlPlayStopSound = soundPool.load(mainActivity, R.raw.sound_control_playstop, 1);
                controlPreOverPlaySound = soundPool.load(mainActivity, R.raw.sound_control_preoverplay, 1);
                controlRecordSound = soundPool.load(mainActivity, R.raw.sound_control_record, 1);

                optionSpeedUpSound = soundPool.load(mainActivity, R.raw.sound_option_speed_up, 1);
                optionSound = soundPool.load(mainActivity, R.raw.sound_option, 1);
                exitSound = soundPool.load(mainActivity, R.raw.sound_exit, 1);

                // Indexed by gameNextMode, which can be set to 5, so six entries are needed.
                controlSounds = new int[5 + 1];
                controlSounds[0] = controlSounds[5] = controlPreOverPlaySound;
                controlSounds[1] = controlSounds[2] = controlSounds[3] = controlPlayStopSound;
                controlSounds[4] = controlRecordSound;
            }

            void playGame() {
                // The game counts as finished once the actor is one cell shorter than the scene,
                // so no head move is attempted.
                boolean gameScoreFinished = gameActorLength == gameSceneLength - 1;
                boolean gameDisturb = false;
                if (!gameScoreFinished) {
                    int candidateX;
                    int candidateY;

                    int headIncrementX, headIncrementY;
                    // A queued turn is tested before it is taken, so the collision check uses the
                    // same direction the move below will use.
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
                    // The wrap here must match the wrap applied to the real head below; otherwise
                    // the collision test would check a different cell than the head moves to.
                    if (outLeft) {
                        candidateX = gameSceneWidth - 1;
                    } else if (outRight) {
                        candidateX = 0;
                    } else if (outTop) {
                        candidateY = gameSceneHeight - 1;
                    } else if (outBottom) {
                        candidateY = 0;
                    }
                    // The tail cell is left out because it normally moves away on this same step,
                    // so a head landing there is no collision; the covered-tail case is handled
                    // just below.
                    for (int i = 1; i < gameActorLength - 1; i++) {
                        gameDisturb = candidateX == (Integer) gameActorXTape.get(i)
                                & candidateY == (Integer) gameActorYTape.get(i);
                        if (gameDisturb) {
                            break;
                        }
                    }

                    if (!gameDisturb) {
                        int gameTail = gameActorLength - 1;
                        // A nonzero mask at the tail means a swallowed point has reached it; the
                        // tail then stays put this step, so moving onto it counts as a collision.
                        boolean gamePointCovered = (Integer) gamePointsMaskTape.get(gameTail) != 0;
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
                    // A change in the number of queued turns means the player acted, so the stall
                    // count restarts and the player gets a full grace period again.
                    boolean updateTape = gameDirectActorTape.itemsAmount != gamePreviousDirectActorTapeItemsAmount;
                    gamePreviousDirectActorTapeItemsAmount = gameDirectActorTape.itemsAmount;

                    if (updateTape) {
                        gameMissedCrashPeriodsCounter = 0;
                    }
                    gameMissedCrashPeriodsCounter++;
                    // The test is for equality, so the signal fires once per stall; later stalled
                    // frames keep counting without firing again.
                    playSignal = gameMissedCrashPeriodsCounter == gameSpeedCrashPeriodsCounts[speed];
                    gameMove = false;
                } else {
                    // Any real move ends a stall, so the next stall starts counting from zero.
                    gameMissedCrashPeriodsCounter = 0;
                    gameMove = true;
                }

                if (gameMove) {
                    int gameScoreProcessChoice = (Integer) gamePointsMaskTape.get(gameActorLength - 1);

                    // The mask value at the tail decides growth. With 0 the tail is dropped and
                    // the length stays the same. With a nonzero value the tail is kept and the
                    // actor grows by one. Only 1 also moves a carried point into the score.
                    switch (gameScoreProcessChoice) {
                        case 0: default:
                            gameActorXTape.takeLast();
                            gameActorYTape.takeLast();
                            gamePointsMaskTape.takeLast(); // expose tail
                            break;
                        case 1:
                            // Clears the tail's mask so the same point is not counted again on the
                            // next move.
                            gamePointsMaskTape.set(0, gameActorLength - 1); // cover tail
                            gameActorLength++;
                            gamePointsAmount--;
                            score++;
                            break;
                        case 7:
                            gamePointsMaskTape.set(0, gameActorLength - 1); // cover tail
                            gameActorLength++;
                            break;
                    }
                    // The points label is timed in moves. It also advances on a stall signal, so
                    // it still disappears while the actor is blocked.
                    if (gamePointsVisible) {
                        gamePointsVisibleCounter++;
                        gamePointsVisible = gamePointsVisibleCounter < gamePointsVisibleCount;
                    }

                    int gameDirectActorHead;
                    if (!gameDirectActorTape.isClear()) {
                        gameDirectActorHead = (Integer) gameDirectActorTape.takeFirst();
                        gameActorDirection = gameDirectActorHead;
                    }
                    int gameActorHeadX = (Integer) gameActorXTape.get(0);
                    int gameActorHeadY = (Integer) gameActorYTape.get(0);
                    int headIncrementX = increments[gameActorDirection][0];
                    int headIncrementY = increments[gameActorDirection][1];
                    gameActorXTape.putFirst(gameActorHeadX + headIncrementX); //extend by x:headIncrement
                    gameActorYTape.putFirst(gameActorHeadY + headIncrementY); //extend by y:headIncrement
                    // Here Tape.set takes the value first and the index second, so this puts the
                    // head on the right edge. Only one axis can be out of range, since each step
                    // changes only one coordinate.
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
                    if (getPoint) {
                        if (signals) {
                            playSound(pointRecordSound);
                        }
                        // The mask tape gets a new head entry in step with the coordinate tapes,
                        // so a point rides down the body until it reaches the tail.
                        gamePointsMaskTape.putFirst(1);  //get point
                        gamePointsAmount++;
                        findNewPoint();
                    } else {
                        gamePointsMaskTape.putFirst(0);
                    }

                    gameRecordAvailable = gamePointsAmount > 0;
                } else {
                    if (playSignal) {
                        if (signals) {
                            vibrator.vibrate(vibroTime);
                            playSound(controlSounds[gameNextMode]);
                        }

                        if (gamePointsVisible) {
                            gamePointsVisibleCounter++;
                            gamePointsVisible = gamePointsVisibleCounter < gamePointsVisibleCount;
                        }

                        // This local is used only for the decision below.
                        boolean gameRecordAvailable = gamePointsAmount > 0;
                        /*2-step checking if it has new highscore*/
                        boolean theGameGivesRecord = highScore < score + gamePointsAmount;

                        gameModeTape.putLast(gameNextMode);
                        // If nothing is carried and the high score cannot be beaten, the next mode
                        // is forced to 5. Otherwise it follows gameModeChanger.
                        if (!gameRecordAvailable && !theGameGivesRecord) {
                            gameNextMode = 5;
                        } else {
                            gameNextMode = gameModeChanger[gameNextMode];
                        }
                    }
                }

                if (gamePauseVisible) {
                    // The check comes before the increment, so the pause label stays for count + 2
                    // frames.
                    gamePauseVisible = gamePauseVisibleCounter <= gamePauseVisibleCount;
                    gamePauseVisibleCounter++;
                }
            }

            void pauseGame() {
                gameMissedCrashPeriodsCounter = 0;

                gamePointsVisibleCounter = 0;
                gamePointsVisible = false;
            }

            void stopGame() {
                gamePointsVisibleCounter = 0;
                gamePointsVisible = false;
                gamePauseVisible = false;
                lastScore = score;
                // The key holds speed and side, so each combination keeps its own last score.
                saveValue(lastScore, "game_lastscore" + "_" + speed + "_" + side);
            }

            void recordGame() {
                int gameActorLengthCounter;

                // Queued turns are dropped, so no stale turn carries over after recording.
                gameDirectActorTape.clean();

                // Clears every mask entry along the actor, so carried points are not counted again
                // when they reach the tail.
                for (gameActorLengthCounter = 0; gameActorLengthCounter < gameActorLength; gameActorLengthCounter++) {
                    gamePointsMaskTape.set(0, gameActorLengthCounter);
                }
                // Carried points are banked all at once, and the high score is saved only when it
                // is exceeded.
                score = score + gamePointsAmount;
                gamePointsAmount = 0;

                boolean gameRecordAvailable = score > highScore;
                if (gameRecordAvailable) {
                    int scoreReserve = score - highScore;
                    highScore = score;
                    gamePointsVisible = true;
                    gamePoints = scoreReserve;
                    saveScores();
                }
            }

            void overPlayGame() {
                gameDirectActorTape.clean();
                // This must reset together with the cleared turn queue, or the first stall would
                // wrongly look like player input.
                gamePreviousDirectActorTapeItemsAmount = 0;
                // This restarts the actor at length 5 with direction 3 and zero score. The
                // coordinate tapes are emptied here.
                gameActorDirection = 3;
                gameActorController = 1;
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
                channel = 1;

                // prepare menu
                menuModeTape.clean();
                menuModeTape.putLast(0);
                if (mainActivity.internetAccessed()) {
                    mainActivity.enableAd();
                }
            }
        }
    }
}
