/*
 * Dispatches broadcasts registered by InRService.onCreate to the owning service. Every broadcast
 * first triggers ringtone playback. User-message and work-order broadcasts are acted on only when
 * the user is logged in, master data is loaded and the service is not suspended. In that case an
 * outage flag may open the outage screen, and the counts and priority from the extras drive the
 * matching notification. Comm-status broadcasts always refresh the user-message notification.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevel.workassure.ir.framework.util.StringUtils;

final class MessageReceiver extends BroadcastReceiver {

	/**
	 * Reference to the owning InRService object
	 */
	final InRService service;

	MessageReceiver(final InRService serviceParam) {
		super();
		this.service = serviceParam;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		// Play a sound if needed.
		service.playRingtone(intent);

		final String action = intent.getAction();
		if (DataSource.userMessageAction.equals(action)) {

			if (service.isLoggedIn() && service.isMasterDataLoaded()
					&& !service.suspended) {
				// The outage screen opens only when the "outage" extra equals "1" and a message
				// UID is present.
				if (intent.hasExtra("outage")
						&& intent.getStringExtra("outage").equals(
								DataSource.yesFlag)
						&& intent.hasExtra("messageuid")) {
					service.launchOutageActivity(intent, DataSource.userMessageKey);
				}

				// A missing extra leaves the service's previous value in place, unlike the
				// work-order branch, which falls back to 0.
				if (intent.hasExtra("unread_count")) {
					service.unreadCount = StringUtils.toIntOrZero(intent
							.getStringExtra("unread_count"));
				}

				if (intent.hasExtra("priority")) {
					service.priority = StringUtils.toIntOrZero(intent
							.getStringExtra("priority"));
				}

				service.updateUserMessageNotification();
			}

		} else if (DataSource.workOrderMessageAction.equals(action)) {
			if (service.isLoggedIn() && service.isMasterDataLoaded()
					&& !service.suspended) {

				if (intent.hasExtra("outage")
						&& intent.getStringExtra("outage").equals(
								DataSource.yesFlag)
						&& intent.hasExtra("messageuid")) {
					service.launchOutageActivity(intent, DataSource.notificationKey);
				}

				// Local values only; they are passed to showWorkOrderNotification and not stored
				// in the service.
				int messageCount = 0;
				if (intent.hasExtra("unread_count")) {
					messageCount = StringUtils.toIntOrZero(intent.getStringExtra("unread_count"));
				}
				
				int priority = 0;
				if (intent.hasExtra("priority")) {
					priority = StringUtils.toIntOrZero(intent.getStringExtra("priority"));
					
				}
				service.showWorkOrderNotification(messageCount, priority);
			}
		} else if (DataSource.commStatusAction.equals(action)) {
			// Not gated on login or suspension; updateUserMessageNotification itself chooses an
			// empty tap intent in those states.
			service.updateUserMessageNotification();
		}
	}
}
