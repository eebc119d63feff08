// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the real SDK.
// A plain grey strip where the banner would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * Sets fixed text at once, whereas the SDK fetches a banner over the network.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Banner ad (stand-in)");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
