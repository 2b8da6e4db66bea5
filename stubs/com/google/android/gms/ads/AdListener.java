// Ads stand-in: the ad listener. No ad is ever served, so no callback fires.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
