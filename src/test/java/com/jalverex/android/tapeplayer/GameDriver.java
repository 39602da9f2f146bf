package com.jalverex.android.tapeplayer;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Builds the game as Android does and runs its ticks on the test thread, one at a time, with a
 * 720 x 1280 surface handed to the view. Touches go through the view as MotionEvents, aimed at
 * grid cells the way the game lays them out.
 */
class GameDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainActivity.MainSurfaceView view;
    final MainActivity.MainSurfaceView.TapePlayerGame game;
    final ScreenHolder screen;

    GameDriver() {
        this(720, 1280);
    }

    GameDriver(int width, int height) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.mainSurfaceView;
        game = view.tapePlayerGame;
        screen = new ScreenHolder(width, height);
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(screen, PixelFormat.RGBA_8888, width, height);
        }
        tick();
    }

    /** One pass of the game thread's loop within the period of the last step. */
    void tick() {
        game.playStartTime = System.currentTimeMillis();
        view.gamePlayer.program();
    }

    /** One pass after a full period, so the game takes a step. */
    void step() {
        game.playStartTime = System.currentTimeMillis() - game.periods[game.speed];
        view.gamePlayer.program();
    }

    void steps(int count) {
        for (int i = 0; i < count; i++) step();
    }

    void toMenu() {
        for (int i = 0; i < 100 && game.channel != game.MENU; i++) step();
    }

    /** From the menu: releases the control sensor, then PREPLAY runs. */
    void startGame() {
        toMenu();
        tap(game.controlSensorCs, game.controlSensorSize, game.controlSensorSize);
        tick();
    }

    void touch(int action, float x, float y) {
        GameStart.touch(view, action, x, y);
        tick();
    }

    float pixelX(float gridX) {
        return game.scaleOffsetX + gridX * game.scale;
    }

    float pixelY(float gridY) {
        return game.scaleOffsetY + gridY * game.scale;
    }

    void press(int[] cs, int width, int height) {
        touch(MotionEvent.ACTION_DOWN, pixelX(cs[0] + width / 2f), pixelY(cs[1] + height / 2f));
    }

    void release(int[] cs, int width, int height) {
        touch(MotionEvent.ACTION_UP, pixelX(cs[0] + width / 2f), pixelY(cs[1] + height / 2f));
    }

    void tap(int[] cs, int width, int height) {
        press(cs, width, height);
        release(cs, width, height);
    }

    /** Taps the middle of a direction petal, which lies inside its shape. */
    void tapPetal(int direction) {
        MainActivity.ComplexForm petal = game.controllerSensorsPetalForms[direction];
        tap(new int[] {petal.x, petal.y}, petal.width, petal.height);
    }

    int headX() {
        return (Integer) game.gameActorXTape.get(0);
    }

    int headY() {
        return (Integer) game.gameActorYTape.get(0);
    }
}
