/*
 * Starts MainActivity under Robolectric and checks that its layout holds the game surface then a
 * hidden banner, and that the game starts with its set periods, actor start point and intro
 * channel.
 */
package com.jalverex.android.tapeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startBuildsTheGameViewTheHiddenBannerAndLoadsTheGame() {
        // setup() runs the activity through create, start and resume, so all views built on start
        // exist before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout layout = activity.findViewById(R.id.layout);
        // Index 0 for the surface and 1 for the banner also fixes drawing order, since a
        // RelativeLayout draws later children over earlier ones.
        assertEquals(2, layout.getChildCount());
        assertSame(activity.mainSurfaceView, layout.getChildAt(0));
        assertSame(activity.adView, layout.getChildAt(1));
        assertEquals(View.GONE, ((AdView) layout.getChildAt(1)).getVisibility());

        MainActivity.MainSurfaceView.TapePlayerGame game = activity.mainSurfaceView.tapePlayerGame;
        // The long period, 250, is exactly twice the short one, 125.
        assertEquals(250, game.periods[game.LONG]);
        assertEquals(125, game.periods[game.SHORT]);
        assertEquals(4, game.gameActorRightStartPoints[game.X][0]);
        assertEquals(game.INTRO, game.channel);
    }
}
