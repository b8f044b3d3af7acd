/*
 * Shows one chapter of a book as a list of verses and lets the reader mark, favorite, annotate,
 * copy, share, search and listen to them. Verse rows come from a loader with id 112: its cursor is
 * swapped into a VerseCursorAdapter built by createVerseAdapter, and most edits restart that
 * loader so rows are rebuilt from fresh data. Moving to another chapter starts a new
 * ReaderActivity with book, chapter and chapter-count extras. A bottom ad slot tries several ad
 * sources in a chain counted by adStage and ends with a web banner. Speech uses one static,
 * soft-referenced TextToSpeech engine that startSpeech creates on first use.
 */
package roman.catholic.bible.App.qywmacha;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.adapter.VerseCursorAdapter;
import app.adapter.VerseCursorAdapter.VerseHolder;
import dialog.ChapterPicker;
import dialog.NoteDialog;
import dialog.ReaderSettings;
import app.push.BibleLinkMovement;
import app.push.SwipeTouchListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
 * The activity passes itself as the loader callbacks to every initLoader and restartLoader call
 * with id 112, and as the query listener of the search view built in onCreateOptionsMenu.
 */
@SuppressWarnings("deprecation")
public class ReaderActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * bottomBar is hidden and shown by vertical swipes on the list. adContainer receives the AdMob
     * banner and native views, and it is hidden when banners are turned off or already paid for.
     */
    private LinearLayout nativeBannerContainer, bottomBar, adContainer;
    private RelativeLayout loadingLayout;
    /**
     * Holds the listener that startSpeech attaches to the current engine; stopAndReleaseSpeech,
     * onPause and onStop clear this field.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private UtteranceProgressListener utteranceListener;
    private AdView adMobBanner;
    private VerseCursorAdapter verseAdapter;
    private com.google.android.gms.ads.nativead.NativeAd adMobNativeAd;
    private NativeAdLayout nativeAdLayout;
    private WebView bannerWebView;
    private NativeAdView nativeAdView;
    /**
     * Set in getView to the holder of the row built most recently, so it only ever points at one
     * row; onDestroy clears it.
     */
    private VerseHolder rowHolder;
    private TextView titleView, emptyView;
    private ViewGroup rootLayout;
    private Dialog exitDialog;
    private ImageView commentsButton, notesButton, numbersButton, soundButton;
    private ProgressDialog progressDialog;
    /**
     * Shared by getView, the item click handler and onContextItemSelected, so it holds whichever
     * cursor was read last; onDestroy closes it.
     */
    private Cursor currentCursor;
    /**
     * verseNumber is the target verse from the "Ver" extra, and 0 means none. fromDaily is 1 when
     * the screen was opened from the daily verse. adStage starts at 1 and each failed ad attempt
     * adds one; once it passes 6, every ad loader goes straight to the web banner.
     */
    private int chapterNumber,  verseNumber, chapterCount, bookId, fromDaily, bookTotal, bookIndex, adStage = 1;
    /**
     * The colors are read from resources once in onCreate and used by getView and the mark
     * animations. imageBgId is a random background picked at the end of onCreate for the
     * share-as-image screen.
     */
    private int fontSize, textColor, mutedColor, highlightColor, bgColor, accentColor, imageBgId;
    /**
     * referer is "Ver" when navigateChapter opened this screen, which is the only case in which
     * onResume may show an interstitial.
     */
    private String bookName, audioLanguage, audioVoices, referer;
    @SuppressWarnings("FieldCanBeLocal")
    private NativeBannerAd nativeBannerAd;
    /**
     * searchActive blocks speech while the search view is expanded or holds text. needsReload
     * marks a start caused by an orientation change, a restart or a new intent, and it suppresses
     * the interstitial in onResume.
     */
    private boolean showComments, showNotes, showNumbers, searchActive, needsReload;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * The three dialog flags record which singleton dialogs were opened, so the lifecycle methods
     * dismiss only those. ttsReady turns true once an engine finished starting and false after an
     * engine error. pageFailed covers a single web-banner page load.
     */
    private boolean chapterDialogShown, fontDialogShown, notesOpened, purchased, ttsReady, pageFailed;
    /**
     * cursorSize is the verse count of the chapter last queued for speech, and speakVerseIndex is
     * the cursor position that speakChapter resumes from. nightMode holds an AppCompatDelegate
     * mode value, 1 for day and 2 for night.
     */
    private int cursorSize,  speakVerseIndex, nightMode;
    /**
     * columnNames and viewIds are paired by index: the "numero" column binds to the first view id
     * and "texto" to the second, so both arrays must keep the same order and length.
     */
    private final String[] columnNames = {"numero", "texto"};
    private final int[] viewIds = {R.id.chmzdrLooking, R.id.qchildApostle};
    private Menu optionsMenu;
    /**
     * Speech rate and pitch are computed in startSpeech from integer preferences and are cast to
     * float when applied to the engine.
     */
    private double speechRate, pitch;
    /**
     * Queues delayedToast from onNewIntent; onPause and onDestroy remove that Runnable so it
     * cannot fire after the screen has gone.
     */
    private final ChapterHandler chapterHandler = new ChapterHandler(this);
    private Runnable delayedToast;
    private AppCompatActivity hostActivity;

    /**
     * Both callbacks are empty; the listener is only attached to the verse list in onCreate.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }
    };
    private ListView verseList;

    /**
     * Fills the web-banner WebView with a page built from a resource URL, the package name and
     * ".banner.html". It does this only when online and when the layout contains that view;
     * otherwise it does nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (settings.isOnline(this)) {
            bannerWebView = findViewById(R.id.oshipmeWrapp);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // API 19 and later render the banner on a hardware layer, and older devices use a
                // software layer.
                if (Build.VERSION.SDK_INT >= 19) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= 21) {
                    // Third-party cookies per WebView can only be set from API 21 on, so older
                    // devices keep the default.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with http, https or market schemes open outside through
                        // settings.openUrl, except pages ending in ".banner.html", which stay in
                        // the WebView so the banner page itself can load. Returning false for
                        // anything else lets the WebView load it.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://")
                                || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            settings.openUrl(appContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Any load error for this page sets the flag; onPageStarted clears it
                        // again for the next load, so only the latest page decides.
                        pageFailed = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageFailed = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A page that reported an error while loading is hidden but keeps its
                        // layout space, because INVISIBLE is used instead of GONE.
                        if (pageFailed) {
                            bannerWebView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // For a package name p the request goes to the resource base URL followed by
                // "a/p.banner.html", which is why the link filter above lets URLs ending in
                // ".banner.html" through.
                bannerWebView.loadUrl(getResources().getString(R.string.dsellumAlways) + "a/"
                        + getPackageName() + ".banner.html");
            }
        }
    }
    /**
     * Static, so one engine is shared by every ReaderActivity instance. The soft reference can be
     * cleared by the garbage collector, which is why every use checks both the reference and get()
     * for null.
     */
    private static SoftReference<TextToSpeech> speechRef;

    /**
     * Stops and shuts down the shared engine and drops the reference, so the next startSpeech
     * builds a new engine. It also forgets the utterance listener and puts the speaker icon back
     * to its idle tint.
     */
    private void stopAndReleaseSpeech() {
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
            speechRef.get().shutdown();
            speechRef = null;
        }
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
    }

    /**
     * Loads an AdMob banner into adContainer while adStage is at most 6. If ads are not
     * initialized or the container is missing, it passes to the Facebook native banner without
     * counting a stage; once adStage is above 6, it shows the web banner instead.
     */
    private void loadAdmobBanner() {
        if (adStage <= 6) {
            if (BibleApplication.adsInitialized && (adContainer != null)) {
                adMobBanner = new AdView(appContext);
                // The banner size comes from settings.getAdSize for this activity, and the unit id
                // comes from a string resource.
                adMobBanner.setAdSize(settings.getAdSize(appContext, hostActivity));
                adMobBanner.setAdUnitId(getString(R.string.ztoldPunishe));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                if (BibleApplication.lastLocation != null)
                    builder.setLocation(BibleApplication.lastLocation);                       // Location
                // The view is added to the container before the request, so a loaded ad shows at
                // once; on failure the listener removes the same view again.
                adContainer.addView(adMobBanner);
                adMobBanner.loadAd(builder.build());
                adMobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adContainer.removeView(adMobBanner);
                        analytics.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
                        advanceAdStage();
                        loadFacebookNativeBanner();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookNativeBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adStage <= 6) {
            if (BibleApplication.adsInitialized && (adContainer != null)) {
                if (settings.getNativeAdType(appContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.ipillarsHardene));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // isDestroyed exists only from API 17, so older devices count the
                            // activity as alive and rely on the isFinishing and
                            // isChangingConfigurations checks.
                            boolean activityAlive = Build.VERSION.SDK_INT >= 17
                                    ? !isDestroyed()
                                    : true;
                            if (activityAlive && !isFinishing() && !isChangingConfigurations()) {
                                // Only one native ad is kept: the previous one is destroyed before
                                // the new one replaces it, and onDestroy and onStop destroy the
                                // last one.
                                if (adMobNativeAd != null)
                                    adMobNativeAd.destroy();
                                adMobNativeAd = nativeAd;
                                nativeAdView = (NativeAdView) getLayoutInflater().inflate(
                                        R.layout.philipp_stead, null);
                                settings.populateNativeAdView(nativeAd, nativeAdView, false);
                                adContainer.removeAllViews();
                                adContainer.addView(nativeAdView);
                            } else {
                                // An ad that arrives after the activity began to finish or to
                                // change configuration is destroyed instead of being shown.
                                nativeAd.destroy();
                            }
                        }
                    });
                    // Video creatives in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    if(BibleApplication.lastLocation != null)
                        adRequest.setLocation(BibleApplication.lastLocation);                   // Location
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }
    
                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }
    
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed native ad removes its view, counts one stage and moves on
                            // to the AdMob banner.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                            advanceAdStage();
                            loadAdmobBanner();
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                // Without initialized ads or a container, one stage is counted before the Facebook
                // native banner is tried, so the chain cannot loop between these two forever.
                advanceAdStage();
                loadFacebookNativeBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Flips one display option and persists it: 1 is commentary, 2 is notes and 3 is verse
     * numbers. Each flip swaps the matching button tint and menu title. Afterwards the list gets a
     * new adapter built with the current flags, and the loader is restarted to fill it.
     */
    private void toggleDisplayOption(int uiState) {
        emptyView.setVisibility(View.GONE);
        MenuItem iComen = null, iNote = null, iNumber = null;
        if (optionsMenu != null) {
            iComen = optionsMenu.findItem(R.id.comen);
            iNote = optionsMenu.findItem(R.id.note);
            iNumber = optionsMenu.findItem(R.id.numbers);
        }
        switch(uiState) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.sliftDismaye));
                    if (iComen != null)
                        iComen.setTitle(getResources().getString(R.string.gdreamEleven));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                    if (iComen != null)
                        iComen.setTitle(getResources().getString(R.string.iegyptiXhyiw));
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;

            case 2:
                // Notes can only be toggled when the notes cursor has at least one row. With none,
                // a message is shown and showNotes is left unchanged, but the adapter is still
                // rebuilt below.
                if (dbHelper.getNotesCursor().getCount() == 0) {
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.ikinsmeWilli)),
                            "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.sliftDismaye));
                        if (iNote != null)
                            iNote.setTitle(getResources().getString(R.string.acleanPurpose));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                        if (iNote != null)
                            iNote.setTitle(getResources().getString(R.string.zhaphsibQakz));
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;

            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.sliftDismaye));
                    if (iNumber != null)
                        iNumber.setTitle(getResources().getString(R.string.ihadstSuffer));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                    if (iNumber != null)
                        iNumber.setTitle(getResources().getString(R.string.jcorruptStood));
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // createVerseAdapter returns an adapter with no filter provider, so the search provider
        // set up in onCreate is carried over from the old adapter before it is replaced.
        FilterQueryProvider searchFilter = verseAdapter.getFilterQueryProvider();
        verseList.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));
        verseAdapter.setFilterQueryProvider(searchFilter);
        // The new adapter starts with no cursor; restarting loader 112 delivers one through
        // onLoadFinished.
        androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
        settings.animateList(verseList, 650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Counts one failed or skipped ad attempt; the three ad loaders give up and show the web
     * banner once this passes 6.
     */
    private void advanceAdStage() {
        adStage++;
    }

    /**
     * Silences the engine but keeps it alive, so ttsReady stays set and the next play can speak at
     * once without starting a new engine.
     */
    private void stopSpeaking() {
        if (speechRef != null && speechRef.get() != null)
            speechRef.get().stop();
    }

    @SuppressWarnings( "deprecation" )
    private void startSpeech(final int speechType, final String verseText, final String verseNumber) {
        progressDialog = new ProgressDialog(appContext);
        // An empty or null verse number gives the chapter title to the progress dialog, and any
        // other value gives the single-verse title.
        progressDialog.setTitle((verseNumber == null || verseNumber.equals(""))
                ? getResources().getString(R.string.kentertaXzerw)
                : getResources().getString(R.string.turiasBreth));
        progressDialog.setMessage(getResources().getString(R.string.zdangerIwcz));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The dialog is only shown while the host activity is not finishing, since showing it on a
        // finishing activity can fail.
        if (hostActivity != null && !hostActivity.isFinishing())
            progressDialog.show();
        // This local prefs hides the prefs field inside startSpeech and reads the default shared
        // preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = prefs.getString("pref_audio_lang", getString(R.string.kjectaJonat));
        audioVoices = prefs.getString("pref_audio_voices", null);
        speechRate = prefs.getInt("pref_audio_speed", 0);
        pitch = prefs.getInt("pref_audio_voice", 0);
        // A stored value of 0 means unset and gives rate 1.1 and pitch 0.8; any other value is
        // divided by ten. For example, a speed of 15 gives rate 1.5, and a voice value of 12 gives
        // pitch 1.2.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        pitch = (pitch == 0) ? 0.8 : (float) pitch / 10;
        TextToSpeech.OnInitListener speechInitListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Runs once the engine has started. It sets the language, pitch and rate, then an
                // optional saved voice, marks the engine as ready and only then dispatches to
                // speakChapter or speakVerse.
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (speechRef != null && speechRef.get() != null) {
                            speechRef.get().setLanguage(new Locale(audioLanguage));
                            speechRef.get().setPitch((float) pitch);
                            speechRef.get().setSpeechRate((float) speechRate);
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (audioVoices != null) {
                                // The saved voice is a ";"-separated record: name, a locale such
                                // as "en_US", quality, latency, a network-required flag and a
                                // bracketed feature list. For "v1;en_US;400;200;false;[a,b]" the
                                // locale is en/US, the features are {a, b}, and quality 400 and
                                // latency 200 go to the Voice constructor.
                                if  (audioVoices.contains(";") && audioVoices.length() > 1) {
                                    String[] voiceData = audioVoices.split(";");
                                    if (voiceData.length > 1) {
                                        String[] localeParts = voiceData[1].split("_");
                                        // The first and last characters of the sixth field are cut
                                        // off as brackets before the rest is split on commas, so
                                        // this field must be at least two characters long.
                                        String[] clean = voiceData[5].substring(1, voiceData[5].length() - 1).split(",");
                                        Set<String> ft = new HashSet<>(Arrays.asList(clean));
                                        // "female" contains "male", so "male" is only added when
                                        // "female" is absent; for example "voice-female" gets the
                                        // "female" tag and "voice-male" gets "male".
                                        if (voiceData[0].contains("male") && !voiceData[0].contains("female")) {
                                            ft.add("male");
                                        } else if (voiceData[0].contains("female")) {
                                            ft.add("female");
                                        }
                                        Voice regionalVoice = new Voice(voiceData[0], new Locale(localeParts[0], localeParts[1]),
                                                Integer.parseInt(voiceData[2]), Integer.parseInt(voiceData[3]),
                                                Boolean.parseBoolean(voiceData[4]), ft);
                                        if (speechRef != null && speechRef.get() != null)
                                            speechRef.get().setVoice(regionalVoice);
                                    }
                                }
                            }
                        }
                        // ttsReady is set before dispatching, so a speak call made inside this
                        // callback passes its own ttsReady check.
                        ttsReady = true;
                        switch (speechType) {
                            case 1:
                                speakChapter(verseAdapter.getCursor());
                                break;
                            case 2:
                                speakVerse(verseText, verseNumber);
                                break;
                            default:
                                progressDialog.dismiss();
                                break;
                        }
                    } catch (NullPointerException ignored) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(hostActivity, getResources().getStringArray(R.array.jpossesVictims)[0],
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        // The engine is built on the application context with an explicitly named engine package.
        // The listener above runs once the engine finishes starting. An earlier engine is shut down.
        if (speechRef != null && speechRef.get() != null) speechRef.get().shutdown();
        speechRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), speechInitListener,
                "com.google.android.tts"));
        if (speechRef.get() != null) {
            // Each utterance id drives progress: "Chapter" advances speakVerseIndex, "Verse" ends
            // a single-verse reading, and "Header" and "Silence" only close the progress dialog.
            speechRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {

                @Override
                public void onStart(String utteranceId) {
                    // The progress dialog closes as soon as any utterance starts playing,
                    // including the header and silences.
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart (String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    // Each finished chapter verse moves speakVerseIndex on by one until it equals
                    // cursorSize; headers and pauses leave it. A verse utterance, or reaching
                    // cursorSize, resets it to 0 and restores the speaker icon.
                    progressDialog.dismiss();
                    if (speakVerseIndex != cursorSize && !utteranceId.equals("Verse")) {
                        if (utteranceId.equals("Chapter")) speakVerseIndex++;
                    } else {
                        verseList.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        speakVerseIndex = 0;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An error discards the resume position and forces a new engine on the next
                    // play, because ttsReady is cleared and the play handlers then call
                    // startSpeech.
                    speakVerseIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(hostActivity, getResources().getStringArray(R.array.jpossesVictims)[0],
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private HashMap<String, String> utteranceParams (String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, value);
        return params;
    }

    /**
     * Loads a Facebook native banner into nativeAdLayout while adStage is at most 6 and the ad
     * SDK, readiness flag and container allow it. Otherwise it counts a stage and tries the AdMob
     * native ad; above stage 6 it shows the web banner instead.
     */
    private void loadFacebookNativeBanner() {
        if (adStage <= 6) {
            if (settings.canShowFacebookAds(this) && (BibleApplication.adsReady) && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(appContext, getString(R.string.jtwcmaAccomp));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On error the native container is removed, one stage is counted and the
                        // AdMob native ad is tried next.
                        analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeBannerContainer);
                        advanceAdStage();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeBannerAd != null) {
                            // Any earlier view registration is dropped before the new layout is
                            // registered for interaction below.
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.kwaterNazar);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(ReaderActivity.this);
                                nativeBannerContainer = (LinearLayout) inflater.inflate(R.layout.sanctua_exceed, nativeAdLayout, false);
                            }
                            // If the layout lacks nativeAdLayout, no container is inflated here
                            // and the ad stays loaded but is not shown.
                            if (nativeBannerContainer != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeBannerContainer);
                                MediaView nativeAdMedia = nativeBannerContainer.findViewById(R.id.pphilisBreadt);
                                TextView nativeAdTitle = nativeBannerContainer.findViewById(R.id.kvanitieBreasts);
                                TextView nativeAdSocialContext = nativeBannerContainer.findViewById(R.id.gposteTomcn);
                                @SuppressWarnings( "deprecation") Button nativeAdCallToAction = nativeBannerContainer.findViewById(R.id.pcrucifSelmai);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdSocialContext.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                // The ad choices icon is rebuilt each time: the holder is emptied
                                // first so that repeated loads never stack icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.mvillageOcbuz);
                                AdOptionsView adOptionsView = new AdOptionsView(ReaderActivity.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(appContext, R.color.tamadaStrait));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Only these four views, the media, title, body and
                                // call-to-action, react to taps as ad clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdSocialContext);
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(nativeBannerContainer, nativeAdMedia, clickableViews);
                            }
                        } else {
                            // If the ad object is null when the load callback fires, the AdMob
                            // native ad is tried without counting a stage.
                            analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeBannerContainer);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                advanceAdStage();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * A plain Handler with no reference to the activity; it only queues Runnables such as
     * delayedToast on the thread that created it.
     */
    private static class ChapterHandler extends Handler {
        @SuppressWarnings("SameParameterValue")
        public ChapterHandler(ReaderActivity activity) {
            WeakReference<ReaderActivity> weakReference = new WeakReference<>(activity);
        }
    }

    /**
     * Queues the chapter for speech starting at cursor position speakVerseIndex. From the start,
     * it first speaks "bookName chapterNumber" followed by one second of silence. Each verse
     * queues its subheading, if any, with 900 ms of silence, then its text with id "Chapter" and
     * 800 ms of silence.
     */
    private void speakChapter(Cursor chapterCursor) {
        if (analytics != null)
            analytics.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        // Speech is refused while searching, because the adapter cursor then holds search results
        // instead of the whole chapter; the else branch shows the error message.
        if (ttsReady && !searchActive) {
            if (speechRef != null && speechRef.get() != null) {
                int currentVerseNumber;
                String vTitle, verseNumberText, verseText;
                HashMap<String, String> renderTitle = utteranceParams("Header");
                HashMap<String, String> renderChapter = utteranceParams("Chapter");
                HashMap<String, String> silence = utteranceParams("Silence");
                if (settings.isSpeechTipEnabled(appContext))
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.igentlGrace)),
                            "SHORT", 4);
                // The speaker icon takes the "speaking" tint here; onDone and the stop handlers
                // put it back to the idle tint.
                soundButton.setColorFilter(getResources().getColor(R.color.mstirredSusan));
                // The book and chapter header is only spoken when reading starts from the first
                // verse, not when it resumes mid-chapter.
                if (speakVerseIndex == 0) {
                    speechRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, renderTitle);
                    speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silence);
                }
                if (chapterCursor != null && !chapterCursor.isClosed()) {
                    // cursorSize is refreshed each time so onDone can tell when the last verse
                    // finished. For example, with 20 verses and speakVerseIndex 5,
                    // moveToPosition(5) resumes at the sixth verse, and after 15 more verses the
                    // index reaches 20.
                    cursorSize = chapterCursor.getCount();
                    if (chapterCursor.moveToPosition(speakVerseIndex)) {
                        do {
                            verseNumberText = chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("numero"));
                            // The "numero" column must hold an integer, because it keys the
                            // subheading lookup together with bookIndex and chapterNumber.
                            currentVerseNumber = Integer.parseInt(verseNumberText);
                            vTitle = dbHelper.getSubheading(bookIndex, chapterNumber, currentVerseNumber);
                            if (vTitle != null && !vTitle.equals("")) {
                                speechRef.get().speak(vTitle, TextToSpeech.QUEUE_ADD, null);
                                speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silence);
                            }
                            verseText = chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("texto"));
                            if (verseText != null && !verseText.equals("")) {
                                speechRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, renderChapter);
                                speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silence);
                            }
                        } while (chapterCursor.moveToNext());
                    }
                    speechRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, renderChapter);
                }
            }
        } else
            Toast.makeText(hostActivity, getResources().getStringArray(R.array.jpossesVictims)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * Speaks one verse, for example "bookName 3 16" as the header, then one second of silence, the
     * optional subheading with 900 ms of silence, and the verse text. It needs a ready engine and
     * no active search; otherwise it shows the error message.
     */
    public void speakVerse(String verseText, String verseNumber){
        if (ttsReady && !searchActive && (speechRef != null && speechRef.get() != null)) {
            HashMap<String, String> renderTitle = utteranceParams("Header");
            HashMap<String, String> renderVerse = utteranceParams("Verse");
            HashMap<String, String> silence = utteranceParams("Silence");
            if (settings.isSpeechTipEnabled(appContext))
                settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.igentlGrace)),
                        "SHORT", 4);
            soundButton.setColorFilter(getResources().getColor(R.color.mstirredSusan));
            speechRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, renderTitle);
            speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silence);
            // verseNumber must parse as an integer, because it keys the subheading lookup.
            String speechTitle = dbHelper.getSubheading(bookIndex, chapterNumber, Integer.parseInt(verseNumber));
            if (speechTitle != null && !speechTitle.equals("")) {
                speechRef.get().speak(speechTitle, TextToSpeech.QUEUE_ADD, null);
                speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silence);
            }
            // The verse is queued with id "Verse", so when it finishes onDone resets
            // speakVerseIndex and restores the speaker icon.
            speechRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, renderVerse);
            speechRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, renderVerse);
        } else {
            Toast.makeText(hostActivity, getResources().getStringArray(R.array.jpossesVictims)[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            verseAdapter.swapCursor(data);
        }
    }

    /**
     * The three flags are captured when the adapter is created, so toggleDisplayOption builds a
     * new adapter after any change. getView also reads the matching fields, and a line is shown
     * only when both the field and the captured flag allow it.
     */
    public VerseCursorAdapter createVerseAdapter(final boolean showComment, final boolean showNote, final boolean showNumbers) {
        // The adapter starts with no cursor and binds columnNames to viewIds; the loader supplies
        // the cursor later.
        return new VerseCursorAdapter(appContext, R.layout.touchi_peaceab, null,
                columnNames, viewIds, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView positions this cursor on the row's item, so the "mark" and "bis"
                // reads below refer to the same verse.
                currentCursor = getCursor();
                final View row = super.getView(position, convertView, parent);
                rowHolder = (VerseHolder) row.getTag();
                TextView verseText = rowHolder.textPrimary, verseNum = rowHolder.verseNumber;
                final TextView verseComen = rowHolder.textSecondary, verseNote = rowHolder.textTertiary;
                TextView chapterTitle = rowHolder.chapterNumber;
                ImageView iFirst = rowHolder.iconFirst, iSecond = rowHolder.iconSecond;
                // The bound verse text is read back from the view and parsed as HTML, so markup
                // stored in the "texto" column renders as styled text.
                final String vText = String.valueOf(verseText.getText());
                verseText.setText(Html.fromHtml(vText));                    // Parse verse text;
                iFirst.setColorFilter(appContext.getResources().getColor(R.color.tamadaStrait));
                iSecond.setColorFilter(appContext.getResources().getColor(R.color.sqrmhbBhzsi));
                // "mark" is "0" for an unmarked verse, and any other value is a mark id turned
                // into a background color below. "bis" equal to "1" shows the verse in italics.
                String verseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String verseBis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                String verseComenTxt, titleTxt, vTextLess, verseNoteText;
                // vInt is the displayed verse number, which keys subheadings, commentary and
                // notes, while vReal is the adapter row id passed to the note dialog.
                final int vInt = Integer.parseInt(verseNum.getText().toString()), vReal = (int) verseAdapter.getItemId(position);
                // Subheadings appear only when this resource flag is "1" and the lookup returns
                // text; otherwise the title view is removed from the layout.
                if (appContext.getResources().getString(R.string.amayestDesir).equals("1")) {
                    titleTxt = dbHelper.getSubheading(bookIndex, chapterNumber, vInt);
                    if (titleTxt != null) {
                        chapterTitle.setVisibility(View.VISIBLE);
                        chapterTitle.setText(titleTxt);
                    } else
                        chapterTitle.setVisibility(View.GONE);
                } else {
                    chapterTitle.setVisibility(View.GONE);
                }
                // A recycled row keeps no commentary or note of the verse it showed before.
                verseComen.setText("");
                verseNote.setText("");
                // Commentary needs the resource flag set to "1", both commentary flags true and a
                // non-null lookup result; clickable links are enabled before the HTML text is set.
                if (appContext.getResources().getString(R.string.ecephasRetur).equals("1") && showComment) {
                    verseComen.setMovementMethod(BibleLinkMovement.getInstance());        // Allow links to be clickable
                    verseComenTxt = dbHelper.getComment(bookIndex, chapterNumber, vInt);
                    if (verseComenTxt != null && showComments) {
                        verseComen.setVisibility(View.VISIBLE);
                        verseComen.setText(Html.fromHtml(verseComenTxt));                 // Parse html
                    } else
                        verseComen.setVisibility(View.GONE);
                }
                else
                    verseComen.setVisibility(View.GONE);

                if (appContext.getResources().getString(R.string.kstonesCause).equals("1") && showNote) {
                    verseNoteText = dbHelper.getNoteText(bookIndex, chapterNumber, vInt);
                    if (verseNoteText != null && showNotes) {
                        verseNote.setVisibility(View.VISIBLE);
                        // Only the part of the stored note before the first "|" is displayed; for
                        // example "Read slowly|extra" shows "Read slowly".
                        String[] nText = verseNoteText.split("\\|");
                        vTextLess = nText[0];
                        verseNote.setText(vTextLess);
                    } else
                        verseNote.setVisibility(View.GONE);
                }
                else
                    verseNote.setVisibility(View.GONE);

                // When the screen was opened from the daily verse, the target verse without a mark
                // is drawn in inverted colors: highlight background, background-colored text and
                // accent number.
                if (fromDaily == 1 && vInt == verseNumber && verseMark.equals("0")) {
                    row.setBackgroundColor(highlightColor);
                    verseText.setTextColor(bgColor);
                    verseNum.setTextColor(accentColor);
                    iFirst.setColorFilter(accentColor);
                    chapterTitle.setTextColor(accentColor);
                    iSecond.setColorFilter(appContext.getResources().getColor(R.color.obasestFoot));
                } else {
                    row.setBackgroundColor(bgColor);
                    verseText.setTextColor(textColor);
                    verseNum.setTextColor(highlightColor);
                    iFirst.setColorFilter(highlightColor);
                    chapterTitle.setTextColor(mutedColor);
                    iSecond.setColorFilter(appContext.getResources().getColor(R.color.sqrmhbBhzsi));
                    // A non-zero mark id gives the background through settings.getColorName and
                    // getColorByName. In night mode (2), the number, title and icons switch to
                    // fixed colors on top of it.
                    int vMark = Integer.parseInt(verseMark);
                    if (!verseMark.equals("0")) {
                        row.setBackgroundColor(settings.getColorByName(appContext, settings.getColorName(vMark)));
                        if (nightMode == 2) {
                            chapterTitle.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                            iSecond.setColorFilter(appContext.getResources().getColor(R.color.mstirredSusan));
                            iFirst.setColorFilter(appContext.getResources().getColor(R.color.gdefeatLimitet));
                            verseNum.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
                        }
                    } else
                        row.setBackgroundColor((vInt == verseNumber)
                                ? getResources().getColor(R.color.gxapyBndgh)
                                : bgColor);
                }
                if (verseBis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }
                // The number is hidden only when both the field and the captured flag are false;
                // it keeps a width of 10 dp, so the verse text keeps an indent.
                if (!ReaderActivity.this.showNumbers && !showNumbers) {
                    verseNum.setWidth(settings.dpToPx(appContext, 10));
                    verseNum.setVisibility(View.INVISIBLE);
                }
                verseNote.setOnClickListener(new View.OnClickListener() {     // Run note reader
                    @Override
                    public void onClick(View v) {
                        // The note dialog receives the row id vReal, not the displayed verse
                        // number.
                        NoteDialog.INSTANCE.show(appContext, vReal, 0);
                        notesOpened = true;
                    }
                });
                iFirst.setOnClickListener(new View.OnClickListener() {    // Show context menu
                    @Override
                    public void onClick(View v) {
                        // The first icon opens the same context menu as a long press, because the
                        // list was registered for context menus in onCreate.
                        openContextMenu(v);
                    }
                });
                iSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Facebook share quote is built from the book, chapter, displayed
                        // verse number and the original HTML text captured before parsing.
                        String vSending = settings.buildShareText(appContext, "FB", bookName,
                                String.valueOf(chapterNumber), String.valueOf(vInt), vText);
                        if (analytics != null)
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(vSending)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                                        getPackageName()))
                                .build();
                        new com.facebook.share.widget.ShareDialog(ReaderActivity.this).show(content);
                    }
                });
                return row;
            }
        };
    }

    /**
     * Opens the previous ("prev") or next ("next") chapter as a new ReaderActivity with Referer
     * "Ver", first stopping speech and saving the target chapter under "last" plus the book name.
     * It crosses book boundaries and returns without doing anything at the first chapter of book 1
     * or past bookTotal.
     */
    public void navigateChapter(String navigation) {
        String eBook, eChapter;
        Intent intent;
        int nextChapterCount = 1;
        // A color sheet left open is closed first, so that it does not outlive the screen being
        // left.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (navigation) {
            case "prev":
                stopSpeaking();
                if (chapterNumber != 1) {
                    prefs.edit().putString("last" + bookName, String.valueOf(chapterNumber - 1)).apply();
                    intent = new Intent(this, ReaderActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    // A screen opened from the daily verse is finished instead of being kept on
                    // the back stack.
                    if (fromDaily != 0)
                        finish();
                    startActivity(intent);
                } else {
                    // At chapter 1 the previous book's last chapter opens. For example, from book
                    // 5 chapter 1, if book 4 has 34 chapters, the new screen gets Book 4, Chap 34
                    // and ChapQuant 34.
                    if (bookId - 1 == 0)
                        return;
                    else {
                        eBook = dbHelper.getBookNameById(bookId - 1);
                        eChapter = String.valueOf(dbHelper.getChapterCount(bookId - 1));
                    }
                    prefs.edit().putString("last" + eBook, eChapter).apply();
                    intent = new Intent(this, ReaderActivity.class);
                    intent.putExtra("Book", bookId - 1);
                    intent.putExtra("Chap", Integer.parseInt(eChapter));
                    intent.putExtra("ChapQuant", Integer.parseInt(eChapter));
                    intent.putExtra("BookName", eBook);
                    intent.putExtra("Referer", "Ver");
                    if (fromDaily != 0)
                        finish();
                    startActivity(intent);
                }
                // Both "prev" branches share this transition; each "next" branch sets its own.
                overridePendingTransition(R.anim.myself_greet, R.anim.answe_certain);
                break;
            case "next":
                stopSpeaking();
                if (chapterNumber != chapterCount) {
                    prefs.edit().putString("last" + bookName, String.valueOf(chapterNumber + 1)).apply();
                    intent = new Intent(this, ReaderActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (fromDaily != 0)
                        finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.becaus_opposit, R.anim.altar_beseech);
                } else {
                    // At the last chapter the next book opens at chapter 1, unless bookId + 1
                    // exceeds bookTotal. Because bookTotal defaults to 0 when the preference is
                    // missing, moving forward past a book then stops.
                    if (bookId + 1 > bookTotal)
                        return;
                    else {
                        eBook = dbHelper.getBookNameById(bookId + 1);
                        eChapter = "1";
                        // nextChapterCount holds the next book's chapter count, which becomes the new screen's
                        // ChapQuant.
                        nextChapterCount = dbHelper.getChapterCount(bookId + 1);
                    }
                    prefs.edit().putString("last" + eBook, eChapter).apply();
                    intent = new Intent(this, ReaderActivity.class);
                    intent.putExtra("Book", bookId + 1);
                    intent.putExtra("Chap", Integer.parseInt(eChapter));
                    intent.putExtra("ChapQuant", nextChapterCount);
                    intent.putExtra("BookName", eBook);
                    intent.putExtra("Referer", "Ver");
                    if (fromDaily != 0)
                        finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.becaus_opposit, R.anim.altar_beseech);
                }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // The last cursor provided to the adapter is about to be closed,
        // so the adapter must stop using it.
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        stopAndReleaseSpeech();
        BibleApplication.backPressCount++;
        if (BibleApplication.backPressCount >= 10) {                // Show exit dialog.
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout exitLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.moses_indeed, null);
            Button okExit = exitLayout.findViewById(R.id.yes );
            Button okMore= exitLayout.findViewById(R.id.more );
            Button okNo= exitLayout.findViewById(R.id.no );
            exitDialog.setContentView(exitLayout);
            if (hostActivity != null && !hostActivity.isFinishing())
                exitDialog.show();
            // Listen positive response
            okExit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    BibleApplication.backPressCount = 0; // reset counter
                    BibleApplication.readerInForeground = false;
                    settings.trackSession(getApplicationContext(), false);
                    // Ends the session tracking and finishes every activity of this task below and
                    // including this one.
                    finishAffinity();
                }
            });
            // Open the link, then exit
            okMore.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    BibleApplication.backPressCount = 0; // reset counter
                    if (analytics != null)
                        analytics.logEvent(appContext, "Exit menu", "Button", "More");
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                    linkIntent.setData(Uri.parse(getString(R.string.dhostsBreas)));
                    startActivity(linkIntent);
                    settings.trackSession(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // Listen cancel action
            okNo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    BibleApplication.backPressCount = 0; // reset counter
                    exitDialog.dismiss();
                    // Choosing no carries out the normal back action that the dialog held back.
                    ReaderActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.id is the adapter row id, used as the database verse id, and info.position is the
        // row's position in the list.
        final int id = (int) info.id, position = info.position;
        currentCursor = verseAdapter.getCursor();
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout selectedRow = (LinearLayout) info.targetView;
            final VerseHolder holder = (VerseHolder) selectedRow.getTag();
            final TextView verseNumView = holder.verseNumber, verseTextView = holder.textPrimary,
                    verseComenView = holder.textSecondary, verseNoteView = holder.textTertiary;
            // Three share texts are built up front from the same verse data, in the formats "FB",
            // "Other" and "WA", for the different share targets below.
            String verseId = String.valueOf(id), verseNumText = String.valueOf(verseNumView.getText()),
                    verseText = String.valueOf(verseTextView.getText()),
                    verseComenText = String.valueOf(verseComenView.getText()),
                    verseNoteText = String.valueOf(verseNoteView.getText()),
                    vSendingFacebook = settings.buildShareText(appContext, "FB", bookName,
                            String.valueOf(chapterNumber), verseNumText, verseText),
                    vSendingOther= settings.buildShareText(appContext, "Other", bookName,
                            String.valueOf(chapterNumber), verseNumText, verseText),
                    vSendingWA = settings.buildShareText(appContext, "WA", bookName,
                            String.valueOf(chapterNumber), verseNumText, verseText);
            switch (item.getItemId()) {
                case R.id.fav:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");
                    // toggleFavorite's result picks the message: true shows one text and false the
                    // other.
                    if (dbHelper.toggleFavorite(verseId))
                        settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.vzealousBroke)),
                                "SHORT", 1);
                    else
                        settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.eachitoAnsweri)),
                                "SHORT", 1);
                    androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this); // Refresh data in list
                    return true;
                case R.id.mark:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Mark");
                    // getView always gives a row a solid background color, so the background is a
                    // ColorDrawable and its color is the starting point of the animation.
                    ColorDrawable cd = (ColorDrawable) selectedRow.getBackground(); // Obtain current background color
                    int previousColor = cd.getColor(); // Get color as int
                    currentCursor.moveToPosition(position);
                    // An unmarked verse ("0") opens the color sheet; a marked one is cleared with
                    // mark 0 and fades back to the page background over 300 ms.
                    if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0"))
                        showColorSheet(verseId, position, previousColor, verseNumText, verseText);
                    else {
                        dbHelper.toggleMark(verseId, 0);
                        settings.animateBackground(appContext, selectedRow, previousColor, bgColor, 300, 0);
                        settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.dpunisFurni)),
                                "SHORT", 3);
                    }
                    androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this); // Refresh data in list
                    return true;
                case R.id.listen:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Listen");
                    // Acts as a toggle: while the engine is speaking it stops; otherwise it speaks
                    // the verse, starting a new engine first when none is ready.
                    if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
                        speechRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                    } else
                        if (ttsReady)
                            speakVerse(verseText, verseNumText);
                        else
                            startSpeech(2, verseText, verseNumText);
                    return true;
                case R.id.note:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Notes");
                    NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 0);
                    notesOpened = true;
                    return true;
                // Item 7777 is not in the menu resource; onCreateContextMenu adds it only when the
                // row shows a note, and it copies that note text.
                case 7777:
                    @SuppressWarnings( "deprecation" ) ClipboardManager clipDropNotes = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if(clipDropNotes != null) {
                        ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNoteText);
                        clipDropNotes.setPrimaryClip(clipData);
                        settings.showMessage(appContext, rootLayout,
                                String.valueOf(getResources().getText(R.string.nbanaiaPlease)), "SHORT", 0);
                    }
                    return true;
                case R.id.whats:
                    // Sharing to the chat app is only tried when settings reports it installed,
                    // and a missing target activity is ignored.
                    if (settings.isWhatsAppInstalled(appContext)) {
                        try {
                            if (analytics != null)
                                analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, vSendingWA);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                    return true;
                case R.id.share:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gfooliWrfmh));
                    share.putExtra(Intent.EXTRA_TEXT, vSendingOther);
                    share.setType("text/plain");
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.gprovenTaphnes)));
                    return true;
                case R.id.face:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(vSendingFacebook)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                                    getPackageName()))
                            .build();
                    new com.facebook.share.widget.ShareDialog(this).show(content);
                    return true;
                case R.id.copy:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                    @SuppressWarnings( "deprecation" ) ClipboardManager clipDrop = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if(clipDrop != null) {
                        ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), vSendingOther);
                        clipDrop.setPrimaryClip(clipData);
                        settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                                "SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
                    // Commentary is copied only when the row showed some, so an empty row does not
                    // put an empty clip on the clipboard.
                    if (!verseComenText.equals("")) {
                        @SuppressWarnings("deprecation") ClipboardManager clipDropNew = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipDropNew != null) {
                            ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComenText);
                            clipDropNew.setPrimaryClip(clipData);
                            settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                                    "SHORT", 0);
                        }
                    }
                    return true;

                case R.id.share_as_img:
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                    Intent myImgIntent = new Intent(appContext, VerseShareActivity.class);
                    myImgIntent.putExtra("ChapQuant", chapterCount);
                    myImgIntent.putExtra("v_text", verseText);
                    myImgIntent.putExtra("b_name", bookName);
                    myImgIntent.putExtra("v_number", Integer.parseInt(verseNumText));
                    myImgIntent.putExtra("c_number", chapterNumber);
                    myImgIntent.putExtra("b_id", bookId);
                    myImgIntent.putExtra("imgBg", imageBgId);
                    myImgIntent.putExtra("ref", "Verses");
                    myImgIntent.putExtra("from", "verse");
                    // The current time becomes the intent action, so each launch carries a
                    // distinct action string.
                    myImgIntent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(myImgIntent);
                    return true;
            }
            // Items that are not handled, and an empty cursor, fall through to the default
            // handling.
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.times_egypt);
        // lastOrientation is 0 until an orientation has been seen. A change marks this
        // start as a reload, so onResume skips the interstitial.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (BibleApplication.lastOrientation != 0) { // Track orientation changes
            if (BibleApplication.lastOrientation != currentOrientation) {
                needsReload = true;
                BibleApplication.lastOrientation = currentOrientation;
            }
        } else
            BibleApplication.lastOrientation = currentOrientation;
        hostActivity = this;
        // Ads and the network check are only started when they are not ready yet and the device is
        // online.
        if (!BibleApplication.adsReady && settings.isOnline(appContext)) {
            settings.initAds(appContext.getApplicationContext());
        }
        if (!BibleApplication.networkAvailable && settings.isOnline(appContext))
            settings.checkNetwork(appContext.getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        settings.applyWindowStyle(appContext, getWindow());
        rootLayout = findViewById(android.R.id.content);
        bottomBar = findViewById(R.id.lstrakesBreache);
        adContainer = findViewById(R.id.urefugJudgeme);
        emptyView = findViewById(android.R.id.empty);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(ReaderActivity.this);
            @SuppressLint("InflateParams") View actionView = inflater.inflate(R.layout.warrio_treasur, null);
            titleView = actionView.findViewById(R.id.wgeneratAkyvm);
            actionBar.setCustomView(actionView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Defaults when the preferences are missing: font step 0, zero books, commentary, notes
        // and numbers shown, banners on, day mode (1) and not purchased.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);
        // readerOpenCount is an application-wide count of reader screens opened.
        BibleApplication.readerOpenCount++;
        BibleApplication.userCountry = prefs.getString("mqueenPhase", "DEFAULT");
        if (analytics != null)
            analytics.logScreen(this, "Verses");
        LinearLayout contenido =  findViewById(R.id.contenido);
        // Banner type 0 hides adContainer but still loads the Facebook native banner into its own
        // layout; types 1 to 4 choose the first ad source of the chain, and any other value loads
        // nothing.
        if (settings.isOnline(appContext) && !noBanner && !purchased) {
            switch (settings.getBannerType(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contenido.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookNativeBanner();
                    break;
                case 1:
                    loadFacebookNativeBanner();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }
        // Without banners or after purchase, the ad slot is removed and the content loses its
        // bottom padding.
        if (noBanner || purchased) {
            adContainer.setVisibility(View.GONE);
            contenido.setPadding(0,0,0,0);
        }
        bgColor = getResources().getColor(R.color.kjeremShore);
        textColor = getResources().getColor(R.color.mstirredSusan);
        highlightColor = getResources().getColor(R.color.tamadaStrait);
        accentColor = getResources().getColor(R.color.gdefeatLimitet);
        mutedColor=  getResources().getColor(R.color.yuygiKinsman);
        // nightMode is passed straight to AppCompatDelegate, so the stored values 1 and 2 match
        // MODE_NIGHT_NO and MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Bundle extras = getIntent().getExtras();
        // Missing int extras read as 0, so with no "Ver" there is no target verse and with no
        // "Daily" the daily behavior is off.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            fromDaily = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // From the daily verse, the chapter and book are saved as the last read and
            // notification 3010 is cancelled.
            if (fromDaily == 1) {
                prefs.edit().putString("last" + bookName, String.valueOf(chapterNumber)).apply();
                prefs.edit().putInt("lastBook", bookId).apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel(3010);
            }
        }
        verseList = findViewById(android.R.id.list);
        verseList.setTextFilterEnabled(true);                       // Search
        verseList.setOnScrollListener(scrollListener);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.omaidserBlotte);
        // This overlay covers the content until the first cursor arrives, and onLoadFinished hides it.
        loadingLayout = new RelativeLayout(appContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.kjeremShore));
        // The same spinner serves as the list's empty view and as the centered content of the
        // overlay that covers the screen until data arrives.
        ProgressBar pg = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams layparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        pg.setLayoutParams(layparams);
        pg.setIndeterminate(true);
        verseList.setEmptyView(pg);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(100, 100);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(pg, centerParams);
        rootLayout.addView(loadingLayout);
        // The query starts immediately. The adapter set below has no cursor and receives it in
        // onLoadFinished.
        androidx.loader.app.LoaderManager.getInstance(hostActivity).initLoader(112, null, this).forceLoad(); // Run the data query
        // For example, a bookName of "Ruth" and chapter 2 give the title "Ruth 2".
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookIndex, the book number from the database, keys the subheading, commentary and note
        // lookups, while bookId drives the loader and chapter navigation.
        bookIndex = dbHelper.getBookNumber(bookId);
        verseList.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));      // Show the data in list
        // Verse numbers are 1-based and list positions are 0-based, so verse 7 scrolls to position
        // 6. It is posted so it runs after the list has been laid out, and errors are ignored.
        if (verseNumber != 0)
            verseList.post(new Runnable() {
                @SuppressWarnings({"SpellCheckingInspection"})
                @Override public void run() {
                    try {
                        verseList.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        verseList.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {
                    }
                }
            });
        ImageView btnHome = findViewById(R.id.home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReaderActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        ImageView bPrevious = findViewById(R.id.prev);
        ImageView bNext = findViewById(R.id.next);
        // The arrows get the disabled tint at the very first chapter and at the last chapter of
        // the last book; they stay clickable, and navigateChapter returns at those ends.
        bPrevious.setColorFilter((bookId == 1 && chapterNumber == 1)
                ? getResources().getColor(R.color.gygsbwRevol)          // Disabled
                : getResources().getColor(R.color.tamadaStrait));       // Enabled
        bNext.setColorFilter((bookId == bookTotal && chapterNumber == chapterCount)
                ? getResources().getColor(R.color.gygsbwRevol)          // Disabled
                : getResources().getColor(R.color.tamadaStrait));       // Enabled
        bPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });
        soundButton = findViewById(R.id.sound);          // Speaker icon
        soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
        // Same toggle as the Listen menu item: stop when speaking, otherwise read the chapter,
        // creating an engine first if needed.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                } else
                if (ttsReady)
                    speakChapter(verseAdapter.getCursor());
                else
                    startSpeech(1, "", "");
            }
        });
        commentsButton = findViewById(R.id.comments);
        // A commentary flag of "0" removes the button entirely; otherwise its tint shows the
        // current state and a tap toggles option 1.
        if (getResources().getString(R.string.ecephasRetur).equals("0"))
            commentsButton.setVisibility(View.GONE);
        else {
            commentsButton.setColorFilter((showComments)
                    ? getResources().getColor(R.color.tamadaStrait)
                    : getResources().getColor(R.color.sliftDismaye));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDisplayOption(1);
                }
            });
        }
        notesButton = findViewById(R.id.notes);
        if (getResources().getString(R.string.kstonesCause).equals("0"))
            notesButton.setVisibility(View.GONE);
        else {
            notesButton.setColorFilter((showNotes)
                    ? getResources().getColor(R.color.tamadaStrait)
                    : getResources().getColor(R.color.sliftDismaye));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDisplayOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter((showNumbers)
                ? getResources().getColor(R.color.tamadaStrait)
                : getResources().getColor(R.color.sliftDismaye));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDisplayOption(3);
            }
        });
        ImageView bText = findViewById(R.id.text);
        bText.setColorFilter(getResources().getColor(R.color.tamadaStrait));
        bText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Click", "Font");
                ReaderSettings.INSTANCE.show(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, fromDaily);
                fontDialogShown = true;
            }
        });
        registerForContextMenu(verseList);
        // Tapping a row opens the color sheet for an unmarked verse or clears the mark of a marked
        // one. It then selects the row and reloads the cursor so the new mark shows.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                @SuppressWarnings("unchecked") Cursor c = (Cursor) verseAdapter.getItem(position); // Query the cursor for data being clicked
                currentCursor = c;
                if (c != null) {
                    VerseHolder holder = (VerseHolder) v.getTag();
                    String verseText = String.valueOf(holder.textPrimary.getText());
                    String verseNumText = String.valueOf(holder.verseNumber.getText());
                    String verseId = String.valueOf(id);
                    String verseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    ColorDrawable cd = (ColorDrawable) v.getBackground(); // Obtain current background color
                    int previousColor = cd.getColor(); // Get color as int
                    if (verseMark.equals("0"))
                        showColorSheet(verseId, position, previousColor, verseNumText, verseText);
                    else {
                        dbHelper.toggleMark(verseId, 0);
                        settings.animateBackground(appContext, v, previousColor, bgColor, 300, fromDaily);
                        settings.showMessage(appContext, rootLayout,
                                String.valueOf(getResources().getText(R.string.dpunisFurni)), "SHORT", 3);
                    }
                    v.setSelected(true);
                    androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, ReaderActivity.this);   // Refresh cursor
                }
            }
        });
        // An empty query keeps the current cursor, a one-character query reloads the full chapter,
        // and longer queries run highlightSearch. For example, "l" shows every verse and "lo"
        // returns the highlighted matches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence searchQuery) { // Search the verses of this chapter.
                        return (searchQuery == null || searchQuery.length() == 0)
                                ? verseAdapter.getCursor()
                                : (searchQuery.length() > 1)
                                ? dbHelper.highlightSearch(bookId, chapterNumber, searchQuery.toString())
                                : dbHelper.getVerses(bookId, chapterNumber);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // Show the chapter picker
                ChapterPicker.INSTANCE.show(appContext, bookId, chapterCount, bookName);
                chapterDialogShown = true;
            }
        });
        // Horizontal swipes move to the next or previous chapter, and vertical swipes hide or show
        // the bottom bar.
        verseList.setOnTouchListener(new SwipeTouchListener(appContext) {

            @Override
            public void onSwipeLeft() {             // Go to next chapter
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {            // Back to previous chapter
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp() {               // Hide bottom bar
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeDown() {             // Show bottom bar
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        // Picks the background used when a verse is shared as an image from this screen.
        imageBgId = settings.getRandomBackground(appContext);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.thereof_place, menu);
        MenuItem myFav = menu.findItem(R.id.fav);
        MenuItem myMark = menu.findItem(R.id.mark);
        MenuItem myWhats = menu.findItem(R.id.whats);
        MenuItem myNote = menu.findItem(R.id.note);
        MenuItem myComen = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout selectedRow = (LinearLayout) info.targetView;
        VerseHolder holder = (VerseHolder) selectedRow.getTag();
        TextView verseComenView = holder.textSecondary, verseNoteView = holder.textTertiary;
        String verseComenText = String.valueOf(verseComenView.getText()), verseId = String.valueOf(info.id),
                verseNoteText = String.valueOf(verseNoteView.getText());
        if (getResources().getString(R.string.ecephasRetur).equals("0"))
            myComen.setVisible(false);
        if (verseComenText.equals("") || verseComenText.contentEquals(appContext.getResources().getText(R.string.nbanaiaPlease)))
            myComen.setVisible(false);
        if (getResources().getString(R.string.kstonesCause).equals("0"))
            myNote.setVisible(false);
        else {
            // The copy-note item is added only when the row's note text is non-empty and differs
            // from the resource text it is compared with.
            if (!verseNoteText.equals("") && !verseNoteText.contentEquals(appContext.getResources().getText(R.string.dchronicEffac))) {
                myNote.setTitle(getResources().getText(R.string.ggrqhFrame));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.kkrjxzUprd));
            }
        }
        myWhats.setVisible(settings.isWhatsAppInstalled(appContext));
        if (dbHelper.isFavorite(verseId))
            myFav.setTitle(getResources().getText(R.string.wdazivRooted));
        // A row whose background equals the page background gets the title for marking, and any
        // other background gets the title for clearing, so the title follows the drawn color
        // rather than the "mark" column.
        ColorDrawable cd = (ColorDrawable) selectedRow.getBackground();                            // Obtain current background color
        int previousColor = cd.getColor();                                                         // Get color as int
        myMark.setTitle((previousColor == bgColor)
                ? getResources().getText(R.string.ppestileConside)
                : getResources().getText(R.string.pknownMende));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.buildin_especia, menu);
        menuInflater.inflate(R.menu.faithfu_pfwym, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.ysanctuShjme);
        SearchView searchView = (SearchView)searchMenuItem.getActionView();
        String hint = getResources().getString(R.string.wtimothPreac) + " " + bookName + " " + chapterNumber + "...";
        searchView.setQueryHint(hint);
        // Get the SearchView and set the searchable configuration
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);                // Enable the submit button
            searchView.setOnQueryTextListener(this);
        }
        MenuItem iComen = menu.findItem(R.id.comen);
        MenuItem iNote = menu.findItem(R.id.note);
        MenuItem iNumbers = menu.findItem(R.id.numbers);
        MenuItem iNight = menu.findItem(R.id.menu_night);
        // Titles are only changed for options that are on; options that are off keep the titles
        // from the menu resource.
        if (showComments) iComen.setTitle(getResources().getString(R.string.iegyptiXhyiw));
        if (showNotes) iNote.setTitle(getResources().getString(R.string.zhaphsibQakz));
        if (showNumbers) iNumbers.setTitle(getResources().getString(R.string.jcorruptStood));
        if (nightMode == 2)
            iNight.setTitle(getResources().getString(R.string.jvictimPaths));
        // Expanding search sets searchActive and greys the speaker icon, so speech is refused;
        // collapsing clears the flag, hides the empty view and restores the icon.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                return true;                    // Collapsed
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.sliftDismaye));
                return true;                    // Expanded
            }
        });
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        stopAndReleaseSpeech();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (adMobNativeAd != null) {
            adMobNativeAd.destroy();
        }
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (rowHolder != null) {
            rowHolder = null;
        }
        // The adapter is detached and its cursor swapped out before currentCursor is closed, so no
        // row is drawn from a closed cursor.
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (chapterHandler != null) {
            if (delayedToast != null) {
                chapterHandler.removeCallbacks(delayedToast);
            }
        }
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (notesOpened)
            NoteDialog.INSTANCE.dismiss();
        if (chapterDialogShown)
            ChapterPicker.INSTANCE.dismiss();
        if (fontDialogShown)
            ReaderSettings.INSTANCE.dismiss();
        BibleApplication.readerInForeground = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsReload = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            final int from = extras.getInt("From");
            if (from != 0) {
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                final int messageRes = (from == 1)
                        ? R.string.htremblCorrec
                        : R.string.duncircJoyful;
                chapterHandler.postDelayed((delayedToast = new Runnable() {
                    @Override public void run() {
                        settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(messageRes)),
                                "LONG", 2);
                    }
                }), 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
                intent = new Intent(this, HomeActivity.class);
                break;
            case R.id.favorites:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.notes:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
                intent = new Intent(this, NotesActivity.class);
                break;
            case R.id.highlighted:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
                intent = new Intent(this, HighlightedActivity.class);
                break;
            case R.id.chapters:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
                ChapterPicker.INSTANCE.show(appContext, bookId, chapterCount, bookName);
                chapterDialogShown = true;
                return true;
            case R.id.listen:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");
                if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
                } else if (ttsReady)
                    speakChapter(verseAdapter.getCursor());
                else
                    startSpeech(1, "", "");
                return true;
            case R.id.comen:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
                toggleDisplayOption(1);
                return true;
            case R.id.note:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
                toggleDisplayOption(2);
                return true;
            case R.id.numbers:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
                toggleDisplayOption(3);
                return true;
            case R.id.menu_daily:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");
                int dailyChapterCount, dailyBookId, dailyVerseNumber, dailyChapter, bgNUM;
                String bName, vText;
                intent = new Intent(this, VerseShareActivity.class);
                // The daily record is read by index: 0 chapter count, 1 text, 2 book id, 3 book
                // name, 4 verse, 5 chapter, 7 background.
                ArrayList<String> myList = settings.getDailyVerse(appContext);
                // With an empty list the share screen still opens, but without any extras.
                if (myList.size() > 0) {
                    dailyChapterCount = Integer.parseInt(myList.get(0));
                    vText = myList.get(1);
                    dailyBookId = Integer.parseInt(myList.get(2));
                    bName = myList.get(3);
                    dailyVerseNumber = Integer.parseInt(myList.get(4));
                    dailyChapter = Integer.parseInt(myList.get(5));
                    bgNUM = Integer.parseInt(myList.get(7));
                    intent.putExtra("ChapQuant", dailyChapterCount);
                    intent.putExtra("v_text", vText);
                    intent.putExtra("b_name", bName);
                    intent.putExtra("v_number", dailyVerseNumber);
                    intent.putExtra("c_number", dailyChapter);
                    intent.putExtra("b_id", dailyBookId);
                    intent.putExtra("imgBg", bgNUM);
                    intent.putExtra("from", "daily");
                }
                break;
            case R.id.menu_random:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
                intent = new Intent(this, VerseShareActivity.class);
                break;

            case R.id.text_size:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
                ReaderSettings.INSTANCE.show(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, fromDaily);
                fontDialogShown = true;
                return true;

            case R.id.menu_ads:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(this, SubscriptionActivity.class);
                break;

            case R.id.menu_settings:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");
                intent = new Intent(this, SettingsActivity.class);
                break;

            case R.id.menu_night:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");
                // Any mode other than 1 switches to day mode (1), and mode 1 switches to night
                // (2). The choice is saved under "modType" and the screen is recreated so the
                // theme applies.
                if (nightMode == 2 || nightMode != 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    nightMode = 1;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    nightMode = 2;
                }
                prefs.edit().putInt("modType", nightMode).apply();
                // The engine is released before recreate so the new instance starts a fresh one.
                stopAndReleaseSpeech();
                recreate();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        BibleApplication.readerInForeground = false;
        stopSpeaking();
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
        if (settings.isOnline(this) && bannerWebView != null)
            bannerWebView.onPause();
        if (chapterDialogShown)
            ChapterPicker.INSTANCE.dismiss();
        if (adMobBanner != null)
            adMobBanner.pause();
        if (chapterHandler != null) {
            if (delayedToast != null) {
                chapterHandler.removeCallbacks(delayedToast);
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A restart counts as a reload, so the following onResume shows no interstitial.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        BibleApplication.readerInForeground = true;
        String ts = "1." + fontSize + "f";
        settings.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(ts));
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (settings.isOnline(this) && bannerWebView != null)
            bannerWebView.onResume();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // An interstitial appears only for a screen opened by chapter navigation, on a first start
        // that is not a reload, and only for users who have not purchased.
        if (referer != null && referer.equals("Ver") && !needsReload && !purchased) {
            settings.showInterstitialAd(appContext, hostActivity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopSpeaking();
        BibleApplication.readerInForeground = false;
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.tamadaStrait));
        if (adMobNativeAd != null)
            adMobNativeAd.destroy();
        super.onStop();
        if (fontDialogShown)
            ReaderSettings.INSTANCE.dismiss();
    }

    @Override
    public synchronized boolean onQueryTextChange(String queryText) {
        if (queryText != null && !queryText.equals(""))
            emptyView.setVisibility(View.VISIBLE);
        searchActive = true;
        if (queryText != null && queryText.equals("")) {
            verseAdapter.getFilter().filter("");
            searchActive = false;
            androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
        } else {
            verseAdapter.getFilter().filter(queryText);
        }
        return true;
    }

    /**
     * Saves the selected verse's id, list position, prior color, number and text to prefs under
     * the "ver_*" keys, then opens the color bottom sheet on the UI thread; wdissolvProsp reads
     * these values back.
     */
    public void showColorSheet(final String verseId, final int position, final int priorColor,
                               final String number, final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor colorEdit = prefs.edit();
                colorEdit.putString("ver_id_color", verseId);
                colorEdit.putInt("ver_position_color", position);
                colorEdit.putInt("ver_prior_color", priorColor);
                colorEdit.putString("ver_number", number);
                colorEdit.putString("ver_text", text);
                colorEdit.apply();
                // API 21 and later inflate one sheet layout and older devices another.
                int colorResource = (Build.VERSION.SDK_INT >= 21)
                        ? R.layout.dreams_sacri
                        : R.layout.alexa_labou;
                View view = getLayoutInflater().inflate(colorResource, null);
                bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(ReaderActivity.this);
                bottomSheet.setContentView(view);
                if (hostActivity != null && !hostActivity.isFinishing())
                    bottomSheet.show();
            }
        });
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = BibleContentProvider.getInstance().versUri;
        return new androidx.loader.content.CursorLoader(appContext, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * Closes the color sheet, then acts on the verse that showColorSheet saved in prefs, according
     * to the id of the clicked view. Several actions accept a pair of ids. Every branch ends by
     * selecting the view and reloading the cursor.
     */
    public void wdissolvProsp(View v) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults (verse id "1", number "1", position 0 and the page background) apply only
        // when nothing has been saved yet.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        int versePosition = prefs.getInt("ver_position_color", 0),
                priorColor = prefs.getInt("ver_prior_color", bgColor);
        // The row is looked up by the saved list position, so its background animates in place.
        View selectedView = settings.getViewByPosition(versePosition, verseList);
        String vSending = settings.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber),
                verseNumber, verseText);
        switch (v.getId()) {
            case R.id.teuzoqThb:
            case R.id.txt_favorites:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                if (dbHelper.toggleFavorite(verseId))
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.vzealousBroke)),
                            "SHORT", 1);
                else
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.eachitoAnsweri)),
                            "SHORT", 1);
                break;
            case R.id.ninvisForty:
            case R.id.txt_note:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 0);
                notesOpened = true;
                break;

            // For each color, toggleMark returning true fades the row from the prior color to that
            // color and shows a message; false fades the same color back to the prior one without
            // a message.
            case R.id.yellow:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftYellow"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftYellow"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftYellow"), priorColor, 300, fromDaily);
                break;
            case R.id.blue:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftBlue"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftBlue"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftBlue"), priorColor, 300, fromDaily);
                break;
            case R.id.green:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftGreen"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftGreen"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftGreen"), priorColor, 300, fromDaily);
                break;
            case R.id.orange:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftOrange"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftOrange"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftOrange"), priorColor, 300, fromDaily);
                break;
            case R.id.brown:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftBrown"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftBrown"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftBrown"), priorColor, 300, fromDaily);
                break;
            case R.id.gray:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftGray"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftGray"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftGray"), priorColor, 300, fromDaily);
                break;
            case R.id.skyblue:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftSkyblue"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftSkyblue"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftSkyblue"), priorColor, 300, fromDaily);
                break;
            case R.id.pink:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftPink"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftPink"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftPink"), priorColor, 300, fromDaily);
                break;
            case R.id.marineblue:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftMarineblue"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftMarineblue"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftMarineblue"), priorColor, 300, fromDaily);
                break;
            case R.id.violet:
                if (dbHelper.toggleMark(verseId, settings.getMarkId("SoftViolet"))) {
                    settings.animateBackground(appContext, selectedView, priorColor, settings.getColorByName(appContext, "SoftViolet"), 300, fromDaily);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.lencompSworest)),
                            "SHORT", 3);
                } else
                    settings.animateBackground(appContext, selectedView, settings.getColorByName(appContext, "SoftViolet"), priorColor, 300, fromDaily);
                break;
            case R.id.bsophereWrongf:
            case R.id.txt_copy:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                @SuppressWarnings("deprecation")
                ClipboardManager clipDrop = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipDrop != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                    clipDrop.setPrimaryClip(clipData);
                    settings.showMessage(appContext, rootLayout, String.valueOf(getResources().getText(R.string.nbanaiaPlease)),
                            "SHORT", 0);
                }
                break;
            case R.id.ricksLeopar:
            case R.id.hscatteWalls:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gfooliWrfmh));
                share.putExtra(Intent.EXTRA_TEXT, vSending);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.gprovenTaphnes)));
                break;
            case R.id.awhoeverReadeth:
            case R.id.txt_img:
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
                Intent myImgIntent = new Intent(appContext, VerseShareActivity.class);
                myImgIntent.putExtra("ChapQuant", chapterCount);
                myImgIntent.putExtra("v_text", verseText);
                myImgIntent.putExtra("b_name", bookName);
                // The saved verse number must parse as an integer for the image share screen.
                myImgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                myImgIntent.putExtra("c_number", chapterNumber);
                myImgIntent.putExtra("b_id", bookId);
                myImgIntent.putExtra("imgBg", imageBgId);
                myImgIntent.putExtra("ref", "Verses");
                myImgIntent.putExtra("from", "verse");
                myImgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(myImgIntent);
        }
        v.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);   // Refresh cursor in list
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }
}
