package roman.catholic.bible.App.vgqenrest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import roman.catholic.bible.App.winekzgce.AppHelper;

public class ScheduleRestoreReceiver extends BroadcastReceiver {
	private final AppHelper helper;

	public ScheduleRestoreReceiver() {
		// AppHelper.INSTANCE is read when the receiver is created, so it must already be set by
		// then.
		helper = AppHelper.INSTANCE;
	}
	
	@Override
	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	public void onReceive(Context context, Intent intent) {
		 // Runs for every broadcast; the action is not checked.
		 helper.restoreSchedule(context);
	}

}
