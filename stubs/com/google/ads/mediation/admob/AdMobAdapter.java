// Stand-in for the Google Mobile Ads service, which is not served here: only its name is used,
// as the key of the extras handed to an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
