package roman.catholic.bible.App.godolimbx;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import e5.d_2;
import e5.i_2;

import roman.catholic.bible.App.utils.AnalyticsLogger;
import roman.catholic.bible.App.utils.AppHelper;

public class MessagingService extends FirebaseMessagingService {
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    private static MessagingService instance = null;
    private final AppHelper settings = AppHelper.INSTANCE;

    public static MessagingService getInstance() {
        if (instance == null) {
            instance = new MessagingService();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String Title = "";
        String Description = "";
        String Link = "";
        String Extra = "";
        String BigImg = "";

        String str;
        str = remoteMessage.s().get("Title");
        if (str != null) Title = str;
        str = remoteMessage.s().get("Description");
        if (str != null) Description = str;
        str = remoteMessage.s().get("Link");
        if (str != null) Link = str;
        str = remoteMessage.s().get("Extra");
        if (str != null) Extra = str;
        str = remoteMessage.s().get("BigImg");
        if (str != null) BigImg = str;

        NotificationHelper.INSTANCE.handleMessage(this, Title, Description, Link, Extra, BigImg);
    }

    @Override
    public void q(String str) {
        super.q(str);
    }

    public void registerToken(final Context context) {
        final SharedPreferences settings = this.settings.getPreferences(context);

        FirebaseMessaging.f().h()
                .b(new d_2<String>() {
                    @Override
                    public void a(i_2<String> task) {
                        if (!task.o()) {
                            analytics.logEvent(context, "Register FCM", "Fail", task.j().toString());
                            return;
                        }

                        String token = task.k();
                        int appVersion = MessagingService.this.settings.getAppVersionCode(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();

                        PushRegistrar.INSTANCE.registerUser(token, new ResultCallback() {

                            public void onResult(String message) {
                                analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                            }

                        });

                    }
                });
    }
}
