package com.jalverex.android.tapeplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity {

    /**
     * A rectangle whose x and y are offsets added to a symbol's anchor coordinates; the
     * no-argument form is all zeros.
     */
    static class Form {

        int x=0;
        int y=0;
        int width=0;
        int height=0;

        Form(){

        }

        Form(int x, int y, int width, int height){
            this.x=x;
            this.y=y;
            this.width=width;
            this.height=height;
        }
    }

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        Factory factory;

        /**
         * The enable methods only set their flags, and no method shown here clears them.
         */
        class Game {

            boolean record, play, playback;

            void enableRecord(){

                this.record=true;
            }

            void enablePlay(){

                this.play=true;
            }

            void enablePlayback(){

                this.playback=true;
            }

            void record(){

                if(this.record) {
                }
            }

            void playback(){

                if(this.playback) {
                }
            }

            void play(){

                if(this.play) {
                }
            }

            void load(){

            }

        }

        class TapePlayerGame extends Game {

            Factory factory;

            int anchorSwitchSensorSize;
            boolean anchorSwitchSensorContact;
            int[] anchorSwitchSensorCs;

            int gamePointsAmount;
            int gamePointX;
            int gamePointY;
            Tape gamePointsMaskTape;

            Tape gameActorXTape;
            Tape gameActorYTape;
            int gameActorLength;
            int[][] gameActorRightStartPoints;

            boolean gameRecordAvailable;

            boolean introLogo4Visible;
            boolean introPlay;
            boolean introLogoHalfVisible;
            int logoSymbolsCs[][];
            Form logoSymbolsForms[][];
            int logoTitleFrameScale;

            int menuMode;
            Tape menuModeTape;
            boolean menuPlay;
            Tape menuDirectActorTape;

            int[][] titleSymbolsTapeCs;
            Form[][] titleSymbolsTapeForms;
            int titleFrameScale;
            int[][] titleSymbolsPlayerCs;
            Form[][] titleSymbolsPlayerForms;

            int menuSceneX;
            int menuSceneY;
            int menuSceneScale;
            int menuControlX;

            int menuActorLength;
            Tape menuActorXTape;
            Tape menuActorYTape;
            int menuActorDirection;

            boolean[] speedSwitchSensorsContacts;
            int[][] speedSwitchSensorsCs;
            int speedSwitchSensorsSize;
            int speed;
            Bitmap digitsPicts[];
            int highScore;
            int[] highScoreDigits;
            int[][] highScoreDigitsCs;

            int side;

            Bitmap[][] toEdgesPicts;

            int[][] controllerRecordImageCs;
            int[][] controllerDirectImageCs;

            int gameMode;
            Tape gameModeTape;
            boolean gamePlay;

            boolean controlSensorContact;
            Bitmap[] controlPicts;
            int[] controlSensorCs;
            int controlSensorSize;

            boolean terminateSensorContact;
            int[] terminateSensorCs;
            int terminateSensorSize;
            Bitmap crossPict;

            boolean vibro;
            int[] vibroSensorCs;
            int vibroSensorSize;
            boolean vibroSensorContact;

            Bitmap rhombusPicts[];
            Bitmap pointPict;

            Bitmap[][] fromEdgesPicts;
            Bitmap[][] directionsPicts;
            Bitmap[] speedsPicts;

            int[][] themeColors;
            int backgroundColor;
            int[][] colors;
            int color;
            int theme;

            int[] directionRevers;

            void menuPlayback(Canvas canvas){

                // Each title symbol is a set of Forms placed relative to that symbol's anchor in
                // titleSymbolsTapeCs.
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
                boolean confM=false;

                // A link is drawn when x or y differs by exactly 1 between neighbouring segments;
                // any other pair, such as a jump across the scene, gets a plain square instead.
                for(int iM=0; iM<menuActorLength-1; iM++){

                    xF=(int)menuActorXTape.get(iM);
                    yF=(int)menuActorYTape.get(iM);
                    xS=(int)menuActorXTape.get(iM+1);
                    yS=(int)menuActorYTape.get(iM+1);

                    confM=false;

                    if(Math.abs(xF-xS)==1 || Math.abs(yF-yS)==1)
                        confM=true;

                    if(confM)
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
                // The loop draws only the first of each pair, so the last segment is drawn here;
                // menuActorLength must be at least 1.
                factory.drawRect(
                        (int)menuActorXTape.get(menuActorLength-1)*menuSceneScale+menuSceneX,
                        (int)menuActorYTape.get(menuActorLength-1)*menuSceneScale+menuSceneY,
                        menuSceneScale, colors[color][0]);

                // The arrow on segment iM comes from the direction stored at iM - 1, and null
                // entries are skipped; segment 0 gets no arrow here because the head picture is
                // drawn over it below.
                for(int iM=1; iM<menuActorLength; iM++) {
                    if(menuDirectActorTape.get(iM-1)!=null)
                        factory.drawPict(directionsPicts[(int)menuDirectActorTape.get(iM-1)][1],
                            (int) menuActorXTape.get(iM) * menuSceneScale + menuSceneX,
                            (int)menuActorYTape.get(iM)*menuSceneScale+menuSceneY);
                }


                Bitmap menuActorPict = null;

                // For a menuMode other than 0 or 1, menuActorPict stays null and is still passed
                // to drawPict.
                switch(menuMode) {

                    case 1:
                        menuActorPict = directionsPicts[menuActorDirection][1];
                        break;
                    case 0:
                        // Mode 0 shows the from-edge picture for the reversed direction, mapped
                        // through directionRevers.
                        menuActorPict = fromEdgesPicts[directionRevers[menuActorDirection]][1];
                        break;
                }

                factory.drawPict(menuActorPict,
                        (int)menuActorXTape.get(0)*menuSceneScale+menuSceneX,
                        (int)menuActorYTape.get(0)*menuSceneScale+menuSceneY);

                int iHS=highScore;

                // Splits highScore into ones, tens and hundreds with index 0 as the ones digit;
                // 407 gives [7, 0, 4] and 1234 gives [4, 3, 2], so only the last three digits are
                // shown.
                highScoreDigits[0]=iHS%10;
                highScoreDigits[1]=(iHS-highScoreDigits[0])/10%10;
                highScoreDigits[2]=(iHS-(highScoreDigits[0]+highScoreDigits[1]*10))/(10*10)%10;

                // count leading zero digits, always keeping at least one digit
                int zH=0;

                // The scan starts at the most significant digit and stops before index 0; 7 gives
                // [7, 0, 0] with zH = 2, and 0 gives zH = 2 with a single 0 drawn.
                for(int iH=0; iH<highScoreDigits.length-1; iH++) {

                    if( highScoreDigits[highScoreDigits.length-1-iH] == 0 )
                        zH++;
                    else
                        break;
                }

                // Index of the highest digit that is drawn; the point picture goes two units to
                // the left of it, shifted by zH like the digits.
                int iH=highScoreDigits.length-1-zH;

                factory.drawPict(pointPict,
                        highScoreDigitsCs[iH][0]-zH-2,
                        highScoreDigitsCs[iH][1]);

                // Only the lowest length - zH digits are drawn, each moved left by zH so that
                // shorter numbers shift left one unit per dropped digit.
                for(int iH1=0; iH1<highScoreDigits.length-zH; iH1++) {

                    factory.drawPict(digitsPicts[highScoreDigits[iH1]],
                            highScoreDigitsCs[iH1][0]-zH,
                            highScoreDigitsCs[iH1][1]);
                }

                // Two speed switches, indices 0 and 1; the selected one also gets a border and an
                // outer bevel, drawn before the inner bevel so that the inner bevel ends up on
                // top.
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

                    // Colour index 2 marks a switch that is being touched and index 0 one that is
                    // not; the anchor, terminate, control and vibro sensors follow the same rule.
                    factory.drawBevelRect(speedSwitchSensorsCs[iSSS][0],
                            speedSwitchSensorsCs[iSSS][1],
                            speedSwitchSensorsSize,
                            themeColors[theme][(speedSwitchSensorsContacts[iSSS]?2:0)]);

                    factory.drawPict(speedsPicts[iSSS],
                            speedSwitchSensorsCs[iSSS][0],
                            speedSwitchSensorsCs[iSSS][1]);
                }

                factory.drawBevelRect(anchorSwitchSensorCs[0], anchorSwitchSensorCs[1],
                        anchorSwitchSensorSize,
                        themeColors[theme][(anchorSwitchSensorContact?2:0)]);

                // Side 2 shows to-edge picture 3 and any other side shows picture 2.
                int iSnP=(side==2?3:2);

                factory.drawPict(toEdgesPicts[iSnP][0],
                        anchorSwitchSensorCs[0],
                        anchorSwitchSensorCs[1]);

                // Side 2 selects the first controller image position and any other side the
                // second.
                int iSideCC=(side==2?0:1);

                factory.drawRectFramedIn(controllerRecordImageCs[iSideCC][0],
                                controllerRecordImageCs[iSideCC][1],
                                1, 1, colors[color][0], 1);

                // Draws a cross: the centre cell in the theme colour and its four neighbours in
                // the actor colour.
                factory.drawRectFramedIn(controllerDirectImageCs[iSideCC][0],
                        controllerDirectImageCs[iSideCC][1],
                        1, 1, themeColors[theme][0], 1);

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
                // 2 and +5 otherwise, so any earlier value of controlSensorCs[0] is overwritten.
                controlSensorCs[0]=(side==2?menuControlX+12:menuControlX+5);

                factory.drawBevelRect(controlSensorCs[0],
                        controlSensorCs[1],
                        controlSensorSize, controlSensorSize,
                        colors[color][(controlSensorContact?2:0)], 2);

                factory.drawPict(controlPicts[0],
                        controlSensorCs[0],
                        controlSensorCs[1]);

                factory.drawBevelRect(terminateSensorCs[0],
                        terminateSensorCs[1],
                        terminateSensorSize,
                        themeColors[theme][(terminateSensorContact?2:0)]);

                factory.drawPict(crossPict,
                        terminateSensorCs[0],
                        terminateSensorCs[1]);

                // When vibro is on the border uses the actor colour, and when it is off it uses
                // theme colour 1; the outer bevel is the same in both cases.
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

                factory.drawBevelRect(vibroSensorCs[0],
                        vibroSensorCs[1],
                        vibroSensorSize,
                        themeColors[theme][(vibroSensorContact?2:0)]);

                factory.drawPict(rhombusPicts[0],
                        vibroSensorCs[0],
                        vibroSensorCs[1]);
            }

            void introPlayback(Canvas canvas){

                int iIntF=0;

                if(introLogoHalfVisible) {
                    // The last logo symbol is left out of this loop; symbol 4 is drawn only
                    // through introLogo4Visible.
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
             * playback is set even when introPlay is false, so the frame is redrawn on every call.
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

                // The loop runs at least once, so with an empty queue the current mode runs again
                // if menuPlay is still set. Every queued mode is taken and run in this one call,
                // in queue order.
                do {

                    if(menuModeQueued) {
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

                // Mode 1 keeps menuPlay set so it repeats on later calls, while mode 0 runs once.
                // Any other value does nothing and leaves menuPlay unchanged.
                switch (menuMode){

                    case 0:
                        prePlayMenu();
                        this.menuPlay=false;
                        break;

                    case 1:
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

                // Only mode 1 keeps gamePlay set and repeats; modes 0 and 2 to 5 run once. Values
                // outside 0 to 5 do nothing.
                switch (gameMode){

                    case 0:
                        prePlayGame();
                        this.gamePlay=false;
                        break;

                    case 1:
                        playGame();
                        this.gamePlay=true;
                        break;

                    case 2:
                        pauseGame();
                        this.gamePlay=false;
                        break;

                    case 3:
                        stopGame();
                        this.gamePlay=false;
                        break;

                    case 4:
                        recordGame();
                        this.gamePlay=false;
                        break;

                    case 5:
                        overPlayGame();
                        this.gamePlay=false;
                        break;

                }
            }

            /**
             * Appends gameActorLength entries to the actor and mask tapes without clearing them
             * first, so the tapes grow on every call.
             */
            void prePlayGame(){

                for(int iGA=0; iGA<gameActorLength; iGA++){

                    this.gameActorXTape.putLast(this.gameActorRightStartPoints[0][iGA]);
                    this.gameActorYTape.putLast(this.gameActorRightStartPoints[1][iGA]);
                    this.gamePointsMaskTape.putLast(0);
                }

                // After every mask entry has been written as 0, entry 1 is marked with 2.
                this.gamePointsMaskTape.set(1, 2);

                // gamePointsAmount is incremented here, not reset.
                gamePointsAmount+=1;

                this.gameRecordAvailable=true;

                this.gamePointX=5;
                this.gamePointY=2;
            }
        }
    }


}
