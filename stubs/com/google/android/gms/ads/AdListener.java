// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the real SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
