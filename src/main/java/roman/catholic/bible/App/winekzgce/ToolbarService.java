/*
 * Keeps a notification toolbar running as a foreground service. onCreate and onStartCommand both
 * build the notification, and the foregroundStarted guard lets it succeed once per instance.
 * Building it creates a channel on Android 8 and up, picks a RemoteViews layout by SDK level, and
 * wires six buttons. Each button sends its own action to NotificationActionService, and a tap on
 * the body opens HomeActivity. The service records its running state in AppHelper: true after
 * building, and false on destroy or task removal. Task removal also turns the toolbar setting off.
 */
package roman.catholic.bible.App.winekzgce;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;

public class ToolbarService extends Service {

    private final AppHelper settings = AppHelper.INSTANCE;
    private final AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
    /**
     * This flag is set only after startForeground succeeds. If that call throws, a later
     * onStartCommand builds and tries again.
     */
    private boolean foregroundStarted = false;
    public String channelId;

    public ToolbarService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings.setToolbarRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showForegroundNotification(this);

        // The system passes a null intent when it restarts a sticky service. In that case
        // START_NOT_STICKY is returned so it is not restarted again, while a normal start asks to
        // be restarted.
        if(intent==null)
            return START_NOT_STICKY;
        else
            return START_STICKY;
    }

    private void showForegroundNotification(Context context) {
        if(!foregroundStarted) {
            channelId=getPackageName()+".toolbarService";
            createChannel();
            Intent intent = new Intent(context, HomeActivity.class);
            RemoteViews view;
            int layoutId;
            // There are three layouts: one for Android 12 (S) and up, one for 5.0 (Lollipop) and
            // up, and one for older versions.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                layoutId = R.layout.servan_through;
                view = new RemoteViews(context.getPackageName(), layoutId);
            }
            else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                layoutId=R.layout.world_gather;
                view = new RemoteViews(context.getPackageName(), layoutId);
            } else {
                layoutId=R.layout.mercy_olive;
                view = new RemoteViews(context.getPackageName(), layoutId);
            }
            Intent bibleIntent = new Intent(this, NotificationActionService.class);
            Intent favIntent = new Intent(this, NotificationActionService.class);
            Intent notesIntent = new Intent(this, NotificationActionService.class);
            Intent dailyIntent = new Intent(this, NotificationActionService.class);
            Intent randomIntent = new Intent(this, NotificationActionService.class);
            Intent settingsIntent = new Intent(this, NotificationActionService.class);

            // These action strings are the case labels that NotificationActionService switches on.
            bibleIntent.setAction("Bible");
            favIntent.setAction("Favorites");
            notesIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            //Modify notification view
            PendingIntent pbibleIntent, pfavIntent, pnotesIntent, pdailyIntent, prandomIntent, psettingsIntent;
            // Each button has its own request code, 0 to 5. FLAG_UPDATE_CURRENT makes a matching
            // existing PendingIntent take the new intent's extras.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                //Для Android более 12 придётся использовать изменяемый фллаг PendingIntent
                pbibleIntent = PendingIntent.getService(this, 0, bibleIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pfavIntent = PendingIntent.getService(this, 1, favIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pnotesIntent = PendingIntent.getService(this, 2, notesIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pdailyIntent = PendingIntent.getService(this, 3, dailyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                prandomIntent = PendingIntent.getService(this, 4, randomIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                psettingsIntent = PendingIntent.getService(this, 5, settingsIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else{
                pbibleIntent = PendingIntent.getService(this, 0, bibleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pfavIntent = PendingIntent.getService(this, 1, favIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pnotesIntent = PendingIntent.getService(this, 2, notesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pdailyIntent = PendingIntent.getService(this, 3, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                prandomIntent = PendingIntent.getService(this, 4, randomIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                psettingsIntent = PendingIntent.getService(this, 5, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Each of the three layouts is expected to contain these six view ids.
            view.setOnClickPendingIntent(R.id.olocustsJether, pbibleIntent);
            view.setOnClickPendingIntent(R.id.teuzoqThb, pfavIntent);
            view.setOnClickPendingIntent(R.id.icallBpsge, pnotesIntent);
            view.setOnClickPendingIntent(R.id.zvodiqRoaring, pdailyIntent);
            view.setOnClickPendingIntent(R.id.amanifCyvam, prandomIntent);
            view.setOnClickPendingIntent(R.id.bjyqokAbomin, psettingsIntent);
            PendingIntent clickIntent;
            // Tapping the notification body opens HomeActivity. Its request code 0 matches the
            // Bible button's, but that one targets a service, so the two stay separate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                clickIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            else
                clickIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // The custom RemoteViews is the collapsed content, and bigContentView below makes it
            // the expanded view as well. setSound(null) and the priority apply where no channel is
            // used.
            Notification notification = (new NotificationCompat.Builder(context, channelId))
                    .setContentTitle(getResources().getString(R.string.isingTwinz))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(clickIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(view)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.isingTwinz)))
                    .setContentIntent(clickIntent)
                    .build();

            notification.bigContentView = view;
            try {
                // The notification id is 1. Any exception is only logged, leaving
                // foregroundStarted false.
                startForeground(1, notification);
                foregroundStarted=true;
            }catch (Exception e){
                logger.logEvent(context,"Tool service", "User country", "Error: " + e);
            }
            // The running flag is set whether or not startForeground succeeded, and then
            // BackgroundToolbarService is stopped.
            settings.setToolbarRunning(getApplicationContext(), true);
            stopService(new Intent(this, BackgroundToolbarService.class));
        }
    }
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses IMPORTANCE_LOW, so its notifications make no sound, and its name is
            // the package name plus ".service". Creating a channel whose id already exists does
            // not add a second one.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getPackageName() + ".service",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task clears both the running flag and the enabled flag.
        settings.setToolbarRunning(getApplicationContext(), false);
        settings.setToolbarEnabled(getApplicationContext(), false);
    }
}
