package roman.catholic.bible.App.winekzgce;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import roman.catholic.bible.App.BibleApplication;

class AdmobDismissCallback extends FullScreenContentCallback {
    final AdmobLoadCallback loadCallback;

    AdmobDismissCallback(AdmobLoadCallback admobLoadCallback) {
        this.loadCallback = admobLoadCallback;
    }

    /**
     * On close the ad is cleared and a fresh load starts. This load does not use the retry
     * counter, so each close causes exactly one new load.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        //Вызывается при закрытии рекламного объявления.
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.logger.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);
    }

    /**
     * Show failures raise the same admobFailureCount as load failures. Together they allow at
     * most two retry loads before it reaches 3.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        //Вызывается, когда рекламное объявление не может быть открыто в полноэкранном режиме.
        loadCallback.manager.interstitialAd = null;
        BibleApplication.admobAdLoaded = false;
        if (++BibleApplication.admobFailureCount < 3)
            loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);

        loadCallback.manager.logger.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        //Вызывается при открытии рекламного объявления.
    }
}
