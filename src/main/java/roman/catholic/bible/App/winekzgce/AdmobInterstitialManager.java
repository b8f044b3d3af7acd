package roman.catholic.bible.App.winekzgce;

import android.content.Context;
import android.location.Location;

import roman.catholic.bible.App.BibleApplication;

public enum AdmobInterstitialManager {

    INSTANCE;

    public s3.a_2 interstitialAd;
    private boolean adShown;
    final AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;

    /**
     * A pending skip is used up first and no ad is shown. firstLaunch becomes true only after a
     * successful load in AdmobLoadCallback.
     */
    public synchronized boolean showAd(Context context, e.b_2 dismissCallback) {
        if (settings.shouldSkipAd(context)) {
            settings.setSkipAd(context,"");
        } else {
            if (interstitialAd != null && BibleApplication.firstLaunch) {
                adShown = true;
                //Вызвать полноэкранную рекламу
                interstitialAd.d(dismissCallback);
            }
        }
        return adShown;
    }

    public void loadAd(Context context, String unitId) {
        i3.e_2.a_2 builder = new i3.e_2.a_2();

        // The last known location, if there is one, is attached to the request.
        Location location = BibleApplication.lastLocation;
        if (location != null)
            builder.e(location);
        i3.e_2 adRequest = builder.c();
        // AdmobLoadCallback receives the result and keeps the same unit id for retries.
        s3.a_2.a(context, unitId,
            adRequest, new AdmobLoadCallback(this,context,unitId));
    }
}
