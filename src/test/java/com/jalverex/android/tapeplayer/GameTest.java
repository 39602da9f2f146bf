/*
 * Drives the game channel through GameDriver and checks the actor's tapes, the score, the modes
 * and the saved preferences. Each test starts a game, taps sensors at their grid cells and
 * advances time by ticks or steps. A tick stamps the play start at the present time, so no period
 * has passed and the actor holds still. A step backdates it by one full period of the current
 * speed, so the actor moves exactly once. Scores are saved under keys that end in the speed and
 * side numbers, and game_highscore_0_3 and game_lastscore_0_3 are the ones hit at the starting
 * speed and side.
 */
package com.jalverex.android.tapeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** Starts a game and releases the control once more, so the actor plays. */
    static GameDriver play() {
        // startGame leaves the game in PREPLAY, and this second tap on the 3 by 3 control sensor
        // moves it to PLAY. The assert guards that every test below begins with a moving actor.
        GameDriver d = new GameDriver();
        d.startGame();
        d.tap(d.game.controlSensorCs, 3, 3);
        assertEquals(d.game.PLAY, d.game.gameMode);
        return d;
    }

    static SharedPreferences preferences() {
        // Opens the preferences file that MainActivity names, so the test reads the same values
        // the game commits.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void actorMovesOneCellPerPeriodAndWrapsAtTheSceneEdge() {
        // The head starts on row 3 heading right. One tick leaves it in place, and one step moves
        // it a single column.
        GameDriver d = play();
        int x = d.headX();
        d.tick();
        assertEquals(x, d.headX());
        d.step();
        assertEquals(x + 1, d.headX());
        assertEquals(3, d.headY());
        while (d.headX() < d.game.gameSceneWidth - 1) d.step();
        d.step();
        assertEquals(0, d.headX());
        assertEquals(3, d.headY());
    }

    @Test
    public void petalOfTheAllowedPairTurnsTheActorAndTheOtherPairIsIgnored() {
        // The actor moves right, so LEFT would reverse it onto itself and is not queued. DOWN is
        // queued as one item and is applied by the next step: same column, one row lower.
        GameDriver d = play();
        d.tapPetal(d.game.LEFT);
        assertTrue(d.game.gameDirectActorTape.isClear());
        d.tapPetal(d.game.DOWN);
        assertEquals(1, d.game.gameDirectActorTape.itemsAmount);
        int x = d.headX();
        int y = d.headY();
        d.step();
        assertEquals(d.game.DOWN, d.game.gameActorDirection);
        assertEquals(x, d.headX());
        assertEquals(y + 1, d.headY());
    }

    @Test
    public void headOnThePointCarriesItAndTheTailGrowsWhenACarriedPointReachesIt() {
        // The head starts at (5, 3), one row under the point laid at (5, 2). Turning UP and
        // stepping lands the head on that point, which marks the head's mask slot as 1 and raises
        // the carried amount from 1 to 2. The point laid in its place must avoid every actor cell.
        GameDriver d = play();
        assertEquals(5, d.headX());
        d.tapPetal(d.game.UP);
        d.step();
        assertEquals(1, (int) (Integer) d.game.gamePointsMaskTape.get(0));
        assertEquals(2, d.game.gamePointsAmount);
        for (int i = 0; i < d.game.gameActorLength; i++) {
            assertFalse((Integer) d.game.gameActorXTape.get(i) == d.game.gamePointX
                    && (Integer) d.game.gameActorYTape.get(i) == d.game.gamePointY);
        }

        // the point laid at the start rides at the tail now
        assertNotEquals(0, (int) (Integer) d.game.gamePointsMaskTape.get(d.game.gameActorLength - 1));
        // One more step moves the carried start point off the tail end. The actor grows from 5 to
        // 6 cells, the score takes that point, and one point is still carried.
        d.step();
        assertEquals(6, d.game.gameActorLength);
        assertEquals(6, d.game.gameActorXTape.itemsAmount);
        assertEquals(1, d.game.score);
        assertEquals(1, d.game.gamePointsAmount);
    }

    @Test
    public void recordSensorBanksTheCarriedPointsAtOnce() {
        // At the start one point is carried. The 5 by 5 record sensor banks it at once, clears
        // every mask slot but the tail's and withdraws the record. A second tap therefore leaves
        // the score at 1.
        GameDriver d = play();
        assertEquals(1, d.game.gamePointsAmount);
        d.tap(d.game.controllerRecordSensorCs, 5, 5);
        assertEquals(1, d.game.score);
        assertEquals(0, d.game.gamePointsAmount);
        assertFalse(d.game.gameRecordAvailable);
        for (int i = 0; i < d.game.gameActorLength - 1; i++) {
            assertEquals(0, (int) (Integer) d.game.gamePointsMaskTape.get(i));
        }
        d.tap(d.game.controllerRecordSensorCs, 5, 5);
        assertEquals(1, d.game.score);
    }

    @Test
    public void touchingTheScenePausesAndTheNextReleaseResumes() {
        // The first press pauses and its release keeps the pause, so a step leaves the head where
        // it was. Only the second press and release return to PLAY, after which a step moves the
        // head again.
        GameDriver d = play();
        d.press(d.game.pauseSensorCs, 4, 4);
        assertEquals(d.game.PAUSE, d.game.gameMode);
        d.release(d.game.pauseSensorCs, 4, 4);
        assertEquals(d.game.PAUSE, d.game.gameMode);
        int x = d.headX();
        d.step();
        assertEquals(x, d.headX());

        d.press(d.game.pauseSensorCs, 4, 4);
        assertEquals(d.game.PAUSE, d.game.gameMode);
        d.release(d.game.pauseSensorCs, 4, 4);
        assertEquals(d.game.PLAY, d.game.gameMode);
        x = d.headX();
        d.step();
        assertEquals(x + 1, d.headX());
    }

    /** Turns the actor down, left and up, so that its head runs into its body. */
    static GameDriver crash() {
        // After DOWN and LEFT the head sits diagonally below the cell just behind its old
        // position. The queued UP points it at that cell, which the body still covers.
        GameDriver d = play();
        d.tapPetal(d.game.DOWN);
        d.step();
        d.tapPetal(d.game.LEFT);
        d.step();
        d.tapPetal(d.game.UP);
        return d;
    }

    @Test
    public void stallSignalsAndStopsThenOffersTheRecord() {
        GameDriver d = crash();
        ShadowSoundPool sounds = shadowOf(d.view.soundPool);
        sounds.clearPlayed();
        // Advances the main looper by a second before any stall signal is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int x = d.headX();
        int y = d.headY();
        // For the first count - 1 stalled steps the game stays in PLAY and nothing vibrates. Only
        // the count-th step stops the game, with the head still on its last cell, vibration and
        // the playstop sound. With one point carried, the next mode is RECORD.
        int count = d.game.gameSpeedCrashPeriodsCounts[d.game.speed];
        for (int i = 1; i < count; i++) {
            d.step();
            assertEquals(d.game.PLAY, d.game.gameMode);
        }
        assertFalse(shadowOf(d.view.vibrator).isVibrating());
        d.step();
        assertEquals(x, d.headX());
        assertEquals(y, d.headY());
        assertTrue(shadowOf(d.view.vibrator).isVibrating());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_control_playstop));
        assertEquals(d.game.STOP, d.game.gameMode);
        assertEquals(d.game.RECORD, d.game.gameNextMode);
    }

    @Test
    public void stallWithNothingToBankLeadsToTheEnd() {
        // With a stored high score of 5, banking the single carried point cannot make a record.
        // After the same number of stalled steps, the next mode is OVERPLAY instead of the RECORD
        // reached when no high score is stored.
        preferences().edit().putInt("game_highscore_0_3", 5).commit();
        GameDriver d = crash();
        d.steps(d.game.gameSpeedCrashPeriodsCounts[d.game.speed]);
        assertEquals(d.game.STOP, d.game.gameMode);
        assertEquals(d.game.OVERPLAY, d.game.gameNextMode);
    }

    @Test
    public void stopRecordAndEndSaveTheScoresThatTheMenuLoads() {
        // The first tap stops play and saves the last score 0. The second tap enters RECORD, banks
        // the carried point and saves high score 1. The third tap returns to the menu with the
        // banner shown. A fresh driver then loads that high score.
        GameDriver d = play();
        d.tap(d.game.controlSensorCs, 3, 3);
        assertEquals(d.game.STOP, d.game.gameMode);
        assertEquals(0, preferences().getInt("game_lastscore_0_3", -1));
        assertEquals(d.game.RECORD, d.game.gameNextMode);

        d.tap(d.game.controlSensorCs, 3, 3);
        assertEquals(d.game.RECORD, d.game.gameMode);
        assertEquals(1, d.game.score);
        assertEquals(1, preferences().getInt("game_highscore_0_3", -1));

        d.tap(d.game.controlSensorCs, 3, 3);
        assertEquals(d.game.MENU, d.game.channel);
        assertEquals(View.VISIBLE, d.activity.adView.getVisibility());
        d.step();
        assertEquals(1, new GameDriver().game.highScore);
    }
}
