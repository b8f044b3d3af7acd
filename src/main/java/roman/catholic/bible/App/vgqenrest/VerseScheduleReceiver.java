/*
 * Reschedules the daily verse alarm on any broadcast with a non-null action. It first refreshes
 * the helper's context, then passes the stored time and frequency to scheduleAlarm. If these were
 * never saved, it uses the helper's default hour and minute joined by a colon, and "day".
 */
package roman.catholic.bible.App.vgqenrest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.winekzgce.AppHelper;

/**
 * Reschedules the daily verse notification
 */
public class VerseScheduleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String verSeTime = "verTime";
		final String verseFreq = "verFreq";
		String action = intent.getAction();
		if (action != null) {
			 // Refresh the helper's context and schedule the daily notification
			 AppHelper helper = AppHelper.INSTANCE;
			 helper.setContext(BibleApplication.getAppContext());
             // The target is given as the receiver's name relative to the app package. "verTime"
             // is passed along as well, next to the stored time.
             helper.scheduleAlarm(
						1, 
						prefs.getString(verSeTime, helper.getDefaultTime()[0] + ":" + helper.getDefaultTime()[1]), 
			            context,
	 				    prefs.getString(verseFreq, "day"),
						"vgqenrest.ThirtyeFinding",
						1,
						verSeTime);
		}
	}

}
