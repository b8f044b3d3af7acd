/*
 * Robolectric tests that drive VerseShareActivity through its launch intent and its views. Before
 * each test, FreshDevice.prepared() runs, and some tests then read or empty the database file at
 * FreshDevice.DB directly. open() builds the activity and idles the main looper, so work posted
 * during creation has run before any assertion. Each test then checks view texts, the next started
 * activity, or database rows.
 */
package verse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.BibleDbHelper;
import device.FreshDevice;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.qywmacha.ReaderActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.winekzgce.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class VerseShareActivityTest {

    @Before
    public void preparedDatabase() throws Exception {
        FreshDevice.prepared();
    }

    /**
     * Extras naming one verse, Genesis 1:1 with the text "In the beginning", tagged with "from" =
     * "daily". The assertions below expect these exact values.
     */
    private static Intent daily() {
        return new Intent().putExtra("from", "daily").putExtra("v_text", "In the beginning")
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1)
                .putExtra("b_id", 1).putExtra("ChapQuant", 50).putExtra("imgBg", 0);
    }

    private static VerseShareActivity open(Intent intent) {
        intent.setClassName("roman.catholic.bible.App", VerseShareActivity.class.getName());
        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(VerseShareActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyExtrasShowThatVerse() {
        VerseShareActivity a = open(daily());
        // The verse is shown wrapped in double quotes, and the reference as book, chapter:verse.
        assertEquals("\"In the beginning\"", text(a, R.id.ocontinFounda));
        assertEquals("Genesis 1:1", text(a, R.id.kdeceivThers));
    }

    @Test
    public void noExtrasShowABlessVerse() {
        VerseShareActivity a = open(new Intent());
        String verse = text(a, R.id.ocontinFounda);
        // More than two characters means some text beyond the surrounding quotes.
        assertTrue(verse.length() > 2);
        // Afterwards exactly one bless row has a positive sent value, which ties the shown verse
        // to that table.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FreshDevice.DB, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM bless WHERE sent > 0", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void noExtrasWithNoBlessVerseLeftStillOpens() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FreshDevice.DB, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM bless"); // as after an import of bless.sql that could not be read
        db.close();
        assertFalse(open(new Intent()).isFinishing());
    }

    @Test
    public void blessVerseIsReadAfterTheSetupClosedTheConnection() {
        // The prepared database is expected to give five bless verses through the helper, without
        // any activity being opened.
        assertEquals(5, BibleDbHelper.getInstance(RuntimeEnvironment.getApplication()).getBlessVerse().size());
    }

    @Test
    public void changeBackgroundChangesRoot() {
        VerseShareActivity a = open(daily());
        View root = a.findViewById(R.id.vcompaPrison);
        int before = ((ColorDrawable) root.getBackground()).getColor();
        int after = before;
        // One click is not assumed to change the colour, so up to 20 clicks are tried. A
        // background that stops being a ColorDrawable counts as a change: after becomes ~before,
        // which never equals before.
        for (int i = 0; i < 20 && after == before; i++) {
            a.findViewById(R.id.pfaceSwore).performClick();
            if (root.getBackground() instanceof ColorDrawable)
                after = ((ColorDrawable) root.getBackground()).getColor();
            else after = ~before;
        }
        assertNotEquals(before, after);
    }

    @Test
    public void shareSendsImageAndText() {
        VerseShareActivity a = open(daily());
        // Registers one activity that accepts SEND of image/jpeg, so the share has a target. The
        // started intent carries the actual SEND intent in EXTRA_INTENT.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try { filter.addDataType("image/jpeg"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        ComponentName app = new ComponentName("any.app", "any.app.Share");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
        a.findViewById(R.id.hscatteWalls).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("In the beginning"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("roman.catholic.bible.App.fileprovider", image.getAuthority());
    }

    @Test
    public void tapOnVerseOpensReader() {
        VerseShareActivity a = open(daily());
        // A 0 default makes a missing Book, Chap or Ver extra fail. Here all three must equal the
        // daily() values, which are 1.
        a.findViewById(R.id.ocontinFounda).performClick();
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
    }

    @Test
    public void adSlotShowsBannerOrWebBanner() {
        ViewGroup slot = open(daily()).findViewById(R.id.bexercCounten);
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertEquals("Ad", ((TextView) ((AdView) slot.getChildAt(0)).getChildAt(0)).getText().toString());

        // commit() writes synchronously, so the next open() sees placement 3 and shows the WebView
        // banner. Its expected URL is the dsellumAlways string followed by a banner.html path.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("bannerPlacement", 3).commit();
        WebView banner = open(daily()).findViewById(R.id.jupwardPresenc);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dsellumAlways) + "a/roman.catholic.bible.App.banner.html",
                shadowOf(banner).getLastLoadedUrl());
    }
}
