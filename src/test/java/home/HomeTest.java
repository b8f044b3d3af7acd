/*
 * Robolectric tests of the app's launch path and home navigation. start builds the entry screen
 * from a launcher intent, waits for the vdarknSatan preference (the same one FreshDevice.prepared
 * waits on), and returns the intent of the screen the entry started. home sets entryPassed first,
 * so that screen is home, then waits for its grid to hold 73 books. The tests walk the intro
 * through to home, the tabs that split the books 46 and 27, and a book through its chapters to the
 * reader, checking the extras each screen passes on. Each test begins from FreshDevice.install,
 * with no database file or singleton left by an earlier test.
 */
package home;

import static device.FreshDevice.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.push.BibleDbHelper;
import device.FreshDevice;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.EntryActivity;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activity.IntroActivity;
import roman.catholic.bible.App.qywmacha.ReaderActivity;
import roman.catholic.bible.App.qywmacha.ChaptersActivity;
import roman.catholic.bible.App.winekzgce.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void freshInstall() throws Exception {
        FreshDevice.install();
    }

    /** Launches the launcher as the system does and returns the screen it opens once the database is ready. */
    static Intent start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The entry screen finishes during its own setup and hands over to the next screen.
        assertTrue(entry.isFinishing());
        await(() -> AppHelper.INSTANCE.getPreferences(app).getBoolean("vdarknSatan", false));
        // Pops the next started intent, so a later call sees the one after it.
        return shadowOf(app).getNextStartedActivity();
    }

    static HomeActivity home() throws InterruptedException {
        // Without this flag, the entry screen starts the intro, as the first test shows.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("entryPassed", true).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start()).setup().get();
        GridView grid = home.findViewById(R.id.ffeeblenHusba);
        // The grid fills from a background load, so the count is awaited rather than read at once.
        await(() -> grid.getCount() == 73);
        return home;
    }

    static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startOpensIntroFirstThenHomeWithBooks() throws Exception {
        Intent intro = start();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // With a default of true, this passes only when the extra is present and false.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertTrue(intro.hasExtra("Is_Xiaomi"));

        HomeActivity home = home();
        assertEquals("Splash", home.getIntent().getStringExtra("Ref"));
        GridView grid = home.findViewById(R.id.ffeeblenHusba);
        assertEquals("Genesis", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ubtyrpLooked)).getText().toString());
        // A non-empty file shows that the database was copied into place.
        assertTrue(new File(FreshDevice.DB).length() > 0);
    }

    @Test
    public void aBookQueryBeforeTheCopyDoesNotKeepTheDatabaseShut() throws Exception {
        BibleDbHelper db = BibleDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase(); // home's first query, while the launcher's copy has not run: the open fails
        db.prepareDatabase();
        // The lookup after this succeeds only if the helper opens again once the copy is done;
        // bookTotal reaching 73 is awaited as the sign that preparation finished.
        await(() -> AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).getInt("bookTotal", 0) == 73);
        assertEquals("Genesis", db.getBookName(10));
    }

    @Test
    public void introNextOnLastPageEndsOnHome() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start()).setup().get();
        ViewPager pager = intro.findViewById(R.id.rdoctrinNumbere);
        // Next is tapped until the pager reaches its last page, where the button's label changes
        // to the finish text checked below.
        Button next = intro.findViewById(R.id.button);
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) next.performClick();
        assertEquals(intro.getString(R.string.kcoursesBitter), next.getText().toString());
        next.performClick();
        // Next on the last page opens home tagged as coming from the intro, and records the entry
        // as passed.
        assertEquals("IntroActivity", next(HomeActivity.class).getStringExtra("Ref"));
        assertTrue(AppHelper.INSTANCE.isEntryPassed(intro));
    }

    @Test
    public void introLocationAllowAsksForLocationAndDeniedShowsTheMessage() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start()).setup().get();
        ViewPager pager = intro.findViewById(R.id.rdoctrinNumbere);
        pager.setCurrentItem(1);
        // Lets the pager lay out the page before its child views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Child index 1 is taken as page 1, which the title check confirms.
        TextView title = pager.getChildAt(1).findViewById(R.id.yobstinCamel);
        assertEquals(intro.getString(R.string.osecureBette), title.getText().toString());
        ((View) title.getParent()).findViewById(R.id.dvetxuQuart).performClick();
        // The allow button sits beside the title in the same parent; tapping it requests only
        // coarse location.
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Robolectric shows no permission dialog, so the denial is delivered by hand, using the
        // request code the screen sent.
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(intro.getString(R.string.iwalkThreesc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldAndNewTabsList46And27Books() throws Exception {
        HomeActivity home = home();
        GridView grid = home.findViewById(R.id.ffeeblenHusba);
        home.findViewById(R.id.gquencheAmorrh).performClick();
        await(() -> grid.getCount() == 46);
        home.findViewById(R.id.jconsentTouch).performClick();
        await(() -> grid.getCount() == 27);
        // Item ids carry on across tabs: the first book on the second tab is 47, one past the 46
        // books on the first.
        assertEquals(47, grid.getAdapter().getItemId(0));
    }

    @Test
    public void bookOpensChaptersAndChapterOpensReader() throws Exception {
        HomeActivity home = home();
        GridView grid = home.findViewById(R.id.ffeeblenHusba);
        // Clicks the first book as a tap would, passing its view, position and id.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent book = next(ChaptersActivity.class);
        assertEquals(1, book.getIntExtra("Book", 0));
        assertEquals("Genesis", book.getStringExtra("BookName"));

        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, book).setup().get();
        GridView list = chapters.findViewById(R.id.home_chapters);
        // The test database is expected to hold two chapters for Genesis.
        assertEquals(2, list.getCount());
        // Position 1 is the second chapter, so the reader opens at Chap 2 of ChapQuant 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent reader = next(ReaderActivity.class);
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        // The last chapter opened is stored under a key built from the book name, as a string.
        assertEquals("2", AppHelper.INSTANCE.getPreferences(home).getString("lastGenesis", ""));
    }

    @Test
    public void homeMenuFavouritesOpensFavourites() throws Exception {
        HomeActivity home = home();
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_fav));
        next(FavoritesActivity.class);
    }
}
