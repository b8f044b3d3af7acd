// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (banner): a plain view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener set at delivery time hears the result (the app may set it after loadAd). */
    public void loadAd(AdRequest request) {
        StubAds.post(() -> {
            if (adListener == null) return;
            if (adUnitId != null && !adUnitId.isEmpty()) {
                // the plain ad: one line of text
                if (getChildCount() == 0) {
                    TextView text = new TextView(getContext());
                    text.setText("Ad");
                    addView(text);
                }
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(LoadAdError.invalidRequest());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
