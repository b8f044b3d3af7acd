/*
 * Robolectric tests of the app's ads, billing and analytics. They cover an interstitial that is
 * shown once and then replaced by a new load, and an app-open ad that shows on a second launch but
 * not on a return from the background. They also check that a remove-ads request turns ads off
 * only when billing reports the purchase as paid, and that events reach analytics only when the
 * stored setting allows. Each test first clears the billing lists and idles the main looper, so it
 * sees the application's start-up finished and no purchase or request left by an earlier test.
 */
package ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.FreshDevice;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.EntryActivity;
import roman.catholic.bible.App.activities.SubscriptionActivity;
import roman.catholic.bible.App.winekzgce.AdmobInterstitialManager;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    /**
     * The same store that AppHelper.isAdsAllowed reads, so tests can check the keys it relies on.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppHelper.INSTANCE.getPreferences(app);
        // Both lists are static, so they keep their values from one test to the next unless they
        // are cleared here.
        BillingClient.paidSkus.clear();
        BillingClient.requests.clear();
        idle(); // the application's ads start-up: Mobile Ads ready, interstitial preloaded
    }

    /**
     * Runs every task already due on the main looper; tasks delayed into the future stay queued
     * until the clock is moved forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ads stay on unless a purchase stored what the ad checks read. */
    private void assertAdsAllowed(boolean allowed) {
        // With allowed=true, both flags must be false and isAdsAllowed must return true; with
        // false, the reverse. A purchase that set only one flag fails.
        assertEquals(!allowed, prefs.getBoolean("isPurchased", false));
        assertEquals(!allowed, prefs.getBoolean("noBanner", false));
        assertEquals(allowed, AppHelper.INSTANCE.isAdsAllowed(app));
    }

    @Test
    public void interstitialIsShownOnceThenReloaded() {
        AdmobInterstitialManager manager = AdmobInterstitialManager.INSTANCE;
        InterstitialAd preloaded = manager.interstitialAd;
        assertNotNull(preloaded);
        // A baseline rather than zero, because the counter is static and earlier tests may already
        // have shown ads.
        int shown = InterstitialAd.showCount;
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();

        AppHelper.INSTANCE.showInterstitialAd(activity, activity);
        assertFalse(manager.showAd(activity, activity)); // the ad on screen is not shown again
        idle();
        assertEquals(shown + 1, InterstitialAd.showCount);
        assertNotNull(manager.interstitialAd);
        // A different object proves that a new ad was loaded after the show, rather than the old
        // one being kept.
        assertNotSame(preloaded, manager.interstitialAd);
    }

    @Test
    public void withoutAnAppOpenAdControllerTheActionRunsAtOnce() {
        // A one-element array, because a lambda cannot assign to a captured local variable.
        boolean[] ran = {false};
        new BibleApplication().showInterstitial(null, () -> ran[0] = true); // the "splash" setting off: no controller
        assertTrue(ran[0]);
    }

    @Test
    public void appOpenAdShowsWhenTheAppStartsAgainAndNotOnAReturnFromTheBackground() throws Exception {
        // Starts the process lifecycle owner, so that leaving and reopening screens is reported as
        // the app going to the background and coming back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        FreshDevice.prepared();
        // With the entry marked as passed, the launcher opens home instead of the intro.
        prefs.edit().putBoolean("entryPassed", true).apply();
        ActivityController<HomeActivity> home = startFromLauncher(); // first start: an app-open ad is loaded
        home.pause().stop().destroy(); // home left
        // Moves the clock forward a second, so delayed work such as the process counting as
        // stopped runs before the next launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int shown = AppOpenAd.showCount;

        home = startFromLauncher(); // started again: the loaded ad shows, then home opens
        assertEquals(shown + 1, AppOpenAd.showCount);
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app is in the background
        home.restart().resume();
        idle();
        // Still only one above the baseline, so the return from the background showed no ad.
        assertEquals(shown + 1, AppOpenAd.showCount);
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** EntryActivity opens, then the screen it starts (home) replaces it. */
    private static ActivityController<HomeActivity> startFromLauncher() {
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        idle();
        // Pops the intent the entry screen started; home is built from it so that it receives the
        // same extras.
        Intent next = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // The entry screen is destroyed only after home is set up, in the order a launch replaces
        // one screen with the next.
        entry.pause().stop().destroy();
        idle();
        return home;
    }

    @Test
    public void removeAdsAsksBillingAndUnpaidLeavesAdsOn() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        idle();
        screen.findViewById(R.id.subscription_buy).performClick();
        idle();
        // The calls must come in exactly this order: connect, check existing purchases, then
        // launch the flow for remove_ads. With no paid SKUs, the ad flags stay unset.
        assertEquals(Arrays.asList("startConnection", "queryPurchases", "launchBillingFlow:remove_ads"), BillingClient.requests);
        assertAdsAllowed(true);
    }

    @Test
    public void paidAnswerTurnsAdsOff() {
        // Once the app's subscription SKU is reported as paid, opening the screen is enough, with
        // no click: its purchase query stores the flags.
        BillingClient.paidSkus.add(app.getString(R.string.subscription_sku));
        Robolectric.buildActivity(SubscriptionActivity.class).setup();
        idle();
        assertAdsAllowed(false);
    }

    @Test
    public void loggedEventReachesAnalyticsOnlyWhenEnabled() {
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
        prefs.edit().putInt("analytics", 0).apply();
        AnalyticsLogger.INSTANCE.logEvent(app, "Facebook Ads", "Interstitial", "Click");
        assertTrue(FirebaseAnalytics.events.isEmpty());
        assertTrue(AppEventsLogger.events.isEmpty());

        prefs.edit().putInt("analytics", 1).apply();
        AnalyticsLogger.INSTANCE.logEvent(app, "Facebook Ads", "Interstitial", "Click");
        // The first argument becomes the event name, with its space replaced by an underscore
        // ("Facebook Ads" becomes "Facebook_Ads"), and the last argument goes in the "Label"
        // parameter.
        assertEquals("Facebook_Ads", FirebaseAnalytics.events.get(0).first);
        assertEquals("Click", FirebaseAnalytics.events.get(0).second.getString("Label"));
        // The second logger keys the label by the second argument, so "Interstitial" maps to
        // "Click".
        assertEquals("Click", AppEventsLogger.events.get(0).second.getString("Interstitial"));
    }
}
