package roman.catholic.bible.App;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import roman.catholic.bible.App.utils.AnalyticsLogger;
import roman.catholic.bible.App.utils.AppHelper;

public class BaseActivity extends e.b_2 {
    public boolean adsEnabled;
    public Context appContext;
    public SharedPreferences prefs;
    public n9.b_2 adsManager;

    public final AppHelper settings = AppHelper.INSTANCE;
    public final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;

    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }

    private static BaseActivity instance = null;

    public n9.b_2 initAds(Context context) {
        if (prefs == null) {
            prefs = getSharedPrefs(context);
        }

        adsEnabled = prefs.getBoolean("vdarknSatan", false);
        BibleApplication.splashActive = adsEnabled;

        adsManager = n9.b_2.e0(context.getApplicationContext());
        if (!adsEnabled) {
            adsManager.A();
        } else {
            if (adsManager != null) {
                if (!adsManager.B()) {
                    adsManager.n0();
                }
            }
        }
        return adsManager;
    }

    public SharedPreferences getSharedPrefs(Context context) {
        return settings.getPreferences(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds(this);
        prefs = getSharedPrefs(this);
        appContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.trackSession(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BibleApplication.splashEnabled = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        settings.trackSession(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
