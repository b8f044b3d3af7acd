/*
 * Loads and shows Facebook Audience Network interstitials through one shared InterstitialAd field.
 * loadInterstitial replaces that field with a new ad for the placement id from resources. It
 * attaches a listener that retries on error, logs clicks and closes, and reloads after a close.
 * showInterstitial returns true both when it shows the ad and when it uses up a pending skip, so a
 * caller cannot tell those two apart.
 */
package roman.catholic.bible.App.winekzgce;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;

public enum InterstitialAdManager {

    INSTANCE;
    public InterstitialAd interstitialAd;

    private final AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;
    //Показать объявление интерьер
    public boolean showInterstitial(Context context) {
        boolean adShown = false;

        if (settings.shouldSkipAd(context)) {
            settings.setSkipAd(context,"");
            // Here a used-up skip counts as shown, whereas AdmobInterstitialManager returns false
            // for it.
            adShown = true;
        } else {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // show() can return false, in which case adShown stays false.
                if (interstitialAd.show()) {
                    adShown = true;
                }
            }
        }
        return adShown;
    }
    //Загрузка интерфейса рекламного объявления

    public void loadInterstitial(Context context) {
        // Each call, including a retry from onError, builds a new ad and overwrites the field. The
        // listener methods then act on the field, not on the Ad they are passed.
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.atockTrodden));

        InterstitialAdListener fbListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Retries while the shared fbAdFailureCount stays below 3. Errors raise it to 1 (retry),
                // then 2 (retry), then 3 (stop). This class never resets it.
                if (++BibleApplication.fbAdFailureCount < 3)
                    loadInterstitial(context);
                logger.logEvent(context,"Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.logEvent(context,"Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                logger.logEvent(context,"Facebook Ads", "Interstitial", "Closed");
                // After a close the current ad is reloaded unless a skip is pending, so the next
                // showInterstitial can find a loaded ad.
                if (!settings.shouldSkipAd(context))
                    interstitialAd.loadAd();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(fbListener).build());
    }
}
