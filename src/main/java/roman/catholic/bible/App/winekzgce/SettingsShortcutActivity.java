package roman.catholic.bible.App.winekzgce;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import roman.catholic.bible.App.BaseActivity;

/**
 * Opened from the notification: applies the saved modType (default 1), then opens
 * SettingsActivity and closes itself.
 */
public class SettingsShortcutActivity extends BaseActivity {
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modType = prefs.getInt("modType",1);
        AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsLogger.INSTANCE.logEvent(this,"Settings", "Open", "From notification");
        // Пользователь перешёл в Настройки из панели уведомлений
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        // NO_HISTORY removes SettingsActivity from the back stack once the user leaves it.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(settingsIntent);
        finish();
    }
}
