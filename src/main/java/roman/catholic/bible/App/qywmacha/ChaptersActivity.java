/*
 * Lists the chapters of the book named by the "Book" and "BookName" extras in a grid, and opens
 * ReaderActivity when one is tapped. One cursor from the content provider backs the adapter and is
 * also read by the click listener. Before the reader starts, the tapped chapter and the book are
 * saved to preferences.
 */
package roman.catholic.bible.App.qywmacha;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.BibleContentProvider;

/**
 * The chapters of one book; a tap opens the reader at that chapter.
 */
public class ChaptersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_chapters);
        // A missing extra reads as 0.
        final int book = getIntent().getIntExtra("Book", 0);
        final String bookName = getIntent().getStringExtra("BookName");
        setTitle(bookName);
        // The chaps path takes the book's _id as its sort order.
        final Cursor chapters = getContentResolver().query(BibleContentProvider.getInstance().chapsUri, null, null, null, String.valueOf(book));
        GridView grid = findViewById(R.id.home_chapters);
        grid.setAdapter(new SimpleCursorAdapter(this, R.layout.humbled_raphai, chapters, new String[]{"capitulo"}, new int[]{R.id.ubtyrpLooked}, 0));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The grid has no header, so the grid position is the cursor row.
            chapters.moveToPosition(position);
            int chapter = chapters.getInt(chapters.getColumnIndexOrThrow("capitulo"));
            // Remembered as BibleLinkMovement does before it opens the reader.
            prefs.edit().putString("last" + bookName, String.valueOf(chapter)).putInt("lastBook", book).apply();
            // ChapQuant is the row count of the chapter cursor.
            startActivity(new Intent(this, ReaderActivity.class).putExtra("Book", book).putExtra("Chap", chapter)
                    .putExtra("ChapQuant", chapters.getCount()).putExtra("BookName", bookName));
        });
    }
}
