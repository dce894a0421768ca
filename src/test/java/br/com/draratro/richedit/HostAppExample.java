/*
 * Walks once through what the host app does with this library and prints each result. It decodes
 * an MP3, broadcasts a push and lists the notifications it produced, and starts WebRTC. It then
 * attaches an RRichEditProxy to an activity and types text through its input connection into
 * NativeEditor. The mp3, alert and text system properties override the defaults. NativeEditor is a
 * plain in-memory editor that RRichEditProxyTest also uses as the native side.
 */
package br.com.draratro.richedit;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import br.com.draratro.firecastmobile.SoundDecoder;
import br.com.draratro.firecastmobile.SoundPCM;
import br.com.draratro.firecastmobile.WebRTCLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part: mvn test -Dtest=HostAppExample [-Dmp3=FILE] [-Dalert=TEXT] [-Dtext=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	/**
	 * The app's native editor: a text buffer with a selection and a composing region.
	 */
	public static class NativeEditor implements RRPGRichNativeInterface {
		/**
		 * selStart..selEnd is the selection and compStart..compEnd the composing region, with -1
		 * meaning no region. The two counters only record calls so tests can assert on them.
		 */
		public final StringBuilder text = new StringBuilder();
		public int selStart, selEnd, compStart = -1, compEnd = -1;
		public int resendRequests, extractCount;

		/**
		 * The composing region is replaced if one exists, otherwise the selection. A positive
		 * newCursorPosition counts from the end of the inserted text (1 means just after it), and
		 * zero or less counts from its start. Example: with "abc" and the cursor at 3, inserting
		 * "de" with 1 gives 3 + 2 + 1 - 1 = 5. The result is clamped to 0..length.
		 */
		private void replace(CharSequence s, int newCursorPosition, boolean composing) {
			int start = compStart >= 0 ? compStart : selStart, end = compStart >= 0 ? compEnd : selEnd;
			text.replace(start, end, s.toString());
			// Composing text stays marked as the new region; committed text clears it.
			compStart = composing ? start : -1;
			compEnd = composing ? start + s.length() : -1;
			int cursor = newCursorPosition > 0 ? start + s.length() + newCursorPosition - 1 : start + newCursorPosition;
			selStart = selEnd = Math.max(0, Math.min(text.length(), cursor));
		}

		/**
		 * Returns at most n chars before selStart, clamped at the buffer start.
		 */
		public String nativeGetTextBeforeCursor(int n) { return text.substring(Math.max(0, selStart - n), selStart); }
		public String nativeGetTextAfterCursor(int n) { return text.substring(selEnd, Math.min(text.length(), selEnd + n)); }
		public String nativeGetSelectedText() { return text.substring(selStart, selEnd); }
		public int nativeGetCursorCapsMode(int reqModes) { return TextUtils.getCapsMode(text, selStart, reqModes); }
		public void nativeSyncFillEditorInfoForInputConnection(EditorInfo outAttrs) {
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
			outAttrs.initialSelStart = selStart;
			outAttrs.initialSelEnd = selEnd;
		}
		/**
		 * The region is stored as given, without any bounds check.
		 */
		public boolean nativeSetComposingRegion(int start, int end) { compStart = start; compEnd = end; return true; }
		public boolean nativeSetComposingText(CharSequence s, int pos) { replace(s, pos, true); return true; }
		/**
		 * The text is kept as typed; only the region marks are dropped.
		 */
		public boolean nativeFinishComposingText() { compStart = compEnd = -1; return true; }
		public void nativeSendMeUpdateSelectionNotificationAgain() { resendRequests++; }
		public void nativeSetSelection(int start, int end) { selStart = start; selEnd = end; }
		/**
		 * The text after selEnd is deleted first, so selStart still points into unchanged text for
		 * the second delete. before is clamped to selStart: with "Hello world!" and the cursor at
		 * 12, (1, 0) removes "!" and leaves the cursor at 11.
		 */
		public boolean nativeDeleteSurroundingText(int before, int after) {
			text.delete(selEnd, Math.min(text.length(), selEnd + after));
			int removed = Math.min(before, selStart);
			text.delete(selStart - removed, selStart);
			selStart -= removed;
			selEnd -= removed;
			return true;
		}
		public boolean nativeDeleteSurroundingTextInCodePoints(int before, int after) { return nativeDeleteSurroundingText(before, after); }
		public boolean nativeCommitText(CharSequence s, int pos) { replace(s, pos, false); return true; }
		public boolean nativeDispatchKeyEventPreIme(KeyEvent event) { return false; }
		public boolean nativeExtractText(int hintMaxChars, int hintMaxLines, ExtractedText outText) {
			extractCount++;
			outText.text = text.toString();
			// Offsets of -1 report the whole text, not a changed span.
			outText.partialStartOffset = outText.partialEndOffset = -1;
			outText.selectionStart = selStart;
			outText.selectionEnd = selEnd;
			return true;
		}
		public boolean nativeBeginBatchEdit() { return true; }
		public boolean nativeEndBatchEdit() { return true; }
		/**
		 * Key-up and other non-down events are consumed with no effect. DEL deletes one char
		 * before the cursor, and any other key commits its unicode char with the cursor placed
		 * after it.
		 */
		public boolean nativeProcessKeyEvent(KeyEvent event) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) return nativeDeleteSurroundingText(1, 0);
			replace(String.valueOf((char) event.getUnicodeChar()), 1, false);
			return true;
		}
		public boolean nativeCommitCorrection(CorrectionInfo correctionInfo) { return true; }
		public boolean nativePerformContextMenuAction(int id) { return false; }
		public boolean nativePerformEditorAction(int editorAction) { return false; }
		public boolean nativeClearMetaKeyStates(int states) { return true; }
		public void testCallback(int count) { }
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		SoundPCM pcm = SoundDecoder.decodeEntireFile(System.getProperty("mp3", "src/test/resources/tone.mp3"));
		System.out.println("MP3: " + pcm.getFrequency() + " Hz, " + pcm.getChannels() + " channel(s), "
				+ pcm.getBitsPerSample() + " bits, " + pcm.getBufferLen() + " bytes");

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("alerta", System.getProperty("alert", "New message"));
		push.putExtra("extra", "{\"id\":1}");
		app.sendBroadcast(push);
		// Runs the queued broadcast so the receiver posts its notification before the list is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		WebRTCLoader.initWRTC(app);
		System.out.println("WebRTC started");

		Activity activity = Robolectric.setupActivity(Activity.class);
		NativeEditor editor = new NativeEditor();
		RRichEditProxy proxy = RRichEditProxy.createNewProxy(activity, activity, editor);
		// The proxy must be prepared before showing the keyboard; RRichEditProxyTest shows that a
		// show request made earlier is dropped.
		proxy.proxyPrepareForReceiveInput(true);
		proxy.proxyShowSoftKeyboard(true);
		InputConnection ic = proxy.onCreateInputConnection(new EditorInfo());
		// Goes through NativeEditor.replace, so editor.text ends up holding exactly this string.
		ic.commitText(System.getProperty("text", "Hello from the keyboard"), 1);
		System.out.println("Keyboard shown: " + shadowOf(proxy.getInputMethodManager()).isSoftInputVisible()
				+ "; editor text: " + editor.text);
		// Hides the keyboard and detaches the proxy; later connections come back null.
		proxy.proxyFinalize();
	}
}
