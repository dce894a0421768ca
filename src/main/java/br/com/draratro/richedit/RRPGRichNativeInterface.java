package br.com.draratro.richedit;

import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * Callbacks to the native editor that RRichEditInputConnection uses for InputConnection calls.
 */
public interface RRPGRichNativeInterface {

	/**
	 * Get <var>n</var> characters of text before the current cursor position.
	 *
	 * @param n The expected length of the text.
	 *
	 * @return the text before the cursor position; the length of the
	 *          returned text might be less than <var>n</var>.
	 */
	public String nativeGetTextBeforeCursor(int n);

	/**
	 * Get <var>n</var> characters of text after the current cursor position.
	 *
	 * @param n The expected length of the text.
	 *
	 * @return the text after the cursor position; the length of the
	 *          returned text might be less than <var>n</var>.
	 */
	public String nativeGetTextAfterCursor(int n);
	
	/**
	 * Get the currently selected text.
	 *
	 * @return the text that is currently selected (if its length is 0
	 *          then there is no selection); else null if it is not supported.
	 */
	public String nativeGetSelectedText();
	
	/**
	 * Retrieve the current capitalization mode in effect at the
	 * cursor position in the text.
	 *
	 * @param reqModes The desired modes to retrieve.
	 *
	 * @return the caps mode flags that are in effect at the current
	 * cursor position.
	 */
	public int nativeGetCursorCapsMode(int reqModes);
	
	/**
	 * Fills the EditorInfo structure for the input connection.
	 */
	public void nativeSyncFillEditorInfoForInputConnection(EditorInfo outAttrs);
	
	/** 
	 * Marks the given region as the composing text.
	 */
	public boolean nativeSetComposingRegion(int startOffSet, int endOffSet);
	
	/**
	 * Replaces the current composing text with text. newCursorPosition places the cursor relative
	 * to that text, as in InputConnection.
	 */
	public boolean nativeSetComposingText(CharSequence text, int newCursorPosition);
	
	/**
	 * Finaliza o composing text atual, mantendo o texto no buffer.
	 * @return
	 */
	public boolean nativeFinishComposingText();

	/**
	 * Asks the native side to send the selection update notification once more.
	 */
	public void nativeSendMeUpdateSelectionNotificationAgain();

	/**
	 * Start and end are offsets of the selection. If they are equal, the selection is just a
	 * cursor.
	 */
	public void nativeSetSelection(int start, int end);

	/**
	 * Delete <var>beforeLength</var> characters of text before the current cursor
	 * position, and delete <var>afterLength</var> characters of text after the
	 * current cursor position, excluding the selection.
	 *
	 * @param beforeLength The number of characters before the cursor to be
	 * deleted.
	 * @param afterLength The number of characters after the cursor to be
	 * deleted.
	 */
	public boolean nativeDeleteSurroundingText(int beforeLength, int afterLength);
	
	/**
	 * Like {@link #nativeDeleteSurroundingText(int, int)}, but the lengths are
	 * given in code points.
	 */
	public boolean nativeDeleteSurroundingTextInCodePoints(int beforeLength, int afterLength);
	
	/**
	 * Commit text to the text box and set the new cursor position.  Any composing
	 * text set previously will be removed automatically.
	 *
	 * @param text The text to commit.  This may include styles.
	 * @param newCursorPosition The new cursor position around the text.
	 */
	public boolean nativeCommitText(CharSequence text, int newCursorPosition);
	
	/**
	 * Gets key events before the IME does. Returns true if the event was consumed.
	 */
	public boolean nativeDispatchKeyEventPreIme(KeyEvent event);

	/**
	 * Fills outText with the editor contents, limited by the hints for characters and lines.
	 */
	public boolean nativeExtractText(final int hintMaxChars, final int hintMaxLines, ExtractedText outText);

	/**
	 * Begins a batch edit. It must be paired with nativeEndBatchEdit.
	 */
	public boolean nativeBeginBatchEdit();
	
	/**
	 * Ends the batch edit begun by nativeBeginBatchEdit.
	 */
	public boolean nativeEndBatchEdit();
	
	/**
	 * Handles a key event sent by the IME. Returns true if it was processed.
	 */
	public boolean nativeProcessKeyEvent(KeyEvent event);

	/**
	 * Commit a correction automatically made to the text being edited. The given correction should replace what was there before.
	 */
	public boolean nativeCommitCorrection(CorrectionInfo correctionInfo);

	/**
	 * Called in response to a context menu action.
	 */
	public boolean nativePerformContextMenuAction(int id);

	/**
	 * Called in response to an editor action from the input method.
	 */
	public boolean nativePerformEditorAction(int editorAction);
	
	/**
	 * Clears the given meta key state flags.
	 */
	public boolean nativeClearMetaKeyStates(int states);

	public void testCallback(int count);
	

}
