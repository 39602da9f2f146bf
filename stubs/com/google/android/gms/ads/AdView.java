// Stand-in for the Google Mobile Ads service, which is not served here: a banner view that
// fetches and shows nothing, and only keeps what the game asked of it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    // Public so that tests can see what reached the banner.
    public AdSize adSize;
    public String adUnitId;
    public AdRequest request;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** A destroyed banner loads nothing. */
    public void loadAd(AdRequest request) {
        if (!destroyed) this.request = request;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
