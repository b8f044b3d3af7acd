/*
 * A base activity that, on creation, reads a stored flag to decide whether the Bible database must
 * first be prepared or only reopened, and keeps the database helper, preferences and context in
 * public fields for subclasses. Session tracking through AppHelper runs on both start and resume,
 * and pausing any subclass turns off the process-wide splash flag.
 */
package roman.catholic.bible.App;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.push.BibleDbHelper;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

public class BaseActivity extends AppCompatActivity {
    public boolean databaseReady;
    public Context appContext;
    public SharedPreferences prefs;
    public BibleDbHelper dbHelper;

    public final AppHelper settings = AppHelper.INSTANCE;
    public final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;

    /**
     * Builds a plain BaseActivity with new, outside the Android lifecycle, so that object never
     * runs onCreate and its prefs and dbHelper stay null until initDatabase is called on it.
     */
    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }

    private static BaseActivity instance = null;

    /**
     * The flag is copied into BibleApplication.databaseReady so other code sees the same state;
     * when false the helper prepares the database, otherwise it is only opened if not already
     * open.
     */
    public BibleDbHelper initDatabase(Context context) {
        if (prefs == null) {
            prefs = getSharedPrefs(context);
        }

        databaseReady = prefs.getBoolean("vdarknSatan", false);
        BibleApplication.databaseReady = databaseReady;

        dbHelper = BibleDbHelper.getInstance(context.getApplicationContext());
        if (!databaseReady) {
            dbHelper.prepareDatabase();
        } else {
            if (dbHelper != null) {
                if (!dbHelper.isDatabaseOpen()) {
                    dbHelper.openDatabase();
                }
            }
        }
        return dbHelper;
    }

    public SharedPreferences getSharedPrefs(Context context) {
        return settings.getPreferences(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDatabase(this);
        // Reloads prefs even though initDatabase already fills them when they were null.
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
        // Once false, BibleApplication's foreground and activity-start hooks stop showing or
        // recording app-open ads.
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
