/*
 * Central helper shared by the app's screens, reached through its single enum constant. It reads
 * and writes two preference stores: the app's own "BiblePreferences" file and the default shared
 * preferences, which hold the verse time, frequency and toolbar flag. Several switches read an int
 * from the preferences and fall back to an integer resource. Background indexes cover the resource
 * colours first and then the downloaded images, in one shared range. The daily verse alarm is
 * armed by scheduleAlarm and restoreSchedule and checked by isScheduled, and these must agree on
 * request code 1, type 1 and receiver. getRequestParam and getAppName read the stored context, so
 * initialize or setContext must run before them.
 */
package roman.catholic.bible.App.winekzgce;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activity.WebPageActivity;
import roman.catholic.bible.App.qywmacha.ReaderActivity;

public enum AppHelper {
    /**
     * The one instance, so the context and random fields are shared by every caller in the
     * process.
     */
    INSTANCE;

    private static final String PREFS = "BiblePreferences";
    /**
     * COLOR_NAMES and COLORS are parallel: the name at index i belongs to the colour at COLORS[i],
     * and a mark id is that index plus one, with 0 meaning no mark.
     */
    private static final String[] COLOR_NAMES = {"SoftYellow", "SoftBlue", "SoftGreen", "SoftOrange", "SoftBrown",
            "SoftGray", "SoftSkyblue", "SoftPink", "SoftMarineblue", "SoftViolet"};
    private static final int[] COLORS = {R.color.SoftYellow, R.color.SoftBlue, R.color.SoftGreen, R.color.SoftOrange,
            R.color.SoftBrown, R.color.SoftGray, R.color.SoftSkyblue, R.color.SoftPink, R.color.SoftMarineblue,
            R.color.SoftViolet};

    /**
     * Set by initialize or setContext; null until one of them has run.
     */
    private Context context;
    private final Random random = new Random();

