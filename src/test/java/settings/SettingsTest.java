/*
 * Exercises the settings screen, the toolbar notification and the daily verse alarm under
 * Robolectric, each test starting from a fresh install. Tests click preferences, menu items and
 * notification buttons, then check what Robolectric recorded: stored preferences, started
 * activities and services, scheduled alarms and posted notifications. The alarm is followed end to
 * end: scheduleAlarm sets a repeating alarm, deliver hands its saved broadcast to the receivers
 * the manifest declares, and the resulting notification and bless table are inspected. Main-looper
 * work is drained with idle after each step whose effect is posted rather than immediate.
 */
package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.settings.SettingsFragment;
import device.FreshDevice;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.activities.SubscriptionActivity;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.vgqenrest.ThirtyeFinding;
import roman.catholic.bible.App.winekzgce.AppHelper;
import roman.catholic.bible.App.winekzgce.NotificationActionService;
import roman.catholic.bible.App.winekzgce.SettingsActivity;
import roman.catholic.bible.App.winekzgce.ToolbarService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts from a fresh install; tests that need the launcher's database preparation
     * call FreshDevice.prepared themselves.
     */
    @Before
    public void freshInstall() throws Exception {
        FreshDevice.install();
    }

    /**
     * The default night mode is static, so the night-mode test's change is undone here before the
     * next test runs.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idle after setup lets the settings fragment and anything it posts finish before the test
     * looks for preferences.
     */
    private SettingsActivity settings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return a;
    }

    private static SettingsFragment fragment(SettingsActivity a) {
        // The fragment sits directly in android.R.id.content, so it is found by that container id.
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The next alarm goes off at hour:minute, later than now, and repeats after interval. */
    private ShadowAlarmManager.ScheduledAlarm assertNextAlarm(int hour, int minute, long interval) {
        // Peeks without removing, so a test can inspect the same alarm again, e.g. to deliver its
        // broadcast.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are compared as unpadded text, so 6:45 reads "6:45" and 8:05 would read
        // "8:5".
        assertEquals(hour + ":" + minute, c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        // A trigger later than now shows the time was moved to its next future occurrence rather
        // than left in the past.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(interval, alarm.getIntervalMs());
        return alarm;
    }

    private void started(Class<?> cls) {
        // Consumes one recorded start and fails if it targeted another screen.
        assertEquals(cls.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightModeSwitchStoresModTypeAndSetsNightMode() {
        // Switching night mode on stores modType 2 (the read defaults to 1 so a missing key fails)
        // and sets the app-wide mode to night.
        fragment(settings()).<SwitchPreference>findPreference("pref_night_mode").performClick();
        idle();
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void dailyVerseFrequencyAndTimeScheduleTheAlarm() {
        SettingsFragment f = fragment(settings());
        f.findPreference("pref_daily_verses").performClick();
        idle();
        // The frequency preference opens a list dialog; item 1 is stored as "week".
        ListView weekly = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        weekly.performItemClick(weekly.getChildAt(1), 1, 1);
        idle();
        f.findPreference("btnDateFilter").performClick();
        // The time preference opens a TimePickerDialog; 6:45 confirmed with the positive button is
        // stored as "6:45" and schedules a weekly alarm at that time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("6:45", defaults().getString("verTime", null));
        assertEquals("week", defaults().getString("verFreq", null));
        assertNextAlarm(6, 45, 7 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void speechEngineIsStartedAgainWhenTheScreenReturns() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Pausing and resuming must leave the most recently created speech engine live rather than
        // shut down.
        screen.pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void overlaySwitchIsOffAgainWhenTheSystemScreenReturnsWithoutThePermission() {
        SettingsActivity a = settings();
        SwitchPreference overlay = fragment(a).findPreference("pref_perm_overlay");
        overlay.performClick();
        // The switch sends the user to the system's overlay-permission screen for a result;
        // returning RESULT_CANCELED without the permission must turn it back off.
        Intent system = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        shadowOf(a).receiveResult(system, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(overlay.isChecked());
        // The default of true means a missing key fails too, so false must have been written
        // explicitly.
        assertFalse(defaults().getBoolean("pref_perm_overlay", true));
        assertEquals(a.getString(R.string.iwalkThreesc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarSwitchPostsAndRemovesTheToolbarNotification() {
        SwitchPreference toolbar = fragment(settings()).findPreference("pref_toolbar");
        assertTrue(toolbar.isVisible());
        toolbar.performClick();
        // Turning the switch on starts ToolbarService; building the service from that same intent
        // and running its start command posts notification 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), start.getComponent().getClassName());
        ServiceController<ToolbarService> service = Robolectric.buildService(ToolbarService.class, start).create().startCommand(0, 1);
        assertNotNull(notification(1));
        // Drains a stop record already held, so the following check sees only the stop caused by
        // switching off.
        shadowOf(app).getNextStoppedService();
        toolbar.performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes its notification.
        service.destroy();
        assertNull(notification(1));
    }

    @Test
    public void eachToolbarButtonOpensItsScreen() {
        // entryPassed is set so the taps below go to their screens.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("entryPassed", true).apply();
        // Creating the service is enough for notification 1 to be posted here; its RemoteViews are
        // inflated into real views so their buttons can be clicked.
        Robolectric.buildService(ToolbarService.class).create();
        View bar = notification(1).contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.olocustsJether, R.id.teuzoqThb, R.id.icallBpsge, R.id.zvodiqRoaring, R.id.amanifCyvam, R.id.bjyqokAbomin};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class, VerseShareActivity.class, VerseShareActivity.class, SettingsActivity.class};
        // Each button sends an intent to NotificationActionService, run synchronously by
        // handleIntent; the screens array lists the expected targets in button order, two buttons
        // both leading to VerseShareActivity.
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            Intent tap = shadowOf(app).getNextStartedService();
            assertEquals(NotificationActionService.class.getName(), tap.getComponent().getClassName());
            Robolectric.buildIntentService(NotificationActionService.class, tap).handleIntent();
            started(screens[i]);
        }
    }

    @Test
    public void toolbarSettingsActionIsNotReplayedByTheNextStartOfHome() throws Exception {
        FreshDevice.prepared();
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("entryPassed", true).apply();
        // Runs the "Settings" action directly, without any toolbar click.
        Robolectric.buildIntentService(NotificationActionService.class, new Intent(app, NotificationActionService.class).setAction("Settings")).handleIntent();
        started(SettingsActivity.class);
        settings();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // Once settings has been shown, starting HomeActivity must start nothing further, so the
        // consumed "Settings" action is not acted on again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsMenuItemsOpenTheirScreens() {
        SettingsActivity a = settings();
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_ads, R.id.menu_home};
        Class<?>[] screens = {FavoritesActivity.class, NotesActivity.class, HighlightedActivity.class, SubscriptionActivity.class, HomeActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            started(screens[i]);
        }
        // Feedback goes through a chooser rather than a fixed screen.
        shadowOf(a).clickMenuItem(R.id.menu_feedback);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void schedulingSetsAnAlarmAtTheTimeForTheReceiver() {
        AppHelper.INSTANCE.scheduleAlarm(1, "8:15", app, "day", "vgqenrest.ThirtyeFinding", 1, "verTime");
        ShadowAlarmManager.ScheduledAlarm alarm = assertNextAlarm(8, 15, AlarmManager.INTERVAL_DAY);
        // The alarm's saved broadcast targets the ThirtyeFinding receiver with action "1".
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ThirtyeFinding.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("1", broadcast.getAction());
    }

    /** A fresh install whose database the launcher has prepared, with the daily verse's alarm set. */
    private void preparedDatabase() throws Exception {
        FreshDevice.prepared();
        AppHelper.INSTANCE.scheduleAlarm(1, "8:00", app, "day", "vgqenrest.ThirtyeFinding", 1, "verTime");
    }

    /** The system hands a broadcast to each manifest receiver that takes it. */
    private void deliver(Intent broadcast) throws Exception {
        // Resolves the intent against the manifest, then instantiates each matching receiver by
        // class name and calls onReceive directly; an empty result fails so a test cannot pass
        // without any receiver running.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertFalse(receivers.isEmpty());
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, broadcast);
        }
        idle();
    }

    /** The alarm goes off: its broadcast reaches ThirtyeFinding, which posts the daily verse. */
    private Notification alarmGoesOff() throws Exception {
        // Fires the broadcast saved in the pending alarm; notification 3010 is read afterwards.
        deliver(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent());
        return notification(3010);
    }

    @Test
    public void alarmPostsABlessVerseAndStoresIt() throws Exception {
        preparedDatabase();
        Notification n = alarmGoesOff();
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        // The stored daily verse has 8 entries; the notification text is built from entries 3, 5,
        // 4 and 1, e.g. name, then chapter:verse, then the quoted text.
        assertEquals(8, daily.size());
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4) + " \"" + daily.get(1) + "\"", text);
        // Reads the database file straight from disk; the verse just posted must be the single
        // bless row flagged sent = 1 for entries 6, 5 and 4 as book, chapter and verse.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FreshDevice.DB, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM bless WHERE sent = 1 AND book = ? AND chapter = ? AND verse = ?",
                new String[]{daily.get(6), daily.get(5), daily.get(4)}));
        db.close();
    }

    @Test
    public void notificationTapOpensTheVerseImageWithThatVerse() throws Exception {
        preparedDatabase();
        // The notification's tap intent must open VerseShareActivity; opening it shows the quoted
        // verse and its reference in the screen's two text views.
        Intent tap = shadowOf(alarmGoesOff().contentIntent).getSavedIntent();
        assertEquals(VerseShareActivity.class.getName(), tap.getComponent().getClassName());
        VerseShareActivity screen = Robolectric.buildActivity(VerseShareActivity.class, tap).setup().get();
        idle();
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        assertEquals("\"" + daily.get(1) + "\"", ((TextView) screen.findViewById(R.id.ocontinFounda)).getText().toString());
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), ((TextView) screen.findViewById(R.id.kdeceivThers)).getText().toString());
    }

    @Test
    public void bootBroadcastReArmsTheAlarm() throws Exception {
        // The boot receiver reads only these stored preferences, so 5:30 weekly must come back as
        // the armed alarm.
        defaults().edit().putString("verTime", "5:30").putString("verFreq", "week").apply();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNextAlarm(5, 30, 7 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void picksDifferUntilAllBlessVersesHaveBeenSent() throws Exception {
        preparedDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FreshDevice.DB, null, SQLiteDatabase.OPEN_READONLY);
        long all = android.database.DatabaseUtils.queryNumEntries(db, "bless");
        db.close();
        Set<String> sent = new HashSet<>();
        // One alarm per bless row; HashSet.add returns false on a repeat, so every pick in the
        // loop must be a verse not yet sent.
        for (int i = 0; i < all; i++) {
            alarmGoesOff();
            ArrayList<String> d = AppHelper.INSTANCE.getDailyVerse(app);
            assertTrue(sent.add(d.get(6) + " " + d.get(5) + ":" + d.get(4)));
        }
    }
}
