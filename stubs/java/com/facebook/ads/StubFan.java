// Shared plumbing of the Audience Network stand-ins (no counterpart in the real SDK).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class StubFan {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubFan() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Loads a plain ad for a non-empty placement id, else answers "no fill". */
    static void load(Ad ad, AdListener listener, Runnable onLoaded) {
        post(() -> {
            if (ad.getPlacementId() == null || ad.getPlacementId().isEmpty()) {
                if (listener != null) listener.onError(ad, AdError.NO_FILL);
                return;
            }
            onLoaded.run();
            if (listener != null) listener.onAdLoaded(ad);
        });
    }
}
