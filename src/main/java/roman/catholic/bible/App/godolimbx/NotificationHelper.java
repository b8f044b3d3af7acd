/*
 * Turns incoming push payloads into actions: the title field acts as a command that reschedules
 * the verse alarm, reinitializes AppHelper, opens a URL, or starts a view intent, and any other
 * title is posted as a notification. For notifications with an image URL the picture is downloaded
 * with Volley first, falling back to a text-only style if the download fails. handleMessage must
 * run before the notification methods, because it sets the prefs and the static
 * NotificationManager they use.
 */
package roman.catholic.bible.App.godolimbx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.EntryActivity;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public enum NotificationHelper {
    INSTANCE;

    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;
    private static NotificationManager notificationManager;
    private SharedPreferences prefs;

    private void showNotification(Context context, String message_uri, String message_title,
                                  String message_text, String extra, Bitmap bigPicture) {
        // The small icon is the launcher icon below Lollipop and a separate drawable from API 21
        // on.
        int notification_ic = R.drawable.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification_ic = R.drawable.ijuaz_sacrifi;
        }

        Intent intent;
        // A null or empty link opens EntryActivity; any other link becomes an ACTION_VIEW intent
        // for that URI.
        if ((message_uri == null) || (message_uri.equals(""))) {
            intent = new Intent().setClass(context, EntryActivity.class);
        } else {
            Uri uri = Uri.parse(message_uri);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        intent.putExtra("extranptificationmsg", message_title);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is added from API 23; with request code 0 and FLAG_UPDATE_CURRENT, each
        // new notification overwrites the extras of the previous PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flag |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Initialize Bitmaps
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), notification_ic);
        Spanned text = Html.fromHtml(message_text);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent).setSmallIcon(notification_ic)
                .setLargeIcon(picture)
                .setAutoCancel(true).setSound(alarmSound).setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(message_title)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentText(text);
        // When a picture was downloaded, BigPictureStyle replaces the BigTextStyle set above.
        if (bigPicture != null) builder.setStyle(
                new Notification.BigPictureStyle().bigPicture(bigPicture));

        // API 26 and later need a channel; it is named after the package and its id comes from a
        // string resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.vtemptaExclude);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel;
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getPackageName(), importance);
            if (notificationManager != null) notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // "9:99" marks that no verse time was saved; a message with empty extra is dropped once a
        // time exists, e.g. extra "" with verTime "8:00" returns here, while extra "" with no
        // saved time is shown.
        String DailyNoti = prefs.getString("verTime", "9:99");
        if ((extra == null || extra.equals("")) && !DailyNoti.equals("9:99")) return;

        // A fixed id, so each new notification replaces the previous one.
        notificationManager.notify(929140, builder.build());
    }

    private void showNotificationWithImage(
            final Context context, final String message_uri, final String message_title,
            final String message_text, final String extra, final String imageUrl) {

        // imageUrl must not be null; an empty string skips the download.
        if (!imageUrl.equals("")) {

            Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                public void onResponse(Bitmap response) {
                    showNotification(context, message_uri, message_title, message_text, extra, response);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    showNotification(context, message_uri, message_title, message_text, extra, null);
                }
            };

            // Max width and height of 0 ask Volley not to scale the image down; RGB_565 uses 2
            // bytes per pixel.
            ImageRequest request = new ImageRequest(imageUrl, listener, 0, 0, ImageView.ScaleType.CENTER,
                    Bitmap.Config.RGB_565, errorListener);
            request.setTag(NotificationHelper.this);
            // A new request queue is created for each image.
            Volley.newRequestQueue(context).add(request);
        } else {
            showNotification(context, message_uri, message_title, message_text, extra, null);
        }
    }

    public void handleMessage(Context context, String text_Type, String text_Description,
                                     String link_Text, String extraText, String imageLink) {

        // prefs is refreshed on every message and used later by showNotification.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A message with no title or description is ignored.
        if ((text_Type == null) || (text_Description == null)) return;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        switch (text_Type) {
            case "ALA":
                // The stored verse time, or AppHelper's default, and the stored frequency,
                // defaulting to "day", are rescheduled.
                String verTime = prefs.getString("verTime", settings.getDefaultVerseTime());
                String verFrequency = prefs.getString("verFreq", "day");
                settings.scheduleAlarm(
                        1, verTime, context, verFrequency, "vgqenrest.ThirtyeFinding",
                        1, "verTime"
                );
                break;

            case "FOR":
                settings.initialize(BibleApplication.getAppContext());
                break;

            case "URI":
                // Both the URI and WEB commands act only when AppHelper allows notifications; URI
                // goes through openUrl, WEB starts its own view intent.
                if (settings.canShowNotifications(context)) {
                    analytics.logEvent(context, "Notification", "Received", text_Type + " : " + link_Text);
                    settings.openUrl(context, link_Text);
                }
                break;

            case "WEB":
                if (settings.canShowNotifications(context)) {
                    analytics.logEvent(context, "Notification", "Received", text_Type + " : " + link_Text);
                    Uri uri = Uri.parse(link_Text);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Started from a service context, so a new task is required.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;

            default:
                // Any other title is treated as notification text and logged as received.
                analytics.logEvent(context, "Notification", "Received", text_Type);

                // imageLink must not be null here.
                if (!imageLink.equals("")) {
                    showNotificationWithImage(context, link_Text, text_Type, text_Description, extraText, imageLink);
                } else {
                    showNotification(context, link_Text, text_Type, text_Description, extraText, null);
                }
        }
    }
}
