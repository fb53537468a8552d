/*
 * Android background service that keeps two status-bar notifications current. onCreate registers
 * MessageReceiver and SyncResponseReceiver for the broadcast actions named in DataSource, and
 * builds two Notification objects that later calls modify and post again. The user-message
 * notification shows queue sizes and connection failures from the CommStatus record. The
 * work-order notification's icon and title depend on a priority code. MessageReceiver writes
 * unreadCount and priority into this service and reads suspended from it, and the static helpers
 * query session and machine records through the DataSource singleton.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.calbevel.workassure.ir.IpConfigKeys;
import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.RawIds;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.FieldIntReader;
import com.calbevel.workassure.ir.framework.util.FileLocator;
import com.calbevel.workassure.ir.framework.util.MediaPlayerUtil;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.MessageViewActivity;
import com.calbevel.workassure.ir.ui.activities.OutageActivity;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class InRService extends Service {

	/**
	 * Priority codes carried in the broadcast "priority" extra and switched on in
	 * showWorkOrderNotification.
	 */
	public static final int TYPE_MISSED_TIME = 1;
	public static final int TYPE_JEOPARDY = 2;
	public static final int TYPE_CANCEL = 3;

	private static final String TAG = InRService.class.getSimpleName();
	/**
	 * These ids keep the two notifications apart and also serve as PendingIntent request codes, so
	 * each notification keeps its own launch intent.
	 */
	private static final int USER_MESSAGE_NOTIFICATION_ID = 0;
	private static final int WORK_ORDER_NOTIFICATION_ID = 1;

	/**
	 * Written by MessageReceiver from the "unread_count" extra and used for the user-message title
	 * and icon; clearNotifications resets it to 0.
	 */
	int unreadCount = 0;

	/**
	 * A value of 1 selects the warning icon on the user-message notification.
	 */
	int priority = 0;
	/**
	 * While true, tapping the user-message notification opens an empty intent, and MessageReceiver
	 * skips its message and work-order handling.
	 */
	boolean suspended = false;
	private final IBinder binder = new ServiceBinder(this);
	private NotificationManager notificationManager;
	private Notification messageNotification;
	private Notification workOrderNotification;

	private BroadcastReceiver userMessageReceiver = new MessageReceiver(this);

	private BroadcastReceiver responseReceiver = new SyncResponseReceiver(this);
	/**
	 * Static cache filled on the first getUserCulture call; it is only reassigned while null, so
	 * later changes to the MachineInfo record are not seen.
	 */
	private static Lookup machineInfoCache;
	
	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.v(TAG, "+InRService");

		// The returned instance is not kept; the status tracker is then given the application
		// context rather than the service itself.
		ProtocolRegistry.getInstance();
		ProtocolRegistry.getStatusTracker().setContext(getApplicationContext());
		
		// Register to get intents for newly received messages.
		IntentFilter userMessageIntentFilter = new IntentFilter(
				DataSource.userMessageAction);
		// One filter covers four actions and MessageReceiver branches on the action; master-data
		// broadcasts match none of its branches, so for them it only plays a ringtone.
		userMessageIntentFilter.addAction(DataSource.workOrderMessageAction);
		userMessageIntentFilter.addAction(DataSource.commStatusAction);
		userMessageIntentFilter.addAction(DataSource.masterDataAction);
		
		registerReceiver(userMessageReceiver, userMessageIntentFilter);
		
		// Register to get intents for synchronize requests
		registerReceiver(responseReceiver, new IntentFilter(
				DataSource.responseAction));

		// Create the notification
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Both notifications are built once with empty ticker text; the update methods change
		// their icon and event info and post them again under the same ids.
		messageNotification = new Notification(R.drawable.notif, "",
				System.currentTimeMillis());

		workOrderNotification = new Notification(R.drawable.notif_high, "",
				System.currentTimeMillis());
	}

	@Override
	public int onStartCommand(final Intent intent,
			final int flags, final int startId) {
		// START_STICKY asks the system to recreate the service if it is killed; the intent itself
		// is ignored.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "-InRService");

		// Pairs with the registerReceiver calls in onCreate; leaving a receiver registered past
		// destruction leaks it.
		unregisterReceiver(this.userMessageReceiver);
		unregisterReceiver(this.responseReceiver);
	}

    public static DataSource getDataSource() {
        return BusinessLogic.getInstance();
    }

    public static MenuManager getMenuManager() {
        return MenuManager.getInstance();
    }

	public final void setSuspended(final boolean value) {
		suspended = value;
	}

	/**
	 * Builds the text from the CommStatus record, for example InQSize 3, OutQSize 0 and
	 * ConnectFailedAttempt 2 give "In Q: 3 Out Q: 0 Failed: 2" with the default phrases. The
	 * expanded title uses unreadCount, not InQSize. If no CommStatus record exists, nothing is
	 * posted.
	 */
	public final void updateUserMessageNotification() {

		// Set the display
		final String expandedTitle = unreadCount + " "
				+ PhraseHelper.getPhrase("MsgInfoUnread", "messages to read");

		String contentText;
		String inQTitle;
		String unreadCountString;
		String outQTitle;
		String outQ = "";
		String failedTitle;
		String failedCount = "";

		Lookup commStatus = PhraseHelper.queryFirstRecord(getDataSource(),
				DataSource.commStatusKey);
		if (commStatus == null) {
			return;
		}
		boolean isConnected = commStatus.getValue("IsConnected").equals("1");

		int connectFailedAttempt = StringUtils.toIntOrZero(commStatus
				.getValue("ConnectFailedAttempt"));

		int outQSize = StringUtils.toIntOrZero(commStatus.getValue("OutQSize"));
		int inQSize = StringUtils
				.toIntOrZero(commStatus.getValue("InQSize"));
		contentText = "";
		inQTitle = PhraseHelper.getPhrase("InQTitle", "In Q:");
		inQTitle += " ";
		unreadCountString = String.valueOf(inQSize);
        unreadCountString += " ";
        outQTitle = PhraseHelper.getPhrase("OutQTitle", "Out Q:");
        outQTitle += " ";
        outQ = String.valueOf(outQSize);
        outQ += " ";
        failedTitle = PhraseHelper.getPhrase("FailedTitle", "Failed:");
        failedTitle += " ";
        failedCount = String.valueOf(connectFailedAttempt);
		contentText += inQTitle + unreadCountString + outQTitle + outQ
                + failedTitle + failedCount;

		// Each later check overrides the earlier icon, so disconnected outranks priority 1, which
		// outranks unread messages; for example, unreadCount 2 with priority 1 while connected
		// shows the warning icon.
		messageNotification.icon = R.drawable.notif;

		if (unreadCount > 0) {
			messageNotification.icon = R.drawable.notif_message;
		}

		if (priority == 1) {
			messageNotification.icon = R.drawable.notif_warning;
		}

		if (!isConnected) {
			messageNotification.icon = R.drawable.notif_high;
		}

		PendingIntent pendingIntent;
		// Until the user is logged in and master data is loaded, or while suspended, tapping the
		// notification does nothing useful because it targets an empty intent.
		if (!isLoggedIn() || !isMasterDataLoaded() || suspended) {
			Intent defaultIntent = new Intent();
			pendingIntent = PendingIntent.getActivity(this, USER_MESSAGE_NOTIFICATION_ID, defaultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent launchIntent = new Intent(this,
				com.calbevel.workassure.ir.ui.activities.MessageViewActivity.class);
			launchIntent.putExtra("ParentScreenId", "ScreenReceivedMessage");
			launchIntent.putExtra("ScreenId", "ScreenViewMessage");
			// The UID is "" when every UserMessage record has MessageStatus "1".
			launchIntent.putExtra("UID", getLatestUserMessageText());
			pendingIntent = PendingIntent.getActivity(this, USER_MESSAGE_NOTIFICATION_ID, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		}

		messageNotification.setLatestEventInfo(getApplicationContext(),
				expandedTitle, contentText, pendingIntent);

		// Posting under the same id replaces the existing notification instead of adding another.
		notificationManager.notify(USER_MESSAGE_NOTIFICATION_ID, messageNotification);
	}

	/**
	 * The priority parameter shadows the field of the same name, so this method never changes the
	 * field.
	 */
	public final void showWorkOrderNotification(int unreadMessageCount, int priority) {
		// Set the display
		final String expandedTitle = unreadMessageCount + " "
				+ PhraseHelper.getPhrase("NotificationsTitle", "notifications");

		String contentText = PhraseHelper.getPhrase("MsgInfoNotificationView",
				"Click to view the notification");

		workOrderNotification.icon = R.drawable.notif;

		String statusBarTitle = expandedTitle;

		// TYPE_CANCEL removes the notification only when the count is 0; with a nonzero count it
		// falls through to a normal post with the default icon and the count title.
		switch (priority) {
		case TYPE_CANCEL:
			if (unreadMessageCount == 0) {
				notificationManager.cancel(WORK_ORDER_NOTIFICATION_ID);
				return;
			}
			break;
		case TYPE_JEOPARDY:
			workOrderNotification.icon = R.drawable.notif_warning;
			statusBarTitle = PhraseHelper.getPhrase("MsgInfoJobJeopardy",
					"You have a job in jeopardy");
			break;

		case TYPE_MISSED_TIME:
			workOrderNotification.icon = R.drawable.notif_high;
			statusBarTitle = PhraseHelper.getPhrase("MsgInfoMissedTimeFrame",
					"You missed the time frame for a job");
			break;

		// Any other code, including 0, keeps the default icon and "N notifications" title.
		default:

		}

		Intent launchIntent = new Intent(this, MessageViewActivity.class);
		launchIntent.putExtra("ParentScreenId", "ScreenJobNotification");
		launchIntent.putExtra("ScreenId", "ScreenViewNotification");
		launchIntent.putExtra("UID", getLatestNotificationText());

		PendingIntent pendingIntent = PendingIntent.getActivity(this, WORK_ORDER_NOTIFICATION_ID,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		workOrderNotification.setLatestEventInfo(getApplicationContext(),
				statusBarTitle, contentText, pendingIntent);

		notificationManager.notify(WORK_ORDER_NOTIFICATION_ID, workOrderNotification);
	}

	/**
	 * Clears the notifications.
	 */
	public final void clearNotifications() {
		// Also resets the counters, so a later user-message update does not reuse the old unread
		// count or priority icon.
		notificationManager.cancel(USER_MESSAGE_NOTIFICATION_ID);
		notificationManager.cancel(WORK_ORDER_NOTIFICATION_ID);
		unreadCount = 0;
		priority = 0;
	}

	/** Return true if the master data is loaded successfully. */
	public static boolean isMasterDataLoaded() {
		Lookup sessionInfo = PhraseHelper.queryFirstRecord(getDataSource(),
				DataSource.sessionInfo);
		// False when no SessionInfo record exists yet.
		return (sessionInfo != null)
				&& sessionInfo.getValue(
						"IsMasterDataReceived").equals("1");
	}

	/** Return true if the user is logged in. */
	public static boolean isLoggedIn() {
		Lookup sessionInfo = PhraseHelper.queryFirstRecord(getDataSource(),
				DataSource.sessionInfo);
		// "S" matches DataSource.loginSuccessCode.
		return (sessionInfo != null)
				&& sessionInfo.getValue("LoginStatus")
						.equals("S");
	}

	void launchOutageActivity(Intent intent, String source) {
		// The message UID is copied from the lowercase "messageuid" extra to the "MessageUID"
		// extra.
		Intent outageIntent = new Intent(this, OutageActivity.class);
		outageIntent.putExtra("MessageUID",
				intent.getStringExtra("messageuid"));
		outageIntent.putExtra("Source", source);
		// Required because the activity is started from a service context, which has no task of
		// its own.
		outageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(outageIntent);
	}

	/**
	 * Gets the user culture.
	 * 
	 * @return the user culture.
	 */
	public static String getUserCulture() {
		if (machineInfoCache == null) {
			machineInfoCache = PhraseHelper.queryFirstRecord(getDataSource(),
					DataSource.machineInfo);
		}
		return machineInfoCache.getValue("UserCulture") ;
	}

	static void playRingtone(Intent intent) {
		if (intent.hasExtra("ringtone")) {
			String ringtone = intent.getStringExtra("ringtone");

			if (!StringUtils.isEmpty(ringtone)) {
				// Looks up a static int field of RawIds named by the lowercased ringtone extra; -1
				// is treated below as having no bundled resource.
				int rid = FieldIntReader.getStaticInt(RawIds.class,
						ringtone.toLowerCase());

				// Loop count comes from the "beep" extra and stays 0 without it.
				int loops = 0;
				if (intent.hasExtra("beep")) {
					loops = StringUtils
							.toIntOrZero(intent.getStringExtra("beep"));
				}

				File ringtoneFile = null;
				try {
					File ringtoneDirectory;
					// getExternalStoragePublicDirectory exists only from API level 8, so older
					// devices search the storage root instead.
					if (new Integer(Build.VERSION.SDK).intValue() >= 8) {
						ringtoneDirectory = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
					} else {
						ringtoneDirectory = Environment
								.getExternalStorageDirectory();
					}

					if (ringtoneDirectory != null) {
						FileLocator fileLocator = new FileLocator(
								IpConfigKeys.VENDOR_DIR + ringtone);

						ringtoneFile = fileLocator
								.findFirstFile(ringtoneDirectory);

						// Discards a match whose canonical path is outside the ringtone directory,
						// for example one reached through ".." in the ringtone name or a symbolic
						// link.
						if (ringtoneFile != null
								&& !isInsideDirectory(ringtoneFile, ringtoneDirectory)) {
							ringtoneFile = null;
						}
					}
				} catch (Exception e) {
					Log.w("InRService/PlayAudio()", e.toString());
				}

				// A file on external storage takes precedence over the bundled raw resource of the
				// same name.
				if (ringtoneFile != null) {
					MediaPlayerUtil.playFile(ringtoneFile, loops);
				} else if (rid != -1) {
					MediaPlayerUtil.playResource(rid, loops);
				}
			}
		}
	}

	private static boolean isInsideDirectory(File file, File directory)
			throws IOException {
		String base = directory.getCanonicalPath();
		// The trailing separator stops a sibling such as "/sdcard/Ringtones2/a" from matching the
		// base "/sdcard/Ringtones".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private static String getLatestUserMessageText() {
		return findLatestMessageText(DataSource.userMessageKey);
	}

	private static String getLatestNotificationText() {
		return findLatestMessageText(DataSource.notificationKey);
	}

	/** Returns the UID of the first message whose status is not "1", or "" if there is none. */
	private static String findLatestMessageText(String recordKey) {
		String uid = "";
		// Which record counts as latest depends on the order queryRecords returns; the first one
		// with a MessageStatus other than "1" is chosen.
		List messages = PhraseHelper.queryRecords(getDataSource(), recordKey);

		final Iterator messageIterator = messages.iterator();

		while (messageIterator.hasNext()) {
			Lookup message = (Lookup) messageIterator.next();
            if (!message.getValue("MessageStatus").equals(
                    "1")) {
                uid = message.getKey();
                break;
            }
		}
		return uid;
	}
}
