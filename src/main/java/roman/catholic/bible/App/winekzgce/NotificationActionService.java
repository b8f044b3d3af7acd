/*
 * Handles taps on the notification toolbar, where each button sends this IntentService an intent
 * whose action names a target. Before Android 12 it first closes the notification shade. It then
 * logs the action and saves it under ExtraData. It opens the matching activity, or opens
 * EntryActivity with the action attached when an entry step is required and has not been passed.
 * As an IntentService, it handles intents one at a time on a worker thread.
 */
package roman.catholic.bible.App.winekzgce;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.activities.EntryActivity;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;

public class NotificationActionService extends IntentService {

    private final AppHelper settings = AppHelper.INSTANCE;
    private final AnalyticsLogger logger = AnalyticsLogger.INSTANCE;

    public NotificationActionService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //  Закрываем панель уведомлений если это Android ниже 12 версии
        Context context = getApplicationContext();
        // The close-dialogs broadcast is sent only below Android 12 (S). Any exception it throws
        // is logged, and handling goes on.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                logger.logEvent(context,"Tool service", "Close notification", "Error: " + e);
            }
        }
        //Отработка нажатия кнопок в уведомлении
        String action=null;
        if (intent != null) {
            action = intent.getAction();
            logger.logEvent(getApplicationContext(),"Toolbar", "Action", action);
        }
        //Сохраняем нажатую кнопку
        settings.getPreferences(getApplicationContext()).edit().putString("ExtraData", action).apply();
        Intent startIntent = null;
        if (action != null) {
            // The target opens directly when entry has been passed or is not required. Otherwise
            // EntryActivity receives the action in its "Action" extra.
            if (settings.isEntryPassed(getApplicationContext()) || !settings.isEntryRequired(getApplicationContext())) {
                // An action string that matches no case leaves startIntent null, so nothing is
                // started.
                switch (action) {
                    case "Bible":
                        startIntent = new Intent(getApplicationContext(), HomeActivity.class);
                        break;
                    case "Favorites":
                        startIntent = new Intent(getApplicationContext(), FavoritesActivity.class);
                        break;
                    case "Notes":
                        startIntent = new Intent(getApplicationContext(), NotesActivity.class);
                        break;
                    case "Daily":
                        startIntent = new Intent(getApplicationContext(), VerseShareActivity.class);
                        // Достаём из настроек последний стих дня и передаём в следующее
                        ArrayList<String> tmp = settings.getDailyVerse(getApplicationContext());
                        // The saved list is read at fixed positions 0 to 5 and 7, with 6 skipped.
                        // An empty list opens VerseShareActivity without extras. A shorter list or a
                        // non-numeric number field throws.
                        if (tmp.size() > 0) {
                            int ChapQuant = Integer.parseInt(tmp.get(0));
                            String v_text = tmp.get(1) ;
                            int b_id = Integer.parseInt(tmp.get(2));
                            String b_name= tmp.get(3);
                            int v_number = Integer.parseInt(tmp.get(4));
                            int c_number = Integer.parseInt(tmp.get(5));
                            int imgBg = Integer.parseInt(tmp.get(7));

                            startIntent.putExtra("ChapQuant", ChapQuant);
                            startIntent.putExtra("v_text", v_text);
                            startIntent.putExtra("b_name", b_name);
                            startIntent.putExtra("v_number", v_number);
                            startIntent.putExtra("c_number", c_number);
                            startIntent.putExtra("b_id", b_id);
                            startIntent.putExtra("imgBg", imgBg);
                            // "from" = "daily" marks that the extras hold the saved verse; the
                            // Random case opens the same activity with no extras.
                            startIntent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        startIntent = new Intent(getApplicationContext(), VerseShareActivity.class);
                        break;
                    case "Settings":
                        startIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        break;
                }
            } else {
                startIntent = new Intent(getApplicationContext(), EntryActivity.class);
                startIntent.putExtra("Action", action);
            }
        }
        if (startIntent != null) {
            // NEW_TASK is needed because the activity is started from a service context. CLEAR_TOP
            // reuses an existing instance of the target and drops any activities above it.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
    }
}
