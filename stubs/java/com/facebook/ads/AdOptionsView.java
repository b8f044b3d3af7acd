// Stand-in for Facebook Audience Network's com.facebook.ads.AdOptionsView: a plain LinearLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private int iconColor;
    private boolean singleIcon;
    private int iconSizeDp;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    /**
     * Icon settings are only stored; no options icon is drawn.
     */
    public void setIconColor(int color) {
        iconColor = color;
    }

    public void setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
    }

    public void setIconSizeDp(int sizeDp) {
        iconSizeDp = sizeDp;
    }
}
