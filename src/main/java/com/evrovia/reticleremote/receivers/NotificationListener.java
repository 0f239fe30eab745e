package com.evrovia.reticleremote.receivers;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.evrovia.reticleremote.controllers.PhoneListenerController;

/**
 * Status-bar notification listener. Its presence lets the user grant the notification access that
 * PhoneListenerController checks; each posted notification is forwarded to the glasses as
 * "title: text" (only the part that is present when one of them is missing).
 */
public class NotificationListener extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Bundle extras = sbn.getNotification().extras;
		CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
		CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);

		// When both title and text are missing, an empty string is still forwarded.
		String msg = "";
		if (title != null) {
			msg += title;
		}
		if (text != null) {
			// The separator goes in only after a title, so text alone is sent without a leading ":
			// ".
			msg += (msg.isEmpty() ? "" : ": ") + text;
		}
		PhoneListenerController.getInstance().forwardNotification(msg);
	}
}
