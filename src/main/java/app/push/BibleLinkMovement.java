/*
 * Link handler for TextViews that turns a tap on a matching link into opening the reader at a
 * book, chapter and verse. On finger-up it maps the touch point to a text offset and reads the
 * URLSpan there. For URLs starting with "B" it parses the location, looks up book data through the
 * database helper, saves the last-read position in shared preferences and starts ReaderActivity.
 * Any other touch, including taps on other links, goes to a gesture detector instead of the
 * superclass, so the default link opening never runs.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.qywmacha.ReaderActivity;

public class BibleLinkMovement extends LinkMovementMethod {

    /**
     * Created on the first getInstance call and reused for every TextView after that.
     */
    private static BibleLinkMovement instance;

    public static BibleLinkMovement getInstance() {
        if (instance == null)
            instance = new BibleLinkMovement();
        return instance;
    }

    /**
     * The listener consumes flings and ignores long presses; whatever this detector returns
     * becomes the result of onTouchEvent for non-matching touches.
     */
    final GestureDetector gestures = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(final MotionEvent sourceEvent, final MotionEvent targetEvent,
                               final float velocityX, final float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent event) {

        }
    });

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer,
                                final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, e.g. a touch at x=120 with 20 left padding and no scroll maps to x=100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Only spans covering exactly the touched offset are found, and only the first of them
            // is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String text = link[0].getURL();
                if (text.startsWith("B")) {
                    Context context = BibleApplication.getAppContext();
                    BaseActivity baseActivity = BaseActivity.getInstance();
                    BibleDbHelper dbHelper = baseActivity.dbHelper;
                    SharedPreferences sp = baseActivity.getSharedPrefs(context);
                    // Falls back to initializing the database when the current activity hasn't
                    // done so yet.
                    if (dbHelper == null) {
                        dbHelper = baseActivity.initDatabase(context);
                    }
                    // Expected form is "B:book chapter:verse" with an optional range, e.g. "B:5
                    // 3:16-18" gives book 5, chapter 3 and verse 16; a URL without a space or
                    // without colons makes the index lookups throw.
                    String[] linkArray = text.split(" ");
                    String[] locations = linkArray[0].split(":");
                    String[] targetLocations = linkArray[1].split(":");
                    String book = locations[1];
                    String chapter = targetLocations[0];
                    String verse = targetLocations[1];
                    int chapterI = Integer.parseInt(chapter);
                    int verseI = Integer.parseInt(verse.split("-")[0]);
                    // The same book number from the link is used both to fetch the name and to get
                    // the id, and that id is then used to count chapters.
                    String bookName = dbHelper.getBookName(Integer.parseInt(locations[1]));
                    int bookId = dbHelper.getBookId(Integer.parseInt(locations[1]));
                    int chapterCount = dbHelper.getChapterCount(bookId);
                    SharedPreferences.Editor editor = sp.edit();
                    // Stores the chapter as a string under "last" plus the book name, and stores
                    // the book id under "lastBook".
                    editor.putString("last" + bookName, String.valueOf(chapterI));
                    editor.putInt("lastBook", bookId);
                    editor.apply();
                    Intent intent = new Intent(context, ReaderActivity.class);
                    // Required because the activity is started from the application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterI);//selcted chapter
                    intent.putExtra("Ver", verseI);//selected verse
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    context.startActivity(intent);
                    return true;
                }
            }
        }

        return gestures.onTouchEvent(event);
    }
}
