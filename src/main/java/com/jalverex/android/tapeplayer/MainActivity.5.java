package com.jalverex.android.tapeplayer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity {
    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        Factory factory;

        class Game {
            // Game mode
            boolean record, play, playback;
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
            void playback() {
            }
            void play() {
            }
        }
        class TapePlayerGame extends Game {
            Factory factory;
            int theme, color;
            boolean gameRecordAvailable, controlSensorContact, controllerRecordSensorContact, pauseSensorContact, gamePointsVisible, gamePauseVisible;
            int score, highScore, gameActorDirection, gameActorController, gameActorLength, gameSceneFrameWidth, gameSceneFrameHeight, gameSceneFrameX, gameSceneFrameY, gameSceneX, gameSceneY, gameSceneScale, controllerRecordSensorWidth, controllerRecordSensorHeight, gamePointX, gamePointY, gamePoints, pauseSensorWidth, pauseSensorHeight, sceneFrameThickness, controlSensorSize, controllerSwitchAnchorSize, gameMode, gameNextMode;
            int[] directionRevers, sceneFrameSizes, scoreDigits, highScoreDigits, pointsDigits, portalCs, pauseIndicatorCs, pauseSensorCs, sceneFrameCs, controlSensorCs, controllerRecordSensorCs, controllerRecordIndicatorCs, pointsIndicatorCs, controllerSwitchAnchorCs;
            Bitmap[][] directionsPicts, fromEdgesPicts, toEdgesPicts, pausesPicts;
            Bitmap[] stopPicts, recordPicts, digitsPicts, controlPausesPicts;
            Bitmap pointPict, controllerRecordPict;
            ComplexForm[] controllerSensorsPetalForms;
            int[][] colors, portalSizes, highScoreDigitsCs, themeColors, indicatorOnColorsAlphas, pointsDigitsCs, indicatorOnThemeColorsAlphas, scoreDigitsCs, controllerSwitchIndicatorsCs;
            boolean[] controllerSwitchSensorsContacts;
            Bitmap[] controllerDirectionPicts, controlPicts;
            Tape gameActorXTape, gameActorYTape, gamePointsMaskTape, gameDirectActorTape;

            /**
             * Draws one frame through factory and does not use the canvas argument. Call order is
             * layering, so later shapes paint over earlier ones.
             */
            void gamePlayback(Canvas canvas) {
                // Draw High Score
                if(gameMode != 1) {
                    // Digits are stored least significant first and only three are kept. For
                    // example, 407 gives [7,0,4]; 1407 gives the same.
                    highScoreDigits[0] = highScore%10;
                    highScoreDigits[1] = (highScore-highScoreDigits[0])/10%10;
                    highScoreDigits[2] = (highScore-highScoreDigits[1]*10-highScoreDigits[0])/100%10;
                    // Count the leading zeros, starting from the highest digit
                    int maxHighScoreDigits = 0;
                    // Counts leading zeros from the highest digit, but never the units digit, so
                    // at least one digit is always drawn. For example, 7 gives [7,0,0], two zeros,
                    // and one digit; 0 still draws "0".
                    for(int i = 0, j = highScoreDigits.length-1; i < j && highScoreDigits[j-i] == 0; i++) maxHighScoreDigits++;
                    // Draws from the units digit up, moving every digit 2 pixels left for each
                    // suppressed leading zero.
                    for(int i = 0, j = highScoreDigits.length-maxHighScoreDigits; i < j; i++) factory.drawPict(digitsPicts[highScoreDigits[i]], highScoreDigitsCs[i][0]-(maxHighScoreDigits*2), highScoreDigitsCs[i][1]);
                }

                // Draw Score
                boolean scoreVisible = gameMode != 5;
                // Digits are computed even when the score is hidden in mode 5.
                scoreDigits[0] = score%10;
                scoreDigits[1] = (score-scoreDigits[0])/10%10;
                scoreDigits[2] = (score-scoreDigits[1]*10-scoreDigits[0])/100%10;
                if (scoreVisible) {
                    int maxScoreDigits = 0;
                    for(int i = 0, j = scoreDigits.length-1; i < j && scoreDigits[j-i] == 0; i++) maxScoreDigits++;
                    for(int i = 0, j = scoreDigits.length-maxScoreDigits; i < j; i++) factory.drawPict(digitsPicts[scoreDigits[i]], scoreDigitsCs[i][0], scoreDigitsCs[i][1]);
                }

                // Draw points indicator
                if((gameMode == 0 || gameMode == 1 || gameMode == 4) && gamePointsVisible) {
                    pointsDigits[0] = gamePoints%10;
                    // Holds the tens digit without a modulo. For example, 23 gives [3,2].
                    pointsDigits[1] = (gamePoints-pointsDigits[0])/10;
                    if(pointsDigits[1] != 0) {
                        factory.drawPict(pointPict, pointsIndicatorCs[0], pointsIndicatorCs[1]);
                        for (int i = 0; i < pointsDigits.length; i++)
                            factory.drawPict(digitsPicts[pointsDigits[i]], pointsDigitsCs[i][0], pointsDigitsCs[i][1]);
                    } else {
                        // With no tens digit, the point and its single digit move one pixel right,
                        // and the digit is drawn in the tens slot.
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
                    // The indicator is drawn at full alpha (index 0) only in modes 1 and 2.
                    boolean gamePauseState = gameMode == 1 || gameMode == 2;
                    Bitmap gamePauseIndicatorPicts;
                    if(gameMode == 2) gamePauseIndicatorPicts = controllerDirectionPicts[gameActorDirection];
                    else gamePauseIndicatorPicts = controlPausesPicts[!(gameActorDirection == 2 || gameActorDirection == 3) ? 1 : 0];
                    factory.drawPict(gamePauseIndicatorPicts, pauseIndicatorCs[0], pauseIndicatorCs[1], indicatorOnThemeColorsAlphas[0][gamePauseState ? 0 : 1]);
                }

                // Draw links
                for(int i = 0; i < gameActorLength-1; i++) {
                    int _gameActorX = (Integer) gameActorXTape.get(i);
                    int _gameActorY = (Integer) gameActorYTape.get(i);
                    int _gameActorX1 = (Integer) gameActorXTape.get(i+1);
                    int _gameActorY1 = (Integer) gameActorYTape.get(i+1);
                    boolean linkFlag = Math.abs(((Integer) gameActorXTape.get(i)) - ((Integer) gameActorXTape.get(i+1))) == 1 || Math.abs(((Integer) gameActorYTape.get(i)) - ((Integer) gameActorYTape.get(i+1))) == 1;
                    if(linkFlag) factory.drawLink(gameSceneX + _gameActorX * gameSceneScale, gameSceneY + _gameActorY * gameSceneScale, gameSceneX + _gameActorX1 * gameSceneScale, gameSceneY + _gameActorY1 * gameSceneScale, gameSceneScale, colors[color][0]);
                    else factory.drawRect(gameSceneX + _gameActorX * gameSceneScale, gameSceneY + _gameActorY * gameSceneScale, gameSceneScale, colors[color][0]);
                }
                // Draw tail block
                factory.drawRect(gameSceneX + (Integer) gameActorXTape.get(gameActorLength-1) * gameSceneScale, gameSceneY + (Integer) gameActorYTape.get(gameActorLength-1) * gameSceneScale, gameSceneScale, colors[color][0]);
                // Draw head block
                int gameActorHeadPositionX = gameSceneX + (Integer) gameActorXTape.get(0) * gameSceneScale;
                int gameActorHeadPositionY = gameSceneY + (Integer) gameActorYTape.get(0) * gameSceneScale;
                // In mode 1 the head shows the record picture while the mask at the head is 1.
                if(gameMode == 1) {
                    if ((Integer) gamePointsMaskTape.get(0) == 1) factory.drawPict(recordPicts[1], gameActorHeadPositionX, gameActorHeadPositionY);
                    else factory.drawPict(directionsPicts[gameActorDirection][1], gameActorHeadPositionX, gameActorHeadPositionY);
                }
                else {
                    // Stays null for any mode other than 0, 2, 3, 4 or 5, because mode 1 is
                    // handled above.
                    Bitmap gameActorPict = null;
                    switch(gameMode) {
                        case 0:
                            // Mode 0 draws the head picture for the reversed direction.
                            gameActorPict = fromEdgesPicts[directionRevers[gameActorDirection]][1];
                            break;
                        case 2:
                            gameActorPict = pausesPicts[!(gameActorDirection == 2 | gameActorDirection == 3) ? 1 : 0][1];
                            break;
                        case 4:
                            gameActorPict = recordPicts[1];
                            break;
                        case 3:
                            gameActorPict = stopPicts[1];
                            break;
                        case 5:
                            gameActorPict = toEdgesPicts[gameActorDirection][1];
                            break;
                    }
                    factory.drawPict(gameActorPict, gameActorHeadPositionX, gameActorHeadPositionY);
                }

                // Draw rest blocks
                for(int i = 1; i < gameActorLength; i++) {
                    // Direction entry i-1 belongs to block i. Blocks past the end of the direction
                    // tape fall back to the points mask and show the record picture where the mask
                    // is non-zero.
                    if(!gameDirectActorTape.isClear() && gameDirectActorTape.itemsAmount > i-1)
                        factory.drawPict(directionsPicts[(int) gameDirectActorTape.get(i-1)][1], gameSceneX + (Integer) gameActorXTape.get(i) * gameSceneScale, gameSceneY + (Integer) gameActorYTape.get(i) * gameSceneScale);
                    else if((Integer) gamePointsMaskTape.get(i) != 0) factory.drawPict(recordPicts[1], gameSceneX + (Integer) gameActorXTape.get(i) * gameSceneScale, gameSceneY + (Integer) gameActorYTape.get(i) * gameSceneScale);
                }
                // Draw point
                if(gameMode != 5 & gameMode != 4) factory.drawPict(recordPicts[1], gamePointX * gameSceneScale + gameSceneX, gamePointY * gameSceneScale + gameSceneY);

                // Draw Frame Portals
                for(int i = 0; i < gameActorLength-1; i++) {
                    // Vertical portals
                    if(Math.abs(((Integer) gameActorXTape.get(i)) - ((Integer) gameActorXTape.get( i+1))) > 1) {
                        portalCs[0] = gameSceneFrameX;
                        portalCs[1] = gameSceneY+((Integer) gameActorYTape.get(i)*gameSceneScale);
                        factory.drawRect(portalCs[0], portalCs[1], portalSizes[0][0], portalSizes[0][1], colors[color][0]);
                        // Minus one puts the portal on the last pixel column inside the frame
                        // width.
                        portalCs[0] = gameSceneFrameX+gameSceneFrameWidth-1;
                        factory.drawRect(portalCs[0], portalCs[1], portalSizes[0][0], portalSizes[0][1], colors[color][0]);
                        // Horizontal portals
                    } else if(Math.abs(((Integer) gameActorYTape.get(i)) - ((Integer) gameActorYTape.get(i+1))) > 1) {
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
                factory.drawBevelRect(controllerRecordSensorCs[0], controllerRecordSensorCs[1], controllerRecordSensorWidth, controllerRecordSensorHeight, controllerRecordSensorColor, 2);
                // Record status
                boolean controllerRecordState = gameMode == 0 || gameMode == 1;
                factory.drawPict(controllerRecordPict, controllerRecordIndicatorCs[0], controllerRecordIndicatorCs[1], indicatorOnColorsAlphas[color][controllerRecordState && gameRecordAvailable ? 0 : 1]);
                // Controller indicators
                boolean controllerState = gameMode == 0 || gameMode == 1;
                // The recorded directions are incomplete while the direction tape has fewer
                // entries than there are links between blocks.
                boolean controllerRecordDirectionsIncomplete = gameDirectActorTape.itemsAmount < gameActorLength-1;
                boolean controllerInactivity = controllerState && controllerRecordDirectionsIncomplete;
                // Assumes four petal forms, contact flags, pictures and indicator coordinates.
                for(int i = 0; i <= 3; i++) {
                    factory.drawComplexForm(controllerSensorsPetalForms[i], colors[color][controllerSwitchSensorsContacts[i] ? 2 : 0]);
                    int indicatorAlpha;
                    // Sensors 0 and 1 light up only under controller 1, and sensors 2 and 3 only
                    // under controller 0.
                    if(i == 0 || i == 1) indicatorAlpha = indicatorOnColorsAlphas[color][controllerInactivity && gameActorController == 1 ? 0 : 1];
                    else indicatorAlpha = indicatorOnColorsAlphas[color][controllerInactivity && gameActorController == 0 ? 0 : 1];
                    factory.drawPict(controllerDirectionPicts[i], controllerSwitchIndicatorsCs[i][0], controllerSwitchIndicatorsCs[i][1], indicatorAlpha);
                }

                // Draw controls
                factory.drawBevelRect(controlSensorCs[0], controlSensorCs[1], controlSensorSize, controlSensorSize, colors[color][controlSensorContact ? 2 : 0], 2);
                Bitmap gameControlPict;
                // Next mode 1 shows the current direction instead of an entry from controlPicts,
                // which is indexed by gameNextMode.
                if(gameNextMode == 1) gameControlPict = controllerDirectionPicts[gameActorDirection];
                else gameControlPict = controlPicts[gameNextMode];
                factory.drawPict(gameControlPict, controlSensorCs[0], controlSensorCs[1]);
            }
        }
    }
}
