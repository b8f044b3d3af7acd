/*
 * A read-only content provider over the Bible database. query maps each content URI to a cursor
 * from BibleDbHelper, while insert, update, delete and getType do nothing and return 0 or null.
 * The helper is fetched in onCreate and opened again on a query if it is closed. The split between
 * old and new book lists is read from a string resource on every query. The books_old URI asks for
 * book names with (0, splitIndex), and books_new asks with (splitIndex+1, 100).
 */
package roman.catholic.bible.App.winekzgce;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.push.BibleDbHelper;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;

public class BibleContentProvider extends ContentProvider {

    /**
     * This value is rewritten on every query; it is static, so all instances and outside readers
     * see the last value parsed.
     */
    public static int splitIndex;
    private final UriMatcher uriMatcher;
    // Uri , pointing to our content
    public final Uri booksUri = Uri.parse("content://roman.catholic.bible.App/books");
    public final Uri chapsUri = Uri.parse("content://roman.catholic.bible.App/chaps");
    public final Uri versUri = Uri.parse("content://roman.catholic.bible.App/vers");
    public final Uri favsUri = Uri.parse("content://roman.catholic.bible.App/favs");
    public final Uri notsUri = Uri.parse("content://roman.catholic.bible.App/nots");
    public final Uri highUri = Uri.parse("content://roman.catholic.bible.App/high");
    public final Uri booksOldUri = Uri.parse("content://roman.catholic.bible.App/books_old");
    public final Uri booksNewUri = Uri.parse("content://roman.catholic.bible.App/books_new");
    // Your database
    BibleDbHelper database;
    private static BibleContentProvider instance;
    /**
     * Lazily builds one shared instance by its constructor. Creating it this way does not run
     * onCreate, which is the method that sets database.
     */
    public static synchronized BibleContentProvider getInstance() {
        if (instance == null)
            instance = new BibleContentProvider();
        return instance;
    }

    public BibleContentProvider() {
        // The codes are the values query switches on. "high" takes 8 even though it is added
        // before books_old (6) and books_new (7). A URI that is not registered matches NO_MATCH
        // (-1), reaches no case and gives null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("roman.catholic.bible.App", "books", 1);
        uriMatcher.addURI("roman.catholic.bible.App", "chaps", 2);
        uriMatcher.addURI("roman.catholic.bible.App", "vers", 3);
        uriMatcher.addURI("roman.catholic.bible.App", "favs", 4);
        uriMatcher.addURI("roman.catholic.bible.App", "nots", 5);
        uriMatcher.addURI("roman.catholic.bible.App", "high", 8);
        uriMatcher.addURI("roman.catholic.bible.App", "books_old", 6);
        uriMatcher.addURI("roman.catholic.bible.App", "books_new", 7);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDbHelper.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Arrange the data in the cursor, where specified Uri
        //What type of data is located at that address ( uris start with 1 due to UriMatcher)
        int uriType = uriMatcher.match(uri);
        // Depending on the type, perform the corresponding action
        splitIndex = Integer.parseInt(BibleApplication.getAppContext().getString(R.string.aseparatBittern));
        // If database is null, both checks fail and query returns null for every URI.
        if (database!=null&&!database.isDatabaseOpen())
            database.openDatabase();
        if (database!=null) {
            switch (uriType) {
                case 1:  // Return Uri books
                    // The plain books URI asks for the full range 0 to 100.
                    return database.getBookNames(0,100);
                case 2:   // The sort order value is the number of a book
                    // The chapters URI passes the book number in sortOrder. The verses URI passes
                    // the book in sortOrder and the chapter in selection. A null or non-numeric
                    // value throws NumberFormatException.
                    return database.getChapters(Integer.parseInt(sortOrder));
                case 3:
                    return database.getVerses(Integer.parseInt(sortOrder),Integer.parseInt(selection));
                case 4:   // Return Uri Favorites
                    return database.getFavoriteVerses();
                case 5:   // Return Uri notes
                    return database.getNotesCursor();
                case 6:
                    return database.getBookNames(0,splitIndex);
                case 7:
                    return database.getBookNames(splitIndex+1,100);
                case 8:
                    return database.getMarkedVerses();
            }
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
