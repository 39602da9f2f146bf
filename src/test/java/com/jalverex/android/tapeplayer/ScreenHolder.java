package com.jalverex.android.tapeplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Does the host's part for the game view: a surface of a given size whose canvas draws into a
 * bitmap. Each posted frame is copied, so a reader never sees a frame half drawn.
 */
class ScreenHolder implements SurfaceHolder {
    final Bitmap surface;
    Bitmap posted;
    int framesPosted;
    boolean creating;

    ScreenHolder(int width, int height) {
        surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        posted = surface.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Hands this surface to the callbacks that the view registered, as Android does. */
    void attach(MainActivity.MainSurfaceView view) {
        for (Callback callback : org.robolectric.Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(this);
            callback.surfaceChanged(this, android.graphics.PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
    }

    void detach(MainActivity.MainSurfaceView view) {
        for (Callback callback : org.robolectric.Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(this);
        }
    }

    /** The last frame the game posted. */
    synchronized Bitmap frame() {
        return posted.copy(Bitmap.Config.ARGB_8888, false);
    }

    synchronized int frames() {
        return framesPosted;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(surface);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        synchronized (this) {
            posted = surface.copy(Bitmap.Config.ARGB_8888, false);
            framesPosted++;
        }
    }

    @Override
    public boolean isCreating() {
        return creating;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, surface.getWidth(), surface.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
