package roman.catholic.bible.App.winekzgce;

import android.content.Context;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import roman.catholic.bible.App.BibleApplication;

public enum AdmobInterstitialManager {

    INSTANCE;

    public InterstitialAd interstitialAd;
    final AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;

    /**
     * A pending skip is used up first and no ad is shown. admobAdLoaded becomes true only after a
     * successful load in AdmobLoadCallback.
     */
    public synchronized boolean showAd(Context context, AppCompatActivity activity) {
        boolean adShown = false;
        if (settings.shouldSkipAd(context)) {
            settings.setSkipAd(context,"");
        } else {
            if (interstitialAd != null && BibleApplication.admobAdLoaded) {
                adShown = true;
                //Вызвать полноэкранную рекламу
                interstitialAd.show(activity);
                // An ad shows once: a later call finds none until the next load.
                interstitialAd = null;
            }
        }
        return adShown;
    }

    public void loadAd(Context context, String unitId) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // The last known location, if there is one, is attached to the request.
        Location location = BibleApplication.lastLocation;
        if (location != null)
            builder.setLocation(location);
        AdRequest adRequest = builder.build();
        // AdmobLoadCallback receives the result and keeps the same unit id for retries.
        InterstitialAd.load(context, unitId,
            adRequest, new AdmobLoadCallback(this,context,unitId));
    }
}
