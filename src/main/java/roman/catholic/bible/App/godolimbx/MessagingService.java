/*
 * Receives Firebase Cloud Messaging data messages, copies five known data keys into strings that
 * default to empty and passes them to NotificationHelper. registerToken fetches the current FCM
 * token, saves it with the app version code in AppHelper's preferences, then posts it to the push
 * server through PushRegistrar, logging failure or success to analytics.
 */
package roman.catholic.bible.App.godolimbx;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

public class MessagingService extends FirebaseMessagingService {
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    private static MessagingService instance = null;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Creates its own instance with new, which is a separate object from the service the system
     * starts for incoming messages.
     */
    public static MessagingService getInstance() {
        if (instance == null) {
            instance = new MessagingService();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Empty defaults mean NotificationHelper never receives null here; its
        // imageLink.equals("") check depends on that.
        String Title = "";
        String Description = "";
        String Link = "";
        String Extra = "";
        String BigImg = "";

        String str;
        str = remoteMessage.getData().get("Title");
        if (str != null) Title = str;
        str = remoteMessage.getData().get("Description");
        if (str != null) Description = str;
        str = remoteMessage.getData().get("Link");
        if (str != null) Link = str;
        str = remoteMessage.getData().get("Extra");
        if (str != null) Extra = str;
        str = remoteMessage.getData().get("BigImg");
        if (str != null) BigImg = str;

        // The Title value is the command NotificationHelper switches on.
        NotificationHelper.INSTANCE.handleMessage(this, Title, Description, Link, Extra, BigImg);
    }

    @Override
    public void onNewToken(String str) {
        // Nothing is stored here; the token is saved only by registerToken.
        super.onNewToken(str);
    }

    public void registerToken(final Context context) {
        final SharedPreferences settings = helper.getPreferences(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            // On failure the exception text is logged and nothing is saved or
                            // sent.
                            analytics.logEvent(context, "Register FCM", "Fail", task.getException().toString());
                            return;
                        }

                        String token = task.getResult();
                        int appVersion = helper.getVersionCode(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();

                        // The callback runs after the POST finishes and logs success whatever the
                        // reply, including a null one.
                        PushRegistrar.INSTANCE.registerUser(token, new ResultCallback() {

                            public void onResult(String message) {
                                analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                            }

                        });

                    }
                });
    }
}
