package com.evrovia.reticleremote.receivers;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.evrovia.reticleremote.controllers.PhoneListenerController;

/**
 * Forwards each received SMS (its parts joined) to the glasses as "SMS from: sender: body", where the
 * sender is the contact's name when a contact has the number, else the number.
 */
public class SmsReceiver extends BaseReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action that reaches this receiver is ignored.
		if (SMS_RECEIVED.equals(intent.getAction())) {
			// One broadcast carries one message; a long message comes as several parts.
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			String body = "";
			// Parts are joined in the order given, with nothing between them.
			for (SmsMessage message : messages) {
				body += message.getMessageBody();
			}
			// The sender is read from the first part only.
			String number = messages[0].getOriginatingAddress();
			String name = getContactDisplayNameByNumber(number, context.getApplicationContext());
			if (name != null) {
				PhoneListenerController.getInstance().forwardSms("SMS from: " + name + ": " + body);
			} else {
				PhoneListenerController.getInstance().forwardSms("SMS from: " + number + ": " + body);
			}
		}
	}
}
