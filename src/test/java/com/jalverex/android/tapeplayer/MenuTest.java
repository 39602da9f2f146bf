/*
 * Checks the intro and menu channels: the hand-over from intro to menu, the banner the menu shows
 * only when a network is active, and the switches for speed, side, vibration, exit and start. Each
 * switch is tapped at its own sensor's grid cells through GameDriver. store seeds scores into the
 * preferences before a driver is built, so the menu finds them when a switch selects their speed
 * or side.
 */
package com.jalverex.android.tapeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    static void store(String key, int value) {
        // Uses commit rather than apply, so the value is written before the game reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    @Test
    public void introHandsOverToTheMenuWhoseActorRunsAlongItsRowAndShowsTheBanner() {
        // The constructor's tick has already counted part of the intro, so only the steps left to
        // the visible count keep it in INTRO. One step more hands over to MENU and shows the
        // banner.
        GameDriver d = new GameDriver();
        d.steps(d.game.introVisibleCount - d.game.introVisibleCounter);
        assertEquals(d.game.INTRO, d.game.channel);
        assertEquals(View.GONE, d.activity.adView.getVisibility());

        d.step();
        assertEquals(d.game.MENU, d.game.channel);
        assertEquals(View.VISIBLE, d.activity.adView.getVisibility());
        // The menu actor runs along row 0, one column per step, and its tape holds exactly
        // menuActorLength cells.
        int headX = (Integer) d.game.menuActorXTape.get(0);
        d.step();
        assertEquals(headX + 1, (int) (Integer) d.game.menuActorXTape.get(0));
        assertEquals(0, (int) (Integer) d.game.menuActorYTape.get(0));
        assertEquals(d.game.menuActorLength, d.game.menuActorXTape.itemsAmount);
    }

    @Test
    public void withoutANetworkTheMenuKeepsTheBannerHidden() {
        GameDriver d = new GameDriver();
        ConnectivityManager connectivity = (ConnectivityManager) d.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before the menu opens leaves the banner GONE once MENU is
        // reached.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        d.toMenu();
        assertEquals(d.game.MENU, d.game.channel);
        assertEquals(View.GONE, d.activity.adView.getVisibility());
    }

    @Test
    public void speedSwitchSetsTheSpeedReloadsItsScoresAndSounds() {
        // The seeded scores belong to speed 1 and side 3. Choosing FAST loads 7 and 4 and plays
        // only the speed-up sound. Choosing SLOW then loads 0 for both, because nothing is stored
        // at speed 0, and plays the plain option sound.
        store("game_highscore_1_3", 7);
        store("game_lastscore_1_3", 4);
        GameDriver d = new GameDriver();
        d.toMenu();
        ShadowSoundPool sounds = shadowOf(d.view.soundPool);

        d.tap(d.game.speedSwitchSensorsCs[1], 2, 2);
        assertEquals(d.game.FAST, d.game.speed);
        assertEquals(7, d.game.highScore);
        assertEquals(4, d.game.lastScore);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_option_speed_up));
        assertFalse(sounds.wasResourcePlayed(R.raw.sound_option));

        d.tap(d.game.speedSwitchSensorsCs[0], 2, 2);
        assertEquals(d.game.SLOW, d.game.speed);
        assertEquals(0, d.game.highScore);
        assertEquals(0, d.game.lastScore);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_option));
    }

    @Test
    public void sideSwitchTogglesTheSideMovesTheControlAndReloadsTheScores() {
        store("game_highscore_0_2", 5);
        // Side 3 puts the control sensor 5 columns past menuControlX. Side 2 moves it to 12 and
        // loads the 5 seeded for it. Toggling back restores side 3, column 5 and a high score of
        // 0.
        GameDriver d = new GameDriver();
        d.toMenu();
        assertEquals(d.game.menuControlX + 5, d.game.controlSensorCs[0]);

        d.tap(d.game.anchorSwitchSensorCs, 2, 2);
        assertEquals(2, d.game.side);
        assertEquals(5, d.game.highScore);
        assertEquals(d.game.menuControlX + 12, d.game.controlSensorCs[0]);

        d.tap(d.game.anchorSwitchSensorCs, 2, 2);
        assertEquals(3, d.game.side);
        assertEquals(0, d.game.highScore);
        assertEquals(d.game.menuControlX + 5, d.game.controlSensorCs[0]);
    }

    @Test
    public void vibroSwitchTurnsVibrationAndSoundsOffAndOn() {
        GameDriver d = new GameDriver();
        d.toMenu();
        ShadowVibrator vibrator = shadowOf(d.view.vibrator);
        ShadowSoundPool sounds = shadowOf(d.view.soundPool);

        // Switching vibration off also turns signals off. A later press on the control sensor is
        // still registered, but it neither vibrates nor plays its sound.
        d.tap(d.game.vibroSensorCs, 2, 2);
        assertFalse(d.game.vibro);
        assertFalse(d.game.signals);
        d.press(d.game.controlSensorCs, 3, 3);
        assertTrue(d.game.controlSensorContact);
        assertEquals(0, vibrator.getMilliseconds());
        assertFalse(sounds.wasResourcePlayed(R.raw.sound_control_preoverplay));
        assertFalse(sounds.wasResourcePlayed(R.raw.sound_option));

        // Switching back on makes the toggle itself vibrate for vibroTime and play the option
        // sound.
        d.tap(d.game.vibroSensorCs, 2, 2);
        assertTrue(d.game.vibro);
        assertTrue(d.game.signals);
        assertEquals(d.game.vibroTime, vibrator.getMilliseconds());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_option));
    }

    @Test
    public void exitFinishesTheActivityOnRelease() {
        GameDriver d = new GameDriver();
        d.toMenu();
        // The exit sound plays on press, but the activity finishes only on release.
        d.press(d.game.terminateSensorCs, 2, 2);
        assertTrue(shadowOf(d.view.soundPool).wasResourcePlayed(R.raw.sound_exit));
        assertFalse(d.activity.isFinishing());
        d.release(d.game.terminateSensorCs, 2, 2);
        assertTrue(d.activity.isFinishing());
    }

    @Test
    public void startSwitchesToTheGameHidesTheBannerAndLaysTheActor() {
        GameDriver d = new GameDriver();
        d.toMenu();
        // The press vibrates and plays its sound without leaving the menu. The release switches to
        // GAME and hides and pauses the banner. The next tick enters PREPLAY, lays the five actor
        // cells from the right-side start points and puts the point at (5, 2).
        d.press(d.game.controlSensorCs, 3, 3);
        assertEquals(d.game.vibroTime, shadowOf(d.view.vibrator).getMilliseconds());
        assertTrue(shadowOf(d.view.soundPool).wasResourcePlayed(R.raw.sound_control_preoverplay));
        assertEquals(d.game.MENU, d.game.channel);
        d.release(d.game.controlSensorCs, 3, 3);
        assertEquals(d.game.GAME, d.game.channel);
        assertEquals(View.GONE, d.activity.adView.getVisibility());
        assertTrue(d.activity.adView.paused);

        d.tick();
        assertEquals(d.game.PREPLAY, d.game.gameMode);
        assertEquals(d.game.PLAY, d.game.gameNextMode);
        for (int i = 0; i < 5; i++) {
            assertEquals(d.game.gameActorRightStartPoints[0][i], (int) (Integer) d.game.gameActorXTape.get(i));
            assertEquals(d.game.gameActorRightStartPoints[1][i], (int) (Integer) d.game.gameActorYTape.get(i));
        }
        assertEquals(5, d.game.gamePointX);
        assertEquals(2, d.game.gamePointY);
    }
}
