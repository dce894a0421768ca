// Stand-in for Google Play services' push client (com.google.android.gms.gcm), which no registry
// here serves: only the members RRPGGCMReceiver calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static GoogleCloudMessaging getInstance(Context context) {
		// New each call, unlike Play services' singleton.
		return new GoogleCloudMessaging();
	}

	/**
	 * The "message_type" extra of a received push message, or MESSAGE_TYPE_MESSAGE when it has
	 * none; null for any other intent.
	 */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return (type != null) ? type : MESSAGE_TYPE_MESSAGE;
	}
}
