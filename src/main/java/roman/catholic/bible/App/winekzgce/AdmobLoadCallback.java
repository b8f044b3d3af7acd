/*
 * Receives the result of one interstitial load started by AdmobInterstitialManager.loadAd. It
 * keeps the manager, context and ad unit id so that retries and later reloads reuse them. On
 * success it hands the ad to the manager and attaches an AdmobDismissCallback, which reads these
 * same three fields.
 */
package roman.catholic.bible.App.winekzgce;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import roman.catholic.bible.App.BibleApplication;

class AdmobLoadCallback extends InterstitialAdLoadCallback {
    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    AdmobLoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
        this.manager = manager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load clears the ad and sets admobAdLoaded to false so showAd skips it. It retries
        // while admobFailureCount, shared with show failures, stays below 3.
        manager.interstitialAd = null;
        BibleApplication.admobAdLoaded = false;
        if (++BibleApplication.admobFailureCount < 3)
            manager.loadAd(context, adUnitId);

        manager.logger.logEvent(context,"Admob", "Interstitial", "Failed: " + loadAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd admobInterstitialAd) {
        // admobAdLoaded is a static flag on the application, and showAd requires it together with
        // a non-null ad, so both are set here.
        BibleApplication.admobAdLoaded = true;
        manager.interstitialAd = admobInterstitialAd;
        // Passing this callback on lets reloads after a close or a show failure use the same
        // context and unit id.
        admobInterstitialAd.setFullScreenContentCallback(new AdmobDismissCallback(this));
    }
}
