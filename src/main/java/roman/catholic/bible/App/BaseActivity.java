package roman.catholic.bible.App;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.push.BibleDbHelper;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

public class BaseActivity extends AppCompatActivity {
    public boolean adsEnabled;
    public Context appContext;
    public SharedPreferences prefs;
    public BibleDbHelper adsManager;

    public final AppHelper settings = AppHelper.INSTANCE;
    public final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;

    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }

    private static BaseActivity instance = null;

    public BibleDbHelper initAds(Context context) {
        if (prefs == null) {
            prefs = getSharedPrefs(context);
        }

        adsEnabled = prefs.getBoolean("vdarknSatan", false);
        BibleApplication.splashActive = adsEnabled;

        adsManager = BibleDbHelper.getInstance(context.getApplicationContext());
        if (!adsEnabled) {
            adsManager.prepareDatabase();
        } else {
            if (adsManager != null) {
                if (!adsManager.isDatabaseOpen()) {
                    adsManager.openDatabase();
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
