/*
 * Tests that a push broadcast sent to RRPGGCMReceiver either becomes a single notification, whose
 * tap opens the activity class named in the test, or is handed to a registered listener when that
 * listener reports the app active. The push helper builds the broadcast and drains the main looper
 * so the receiver runs. It then reads back the notifications Robolectric's notification manager
 * holds. The listener is static state shared across tests, so it is cleared after each one.
 */
package br.com.draratro.firecastmobile;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RRPGGCMReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clearListener() {
		// The listener is static, so clearing it here makes the next test start with no listener
		// registered.
		RRPGGCMReceiver.setMsgListener(null);
	}

	/**
	 * A null alerta sends no extras at all, and a null type leaves message_type unset. The
	 * returned list holds every notification currently shown, including ones left by earlier calls
	 * in the same test.
	 */
	private List<Notification> push(String alerta, String type) {
		Intent it = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (alerta != null) {
			it.putExtra("alerta", alerta);
			// The extra is derived from the alert so a test can check where it ends up: "Hi" gives
			// "Hi extra", which must come back as the content intent's alert body.
			it.putExtra("extra", alerta + " extra");
		}
		if (type != null) {
			it.putExtra("message_type", type);
		}
		app.sendBroadcast(it);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void showsPushMessageAsNotificationThatOpensTheApp() {
		List<Notification> shown = push("Hi", null);
		assertEquals(1, shown.size());
		assertEquals("Hi", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent recovers the intent wrapped inside the notification's PendingIntent.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals("com.embarcadero.firemonkey.FMXNativeActivity", open.getComponent().getClassName());
		assertEquals(RRPGGCMReceiver.ACTION_FMX_NOTIFICATION, open.getAction());
		assertEquals("GCM_NOTIFICATION", open.getStringExtra(RRPGGCMReceiver.EXTRA_NAME));
		assertEquals("Hi extra", open.getStringExtra(RRPGGCMReceiver.EXTRA_ALERT_BODY));
	}

	@Test
	public void activeAppGetsTheMessageInsteadOfANotification() {
		// A one-element array lets the anonymous listener read a flag that the test flips later.
		final boolean[] active = {true};
		final List<Intent> received = new ArrayList<Intent>();
		RRPGGCMReceiver.setMsgListener(new GCMReceiverListener() {
			public boolean getIsAppActive() { return active[0]; }
			public void onGCMMessage(Intent intent) { received.add(intent); }
		});
		// While the app is active, no notification is posted and the listener gets the original
		// intent with its extras.
		assertEquals(0, push("Hi", null).size());
		assertEquals("Hi", received.get(0).getStringExtra("alerta"));
		// Once inactive, the receiver posts a notification and skips the listener, so received
		// still holds only the first intent.
		active[0] = false;
		assertEquals(1, push("Hi", null).size());
		assertEquals(1, received.size());
	}

	@Test
	public void messageWithoutExtrasOrOfAnotherTypeShowsNothing() {
		// A push with no extras shows nothing, and a message_type other than the plain message
		// type is ignored even when it carries an alert.
		assertEquals(0, push(null, null).size());
		assertEquals(0, push("Hi", "deleted_messages").size());
	}

	@Test
	public void secondMessageReplacesTheFirstWithANewRequestCode() {
		push("one", null);
		List<Notification> shown = push("two", null);
		// The second notification replaces the first instead of adding a second entry.
		assertEquals(1, shown.size());
		assertEquals("two", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// each message takes one id for its intent's request code and one for the notification
		assertEquals(3, shadowOf(shown.get(0).contentIntent).getRequestCode());
	}

	/**
	 * Passes as long as constructing the receiver and starting WebRTC complete without throwing.
	 */
	@Test
	public void startsWebRTC() throws Exception {
		new RRPGGCMReceiver();
		WebRTCLoader.initWRTC(app);
	}
}
