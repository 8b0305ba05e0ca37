/*
 * Lets a layout inflate the banner; loadAd here skips the ad request the real SDK sends.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner (no ad SDK here): an empty view that loads and shows no ad.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
