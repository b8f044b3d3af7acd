/*
 * Decides which screen the app opens to and opens it. Push-token registration and an image
 * download are started first. Then an intent is built, either to the intro screen with the current
 * permission and device flags as extras, or to the home screen. The open step runs directly or as
 * the interstitial's callback, and it finishes this activity right after starting the next one.
 */
package roman.catholic.bible.App.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import app.push.ImageDownloadTask;
import pub.devrel.easypermissions.EasyPermissions;
import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.activity.IntroActivity;
import roman.catholic.bible.App.godolimbx.MessagingService;

/**
 * The launcher: BaseActivity prepares the database, then the intro (until it is passed) or home opens,
 * after the app-open ad when one is loaded.
 */
public class EntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is only logged, so startup goes on without a push token.
            new MessagingService().registerToken(getApplicationContext());
        } catch (IllegalStateException e) {
            // No FirebaseApp in this process (no google-services configuration), so no push token.
            analytics.logEvent(this, "Register FCM", "Fail", e.toString());
        }
        // Nothing below depends on this task's result.
        new ImageDownloadTask(this).execute();
        Intent intent;
        // The intro opens only while entry is required and not yet passed. Every other case goes
        // to home.
        if (settings.isEntryRequired(this) && !settings.isEntryPassed(this)) {
            boolean isChinese = false;
            // isChinese becomes true as soon as any autostart intent resolves to an activity, and
            // |= keeps it true. For example, with three intents where only the second resolves, it
            // ends true.
            for (Intent autostart : settings.autostartIntents) {
                isChinese |= getPackageManager().resolveActivity(autostart, PackageManager.MATCH_DEFAULT_ONLY) != null;
            }
            intent = new Intent(this, IntroActivity.class)
                    .putExtra("Perm_Location", EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    .putExtra("Perm_State", EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))
                    .putExtra("Perm_Overlay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
                    .putExtra("Perm_Chinese", prefs.getInt("chinesePermission", 0) == 1)
                    .putExtra("Perm_Xiaomi", prefs.getInt("xiaomiPermission", 0) == 1)
                    .putExtra("Is_Chinese", isChinese)
                    .putExtra("Is_Xiaomi", "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
        } else {
            intent = new Intent(this, HomeActivity.class).putExtra("Ref", "Splash");
        }
        // Both branches below end in this one callback.
        BibleApplication.OnAdFinished open = () -> {
            startActivity(intent);
            finish();
        };
        // With no ad controller created, the next screen opens at once.
        if (BibleApplication.adControllerCreated) {
            ((BibleApplication) getApplication()).showInterstitial(this, open);
        } else {
            open.onFinished();
        }
    }
}
