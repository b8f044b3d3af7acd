/*
 * Manages one SQLite Bible database that ships in the app's assets and is read through a single
 * shared connection. On setup, DbSetupTask copies the file into the databases directory in the
 * background when it is missing, or runs the bless.sql script once when the file exists but the
 * isUpgraded flag is unset. It then signals readiness through a preference and a static
 * application field. Queries use the database field that openDatabase() fills; openDatabase() and
 * releaseDatabase() keep a reference count, and several query methods assume the connection is
 * already open. Book names, ids, numbers and chapter counts are cached in shared preferences, so
 * the database is read only on a cache miss. Verse text, book names, comments and subheadings go
 * through localizeText with the stored user country.
 */
package app.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

public class BibleDbHelper extends SQLiteOpenHelper {
    /**
     * Single shared instance, built lazily by getInstance and holding the Context from the first
     * call.
     */
    private static BibleDbHelper instance;

    private final AppHelper textHelper = AppHelper.INSTANCE;
    private final AnalyticsLogger logHelper = AnalyticsLogger.INSTANCE;
    /**
     * Used for assets, resources, preferences and analytics logging.
     */
    private Context context;

    /**
     * The one connection shared by every query method. It stays null until the first
     * openDatabase(), and each successful open replaces it while it is not open.
     */
    private SQLiteDatabase database;
    /**
     * Holds the setup flags and the per-key lookup caches. getVerses reloads it on each call.
     */
    private SharedPreferences prefs;
    // Reference count of openDatabase()/releaseDatabase() callers
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Copy of the isUpgraded preference. It is reread in setupBlessTable and getBlessVerse, so
     * elsewhere it may lag behind the stored value.
     */
    private boolean upgraded;

    /**
     * First-time setup run off the main thread. prepareDatabase starts it when the file fails to
     * open or the isUpgraded flag is unset.
     */
    private class DbSetupTask extends AsyncTask<Void, Void, Void> {

