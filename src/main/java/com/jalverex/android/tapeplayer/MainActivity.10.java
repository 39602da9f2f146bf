package com.jalverex.android.tapeplayer;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity {

    /**
     * Position and size in layout units; the no-argument constructor leaves all four at 0.
     */
    static class Form {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        Form() {
        }

        Form(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    class MainSurfaceView extends SurfaceView
            implements SurfaceHolder.Callback {

        /**
         * All three modes start disabled; record, playback and play each return at once unless
         * their enable method was called.
         */
        class Game {
            boolean play = false;
            boolean record = false;
            boolean playback = false;

            void enableRecord() {
                record = true;
            }

            void enablePlay() {
                play = true;
            }

            void enablePlayback() {
                playback = true;
            }
            
            // ---------------------------------------------------
            void load() {
            }

            void record() {
                if (!record)
                    return;

            }

            void playback() {
                if (!playback)
                    return;

            }

            void play() {
                if (!play)
                    return;

            }

        }

        /**
         * All layout arrays start null and are filled only by initMenuForms, after they are
         * allocated.
         */
        class TapePlayerGame extends Game {
            int side = 0;

            int menuTitleX = 0;
            int menuTitleY = 0;
            int titleFrameScale = 0;
            Form[][] titleSymbols = null;
            int[][] titleSymbolsTapeCs = null;
            int[][] titleSymbolsPlayerCs = null;
            Form[][] titleSymbolsTapeForms = null;
            Form[][] titleSymbolsPlayerForms = null;
            int[][] titleCs = null;

            int menuHighScoreX = 0;
            int menuHighScoreY = 0;
            int[][] highScoreDigitsCs = null;
            int menuRecordAnchorX[] = null;
            int menuRecordAnchorY[] = null;
            int menuDirectAnchorX[] = null;
            int menuDirectAnchorY[] = null;

            int menuAnchorSwitchX = 0;
            int menuAnchorSwitchY = 0;
            int anchorSwitchSensorCs[] = null;
            boolean anchorSwitchSensorContact = false;

            int menuSpeedSwitchX = 0;
            int menuSpeedSwitchY = 0;
            int speedSwitchSensorsCs[][] = null;
            boolean speedSwitchSensorsContacts[] = null;
            int[][] controllerRecordImageCs = null;
            int[][] controllerDirectImageCs = null;

            int menuControlX = 0;
            int menuControlY = 0;
            int[] controlSensorCs = null;
            boolean controlSensorContact = false;

            int menuColorSwitchX = 0;
            int menuColorSwitchY = 0;
            int[][] colorSwitchSensorsCs = null;
            boolean[] colorSwitchSensorsContacts = null;

            int menuSideSwitchX = 0;
            int menuSideSwitchY = 0;
            int[][] sideSwitchSensorsCs = null;
            boolean[] sideSwitchSensorsContacts = null;

            int menuTerminateX = 0;
            int menuTerminateY = 0;
            int terminateSensorCs[] = null;
            boolean terminateSensorContact = false;

            int menuVibroX = 0;
            int menuVibroY = 0;
            int vibroSensorCs[] = null;
            boolean vibroSensorContact = false;

//-----------------------------------------------------------
            void initMenuForms() {
                // This method only fills arrays that must already be allocated; any that is still
                // null throws NullPointerException. Minimum sizes: titleCs and titleSymbolsTapeCs
                // 4 rows, titleSymbolsPlayerCs 6, highScoreDigitsCs 3, sideSwitchSensorsCs 4,
                // colorSwitchSensorsCs 3, and each anchor array 2.
                titleFrameScale = 6;
                titleCs[0][0] = menuTitleX;
                titleCs[0][1] = menuTitleY;
                for (int i = 1; i <= 3; i++) {
                    // Each title slot is 5 units right of the previous one, so 3-wide symbols
                    // leave a 2-unit gap. With menuTitleX = 10 the slots start at 10, 15, 20 and
                    // 25.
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
                for (int i = 1; i <= 3; i++) {
                    titleSymbolsTapeCs[i][0] = titleSymbolsTapeCs[i - 1][0] + 5;
                    titleSymbolsTapeCs[i][1] = menuTitleY;
                }
                //рядок 2
                titleSymbolsPlayerCs[0][0] = menuTitleX;
                titleSymbolsPlayerCs[0][1] = menuTitleY + 3;
                for (int i = 1; i <= 5; i++) {
                    // Player symbols step by 3, their own width, so they touch with no gap. With
                    // menuTitleX = 10 the six slots start at 10, 13, 16, 19, 22 and 25. The row
                    // sits 3 below the tape row, right under its 3-unit height.
                    titleSymbolsPlayerCs[i][0] = titleSymbolsPlayerCs[i - 1][0] + 3;
                    titleSymbolsPlayerCs[i][1] = menuTitleY + 3;
                }
                //расположение элементов каждой заставки
                //рядок 1
                //1 слот
                titleSymbolsTapeForms[0][0] = new Form(1, 0, 1, 3);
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
                // Slot 6 has only three pieces, so its row needs at least 3 columns, not 4.
                titleSymbolsPlayerForms[5][2] = new Form(2, 0, 1, 2);

                //счетчик очков рекорда
                highScoreDigitsCs[0][0] = menuHighScoreX + 4;
                highScoreDigitsCs[1][0] = menuHighScoreX + 2;
                highScoreDigitsCs[2][0] = menuHighScoreX;
                highScoreDigitsCs[0][1] = highScoreDigitsCs[1][1] = highScoreDigitsCs[2][1] = menuHighScoreY;

                // The two speed sensors sit 4 units apart on one row. Their contact flags are
                // cleared on every call.
                speedSwitchSensorsCs[0][0] = menuSpeedSwitchX;
                speedSwitchSensorsCs[1][0] = speedSwitchSensorsCs[0][0] + 4;
                speedSwitchSensorsCs[0][1] = speedSwitchSensorsCs[1][1] = menuSpeedSwitchY;
                speedSwitchSensorsContacts[0] = false;
                speedSwitchSensorsContacts[1] = false;

                anchorSwitchSensorCs[0] = menuAnchorSwitchX;
                anchorSwitchSensorCs[1] = menuAnchorSwitchY;
                anchorSwitchSensorContact = false;

                //side
                sideSwitchSensorsCs[2][0] = menuSideSwitchX;
                sideSwitchSensorsCs[3][0] = sideSwitchSensorsCs[2][0] + 4;
                sideSwitchSensorsCs[2][1] = sideSwitchSensorsCs[3][1] = menuSideSwitchY;
                sideSwitchSensorsContacts[2] = false;
                sideSwitchSensorsContacts[3] = false;

                //color
                colorSwitchSensorsCs[0][0] = menuColorSwitchX;
                colorSwitchSensorsCs[1][0] = colorSwitchSensorsCs[0][0] + 4;
                colorSwitchSensorsCs[2][0] = colorSwitchSensorsCs[0][0] + 8;
                colorSwitchSensorsCs[0][1] = colorSwitchSensorsCs[1][1] = colorSwitchSensorsCs[2][1] = menuColorSwitchY;
                //color
                for (int i = 0; i <= 2; i++) {
                    colorSwitchSensorsContacts[i] = false;
                }

                //направление и запись
                controllerDirectImageCs[0][0] = menuDirectAnchorX[0];
                controllerDirectImageCs[0][1] = menuDirectAnchorY[0];
                controllerDirectImageCs[1][0] = menuDirectAnchorX[1];
                controllerDirectImageCs[1][1] = menuDirectAnchorY[1];

                controllerRecordImageCs[0][0] = menuRecordAnchorX[0];
                controllerRecordImageCs[0][1] = menuRecordAnchorY[0];
                controllerRecordImageCs[1][0] = menuRecordAnchorX[1];
                controllerRecordImageCs[1][1] = menuRecordAnchorY[1];

                //terminate
                terminateSensorCs[0] = menuTerminateX;
                terminateSensorCs[1] = menuTerminateY;
                terminateSensorContact = false;
                //vibro
                vibroSensorCs[0] = menuVibroX;
                vibroSensorCs[1] = menuVibroY;
                vibroSensorContact = false;
                //control
                controlSensorCs[0] = (side == 2 ? (menuControlX + 12) :
                        (menuControlX + 5));
                controlSensorCs[1] = menuControlY;
                controlSensorContact = false;
            }

        }

    }

}
