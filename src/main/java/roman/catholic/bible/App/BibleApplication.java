/*
 * Process-wide setup plus a set of public static flags and counters shared with other classes. On
 * creation it reads the splash setting, initializes AppHelper, gives WebView a separate data
 * directory in secondary processes, and starts the Mobile Ads SDK and interstitial loaders only
 * when their resource strings are non-empty. When splash is enabled it also registers for process
 * lifecycle events and creates an AdController: activity starts record the current activity, and
 * the process ON_START event shows an app-open ad over it. getAppContext returns null until
 * onCreate has run.
 */
package roman.catholic.bible.App;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.reflect.Field;
import java.util.Date;

import roman.catholic.bible.App.winekzgce.AdmobInterstitialManager;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;
import roman.catholic.bible.App.winekzgce.InterstitialAdManager;

public class BibleApplication extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static Context appContext = null;
    private AdController adController;
    private Activity currentActivity = null;
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;

    public static boolean splashEnabled = false;
    public static int lastOrientation;
    public static boolean databaseReady = false;
    public static boolean adControllerCreated = false;
    public static boolean premiumUser = false;
    private int counter = 0;
    public static int fbAdFailureCount = 0;
    public static boolean debugMode = false;
    public static Location lastLocation;
    public static boolean readerInForeground;
    public static boolean networkAvailable = false;

    public static int admobFailureCount = 0;
    public static int bannerHeight = 0;

    public static boolean admobAdLoaded;

    public static boolean bannerEnabled = false;
    public static boolean rewardedEnabled = false;
    public static String userCountry;

    public static boolean adsInitialized = false;
    public static boolean adsReady = false;

    public static int loadAttempts = 0;
    public static int retryCount = 0;
    public static int readerOpenCount;
    public static int backPressCount = 0;
    public static int interstitialCount = 0;

    public static Context getAppContext() {
        return BibleApplication.appContext;
    }

    /**
     * Scans the running processes for the entry whose pid matches this process; returns null when
     * the context is null, no ActivityManager is available, or nothing matches.
     */
    private String getCurrentProcessName(final Context context) {
        if (context == null) return null;
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (final ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public void setCounter(int c) {
        counter = c;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Without an AdController (splash disabled) the callback runs at once; otherwise showAdThen
     * calls it immediately when no ad can be shown, or after the ad is dismissed or fails to show.
     */
    public void showInterstitial(Activity activity, OnAdFinished onFinished) {
        if (adController == null) onFinished.onFinished();
        else adController.showAdThen(activity, onFinished);
    }

    public interface OnAdFinished {
        void onFinished();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        registerActivityLifecycleCallbacks(this);

        appContext = getApplicationContext();
        SharedPreferences settings = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The default comes from an integer string resource; any stored or default value other
        // than 0 enables splash ads.
        splashEnabled = settings.getInt("splash", Integer.parseInt(getString(R.string.rzraupPqhoj))) != 0;

        AppHelper.INSTANCE.initialize(getAppContext());

        // From API 28 a WebView data directory cannot be shared between processes, so every
        // process other than the main package process gets a suffix named after itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);

            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // adsInitialized is set before the SDK finishes starting; adsReady is set only in the
        // completion callback.
        if (!appContext.getResources().getString(R.string.ltheglaBeseem).equals("")) {
            adsInitialized = true;

            // Initialize the ads SDK.
            MobileAds.initialize(
                    appContext,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            // Mutes ad audio for the whole app.
                            MobileAds.setAppVolume(0.0F);

                            adsReady = true;

                            // The AdMob interstitial is loaded only after initialization completes
                            // and only when its unit id string is non-empty.
                            if (!appContext.getResources().getString(R.string.jeleazaCaptain).equals("")) {
                                AdmobInterstitialManager.INSTANCE.loadAd(
                                        appContext.getApplicationContext(),
                                        appContext.getResources().getString(R.string.jeleazaCaptain)
                                );
                            }
                        }
                    }
            );
        }

        if (!appContext.getResources().getString(R.string.atockTrodden).equals("")) {
            InterstitialAdManager.INSTANCE.loadInterstitial(appContext);
        }

        // onMoveToForeground and onActivityStarted both check splashEnabled before touching
        // adController, which exists only when this branch ran.
        if (splashEnabled) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            adController = new AdController();
        }

        // The menu-key reflection below is skipped on Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return;

        // Forcing the hidden sHasPermanentMenuKey field to false makes the action bar show its
        // overflow menu on devices with a hardware menu key; any reflection failure is ignored.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Holds at most one loaded app-open ad; loading prevents overlapping requests, showing
     * prevents overlapping displays, and loadedAt drives expiry.
     */
    private class AdController {
        private final String adUnitId = appContext.getResources().getString(R.string.plevitesEscape);
        private AppOpenAd appOpenAd = null;
        private boolean loading = false;
        private boolean showing = false;
        private long loadedAt = 0;

        public AdController() {
            adControllerCreated = true;
        }

        private boolean isAdAvailable() {
            // An ad counts as usable only for four hours after loading; one loaded 3h59m ago is
            // shown, one loaded exactly 4h ago is not, because the comparison is strict.
            return appOpenAd != null && isWithinHours(4);
        }

        private boolean isWithinHours(long hours) {
            // For hours = 4 the limit is 4 * 3600000 = 14,400,000 ms since loadedAt.
            return new Date().getTime() - loadedAt < hours * 3600000;
        }

        private void showAd(Activity activity) {
            showAdThen(activity, new OnAdFinished() {
                @Override
                public void onFinished() {
                }
            });
        }

        /**
         * Three outcomes: an ad already on screen finishes at once; no fresh ad finishes at once
         * and starts loading one for next time; otherwise callbacks are installed and the ad is
         * shown.
         */
        private void showAdThen(Activity activity, OnAdFinished onFinished) {
            if (showing) {
                onFinished.onFinished();
                return;
            }
            if (!isAdAvailable()) {
                onFinished.onFinished();
                loadSplashAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad and flag are cleared first, because loadSplashAd returns early while
                    // isAdAvailable is still true.
                    appOpenAd = null;
                    showing = false;
                    onFinished.onFinished();
                    loadSplashAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    showing = false;
                    onFinished.onFinished();
                    loadSplashAd(activity);
                    analytics.logEvent(appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // NO-OP
                }
            });

            // showing is set before show so onActivityStarted stops recording activities and
            // re-entrant calls return early while the ad is up.
            showing = true;
            appOpenAd.show(activity);
        }

        private void loadSplashAd(Context context) {
            // Skips when a request is in flight or a fresh ad is already held, so at most one load
            // runs at a time.
            if (loading || isAdAvailable()) {
                return;
            }
            loading = true;
            AdRequest.Builder builder = new AdRequest.Builder();
            // Ad requests time out after 10 seconds.
            builder.setHttpTimeoutMillis(10000);
            AdRequest request = builder.build();
            AppOpenAd.load(
                    context, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            analytics.logEvent(context, "Admob", "Splash", "Error: " + error.getMessage());
                            // A failure only clears loading; there is no automatic retry, so the
                            // next show attempt triggers a new load.
                            loading = false;
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loading = false;
                            // The load time starts the four-hour expiry window.
                            loadedAt = new Date().getTime();
                        }
                    }
            );
        }
    }

    /**
     * Fires when the app as a whole comes to the foreground, shows an ad over the last activity
     * recorded by onActivityStarted, then drops that reference.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            adController.showAd(currentActivity);
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities are recorded only while no app-open ad is on screen.
        if (splashEnabled && !adController.showing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { /* NO-OP */ }

    @Override
    public void onActivityResumed(Activity activity) { /* NO-OP */ }

    @Override
    public void onActivityPaused(Activity activity) { /* NO-OP */ }

    @Override
    public void onActivityStopped(Activity activity) { /* NO-OP */ }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { /* NO-OP */ }

    @Override
    public void onActivityDestroyed(Activity activity) { /* NO-OP */ }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
