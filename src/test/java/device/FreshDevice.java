package device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.push.BibleDbHelper;
import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.winekzgce.AppHelper;

/** The test device as a fresh install finds it; the statics below outlive each test's application. */
public final class FreshDevice {
    /** The database path BibleDbHelper opens, under the test's working folder (the device's "/"). */
    public static final String DB = "data/data/roman.catholic.bible.App/databases/bible.db";

    private FreshDevice() {
    }

    /**
     * No databases folder, no helper left from an earlier test's application, and no screen of an
     * earlier test that a night-mode change would recreate.
     */
    public static void install() throws Exception {
        BibleDbHelper helper = (BibleDbHelper) forget(BibleDbHelper.class, "instance");
        if (helper != null) helper.close();
        forget(BaseActivity.class, "instance");
        ((Collection<?>) field(AppCompatDelegate.class, "sActivityDelegates").get(null)).clear();
        File folder = new File(DB).getParentFile();
        for (File f : folder.exists() ? folder.listFiles() : new File[0]) f.delete();
        folder.delete();
    }

    /** A fresh install whose database the launcher has prepared. */
    public static void prepared() throws Exception {
        install();
        BibleDbHelper.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
        await(() -> prefs.getBoolean("vdarknSatan", false) && prefs.getInt("bookTotal", 0) == 73);
    }

    /** Runs the main looper (background tasks post their results to it) until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Object forget(Class<?> c, String name) throws Exception {
        Field f = field(c, name);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
