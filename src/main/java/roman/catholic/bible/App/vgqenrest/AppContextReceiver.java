/*
 * Answers any broadcast that has a non-null action by giving the shared helper the current
 * application context.
 */
package roman.catholic.bible.App.vgqenrest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.winekzgce.AppHelper;

public class AppContextReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			 // Refresh the helper's application context
			 AppHelper helper = AppHelper.INSTANCE;
			 helper.setContext(BibleApplication.getAppContext());
		}
	}

}
