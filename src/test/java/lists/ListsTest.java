/*
 * Robolectric tests of the favourites, notes and highlighted lists. They are driven through list
 * rows, context menus and the note editor dialog, with some rows seeded directly through
 * BibleDbHelper, and each test starts from a prepared database. The lists fill through loaders on
 * background threads, so list polls the main looper until the adapter's cursor holds the expected
 * rows and they are laid out. row then turns a data index into a visible child view, and pick
 * long-presses it and chooses a context menu item. A change made on one screen is checked on
 * another screen built afterwards.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.push.BibleDbHelper;
import device.FreshDevice;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.qywmacha.ReaderActivity;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.winekzgce.AppHelper;

/** Notes, favourites and highlighted lists, driven through their screens (Genesis 1 = libros _id 1). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        // A new database for each test, so rows marked by one test never appear in another's
        // lists.
        FreshDevice.prepared();
    }

    @Test
    public void emptyListShowsItsMessage() {
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list(favorites, 0);
        // The empty message is searched for across the whole window, not only inside the list.
        assertNotNull(find(favorites.getWindow().getDecorView(), TextView.class, app.getString(R.string.qbrougBlemis)));
    }

    @Test
    public void favouriteFromReaderIsListedAndLeavesWhenUnmarked() {
        Activity reader = reader().get();
        // The reader is expected to show five verse rows for Genesis 1; row 0 is the first verse.
        pick(reader, row(list(reader, 5), 0), R.id.fav);
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = list(favorites, 1);
        assertTrue(((TextView) row(list, 0).findViewById(R.id.qchildApostle)).getText().toString().startsWith("In the beginning"));
        // Picking the same item again unmarks the verse, which empties the list.
        pick(favorites, row(list, 0), R.id.fav);
        list(favorites, 0);
    }

    @Test
    public void noteFromEditorShowsInNotesListAndOnVerseAndDeleteRemovesIt() {
        ActivityController<ReaderActivity> reader = reader();
        pick(reader.get(), row(list(reader.get(), 5), 0), R.id.note);
        // The editor answers by starting the screen again with an intent; From 1 marks the reader
        // as the source.
        Intent back = saveNote(reader.get(), "Walk in the light");
        assertEquals(1, back.getIntExtra("From", 0));
        // Delivers that intent to the reader, as the system would to a screen that is already
        // open.
        reader.newIntent(back);
        ListView verses = list(reader.get(), 5);
        // The note text appears on its verse row once the reloaded list is drawn.
        assertTrue(waitFor(() -> find(row(verses, 0), TextView.class, "Walk in the light") != null));

        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class).setup();
        ListView list = list(notes.get(), 1);
        // The notes list shows the note's text in quotes.
        assertNotNull(find(row(list, 0), TextView.class, "\"Walk in the light\""));
        // Picking note on a row that already has one opens its dialog; the neutral button pressed
        // next deletes the note, and the screen restarts itself with From 2.
        pick(notes.get(), row(list, 0), R.id.note);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back = shadowOf(notes.get()).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("From", 0));
        notes.newIntent(back);
        list(notes.get(), 0);
    }

    @Test
    public void notesListSkipsANoteWhoseVerseIsMissing() {
        BibleDbHelper db = BibleDbHelper.getInstance(app);
        db.openDatabase();
        db.saveNote(10, 1, 1, "Walk in the light");
        // The second note points at verse 99, which has no verse row, so the list is expected to
        // hold one row.
        db.saveNote(10, 1, 99, "No such verse");
        ListView list = list(Robolectric.buildActivity(NotesActivity.class).setup().get(), 1);
        assertNotNull(find(row(list, 0), TextView.class, "\"Walk in the light\""));
    }

    @Test
    public void aRecycledFavouritesRowDropsTheNoteOfItsEarlierVerse() {
        BibleDbHelper db = BibleDbHelper.getInstance(app);
        db.openDatabase();
        db.toggleFavorite("1");
        db.toggleFavorite("2");
        // Two favourites, and only the first is expected to carry the note.
        db.saveNote(10, 1, 1, "Walk in the light");
        ListView list = list(Robolectric.buildActivity(FavoritesActivity.class).setup().get(), 2);
        int first = list.getHeaderViewsCount();
        // A null convertView makes the adapter build a new row, which shows the first favourite's
        // note.
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Walk in the light", ((TextView) row.findViewById(R.id.tagainstFifty)).getText().toString());
        // Passing that row back as convertView makes the adapter reuse it for the second
        // favourite, whose note must come out blank rather than left over from the first.
        row = list.getAdapter().getView(first + 1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.tagainstFifty)).getText().toString());
    }

    @Test
    public void noteSavedFromAFavouritesRowShowsOnThatRow() {
        BibleDbHelper db = BibleDbHelper.getInstance(app);
        db.openDatabase();
        db.toggleFavorite("1");
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        pick(favorites.get(), row(list(favorites.get(), 1), 0), R.id.note);
        // The editor's answer goes to the favourites screen, so the note must show on the row it
        // was written from.
        favorites.newIntent(saveNote(favorites.get(), "Walk in the light"));
        ListView list = list(favorites.get(), 1);
        assertTrue(waitFor(() -> find(row(list, 0), TextView.class, "Walk in the light") != null));
    }

    @Test
    public void highlightFromReaderIsListedInItsColourAndLeavesWhenCleared() {
        Activity reader = reader().get();
        pick(reader, row(list(reader, 5), 1), R.id.mark);
        // Blue is picked in the colour dialog that the mark item opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        Activity highlighted = Robolectric.buildActivity(HighlightedActivity.class).setup().get();
        ListView list = list(highlighted, 1);
        // The row's background is a plain colour drawable with the value AppHelper gives for
        // SoftBlue.
        assertEquals(AppHelper.INSTANCE.getColorByName(app, "SoftBlue"),
                ((ColorDrawable) row(list, 0).getBackground()).getColor());
        // Picking mark on a highlighted row clears the highlight, which empties the list.
        pick(highlighted, row(list, 0), R.id.mark);
        list(highlighted, 0);
    }

    @Test
    public void listRowOpensReaderAtItsVerse() {
        BibleDbHelper db = BibleDbHelper.getInstance(app);
        db.openDatabase();
        db.toggleFavorite("3");
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        row(list(favorites, 1), 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("Book", 0));
        assertEquals(1, open.getIntExtra("Chap", 0));
        // Favourite id 3 is expected to open at book 1, chapter 1, verse 3.
        assertEquals(3, open.getIntExtra("Ver", 0));
    }

    // --- helpers ---

    /** The reader at Genesis 1, as a list row opens it. */
    private ActivityController<ReaderActivity> reader() {
        // The same extras a list row passes: Genesis as book 1, chapter 1 of 2.
        Intent open = new Intent(app, ReaderActivity.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        return Robolectric.buildActivity(ReaderActivity.class, open).setup();
    }

    /** Writes the text in the open note editor and saves it; returns what the editor hands back to the screen. */
    private static Intent saveNote(Activity a, String text) {
        Dialog editor = ShadowDialog.getLatestDialog();
        // Null text matches the first EditText, whatever it holds.
        find(editor.getWindow().getDecorView(), EditText.class, null).setText(text);
        ((androidx.appcompat.app.AlertDialog) editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor's result comes back as a screen start recorded on this activity.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Row i of the list's data (after its header views). */
    private static View row(ListView list, int i) {
        // A ListView's children are only its visible rows, headers included, so the index adds the
        // header count and subtracts the first visible position. For example, with one header at
        // the top, data row 0 is child 1.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Long-presses the row and picks the context menu item, as a user does. */
    private static void pick(Activity a, View row, int itemId) {
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks by position; the loop has already matched the position to the item id, so
                // the order of the menu does not matter.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no menu item has the given id.
        throw new AssertionError("no menu item " + itemId);
    }

    /** Lets loaders and layout run until the screen's list holds n rows besides its header. */
    private static ListView list(Activity a, int rows) {
        ListView found = a.findViewById(R.id.vbarachReigned);
        // Screens use either their own list id or the standard android.R.id.list.
        final ListView list = found != null ? found : a.findViewById(android.R.id.list);
        waitFor(() -> {
            // Header views wrap the adapter, so the cursor is read from the wrapped adapter.
            Object inner = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            // Three conditions must hold: the cursor has loaded, the row count excluding headers
            // matches, and at least min(count, 2) children are laid out so that row 0 can be
            // fetched. For example, with one header and one row the count is 2, so two children
            // are needed.
            return inner instanceof CursorAdapter && ((CursorAdapter) inner).getCursor() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows
                    && list.getChildCount() >= Math.min(list.getAdapter().getCount(), 2);
        });
        // A final 100 ms of looper time lets posted layout and rebinding settle before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // waitFor does not fail by itself, so this assertion is what reports a list that never
        // reached the expected count.
        assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount());
        return list;
    }

    /** Runs the main looper (loaders load on background threads) until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) {
        // Up to 300 rounds, each advancing the looper clock by 1 ms and sleeping 10 ms so
        // background loaders can finish. Returns false instead of failing, leaving the decision to
        // the caller.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        return false;
    }

    /** The first view of that type in v's tree, with that text when text is not null. */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Non-null text is compared with contentEquals, which accepts any CharSequence the view
        // holds.
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        // Searches depth first, visiting children in order, so the first match in layout order
        // wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }
}
