/*
 * Runs the app's push, token registration, image download and web page code against an AppServer
 * listening on the port of the configured base URL. The server serves files from stubs/server/www
 * under basedir and keeps uploads in a temporary folder, and is started before and stopped after
 * each test. Push messages are fed to MessagingService as RemoteMessage bundles through receive,
 * and outcomes are read from Robolectric's notification, alarm, network and WebView shadows or
 * from the server's record of registered devices.
 */
package verse;

import static device.FreshDevice.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.push.ImageDownloadTask;
import appserver.AppServer;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activity.WebPageActivity;
import roman.catholic.bible.App.godolimbx.MessagingService;
import roman.catholic.bible.App.winekzgce.AppHelper;

/** Push messages, token registration, background images and web pages against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
    @Rule public TemporaryFolder store = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String base = app.getString(R.string.dsellumAlways);
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // The port comes from the base URL resource, so the app's requests to that address reach
        // this server.
        server = new AppServer(Uri.parse(base).getPort(), new File(System.getProperty("basedir"), "stubs/server/www"), store.getRoot());
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static void receive(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments come in key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        // Each call builds and creates a new service and hands it the message directly.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messagePostsNotificationWithBigPicture() throws Exception {
        receive("Title", "Psalm of the day", "Description", "The Lord is my shepherd", "Extra", "1",
                "BigImg", base + "push/img/img_blue.jpg", "Link", base + "str/");
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The notification appears only after the big picture has been fetched from the server,
        // hence the wait.
        await(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Psalm of the day", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Lord is my shepherd", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(shadowOf(n.contentIntent).isImmutable()); // no other app can change where the link goes
    }

    @Test
    public void alaCommandReArmsDailyAlarm() {
        // A message titled "ALA" rearms a daily repeating alarm.
        receive("Title", "ALA", "Description", "");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void registrationPostsDeviceJson() throws Exception {
        // The device holds a fresh token, as Play services would have handed it.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1234:android:1")
                .setApiKey("key").setProjectId("project").setGcmSenderId("1234").build());
        // Stores a cached token in the preference file Play services reads, so registration finds
        // "device-token" without network access.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1234|*",
                "{\"token\":\"device-token\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        try {
            new MessagingService().registerToken(app);
            // The device record reaches the server asynchronously; it must carry the token and the
            // package name, and the token is also kept under registration_id.
            await(() -> !server.devices().isEmpty());
            assertTrue(server.devices().get(0).contains("\"gcm_regid\":\"device-token\""));
            assertTrue(server.devices().get(0).contains("\"package\":\"roman.catholic.bible.App\""));
            assertEquals("device-token", AppHelper.INSTANCE.getPreferences(app).getString("registration_id", ""));
        } finally {
            // Deleting the FirebaseApp lets a later test initialize it again.
            FirebaseApp.getInstance().delete();
        }
    }

    @Test
    public void imageDownloadStoresServerImages() throws Exception {
        new ImageDownloadTask(null).execute();
        // Both server images are saved in the files directory under .nomedia names; the size check
        // shows the green one was actually written.
        await(() -> new File(app.getFilesDir(), "img_blue.nomedia").exists() && new File(app.getFilesDir(), "img_green.nomedia").exists());
        assertTrue(Files.size(new File(app.getFilesDir(), "img_green.nomedia").toPath()) > 0);
    }

    @Test
    public void storeItemLoadsStorePage() {
        // The "str" feature opens a WebPageActivity that loads base + "str/".
        AppHelper.INSTANCE.openFeature(app, "str");
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals(base + "str/", shadowOf((WebView) page.findViewById(R.id.benhbgHolie)).getLastLoadedUrl());
    }

    @Test
    public void aPageThatLoadsShowsAfterOneThatFailed() {
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new Intent(app, WebPageActivity.class).putExtra("whoUrl", "str")).setup().get();
        WebView view = page.findViewById(R.id.benhbgHolie);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A page that failed to load leaves the WebView invisible; a later page that finishes
        // without error must make it visible again.
        client.onPageStarted(view, base + "gone/", null);
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "offline", base + "gone/");
        client.onPageFinished(view, base + "gone/");
        assertEquals(View.INVISIBLE, view.getVisibility());
        client.onPageStarted(view, base + "str/", null);
        client.onPageFinished(view, base + "str/");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void offlineShowsOfflineMessage() {
        // With no active network the page loads no URL and a Snackbar is shown instead.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new Intent(app, WebPageActivity.class).putExtra("whoUrl", "str")).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.benhbgHolie)).getLastLoadedUrl());
        assertNotNull(page.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
