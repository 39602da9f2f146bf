// Stand-in for the Google Mobile Ads service, which is not served here: it only lets the game run.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
