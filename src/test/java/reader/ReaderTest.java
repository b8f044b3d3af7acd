/*
 * Drives ReaderActivity under Robolectric against a freshly prepared copy of the bundled Bible
 * database. Chapters are opened through intents carrying Book, Chap, ChapQuant and BookName
 * extras. Each test opens a chapter with open, which waits until the verse list holds the expected
 * count, then acts on views, dialogs, the list adapter or the speech engine. Navigation is checked
 * through the next activity Robolectric recorded as started, field by field with assertPlace.
 * Marks and favourites are checked both in the database through BibleDbHelper and in the list's
 * cursor, which refreshes later and so is awaited.
 */
package reader;

import static device.FreshDevice.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.google.android.gms.ads.nativead.NativeAdView;

import app.push.BibleDbHelper;
import device.FreshDevice;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.qywmacha.ReaderActivity;
import roman.catholic.bible.App.winekzgce.AdmobInterstitialManager;
import roman.catholic.bible.App.winekzgce.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Text of Genesis 1:1 as the database holds it; both the list row and the speech queue are
     * expected to carry it word for word.
     */
    private static final String GEN_1_1 = "In the beginning God created the heaven and the earth.";
    private final Application app = RuntimeEnvironment.getApplication();
    private BibleDbHelper db;

    /** A fresh copy of the bundled database, prepared as the app's start does. */
    @Before
    public void prepareDatabase() throws Exception {
        FreshDevice.prepared();
        db = BibleDbHelper.getInstance(app);
    }

    /**
     * Builds the intent the reader expects: book and chapter numbers, the book's chapter count and
     * its display name, e.g. chapter(1, 2, 2, "Genesis") is Genesis 2 of 2.
     */
    private static Intent chapter(int book, int chap, int count, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("Book", book).putExtra("Chap", chap).putExtra("ChapQuant", count).putExtra("BookName", name);
    }

    /**
     * setup() runs create, start and resume, but the adapter is filled later, so the helper waits
     * until it holds exactly the given number of verses before returning.
     */
    private static ReaderActivity open(Intent intent, int verses) throws InterruptedException {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        ListView list = reader.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == verses);
        return reader;
    }

    private static ReaderActivity openGenesis1() throws InterruptedException {
        // In this database Genesis has 2 chapters and its first chapter has 5 verses.
        return open(chapter(1, 1, 2, "Genesis"), 5);
    }

    private static View row(ReaderActivity reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        // No convertView is passed, so each call binds a new row for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent from Robolectric's record, so each call
        // consumes one start; the class check fails the test if navigation went to another screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertPlace(Intent intent, int book, int chap, int count, String name) {
        // Missing extras read back as 0 or null, so an intent lacking a field fails here.
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chap, intent.getIntExtra("Chap", 0));
        assertEquals(count, intent.getIntExtra("ChapQuant", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
    }

    private int mark(int position) {
        // Reads the stored mark for Genesis 1 straight from the database, bypassing the adapter;
        // the try block closes the cursor.
        try (Cursor verses = db.getVerses(1, 1)) {
            verses.moveToPosition(position);
            return verses.getInt(verses.getColumnIndexOrThrow("mark"));
        }
    }

    @Test
    public void chapterListsVersesWithNumbersAndSubheading() throws Exception {
        ReaderActivity reader = openGenesis1();
        // The view with id wgeneratAkyvm shows book and chapter; row 0 then carries verse number
        // 1, the verse text and a visible section heading.
        assertEquals("Genesis 1", ((TextView) reader.findViewById(R.id.wgeneratAkyvm)).getText().toString());
        View first = row(reader, 0);
        assertEquals("1", text(first, R.id.chmzdrLooking));
        assertEquals(GEN_1_1, text(first, R.id.qchildApostle));
        assertEquals("The Creation", text(first, R.id.vwilfulBenjami));
        assertEquals(View.VISIBLE, first.findViewById(R.id.vwilfulBenjami).getVisibility());
        // Row 4 is numbered 5, just as row 0 is numbered 1.
        assertEquals("5", text(row(reader, 4), R.id.chmzdrLooking));
    }

    @Test
    public void nextAndPreviousOpenNeighbouringChapterAcrossBooks() throws Exception {
        // Genesis 2 is the last chapter of Genesis, so next crosses into Exodus 1; the count of 1
        // in the new intent means Exodus has one chapter here.
        ReaderActivity reader = open(chapter(1, 2, 2, "Genesis"), 3);
        reader.findViewById(R.id.next).performClick();
        Intent exodus = started();
        assertPlace(exodus, 2, 1, 1, "Exodus");

        // Opening the recorded intent plays the part of the system starting it; previous from
        // Exodus 1 returns to the last chapter of Genesis, and previous again stays within the
        // book at Genesis 1.
        reader = open(exodus, 3);
        reader.findViewById(R.id.prev).performClick();
        reader = open(started(), 3);
        assertPlace(reader.getIntent(), 1, 2, 2, "Genesis");
        reader.findViewById(R.id.prev).performClick();
        assertPlace(started(), 1, 1, 2, "Genesis");
    }

    @Test
    public void withNoAdmobInterstitialNextChapterShowsTheAudienceNetworkOne() throws Exception {
        // Clearing the AdMob ad sends the reader down the other network's path; the static counter
        // is read first rather than assumed zero, since earlier tests may have raised it.
        AdmobInterstitialManager.INSTANCE.interstitialAd = null;
        int shown = com.facebook.ads.InterstitialAd.showCount;
        open(chapter(1, 2, 2, "Genesis"), 3).findViewById(R.id.next).performClick();
        open(started(), 3);
        assertEquals(shown + 1, com.facebook.ads.InterstitialAd.showCount);
    }

    @Test
    public void chapterPickerOpensChosenChapter() throws Exception {
        ReaderActivity reader = openGenesis1();
        // Tapping the heading opens a list with one item per chapter (2 for Genesis); item 1 is
        // chapter 2.
        reader.findViewById(R.id.wgeneratAkyvm).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        assertPlace(started(), 1, 2, 2, "Genesis");
    }

    @Test
    public void textSizeIsStoredAndTheChapterShownAgainWithIt() throws Exception {
        // The controller is kept so the activity can be fetched again once the text-size change
        // recreates it.
        ActivityController<ReaderActivity> screen = Robolectric.buildActivity(ReaderActivity.class, chapter(1, 1, 2, "Genesis")).setup();
        ReaderActivity first = screen.get();
        first.findViewById(R.id.text).performClick();
        // Choosing item 3 stores 3 under fontSize, and the recreated screen runs with a font scale
        // of 1.3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, AppHelper.INSTANCE.getPreferences(app).getInt("fontSize", 0));
        shadowOf(Looper.getMainLooper()).idle(); // the recreation
        ReaderActivity again = screen.get();
        // A different instance proves recreation happened, and it reopens on the same chapter.
        assertNotSame(first, again);
        assertEquals("Genesis 1", ((TextView) again.findViewById(R.id.wgeneratAkyvm)).getText().toString());
        assertEquals(1.3f, again.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchFiltersVersesAlsoAfterToggle() throws Exception {
        ReaderActivity reader = openGenesis1();
        ListView list = reader.findViewById(android.R.id.list);
        // "light" matches 3 of the 5 verses; filtering completes later, hence each await.
        reader.onQueryTextChange("light");
        await(() -> list.getAdapter().getCount() == 3);
        reader.onQueryTextChange("light."); // plain text: only "there was light."
        await(() -> list.getAdapter().getCount() == 1);
        // An empty query brings back all 5 verses.
        reader.onQueryTextChange("");
        await(() -> list.getAdapter().getCount() == 5);

        // The numbers toggle rebuilds the list; the filter must still apply afterwards, checked
        // with "waters", which matches one verse.
        reader.findViewById(R.id.numbers).performClick();
        await(() -> list.getAdapter().getCount() == 5);
        reader.onQueryTextChange("waters");
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(row(reader, 0), R.id.qchildApostle).contains("face of the waters"));
    }

    @Test
    public void colourTapHighlightsVerseAndSecondTapClearsIt() throws Exception {
        ReaderActivity reader = openGenesis1();
        ListView list = reader.findViewById(android.R.id.list);
        // Tapping position 2 (verse 3) opens the colour dialog, and picking yellow stores the
        // SoftYellow mark id in the database.
        list.performItemClick(row(reader, 2), 2, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        assertEquals(AppHelper.INSTANCE.getMarkId("SoftYellow"), mark(2));
        // Column 6 of the adapter's cursor turning nonzero shows the list has re-read the marked
        // verse.
        await(() -> ((Cursor) list.getAdapter().getItem(2)).getInt(6) != 0);

        // A second tap on the marked verse clears its mark, with no colour chosen, so the stored
        // value returns to 0.
        list.performItemClick(row(reader, 2), 2, 3);
        assertEquals(0, mark(2));
    }

    @Test
    public void aRecycledRowDropsTheNoteOfItsEarlierVerse() throws Exception {
        // The note is saved before the screen opens, so the first bind of verse 1 already finds
        // it.
        db.openDatabase();
        db.saveNote(10, 1, 1, "Walk in the light");
        ListView list = openGenesis1().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Walk in the light", text(row, R.id.tagainstFifty));
        // Binding position 1 into the row that showed verse 1's note must empty the note view
        // rather than leave the old text.
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.tagainstFifty));
    }

    @Test
    public void longPressFavouriteToggles() throws Exception {
        ReaderActivity reader = openGenesis1();
        ListView list = reader.findViewById(android.R.id.list);
        // Menu info for list position 0 with id 1; the anonymous RoboMenuItem returns it so the
        // activity can tell which verse was long-pressed.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(reader, 0), 0, 1);
        RoboMenuItem fav = new RoboMenuItem(R.id.fav) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // The first selection makes verse id "1" a favourite and turns column 5 of the list's
        // cursor to 1; the second selection undoes it.
        assertTrue(reader.onContextItemSelected(fav));
        assertTrue(db.isFavorite("1"));
        await(() -> ((Cursor) list.getAdapter().getItem(0)).getInt(5) == 1);
        assertTrue(reader.onContextItemSelected(fav));
        assertFalse(db.isFavorite("1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentaryLinkOpensItsVerse() throws Exception {
        // John is book 50 here; the first row of its chapter 1 carries commentary containing a
        // link.
        ReaderActivity reader = open(chapter(50, 1, 2, "John"), 5);
        View row = row(reader, 0);
        // Native graphics plus an exact 1000-pixel-wide measure and layout give the commentary a
        // real text Layout to hit-test against.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        TextView commentary = row.findViewById(R.id.uabironHaving);
        Spanned text = (Spanned) commentary.getText();
        // Offset of the first link; start + 1 puts the touch inside the link's text rather than on
        // its leading edge, and y is the middle of that line.
        int start = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]);
        Layout layout = commentary.getLayout();
        int line = layout.getLineForOffset(start + 1);
        float x = commentary.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start + 1);
        float y = commentary.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP is sent straight to the TextView; the link under it opens Genesis 1 at
        // verse 1.
        commentary.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Intent genesis = started();
        assertPlace(genesis, 1, 1, 2, "Genesis");
        assertEquals(1, genesis.getIntExtra("Ver", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyBottomBarWordShowsWholeAtTheDefaultWidth() throws Exception {
        LinearLayout bar = openGenesis1().findViewById(R.id.lstrakesBreache);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each bar child is a group whose second child is the word; a first-line end equal to
            // the text length means the word was not broken onto another line.
            TextView word = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
            assertEquals(word.getText().toString(), word.length(), word.getLayout().getLineEnd(0));
        }
    }

    /** The speaker button pressed and the engine it starts ready: the chapter is queued. */
    private static TextToSpeech readAloud(ReaderActivity reader) {
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init callback is fired by hand with SUCCESS, which is what makes the reader queue
        // the chapter.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void readAloudSpeaksTheChapter() throws Exception {
        TextToSpeech tts = readAloud(openGenesis1());
        // Expected queue order: title, section heading, verse 1, on through the last verse of the
        // chapter.
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals("The Creation", spoken.get(1));
        assertEquals(GEN_1_1, spoken.get(2));
        assertTrue(spoken.get(spoken.size() - 1).startsWith("And God called the light Day"));
    }

    @Test
    public void readAloudResumesAtTheVerseAfterTheLastOneSpoken() throws Exception {
        ReaderActivity reader = openGenesis1();
        TextToSpeech tts = readAloud(reader);
        // Where a second press will start appending, so the first new utterance can be picked out.
        int queued = shadowOf(tts).getSpokenTextList().size();
        for (String done : new String[]{"Header", "Silence", "Chapter", "Silence"}) // the engine spoke verse 1, then stopped
            shadowOf(tts).getUtteranceProgressListener().onDone(done);
        try {
            reader.findViewById(R.id.sound).performClick();
        } catch (NullPointerException closingNullText) {
            // The reader ends its queue with speak(null), which a device's engine refuses and this one throws on.
        }
        // Verse 2 of Genesis 1 opens the resumed queue.
        assertTrue(shadowOf(tts).getSpokenTextList().get(queued).startsWith("And the earth was without form"));
    }

    @Test
    public void adSlotFallsThroughToTheNextKindAndShowsItsAd() throws Exception {
        // The preferences are written before the screen opens so the ad slot reads them as it is
        // built; the slot ends up holding a single NativeAdView whose headline reads "Ad".
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("bannerType", 1).putInt("facebookAds", 0).apply();
        ReaderActivity reader = openGenesis1();
        LinearLayout slot = reader.findViewById(R.id.urefugJudgeme);
        await(() -> slot.getChildCount() == 1 && slot.getChildAt(0) instanceof NativeAdView);
        assertEquals("Ad", text(slot.getChildAt(0), R.id.ad_headline));
    }
}
