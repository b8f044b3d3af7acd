/*
 * Sends app events to Firebase Analytics and to the Facebook app events logger. Each backend is
 * used only after its init method has set its logger; until then it is skipped without error.
 */
package roman.catholic.bible.App.winekzgce;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum  AnalyticsLogger {
    INSTANCE;

    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;
    public void logEvent(Context context, String event , String action, String label){
        AppHelper settings = AppHelper.INSTANCE;
        // Only logEvent checks the analytics setting; logScreen sends no matter what it is.
        if(settings.isAnalyticsEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Firebase gets spaces in the name turned into underscores, so "Facebook Ads"
                // becomes "Facebook_Ads", while Facebook gets the name unchanged and the action as
                // the bundle key.
                firebaseAnalytics.logEvent(event.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(action, label);
                facebookLogger.logEvent(event, bundle);
            }
        }
    }
    public void logScreen(Activity activity, String screen){
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screen);
            bundle.putString("screen_class", activity.getLocalClassName());
            // The screen_class value is the activity's class name relative to the app package.
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }
    public void initFirebase(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    public void initFacebook(Context context){
        facebookLogger = AppEventsLogger.newLogger(context);
    }
}
