// Stand-in for Google Mobile Ads (play-services-ads): a banner view for layouts; a loaded ad is a
// plain placeholder, a solid colour with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder at once, unlike the real AdView, which fetches an ad over the network.
     */
    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.parseColor("#FFE082"));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setText("Ad");
    }
}
