/*
 * Tests RRichEditProxy, the view that joins Android's input method to a native editor. Preparing
 * adds the view to the activity's content view, and onCreateInputConnection then hands out a
 * connection that forwards edits to NativeEditor. Finalizing hides the keyboard, detaches the view
 * and cuts the native side, after which an old connection answers with fixed fallbacks. Further
 * tests cover selection updates held back during batch edits, monitored extracted text, the
 * clipboard round trip and caps-mode translation.
 */
package br.com.draratro.richedit;

import android.app.Activity;
import android.content.ClipData;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RRichEditProxyTest {
	/**
	 * JUnit builds a new instance per test, so each test gets a fresh activity, editor and proxy.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final HostAppExample.NativeEditor editor = new HostAppExample.NativeEditor();
	private final RRichEditProxy proxy = RRichEditProxy.createNewProxy(activity, activity, editor);

	private ShadowInputMethodManager imm() {
		return shadowOf(proxy.getInputMethodManager());
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	private InputConnection prepareAndConnect() {
		proxy.proxyPrepareForReceiveInput(true);
		return proxy.onCreateInputConnection(new EditorInfo());
	}

	@Test
	public void joinsTheKeyboardToTheNativeEditor() {
		proxy.proxyPrepareForReceiveInput(true);
		assertSame(content(), proxy.getParent());
		proxy.proxyShowSoftKeyboard(true);
		assertTrue(imm().isSoftInputVisible());
		EditorInfo info = new EditorInfo();
		InputConnection ic = proxy.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType);

		// Trace: the commit gives "Hello world" with the cursor at 11. Composing "!!" gives "Hello
		// world!!" with region 11..13. Finishing keeps the text, and the two single-char deletes
		// remove both "!".
		ic.commitText("Hello world", 1);
		ic.setComposingText("!!", 1);
		ic.finishComposingText();
		ic.deleteSurroundingText(1, 0);
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("Hello world", editor.text.toString());
		ic.setSelection(0, 5);
		assertEquals("Hello", ic.getSelectedText(0));
		// With selection 0..5, nothing lies before selStart, and the three chars after selEnd 5
		// are " wo".
		assertEquals("", ic.getTextBeforeCursor(3, 0));
		assertEquals(" wo", ic.getTextAfterCursor(3, 0));

		proxy.proxyFinalize();
		assertFalse(imm().isSoftInputVisible());
		assertNull(proxy.getParent());
		// No connection is created once the proxy has been finalized.
		assertNull(proxy.onCreateInputConnection(new EditorInfo()));
	}

	@Test
	public void showBeforePrepareIsDroppedAndPreparingTwiceAddsOnce() {
		// Showing before preparing has no effect, and a second prepare does not add the view
		// again.
		proxy.proxyShowSoftKeyboard(true);
		assertFalse(imm().isSoftInputVisible());
		proxy.proxyPrepareForReceiveInput(true);
		proxy.proxyPrepareForReceiveInput(true);
		assertEquals(1, content().getChildCount());
	}

	@Test
	public void connectionWithoutNativeSideAnswersWithFallbacks() {
		// The connection outlives finalize and now answers without the editor: reads give null,
		// edits give false, and setSelection and clearMetaKeyStates give true. Caps mode is
		// CAP_MODE_SENTENCES whatever is asked, and the extracted text is empty with -1 offsets.
		InputConnection ic = prepareAndConnect();
		proxy.proxyFinalize();
		assertNull(ic.getTextBeforeCursor(1, 0));
		assertNull(ic.getTextAfterCursor(1, 0));
		assertNull(ic.getSelectedText(0));
		assertFalse(ic.commitText("x", 1));
		assertFalse(ic.setComposingText("x", 1));
		assertFalse(ic.finishComposingText());
		assertFalse(ic.deleteSurroundingText(1, 0));
		assertFalse(ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
		assertTrue(ic.setSelection(0, 0));
		assertTrue(ic.clearMetaKeyStates(0));
		assertEquals(TextUtils.CAP_MODE_SENTENCES, ic.getCursorCapsMode(TextUtils.CAP_MODE_WORDS));
		ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
		assertEquals("", text.text);
		assertEquals(-1, text.selectionStart);
		assertEquals(-1, text.selectionEnd);
		assertEquals(-1, text.partialStartOffset);
		assertEquals(-1, text.partialEndOffset);
	}

	@Test
	public void selectionUpdatesInBatchEditsWaitForTheOutermostEnd() {
		// Updates inside nested batches are held back. Only the outermost end asks the editor for
		// a single resend, not one per update. The update made after the batch closes asks for
		// none.
		InputConnection ic = prepareAndConnect();
		ic.beginBatchEdit();
		ic.beginBatchEdit();
		proxy.proxyUpdateSelection(1, 1, -1, -1);
		proxy.proxyUpdateSelection(2, 2, -1, -1);
		ic.endBatchEdit();
		assertEquals(0, editor.resendRequests);
		ic.endBatchEdit();
		assertEquals(1, editor.resendRequests);
		proxy.proxyUpdateSelection(3, 3, -1, -1);
		assertEquals(1, editor.resendRequests);

		ic.beginBatchEdit();
		ic.beginBatchEdit();
		proxy.proxyUpdateSelection(1, 1, -1, -1);
		// Closing the connection with batches still open acts as the outermost end and requests
		// one resend.
		ic.closeConnection();
		assertEquals(2, editor.resendRequests);
	}

	@Test
	public void monitoredExtractedTextIsSentAgainOnSelectionUpdates() {
		// A plain request extracts once, and a later update does not extract again. With the
		// monitor flag, the request extracts (2) and each update re-extracts (3).
		InputConnection ic = prepareAndConnect();
		ic.getExtractedText(new ExtractedTextRequest(), 0);
		proxy.proxyUpdateSelection(0, 0, -1, -1);
		assertEquals(1, editor.extractCount);
		ic.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);
		proxy.proxyUpdateSelection(0, 0, -1, -1);
		assertEquals(3, editor.extractCount);
	}

	@Test
	public void clipboardGivesBackTheClipSet() {
		proxy.proxySetClipboardData(ClipData.newPlainText("label", "copied"));
		assertEquals("copied", proxy.proxyGetPrimaryClipboardData().getItemAt(0).getText().toString());
	}

	@Test
	public void capsModesMapOntoInputTypeFlags() {
		// After "Hi. " at 4, sentence caps apply; mid-word in "Hi th" none do. Word caps apply
		// after a space, and character caps apply anywhere.
		assertEquals(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
				proxy.proxyUtilDetectCapsModeOnInputTypeCapsFormat("Hi. ", 4, TextUtils.CAP_MODE_SENTENCES));
		assertEquals(0, proxy.proxyUtilDetectCapsModeOnInputTypeCapsFormat("Hi th", 5, TextUtils.CAP_MODE_SENTENCES));
		assertEquals(InputType.TYPE_TEXT_FLAG_CAP_WORDS,
				proxy.proxyUtilDetectCapsModeOnInputTypeCapsFormat("Hi ", 3, TextUtils.CAP_MODE_WORDS));
		assertEquals(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
				proxy.proxyUtilDetectCapsModeOnInputTypeCapsFormat("hi", 2, TextUtils.CAP_MODE_CHARACTERS));
	}
}
