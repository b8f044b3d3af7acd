// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialization completes without work; the kept volume is never applied.
 */
public class MobileAds {
    private static float appVolume = 1.0F;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StubAds.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
