package br.com.draratro.richedit;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

/**
 * Forwards IME calls to the native editor through the proxy. Without a proxy or native side, it
 * returns the fallback value each method defines.
 */
public class RRichEditInputConnection implements InputConnection {

	private RRichEditProxy mProxy;
	private RRichEditThreadControl mThreadControl;
	/**
	 * Count of active batch edits.
	 */
	private int mInEditBatchCount = 0; 
	
	//-- android IME thread only
	public RRichEditInputConnection(RRichEditProxy proxy, RRichEditThreadControl threadControl) {
		super();
		mProxy = proxy;
		mThreadControl = threadControl;
	}

	public RRPGRichNativeInterface getNative() {
		return (mProxy != null) ? mProxy.getNative() : null;
	}
	
	public void initializeEditorInfoAttributes(EditorInfo outAttrs) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			nat.nativeSyncFillEditorInfoForInputConnection(outAttrs);
		}
	}
	
	//----------------------------------------------------------
	
	public void toast(CharSequence str) {
		synchronized (this) {
			if (mProxy != null) {
				mProxy.toast(str);
			}			
		}
	}
	
	//-- android IME thread only
	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		CharSequence result;
		RRPGRichNativeInterface nat = getNative();
		
		// Styled text is not supported. A plain SpannableString is returned, with no spans.
		if ((flags & GET_TEXT_WITH_STYLES) != 0) { //-- estilo
			toast("getTextBeforeCursor com STYLES - nao implementado ainda");
		}
		
		if (nat != null) {
			String str = nat.nativeGetTextBeforeCursor(n);
			if (str != null) {
				if ((flags & GET_TEXT_WITH_STYLES) != 0) { //-- com estilo
					result = new SpannableString(str);
				} else { //-- sem estilo
					result = str;
				}
				
			} else {
				// An empty string means the native side gave nothing. A null return happens only
				// when there is no native side.
				result = "";
			}
		} else {
			result = null;
		}
		
		return result;
	}
	
	//-- android IME thread only
	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		CharSequence result;
		RRPGRichNativeInterface nat = getNative();
		
		if ((flags & GET_TEXT_WITH_STYLES) != 0) { //-- estilo
			toast("getTextAfterCursor com STYLES - nao implementado ainda");
		}
		
		if (nat != null) {
			String str = nat.nativeGetTextAfterCursor(n);
			if (str != null) {
				if ((flags & GET_TEXT_WITH_STYLES) != 0) { //-- com estilo
					result = new SpannableString(str);
				} else { //-- sem estilo
					result = str;
				}				
			} else {
				// The same rules as getTextBeforeCursor: an empty string if the native side gives
				// nothing, null if there is no native side.
				result = "";
			}
		} else {
			result = null;
		}
		
		return result;
	}

	//-- android IME thread only
	@Override
	public CharSequence getSelectedText(int flags) {
		CharSequence result = null; 
		RRPGRichNativeInterface nat = getNative();
		
		if ((flags & GET_TEXT_WITH_STYLES) != 0) { //-- estilo
			toast("getSelectedText com STYLES - nao implementado ainda");
		}
		
		if (nat != null) {
			String str = nat.nativeGetSelectedText();
			if ((flags & GET_TEXT_WITH_STYLES) != 0) { //-- com estilo
				result = (str != null) ? new SpannableString(str) : null;
			} else { //-- sem estilo
				result = str;
			}
		}
		
		return result;
	}

	//-- android IME thread only
	/**
	 * Retrieve the current capitalization mode in effect at the
	 * cursor position in the text.
	 *
	 * @param reqModes The desired modes to retrieve, as defined by
	 * {@link TextUtils#getCapsMode TextUtils.getCapsMode}.
	 *
	 * @return the caps mode flags that are in effect at the current
	 * cursor position.
	 */
	@Override
	public int getCursorCapsMode(int reqModes) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeGetCursorCapsMode(reqModes);
		} else {
			// Without a native editor, sentence capitalization is used as the default.
			return TextUtils.CAP_MODE_SENTENCES;
		}
	}

	//-- android IME thread only
	/**
	 * Retrieve the contents of the editor.
	 *
	 * @param request Description of how to retrieve the content.
	 * @param flags Additional options to control the client, see
	 * {@link #GET_EXTRACTED_TEXT_MONITOR InputConnection.GET_EXTRACTED_TEXT_MONITOR}.
	 *
	 * @return the extracted text as described by the arguments, or null if
	 * there is no proxy.
	 */
	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		ExtractedText extractedText;
		
		if (mProxy != null) {
			extractedText = mProxy.utilCreateExtractedText(request);
			if (mThreadControl != null) {
				// Remembers whether the IME asked to monitor changes, so later updates can be sent
				// to it.
				mThreadControl.setMustNotifyExtractedText((flags & GET_EXTRACTED_TEXT_MONITOR) != 0, request);
			}
		} else {
			extractedText = null;
		}
		
		return extractedText;
	}

	//-- android IME thread only
	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		if (afterLength > 0) {
			toast("deleteSurroundingText com after length");
		}
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeDeleteSurroundingText(beforeLength, afterLength);
		} else {
			return false;
		}
	}

	//-- android IME thread only
	/**
	 * Like {@link #deleteSurroundingText(int, int)}, but the lengths are
	 * given in code points.
	 */
	@Override
	public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
		toast("deleteSurroundingTextInCodePoints - Nao implementado ainda");
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeDeleteSurroundingTextInCodePoints(beforeLength, afterLength);
		} else {
			return false;
		}
	}

	//-- android IME thread only
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeSetComposingText(text, newCursorPosition);
		} else {
			return false;
		}		
	}

	//-- android IME thread only
	@Override
	public boolean setComposingRegion(int start, int end) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeSetComposingRegion(start, end);
		} else {
			return false;
		}
	}

	//-- android IME thread only
	@Override
	public boolean finishComposingText() {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeFinishComposingText();
		} else {
			return false;
		}
	}

	//-- android IME thread only
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeCommitText(text, newCursorPosition);
		} else {
			return false;
		}
	}
	
	//-- android IME thread only
	/**
	 * Commit a completion the user has selected from the possible
	 * alternatives. Not implemented; always returns false.
	 */
	@Override
	public boolean commitCompletion(CompletionInfo text) {
		toast("commitCompletion - Nao implementado ainda");		
		return false;
	}
	
	//-- android IME thread only
	/**
	 * Commit a correction automatically made to the text being edited. The given correction should replace what was there before.  
	 * @param correctionInfo
	 * @return true if there is a native editor to receive the correction
	 */
	@Override 
	public boolean commitCorrection(CorrectionInfo correctionInfo) {
		boolean result;
		RRPGRichNativeInterface nat = getNative();
		
		if (nat != null) {
			// The native result is ignored. Only whether a native editor exists is returned.
			nat.nativeCommitCorrection(correctionInfo);
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	//-- android IME thread only
	@Override
	public boolean setSelection(int start, int end) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			nat.nativeSetSelection(start, end);
		}
		// Always returns true, even without a native editor.
		return true;
	}
		
	//-- android IME thread only 
	/**
	 * Forwards the editor action to the native editor.
	 * @param editorAction
	 * @return
	 */
	@Override
	public boolean performEditorAction(int editorAction) {
		boolean result;
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			result = nat.nativePerformEditorAction(editorAction);
		} else {
			result = false;
		}
		return result;
	}

	//-- android IME thread only
	/**
	 * Performs a context menu action.
	 * @param actionID
	 * @return
	 */
	@Override
	public boolean performContextMenuAction(int actionID) { 
		boolean result;		
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			result = nat.nativePerformContextMenuAction(actionID);			
		} else {
			result = false;
		}
		return result;
	}

	//-- android IME thread only
	@Override
	public boolean beginBatchEdit() {
		// The count goes up even with no native side, so closeConnection can still balance it.
		synchronized (this) {
			mInEditBatchCount++;
		}
		// mThreadControl is used without a null check, which assumes a non-null value was passed
		// to the constructor.
		mThreadControl.syncBeginBatchEdit();
		boolean result;
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			result = nat.nativeBeginBatchEdit();
		} else {
			// With no native side, beginning a batch still counts as success.
			result = true;
		}		
		return result;
	}

	//-- android IME thread only
	@Override
	public boolean endBatchEdit() {
		synchronized (this) {
			mInEditBatchCount--;
		}
		
		boolean result;
		RRPGRichNativeInterface nat = getNative();

		if (nat != null) {
			mThreadControl.syncEndBatchEdit();
			result = nat.nativeEndBatchEdit();
			// Checks for a restart only after the native side has ended the batch.
			mThreadControl.syncCheckForRestartInput();
		} else {
			mThreadControl.syncEndBatchEdit();
			// Returns true only while an outer batch is still open.
			result = mInEditBatchCount > 0;
		}
		
		return result;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeProcessKeyEvent(event);
		} else {
			return false;
		}
	}

	//-- android IME thread only
	@Override
	public boolean clearMetaKeyStates(int states) {
		RRPGRichNativeInterface nat = getNative();
		if (nat != null) {
			return nat.nativeClearMetaKeyStates(states);
		} else {
			return true;
		}
	}
	
	//-- android IME thread only
	/**
	 * Not supported; always returns false.
	 */
	@Override
	public boolean commitContent(InputContentInfo inputContentInfo, int flags,
			Bundle opts) {
		return false;
	}

	//-- android IME thread only
	/**
	 * Cursor updates are not supported; always returns false.
	 */
	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		return false;
	}

	/**
	 * No dedicated handler is provided.
	 */
	@Override
	public Handler getHandler() {
		return null;
	}

	/**
	 * Close the connection to the input method, ending any pending batch edits.
	 */
	@Override
	public void closeConnection() {
		// Keeps calling endBatchEdit until every batch begun with beginBatchEdit is closed.
		while (mInEditBatchCount > 0) {
			endBatchEdit();
		}
	}

	/**
	 * Ignored; always returns true.
	 */
	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		return true;	
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		return false;
	}
		
}
