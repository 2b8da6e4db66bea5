// Ads stand-in: an interstitial that never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
    }

    public void a(c_2 request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    public void b() {
    }
}
