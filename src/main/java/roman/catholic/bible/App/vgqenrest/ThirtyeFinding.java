/*
 * Handles scheduled broadcasts identified by their action. Action "1" on an upgraded install reads
 * a verse from the database and saves it in preferences. It then posts a high-priority
 * notification that opens the share screen. Action "2" only refreshes the helper's context. The
 * helper's context is also refreshed whenever the helper reports that no schedule is set.
 */
package roman.catholic.bible.App.vgqenrest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import app.push.BibleDbHelper;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.winekzgce.AppHelper;
import roman.catholic.bible.App.qywmacha.ReaderActivity;

/**
 * Receive Scheduled Alarm for Daily Verse Notification 
 */
public class ThirtyeFinding extends BroadcastReceiver {

	/**
	 * Expanded layout, built only on API 21 and above.
	 */
	private RemoteViews remoteViews;
	/**
	 * Taken from the first four characters of a string resource.
	 */
	public String channelId;

	@Override
	public void onReceive(Context context, Intent intent) {
	    channelId = context.getResources().getString(R.string.vtemptaExclude);
	    channelId = channelId.substring(0, 4);
		String ACTION_TYPE = intent.getAction();
		if (ACTION_TYPE!=null && !ACTION_TYPE.equals("")) {
        	AppHelper helper = AppHelper.INSTANCE;
		    SharedPreferences prefs = helper.getPreferences(context);
			boolean paidVersion = prefs.getBoolean("isUpgraded", false);
		    // This refresh happens before the action is checked, so it applies to every action
		    // type.
		    boolean scheduleSet = helper.isScheduled(context);
		    if (!scheduleSet) {
		    	helper.setContext(BibleApplication.getAppContext());
		    }
		    // Daily Verse
		    if (ACTION_TYPE.equals("1") && paidVersion) {
		    	BibleDbHelper bibleDb = BibleDbHelper.getInstance(context);
				bibleDb.openDatabase();
				// By the indexing below, the row holds the verse number, book id, chapter number,
				// book name and verse text, in that order. An empty result posts nothing.
				ArrayList<String> dailyVerse = bibleDb.getBlessVerse();

				if (dailyVerse.size() > 0) {
					int verseNumber = Integer.parseInt(dailyVerse.get(0));
					int bId = Integer.parseInt(dailyVerse.get(1));
					int chapterNumber = Integer.parseInt(dailyVerse.get(2));
					String bookName = dailyVerse.get(3).toString();
					String verseText = dailyVerse.get(4).toString();
					int maxChapter = bibleDb.getChapterCount(bId);
					String title = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
					int bgIndex = helper.getRandomBackground(context);
					// Save notification
					String placeVerse = bId + "|" + bibleDb.getBookNumber(bId) + "|" + chapterNumber + "|" + verseNumber + "|" + bgIndex + "|" + maxChapter + "|" + bookName + "|" + verseText;
					final SharedPreferences.Editor editor = prefs.edit();
					// The verse is saved before the notification is built.
					editor.putString("dailyVerse", placeVerse).apply(); // save daily verse
					Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					// Content
					Intent nIntent = new Intent(context, VerseShareActivity.class);
					nIntent.putExtra("ChapQuant", maxChapter);
					nIntent.putExtra("v_text", verseText);
					nIntent.putExtra("b_name", bookName);
					nIntent.putExtra("v_number", verseNumber);
					nIntent.putExtra("c_number", chapterNumber);
					nIntent.putExtra("b_id", bId);
					nIntent.putExtra("imgBg", bgIndex);
					nIntent.putExtra("from", "daily");
					// A unique action makes each content intent differ from earlier ones. Their
					// PendingIntents therefore do not match and reuse stale extras.
					nIntent.setAction(Long.toString(System.currentTimeMillis()));
					Intent verses = new Intent(context, ReaderActivity.class);
					verses.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					verses.putExtra("Daily", 1);
					// PendingIntent flags for API 31>
					int flags;
					PendingIntent contentIntent;
					PendingIntent backIntent;
					if (Build.VERSION.SDK_INT >= 31){
						flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
						// The request code is the current time cast to int, so each post gets its
						// own PendingIntent. FLAG_ONE_SHOT lets it fire once, and API 31+ also
						// requires an explicit mutability flag.
						contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), nIntent, flags);
						backIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verses, flags);
					}
					else {
						flags = PendingIntent.FLAG_ONE_SHOT;
						contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), nIntent, flags);
						backIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verses, flags);
					}
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					int smallIcon = R.drawable.neither_childre;
					int remoteView; //Two row notification
					// API 31+ uses a layout without the icon, 21 to 30 a layout with it, and older
					// releases a plain layout. Below 31 the small icon is the launcher icon.
					if (Build.VERSION.SDK_INT >= 31) {
						remoteView = R.layout.betrayi_accept; // Without collapsed icon view
					}
					else if (Build.VERSION.SDK_INT >= 21) {
						smallIcon = R.drawable.ic_launcher;
						remoteView = R.layout.zbpeg_brough; // Use with collapsed icon view
					}
					else {
						smallIcon = R.drawable.ic_launcher;
						remoteView = R.layout.founder_feeble; // OS < Lollipop
					}
		
					if (Build.VERSION.SDK_INT >= 21) { //Expandable notification
						remoteViews = new RemoteViews(context.getPackageName(), R.layout.washed_childr);
						remoteViews.setTextViewText(R.id.cbetweeWhatsoe, "\"" + verseText + "\"");
						remoteViews.setTextViewText(R.id.kdeceivThers, bookName + " " + chapterNumber + ":" + verseNumber);
						Bitmap bm = helper.loadBackground(context, bgIndex);
						Bitmap fitSize = helper.processImage(bm);
						remoteViews.setImageViewBitmap(R.id.vcompaPrison, fitSize);
					}
					RemoteViews customView = new RemoteViews(context.getPackageName(), remoteView);
			
					// The collapsed text ends in " (+)". Both views load the same background and
					// pass it through processImage.
					customView.setTextViewText(R.id.cbetweeWhatsoe, "\"" + verseText + "\"" + " (+)");
					customView.setTextViewText(R.id.kdeceivThers, bookName + " " + chapterNumber + ":" + verseNumber);
					Bitmap bm = helper.loadBackground(context, bgIndex);
					Bitmap fitSize = helper.processImage(bm);
					customView.setImageViewBitmap(R.id.vcompaPrison, fitSize);
					
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
					   .setSmallIcon(smallIcon)
					   .setContentTitle(context.getResources().getString(R.string.isingTwinz))
					   .setContentText(title)
					   .setAutoCancel(true)
					   .setCustomContentView(customView)
					   .setPriority(NotificationCompat.PRIORITY_HIGH) // Show at top of list
					   .setSound(soundUri);
					// On API 24+ the expanded view goes through the builder. On 21 to 23 it is
					// assigned to the built notification below. Below 21 there is no expanded
					// view.
					if (Build.VERSION.SDK_INT >= 24) {
						builder.setCustomBigContentView(remoteViews);
					}
					builder.setContentIntent(contentIntent);
					// Notification channel for Android O and above
					if (Build.VERSION.SDK_INT >= 26) {
						// The channel is created on every post. Creating one with an id that
						// already exists does not add a second channel.
						NotificationChannel androidChannel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
						if (notificationManager != null) {
							notificationManager.createNotificationChannel(androidChannel);
						}
						builder.setChannelId(channelId);
					}
					Notification notification = builder.build();
					// Below API 24 the expanded view is set directly
					if (Build.VERSION.SDK_INT < 24 && Build.VERSION.SDK_INT >= 21) {
						notification.bigContentView = remoteViews;
					}
					// The fixed id 3010 makes each new daily verse replace the one still showing.
					if (notificationManager != null) notificationManager.notify(3010, notification);
				}
		    }
		    else if (ACTION_TYPE.equals("2")) {
				helper.setContext(BibleApplication.getAppContext());
		    }
      } 
	}

}