        DbSetupTask(BibleDbHelper dbHelper) {
            new WeakReference<>(dbHelper);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // After a fresh copy the flag is set at once, and setupBlessTable, which only acts
            // while the flag is false, never runs on that copy.
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                setupBlessTable();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread after doInBackground, so readiness is
            // published only once the file work has finished.
            prefs.edit().putBoolean("vdarknSatan", true).apply();
            BibleApplication.databaseReady = true;
            // A stored 0 means the books have not been counted yet. The open/release pair is
            // needed because countBooks reads only when the database field is non-null.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", countBooks()).apply();
                releaseDatabase();
            }
        }
    }

    /**
     * Creates the bless table and executes each line of the bless.sql asset as one statement,
     * inside a single non-exclusive transaction. It does nothing once the isUpgraded flag is true.
     * The script must hold one complete statement per line, because the Scanner splits only on
     * line breaks.
     */
    private void setupBlessTable() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                openDatabase();
                database.beginTransactionNonExclusive();
                // IF NOT EXISTS lets this step run again without error when the table was made
                // earlier but the flag was never stored.
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                String update = readStream(context.getResources().getAssets().open("bless.sql"));
                Scanner scanner = new Scanner(update);
                while (scanner.hasNextLine()) {
                    database.execSQL(scanner.nextLine());
                }
                scanner.close();
            } catch (IOException ex) {
                logHelper.logEvent(context, "DB Helper", "Add update", "Error: " + ex);
                ex.printStackTrace();
            } finally {
                // The commit, the release and setting the flag all sit in finally, so they run
                // whether or not reading the asset threw.
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Calls SQLiteOpenHelper with version 1, but queries never go through the helper's own open
     * path; openDatabase() opens the file directly.
     */
    public BibleDbHelper(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = textHelper.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        // Every localizeText call in this class reads this static field, so the country is fixed
        // from construction on.
        BibleApplication.userCountry = prefs.getString("mqueenPhase", "DEFAULT");
        File db = context.getDatabasePath("bible.db");
        if (db != null) {
            db.toString();
        }
    }

    /**
     * Both callbacks are empty. The schema comes from the copied asset file and from the CREATE
     * TABLE statements in this class.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized BibleDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDbHelper(context);
        }
        return instance;
    }

    /**
     * Checks that the file at the fixed path exists, is not a directory and opens read-write. The
     * open also sets the locale and version 1, and the handle is closed again before returning. A
     * SQLiteException is logged and gives false.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            File dbFile = new File("data/data/roman.catholic.bible.App/databases/bible.db");
            if (!dbFile.exists() || dbFile.isDirectory()) {
                checkDB = null;
            } else {
                checkDB = SQLiteDatabase.openDatabase("data/data/roman.catholic.bible.App/databases/bible.db", null,
                        SQLiteDatabase.OPEN_READWRITE);
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                checkDB.setVersion(1);
            }
        } catch (SQLiteException e) {
            logHelper.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies the bundled bible.db into the databases directory in 1 KB chunks, creating the
     * directory first and overwriting any existing file. The loop ends when read returns 0 or -1.
     * An IOException is logged and rethrown as an Error.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream assetsDB = context.getAssets().open("bible.db");
            new File("data/data/roman.catholic.bible.App/databases").mkdirs();
            OutputStream dbOut = new FileOutputStream("data/data/roman.catholic.bible.App/databases/bible.db");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = assetsDB.read(buffer)) > 0) {
                dbOut.write(buffer, 0, length);
            }
            dbOut.flush();
            dbOut.close();
            assetsDB.close();
        } catch (IOException e) {
            logHelper.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 2048-char chunks into one String. The input stream is
     * closed even if reading throws.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return writer.toString();
    }
    
    /**
     * When the file opens and the flag is set, readiness is flagged synchronously. Otherwise
     * DbSetupTask flags it later, so a caller cannot assume the database is ready when this
     * returns.
     */
    public void prepareDatabase() {
        if (databaseExists() && upgraded) {
            prefs.edit().putBoolean("vdarknSatan", true).apply();
            BibleApplication.databaseReady = true;
        } else {
            new DbSetupTask(this).execute();
        }
    }

    /**
     * A null field counts as not open.
     */
    public boolean isDatabaseOpen() {
        return database != null ? database.isOpen() : false;
    }

    /**
     * Looks up libros.nombre by book_number, localizes it and caches it under "bofferiTender_"
     * plus the number. Null is returned when no row matches or the database cannot be opened, and
     * null is not cached, so such a lookup queries again on every call. Any open made here is left
     * open for later queries.
     */
    public String getBookName(int book_number) {
        String bookName = prefs.getString("bofferiTender_" + book_number, null);
        Cursor cursor;
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + book_number, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = textHelper.localizeText(cursor.getString(0), BibleApplication.userCountry);
                    prefs.edit().putString("bofferiTender_" + book_number, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }
    /**
     * Same lookup keyed by libros._id, cached under "bresounUtmost_" plus the id.
     */
    public String getBookNameById(int id) {
        String bookNameById = prefs.getString("bresounUtmost_" + id, null);
        Cursor cursor;
        if (bookNameById == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery("SELECT nombre FROM libros WHERE _id = " + id, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookNameById = textHelper.localizeText(cursor.getString(0), BibleApplication.userCountry);
                    prefs.edit().putString("bresounUtmost_" + id, bookNameById).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNameById;
    }

    /**
     * Copies every verse of the given libro and chapter into an in-memory MatrixCursor with
     * localized texto, and closes the database cursor before returning. libro is matched against
     * versiculos.libro, the column that getVerse fills from getBookId. The connection must already
     * be open.
     */
    public Cursor getVerses(int libro, int capitulo) {
        prefs = textHelper.getPreferences(context);
        final MatrixCursor mc = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis",
                "mark"});
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"
        };
        Cursor vers = database.query("versiculos", columns, "libro"
                        + " = " + libro
                        + " AND " + "capitulo"
                        + " = " + capitulo,
                null, null, null, null);
        if (vers != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty MatrixCursor is returned.
            vers.moveToFirst();
            while (!vers.isAfterLast()) {
                String versiculo = vers.getString(vers.getColumnIndexOrThrow("texto"));
                versiculo = textHelper.localizeText(versiculo, BibleApplication.userCountry);
                int id = vers.getInt(vers.getColumnIndexOrThrow("_id"));
                int v = vers.getInt(vers.getColumnIndexOrThrow("numero"));
                int c = vers.getInt(vers.getColumnIndexOrThrow("capitulo"));
                int book = vers.getInt(vers.getColumnIndexOrThrow("libro"));
                int fav = vers.getInt(vers.getColumnIndexOrThrow("bis"));
                int mark = vers.getInt(vers.getColumnIndexOrThrow("mark"));
                mc.addRow(new Object[]{id, v, c, book, versiculo, fav, mark});
                vers.moveToNext();
            }
            vers.close();
        }
        return mc;
    }
    /**
     * Converts a book number to its libros _id through the cached getBookId, then queries one
     * verse. The raw cursor comes back positioned on its first row, unlocalized; the caller must
     * close it and should check getCount, which is 0 when no verse matches.
     */
    public Cursor getVerse(int book, int chapter, int verse) {
        book = getBookId(book);
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"
        };
        Cursor vers = database.query("versiculos", columns, "libro"
                        + " = " + book
                        + " AND " + "capitulo"
                        + " = " + chapter
                        + " AND " + "numero"
                        + " = " + verse,
                null, null, null, null);
        if (vers != null) {
            vers.moveToFirst();
        }
        return vers;
    }

    /**
     * Reverse of getBookId: maps a libros _id to its book_number, cached under "cxzyeqRdynh_". A
     * result of 0 cannot be told apart from "not cached", so a 0 always triggers a new query.
     */
    public int getBookNumber(int bookId) {
        int bookNumber = prefs.getInt("cxzyeqRdynh_" + bookId, 0);
        Cursor cursor;
        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery("SELECT book_number FROM libros WHERE _id = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookNumber = cursor.getInt(0);
                    prefs.edit().putInt("cxzyeqRdynh_" + bookId, bookNumber).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * Only a stored mark of 1 counts as marked, because isMarked compares with "1". For example,
     * with 2 stored, isMarked returns false and this call writes the passed value again. A marked
     * verse is reset to 0.
     */
    public boolean toggleMark(String versId, int mark) {
        ContentValues cv = new ContentValues();
        boolean marked;
        if (!isMarked(versId)) {
            cv.put("mark", (mark));
            marked = true;
        } else {
            cv.put("mark", "0");
            marked = false;
        }

        try {
            database.beginTransaction();
            database.update("versiculos", cv, "_id = ?", new String[]{versId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return marked;
    }

    /**
     * Returns true only when the row exists and its mark column reads as the text "1". An unknown
     * id gives false.
     */
    public boolean isMarked(String verseId) {
        String[] columns = {
                "mark"
        };
        boolean result = false;
        Cursor cursor = database.query("versiculos", columns, "_id"
                        + " = ?",
                new String[]{verseId},
                null, null, null);
        if (cursor != null && (cursor.moveToFirst() && cursor.getString(0).equals("1"))) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * GROUP BY capitulo yields one row per chapter of the book; each row's _id comes from
     * whichever verse SQLite picks in that group. The caller closes the returned cursor.
     */
    public Cursor getChapters(int book) {
        String[] columns = {
                "_id",
                "capitulo",
        };
        Cursor chapters = database.query("versiculos", columns, "libro"
                        + " = " + book,
                null, "capitulo", null, null, null);
        if (chapters != null) {
            chapters.moveToFirst();
        }
        return chapters;
    }

    /**
     * Deletes by note _id inside a transaction. An id with no row deletes nothing.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            String where = "_id = " + id;
            database.delete("notas", where, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts distinct libros _id values. It checks only for a null field, so the caller must have
     * the connection open, as DbSetupTask does.
     */
    public int countBooks() {
        int count = 0;
        if (database != null) {
            Cursor result = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (result != null && result.moveToFirst()) {
                count = result.getInt(0);
            }
            if (result != null) {
                result.close();
            }
        }
        return count;
    }

    /**
     * Closes the shared connection whatever the reference count is, then the helper's own
     * connection.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Counts distinct capitulo values in versiculos where libro equals the argument, the same
     * column getVerses filters on. The count is cached under "frearedGood_"; a count of 0 is
     * queried again on each call.
     */
    public int getChapterCount(int bookNumber) {
        int chapterCount = prefs.getInt("frearedGood_" + bookNumber, 0);
        Cursor cursor;
        if (chapterCount == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = "
                        + bookNumber, null);
                if (cursor != null && cursor.moveToFirst()) {
                    chapterCount = cursor.getInt(0);
                    prefs.edit().putInt("frearedGood_" + bookNumber, chapterCount).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chapterCount;
    }

    // Returns "text|date|id" of the note on the given verse, or null
    public String getNoteText(int bookNumber, int chapterNumber, int verseNumber) {
        String noteText;
        String noteDate;
        String noteId;
        String result = null;
        Cursor cursor;
        // Notes are keyed by book_number, chapter and verse. If several rows match, only the first
        // is used.
        cursor = database.rawQuery("SELECT _id,text,date FROM notas"
                + " WHERE book_number = " + bookNumber
                + " AND chapter = " + chapterNumber
                + " AND verse = " + verseNumber, null);
        if (cursor != null && cursor.moveToFirst()) {
            noteText = cursor.getString(1);
            noteDate = cursor.getString(2);
            noteId = cursor.getString(0);
            result = noteText + "|" + noteDate + "|" + noteId;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns libros rows whose _id lies in the inclusive range; for example, 1 and 5 give up to
     * five rows. The result is null when the database cannot be opened, and the caller closes a
     * non-null cursor.
     */
    public Cursor getBookNames(int startId, int endId) {
        String[] columns = {"_id", "nombre"};
        Cursor names = null;
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            names = database.query("libros", columns, "_id"
                            + " BETWEEN " + startId
                            + " AND " + endId,
                    null, null, null, null);
            if (names != null) {
                names.moveToFirst();
            }
        }
        return names;
    }

    /**
     * Returns true only when the verse's bis column reads as the text "1". A missing row gives
     * false.
     */
    public boolean isFavorite(String verseId) {
        String[] columns = {
                "bis"
        };
        boolean result = false;
        Cursor cursor;
        cursor = database.query("versiculos", columns, "_id"
                        + " = ?",
                new String[]{verseId},
                null, null, null);
        if (cursor != null && (cursor.moveToFirst() && cursor.getString(0).equals("1"))) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Flips bis between 1 and 0 and returns the new state.
     */
    public boolean toggleFavorite(String versId) {
        ContentValues cv = new ContentValues();
        boolean fav;
        if (!isFavorite(versId)) {
            cv.put("bis", "1");
            fav = true;
        } else {
            cv.put("bis", "0");
            fav = false;
        }
        try {
            database.beginTransaction();
            database.update("versiculos", cv, "_id = ?", new String[]{versId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return fav;
    }

    /**
     * Index and trigger entries share their table's tbl_name in sqlite_master, so DISTINCT
     * collapses them and any count above 0 means the table exists.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor tables = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(tableName)});
        if (tables != null) {
            int count = tables.getCount();
            tables.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the comentarios table is absent or has no row for this starting chapter
     * and verse. Otherwise the text is localized.
     */
    public String getComment(int book_number, int chapter_number_from, int verse_number_from) {
        String comment = null;
        if (tableExists(database, "comentarios")) {
            Cursor c = database.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book_number + " AND chapter_number_from = " + chapter_number_from + " AND verse_number_from = " + verse_number_from, null);
            if (c != null && c.moveToFirst()) {
                comment = c.getString(0);
                comment = textHelper.localizeText(comment, BibleApplication.userCountry);
            }
            if (c != null) {
                c.close();
            }
        }
        return comment;
    }

    /**
     * Walks the notes in _id order and looks up each note's verse through getVerse, which takes a
     * book number. Each result row joins the verse fields with the note text and its formatted
     * date in parentheses. Notes whose verse is not found are skipped, and verse text here is not
     * localized.
     */
    public Cursor getNotesCursor() {
        final MatrixCursor mc = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis",
                "mark", "notas", "date"});
        String[] columns = {
                "_id",
                "book_number",
                "chapter",
                "verse",
                "text",
                "date",
        };
        Cursor notes = database.query("notas", columns, null,
                null, null, null, "_id");
        Cursor vers = null;
        if (notes != null) {
            notes.moveToFirst();
            while (!notes.isAfterLast()) {
                int b = notes.getInt(notes.getColumnIndexOrThrow("book_number"));
                int c = notes.getInt(notes.getColumnIndexOrThrow("chapter"));
                int v = notes.getInt(notes.getColumnIndexOrThrow("verse"));
                vers = getVerse(b, c, v);
                if (vers.getCount() == 0) {
                    vers.close();
                    notes.moveToNext();
                    continue;
                }
                int id = vers.getInt(vers.getColumnIndexOrThrow("_id"));
                int verse = vers.getInt(vers.getColumnIndexOrThrow("numero"));
                int chapter = vers.getInt(vers.getColumnIndexOrThrow("capitulo"));
                int book = vers.getInt(vers.getColumnIndexOrThrow("libro"));
                String versText = vers.getString(vers.getColumnIndexOrThrow("texto"));
                int fav = vers.getInt(vers.getColumnIndexOrThrow("bis"));
                int mark = vers.getInt(vers.getColumnIndexOrThrow("mark"));
                String text = notes.getString(notes.getColumnIndexOrThrow("text"));
                String date = notes.getString(notes.getColumnIndexOrThrow("date"));
                // For example, a stored date d becomes "(" + formatDate(d) + ")" in the date
                // column.
                date = "(" + (textHelper.formatDate(date)) + ")";
                mc.addRow(new Object[]{id, verse, chapter, book, versText, fav, mark, text, date});
                vers.close();
                notes.moveToNext();
            }
            notes.close();
        }
        if (vers != null) {
            vers.close();
        }
        return mc;
    }

    /**
     * Matches any nonzero mark, while isMarked treats only 1 as marked.
     */
    public Cursor getMarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor vers = database.query("versiculos", columns, "mark"
                        + " != 0",
                null, null, null, null);
        if (vers != null) {
            vers.moveToFirst();
        }
        return vers;
    }

    public void openDatabase() {
        // A call opens the file only when it is not open, and the matching last
        // releaseDatabase() closes it. The count goes up even when the open throws and is logged,
        // so every openDatabase() must still be paired with a releaseDatabase().
        openCount.incrementAndGet();
        if (!isDatabaseOpen()) {
            try {
                String myPath = "data/data/roman.catholic.bible.App/databases/bible.db";
                // Each open switches the connection to write-ahead logging. If the open fails, the
                // field keeps its previous null or closed handle, so callers recheck isOpen before
                // querying.
                database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException ex) {
                logHelper.logEvent(context, "DB Helper", "Open db", "Error: " + ex);
            }
        }
    }

    /**
     * Maps a book_number to its libros _id, cached under "odevilsLearne_". getVerse depends on
     * this mapping to query versiculos.
     */
    public int getBookId(int bookNumber) {
        int bookId = prefs.getInt("odevilsLearne_" + bookNumber, 0);
        Cursor cursor;
        if (bookId == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery("SELECT _id FROM libros WHERE book_number = " + bookNumber,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookId = cursor.getInt(0);
                    prefs.edit().putInt("odevilsLearne_" + bookNumber, bookId).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookId;
    }

    /**
     * Creating the cabezales table when it is absent means the query below never fails on a
     * missing table; with no row, null is returned.
     */
    public String getSubheading(int book_number, int chapter_number, int verse_number) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
        Cursor cursor;
        String subheading = null;
        cursor = database.rawQuery("SELECT subheading FROM cabezales"
                + " WHERE book_number = " + book_number
                + " AND chapter = " + chapter_number
                + " AND verse = " + verse_number, null);
        if (cursor != null && cursor.moveToFirst()) {
            subheading = cursor.getString(0);
            subheading = textHelper.localizeText(subheading, BibleApplication.userCountry);
        }
        if (cursor != null) {
            cursor.close();
        }
        return subheading;
    }

    // Verses of the chapter that contain the query, with matches wrapped in highlight markup
    public Cursor highlightSearch(int book, int chapter, String query) {
        // The colors are masked to their low 24 bits so that alpha is dropped before going into
        // the markup. For example, 0xFF3F51B5 becomes "3f51b5".
        String colorAccent = Integer.toHexString(ContextCompat.getColor(context, R.color.colorAccent) & 0xffffff);
        String colorPrimary = Integer.toHexString(ContextCompat.getColor(context, R.color.colorPrimary) & 0xffffff);
        final MatrixCursor mc = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis",
                "mark"});
        // getVerses returns text that is already localized, so matching runs on the localized
        // text. The connection must be open.
        Cursor vers = getVerses(book, chapter);
        if (vers != null) {
            int rows = 0;
            vers.moveToFirst();
            while (!vers.isAfterLast()) {
                String versiculo = vers.getString(vers.getColumnIndexOrThrow("texto"));
                // The query is matched as plain text, case-insensitively. $0 reinserts the matched
                // text in its original case.
                String result = versiculo.replaceAll("(?i)" + Pattern.quote(query), "<span style='background-color: #" + colorPrimary + "'><font color='#" + colorAccent + "'>$0</font></span>");
                int id = vers.getInt(vers.getColumnIndexOrThrow("_id"));
                int v = vers.getInt(vers.getColumnIndexOrThrow("numero"));
                int c = vers.getInt(vers.getColumnIndexOrThrow("capitulo"));
                int b = vers.getInt(vers.getColumnIndexOrThrow("libro"));
                int fav = vers.getInt(vers.getColumnIndexOrThrow("bis"));
                int mark = vers.getInt(vers.getColumnIndexOrThrow("mark"));
                // A verse is kept only when the replacement changed it, which means at least one
                // match. For example, the query "lord" changes "The Lord is" and keeps that verse.
                if (!result.equals(versiculo)) {
                    mc.addRow(new Object[]{id, v, c, b, result, fav, mark});
                    rows++;
                }
                vers.moveToNext();
            }
            // With no matching verse the returned cursor is already closed, so a caller must check
            // isClosed before reading it.
            if (rows == 0) {
                mc.close();
            }
        }
        return mc;
    }

    public void releaseDatabase() {
        // The connection stays open until the count falls back to zero. An unpaired release drives
        // the count below zero, which puts every later close off by one release.
        if (openCount.decrementAndGet() == 0) {
            // Closing database
            if (database != null) {
                // The field keeps the closed handle, so isDatabaseOpen reports false and the next
                // openDatabase reopens the file.
                database.close();
            }
        }
    }

    /**
     * Returns verses with bis equal to 1, positioned on the first row. The caller closes the
     * cursor.
     */
    public Cursor getFavoriteVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor vers = database.query("versiculos", columns, "bis"
                        + " = 1",
                null, null, null, null);
        if (vers != null) {
            vers.moveToFirst();
        }
        return vers;
    }

    /**
     * Unlike the other verse queries, this one omits the mark column. The text is returned
     * unlocalized.
     */
    public Cursor getVerseById(int verseId) {
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis"
        };
        Cursor vers = database.query("versiculos", columns, "_id"
                + " = " + verseId, null, null, null, null);
        if (vers != null) {
            vers.moveToFirst();
        }
        return vers;
    }

    /**
     * Returns 0 when the verse has no note; saveNote relies on 0 meaning "insert".
     */
    public int getNoteId(int bookNumber, int chapterNumber, int verseNumber) {
        int nId = 0;
        Cursor cursor = database.rawQuery("SELECT _id FROM notas"
                + " WHERE book_number = " + bookNumber
                + " AND chapter = " + chapterNumber
                + " AND verse = " + verseNumber, null);
        if (cursor != null && cursor.moveToFirst()) {
            nId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nId;
    }

    /**
     * Keeps one note per verse: it inserts when getNoteId returns 0 and otherwise overwrites that
     * row. Both paths store the current time as "yyyy-MM-dd HH:mm:ss" in the default locale.
     */
    public void saveNote(int bookNumber, int chapterNumber, int verseNumber, String text) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        int nId = getNoteId(bookNumber, chapterNumber, verseNumber);

        ContentValues cv = new ContentValues();
        cv.put("book_number", bookNumber);
        cv.put("chapter", chapterNumber);
        cv.put("verse", verseNumber);
        cv.put("text", text);
        cv.put("date", sdf.format(date));

        if (nId == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, cv);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", cv, "_id"
                        + " = " + nId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    // Picks the least-sent verse from the bless table and increments its sent counter
    public ArrayList<String> getBlessVerse() {
        ArrayList<String> blessItems = new ArrayList<>();

        // The flag is reread because DbSetupTask or setupBlessTable may have stored it after
        // construction.
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            if (upgraded && tableExists(database, "bless")) {
                Cursor cursor = null;
                Cursor verse = null;
                try {
                    // Sorting by sent and then RANDOM() picks evenly among the least-sent rows.
                    // For example, with sent counts 0, 0 and 1, one of the two zero rows is
                    // chosen.
                    cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The bless columns are read by position in their creation order: id,
                        // book, chapter, verse, sent. The book value is passed to getVerse as a
                        // book number.
                        verse = getVerse(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
                        if (verse != null && verse.moveToFirst()) {
                            // The list order is verse number, libros id, chapter, book name,
                            // localized text, so callers index it by position.
                            blessItems.add(verse.getString(verse.getColumnIndexOrThrow("numero")));
                            blessItems.add(verse.getString(verse.getColumnIndexOrThrow("libro")));
                            blessItems.add(verse.getString(verse.getColumnIndexOrThrow("capitulo")));
                            blessItems.add(getBookNameById(Integer.parseInt(verse.getString(verse.getColumnIndexOrThrow("libro")))));
                            blessItems.add(textHelper.localizeText(verse.getString(verse.getColumnIndexOrThrow("texto")), BibleApplication.userCountry));

                            ContentValues cv = new ContentValues();
                            // The stored count is raised by one, so the next call prefers rows
                            // that were sent less often.
                            cv.put("sent", cursor.getInt(4) + 1);
                            String[] selectionArgs = {
                                    String.valueOf(cursor.getInt(0))
                            };

                            try {
                                database.beginTransaction();
                                database.update("bless", cv, "id=?", selectionArgs);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                    if (verse != null) {
                        verse.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

                // Retry a limited number of times when nothing was found
                if (blessItems.isEmpty()) {
                    BibleApplication.loadAttempts += 1;
                    if (BibleApplication.loadAttempts < 10) {
                        blessItems = getBlessVerse();
                    }
                }

            } else if (!tableExists(database, "bless")) {
                setupBlessTable();
            }
        }

        return blessItems;
    }
}
