/*
 * Shows one Bible verse over a background image, lets the user share it as a captured picture with
 * text, and fills an ad slot below it. onCreate takes the verse from intent extras, saved state or
 * the database's stored verse. It then posts a runnable that sizes the verse text and ad layouts
 * to the ad container's height, and starts the ad loader chosen by the banner placement setting.
 * The Facebook native, AdMob native and AdMob banner loaders hand off to one another on failure
 * and count attempts in a shared field until they switch to the web banner. Share buttons and
 * permission callbacks for codes 12 to 15 end in shareVia, which builds a send intent, optionally
 * narrowed to one app, and attaches a snapshot of the root layout when some activity can receive
 * it.
 */
package roman.catholic.bible.App.verse;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.ShadedTextView;

/**
 * Implements the EasyPermissions callbacks so that permission results forwarded from
 * onRequestPermissionsResult arrive in onPermissionsGranted or onPermissionsDenied.
 */
public class VerseShareActivity
	extends BaseActivity
	implements EasyPermissions.PermissionCallbacks {
	/**
	 * Category and label strings passed to analytics.logEvent, so that ad events are grouped by
	 * network and ad kind.
	 */
	private static final String NATIVE_VIEW = "Native";
	private static final String FACEBOOK = "Facebook";
	private static final String ADMOB = "Admob";
	// object references
	private androidx.appcompat.app.AppCompatActivity activity;
	/**
	 * Facebook native ad; each loadFacebookAd call creates a new one, and onDestroy releases it.
	 */
	private NativeAd fbNativeAd;
	/**
	 * AdMob native ad currently shown; a newly loaded ad destroys this one before taking its
	 * place.
	 */
	private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
	/**
	 * Layout holder that receives the inflated Facebook ad view; it is also passed to
	 * AdOptionsView.
	 */
	private NativeAdLayout fbAdLayout;
	private LinearLayout fbAdView;
	private NativeAdListener fbAdListener;
	private MediaView fbAdIconView;
	private MediaView fbAdMediaView;
	/**
	 * Created inside the posted size runnable, so it stays null until that runs; it is paused,
	 * resumed and destroyed with the activity.
	 */
	private AdView admobBannerView;
	private NativeAdView admobNativeView;
	// widgets
	private RelativeLayout rootLayout;
	/**
	 * Assigned only when loadWebBanner runs, which is why the lifecycle methods check it for null.
	 */
	private WebView webView;
	/**
	 * Holds whichever ad is shown; its measured height also decides the verse text size and which
	 * ad layouts are inflated.
	 */
	private LinearLayout adContainer;
	private ShadedTextView verseView;
	private TextView referenceView;
	// variables
	private boolean legacyLayout;
	/**
	 * Set when the verse comes from the database rather than from extras; it lets the background
	 * control also load the stored verse again.
	 */
	private boolean fromCall;
	/**
	 * Set by the web client when the banner page fails and reset when a page starts; read when the
	 * page finishes.
	 */
	private boolean pageError;
	/**
	 * Database verse record read by index: 0 verse number, 1 book id, 2 chapter number, 3 book
	 * name, 4 verse text.
	 */
	private ArrayList< String > savedDetails;
	private String verseText;
	private String bookName;
	private String reference;
	private String refSource;
	private String fromSource;
	private int bookId;
	private int chapterNumber;
	private int verseNumber;
	private int chapterCount;
	private int backgroundId;
	private int fontSize;
	/**
	 * Layouts inflated for the AdMob and Facebook native ads. They start as the mid-size pair and
	 * are replaced by the size runnable, so an ad that loads before the runnable runs uses the
	 * initial pair.
	 */
	private int nativeAdLayoutId;
	private int fbAdLayoutId;
	/**
	 * Base text size in sp chosen from the ad height; it is passed through settings.calcTextSize
	 * together with the verse.
	 */
	private int textSize;
	/**
	 * Key handed to saveShareImage, built from the package name and the book, chapter and verse
	 * numbers with no separator. For example, book 1, chapter 23, verse 4 gives <package>_1234.
	 */
	private String cacheKey;
	/**
	 * Last runnable posted to adContainer, kept so that onPause and onDestroy can remove it if it
	 * has not run. The AdMob banner runnable overwrites the text-size one.
	 */
	private Runnable sizeRunnable;
	/**
	 * Attempt count shared by the three loaders; each loader runs only while the count is at most
	 * 6 and shows the web banner otherwise. Starting from 1, six counted failures bring it to 7,
	 * so the next loader call goes to the web banner.
	 */
	private int adAttempts = 1;

	private void incrementAttempts() {
		adAttempts++;
	}

	/**
	 * Being offline, having the banner disabled or having no container counts as a failed try and
	 * passes straight to the AdMob native loader.
	 */
	private void loadFacebookAd() {
		if ( adAttempts <= 6 ) {
			if (!settings.isOnline(appContext) ||
				!BibleApplication.bannerEnabled ||
				adContainer == null ) {
				incrementAttempts();
				loadAdmobNative();
				return;
			}

			// The ad unit id comes from a string resource; every call replaces any earlier
			// NativeAd with a new one.
			fbNativeAd = new NativeAd(appContext, getString(R.string.jtwcmaAccomp));

			fbAdListener = new NativeAdListener() {
				@Override
				public void onMediaDownloaded(Ad p1 ) {
				}

				// A load error removes the Facebook view, counts a failed try and falls through to
				// the AdMob native loader.
				@Override
				public void onError(Ad p1, AdError adError ) {
					analytics.logEvent(appContext, FACEBOOK, NATIVE_VIEW,
									   "Error: " + adError.getErrorMessage());

					adContainer.removeView(fbAdView);
					incrementAttempts();
					loadAdmobNative();
				}

				@Override
				public void onAdLoaded(Ad p1 ) {
					if ( fbNativeAd != null ) {
						// Unregistering first detaches the ad from any view bound by an earlier
						// load before it is bound again below.
						fbNativeAd.unregisterView();

						fbAdLayout = findViewById(R.id.kwaterNazar);
						if ( fbAdLayout != null ) {
							fbAdLayout.setVisibility(View.VISIBLE);
							LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
							// Inflated with attachToRoot false and added only when both the holder
							// and the view exist. The layout id is whichever one the size runnable
							// picked last.
							fbAdView = (LinearLayout) inflater.inflate(fbAdLayoutId, fbAdLayout, false);
						}

						if ( fbAdView != null && fbAdLayout != null ) {
							fbAdLayout.addView(fbAdView);

							fbAdIconView = fbAdView.findViewById(R.id.pphilisBreadt);
							TextView nativeAdTitle = fbAdView.findViewById(R.id.kvanitieBreasts);
							TextView nativeAdBody = fbAdView.findViewById(R.id.gposteTomcn);
							fbAdMediaView = fbAdView.findViewById(R.id.native_ad_media);
							Button nativeAdCallToAction = fbAdView.findViewById(R.id.pcrucifSelmai);

							nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
							nativeAdBody.setText(fbNativeAd.getAdBodyText());
							nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

							// Add the AdChoices icon
							LinearLayout adChoicesContainer = findViewById(R.id.mvillageOcbuz);
							AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this, fbNativeAd, fbAdLayout);
							adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.tamadaStrait));
							adOptionsView.setSingleIcon(true);
							adOptionsView.setIconSizeDp(15);
							// Clearing the holder before adding keeps a single AdChoices icon when
							// an ad loads again.
							adChoicesContainer.removeAllViews();
							adChoicesContainer.addView(adOptionsView, 0);

							// Register the views that react to clicks
							List< View > clickableViews = new ArrayList<>();
							clickableViews.add(fbAdIconView);
							clickableViews.add(nativeAdTitle);
							clickableViews.add(nativeAdBody);
							clickableViews.add(nativeAdCallToAction);

							// Binds the ad to the inflated view: the media and icon views render
							// the creative, and the listed views take clicks, which then reach
							// onAdClicked.
							fbNativeAd.registerViewForInteraction(fbAdView, fbAdMediaView, fbAdIconView, clickableViews);
						}
					} else {
						// A null ad at load time is logged as an error, its view is removed, and
						// the AdMob native loader is tried.
						analytics.logEvent(appContext, FACEBOOK, NATIVE_VIEW, "Error: null onAdLoaded");

						adContainer.removeView(fbAdView);
						loadAdmobNative();
					}
				}

				@Override
				public void onAdClicked(Ad p1 ) {
					analytics.logEvent(appContext, FACEBOOK, NATIVE_VIEW, "Click");
				}

				@Override
				public void onLoggingImpression(Ad p1 ) {
				}
			};

			// Loading is asynchronous; the listener above decides the next step.
			fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());
		} else {
			// After six tries the web banner is shown instead of a native ad.
			loadWebBanner();
		}
	}

	/**
	 * Builds the share intent for a network key. "fb", "wp" and "ig" narrow it to one installed
	 * app, and any other key, such as "all", leaves the choice open. The picture is captured from
	 * view only after the intent resolves to an activity.
	 */
	private void shareVia(View view, boolean init, String network ) {
		// Caption text is built from the current verse fields; the label "Other" is passed
		// whatever the network.
		String verseShareText = settings.buildShareText(appContext,
						"Other",
						bookName,
						String.valueOf(chapterNumber),
						String.valueOf(verseNumber),
						verseText);
		Intent i = new Intent(Intent.ACTION_SEND);

		// Add data to the intent, the receiving app will decide what to do with it.
		String appName = appContext.getResources().getString(R.string.app_name);
		i.putExtra(Intent.EXTRA_SUBJECT, appName);
		i.putExtra(Intent.EXTRA_TEXT, verseShareText);
		// The intent starts with an image type, so the resolve check below matches apps that
		// accept images.
		i.setType("image/jpeg");

		switch ( network ) {
			case "fb":
				// The Facebook app is targeted only when online. The first installed package of
				// the four is chosen, and if none is installed the intent stays unrestricted.
				if ( settings.isOnline(appContext) ) {
					if ( analytics != null ) {
						analytics.logEvent(appContext, "After", "Share image", "Facebook");
					}

					if ( settings.isPackageInstalled(appContext, "com.facebook.katana") ) {
						i.setPackage("com.facebook.katana");
					} else if ( settings.isPackageInstalled(appContext, "com.facebook.orca") ) {
						i.setPackage("com.facebook.orca");
					} else if ( settings.isPackageInstalled(appContext, "com.facebook.android") ) {
						i.setPackage("com.facebook.android");
					} else if ( settings.isPackageInstalled(appContext, "com.facebook.lite") ) {
						i.setPackage("com.facebook.lite");
					}
				}

				break;
			case "wp":
				if ( settings.isWhatsAppInstalled(appContext) ) {
					try {
						if ( analytics != null ) {
							analytics.logEvent(appContext, "After", "Share image", "Whatsapp");
						}

						i.setPackage("com.whatsapp");
					} catch ( ActivityNotFoundException e ) {
					}
				}
				break;
			case "ig":
				if ( settings.isInstagramInstalled(appContext) ) {
					try {
						if ( analytics != null ) {
							analytics.logEvent(appContext, "After", "Share image", "Instagram");
						}

						i.setPackage("com.instagram.android");
					} catch ( ActivityNotFoundException e ) {
					}
				}
				break;
			default:
				break;
		}

		String chooserTitle = appContext.getResources().getString(R.string.gprovenTaphnes);

		// Verify that the intent will resolve to an activity.
		PackageManager manager = getPackageManager();
		List< ResolveInfo > infos = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		// With a package set and no matching receiver this list is empty, and the share falls back
		// to plain text with no picture. If the image cannot be saved, the image type stays but
		// only text is attached.
		if ( infos.size() > 0 ) {
			Uri imageUri = createShareImage(view, init);
			if ( imageUri != null ) {
				i.setType("image/jpeg");
				i.putExtra(Intent.EXTRA_STREAM, imageUri);
			}
		} else {
			i.setType("text/plain");
		}

		// Create intent to show chooser
		try {
			// The chooser shows the resource title; an ActivityNotFoundException is caught and
			// ignored, so the screen stays open.
			Intent chooser = Intent.createChooser(i, chooserTitle);
			startActivity(chooser);
		} catch ( android.content.ActivityNotFoundException ex ) {
			// No app can handle the share intent
		}
	}

	/**
	 * Captures the view as a bitmap and saves it through settings, returning its Uri or null. The
	 * reference, verse text and cacheKey are passed along, and init is passed through unchanged.
	 */
	private Uri createShareImage(View v, boolean init ) {
		Bitmap bitmap = settings.captureView(v);
		return settings.saveShareImage(appContext,
									   bitmap,
									   init,
									   reference,
									   verseText,
									   cacheKey,
									   "",
									   true);
	}

	/**
	 * When ads are allowed, shows an HTML banner in the WebView. It ends the ad fallback chain and
	 * is also used directly for placement 3.
	 */
	@SuppressLint( "SetJavaScriptEnabled" ) private void loadWebBanner() {
		if ( settings.isAdsAllowed(appContext) ) {
			webView = findViewById(R.id.jupwardPresenc);
			if ( webView == null ) {
				return;
			}

			webView.setVisibility(View.VISIBLE);

			// Uses a hardware layer from KitKat on and a software layer on older versions.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// This local variable shadows the activity's settings field, which is why the client
			// below reaches the field through VerseShareActivity.this.
			WebSettings settings = webView.getSettings();

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
				// Third-party cookies are enabled per WebView, using a method that exists only
				// from Lollipop on.
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}

			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLoadWithOverviewMode(true);
			settings.setPluginState(WebSettings.PluginState.ON);

			settings.setDomStorageEnabled(true);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setSupportMultipleWindows(true);

			webView.setWebViewClient(new WebViewClient() {
				// Open web and market links outside the banner
				@Override public boolean shouldOverrideUrlLoading(WebView view, String url ) {
					// Web and market links open outside through settings.openUrl. The banner page
					// itself, which ends in .banner.html, and links with other schemes load inside
					// the WebView.
					if ( url != null &&
					(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))
					&& !url.endsWith(".banner.html") ) {
						VerseShareActivity.this.settings.openUrl(appContext, url);
						return true;
					}
					return false;
				}

				@Override public void onPageStarted(WebView view, String url, Bitmap favicon ) {
					pageError = false;
				}

				@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl ) {
					pageError = true;
				}

				// Hide the banner when the page failed to load
				@Override public void onPageFinished(WebView view, String url ) {
					// INVISIBLE hides a failed banner while keeping its space in the layout.
					if ( pageError ) {
						webView.setVisibility(View.INVISIBLE);
					}
				}
			});

			// The page address is the base string resource followed by a/, the package name and
			// .banner.html.
			webView.loadUrl(getResources().getString(R.string.dsellumAlways) + "a/" + getPackageName() + ".banner.html");
		}
	}

	/**
	 * Without ads initialised or a container, hands off to the Facebook loader. Otherwise the
	 * banner is built in a runnable posted to the container, so the container has been measured
	 * first.
	 */
	private void loadAdmobBanner() {
		if ( adAttempts <= 6 ) {
			if ( !BibleApplication.adsInitialized ||
				adContainer == null ) {
				loadFacebookAd();
				return;
			}

			adContainer.post(sizeRunnable = new Runnable() {
				@Override public void run() {
					int orientation = getResources().getConfiguration().orientation;
					int containerHeight = settings.toDp(appContext, adContainer.getHeight());
					int adWidth = settings.toDp(appContext, adContainer.getWidth());
					int statusBar = settings.toDp(appContext, settings.getStatusBarHeight(appContext));
					// Sizes are in dp. In portrait, a container 300 high and 400 wide with a 24
					// status bar gives 266 high and 330 wide; in landscape, a container 200 high
					// and 700 wide gives 130 high and 646 wide.
					int adHeight = containerHeight - statusBar;

					if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
						adHeight = containerHeight - 70;
						adWidth = adWidth - statusBar - 30;
					} else if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
						adHeight -= 10;
						adWidth -= 70;
					}

					AdSize adSize;

					// When the subtractions leave no positive width or height, the adaptive
					// full-width size is used instead.
					if ( adWidth > 0 && adHeight > 0 ) {
						adSize = new AdSize(adWidth, adHeight);
					} else {
						adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
					}

					admobBannerView = new AdView(appContext);
					admobBannerView.setAdSize(adSize);
					admobBannerView.setAdUnitId(appContext.getString(R.string.ztoldPunishe));

					adContainer.setGravity(Gravity.CENTER);
					AdRequest.Builder adRequest = new AdRequest.Builder();
					// The last known location, if any, is attached to the request.
					if ( BibleApplication.lastLocation != null ) {
						adRequest.setLocation(BibleApplication.lastLocation);
					}

					// Add the AdView to the view hierarchy. The view will have no size
					// until the ad is loaded.
					adContainer.addView(admobBannerView);
					admobBannerView.loadAd(adRequest.build());

					admobBannerView.setAdListener(new AdListener() {
						@Override public void onAdClicked() {
							analytics.logEvent(appContext, ADMOB, "Banner", "Click");
						}

						@Override public void onAdClosed() {
							// Code to be executed when an ad closes.
							analytics.logEvent(appContext, ADMOB, "Banner", "Closed");
						}

						@Override public void onAdLoaded() {
						}

						@Override public void onAdOpened() {
						}

						// A failure removes the banner, counts a try and returns to the Facebook
						// loader, which closes the cycle of Facebook, AdMob native and AdMob
						// banner.
						@Override public void onAdFailedToLoad(LoadAdError error ) {
							adContainer.removeView(admobBannerView);

							analytics.logEvent(appContext, ADMOB, "Banner", "Error: " + error);
							incrementAttempts();
							loadFacebookAd();
						}
					});
				}
			});
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Only native style 1 loads a native ad; any other style goes to the AdMob banner loader.
	 * Without ads initialised or a container, it counts a try and moves on to the Facebook loader.
	 */
	@SuppressLint( "InflateParams" ) private void loadAdmobNative() {
		if ( adAttempts <= 6 ) {
			if ( !BibleApplication.adsInitialized ||
				adContainer == null ) {
				incrementAttempts();
				loadFacebookAd();
				return;
			}
			if ( settings.getNativeAdStyle(appContext) == 1 ) {
				AdLoader.Builder loaderBuilder = new AdLoader.Builder(appContext, getString(R.string.arepayEverla));
				loaderBuilder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
					@Override public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad ) {
						// If this callback occurs after the activity is destroyed, you must call
						// destroy and return or you may get a memory leak.
						boolean isDestroyed = false;
						// isDestroyed exists only from Jelly Bean MR1 on; older versions rely on
						// the finishing and configuration-change checks alone.
						if ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
							isDestroyed = isDestroyed();
						}

						if ( isDestroyed ||
						isFinishing() ||
						isChangingConfigurations() ) {
							ad.destroy();
							return;
						}

						// The previous native ad is destroyed before it is replaced, so only one
						// is held at a time.
						if ( admobNativeAd != null ) {
							admobNativeAd.destroy();
						}

						admobNativeAd = ad;
						// Inflated with a null parent, then settings.populateNativeAdView binds
						// the ad's assets. The container is cleared so that only this ad shows.
						admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
						settings.populateNativeAdView(ad, admobNativeView, true);

						adContainer.removeAllViews();
						adContainer.addView(admobNativeView);
					}
				});

				// Video creatives start muted.
				VideoOptions requestOptions = new VideoOptions.Builder().setStartMuted(true).build();

				com.google.android.gms.ads.nativead.NativeAdOptions adOptions = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(requestOptions).build();

				loaderBuilder.withNativeAdOptions(adOptions);

				AdLoader adLoader = loaderBuilder.withAdListener(new AdListener() {
					@Override public void onAdClicked() {
						analytics.logEvent(appContext, ADMOB, "Native", "Click");
					}

					@Override public void onAdClosed() {
						// Code to be executed when an ad closes.
						analytics.logEvent(appContext, ADMOB, "Native", "Closed");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error ) {
						// A failure removes any native view, counts a try and moves on to the
						// AdMob banner loader.
						adContainer.removeView(admobNativeView);

						analytics.logEvent(appContext, ADMOB, "Native", "Error: " + error);
						incrementAttempts();
						loadAdmobBanner();
					}
				}).build();

				AdRequest.Builder adRequest = new AdRequest.Builder();
				if ( BibleApplication.lastLocation != null ) {
					adRequest.setLocation(BibleApplication.lastLocation);
				}

				adLoader.loadAd(adRequest.build());
			} else {
				loadAdmobBanner();
			}
		} else {
			loadWebBanner();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Routes the toolbar up button through onBackPressed, so both exits run the same finishing
		// logic.
		onBackPressed();
		return true;
	}

	@Override
	public void onPermissionsDenied(int requestCode, List< String > permissions ) {
		// A denied permission still shares, with init false. Request codes 12 to 15 map to all,
		// fb, wp and ig; any other code does nothing.
		analytics.logEvent(appContext, "Permission", "Write external", "Denied");
		switch ( requestCode ) {
			case 12:
				shareVia(rootLayout, false, "all");
				break;
			case 13:
				shareVia(rootLayout, false, "fb");
				break;
			case 14:
				shareVia(rootLayout, false, "wp");
				break;
			case 15:
				shareVia(rootLayout, false, "ig");
				break;
			default:
				break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List< String > permissions ) {
		// Uses the same code-to-network mapping as the denied path; only the logged label differs.
		analytics.logEvent(appContext, "Permission", "Write external", "Granted");
		switch ( requestCode ) {
			case 12:
				shareVia(rootLayout, false, "all");
				break;
			case 13:
				shareVia(rootLayout, false, "fb");
				break;
			case 14:
				shareVia(rootLayout, false, "wp");
				break;
			case 15:
				shareVia(rootLayout, false, "ig");
				break;
			default:
				break;
		}
	}

	@Override public void onBackPressed() {
		super.onBackPressed();

		// When the screen was opened with from set to call, the session is tracked as ended and
		// every activity in the task's affinity is finished; otherwise only this screen closes.
		if ( fromSource != null &&
		fromSource.equals("call") ) {
			settings.trackSession(getApplicationContext(), false);
			finishAffinity();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		activity = this;

		// Ads and network state are initialised here if the application has not done so yet.
		if ( !BibleApplication.adsReady ) {
			settings.initAds(appContext.getApplicationContext());
		}

		if ( !BibleApplication.networkAvailable ) {
			settings.checkNetwork(appContext.getApplicationContext());
		}

		// Use different layouts depending on the Android version
		int layoutId;
		// Lollipop and later use the full layout; older versions use the legacy one and set
		// legacyLayout.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			layoutId = R.layout.circui_presen;
		} else {
			layoutId = R.layout.wicke_amina;
			legacyLayout = true;
		}

		setContentView(layoutId);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		settings.applyWindowStyle(appContext, getWindow());

		rootLayout = findViewById(R.id.vcompaPrison);
		adContainer = findViewById(R.id.bexercCounten);
		verseView = findViewById(R.id.ocontinFounda);
		referenceView = findViewById(R.id.kdeceivThers);
		TextView textViewAppName = findViewById(R.id.rdidstHierap);

		verseView.setText("");
		referenceView.setText("");
		textViewAppName.setText("");
		// The app-name view shows the package name.
		textViewAppName.setText(appContext.getPackageName());

		// Default mid-size ad layouts, used until the size runnable measures the container.
		nativeAdLayoutId = R.layout.chose_bless;
		fbAdLayoutId = R.layout.samaria_affirm;

		if ( actionBar != null ) {
			actionBar.hide();
		}

		if ( analytics != null ) {
			analytics.logScreen(this, "After");
		}

		boolean purchased = prefs.getBoolean("isPurchased", false);
		boolean hideBanner = prefs.getBoolean("noBanner", false);
		// Stored font step, read by onResume to build the font scale factor.
		fontSize = prefs.getInt("fontSize", 0);

		BibleApplication.backPressCount = 0;

		// No ad loads when ads are not allowed, the banner is hidden or the app has been
		// purchased.
		if ( !settings.isAdsAllowed(appContext) ||
		hideBanner ||
		purchased ) {
			// Do nothing...
		} else {
			// Placement selects the first loader: 4 AdMob banner, 3 web banner, 2 AdMob native, 1
			// Facebook, and 0 Facebook after clearing the container. Any other value loads
			// nothing.
			switch ( settings.getBannerPlacement(appContext) ) {
				case 4:
					loadAdmobBanner();
					break;
				case 3:
					loadWebBanner();
					break;
				case 2:
					loadAdmobNative();
					break;
				case 1:
					loadFacebookAd();
					break;
				case 0:
					if ( adContainer != null ) {
						adContainer.removeAllViews();
					}

					loadFacebookAd();
					break;
				default:
					break;
			}
		}

		// Read up front because both the call path and the no-extras path may use it.
		savedDetails = dbHelper.getBlessVerse();
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			fromSource = bundle.getString("from");
			refSource = bundle.getString("ref");

			// Extras with from set to call take the database verse and a random background. Other
			// extras carry the verse fields directly and also set up the background-change
			// control.
			if ( fromSource != null &&
			fromSource.equals("call") ) {
				fromCall = true;
				if ( savedDetails.size() > 0 ) {
					verseText = savedDetails.get(4);
					bookName = savedDetails.get(3);

					verseNumber = Integer.parseInt(savedDetails.get(0));
					chapterNumber = Integer.parseInt(savedDetails.get(2));
					bookId = Integer.parseInt(savedDetails.get(1));
					backgroundId = settings.getRandomBackground(appContext);
				}
			} else {
				ImageView backgroundIcon = findViewById(R.id.pfaceSwore);
				TextView floatingTextView = findViewById(R.id.sbloodVillag);
				backgroundIcon.setImageResource(legacyLayout ? R.drawable.ic_low_image : R.drawable.dhcby_kingdom);
				floatingTextView.setText(R.string.jwasteSeek);

				verseText = bundle.getString("v_text");
				bookName = bundle.getString("b_name");
				verseNumber = bundle.getInt("v_number");
				chapterNumber = bundle.getInt("c_number");
				bookId = bundle.getInt("b_id");
				chapterCount = bundle.getInt("ChapQuant");
				backgroundId = bundle.getInt("imgBg");
			}
		} else {
			// With no extras, saved state is restored using the keys written in
			// onSaveInstanceState; with neither, the database verse is used.
			if ( savedInstanceState != null ) {
				// Restore value of members from saved state
				verseText = savedInstanceState.getString("v_text");
				bookName = savedInstanceState.getString("b_name");
				verseNumber = savedInstanceState.getInt("v_number");
				chapterNumber = savedInstanceState.getInt("c_number");
				bookId = savedInstanceState.getInt("b_id");
				chapterCount = savedInstanceState.getInt("ChapQuant");
				backgroundId = savedInstanceState.getInt("imgBg");
				refSource = savedInstanceState.getString("ref");
			} else {
				fromCall = true;
				// An empty first read is retried once.
				if ( savedDetails.size() == 0 ) {
					savedDetails = dbHelper.getBlessVerse();
				}

				if ( savedDetails.size() > 0 ) {
					verseText = savedDetails.get(4);
					bookName = savedDetails.get(3);

					verseNumber = Integer.parseInt(savedDetails.get(0));
					chapterNumber = Integer.parseInt(savedDetails.get(2));
					bookId = Integer.parseInt(savedDetails.get(1));
					backgroundId = settings.getRandomBackground(appContext);

					chapterCount = dbHelper.getChapterCount(bookId);
				}
			}
		}

		cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
		rootLayout.setBackground(settings.getBackgroundDrawable(appContext, backgroundId));

		Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.pilla_shoulds);
		rootLayout.startAnimation(animation);

		// The verse is shown inside quotes, and the reference reads book chapter:verse, for
		// example Genesis 1:1.
		final String finalVerseText = "\"" + verseText + "\"";
		reference = bookName + " " + chapterNumber + ":" + verseNumber;
		textSize = 15;

		// Find out if we will be able to use a large font size or not
		adContainer.post(sizeRunnable = new Runnable() {
			@Override public void run() {
				int adHeight = settings.toDp(appContext, adContainer.getHeight());
				// Heights up to 150 get the smallest layouts and size 10. Above that, sizes are 14
				// up to 190, 16 up to 250, 18 up to 350, 22 up to 450 and 24 up to 550; taller
				// containers get 26 with the largest layouts. A 200 dp container gives size 16.
				if ( adHeight <= 150 ) {
					nativeAdLayoutId = R.layout.forsak_jordan;
					fbAdLayoutId = R.layout.portio_garmen;
					textSize = 10;
				} else if ( adHeight > 150 &&
				adHeight <= 190 ) {
					nativeAdLayoutId = R.layout.chose_bless;
					fbAdLayoutId = R.layout.samaria_affirm;
					textSize = 14;
				} else if ( adHeight > 190 &&
				adHeight <= 250 ) {
					nativeAdLayoutId = R.layout.israe_handmai;
					fbAdLayoutId = R.layout.slept_strengt;
					textSize = 16;
				} else if ( adHeight > 250 &&
				adHeight <= 350 ) {
					nativeAdLayoutId = R.layout.despise_baskets;
					fbAdLayoutId = R.layout.occasi_togethe;
					textSize = 18;
				} else if ( adHeight > 350 &&
				adHeight <= 450 ) {
					nativeAdLayoutId = R.layout.perfec_marrow;
					fbAdLayoutId = R.layout.humble_rashly;
					textSize = 22;
				} else if ( adHeight > 450 &&
				adHeight <= 550 ) {
					nativeAdLayoutId = R.layout.perfec_marrow;
					fbAdLayoutId = R.layout.humble_rashly;
					textSize = 24;
				} else {
					textSize = 26;
					nativeAdLayoutId = R.layout.perfec_marrow;
					fbAdLayoutId = R.layout.humble_rashly;
				}

				// calcTextSize adjusts the base size against the quoted verse. The text is set
				// only now, so it appears together with the animation.
				verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.calcTextSize(textSize, finalVerseText));

				Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.pilla_shoulds);
				verseView.startAnimation(animation);
				verseView.setText(finalVerseText);
				referenceView.setText(reference);
			}
		});

		// Verse text click
		verseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v ) {
				// Both the verse and the reference open the chapter at this verse.
				settings.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});

		// Reference text click
		referenceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v ) {
				settings.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Each ad object is released if it was created, and any pending size runnable is removed
		// so that it cannot touch views after destruction.
		super.onDestroy();

		// Destroy the AdMob native ad
		if ( admobNativeAd != null ) {
			admobNativeAd.destroy();
		}

		// Destroy the AdMob banner
		if ( admobBannerView != null ) {
			admobBannerView.destroy();
		}

		// Destroy the web ad
		if ( webView != null ) {
			webView.destroy();
		}

		// Remove the pending size runnable and the ad views
		if ( adContainer != null &&
		sizeRunnable != null ) {
			adContainer.removeCallbacks(sizeRunnable);
		}

		if ( adContainer != null ) {
			adContainer.removeAllViews();
		}

		// Destroy the Facebook SDK ad
		if ( fbNativeAd != null ) {
			fbNativeAd.destroy();
			fbNativeAd.unregisterView();
			fbNativeAd = null;
		}

		if ( fbAdLayout != null ) {
			fbAdLayout.removeAllViews();
			fbAdLayout = null;
		}

		if ( fbAdListener != null ) {
			fbAdListener = null;
		}

		if ( fbAdIconView != null ) {
			fbAdIconView.destroy();
		}

		if ( fbAdMediaView != null ) {
			fbAdMediaView.destroy();
		}
	}

	@Override
	public void onPause() {
		// Pausing the WebView and banner stops their work while the screen is hidden, and the
		// pending size runnable is dropped.
		if ( settings.isAdsAllowed(appContext) &&
		webView != null ) {
			webView.onPause();
		}

		if ( admobBannerView != null ) {
			admobBannerView.pause();
		}

		// Remove the pending size runnable
		if ( adContainer != null &&
		sizeRunnable != null ) {
			adContainer.removeCallbacks(sizeRunnable);
		}

		super.onPause();
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
													 int[] grantResults ) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override public void onResume() {
		// Float.parseFloat accepts a trailing f, so fontSize 0 gives 1.0 and fontSize 3 gives 1.3.
		String fontZoom = "1." + fontSize + "f";
		settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontZoom));

		if ( admobBannerView != null ) {
			admobBannerView.resume();
		}

		if ( settings.isAdsAllowed(appContext) &&
		webView != null ) {
			webView.onResume();
		}

		super.onResume();
		// The ExtraData preference is cleared each time the screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState ) {
		// These keys match those read back in onCreate when the activity is recreated without
		// extras.
		super.onSaveInstanceState(outState);

		outState.putInt("ChapQuant", chapterCount);
		outState.putString("v_text", verseText);
		outState.putString("b_name", bookName);
		outState.putInt("v_number", verseNumber);
		outState.putInt("c_number", chapterNumber);
		outState.putInt("b_id", bookId);
		outState.putInt("imgBg", backgroundId);
		outState.putString("ref", refSource);
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onStop() {
		super.onStop();
	}

	/**
	 * Click handler for the layout controls, each reachable through either of two view ids. The
	 * background controls change the background and, for a database verse, load the stored verse
	 * again. Share controls map to a network key for shareVia, the home controls open
	 * HomeActivity, and any other id does nothing.
	 */
	public void onShareClick(View view ) {
		String network = "";
		boolean init = true;
		int id = view.getId();

		if ( id == R.id.sbloodVillag ||
		id == R.id.pfaceSwore ) {
			rootLayout.setBackground(settings.getBackgroundDrawable(appContext, settings.getRandomBackground(appContext)));
			Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.pilla_shoulds);
			rootLayout.startAnimation(animation);

			if ( fromCall ) {
				// The stored verse is read again, and the derived fields, including cacheKey and
				// reference, are rebuilt so that the next share matches what is shown.
				savedDetails = dbHelper.getBlessVerse();
				if ( savedDetails.size() > 0 ) {
					verseText = savedDetails.get(4);
					bookName = savedDetails.get(3);

					verseNumber = Integer.parseInt(savedDetails.get(0));
					chapterNumber = Integer.parseInt(savedDetails.get(2));
					bookId = Integer.parseInt(savedDetails.get(1));
					chapterCount = dbHelper.getChapterCount(bookId);
					cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

					reference = bookName + " " + chapterNumber + ":" + verseNumber;
					referenceView.setText(reference);
					verseView.setText(verseText);
				}
			}

			return;
		} else if ( id == R.id.hscatteWalls ||
		id == R.id.ricksLeopar ) {
			network = "all";
		} else if ( id == R.id.sassemblMasters ||
		id == R.id.rhiddeZufw ) {
			network = "fb";
		} else if ( id == R.id.lwouldstJosaph ||
		id == R.id.wbodieRkdov ) {
			network = "wp";
		} else if ( id == R.id.sdenyinCarried ||
		id == R.id.rgodsErbwj ) {
			network = "ig";
		} else if ( id == R.id.bprdbEatin ||
		id == R.id.ymfiThems ) {
			startActivity(new Intent(VerseShareActivity.this, HomeActivity.class));

			return;
		} else {
			return;
		}

		shareVia(rootLayout, init, network);
	}
}
