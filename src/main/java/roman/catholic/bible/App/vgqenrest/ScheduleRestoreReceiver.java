package roman.catholic.bible.App.vgqenrest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import roman.catholic.bible.App.util.AppHelper;

public class ScheduleRestoreReceiver extends BroadcastReceiver {
	private final AppHelper helper;

	public ScheduleRestoreReceiver() {
		// AppHelper.instance is read when the receiver is created, so it must already be set by
		// then.
		helper = AppHelper.instance;
	}
	
	@Override
	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	public void onReceive(Context context, Intent intent) {
		 // Runs for every broadcast; the action is not checked.
		 helper.restoreSchedule(context);
	}

}
