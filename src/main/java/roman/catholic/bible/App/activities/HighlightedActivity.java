/*
 * Shows the verses returned by the provider's highlight URI as a list and lets the user act on
 * each verse. A CursorLoader with id 112 queries that URI. onLoadFinished hands the cursor to a
 * ResultCursorAdapter, whose getView styles each row from the cursor and from database lookups.
 * Long-pressing a row or tapping its menu icon builds a context menu in onCreateContextMenu.
 * onContextItemSelected then runs the chosen action, and actions that change data restart loader
 * 112 so the list is read again. The field cursor and the field backgroundColor are shared between
 * getView and the context-menu code, and onCreate must run before any loader callback because it
 * creates the adapter and the loading overlay.
 */
package roman.catholic.bible.App.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import app.adapter.ResultCursorAdapter;
import app.adapter.ResultCursorAdapter.ResultHolder;

import com.facebook.share.model.ShareLinkContent;

import dialog.NoteDialog;

import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.winekzgce.BibleContentProvider;
import roman.catholic.bible.App.winekzgce.SettingsActivity;

/**
 * Implements LoaderCallbacks so the loader framework drives when rows appear: onCreateLoader
 * builds the query, onLoadFinished shows the result and onLoaderReset detaches it.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    /**
     * Built in onCreate as an anonymous subclass that overrides getView. The loader callbacks and
     * the context-menu code all read rows through it.
     */
    private ResultCursorAdapter adapter;
    private TextView headerView;
    /**
     * Colour that getView paints on unmarked rows. onCreateContextMenu compares a row's background
     * against this exact value, so both must use the same field.
     */
    private int backgroundColor;
    /**
     * List position taken from the "Ver" extra. Because the list has a header at position 0, a
     * value of 5 selects adapter row 5, which is cursor row 4. A value of 0 means no scrolling.
     */
    private int initialVerse;
    private int fontSize;
    /**
     * Full-screen overlay with a spinner, added on top of the content in onCreate and hidden once
     * the first load finishes.
     */
    private RelativeLayout loadingLayout;
    /**
     * Set to this in onCreate and passed to LoaderManager.getInstance so that every restartLoader
     * call targets the same manager that initLoader used.
     */
    private androidx.appcompat.app.AppCompatActivity owner;
    /**
     * Holder of the most recently bound row. getView overwrites it on every call, and onDestroy
     * clears it.
     */
    private ResultHolder holder;
    /**
     * Set when the note dialog is opened, so that onDestroy knows to dismiss it.
     */
    private boolean noteAdded;
    private ViewGroup contentView;
    /**
     * Final and assigned in the instance initializer. That means it is set before onCreate runs
     * and is the same URI for both the query and notifyChange.
     */
    private final Uri highUri;
    /**
     * Paired index by index with toViews: column "texto" fills qchildApostle, "numero" fills
     * ver_num and "capitulo" fills ver_chap.
     */
    String[] fromColumns;
    int[] toViews;
    /**
     * Written by getView and by onContextItemSelected, each time from adapter.getCursor(), and
     * closed in onDestroy. It holds whichever cursor was read most recently.
     */
    private Cursor cursor;

    {
        highUri = BibleContentProvider.getInstance().highUri;
        fromColumns = new String[]{"texto", "numero", "capitulo"};
        toViews = new int[]{R.id.qchildApostle, R.id.ver_num, R.id.ver_chap};
    }

    public HighlightedActivity() {

    }

    /**
     * Swaps in null so the adapter stops reading a cursor the loader is about to drop, then closes
     * the cursor it gave back.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        if(adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if(oldCursor != null)
                oldCursor.close();
        }


    }
    /**
     * Hides the overlay first, so the spinner disappears even when the cursor is null or closed.
     * swapCursor does not close the previous cursor, because the loader owns it. An empty result
     * keeps the list empty and shows a long message instead.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if(cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            if(cursor.getCount() == 0)
                settings.showMessage(appContext, contentView,
                        String.valueOf(getResources().getText(R.string.zhornFingers)),
                        "LONG", 0);
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Runs one context-menu action for the row the menu was opened on. Every value is read from
     * that row's visible TextViews, except the book id, which comes from the cursor.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;
        cursor = adapter.getCursor();
        // ListView positions count the header at position 0, so subtracting one gives the cursor
        // row. Tapping the first verse gives position 1, which is cursor row 0. Only the
        // share_as_img case reads from the cursor afterwards.
        cursor.moveToPosition(index - 1);
        if(cursor.getCount() == 0 || cursor == null)
            return super.onContextItemSelected(item);

        LinearLayout linearLayout = (LinearLayout)info.targetView;
        ResultHolder holder = (ResultHolder)linearLayout.getTag();
        TextView verseNumber = holder.verseNumber;
        TextView textPrimary = holder.textPrimary;
        TextView textSecondary = holder.textSecondary;
        TextView textTertiary = holder.textTertiary;
        TextView chapterNumber = holder.chapterNumber;
        TextView bookName = holder.bookName;
        // info.id is the adapter's row id for this position, and it is passed as the verse id to
        // the favorite, mark and note calls.
        final String ID = String.valueOf(info.id);
        final String VERSE = String.valueOf(verseNumber.getText());
        // getView shows the chapter as "3:", so the colon is removed to get back "3" for the share
        // text and for the integer parse below.
        final String CHAPTER = String.valueOf(chapterNumber.getText()).replace(":","");
        final String TEXT = String.valueOf(textPrimary.getText());
        final String BOOK = String.valueOf(bookName.getText());
        final String TEXT_SECONDARY = String.valueOf(textSecondary.getText());
        final String TAGS = String.valueOf(textTertiary.getText());
        // Three variants of the share text, one for each target: FB, Other and WA. All three are
        // built before the switch, even when the chosen action uses none of them.
        final String FACEBOOK_TEXT = settings.buildShareText(appContext, "FB", BOOK,
                CHAPTER, VERSE, TEXT);
        final String OTHER_TEXT = settings.buildShareText(appContext, "Other", BOOK,
                CHAPTER, VERSE, TEXT);
        final String WA_TEXT = settings.buildShareText(appContext, "WA", BOOK,
                CHAPTER, VERSE, TEXT);
        switch (item.getItemId()) {

            case R.id.fav:
                // toggleFavorite reports the new state. Each state shows its own short message,
                // and the loader is then restarted so the row reflects the change.
                if(dbHelper.toggleFavorite(ID)) {
                    settings.showMessage(appContext, contentView,
                            String.valueOf(getResources().getText(R.string.vzealousBroke)),
                            "SHORT", 1);
                } else {
                    settings.showMessage(appContext, contentView,
                            String.valueOf(getResources().getText(R.string.eachitoAnsweri)),
                            "SHORT", 1);
                }
                LoaderManager.getInstance(owner).restartLoader(112, null, this);

                return true;

            // Plain-text share through the system chooser, using the "Other" variant of the text.
            case R.id.share:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.gfooliWrfmh));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, OTHER_TEXT);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources()
                        .getString(R.string.gprovenTaphnes)));
                return true;

            case R.id.whats:
                // Nothing happens when offline. The intent is pinned to the com.whatsapp package,
                // so if that app is not installed, startActivity throws ActivityNotFoundException.
                // The empty catch turns that into no visible result.
                if(settings.isOnline(appContext)) {
                    try {
                        if(analytics != null)
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, WA_TEXT);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);

                    } catch (ActivityNotFoundException e) {

                    }
                }

                return true;

            case R.id.face:

                if(analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                // The quote carries the verse text, and the content URL is the app's store
                // listing, built from getPackageName() plus referrer parameters.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(FACEBOOK_TEXT)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +getPackageName()))
                        .build();

                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(content);


                return true;

            case R.id.note:
                // Opens the note editor for this verse id, with mode 3. The flag lets onDestroy
                // dismiss the dialog, and onNewIntent reloads the list once the dialog reports a
                // save or delete.
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(ID), 3);

                noteAdded = true;
                return true;

            case R.id.copy:
                // getSystemService can return null, so the copy and its confirmation message
                // happen only when a clipboard exists.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), OTHER_TEXT));
                    settings.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.nbanaiaPlease)), "SHORT", 0);
                }

                return true;

            case R.id.copycom:
                // The commentary is copied only when getView has filled it. Rows without
                // commentary have their text cleared to "".
                if (!TEXT_SECONDARY.equals("")) {
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard2 != null) {
                        clipboard2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name),
                                TEXT_SECONDARY));
                        settings.showMessage(appContext, contentView,
                                String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                                "SHORT", 0);
                    }
                }
                return true;


            // Id 7777 is not in the inflated menu. onCreateContextMenu adds it only for rows that
            // show note text, and this case copies that text.
            case 7777:
                ClipboardManager clipboardNote = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardNote != null) {
                    clipboardNote.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name),
                            TAGS));
                    settings.showMessage(appContext, contentView,
                            String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                            "SHORT", 0);
                }
                return true;

            case R.id.mark:
                // Toggles the mark, notifies observers of highUri and restarts the loader, so the
                // row's colour and the menu title are recomputed on the next bind.
                dbHelper.toggleMark(ID, 0);
                settings.showMessage(appContext, contentView,
                        String.valueOf(getResources().getText(R.string.dpunisFurni)),
                        "SHORT", 0);
                appContext.getContentResolver().notifyChange(highUri, null);
                LoaderManager.getInstance(owner).restartLoader(112, null, this);
                return true;



            case R.id.share_as_img:
                if(analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");


                // Reads "libro" from the cursor row chosen by moveToPosition above. VERSE and
                // CHAPTER are parsed with Integer.parseInt, so the row must show plain numbers.
                int bookId = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndexOrThrow("libro")));


                Intent intent = new Intent(appContext, VerseShareActivity.class);

                intent.putExtra("ChapQuant", dbHelper.getChapterCount(bookId));
                intent.putExtra("v_text", TEXT);
                intent.putExtra("b_name", BOOK);
                intent.putExtra("v_number", Integer.parseInt(VERSE));
                intent.putExtra("c_number", Integer.parseInt(CHAPTER));
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", settings.getRandomBackground(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");

                // A timestamp action makes each launch intent unique, so no two of them compare
                // equal under Intent.filterEquals.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);


                return true;

            default:
                return super.onContextItemSelected(item);
        }

    }
    /**
     * Setup order matters. The layout is set first, then the action bar, then the loader starts
     * before the list and adapter exist. The adapter is created later in this method with a null
     * cursor and only receives data in onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wicked_trees);
        owner = this;
        settings.applyWindowStyle(appContext, this.getWindow());
        // custom action bar title view
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(this);
            // The action bar title is replaced by a custom view, and headerView is the TextView
            // inside it that shows the screen title.
            View mCustomView = mInflater.inflate(R.layout.warrio_treasur, null);
            headerView = mCustomView.findViewById(R.id.wgeneratAkyvm);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);

        }
        BibleApplication.backPressCount = 0;
        // analytics
        if(analytics != null)
            analytics.logScreen(this, "Highlighted");

        headerView.setText(getResources().getString(R.string.nkneesOrdaine));
        fontSize = prefs.getInt("fontSize",0);
        // userCountry is set before the loader starts because getView passes it to localizeText for
        // every row.
        BibleApplication.userCountry = prefs.getString("mqueenPhase", "DEFAULT");
        // Loader id 112 is reused by every restartLoader call in this class. forceLoad starts the
        // query straight away rather than waiting for onStart.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        backgroundColor = getResources().getColor(R.color.kjeremShore);
        contentView = findViewById(android.R.id.content);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialVerse = extras.getInt("Ver");
        }

        listView =  findViewById(R.id.vbarachReigned);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //Loading view
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.kjeremShore));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100,100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        contentView.addView(loadingLayout);

        //list header
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.nkneesOrdaine));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.tamadaStrait));
        header.setPadding(settings.dpToPx(appContext, 15), settings.dpToPx(appContext,15),
                0, settings.dpToPx(appContext, 15));
        header.setGravity(Gravity.START);
        // A newly created TextView has no layout params, so the else branch normally runs.
        // ListView header views need AbsListView.LayoutParams.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if(lp != null) {
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new android.widget.AbsListView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        header.setLayoutParams(lp);
        listView.addHeaderView(header, null, false);


        adapter = new ResultCursorAdapter(this,
                R.layout.cantic_serva, // The row layout that is used during the CursorAdapter's lifecycle
                null, // A null Cursor: we'll change this in onLoadFinished()
                fromColumns, // A string column-name array defining which columns from the Cursor we want
                toViews, // Your XML view resources that should be populated with the columns from fromColumns
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, // Flags.
                1
        ) {
            // CursorAdapter moves the cursor to this position inside super.getView, so the cursor
            // reads below refer to the row being bound. The bound TextViews are then read back,
            // post-processed and overwritten.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                holder = ((ResultHolder) convertView.getTag());
                cursor = getCursor();
                TextView textPrimary  = holder.textPrimary;
                TextView textNumber = holder.verseNumber;
                TextView textChapter = holder.chapterNumber;
                TextView textBook= holder.bookName;
                TextView textSecondary = holder.textSecondary;
                TextView textTertiary = holder.textTertiary;
                ImageView menuIcon = holder.iconFirst;
                ImageView shareFBIcon = holder.iconSecond;
                final String INDEX = textChapter.getText().toString();
                final String NUMBER = textNumber.getText().toString();
                // Localised using BibleApplication.userCountry, which is set in onCreate, and then
                // rendered as HTML.
                final String VERSE = settings.localizeText(textPrimary.getText().toString(), BibleApplication.userCountry);
                final String MARK = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String BIS = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapNumber = Integer.parseInt(INDEX);
                final int verseNumber = Integer.parseInt(NUMBER);
                final int bookID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro"))) ;
                // The book id from "libro" is turned into a book number, which is the key for the
                // commentary and note lookups, and into the book name shown on the row.
                final int bookNumber = dbHelper.getBookNumber(bookID);
                final String bookName = dbHelper.getBookNameById(bookID);
                textPrimary.setText(Html.fromHtml(VERSE));
                textBook.setText(bookName);
                textChapter.setText(String.format("%s:", INDEX));
                // Tapping a row opens its chapter at this verse. The chapter count is looked up
                // when the tap happens.
                convertView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       settings.openChapter(appContext,
                                                               bookName,
                                                               chapNumber,
                                                               bookID,
                                                               verseNumber,
                                                               dbHelper.getChapterCount(bookID),
                                                               0);
                                                   }
                                               });
                // A mark value other than "0" is turned into a colour through getColorName and
                // then getColorByName. When the "modType" pref is 2, the icons and labels are
                // recoloured as well.
                if (!MARK.equals("0")) {
                    convertView.setBackgroundColor(settings.getColorByName(appContext, settings.getColorName(Integer.parseInt(MARK))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareFBIcon.setColorFilter(appContext.getResources().getColor(R.color.mstirredSusan));
                        menuIcon.setColorFilter(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        textChapter.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        textNumber.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        textBook.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                    }
                } else {

                    // Unmarked rows use backgroundColor. onCreateContextMenu relies on this exact
                    // color to tell marked from unmarked rows.
                    convertView.setBackgroundColor(backgroundColor);
                    shareFBIcon.setColorFilter(appContext.getResources().getColor(R.color.sqrmhbBhzsi));
                    menuIcon.setColorFilter(appContext.getResources().getColor(R.color.tamadaStrait));
                    textChapter.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
                    textNumber.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
                    textBook.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
                }
                // A "bis" value of "1" is shown in italics. Both branches set the typeface,
                // because recycled rows keep their previous style.
                if (BIS.equals("1")) {
                    textPrimary.setTypeface(null, Typeface.ITALIC);
                }
                else {
                    textPrimary.setTypeface(null, Typeface.NORMAL);
                }

                // Commentary is shown only when this string resource is "1" and the database has a
                // comment for the verse. Otherwise the text is cleared, and onCreateContextMenu
                // relies on that to hide the copy-commentary item.
                if (getResources().getString(R.string.ecephasRetur)
                        .equals("1")) {
                    final String COMMENTARY = dbHelper.getComment(bookNumber, chapNumber, verseNumber);
                    if(COMMENTARY != null) {
                        textSecondary.setVisibility(View.VISIBLE);
                        textSecondary.setText(Html.fromHtml(COMMENTARY));
                    } else {
                        textSecondary.setVisibility(View.GONE);
                        textSecondary.setText("");
                    }
                } else {
                    textSecondary.setVisibility(View.GONE);
                    textSecondary.setText("");
                }

                if (getResources().getString(R.string.kstonesCause)
                        .equals("1")) {
                    // Only the part of the note before the first "|" is shown. For example, a note
                    // of "Prayer|details" shows "Prayer". The pipe is escaped because split takes
                    // a regex.
                    final String TAGS = dbHelper.getNoteText(bookNumber, chapNumber, verseNumber);
                    if(TAGS != null) {
                        textTertiary.setVisibility(View.VISIBLE);
                        String[] parts = TAGS.split("\\|");
                        textTertiary.setText(parts[0]);
                    } else {
                        textTertiary.setVisibility(View.GONE);
                        textTertiary.setText("");
                    }
                } else {
                    textTertiary.setVisibility(View.GONE);
                    textTertiary.setText("");
                }

                // open context menu by touching the menu icon
                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });


                shareFBIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses the row's own values captured when the row was bound, not the
                        // context-menu path, so it works without a menu. It is logged as a Verse
                        // event rather than a Chapter event.
                        String shareText = settings.buildShareText(appContext, "FB", bookName, INDEX, NUMBER, VERSE);

                        if(analytics != null)
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +getPackageName()))
                                .build();

                        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(HighlightedActivity.this);
                        shareDialog.show(content);
                    }
                });

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list makes long presses call onCreateContextMenu with
        // AdapterContextMenuInfo, which both menu methods cast to.
        registerForContextMenu(listView);


        // Marks the tapped row as selected and restarts the loader.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                view.setSelected(true);
                LoaderManager.getInstance(owner).restartLoader(112, null, HighlightedActivity.this);
            }
        });

        if(initialVerse != 0) {
            // Posted to the list's message queue, so the selection runs after this method returns
            // rather than while onCreate is still running.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }
    /**
     * Adjusts the inflated menu to the row that was pressed, using that row's holder text, its
     * favorite state and its background colour.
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
        MenuItem commentary = menu.findItem(R.id.copycom);
        MenuItem audio = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;
        ResultHolder holder = (ResultHolder) targetView.getTag();
        TextView textSecondary = holder.textSecondary;
        TextView textTertiary = holder.textTertiary;
        final String ID = String.valueOf(info.id);
        final String TEXT_SECONDARY = String.valueOf(textSecondary.getText());
        final String TEXT_TAG = String.valueOf(textTertiary.getText());
        // The listen item is always hidden on this screen.
        audio.setVisible(false);
        if (getResources().getString(R.string.ecephasRetur)
                .equals("0"))
            commentary.setVisible(false);
        // The copy-commentary item is also hidden when the row has no commentary, or when the text
        // equals the nbanaiaPlease string.
        if (TEXT_SECONDARY.equals("") || TEXT_SECONDARY.contentEquals(appContext.getResources()
                .getText(R.string.nbanaiaPlease)))
            commentary.setVisible(false);
        // When notes are turned off, the note item is hidden. Otherwise, a row that shows real
        // note text gets a different note title and an extra item with id 7777 at order 9, which
        // copies that text.
        if (getResources().getString(R.string.kstonesCause)
                .equals("0"))
            note.setVisible(false);
        else if (!TEXT_TAG.equals("") && !TEXT_TAG.contentEquals(appContext.getResources().getText(R.string.dchronicEffac)))
        {
            note.setTitle(getResources().getText(R.string.ggrqhFrame));
            menu.add(0, 7777, 9, appContext.getResources()
                    .getText(R.string.kkrjxzUprd));

        }

        // The WhatsApp item is shown only when the device is online, which matches the online
        // check in the action itself.
        whats.setVisible(settings.isOnline(appContext));
        if (dbHelper.isFavorite(ID))
            fav.setTitle(getResources().getText(R.string.wdazivRooted));

        // Unmarked rows are painted exactly backgroundColor in getView, and marked rows get a theme
        // color. Comparing the row background against it picks the mark or unmark title. The cast
        // relies on getView always setting the background with setBackgroundColor.
        if(((ColorDrawable)targetView.getBackground()).getColor() == backgroundColor) {
            mark.setTitle(getResources().getText(R.string.ppestileConside));
        } else {
            mark.setTitle(getResources().getText(R.string.pknownMende));
        }

    }

    /**
     * Hides the store and video items unless their features are enabled, and always hides
     * menu_high on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.holida_citie, menu);
        MenuItem item = menu.findItem(R.id.menu_high);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!settings.isFeatureEnabled(appContext, "str"))
            store.setVisible(false);
        if (!settings.isFeatureEnabled(appContext, "vid"))
            video.setVisible(false);

        item.setVisible(false);

        return true;
    }

    /**
     * Detaches the cursor from the adapter, closes the cursor held in the field, and clears the
     * list adapter. It also dismisses the note dialog if this visit opened it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null) {
            adapter.swapCursor(null);
        }
        if(cursor != null)
            cursor.close();
        if(listView != null) {
            listView.setAdapter(null);
        }
        if(holder != null)
            holder = null;

        // Closes the note editor if one was opened during this visit.
        if(noteAdded) {
            NoteDialog.INSTANCE.dismiss();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NoteDialog hands back "From" after a note was saved or deleted: the rows are read again.
        if (intent.getIntExtra("From", 0) != 0) LoaderManager.getInstance(owner).restartLoader(112, null, this);
    }

    /**
     * Each recognised item is logged under the "High menu" category and then opens its screen or
     * feature.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Intent i;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Favorites");
            i = new Intent(this, FavoritesActivity.class);
            startActivity(i);

            return true;
        } else if (id == R.id.menu_notes) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Notes");
            i = new Intent(this, NotesActivity.class);
            startActivity(i);

            return true;
        } else if (id == R.id.menu_feedback) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Feedback");
            // Sends feedback through a message/rfc822 chooser, so email apps are offered. The
            // recipient and subject prefix come from string resources, followed by the package
            // name.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pzfvtdWizard)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aforgoTurned) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.igivinYourse)));
            return true;
        } else if (id == R.id.menu_settings) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Settings");
            i = new Intent(this, SettingsActivity.class);
            startActivity(i);

            return true;
        } else if (id == R.id.menu_store) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Store");
            settings.openFeature(appContext, "str");

            return true;
        } else if (id == R.id.menu_video) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Video");
            settings.openFeature(appContext, "vid");

            return true;
        } else if (id == R.id.menu_ads) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Remove ads");
            // The subscription screen opens only when neither of these two string resources is
            // empty. Otherwise the item is consumed and nothing opens.
            if ((appContext.getResources().getString(R.string.stpmgSinking).equals("")) || (appContext.getResources().getString(R.string.zkindneWhither).equals("")))
                return true;
            i = new Intent(this, SubscriptionActivity.class);
            startActivity(i);

            return true;
        }else if (id == R.id.menu_home) {
            if(analytics != null)
                analytics.logEvent(appContext, "High menu", "Click", "Home");
            i = new Intent(this, HomeActivity.class);
            startActivity(i);

            return true;
        }
        else if (id == android.R.id.home){
            onBackPressed();


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Builds the scale by text: "1." + fontSize + "f". A fontSize of 2 gives "1.2f", which parses
     * to 1.2, and the default of 0 gives 1.0. Float.parseFloat accepts the trailing "f".
     */
    @Override
    public void onResume() {
        super.onResume();
        String size = "1.";
        size += fontSize;
        size += "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(size));
        // Clears the "ExtraData" pref every time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Queries the whole highlight URI with no projection, selection or sort order, so the provider
     * decides which rows appear and in what order. The adapter and the context menu depend on the
     * "texto", "numero", "capitulo", "libro", "mark" and "bis" columns.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {


        return new androidx.loader.content.CursorLoader(
                appContext, // Context
                highUri,        // Content URI to query
                null,     // Projection to return
                null,            // No selection clause
                null,            // No selection arguments
                null             // Default sort order
        );
    }
}
