package com.jalverex.android.tapeplayer;

import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity {

    /**
     * A rectangle stored as four ints. The no-argument constructor leaves all of them at 0.
     */
    static class Form {
        int x = 0, y = 0, width = 0, height = 0;
        Form() {}
        Form(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * All three flags start false, and the enable methods only ever set them to true.
         */
        class Game {
            boolean record, play, playback;
            void enableRecord() {record = true;}
            void enablePlay() {play = true;}
            void enablePlayback() {playback = true;}
            void record() {if (record) {}}
            void playback() {if (playback) {}}
            void play() {if (play);}
            void load() {}
        }
        class TapePlayerGame extends Game {

            float scale, bevel, frame;
            int
                introLogoX, introLogoY, logoTitleFrameScale,
                logoSymbolsCs[][],
                titleCs[][],
                titleSymbolsTapeCs[][] /*TAPE*/, titleSymbolsPlayerCs[][] /*PLAYER*/,
                highScoreDigits[], highScoreDigitsCs[][], scoreDigits[], scoreDigitsCs[][], lastScoreDigits[], lastScoreDigitsCs[][],
                pointsIndicatorCs[],pointsDigits[], pointsDigitsCs[][],
                speedSwitchSensorsCs[][], speedSwitchSensorsSize;
            Form[][] logoSymbolsForms, titleSymbols, titleSymbolsTapeForms, titleSymbolsPlayerForms;
            boolean speedSwitchSensorsContacts[];
            int[] speedSwitchSensorsContactsIds;
            int[] anchorSwitchSensorCs;
            int anchorSwitchSensorSize;
            boolean anchorSwitchSensorContact;
            int[][] sideSwitchSensorsCs;
            int sideSwitchSensorsSize;
            boolean[] sideSwitchSensorsContacts;
            int[] sideSwitchSensorsContactsIds;
            int[][] colorSwitchSensorsCs;
            int colorSwitchSensorsSize;
            boolean[] colorSwitchSensorsContacts;
            int[] colorSwitchSensorsContactsIds;
            int[][]  controllerDirectImageCs, controllerRecordImageCs;
            int controllerImageSize;
            int[] terminateSensorCs;
            boolean terminateSensorContact;
            int terminateSensorSize;
            int[] vibroSensorCs;
            boolean vibroSensorContact;
            int vibroSensorSize;
            int[] controllerSwitchAnchorCs;
            int controllerSwitchAnchorSize;
            int[][] controllerSwitchSensorsCs;
            int[][] controllerSwitchIndicatorsCs;
            boolean[] controllerSwitchSensorsContacts;
            int[] controllerSwitchSensorsContactsIds;
            int[][] controllerSwitchSensorsSizes;
            ComplexForm[] controllerSensorsPetalForms;
            boolean[] controllerSensorsContacts;
            int[] controllerSensorsContactsIds;
            int[][] controllerIndicatorsCs;
            int[] controllerRecordSensorCs;
            int[] controllerRecordIndicatorCs;
            boolean controllerRecordSensorContact;
            int[] controlSensorCs;
            boolean controlSensorContact;
            int controlSensorSize;
            int[] pauseSensorCs;
            int[] pauseIndicatorCs;
            boolean pauseSensorContact;
            boolean pauseSensorLocked;
            int[] sceneCs, sceneFrameCs;
            int[][] portalSizes;
            int[] portalCs;
            int[] sceneFrameSizes;
            int sceneFrameThickness;

            /**
             * Allocates every array the game fills later. It must run before initIntroForms, which
             * writes into logoSymbolsCs and logoSymbolsForms. Many sizes come from the running
             * values of length and lengths[1], which are reassigned inside the expressions, so
             * moving a line changes the size of everything after it.
             */
            void initForms() {
                {
                    // This block scopes its own length. That lets line 104 declare length again,
                    // because the block has already closed.
                    int length = 5;
                    this.logoSymbolsCs = new int[length][2];
                    this.logoSymbolsForms = new Form[length][];
                    // The row sizes 3, 3, 1, 3, 3 match how many Forms initIntroForms puts in each
                    // logo symbol. A shorter row throws ArrayIndexOutOfBoundsException there.
                    this.logoSymbolsForms[0] = new Form[3];
                    this.logoSymbolsForms[1] = new Form[3];
                    this.logoSymbolsForms[2] = new Form[1];
                    this.logoSymbolsForms[3] = new Form[3];
                    this.logoSymbolsForms[4] = new Form[3];
                }
                int length = 4;
                this.titleCs = new int[length][2];
                // Starts as {4, 4}. lengths[1] then serves as a scratch size for the arrays below.
                int[] lengths = {length,4};
                this.titleSymbols = new Form[length][];
                this.titleSymbols[0] = new Form[2];
                this.titleSymbols[1] = new Form[lengths[1]];
                this.titleSymbols[2] = new Form[lengths[1]];
                this.titleSymbols[3] = new Form[lengths[1]];
                this.titleSymbolsTapeCs = new int[length][2];
                // length becomes 6 here and 4 again on the next line, so the Player arrays get 6
                // rows and the Tape forms get 4.
                this.titleSymbolsPlayerCs = new int[length = 6][2];
                this.titleSymbolsTapeForms = new Form[length = 4][];
                this.titleSymbolsPlayerForms = new Form[length = 6][];
                // Each assignment to lengths[1] carries over to the rows that follow. Tape rows
                // are 2, 4, 4, 4 and Player rows (from line 120) are 4, 2, 4, 4, 4, 3.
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

                // Each score holds 3 digits, with one two-int coordinate row per digit.
                this.highScoreDigits = new int[length = 3];
                this.highScoreDigitsCs = new int[length][2];
                this.scoreDigits = new int[length = 3];
                this.scoreDigitsCs = new int[length][2];
                this.lastScoreDigits = new int[length = 3];
                this.lastScoreDigitsCs = new int[length][2];
                //Points
                this.pointsIndicatorCs = new int[2];
                // length stays 2 after this, so the speed switch arrays on lines 138 to 140 also
                // get 2 entries.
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
                this.sideSwitchSensorsContacts = new boolean[length];
                this.sideSwitchSensorsContactsIds = new int[length];
                this.sideSwitchSensorsSize = 2;
                //Color
                this.colorSwitchSensorsCs = new int[length = 3][2];
                this.colorSwitchSensorsContacts = new boolean[length];
                this.colorSwitchSensorsContactsIds = new int[length];
                this.colorSwitchSensorsSize = 2;

                //Images
                this.controllerDirectImageCs = new int[lengths[1] = 2][2];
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

                // Four controller switches get one row each for sensor and indicator coordinates,
                // plus a contact flag and an id.
                this.controllerSwitchSensorsCs = new int[lengths[0] = 4][2];
                this.controllerSwitchIndicatorsCs = new int[lengths[0]][2];
                this.controllerSwitchSensorsContacts = new boolean[lengths[0]];
                this.controllerSwitchSensorsContactsIds = new int[lengths[0]];
                this.controllerSwitchSensorsSizes = new int[lengths[1] = 4][2];

                // There are four petal forms. The contact and id arrays on lines 329 and 330 share
                // this length.
                length = 4;
                this.controllerSensorsPetalForms = new ComplexForm[length];
                // Each petal is an 8-point outline inset by frameSize on every side, listed
                // clockwise on screen starting at the upper end of the left edge. frame and bevel
                // come from TapePlayerGame and are multiplied by the form's own scale and factors.
                // This petal bevels its top corners and cuts its bottom corners diagonally.
                this.controllerSensorsPetalForms[0] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        // The local scale hides the field name, but this.scale still reaches the
                        // form's own value. For example, with this.scale 10, the local scale is 20
                        // and x and y are 30. Each side then ends 20 units from the top, and the
                        // bottom edge starts 30 units in from each side.
                        float scale = this.scale * 2;
                        float x = this.scale * 3;
                        float y = this.scale * 3;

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
                        // This is measured from the top, not from realHeight, so the side edge
                        // length does not grow with the form's height.
                        this.points[4][1] = scale - frameSize;

                        this.points[5][0] = realWidth - x - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = y + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = scale - frameSize;
                    }
                };
                // This is the vertical mirror of petal 0. The top corners are cut 3 units down and
                // 3 units in, and the bottom corners are bevelled.
                this.controllerSensorsPetalForms[1] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        float scale = this.scale * 3;
                        float x = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = scale + frameSize;

                        this.points[1][0] = x + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = realWidth - x - frameSize;
                        this.points[2][1] = frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = scale + frameSize;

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
                // The left corners are bevelled. The right side narrows from 2 units along the top
                // and bottom edges to a point 3 units in from the top and bottom.
                this.controllerSensorsPetalForms[2] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        float scale = this.scale * 2;
                        float x = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = bevelSize + frameSize;

                        this.points[1][0] = bevelSize + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = scale - frameSize;
                        this.points[2][1] = frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = x + frameSize;

                        this.points[4][0] = realWidth - frameSize;
                        this.points[4][1] = realHeight - x - frameSize;

                        this.points[5][0] = scale - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = bevelSize + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = realHeight - bevelSize - frameSize;
                    }
                };
                // The left side is cut 3 units in, and the right corners are bevelled.
                this.controllerSensorsPetalForms[3] = new ComplexForm(8) {
                    @Override
                    void init() {
                        super.init();
                        float
                                frameSize = frame * this.scale * frameScale,
                                bevelSize = bevel * this.scale * bevelScale;
                        float scale = this.scale * 3;
                        float x = this.scale * 3;

                        this.points = new float[this.pointsAmount][2];
                        this.points[0][0] = frameSize;
                        this.points[0][1] = scale + frameSize;

                        this.points[1][0] = x + frameSize;
                        this.points[1][1] = frameSize;

                        this.points[2][0] = realWidth - bevelSize - frameSize;
                        this.points[2][1]= frameSize;

                        this.points[3][0] = realWidth - frameSize;
                        this.points[3][1] = bevelSize + frameSize;

                        this.points[4][0] = realWidth - frameSize;
                        this.points[4][1] = realHeight - bevelSize - frameSize;

                        this.points[5][0] = realWidth - bevelSize - frameSize;
                        this.points[5][1] = realHeight - frameSize;

                        this.points[6][0] = x + frameSize;
                        this.points[6][1] = realHeight - frameSize;

                        this.points[7][0] = frameSize;
                        this.points[7][1] = realHeight - scale - frameSize;

                    }
                };
                this.controllerSensorsContacts = new boolean[length];
                this.controllerSensorsContactsIds = new int[length];
                this.controllerIndicatorsCs = new int[length = 4][2];

                this.controllerRecordSensorCs = new int[2];
                this.controllerRecordIndicatorCs = new int[2];
                this.controllerRecordSensorContact = false;

                this.controlSensorCs = new int[2];
                this.controlSensorContact = false;
                // This also sets lengths[1] to 3.
                this.controlSensorSize = lengths[1] = 3;

                this.pauseSensorCs = new int[2];
                this.pauseIndicatorCs = new int[2];
                this.pauseSensorContact = false;
                this.pauseSensorLocked = false;

                this.sceneCs = new int[2];
                this.sceneFrameCs = new int[2];
                this.sceneFrameSizes = new int[2];
                this.sceneFrameThickness = lengths[1] = 1;
                this.portalCs = new int[2];
                this.portalSizes = new int[2][2];
            }

            /**
             * Requires initForms to have run and introLogoX and introLogoY to be set, because it
             * only writes into arrays that already exist.
             */
            void initIntroForms() {
                this.logoTitleFrameScale = 4;
                // Symbol offsets are 0, 2, 4, 5 and 7 grid units from introLogoX. For example,
                // introLogoX 10 places the symbols at 10, 12, 14, 15 and 17.
                this.logoSymbolsCs[0][0] = this.introLogoX;
                this.logoSymbolsCs[1][0] = this.introLogoX + 2;
                this.logoSymbolsCs[2][0] = this.introLogoX + 4;
                this.logoSymbolsCs[3][0] = this.introLogoX + 5;
                this.logoSymbolsCs[4][0] = this.introLogoX + 7;

                // All logo symbols share the single row introLogoY.
                for (int i = 0; i < this.logoSymbolsCs.length; ++i) {
                    this.logoSymbolsCs[i][1] = this.introLogoY;
                }

                // Each Form is x, y, width and height in grid units relative to its symbol's
                // origin. For example, (0, 0, 1, 3) is a bar one unit wide and three tall at the
                // symbol's left edge.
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

        }
    }
}
