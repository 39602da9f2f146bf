package com.jalverex.android.tapeplayer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity
{
    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback
    {
        Resources resources;

        /**
         * Each enable method only sets its flag to true. No method in this class sets one back to
         * false.
         */
        class Game
        {
            boolean record;
            boolean playback;
            boolean play;

            void enableRecord()
            {
                record = true;
            }

            void enablePlay()
            {
                play = true;
            }

            void enablePlayback()
            {
                playback = true;
            }

            void record()
            {
                boolean record = this.record;
            }

            void playback()
            {
                boolean playback = this.playback;
            }

            void play()
            {
                boolean play = this.play;
            }

            void load()
            {

            }
        }

        /**
         * Image arrays follow one convention: index 1 holds the white variant and index 0 the
         * black one. Direction and edge rows are ordered up, down, left, right.
         */
        class TapePlayerGame extends Game
        {
            Bitmap[] recordPicts;
            Bitmap[] stopPicts;
            Bitmap[][] pausesPicts;
            Bitmap[][] directionsPicts;
            Bitmap[] speedsPicts;
            Bitmap[] digitsPicts;
            Bitmap[][] toEdgesPicts;
            Bitmap[][] fromEdgesPicts;
            Bitmap[] rhombusPicts;
            Bitmap[] controlPicts;
            Bitmap[] controlPausesPicts;
            Bitmap[] controllerDirectionPicts;
            Bitmap   controllerRecordPict;

            Bitmap crossPict;
            Bitmap pointPict;

            int highScore;
            int lastScore;

            float scale;

            int side;

            int speed;

            /**
             * This field shadows MainSurfaceView.resources, so loadPicts decodes through this one.
             * It must be set on the game object before loadPicts is called.
             */
            Resources resources;

            // Frees the previous bitmaps, decodes them again and scales them to the current scale.
            void loadPicts()
            {
                // Both sizes truncate toward zero. With scale 40, pictSize is 80 and smallPictSize
                // is 120, so the controller images come out larger than the board images. A scale
                // below 0.5 gives a size of 0, which makes Bitmap.createScaledBitmap throw.
                int pictSize = (int) (2.0f * scale);
                int smallPictSize = (int) (scale * 3.0f);
                int i;
                int j;

                // The arrays must already be allocated before the first call. directionsPicts,
                // toEdgesPicts and fromEdgesPicts need 4 rows of at least 2, and pausesPicts needs
                // 2 rows of 2. Otherwise the writes below throw.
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

                // This must run before the rescale loop below. It scales from the freshly decoded
                // white images, not from the pictSize copies. controllerDirectionPicts may not be
                // longer than directionsPicts. It has no null check, so a failed decode throws
                // here.
                for (i = 0; i < controllerDirectionPicts.length; ++ i)
                {
                    controllerDirectionPicts[i] = Bitmap.createScaledBitmap(directionsPicts[i][1], smallPictSize, smallPictSize, true);
                }

                for (i = 0; i < directionsPicts.length; ++ i)
                {
                    for (j = 0; j < directionsPicts[i].length; ++ j)
                    {
                        // decodeResource returns null when a resource cannot be decoded. Such a
                        // slot, or any slot not assigned above, stays null and is skipped.
                        if (directionsPicts[i][j] != null)
                        {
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

                // digitsPicts needs at least 10 slots, one per decimal digit at its own index.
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

                // The single slots are written explicitly, so stopPicts, rhombusPicts, speedsPicts
                // and recordPicts need at least 2 entries.
                stopPicts[0x01] = BitmapFactory.decodeResource(resources, R.drawable.pict_stop_white);
                stopPicts[0x00] = BitmapFactory.decodeResource(resources, R.drawable.pict_stop_black);
                stopPicts[0x01] = Bitmap.createScaledBitmap(stopPicts[0x01], pictSize, pictSize, true);
                stopPicts[0x00] = Bitmap.createScaledBitmap(stopPicts[0x00], pictSize, pictSize, true);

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

                // These are taken from the unscaled white pauses before lines 270 to 273 replace
                // them with the pictSize versions. Moving this after that block would scale the
                // smaller copies instead.
                controlPausesPicts[0x00] = Bitmap.createScaledBitmap(pausesPicts[0x00][1], smallPictSize, smallPictSize, true);
                controlPausesPicts[0x01] = Bitmap.createScaledBitmap(pausesPicts[0x01][1], smallPictSize, smallPictSize, true);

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

                recordPicts[0x00] = BitmapFactory.decodeResource(resources, R.drawable.pict_record_black);
                recordPicts[0x00] = Bitmap.createScaledBitmap(recordPicts[0x00], pictSize, pictSize, true);

                recordPicts[0x01] = BitmapFactory.decodeResource(resources, R.drawable.pict_record_white);
                // The controller copy must be made from the unscaled white record image, before
                // the next line rescales it.
                controllerRecordPict = Bitmap.createScaledBitmap(recordPicts[0x01], smallPictSize, smallPictSize, true);
                recordPicts[0x01] = Bitmap.createScaledBitmap(recordPicts[0x01], pictSize, pictSize, true);

                for (i = 0; i < speedsPicts.length; ++ i)
                {
                    if (speedsPicts[i] != null)
                    {
                        speedsPicts[i].recycle();
                    }
                }

                speedsPicts[0x01] = BitmapFactory.decodeResource(resources, R.drawable.pict_speed_fast);
                // Slot 0 reuses the black right-direction drawable, while slot 1 has its own
                // drawable.
                speedsPicts[0x00] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_right_black);
                speedsPicts[0x01] = Bitmap.createScaledBitmap(speedsPicts[0x01], pictSize, pictSize, true);
                speedsPicts[0x00] = Bitmap.createScaledBitmap(speedsPicts[0x00], pictSize, pictSize, true);

                for (i = 0; i < rhombusPicts.length; ++ i)
                {
                    if (rhombusPicts[i] != null)
                    {
                        rhombusPicts[i].recycle();
                    }
                }

                rhombusPicts[0x01] = BitmapFactory.decodeResource(resources, R.drawable.pict_rhombus_white);
                rhombusPicts[0x00] = BitmapFactory.decodeResource(resources, R.drawable.pict_rhombus_black);
                rhombusPicts[0x01] = Bitmap.createScaledBitmap(rhombusPicts[0x01], pictSize, pictSize, true);
                rhombusPicts[0x00] = Bitmap.createScaledBitmap(rhombusPicts[0x00], pictSize, pictSize, true);

                for (i = 0; i < controlPicts.length; ++ i)
                {
                    if (controlPicts[i] != null)
                    {
                        controlPicts[i].recycle();
                    }
                }

                // These reuse white drawables from the other sets but decode fresh bitmaps.
                // Recycling or rescaling them therefore leaves the board images untouched.
                controlPicts[0] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_from_left_white);
                controlPicts[1] = BitmapFactory.decodeResource(resources, R.drawable.pict_direction_right_white);
                controlPicts[2] = BitmapFactory.decodeResource(resources, R.drawable.pict_pause_horizontal_white);
                controlPicts[3] = BitmapFactory.decodeResource(resources, R.drawable.pict_stop_white);
                controlPicts[4] = BitmapFactory.decodeResource(resources, R.drawable.pict_record_white);
                controlPicts[5] = BitmapFactory.decodeResource(resources, R.drawable.pict_edge_to_right_white);

                // There is no null check here, so every slot of controlPicts must have been
                // assigned above. In practice this means the array is exactly 6 long.
                for (i = 0; i < controlPicts.length; ++ i)
                {
                    controlPicts[i] = Bitmap.createScaledBitmap(controlPicts[i], smallPictSize, smallPictSize, true);
                }

                // crossPict and pointPict are null before the first call, hence the guards.
                if (crossPict != null)
                {
                    crossPict.recycle();
                }

                crossPict = BitmapFactory.decodeResource(resources, R.drawable.pict_cross_black);
                crossPict = Bitmap.createScaledBitmap(crossPict, pictSize, pictSize, true);

                if (pointPict != null)
                {
                    pointPict.recycle();
                }

                pointPict = BitmapFactory.decodeResource(resources, R.drawable.pict_point_red);
                pointPict = Bitmap.createScaledBitmap(pointPict, pictSize, pictSize, true);
            }

            /**
             * Scores are kept per speed and side pair. For example, speed 1 and side 4 read
             * "game_highscore_1_4" and "game_lastscore_1_4".
             */
            void loadScores()
            {
                highScore = loadValue("game_highscore_" + speed + "_" + side);
                lastScore = loadValue("game_lastscore_" + speed + "_" + side);
            }

            /**
             * This uses the same keys as loadScores. If speed or side change between a load and a
             * save, the scores land under the new pair's keys.
             */
            void saveScores()
            {
                saveValue(lastScore, "game_lastscore_" + speed + "_" + side);
                saveValue(highScore, "game_highscore_" + speed + "_" + side);
            }
        }
    }

}
