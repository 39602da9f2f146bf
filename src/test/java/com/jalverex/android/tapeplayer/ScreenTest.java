/*
 * Checks drawing and the surface lifecycle. It covers the scale and offsets chosen for tall and
 * wide surfaces, pixels sampled from the frames ScreenHolder keeps, and the game thread started
 * and stopped by the surface callbacks. It also checks that the banner follows the activity's
 * pause, resume and destroy.
 */
package com.jalverex.android.tapeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    static int pixel(GameDriver d, float gridX, float gridY) {
        // Reads the last posted frame at the screen point of a grid position, so adding 0.5
        // samples the middle of a cell.
        Bitmap frame = d.screen.frame();
        return frame.getPixel((int) d.pixelX(gridX), (int) d.pixelY(gridY));
    }

    @Test
    public void eachChannelIsDrawnOnATallSurfaceFitByWidth() {
        GameDriver d = new GameDriver();
        // The 720 px width holds 22 cells, about 32.73 px each, and 36 rows use about 1178.2 px.
        // The rest is split evenly, an offset of about 50.9 px. Digit pictures span 2 cells (65
        // px) and control pictures 3 cells (98 px).
        float scale = 720f / 22;
        assertEquals(scale, d.game.scale, 1e-3);
        assertEquals(0, d.game.scaleOffsetX, 1e-3);
        assertEquals((1280 - 36 * scale) / 2, d.game.scaleOffsetY, 1e-3);
        assertEquals((int) (2 * scale), d.game.digitsPicts[0].getWidth());
        assertEquals((int) (3 * scale), d.game.controlPicts[0].getWidth());

        int theme = d.game.themeColors[d.game.theme][0];
        // the logo shows from the intro's second step
        d.steps(2);
        assertEquals(d.game.backgroundColor, pixel(d, 0.5f, 0.5f));
        // the logo's first bar
        assertEquals(theme, pixel(d, d.game.introLogoX + 0.5f, d.game.introLogoY + 1.5f));

        d.toMenu();
        // the bar of the title's T
        assertEquals(theme, pixel(d, d.game.menuTitleX + 1.5f, d.game.menuTitleY + 1.5f));

        d.startGame();
        assertEquals(d.game.GAME, d.game.channel);
        // the scene's frame and the actor's second block
        assertEquals(theme, pixel(d, 10, d.game.gameSceneFrameY + 0.5f));
        // Actor cells are placed in grid units as the scene origin plus cell times gameSceneScale.
        // The +1 samples inside the block rather than on its edge.
        int x = d.game.gameSceneX + (Integer) d.game.gameActorXTape.get(1) * d.game.gameSceneScale;
        int y = d.game.gameSceneY + (Integer) d.game.gameActorYTape.get(1) * d.game.gameSceneScale;
        assertEquals(d.game.colors[d.game.color][0], pixel(d, x + 1, y + 1));
    }

    @Test
    public void aWideSurfaceIsFitByHeight() {
        // On 1280 by 720, height limits the fit: 720 / 36 gives 20 px per cell. The 22 columns
        // then take 440 px, centred with an offset of 640 - 220 = 420.
        GameDriver d = new GameDriver(1280, 720);
        assertEquals(20, d.game.scale, 1e-3);
        assertEquals(640 - 11 * 20, d.game.scaleOffsetX, 1e-3);
        assertEquals(0, d.game.scaleOffsetY, 1e-3);
        assertEquals(40, d.game.digitsPicts[0].getWidth());
    }

    @Test
    public void surfaceCreatedStartsTheGameThreadAndSurfaceDestroyedStopsIt() throws InterruptedException {
        GameDriver d = new GameDriver();
        SurfaceHolder.Callback callback = Shadows.shadowOf(d.view).getFakeSurfaceHolder().getCallbacks().iterator().next();
        int frames = d.screen.frames();
        // Waits up to about two seconds for the started thread to post a frame.
        callback.surfaceCreated(d.screen);
        Thread processor = d.view.gamePlayer.processor;
        assertTrue(processor.isAlive());
        for (int i = 0; i < 200 && d.screen.frames() == frames; i++) Thread.sleep(10);
        assertTrue(d.screen.frames() > frames);

        // Once surfaceDestroyed returns, the thread reference is cleared and the thread has ended.
        callback.surfaceDestroyed(d.screen);
        assertNull(d.view.gamePlayer.processor);
        assertFalse(processor.isAlive());

        // a surface destroyed at once, before the new thread has begun, stops it too
        Thread host = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                callback.surfaceCreated(d.screen);
                callback.surfaceDestroyed(d.screen);
            }
        });
        // The 5 second join fails the test if any create and destroy pair hangs.
        host.start();
        host.join(5000);
        assertFalse(host.isAlive());
    }

    @Test
    public void aCanvasLockedWhileTheSurfaceIsStillCreatedIsHandedBack() {
        GameDriver d = new GameDriver();
        int frames = d.screen.frames();
        // While isCreating reports true, a step must still post exactly one frame.
        d.screen.creating = true;
        d.step();
        assertEquals(frames + 1, d.screen.frames());
    }

    @Test
    public void pauseResumeAndDestroyReachTheBanner() {
        GameDriver d = new GameDriver();
        d.toMenu();
        // In the menu, pause and resume reach the banner. In the game, the hidden banner stays
        // paused through resume.
        d.controller.pause();
        assertTrue(d.activity.adView.paused);
        d.controller.resume();
        assertFalse(d.activity.adView.paused);

        // a hidden banner is paused but not resumed
        d.startGame();
        assertEquals(View.GONE, d.activity.adView.getVisibility());
        d.controller.pause();
        d.controller.resume();
        assertTrue(d.activity.adView.paused);

        // back in the menu the same banner loads and shows again
        d.activity.adView.request = null;
        // enableAd issues a new request for the same banner, shows it and resumes it. Destroying
        // the activity then destroys it.
        d.activity.enableAd();
        assertFalse(d.activity.adView.destroyed);
        assertNotNull(d.activity.adView.request);
        assertEquals(View.VISIBLE, d.activity.adView.getVisibility());
        assertFalse(d.activity.adView.paused);
        d.controller.pause().stop().destroy();
        assertTrue(d.activity.adView.destroyed);
    }
}
