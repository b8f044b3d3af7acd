package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.push.BibleDbHelper;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.qywmacha.JusticeKxwnq;
import roman.catholic.bible.App.qywmacha.LiftedTowards;
import roman.catholic.bible.App.winekzgce.AppHelper;

/** Notes, favourites and highlighted lists, driven through their screens (Genesis 1 = libros _id 1). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        File db = new File("data/data/roman.catholic.bible.App/databases/bible.db");
        db.getParentFile().mkdirs();
        new File(db.getPath() + "-wal").delete();
        new File(db.getPath() + "-shm").delete();
        try (InputStream in = app.getAssets().open("bible.db")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Field instance = BibleDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppHelper.INSTANCE.getPreferences(app).edit()
                .putBoolean("vdarknSatan", true).putBoolean("isUpgraded", true).commit();
    }

    @Test
    public void emptyListShowsItsMessage() {
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list(favorites, 0);
        assertNotNull(findText(favorites.getWindow().getDecorView(), app.getString(R.string.qbrougBlemis)));
    }

    // --- helpers ---

    /** Lets loaders and layout run until the screen's list holds n rows besides its header. */
    private ListView list(Activity a, int rows) {
        ListView list = a.findViewById(R.id.vbarachReigned);
        if (list == null) list = a.findViewById(android.R.id.list);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Object inner = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            if (inner instanceof CursorAdapter && ((CursorAdapter) inner).getCursor() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows
                    && list.getChildCount() >= Math.min(list.getAdapter().getCount(), 2)) break;
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount());
        return list;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