    // Vendor screens where the user lets the app start on its own (tried in order).
    public final Iterable<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));

    /**
     * Builds an explicit Intent that names one activity of another package, with no action or
     * data.
     */
    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // Prefs and context

    public SharedPreferences getPreferences(Context context) {
        // The app's own private file, separate from the default shared preferences used for verse
        // time, frequency and the toolbar flag.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * On only when the stored int is exactly 1; 0, 2 or any other value counts as off.
     */
    private boolean isSwitchOn(Context context, String key, int defaultRes) {
        return getSwitch(context, key, defaultRes) == 1;
    }

    /**
     * The stored int under key, or the integer resource defaultRes when the key was never written.
     */
    private int getSwitch(Context context, String key, int defaultRes) {
        return getPreferences(context).getInt(key, context.getResources().getInteger(defaultRes));
    }

    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * on to an Activity.
     */
    public void initialize(Context context) {
        setContext(context.getApplicationContext());
        AnalyticsLogger.INSTANCE.initFirebase(context);
        AnalyticsLogger.INSTANCE.initFacebook(context);
    }

    /**
     * Stores the context exactly as given; unlike initialize it does not switch to the application
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    // Daily verse scheduling

    public void scheduleAlarm(int type, String time, Context context, String freq, String receiver, int requestCode, String prefKey) {
        // The PendingIntent is identified by requestCode plus the intent's action and class, so a
        // later call with the same values gets the same one back, and cancel below reaches the
        // alarm set earlier.
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, alarmIntent(context, type, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // "never" cancels both the alarm and the PendingIntent itself, so isScheduled returns
        // false afterwards; any other freq arms the alarm.
        if (freq.equals("never")) {
            alarmManager.cancel(pending);
            pending.cancel();
        } else {
            // time must be "H:mm" with both parts numeric; text without a colon or with letters
            // throws instead of scheduling.
            String[] hm = time.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A time already reached today moves to tomorrow: with "8:00" at 9:15, the first alarm
            // fires at 8:00 the next day; exactly 8:00 also moves.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
            // Only "week" repeats every seven days; "day" and any other value repeat daily.
            long interval = freq.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pending);
        }
        // Saved even when cancelling, so restoreSchedule later reads "never" back; the frequency
        // always goes under "verFreq", whatever prefKey is.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(prefKey, time).putString("verFreq", freq).apply();
    }

    private Intent alarmIntent(Context context, int type, String receiver) {
        // The action is the type as text, so type 1 gives action "1"; receiver is a class name
        // relative to the package, joined with a dot.
        return new Intent(String.valueOf(type)).setClassName(context, context.getPackageName() + "." + receiver);
    }

    /**
     * Re-arms the daily verse alarm from the saved time and frequency, defaulting to 8:00 daily;
     * request code 1, type 1 and this receiver must match isScheduled.
     */
    public void restoreSchedule(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        scheduleAlarm(1, prefs.getString("verTime", getDefaultVerseTime()), context, prefs.getString("verFreq", "day"),
                "vgqenrest.ThirtyeFinding", 1, "verTime");
    }

    /**
     * FLAG_NO_CREATE returns the existing PendingIntent or null, without creating one, so this is
     * true only while the alarm set by restoreSchedule is still armed.
     */
    public boolean isScheduled(Context context) {
        return PendingIntent.getBroadcast(context, 1, alarmIntent(context, 1, "vgqenrest.ThirtyeFinding"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    public String[] getDefaultTime() {
        // Hour and minute as separate strings; getDefaultVerseTime joins them into "8:00".
        return new String[]{"8", "00"};
    }

    public String getDefaultVerseTime() {
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    /**
     * The last daily verse, as saved by ThirtyeFinding ("bId|bookNumber|chapter|verse|bg|chapterCount|bookName|text"):
     * [chapterCount, text, bId, bookName, verse, chapter, bookNumber, bg], or empty.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> list = new ArrayList<>();
        // The limit of 8 keeps any further '|' characters inside the last field, the verse text; a
        // missing or shorter record gives fewer than 8 fields and an empty list.
        String[] fields = getPreferences(context).getString("dailyVerse", "").split("\\|", 8);
        if (fields.length == 8) {
            list.addAll(Arrays.asList(fields[5], fields[7], fields[0], fields[6], fields[3], fields[2], fields[1], fields[4]));
        }
        return list;
    }

    // Backgrounds, images, files

    private File[] downloadedImages(Context context) {
        // Only files named img_*.nomedia in the app's files folder; listFiles returns null when
        // the folder cannot be read, which is treated as no images.
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.startsWith("img_") && name.endsWith(".nomedia"));
        if (files == null) files = new File[0];
        // Sorting by path keeps the order the same between calls, so the same index selects the
        // same image in getRandomBackground and loadBackground.
        Arrays.sort(files);
        return files;
    }

    private int[] backgroundColors(Context context) {
        // Entries that are not colours fall back to dark gray; recycle releases the typed array
        // after the values are copied out.
        TypedArray array = context.getResources().obtainTypedArray(R.array.apphelper_backgrounds);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, Color.DKGRAY);
        array.recycle();
        return colors;
    }

    public int getRandomBackground(Context context) {
        // Picks from the combined range of colours plus images, so an image is as likely as any
        // single colour.
        return random.nextInt(backgroundColors(context).length + downloadedImages(context).length);
    }

    public Bitmap loadBackground(Context context, int index) {
        int[] colors = backgroundColors(context);
        File[] files = downloadedImages(context);
        // Wraps the index into the combined range: with 5 colours and 3 images, index 9 becomes 1
        // (a colour) and index 6 becomes image files[1].
        index = index % (colors.length + files.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (index >= colors.length) return BitmapFactory.decodeFile(files[index - colors.length].getPath(), options);
        // A colour background is a plain 400x200 bitmap filled with that colour.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565);
        bitmap.eraseColor(colors[index]);
        return bitmap;
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        int[] colors = backgroundColors(context);
        // Colours inside the colour range become a ColorDrawable without building a bitmap; every
        // other index goes through loadBackground and its wrap-around.
        if (index >= 0 && index < colors.length) return new ColorDrawable(colors[index]);
        return new BitmapDrawable(context.getResources(), loadBackground(context, index));
    }

    /** Scales a picture down to a width a notification can carry. */
    public Bitmap processImage(Bitmap bitmap) {
        // Null or pictures at most 400 pixels wide come back unchanged, as the same object.
        if (bitmap == null || bitmap.getWidth() <= 400) return bitmap;
        // Keeps the aspect ratio with integer division: 1200x900 becomes 400x300.
        return Bitmap.createScaledBitmap(bitmap, 400, bitmap.getHeight() * 400 / bitmap.getWidth(), true);
    }

    public boolean hasImage(Context context, String name) {
        // Looks the name up in the app's files folder, like fileExists.
        return fileExists(context, name);
    }

    public boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public int randomInt(int min, int max) {
        // Both ends are included: randomInt(3, 5) calls nextInt(3) and returns 3, 4 or 5.
        return min + random.nextInt(max - min + 1);
    }

    public String getRequestParam() {
        // Reads the stored context, so initialize or setContext must have run first.
        return context.getString(R.string.apphelper_request);
    }

    public Bitmap captureView(View view) {
        // A view that has not been laid out yet has zero size and gives null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture in the cache folder and hands it on as a content Uri (null when there is none). */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean init, String reference, String verseText,
                              String cacheKey, String folder, boolean overwrite) {
        if (bitmap == null) return null;
        File dir = new File(context.getCacheDir(), "images");
        // The file name comes only from cacheKey, so saving again with the same key replaces the
        // earlier picture.
        File file = new File(dir, cacheKey + ".jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the stream is closed by try-with-resources even when compressing
            // fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A write failure gives null, just as a missing bitmap does.
            return null;
        }
        // getUriForFile throws when the file lies outside the paths configured for that provider
        // authority, so the provider must cover the images folder in the cache.
        return FileProvider.getUriForFile(context, "roman.catholic.bible.App.fileprovider", file);
    }

    /** Shrinks the text size of long texts so they still fit. */
    public float calcTextSize(int size, String text) {
        // Texts of up to 120 characters keep their size; longer ones shrink by the square root of
        // 120 over the length.
        if (text.length() <= 120) return size;
        // Example: size 30 with 480 characters gives 30 * sqrt(0.25) = 15; with 1920 characters it
        // would be 7.5, so the 12 floor applies.
        return Math.max(size * (float) Math.sqrt(120f / text.length()), 12f);
    }

    // Text

    public String localizeText(String text, String country) {
        return text;
    }

    public String formatDate(String date) {
        try {
            // Parses the stored "yyyy-MM-dd HH:mm:ss" text with US rules and formats it in the
            // device's locale, as a medium date and a short time.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that does not match the pattern comes back as it was.
            return date;
        }
    }

    /** Reference and quoted text; the FB text goes with a link of its own, the others carry the store link. */
    public String buildShareText(Context context, String target, String book, String chapter, String verse, String text) {
        // Book "Book", chapter "3", verse "16" gives "Book 3:16"; for "WA" it becomes "*Book
        // 3:16*".
        String reference = book + " " + chapter + ":" + verse;
        if (target.equals("WA")) reference = "*" + reference + "*";
        String share = reference + "\n\"" + text + "\"";
        // Every target except "FB" gets the store link appended on a new line.
        if (!target.equals("FB"))
            share += "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        return share;
    }

    public String describeVoiceTag(String tag) {
        // Hyphens and underscores become spaces and only the first letter is uppercased: "en-us_x"
        // gives "En us x".
        String words = tag.replace("-", " ").replace("_", " ").trim();
        // A tag that is empty after trimming comes back empty, which avoids substring on an empty
        // string.
        if (words.isEmpty()) return words;
        return words.substring(0, 1).toUpperCase() + words.substring(1);
    }

    // Highlight colours

    public int getMarkId(String name) {
        // One-based: "SoftYellow" gives 1, "SoftBlue" gives 2, and an unknown name gets -1 from
        // indexOf and so 0.
        return Arrays.asList(COLOR_NAMES).indexOf(name) + 1;
    }

    public String getColorName(int mark) {
        // The reverse of getMarkId; 0 or any mark past the list gives an empty name.
        return mark >= 1 && mark <= COLOR_NAMES.length ? COLOR_NAMES[mark - 1] : "";
    }

    public int getColorByName(Context context, String name) {
        int mark = getMarkId(name);
        // An unknown name gets mark 0 and is drawn as transparent.
        return mark == 0 ? Color.TRANSPARENT : ContextCompat.getColor(context, COLORS[mark - 1]);
    }

    // UI helpers

    public void showMessage(Context context, View anchor, String text, String length, int icon) {
        // Without an anchor view a Toast is shown; "LONG" picks the long duration and any other
        // text the short one.
        if (anchor == null) {
            Toast.makeText(context, text, length.equals("LONG") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } else {
            Snackbar.make(anchor, text, length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        }
    }

    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int fromDaily) {
        // ArgbEvaluator blends each colour channel separately, and the listener sets the blended
        // colour on every frame.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public void animateList(ListView list, int duration) {
        // The same fade-in as animateView, since a ListView is a ViewGroup.
        animateView(list, duration);
    }

    public void animateView(ViewGroup view, int duration) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        // The 0.1 delay starts each child 10% of the duration after the one before it; the
        // animation runs at the next layout.
        view.setLayoutAnimation(new LayoutAnimationController(fade, 0.1f));
        view.startLayoutAnimation();
    }

    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        // Example: first visible 10 with 5 children, so position 12 returns child 2, while
        // position 20 gets a new view from the adapter that is not attached to the list.
        if (position < first || position >= first + list.getChildCount())
            return list.getAdapter().getView(position, null, list);
        return list.getChildAt(position - first);
    }

    public int dpToPx(Context context, int dp) {
        // At density 2.0, 16 dp gives 32 px; toDp rounds the other way, so 33 px gives 16.5 and
        // then 17.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int toDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name and gives 0 when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public void applyWindowStyle(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // Changes the configuration in place; scaledDensity is updated as well, so sp sizes on
        // these resources follow the new scale.
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /** Asks to rate the app; once rated it is not offered again ("rateMeNow"). */
    public Dialog showRateDialog(final Context context, Activity activity) {
        // Only the positive button writes rateMeNow=1 and opens the store page; the other button
        // just closes the dialog and stores nothing.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.isingTwinz)
                .setMessage(R.string.apphelper_rate_message)
                .setPositiveButton(R.string.apphelper_rate_yes, (dialog, which) -> {
                    getPreferences(context).edit().putInt("rateMeNow", 1).apply();
                    rateApp(context);
                })
                .setNegativeButton(R.string.apphelper_later, null)
                .show();
    }

    /** Offers the notification toolbar; asked once ("rateMeTool"). */
    public Dialog showToolDialog(final Context context, String tool) {
        // Both buttons mark the offer as answered; only the positive one turns the toolbar
        // preference on and then starts the service.
        DialogInterface.OnClickListener answered = (dialog, which) -> {
            getPreferences(context).edit().putInt("rateMeTool", 1).apply();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                setToolbarEnabled(context, true);
                startToolbar(context);
            }
        };
        return new AlertDialog.Builder(context)
                .setTitle(R.string.isingTwinz)
                .setMessage(R.string.apphelper_tool_message)
                .setPositiveButton(R.string.apphelper_tool_yes, answered)
                .setNegativeButton(R.string.apphelper_later, answered)
                .show();
    }

    public void rateApp(Context context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /** True when the app may already draw over other apps; otherwise opens the system screen for it, whose result reaches fragment. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Below API 23 there is no runtime check for drawing over other apps, so it counts as
        // granted.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)) return true;
        // Request code 45 comes back to the fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int code, String permission) {
        return new PermissionRequest.Builder(fragment, code, permission).build();
    }

    // Navigation

    public void openScreen(Context context, String from) {
        // Marks the entry as passed before leaving; NEW_TASK with CLEAR_TASK drops the current
        // task so the home screen starts a fresh one, and "Ref" tells it who opened it.
        getPreferences(context).edit().putBoolean("entryPassed", true).apply();
        context.startActivity(new Intent(context, HomeActivity.class).putExtra("Ref", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public boolean isFeatureEnabled(Context context, String key) {
        // The key gets the "feature_" prefix: "news" reads the switch "feature_news".
        return isSwitchOn(context, "feature_" + key, R.integer.apphelper_feature);
    }

    public void openFeature(Context context, String key) {
        // The key travels unchanged as the "whoUrl" extra.
        context.startActivity(new Intent(context, WebPageActivity.class).putExtra("whoUrl", key)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(new Intent(context, ReaderActivity.class)
                .putExtra("Book", bookId)
                .putExtra("Chap", chapter)
                .putExtra("Ver", verse)
                .putExtra("ChapQuant", chapterCount)
                .putExtra("BookName", bookName)
                .putExtra("Daily", daily)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException e) {
            // No app opens this link
        }
    }

    public boolean shouldFinish(Activity activity) {
        return isSwitchOn(activity, "finish", R.integer.apphelper_finish);
    }

    public boolean isEntryPassed(Context context) {
        // Set to true by openScreen; false until then.
        return getPreferences(context).getBoolean("entryPassed", false);
    }

    public boolean isEntryRequired(Context context) {
        return isSwitchOn(context, "entry", R.integer.apphelper_entry);
    }

    public void trackSession(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("appRunning", running).apply();
    }

    public void setHomeActive(boolean active, Activity activity) {
        getPreferences(activity).edit().putBoolean("homeActive", active).apply();
    }

    // Network, device, identity

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void initAds(Context context) {
        // Ads start only when the ltheglaBeseem string resource has content; adsInitialized is set
        // at once, adsReady only when the SDK calls back.
        if (!context.getString(R.string.ltheglaBeseem).equals("")) {
            BibleApplication.adsInitialized = true;
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    BibleApplication.adsReady = true;
                }
            });
        }
    }

    public void checkNetwork(Context context) {
        BibleApplication.networkAvailable = true;
    }

    public boolean isAnalyticsEnabled(Context context) {
        return isSwitchOn(context, "analytics", R.integer.apphelper_analytics);
    }

    public boolean canShowNotifications(Context context) {
        return isSwitchOn(context, "notifications", R.integer.apphelper_notifications);
    }

    public boolean isSpeechTipEnabled(Context context) {
        return isSwitchOn(context, "speechTip", R.integer.apphelper_speech_tip);
    }

    public boolean isPackageInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not visible or not
            // installed, which becomes false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public String getAppName() {
        // Reads the stored context, so initialize or setContext must have run first.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAppVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getVersionCode(Context context) {
        try {
            // Both version lookups read the app's own package and fall back to 0 or "" if it is
            // not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getCountry(Context context) {
        // Country of the device's default locale, which may be empty.
        return Locale.getDefault().getCountry();
    }

    public String getSource(Context context) {
        // The installer is null when none was recorded, and that becomes an empty string.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** 1 when the app for the social network is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome. */
    public int getSocialFlag(int network, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
                "com.whatsapp", "com.android.chrome"};
        // network is one-based; a value outside 1 to 5 throws ArrayIndexOutOfBoundsException.
        return isPackageInstalled(context, packages[network - 1]) ? 1 : 0;
    }

    public String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isDebug(Context context) {
        // The debuggable flag is set by the build, not at run time.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // A match in any one of these build strings counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }

    // Ads

    public boolean shouldSkipAd(Context context) {
        // Any stored value other than the empty default means the ad is skipped.
        return !getPreferences(context).getString("skipAd", "").equals("");
    }

    public void setSkipAd(Context context, String skip) {
        getPreferences(context).edit().putString("skipAd", skip).apply();
    }

    public void showInterstitialAd(Context context, Activity activity) {
        // AdmobInterstitialManager is tried first and InterstitialAdManager only when it reports
        // false; activity must be an AppCompatActivity or the cast throws.
        if (!AdmobInterstitialManager.INSTANCE.showAd(context, (AppCompatActivity) activity))
            InterstitialAdManager.INSTANCE.showInterstitial(context);
    }

    /** An adaptive banner as wide as the screen. */
    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is converted to dp: 1080 px at density 2.625 gives 411 dp, and the SDK picks
        // the banner height for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    public int getNativeAdType(Context context) {
        // These ad settings return the raw stored int, not a 0/1 switch, with the integer resource
        // as default.
        return getSwitch(context, "nativeType", R.integer.apphelper_native_type);
    }

    public int getNativeAdStyle(Context context) {
        return getSwitch(context, "nativeStyle", R.integer.apphelper_native_style);
    }

    public int getBannerType(Activity activity) {
        return getSwitch(activity, "bannerType", R.integer.apphelper_banner_type);
    }

    public int getBannerPlacement(Context context) {
        return getSwitch(context, "bannerPlacement", R.integer.apphelper_banner_placement);
    }

    public boolean canShowFacebookAds(Context context) {
        return isSwitchOn(context, "facebookAds", R.integer.apphelper_facebook_ads);
    }

    /** No ads once they were bought off ("removeAds"). */
    public boolean isAdsAllowed(Context context) {
        // Ads are allowed while removeAds is unset or 0; any other value turns them off.
        return getPreferences(context).getInt("removeAds", 0) == 0;
    }

    /** Binds the ad to the views with the ids ad_headline, ad_body, ad_call_to_action, ad_icon and, with media, ad_media. */
    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean withMedia) {
        // Headline, body and call to action must be in the layout, since they are used without a
        // null check; the icon is optional.
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        TextView action = view.findViewById(R.id.ad_call_to_action);
        ImageView icon = view.findViewById(R.id.ad_icon);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        action.setText(ad.getCallToAction());
        view.setHeadlineView(headline);
        view.setBodyView(body);
        view.setCallToActionView(action);
        if (icon != null && ad.getIcon() != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
            view.setIconView(icon);
        }
        // With withMedia the layout must also contain ad_media.
        if (withMedia) view.setMediaView(view.findViewById(R.id.ad_media));
        // Called last, after every asset view is registered, so the ad is bound to the views set
        // above.
        view.setNativeAd(ad);
    }

    // Toolbar

    public boolean isToolbarEnabled(Context context) {
        // Kept in the default shared preferences, unlike the switches in BiblePreferences; false
        // when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public boolean isToolbarUnavailable(Context context) {
        return isSwitchOn(context, "noToolbar", R.integer.apphelper_no_toolbar);
    }

    public void startToolbar(Context context) {
        // From API 26 this starts it as a foreground service, which must then call startForeground
        // within a few seconds.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public void setToolbarRunning(Context context, boolean running) {
        // Stored in BiblePreferences under "toolbarRunning".
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }
}
