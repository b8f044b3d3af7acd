/*
 * Shows the home screen: a grid of book titles filled from a content provider through a cursor
 * loader, with three tabs that choose which books Uri the loader queries, plus a custom title bar,
 * an options menu and an exit dialog. The chosen tab and the last opened book are kept in
 * preferences. onCreate restores them and calls selectTab to set booksUri and post a delayed
 * scroll, then calls initLoader, so onCreateLoader reads that Uri and onLoadFinished swaps the
 * cursor into the adapter. Tab clicks and left or right swipes go through the same path with
 * restartLoader. Tapping a book saves its id and opens the chapters screen.
 */
package roman.catholic.bible.App;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import app.adapter.TitleCursorAdapter;
import pub.devrel.easypermissions.EasyPermissions;
import app.push.SwipeTouchListener;

import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.activities.SubscriptionActivity;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.qywmacha.ChaptersActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.winekzgce.BibleContentProvider;
import roman.catholic.bible.App.winekzgce.SettingsActivity;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Parsed in onCreate from a string resource. selectTab compares lastBook with it to decide
     * which tab's list the saved book falls in, and a value under 30 hides the refresh row. Being
     * static, it is shared by every instance of this activity.
     */
    public static int threshold;
    /**
     * reference holds the "Ref" intent extra and becomes "nulo" when that extra is absent or
     * empty; only "Splash" and "IntroActivity" trigger the run counter, alarm and prompts.
     * pendingExtra is read from the "ExtraData" preference and is used at most once, in onResume.
     */
    private String reference = "nulo", pendingExtra;
    private TextView tabOne, tabTwo, tabThree, titleView, selectedBook;
    /**
     * fontSize is a stored digit that onResume appends after "1." to form a scale, lastBook is the
     * id of the last tapped book, and displayMode is the value handed to AppCompatDelegate, which
     * the night menu item toggles between 1 and 2.
     */
    private int fontSize, lastBook, displayMode;
    private GridView myGrid;
    /**
     * Created once in onCreate from prefs and reused by the tab and grid click listeners; each
     * write through it is followed by apply.
     */
    private SharedPreferences.Editor me;
    /**
     * Set only by selectTab or by the fallback in onCreateLoader, and always to one of the three
     * BibleContentProvider fields, which is what lets navigateSection compare it by reference.
     */
    private Uri booksUri;
    private TitleCursorAdapter myAdapter;
    private AppCompatActivity act;
    /**
     * Maps the cursor column "nombre" to the view with id ubtyrpLooked in each grid cell; the item
     * click listener reads the title back from that same view.
     */
    private final String[] from = new String[]{"nombre"};
    private final int[] to = new int[]{R.id.ubtyrpLooked};
    private Dialog exitDialog, rateDialog, toolDialog;
    private TitleCursorAdapter.TitleHolder loaderListener;
    private Runnable scrollRunnable;

    /**
     * Called when the loader's data stops being valid. swapCursor(null) detaches the cursor from
     * the adapter and returns it, and it is closed here because nothing else uses it after the
     * swap. The null check covers a reset that comes before onCreate has built the adapter.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> p1) {
		if (myAdapter != null) {
			Cursor cursor=myAdapter.swapCursor(null);
			if(cursor!=null){
				cursor.close();
			}
		}

    }

    /**
     * The 500 ms delay lets the grid take its new cursor before scrolling. position is counted
     * from 1 within the current tab's list: for position 5, item 4 is selected and the grid glides
     * so item 3 sits at the top over 120 ms, leaving one row visible above the selected book. A
     * position of 0 does nothing, which is how selectTab asks for no scroll.
     */
    public void scrollToPositionDelayed(final GridView grid, final int position) {
        if (grid != null) {
            // Only the most recent runnable is kept in scrollRunnable. onPause and onDestroy remove just that
            // one from the grid.
            grid.postDelayed(scrollRunnable = new Runnable() {
					@Override
					public void run() {
						if (position > 0) {
							grid.setSelection(position - 1);
							grid.smoothScrollToPositionFromTop(position - 2, 0, 120); // Mueve 2 ítems más suaves
						}

					}
				}, 500); // Espera 500ms antes de hacer scroll
			}
	}

    /**
     * Each tab stores a different books Uri in booksUri and scrolls toward lastBook. The loader
     * only reads booksUri in onCreateLoader, so callers must call this before initLoader or
     * restartLoader.
     */
    public void selectTab(String _newTab, GridView myGrid) {
        int position = 0;
        // Define a switch statement to handle different tabs
        switch (_newTab) {
            // The first tab is also the default branch, so a saved tab name that matches no case
            // falls back to the list of all books.
            case("gynucqReason"):
            default:
                tabOne.setBackgroundResource(R.drawable.strange_sichem);
                tabTwo.setBackgroundResource(0);
                tabThree.setBackgroundResource(0);
                tabOne.setTextColor(getResources().getColor(R.color.gdefeatLimitet));
                tabTwo.setTextColor(Color.WHITE);
                tabThree.setTextColor(Color.WHITE);
                booksUri = BibleContentProvider.getInstance().booksUri;
                // On the list of all books, lastBook is used unchanged as the scroll position.
                position = lastBook;
                break;
            case("gquencheAmorrh"):
                tabTwo.setBackgroundResource(R.drawable.strange_sichem);
                tabOne.setBackgroundResource(0);
                tabThree.setBackgroundResource(0);
                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(getResources().getColor(R.color.gdefeatLimitet));
                booksUri = BibleContentProvider.getInstance().booksOldUri;
                position = lastBook;
                // Ids above threshold are treated as outside this list, so 0 is passed and no
                // scroll happens; the return skips the second scroll call at the end. Example with
                // threshold 46: lastBook 50 gives no scroll, while lastBook 10 scrolls to position
                // 10.
                if (position > threshold) {
                    scrollToPositionDelayed(myGrid, 0);
                    return;
                }
                break;
            case("jconsentTouch"):
                tabThree.setBackgroundResource(R.drawable.strange_sichem);
                tabTwo.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);
                tabTwo.setTextColor(Color.WHITE);
                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(getResources().getColor(R.color.gdefeatLimitet));
                booksUri = BibleContentProvider.getInstance().booksNewUri;
                position = lastBook;
                // Ids below threshold are treated as outside this list; the others are shifted by
                // threshold. Example with threshold 46: lastBook 50 gives position 4, lastBook 46
                // gives 0, which means no scroll, and lastBook 10 returns early with no scroll.
                if (position < threshold) {
                    scrollToPositionDelayed(myGrid, 0);
                    return;
                } else {
                    position = position - threshold;
                }
                break;
        }
        // Reached by the first tab and by the in-range cases of the other two, so each call to
        // selectTab posts exactly one scroll.
        scrollToPositionDelayed(myGrid, position);
		
    }

    @Override
    public void onLoadFinished(Loader<Cursor> p1, Cursor p2) {

        // A null or already closed cursor is ignored, so the adapter keeps showing what it had.
        if (p2 == null || p2.isClosed()) {
            return;
        }
        // The cursor returned by swapCursor is not closed here; CursorLoader closes the cursors it
        // delivered when it replaces them.
        myAdapter.swapCursor(p2);
    }

    /**
     * Tabs cycle through all, old and new books. "next" moves all → old → new → all, and "prev"
     * goes the other way. The == checks compare instances, and they match because selectTab
     * assigns the same BibleContentProvider fields. performClick runs the full tab listener, which saves
     * the tab, selects it and restarts the loader.
     */
    public void navigateSection(String navi) {
        // Any value other than "next" or "prev", or a booksUri equal to none of the three fields,
        // leaves the tabs unchanged.
        switch (navi) {
            case "next":
                if (booksUri == BibleContentProvider.getInstance().booksUri) {

                    tabTwo.performClick();
                } else if (booksUri == BibleContentProvider.getInstance().booksOldUri) {

                    tabThree.performClick();
                } else if (booksUri == BibleContentProvider.getInstance().booksNewUri) {

                    tabOne.performClick();
                }
                break;
            case "prev":
                if (booksUri == BibleContentProvider.getInstance().booksUri) {

                    tabThree.performClick();
                } else if (booksUri == BibleContentProvider.getInstance().booksOldUri) {

                    tabOne.performClick();
                } else if (booksUri == BibleContentProvider.getInstance().booksNewUri) {

                    tabTwo.performClick();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back keeps the activity open until a dialog
        // button ends it. Each press builds a fresh dialog into exitDialog, which onDestroy later
        // dismisses.
        exitDialog = new Dialog(HomeActivity.this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout innerContainer =(LinearLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.moses_indeed, null);
        Button okButton = innerContainer.findViewById(R.id.yes);
        Button moreButton = innerContainer.findViewById(R.id.more);
        Button cancelButton = innerContainer.findViewById(R.id.no);
        ImageView closeIcon = innerContainer.findViewById(R.id.cruz_de_salir);
        exitDialog.setContentView(innerContainer);
        // The dialog is shown only while the activity is not finishing, since showing a dialog
        // over a finishing activity can fail for lack of a valid window. The listeners are
        // attached after show, which still works because clicks can only arrive later.
        if (act != null) {
            if (!act.isFinishing()) {
                exitDialog.show();
            }
        }
        okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				// Session tracking is stopped before finishAffinity closes this activity and the
				// ones below it in the task.
				settings.trackSession(getApplicationContext(), false);
				finishAffinity();
			}
		});
        // Logs the choice, opens the Uri from a string resource in a viewing app, then stops
        // session tracking and closes the task in the same way as the OK button.
        moreButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				if (analytics != null) {
					analytics.logEvent(appContext, "Exit menu", "Button", "More");
				}
				Intent storeIntent = new Intent(Intent.ACTION_VIEW);
				storeIntent.setData(Uri.parse(getString(R.string.dhostsBreas)));
				startActivity(storeIntent);
				settings.trackSession(getApplicationContext(), false);
				HomeActivity.this.finishAffinity();
			}
		});
        // Cancel and the close icon only dismiss the dialog and leave the activity running.
        cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
        closeIcon.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
			}
		});
    }

    /**
     * Restores saved state from preferences, records the current permission grants and applies the
     * night mode, then, on a launch from the splash or intro screen, counts runs and may schedule
     * the verse alarm and show prompts. The tab is selected before initLoader so onCreateLoader
     * sees the saved tab's Uri; the adapter is built right after initLoader with no cursor and
     * receives one in onLoadFinished.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.przec_certify);
        act = HomeActivity.this;
        // Ad and network setup run only when the BibleApplication flags show they have not
        // happened yet and the device is online.
        if (!BibleApplication.adsReady && settings.isOnline(appContext)) {
            settings.initAds(appContext.getApplicationContext());
        }
        if (!BibleApplication.networkAvailable && settings.isOnline(appContext)) {
            settings.checkNetwork(appContext.getApplicationContext());
        }

        settings.applyWindowStyle(appContext, getWindow());

        tabOne = findViewById(R.id.gynucqReason);
        tabTwo = findViewById(R.id.gquencheAmorrh);
        tabThree = findViewById(R.id.jconsentTouch);

        // parseInt throws NumberFormatException if the resource is not a whole number, which would
        // stop onCreate at this point.
        threshold = Integer.parseInt(appContext.getString(R.string.aseparatBittern));
		
		LinearLayout llRefresh = findViewById(R.id.hbaalimSheave);
		if (threshold<30) {
			llRefresh.setVisibility(View.GONE);
		}
		
        //Reading preferences
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        BibleApplication.userCountry = prefs.getString("mqueenPhase", "DEFAULT");
        // The default is 0. onResume turns it into the scale "1.0f".
        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String _newTab = prefs.getString("lastTab", "gynucqReason");		
		int numRun = prefs.getInt("numRun", 0);
		int isAlarm = prefs.getInt("isAlarm", 0);
        displayMode = prefs.getInt("modType", 1);
        // verTime is read from the default preferences, unlike the keys above that go through
        // prefs, and must be in "hh:mm" form for the alarm scheduling below.
        String vTime = myPrefs.getString("verTime", settings.getDefaultVerseTime());
        pendingExtra = prefs.getString("ExtraData", "");
        int rate_now = prefs.getInt("rateMeNow", 0);
        int rate_tool = prefs.getInt("rateMeTool", 0);

        // The three grant states are copied into the default preferences each time the screen is
        // created, so they reflect the grants at that moment; the overlay value is false below API
        // 23.
        boolean mLocation = EasyPermissions.hasPermissions(act.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean mPhoneState = EasyPermissions.hasPermissions(act.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean mOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext);

        myPrefs.edit().putBoolean("pref_perm_location", mLocation).apply();
        myPrefs.edit().putBoolean("pref_perm_state", mPhoneState).apply();
        myPrefs.edit().putBoolean("pref_perm_overlay", mOverlay).apply();

        // With readAgain false, default values from the pref XML are written only for keys that
        // have never been set.
        PreferenceManager.setDefaultValues(HomeActivity.this, R.xml.pref, false);
        me = prefs.edit();

        // Applying the saved mode before the views are used keeps the screen in the chosen theme;
        // the night menu item changes modType and recreates the activity so this line runs again.
        AppCompatDelegate.setDefaultNightMode(displayMode);

        //Get intent data
        Bundle get = getIntent().getExtras();
        // An extras bundle without "Ref" yields null, which the next check turns into "nulo".
        if (get != null && !get.isEmpty()) {
            reference = get.getString("Ref");
        }
        if (reference == null || reference.isEmpty()) {
            reference = "nulo";
        }

        //Start analytics
        if (analytics != null) {
            analytics.logScreen(HomeActivity.this, "Home");
        }

        if (reference.equals("Splash") || reference.equals("IntroActivity")) {
            // The prefix increment updates the local count before the checks below, so a stored 2
            // becomes 3 here and both the saved and the tested value are 3.
            prefs.edit().putInt("numRun", ++numRun).apply();
			
            ///SET THE TIME HERE
            if (isAlarm == 0 && getResources().getString(R.string.xgrantedCorne).equals("1")) {
                // Example: "07:05" splits into "07" and "05", which parse to 7 and 5 and are
                // passed on as "7:5" with no zero padding.
                String[] timeParts = vTime.split(":");
                int mm = Integer.parseInt(timeParts[1]);
                int hh = Integer.parseInt(timeParts[0]);
                settings.scheduleAlarm(1, hh + ":" + mm, appContext, "day", "vgqenrest.ThirtyeFinding", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }
			
			// While rateMeTool is 0, the tool dialog appears on every even run from the second
			// onward: runs 2, 4, 6 and so on.
			if (rate_tool==0 && numRun>=2 && (numRun%2==0)) {
				toolDialog=settings.showToolDialog(appContext, "tool");
			}
			
            // The rating prompt shows only on the listed run counts, only while rateMeNow is 0,
            // and only when online with analytics set.
            if (rate_now == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) && settings.isOnline(appContext) && reference != null && analytics != null) {
                rateDialog = settings.showRateDialog(appContext, this);
            }
        }
        //Change ActionBarTitle
        ActionBar actBar=getSupportActionBar();
        if (actBar != null) {
            // The inflated layout replaces the default title; its text view also opens the rating
            // dialog when tapped, through the listener set further down.
            View mActionBar = LayoutInflater.from(this).inflate(R.layout.warrio_treasur, null);

            titleView = mActionBar.findViewById(R.id.wgeneratAkyvm);
            actBar.setDisplayShowTitleEnabled(false);
            actBar.setCustomView(mActionBar);
            actBar.setDisplayShowCustomEnabled(true);
			actBar.setElevation(0f);
            titleView.setText(this.getResources().getString(R.string.isingTwinz));

        }
        myGrid = findViewById(R.id.ffeeblenHusba);
        myGrid.setTextFilterEnabled(true);

        myGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        selectTab(_newTab, myGrid);
		
        
        //Init Loader
        LoaderManager.getInstance(act).initLoader(112, null, this);

        //The Adapter
        myAdapter = new TitleCursorAdapter(appContext, R.layout.humbled_raphai, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        myGrid.setAdapter(myAdapter);

        tabOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Animates the grid over 1000 ms while its contents are replaced.
                    settings.animateView(myGrid, 1000);
                    // The order matters: save the tab, then set booksUri through selectTab, then
                    // restart the loader so that onCreateLoader reads the new Uri.
                    me.putString("lastTab", "gynucqReason").apply();
                    selectTab("gynucqReason", myGrid);
                    LoaderManager.getInstance(act).restartLoader(112, null, HomeActivity.this);

                }
            });
        tabTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    settings.animateView(myGrid, 1000);
                    me.putString("lastTab", "gquencheAmorrh").apply();
                    selectTab("gquencheAmorrh", myGrid);
                    LoaderManager.getInstance(act).restartLoader(112, null, HomeActivity.this);

                }
            });
        tabThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    settings.animateView(myGrid, 1000);
                    me.putString("lastTab", "jconsentTouch").apply();
                    selectTab("jconsentTouch", myGrid);
                    LoaderManager.getInstance(act).restartLoader(112, null, HomeActivity.this);

                }
            });

        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, final int position, long id) {
                    // The title is read from the cell's own text view, so the name sent on always
                    // matches what the user tapped.
                    selectedBook = v.findViewById(R.id.ubtyrpLooked);
                    String clickedBook = selectedBook.getText().toString();
                    // For a CursorAdapter the id is the row's _id column, so lastBook and the
                    // "Book" extra hold the book id rather than the grid position; selectTab later
                    // turns that id into a scroll position.
                    me.putInt("lastBook", (int) id);
                    me.apply();

                    // Change Selected book Background color
                    v.setSelected(true);

                    Intent i = new Intent(HomeActivity.this, ChaptersActivity.class);
                    i.putExtra("Book", (int) id);
					i.putExtra("BookName", clickedBook);
                    startActivity(i);
                }
            });
        titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logging and the rating dialog both happen only when analytics is set;
                    // otherwise the tap does nothing.
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Home title", "Click", "Play");
						rateDialog = settings.showRateDialog(appContext, HomeActivity.this);
                    }
                }
            });
        // A right swipe moves to the previous tab and a left swipe to the next, both through
        // navigateSection, which clicks the target tab.
        myGrid.setOnTouchListener(new SwipeTouchListener(HomeActivity.this) {
                @Override
                public void onSwipeRight() {
                    navigateSection("prev");
                }
                @Override
                public void onSwipeLeft() {
                    navigateSection("next");
                }

            });
        settings.initialize(BibleApplication.getAppContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Store and video items are hidden unless their feature flags are enabled, and when
        // displayMode is 2 the night item shows an alternative title; returning true makes the
        // menu visible.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.sinne_written, menu);
        MenuItem item_night = menu.findItem(R.id.menu_night);
        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_video = menu.findItem(R.id.menu_video);
        boolean _canStore = settings.isFeatureEnabled(appContext, "str");
        boolean _canVideo = settings.isFeatureEnabled(appContext, "vid");
        if (!_canStore) {
            item_store.setVisible(false);
        }
        if (!_canVideo) {
            item_video.setVisible(false);
        }
        if (displayMode == 2) {
            item_night.setTitle(getResources().getString(R.string.jvictimPaths));
        }
        return true;
    }
    @Override
    public void onDestroy() {
        // Detaches the adapter and clears its cursor, dismisses every dialog held in a field and
        // removes the pending scroll. Last, "ExtraData" is emptied in the "BiblePreferences" file,
        // opened with MODE_MULTI_PROCESS.
        super.onDestroy();
		settings.setHomeActive(false, this);
		pendingExtra=null;
		if (myGrid!=null){myGrid.setAdapter(null);}
		if (myAdapter!=null){myAdapter.swapCursor(null);}
		if (loaderListener!=null){loaderListener=null;}
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
		if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
		if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        if (myGrid != null) {
            if (scrollRunnable != null){
                myGrid.removeCallbacks(scrollRunnable);
            }
        }      
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most branches only build an intent and leave the launch to the shared startActivity at
        // the end; branches that act directly, such as night mode, rating, store and video, return
        // early. Every path returns true, marking the item as handled, including ids not listed
        // here.
        int id = item.getItemId();

        Intent intent=null;
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(HomeActivity.this, FavoritesActivity.class);
        }
        else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Notes");
            }
            intent = new Intent(HomeActivity.this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Marked");
            }
            intent = new Intent(HomeActivity.this, HighlightedActivity.class);
        } else if (id == R.id.menu_daily) {
			
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
			intent=new Intent(HomeActivity.this, VerseShareActivity.class);
			// Entries are read by index: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse
			// number, 5 chapter number and 7 background, with index 6 left unread. Any parsed
			// entry that is not a whole number throws NumberFormatException.
			ArrayList<String> wDaily=settings.getDailyVerse(appContext);
			// If the list is empty, VerseShareActivity still opens, but without the daily extras.
			if (wDaily.size()>0) {
				int ChapQuant=Integer.parseInt(wDaily.get(0));
				String v_text=wDaily.get(1);
				int b_id =Integer.parseInt(wDaily.get(2));
				String b_name =wDaily.get(3);
				int v_number = Integer.parseInt(wDaily.get(4));
				int c_number = Integer.parseInt(wDaily.get(5));
				int imgBg = Integer.parseInt(wDaily.get(7));

				intent.putExtra("ChapQuant",ChapQuant);
				intent.putExtra("v_text",v_text);
				intent.putExtra("b_name",b_name);
				intent.putExtra("v_number",v_number);
				intent.putExtra("c_number",c_number);
				intent.putExtra("b_id",b_id);
				intent.putExtra("imgBg",imgBg);
				intent.putExtra("from", "daily");
			}
        } else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(HomeActivity.this, VerseShareActivity.class);
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Night");
            }
			// Toggles 2 to 1 and 1 to 2, and any other stored value becomes 1. The mode is applied
			// and saved to modType before recreate, so the rebuilt activity reads the same value
			// in onCreate.
			int nightMode=1;
            if (displayMode == 2) nightMode=1;
			else {
				if (displayMode==1)nightMode=2;
			}
			
			AppCompatDelegate.setDefaultNightMode(nightMode);
				
			displayMode=nightMode;
           
			prefs.edit().putInt("modType", displayMode).apply();
            recreate();
			
			return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Rate Us");
            }
            settings.rateApp(appContext);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.dhostsBreas)));

        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Feedback");
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pzfvtdWizard)});
            send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aforgoTurned) + ": " + getPackageName());
            // The "message/rfc822" type limits the chooser to apps that handle email, and the
            // subject ends with the package name.
            send.setType("message/rfc822");
            intent = Intent.createChooser(send, getResources().getString(R.string.igivinYourse));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(HomeActivity.this, SettingsActivity.class);
        }
		else if (id == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Home menu", "Click", "Remove ads");
			}
			if (getResources().getString(R.string.stpmgSinking).equals("")||getResources().getString(R.string.zkindneWhither).equals("")) return true;
			intent=new Intent(HomeActivity.this, SubscriptionActivity.class);

		}
		else if (id==R.id.menu_share) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Home menu", "Click", "Share app");
                }
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mgivethConceit));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.jforbearEnkind) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
				shareIntent.setType("text/plain");
				intent = Intent.createChooser(shareIntent, getResources().getString(R.string.ybroadWhereu));
		
		} 
		else if (id == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Home menu", "Click", "Store");
			}
			settings.openFeature(appContext,"str");
			return true;
		}
		else if (id == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(appContext, "Home menu", "Click", "Video");
			}
			settings.openFeature(appContext,"vid");
			return true;
		}
		//Nothing to start for other items
        if (intent==null){
            return true;
        }
		startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending scroll so it does not run while the screen is hidden; the next
        // selectTab posts a new one.
        if (myGrid != null) {
            if (scrollRunnable != null) {
                myGrid.removeCallbacks(scrollRunnable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
		
        if (settings.shouldFinish(HomeActivity.this)) {
            // finish does not return early, so the rest of onResume still runs during this call.
            finish();
        }
		
        //Adjust text size
		String _fontSize="1."+fontSize+"f";
		
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(_fontSize));
        // pendingExtra names a screen to open once. Before the launch it is cleared both in memory
        // and in prefs, so a later onResume does not open that screen again; a name that matches
        // no case leaves xintent null and nothing is cleared.
        if (pendingExtra != null && !pendingExtra.equals("")) {
			Intent xintent=null;
            switch (pendingExtra) {
                case "Favorites":
                    xintent= new Intent(appContext, FavoritesActivity.class);
                    break;
                case "Notes":
                    xintent = new Intent(appContext, NotesActivity.class);
                    break;
                case "Daily":
                    xintent=new Intent(appContext, VerseShareActivity.class);
					ArrayList<String> wDaily=settings.getDailyVerse(appContext);
					if (wDaily.size()>0) {
						int ChapQuant=Integer.parseInt(wDaily.get(0));
						String v_text=wDaily.get(1);
						int b_id =Integer.parseInt(wDaily.get(2));
						String b_name =wDaily.get(3);
						int v_number = Integer.parseInt(wDaily.get(4));
						int c_number = Integer.parseInt(wDaily.get(5));
						// Unlike the menu branch, index 6 is parsed here too, so a non-numeric
						// value there throws; this local from also hides the field of the same
						// name inside the block.
						int from=Integer.parseInt(wDaily.get(6));
						int imgBg = Integer.parseInt(wDaily.get(7));

						xintent.putExtra("ChapQuant",ChapQuant);
						xintent.putExtra("v_text",v_text);
						xintent.putExtra("b_name",b_name);
						xintent.putExtra("v_number",v_number);
						xintent.putExtra("c_number",c_number);
						xintent.putExtra("b_id",b_id);
						xintent.putExtra("imgBg",imgBg);
						xintent.putExtra("from", "daily");
					}
                    break;
                case "Random":
                    xintent = new Intent(appContext, VerseShareActivity.class);
                    break;
                case "Settings":
                    xintent = new Intent(appContext, SettingsActivity.class);
                    break;
            }
			if (xintent!=null) {
				pendingExtra = null;			
				prefs.edit().putString("ExtraData", "").apply();
				xintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(xintent);		
			}
		}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the same finish check as onResume, so it is applied each time the activity becomes
        // visible.
        if (settings.shouldFinish(HomeActivity.this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int p1, Bundle p2) {
        // If no tab has set booksUri, the loader falls back to the list of all books.
        if (booksUri == null) {
            booksUri = BibleContentProvider.getInstance().booksUri;
        }
        // Null projection, selection and sort order request all columns and rows in the provider's
        // default order; the adapter needs the "nombre" column, and CursorAdapter needs an _id
        // column.
        return new CursorLoader(act, booksUri, null, null, null, null);
    }	
}
