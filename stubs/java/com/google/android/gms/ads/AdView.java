// Stand-in for Google Mobile Ads (play-services-ads 20.x) AdView: a banner view in which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad can be had here, so the banner stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
