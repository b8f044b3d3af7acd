// Shared plumbing of the Google Mobile Ads stand-ins (no counterpart in the real SDK).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class StubAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubAds() {
    }

    /** Results reach listeners later on the main thread, as with the real SDK. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Loads a plain ad for a non-empty unit id, else fails with a load error. */
    public static <T> void load(String adUnitId, T ad, AdLoadCallback<T> callback) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(LoadAdError.invalidRequest());
            else callback.onAdLoaded(ad);
        });
    }

    /** A full-screen ad is shown and, at once, closed by the user. */
    public static void show(Activity activity, FullScreenContentCallback callback) {
        post(() -> {
            if (callback == null) return;
            if (activity == null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "No activity", "com.google.android.gms.ads"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
