/*
 * Shows the rows of BibleContentProvider's notsUri in a list with a large title header, and lets
 * the user act on each row. A CursorLoader with id 112 loads the rows, and onLoadFinished swaps
 * them into a ResultCursorAdapter. That adapter's getView adds the book name, comment, note text
 * and mark color to each row. The context menu and the color bottom sheet change state through
 * dbHelper and then restart loader 112, so every row is rebound from the database. The row picked
 * for the bottom sheet is kept in SharedPreferences from showVerseColorSheet until wdissolvProsp
 * reads it back. The header view moves every list position one place ahead of its cursor row.
 */
package roman.catholic.bible.App.qywmacha;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;

import app.adapter.ResultCursorAdapter;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import dialog.NoteDialog;
import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.activities.SubscriptionActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.winekzgce.SettingsActivity;
import roman.catholic.bible.App.winekzgce.BibleContentProvider;

/**
 * Screen that lists the rows from BibleContentProvider's notsUri under a large title header. Each row can
 * be opened, shared, copied, favorited, noted or color-marked, either from a context menu or from
 * a bottom sheet.
 */
public class NotesActivity extends BaseActivity
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Handler on the thread that creates the activity. onNewIntent uses it to post the delayed
     * message, and onPause and onDestroy remove that callback again.
     */
    private static class ActivityHandler extends Handler {

        public ActivityHandler(final NotesActivity activity) {
            new WeakReference<>(activity);
        }
    }

    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Overlay added on top of the content root that holds the spinner. onLoadFinished makes it
     * invisible once the first load result arrives, whether or not that result has rows.
     */
    private RelativeLayout progressContainer;
    private ViewGroup rootView;
    private ListView listView;
    private ResultCursorAdapter adapter;
    private TextView titleView;
    /**
     * Row color for unmarked rows, read from kjeremShore in onCreate. getView paints unmarked rows
     * with it, unmarking animates back to it, and onCreateContextMenu compares a row's background
     * with it to choose the mark title.
     */
    private int backgroundColor;
    /**
     * Last delayed message posted by onNewIntent. It is kept so onPause and onDestroy can cancel
     * it before it runs.
     */
    private Runnable pendingToast;
    /**
     * Color sheet built by showVerseColorSheet. It is dismissed, cancelled and nulled in onPause,
     * in onDestroy and at the start of wdissolvProsp, so a given sheet is shown at most once.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Value of the "fontSize" preference, read in onCreate. onResume turns it into a font scale
     * factor.
     */
    private int fontSize;
    /**
     * Set once a note dialog has been opened from either menu. onDestroy then dismisses
     * NoteDialog, which it does not touch otherwise.
     */
    private boolean notesChanged = false;
    /**
     * Matched to toViews by index, so "texto" fills qchildApostle, "numero" fills ver_num,
     * "capitulo" fills ver_chap, "notas" fills tagainstFifty and "date" fills note_date. getView
     * then reads and overwrites some of these views.
     */
    String[] fromColumns = new String[]{
            "texto",
            "numero",
            "capitulo",
            "notas",
            "date"
    };
    int[] toViews = new int[]{
            R.id.qchildApostle,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.tagainstFifty,
            R.id.note_date
    };
    /**
     * Last cursor taken from the adapter by getView or onContextItemSelected. The mark and
     * share-as-image items read the "mark" and "libro" columns from it, and onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Value of the "Ver" extra. It keeps the default 0 when the extra is absent, and 0 means the
     * list is not scrolled.
     */
    private int initialVerse;
    /**
     * Set to this in onCreate. It owns the loader restarts and is checked for isFinishing before
     * the bottom sheet is shown.
     */
    private androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Holder of the row getView bound most recently. It is cleared in onDestroy.
     */
    private ResultCursorAdapter.ResultHolder holder;

    /**
     * Detaches the cursor from the adapter and closes the one handed back, so the list never keeps
     * a cursor the loader has dropped.
     */
    @Override
    public void onLoaderReset(final androidx.loader.content.Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Saves the chosen row's id, list position, current background color, chapter, book id, verse
     * number, text and book name in preferences. It then opens the color bottom sheet. The row
     * data travels through preferences because wdissolvProsp, which handles the sheet's buttons,
     * gets only the clicked View. All work runs on the UI thread.
     */
    public void showVerseColorSheet(
            final String _id,
            final int id_poss,
            final int priorColor,
            final String verse,
            final String version,
            final String nameBook,
            final int chapter,
            final int bookId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // apply() writes these values to memory at once, so wdissolvProsp reads them back
                // even before the disk write finishes.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", _id);
                editor.putInt("ver_position_color", id_poss);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("ver_number", verse);
                editor.putString("ver_text", version);
                editor.putString("ver_nombre_libro", nameBook);
                editor.apply();

                int layoutId;
                // The sheet layout depends on the API level: dreams_sacri from LOLLIPOP on,
                // alexa_labou below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutId = R.layout.dreams_sacri;
                } else
                    layoutId = R.layout.alexa_labou;
                View view = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(view);
                // activity is set in onCreate. The sheet is built either way but is shown only
                // while the activity is set and not finishing.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Hides the progress overlay, then swaps in the new cursor, provided it is non-null and still
     * open. When the cursor has zero rows, it shows the ikinsmeWilli message as a long notice.
     */
    @Override
    public void onLoadFinished(final androidx.loader.content.Loader<Cursor> loader, final Cursor data) {
        progressContainer.setVisibility(View.INVISIBLE);
        if (data != null) {
            if (!data.isClosed()) {
                adapter.swapCursor(data);
                if (data.getCount() == 0) {
                    settings.showMessage(
                            appContext,
                            rootView,
                            String.valueOf(getResources().getText(R.string.ikinsmeWilli)),
                            "LONG", 0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles an item from the row context menu. It positions the adapter cursor on the pressed
     * row, reads the row's texts from its ResultHolder and builds three share strings. It then
     * acts on the item id. The favorite and mark items restart loader 112 so the list shows the
     * new state. Any id not matched below goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = adapter.getCursor();
        // The header view shifts list positions by one
        cursor.moveToPosition(position - 1);
        // A cursor with no rows sends the item to the superclass without touching the row views.
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        } else {
            // The pressed row's views carry the text as getView bound it. This includes the
            // localized verse text and the chapter with a trailing colon.
            LinearLayout view = (LinearLayout) info.targetView;
            ResultCursorAdapter.ResultHolder holder = (ResultCursorAdapter.ResultHolder) view.getTag();
            TextView vText = holder.verseNumber;
            TextView tText = holder.textPrimary;
            TextView nText = holder.textSecondary;
            TextView ntText = holder.textTertiary;
            TextView ch = holder.chapterNumber;
            TextView bName = holder.bookName;
            // info.id is the adapter's row id for the pressed item. It serves as the key for the
            // favorite, note and mark calls.
            String _id = String.valueOf(info.id);
            String verse = String.valueOf(vText.getText());
            // getView shows the chapter as "5:", so removing ":" gives "5". The mark and
            // share-as-image items parse this as an int.
            String chapter = String.valueOf(ch.getText()).replace(":", "");
            String version = String.valueOf(tText.getText());
            String nameBook = String.valueOf(bName.getText());
            String notes = String.valueOf(nText.getText());
            String _notes = String.valueOf(ntText.getText());
            // Share text in three formats ("FB", "Other" and "WA") built from the same book,
            // chapter, verse and text. Each share item uses one of them.
            String s4SF = settings.buildShareText(appContext, "FB", nameBook, chapter, verse, version);
            String s4SW = settings.buildShareText(appContext, "Other", nameBook, chapter, verse, version);
            String s4W = settings.buildShareText(appContext, "WA", nameBook, chapter, verse, version);
            switch (item.getItemId()) {
                // toggleFavorite's boolean result chooses between the vzealousBroke and
                // eachitoAnsweri messages. The loader restart then rebinds the rows.
                case R.id.fav: {
                    if (dbHelper.toggleFavorite(_id)) {
                        settings.showMessage(
                                appContext, rootView,
                                String.valueOf(getResources().getText(R.string.vzealousBroke)),
                                "SHORT", 1);
                    } else {
                        settings.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(R.string.eachitoAnsweri)),
                                "SHORT", 1);
                    }
                    androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                }
                // Opens the system chooser with the "Other" share text as plain text and
                // gfooliWrfmh as the subject.
                case R.id.share: {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gfooliWrfmh));
                    intent.putExtra(Intent.EXTRA_TEXT, s4SW);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources()
                            .getString(R.string.gprovenTaphnes)));
                    return true;
                }
                // Sends the "WA" text straight to the com.whatsapp package, but only when the
                // settings check finds it installed. A failed launch is caught and ignored, and
                // the item counts as handled either way.
                case R.id.whats: {
                    if (settings.isWhatsAppInstalled(appContext)) {
                        try {
                            if (analytics != null) {
                                analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent _intent = new Intent();
                            _intent.setAction(Intent.ACTION_SEND);
                            _intent.setPackage("com.whatsapp");
                            _intent.putExtra(Intent.EXTRA_TEXT, s4W);
                            _intent.setType("text/plain");
                            startActivity(_intent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                        }
                    }
                    return true;
                }
                // Opens the Facebook share dialog with the "FB" text as its quote. The link points
                // to this app's store page, with the package name in both the id and the referrer
                // term.
                case R.id.face: {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                    }
                    String urlToShare = "https://play.google.com/store/apps/details?id=" + getPackageName()
                            + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName();
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(s4SF)
                            .setContentUrl(Uri.parse(urlToShare))
                            .build();
                    com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                    shareDialog.show(content);
                    return true;
                }
                case R.id.note: {
                    // _id must be numeric here. notesChanged makes onDestroy release NoteDialog.
                    NoteDialog.INSTANCE.show(appContext, Integer.parseInt(_id), 2);
                    notesChanged = true;
                    return true;
                }
                // Copies the "Other" share text, which includes the verse reference, under the app
                // name as the clip label, then confirms with nbanaiaPlease.
                case R.id.copy: {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources()
                                .getText(R.string.app_name), s4SW);
                        clipboard.setPrimaryClip(clip);
                        settings.showMessage(
                                appContext, rootView,
                                String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                                "SHORT", 0);
                    }
                    return true;
                }
                // notes holds the comment text from textSecondary. It is copied only when
                // non-empty, and the item is consumed even when nothing was copied.
                case R.id.copycom: {
                    if (!notes.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources()
                                    .getText(R.string.app_name), notes);
                            clipboard.setPrimaryClip(clip);
                            settings.showMessage(
                                    appContext, rootView,
                                    String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                                    "SHORT", 0);
                        }
                    }
                    return true;
                }
                // Item 7777 exists only when onCreateContextMenu added it for a row with note
                // text. It copies textTertiary as shown, so for a note stored as "abc|x" the
                // clipboard gets the quoted "abc", quotes included.
                case 7777: {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources()
                                .getText(R.string.app_name), _notes);
                        clipboard.setPrimaryClip(clip);
                        settings.showMessage(
                                appContext, rootView,
                                String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                                "SHORT", 0);
                    }
                    return true;
                }
                // Reads the row's stored mark and book id from the cursor. A mark of "0" opens the
                // color sheet for this row. Any other mark is cleared at once.
                case R.id.mark: {
                    // getView always sets the row background with setBackgroundColor, which leaves
                    // a ColorDrawable. That makes this cast hold for bound rows.
                    int rowColor = ((ColorDrawable) view.getBackground()).getColor();
                    String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                    int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    if (mark.equals("0")) {
                        // position is the list position, header included, not the cursor row.
                        // wdissolvProsp later passes it to getViewByPosition on the same list.
                        showVerseColorSheet(
                                _id,
                                position,
                                rowColor,
                                verse,
                                version,
                                nameBook,
                                Integer.parseInt(chapter),
                                bookId);
                    } else {
                        // Clears the mark to 0, fades the row from its current color to
                        // backgroundColor over 300 ms, and shows dpunisFurni.
                        dbHelper.toggleMark(_id, 0);
                        settings.animateBackground(
                                appContext,
                                view,
                                rowColor,
                                backgroundColor,
                                300, 0);
                        settings.showMessage(
                                appContext, rootView,
                                String.valueOf(getResources().getText(R.string.dpunisFurni)),
                                "SHORT", 3);
                    }

                    androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                }
                // Starts VerseShareActivity with the verse text, book name, verse and chapter
                // numbers, book id and its chapter count, and a random background. The verse and
                // chapter strings must parse as ints here.
                case R.id.share_as_img: {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                    }
                    int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    Intent i = new Intent(appContext, VerseShareActivity.class);
                    i.putExtra("ChapQuant", dbHelper.getChapterCount(bookId));
                    i.putExtra("v_text", version);
                    i.putExtra("b_name", nameBook);
                    i.putExtra("v_number", Integer.parseInt(verse));
                    i.putExtra("c_number", Integer.parseInt(chapter));
                    i.putExtra("b_id", bookId);
                    i.putExtra("imgBg", settings.getRandomBackground(appContext));
                    i.putExtra("ref", "Verses");
                    i.putExtra("from", "verse");
                    // The current time in milliseconds gives each launch intent a distinct action
                    // string.
                    i.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(i);
                    return true;
                }
            }
        }
        // Reached for any item id not matched above.
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen. It sets up the custom action bar title, starts loader 112, adds the
     * progress overlay and the title header, and creates the adapter, whose getView finishes each
     * row. It registers the list for context menus and, when a "Ver" extra is present, scrolls to
     * it after layout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spoils_house);
        activity = this;

        // Applies the window styling before any view lookups.
        settings.applyWindowStyle(appContext, getWindow());

        /* ********* */
        /* ACTIONBAR */
        /* ********* */
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.warrio_treasur, null);
            titleView = mCustomView.findViewById(R.id.wgeneratAkyvm);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets the shared back-press count each time this screen is created.
        BibleApplication.backPressCount = 0;
        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }
        titleView.setText(getResources().getString(R.string.preceiPursuin));
        // Only read here. onResume turns it into the font scale.
        fontSize = prefs.getInt("fontSize", 0);
        // getView passes this to localizeText. Without a stored value it is "DEFAULT".
        BibleApplication.userCountry = prefs.getString("mqueenPhase", "DEFAULT");
        // forceLoad starts the query right away instead of waiting for the loader to start with
        // the activity.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        backgroundColor = getResources().getColor(R.color.kjeremShore);
        rootView = findViewById(android.R.id.content);
        // getInt returns 0 when "Ver" is absent, and the scroll step below treats 0 as no scroll.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialVerse = extras.getInt("Ver");
        }
        listView = findViewById(R.id.vbarachReigned);
        // Single choice mode works with the item click listener below, which marks the tapped row
        // as selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Add progressBar/Loader
        progressContainer = new RelativeLayout(this);
        // Same color as the list background, so the content stays covered until the first result
        // arrives in onLoadFinished.
        progressContainer.setBackgroundColor(getResources().getColor(R.color.kjeremShore));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // As the list's empty view, the spinner shows while the adapter has no rows and hides once
        // it has some.
        listView.setEmptyView(progressBar);
        // Fixed 100 by 100 box centered in the overlay. The spinner's own MATCH_PARENT parameters
        // are replaced by these when it is added.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(progressBar, params);
        // Added to android.R.id.content after the layout, so it sits above the list until
        // onLoadFinished hides it.
        rootView.addView(progressContainer);
        // Set Title
        TextView mDocYrTextView = new TextView(this);
        mDocYrTextView.setText(getResources().getString(R.string.preceiPursuin));
        mDocYrTextView.setTextSize(34f);
        mDocYrTextView.setTextColor(getResources().getColor(R.color.tamadaStrait));
        mDocYrTextView.setPadding(
                settings.dpToPx(appContext, 15),
                settings.dpToPx(appContext, 15),
                0,
                settings.dpToPx(appContext, 15));
        mDocYrTextView.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch normally builds them. A list
        // header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams p = (AbsListView.LayoutParams)
                mDocYrTextView.getLayoutParams();
        if (p != null) {
            p.width = AbsListView.LayoutParams.MATCH_PARENT;
            p.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            p = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        mDocYrTextView.setLayoutParams(p);
        // Passing false makes the header unselectable. It still takes list position 0, which is
        // why the context menu subtracts one.
        listView.addHeaderView(mDocYrTextView, null, false);
        // Starts with no cursor. The first load result is swapped in by onLoadFinished.
        adapter = new ResultCursorAdapter(
                this, R.layout.answere_violat, null, fromColumns, toViews,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                2) {
            // Lets the adapter bind the mapped columns, then finishes the row. It replaces the
            // text with its localized HTML form, looks up the book name, colors the row by its
            // mark, and switches italics by "bis". It shows or hides the comment and note lines
            // and attaches click handlers for the row, the menu icon and the share icon.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Stored in the field so onDestroy can close it and the context menu can share it.
                cursor = getCursor();
                // super.getView moves the cursor to this row before binding. The "mark", "bis" and
                // "libro" reads below depend on coming after this call.
                View view = super.getView(position, convertView, parent);
                holder = (ResultCursorAdapter.ResultHolder) view.getTag();
                TextView tText = holder.textPrimary;
                TextView vText = holder.verseNumber;
                TextView ch = holder.chapterNumber;
                TextView bName = holder.bookName;
                TextView nText = holder.textSecondary;
                TextView ntText = holder.textTertiary;
                ImageView fav = holder.iconFirst;
                ImageView share = holder.iconSecond;
                final String chapter = ch.getText().toString();
                final String verse = vText.getText().toString();
                // Localizes the bound text using BibleApplication.userCountry, which onCreate
                // loads from the "mqueenPhase" preference.
                final String version = settings.localizeText(tText.getText().toString(), BibleApplication.userCountry);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Parsed from the bound "capitulo" and "numero" views, so those columns must hold
                // plain integers.
                int chapterInt = Integer.parseInt(chapter);
                int verseInt = Integer.parseInt(verse);
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Two ids per row. Comment and note lookups use bookNumber, while names, chapter
                // counts and the chapter click use bookId.
                int bookNumber = dbHelper.getBookNumber(bookId);
                final String nameBook = dbHelper.getBookNameById(bookId);
                // Set text <- tText
                tText.setText(Html.fromHtml(version));
                // Set text <- bName
                bName.setText(nameBook);
                // Set text <- ch
                ch.setText(String.format("%s:", chapter));
                // Set Color
                if (!mark.equals("0")) {
                    // A mark other than "0" is a number that getColorName maps to a color name,
                    // and that name gives the row background. When the "modType" preference is 2,
                    // the icons and the reference texts also get the colors set here.
                    String colorName = settings.getColorName(Integer.parseInt(mark));
                    int newColor = settings.getColorByName(appContext, colorName);
                    view.setBackgroundColor(newColor);
                    int theme = prefs.getInt("modType", 1);
                    if (theme == 2) {
                        share.setColorFilter(appContext.getResources().getColor(R.color.mstirredSusan));
                        fav.setColorFilter(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        ch.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        vText.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        bName.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                    }
                } else {
                    // Unmarked rows get backgroundColor plus fixed colors for the icons and
                    // reference texts. This overwrites whatever a recycled view carried.
                    view.setBackgroundColor(backgroundColor);
                    share.setColorFilter(appContext.getResources().getColor(R.color.sqrmhbBhzsi));
                    fav.setColorFilter(appContext.getResources().getColor(R.color.tamadaStrait));
                    ch.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
                    vText.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
                    bName.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
                }
                // A "bis" value of "1" sets the verse text in italics, and any other value sets it
                // upright. Both branches set the typeface, so recycled rows never keep the old
                // style.
                if (bis.equals("1")) {

                    tText.setTypeface(null, Typeface.ITALIC);
                } else {

                    tText.setTypeface(null, Typeface.NORMAL);
                }
                // Set comments
                if (getResources().getString(R.string.ecephasRetur).equals("1")) {
                    // Comments show only when the ecephasRetur resource is "1", and they are
                    // looked up by bookNumber. A null result hides the line and empties it, and
                    // onCreateContextMenu relies on that empty text.
                    String comment = dbHelper.getComment(bookNumber, chapterInt, verseInt);
                    if (comment != null) {
                        nText.setVisibility(View.VISIBLE);
                        nText.setText(Html.fromHtml(comment));
                    } else {
                        nText.setVisibility(View.GONE);
                        nText.setText("");
                    }
                } else {
                    nText.setVisibility(View.GONE);
                    nText.setText("");
                }

                // Set notes
                if (getResources().getString(R.string.kstonesCause).equals("1")) {
                    // Notes show only when the kstonesCause resource is "1". Only the part before
                    // the first "|" is shown, in quotes. A hidden note keeps its old text, so
                    // recycled views can still carry text.
                    String datum = dbHelper.getNoteText(bookNumber, chapterInt, verseInt);
                    if (datum != null) {
                        ntText.setVisibility(View.VISIBLE);
                        // For a stored value "Pray daily|meta", split gives "Pray daily", which is
                        // shown as "\"Pray daily\"".
                        String result = String.format("\"%s\"", datum.split("\\|")[0]);
                        ntText.setText(result);
                    } else {
                        ntText.setVisibility(View.GONE);
                    }
                } else {
                    ntText.setVisibility(View.GONE);
                }
                // On item click open Chapter
                final int verse_int = Integer.parseInt(verse);
                final int chapter_int = Integer.parseInt(chapter);
                final int book_int = bookId;
                // Tapping the row opens the chapter at this verse, passing the book's chapter
                // count from dbHelper.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settings.openChapter(appContext, nameBook,
                                chapter_int, book_int, verse_int,
                                dbHelper.getChapterCount(book_int), 0);
                    }
                });
                // On icon click open Context Menu
                fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the first icon opens the context menu that onCreateContextMenu
                        // builds for the list.
                        openContextMenu(v);
                    }
                });
                // On share click SHARE
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share icon sends the "FB" form of this row's text, with a link to
                        // the app's store page, through the Facebook share dialog.
                        String _version = settings.buildShareText(appContext, "FB", nameBook, chapter, verse, version);
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        String urlToShare = "https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName();
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(_version)
                                .setContentUrl(Uri.parse(urlToShare))
                                .build();
                        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(NotesActivity.this);
                        shareDialog.show(content);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list sends both long presses and the icon's openContextMenu through
        // onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
        // A row tap only marks the row as selected. Opening the chapter is handled by the row's
        // own click listener set in getView.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final android.widget.AdapterView aView, final View view, final int position, final long id) {
                view.setSelected(true);
            }
        });
        // Posted so the scroll runs after the list has laid out. Because the header takes position
        // 0, a "Ver" value of 3 selects the cursor's third row.
        if (initialVerse != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }

    /**
     * Inflates the row menu and fits it to the pressed row. The listen item is always hidden. The
     * comment-copy item needs comments to be enabled and the row to have real comment text. A row
     * with note text renames the note item and gains item 7777. Messaging, favorite and mark
     * entries follow the current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.thereof_place, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem notes = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
        // The pressed view is the row inflated by the adapter, and its tag holds the ResultHolder
        // that getView filled.
        LinearLayout view = (LinearLayout) info.targetView;
        ResultCursorAdapter.ResultHolder holder = (ResultCursorAdapter.ResultHolder) view.getTag();
        TextView tNotes = holder.textSecondary;
        TextView tnNotes = holder.textTertiary;
        String _id = String.valueOf(info.id);
        String _notes = String.valueOf(tNotes.getText());
        String _n_notes = String.valueOf(tnNotes.getText());
        listen.setVisible(false);
        // A resource value of "0" turns comment copying off for every row.
        if (getResources().getString(R.string.ecephasRetur).equals("0")) {
            notes.setVisible(false);
        }
        // The comment item is also hidden when the comment line is empty or holds the same text as
        // the nbanaiaPlease resource.
        if (_notes.equals("") || _notes.contentEquals(appContext.getResources().getText(R.string.nbanaiaPlease))) {
            notes.setVisible(false);
        }
        // Notes can be turned off by resource. Otherwise a row whose note line has text renames
        // the note item and adds item 7777, at order 9, to copy that note.
        if (getResources().getString(R.string.kstonesCause).equals("0")) {
            note.setVisible(false);
        } else {
            if (!_n_notes.equals("")) {
                note.setTitle(getResources().getText(R.string.ggrqhFrame));
                menu.add(0, 7777, 9,
                        appContext.getResources().getText(R.string.kkrjxzUprd));
            }
        }
        // The messaging item shows only when the settings check reports the app as installed.
        if (settings.isWhatsAppInstalled(appContext)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        // The favorite title changes only for rows already in favorites. Otherwise the title from
        // the menu resource stays.
        if (dbHelper.isFavorite(_id)) {
            fav.setTitle(getResources().getText(R.string.wdazivRooted));
        }
        // A row whose background equals backgroundColor counts as unmarked and gets the
        // ppestileConside title. Any other color gets pknownMende.
        if (((ColorDrawable) view.getBackground()).getColor() == backgroundColor) {
            mark.setTitle(getResources().getText(R.string.ppestileConside));
        } else {
            mark.setTitle(getResources().getText(R.string.pknownMende));
        }
    }

    /**
     * Shows the options menu with group dividers. The store and video entries appear only when
     * their features are enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.holida_citie, menu);
        MenuItem mNotes = menu.findItem(R.id.menu_notes);
        MenuItem mStore = menu.findItem(R.id.menu_store);
        MenuItem mVideo = menu.findItem(R.id.menu_video);

        if (!settings.isFeatureEnabled(appContext, "str")) {
            mStore.setVisible(false);
        }
        if (!settings.isFeatureEnabled(appContext, "vid")) {
            mVideo.setVisible(false);
        }
        // The notes entry is always hidden on this screen.
        mNotes.setVisible(false);
        return true;
    }

    /**
     * Cancels the pending message, detaches and closes the cursor, and clears the adapter. It
     * dismisses NoteDialog only if this screen opened it, and drops any open bottom sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        // swapCursor(null) first, so the adapter stops using the cursor before it is closed.
        if (adapter != null) adapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (listView != null) listView.setAdapter(null);
        if (holder != null) holder = null;
        if (notesChanged) {
            NoteDialog.INSTANCE.dismiss();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Handles a new intent for this running screen. A non-zero "From" extra reloads the list and
     * shows a message chosen by that value after a short delay.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the screen.
        setIntent(intent);
        Bundle mBundle = intent.getExtras();
        if (mBundle != null) {
            // getInt returns 0 when "From" is missing, and 0 means nothing happens. A value of 1
            // picks htremblCorrec, and any other non-zero value picks duncircJoyful.
            int from = mBundle.getInt("From");
            if (from != 0) {
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, NotesActivity.this);
                final int messageRes;
                if (from == 1) {
                    messageRes = R.string.htremblCorrec;
                } else {
                    messageRes = R.string.duncircJoyful;
                }
                // The 300 ms delay comes after the loader restart. The Runnable is stored in
                // pendingToast so onPause or onDestroy can remove it.
                this.handler.postDelayed(pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        settings.showMessage(
                                appContext,
                                rootView,
                                String.valueOf(getResources().getText(messageRes)),
                                "LONG", 0);
                    }
                }, 300);

            }
        }
    }

    /**
     * Items that open a screen set i and break to the shared startActivity call at the end. The
     * store, video and up items return directly, as does the remove-ads item when it stops early.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent i = null;
        switch (item.getItemId()) {
            case R.id.menu_fav: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Favorites");
                }
                i = new Intent(this, FavoritesActivity.class);
                break;
            }
            case R.id.menu_high: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Marked");
                }
                i = new Intent(this, HighlightedActivity.class);
                break;
            }
            case R.id.menu_store: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Store");
                }
                settings.openFeature(appContext, "str");
                return true;
            }
            case R.id.menu_video: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Video");
                }
                settings.openFeature(appContext, "vid");
                return true;
            }
            case R.id.menu_feedback: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Feedback");
                }
                // Feedback builds an email send intent to the address in pzfvtdWizard, with the
                // package name added to the subject, and wraps it in a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pzfvtdWizard)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aforgoTurned) + ": " + getPackageName());
                intent.setType("message/rfc822");
                i = Intent.createChooser(intent, getResources().getString(R.string.igivinYourse));
                break;
            }
            case R.id.menu_settings: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Settings");
                }
                i = new Intent(this, SettingsActivity.class);
                break;
            }
            case R.id.menu_ads: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Remove ads");
                }
                // Remove-ads opens SubscriptionActivity only when both the stpmgSinking and
                // zkindneWhither resources are non-empty. Otherwise the item is consumed and
                // nothing opens.
                if (appContext.getResources().getString(R.string.stpmgSinking).equals("")
                        || appContext.getResources().getString(R.string.zkindneWhither).equals("")) {
                    return true;
                }
                i = new Intent(NotesActivity.this, SubscriptionActivity.class);
                break;
            }
            case R.id.menu_home: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Note menu", "Click", "Home");
                }
                i = new Intent(this, HomeActivity.class);
                break;
            }
            // The up arrow behaves like the back button, and then the superclass also handles the
            // item.
            case android.R.id.home: {
                onBackPressed();
                return super.onOptionsItemSelected(item);
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        // i is non-null here, because every case that breaks out of the switch has assigned it.
        startActivity(i);
        return true;
    }

    /**
     * Cancels the delayed message and closes the color sheet, so neither outlives the paused
     * screen. The row saved in preferences stays.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Applies the font scale from fontSize each time the screen resumes, then clears the
     * "ExtraData" preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The stored integer goes after "1." as its decimal digits. A fontSize of 3 gives "1.3f",
        // which Float.parseFloat reads as 1.3, and 0 gives 1.0.
        String f = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(f));
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Queries notsUri with no projection, selection or sort order, so every column is returned.
     * That covers the "mark", "bis" and "libro" columns that getView reads.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleContentProvider.getInstance().notsUri;
        return new androidx.loader.content.CursorLoader(appContext, uri, null, null, null, null);
    }

    /**
     * Click target for the bottom sheet's views. It first closes the sheet, then reads back the
     * row that showVerseColorSheet saved. Each color id toggles that mark and animates the row,
     * and the other ids favorite, add a note, share, copy or share as image. Every path ends by
     * selecting v and restarting loader 112.
     */
    public void wdissolvProsp(View v) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Defaults apply only if showVerseColorSheet never stored a value. The prior color falls
        // back to backgroundColor.
        String _id = prefs.getString("ver_id_color", "1");
        String verse = prefs.getString("ver_number", "1");
        String version = prefs.getString("ver_text", "");
        String nameBook = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);
        /* Highlight Verse */
        View selected_view = settings.getViewByPosition(position, listView);
        // The ten color cases follow one pattern. toggleMark gets the mark id for the color name.
        // A true result fades the row from its prior color to that color and shows lencompSworest.
        // A false result fades it from that color back to its prior color.
        switch (v.getId()) {
            case R.id.gray: {
                // For example, with a prior color equal to backgroundColor, a true result animates
                // backgroundColor to the SoftGray color over 300 ms.
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftGray"))) {
                    settings.animateBackground(
                            appContext,
                            selected_view,
                            priorColor,
                            settings.getColorByName(appContext, "SoftGray"),
                            300, 0);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(
                            appContext,
                            selected_view,
                            settings.getColorByName(appContext, "SoftGray"),
                            priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.blue: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftBlue"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftBlue"),
                            300, 0);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftBlue"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.pink: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftPink"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftPink"),
                            300, 0);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftPink"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.skyblue: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftSkyblue"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftSkyblue"),
                            300, 0);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftSkyblue"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.marineblue: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftMarineblue"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftMarineblue"),
                            300, 0);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftMarineblue"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.yellow: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftYellow"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftYellow"),
                            300, 0);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftYellow"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.orange: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftOrange"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftOrange"),
                            300, 0);
                    settings.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftOrange"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.violet: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftViolet"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftViolet"),
                            300, 0);
                    settings.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftViolet"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.green: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftGreen"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftGreen"),
                            300, 0);
                    settings.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftGreen"), priorColor,
                            300, 0);
                }
                break;
            }
            case R.id.brown: {
                if (dbHelper.toggleMark(_id, settings.getMarkId("SoftBrown"))) {
                    settings.animateBackground(appContext, selected_view,
                            priorColor, settings.getColorByName(appContext, "SoftBrown"),
                            300, 0);
                    settings.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else {
                    settings.animateBackground(appContext, selected_view,
                            settings.getColorByName(appContext, "SoftBrown"), priorColor,
                            300, 0);
                }
                break;
            }
            // Same favorite toggle and messages as the context menu, plus an analytics event for
            // the bottom menu.
            case R.id.teuzoqThb: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                }
                if (dbHelper.toggleFavorite(_id)) {
                    settings.showMessage(
                            appContext,
                            rootView,
                            String.valueOf(getResources().getText(R.string.vzealousBroke)),
                            "SHORT", 1);
                } else {
                    settings.showMessage(
                            appContext,
                            rootView,
                            String.valueOf(getResources().getText(R.string.eachitoAnsweri)),
                            "SHORT", 1);
                }
                break;
            }
            case R.id.ninvisForty: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
                }
                // Same note path as the context menu. It also sets the flag that makes onDestroy
                // release NoteDialog.
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(_id), 2);
                notesChanged = true;
                break;
            }
            // The chapter comes from preferences as an int, so it is turned back into a string to
            // build the "Other" share text.
            case R.id.ricksLeopar: {
                final String s4SW = settings.buildShareText(appContext, "Other",
                        nameBook, String.valueOf(chapter), verse, version);
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gfooliWrfmh));
                intent.putExtra(Intent.EXTRA_TEXT, s4SW);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources()
                        .getString(R.string.gprovenTaphnes)));

                break;
            }
            // Copies only the stored verse text without its reference, unlike the context menu's
            // copy item, which copies the full share text.
            case R.id.bsophereWrongf: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), version);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(
                            appContext, rootView,
                            String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                            "SHORT", 0);
                }

                break;
            }
            // Same image-share launch as the context menu. Here "c_number" comes straight from the
            // int chapter stored in preferences.
            case R.id.awhoeverReadeth: {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
                }
                Intent i = new Intent(appContext, VerseShareActivity.class);
                i.putExtra("ChapQuant", dbHelper.getChapterCount(bookId));
                i.putExtra("v_text", version);
                i.putExtra("b_name", nameBook);
                i.putExtra("v_number", Integer.parseInt(verse));
                i.putExtra("c_number", chapter);
                i.putExtra("b_id", bookId);
                i.putExtra("imgBg", settings.getRandomBackground(appContext));
                i.putExtra("ref", "Verses");
                i.putExtra("from", "verse");

                i.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i);
                break;
            }
            default:
                break;
        }
        // The restart runs for every button, including the share and copy ones, so the list always
        // rebinds from the database afterwards.
        v.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, NotesActivity.this);
    }

}
