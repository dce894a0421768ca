/*
 * An invisible, focusable View that stands in as the text editor the soft keyboard talks to. It
 * passes key events and text extraction to a native interface and builds input connections that
 * all share one RRichEditThreadControl. The proxy methods post their work to the UI thread through
 * the activity, so callers on any thread can use them. The view has no effect on the keyboard
 * until proxyPrepareForReceiveInput(true) adds it to the activity's content view. proxyFinalize
 * hides the keyboard, detaches the view and clears the native reference, after which no input
 * connection is created and extraction yields an empty placeholder.
 */
package br.com.draratro.richedit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class RRichEditProxy extends View {

	public static final boolean GEN_LOG = false;

    public static final boolean ALLOW_TOAST_INFO = false;

	/**
	 * Shows a short toast on the UI thread only when ALLOW_TOAST_INFO is set; with that constant
	 * false, every call does nothing.
	 */
	public void toast(final CharSequence s) {
		if (ALLOW_TOAST_INFO) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private RRPGRichNativeInterface natIntf = null;
	private Activity activity = null;
	private RRichEditThreadControl mThreadControl = null;
	private RRichEditIMMResultReceiver mImmResultReceiver = null;
	/**
	 * True while this view is attached to the activity's content view; it is read and written only
	 * inside UI-thread runnables and gates showing the keyboard.
	 */
	private boolean mIsPreparedToReceiveInput = false;

	/**
	 * Creates the thread control and result receiver owned by this view; the view is not placed in
	 * any layout here.
	 */
	public RRichEditProxy(Context context, Activity addActivity, RRPGRichNativeInterface obj) {
		super(context);
		natIntf = obj;
		activity = addActivity;
		mThreadControl = new RRichEditThreadControl(this,addActivity);
		mImmResultReceiver = new RRichEditIMMResultReceiver(this);
		init(context, null, 0);
	}

	public RRPGRichNativeInterface getNative()
	{
		return natIntf;
	}

	/**
	 * attrs and defStyle are not used; focusability in touch mode is needed so requestFocus in
	 * proxyShowSoftKeyboard can succeed.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

    public InputMethodManager getInputMethodManager()
    {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

	/**
	 * Returning true tells the framework this view accepts text, so the input method manager will
	 * ask it for an input connection.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/**
	 * Once proxyFinalize has cleared the native interface this returns null, leaving the keyboard
	 * without a connection; otherwise each call builds a fresh connection sharing this view's
	 * thread control.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		RRichEditInputConnection ret = null;
		if (natIntf != null) {
			ret = new RRichEditInputConnection(this,mThreadControl);

			ret.initializeEditorInfoAttributes(outAttrs);
		}
		return ret;
	}

	/**
	 * The native side sees keys before the input method; when it consumes one by returning true,
	 * default dispatch is skipped.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		RRPGRichNativeInterface nat = getNative();
		if(nat != null)
		{
			boolean b = nat.nativeDispatchKeyEventPreIme(event);
			if(b)
			{
				return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);

	}

	/**
	 * Asks the native side to fill the text within the request's character and line hints; with no
	 * native interface or a false result it returns an empty text with all offsets -1 instead of
	 * null. Only when the flags equal GET_EXTRACTED_TEXT_MONITOR exactly is the text rewrapped as
	 * a SpannableString.
	 */
	public ExtractedText utilCreateExtractedText(ExtractedTextRequest req)
	{
		ExtractedText ret = null;

		if(natIntf != null)
		{
			ExtractedText text = new ExtractedText();
			if(natIntf.nativeExtractText(req.hintMaxChars,req.hintMaxLines,text))
			{
				if(req.flags == InputConnection.GET_EXTRACTED_TEXT_MONITOR)
				{
					text.text = new SpannableString(text.text);
				}
				ret = text;
			}
		}
		if(ret == null)
		{
			ret = new ExtractedText();
			ret.text = "";
			ret.partialEndOffset = -1;
			ret.partialStartOffset = -1;
			ret.selectionEnd = -1;
			ret.selectionStart = -1;
		}
		
		return ret;
	}

	/**
	 * Showing needs the view to be attached and takes focus first, since showSoftInput acts on the
	 * focused view; hiding runs whether or not the view is attached, and a show request while
	 * unattached does nothing.
	 */
	public void proxyShowSoftKeyboard(final boolean mustShow)
	{
		final RRichEditProxy proxy = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(mustShow && mIsPreparedToReceiveInput)
				{
                    if(!proxy.hasFocus())
                    {
                        proxy.requestFocus();
                    }
                    getInputMethodManager().showSoftInput(proxy,0,mImmResultReceiver);
				}
				else
                if(!mustShow)
				{
                    getInputMethodManager().hideSoftInputFromWindow(proxy.getWindowToken(), 0,
                            mImmResultReceiver);
				}
			}
		});
	}

	/**
	 * The comparison makes repeated calls with the same value no-ops, so the view is never added
	 * twice or removed when absent.
	 */
	public void proxyPrepareForReceiveInput(final boolean prepare)
	{
		final RRichEditProxy proxy = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(mIsPreparedToReceiveInput != prepare)
				{
					ViewGroup viewGroup = activity.findViewById(android.R.id.content);
					if(prepare)
					{
						viewGroup.addView(proxy);
					}
					else
					{
						viewGroup.removeView(proxy);
					}
					mIsPreparedToReceiveInput = prepare;
				}
			}
		});
	}

	/**
	 * runOnUiThread runs an action at once when already on the UI thread, so inside this runnable
	 * the keyboard is hidden and the view detached before the native reference is cleared.
	 */
	public void proxyFinalize()
	{
		final RRichEditProxy proxy = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				proxy.proxyShowSoftKeyboard(false);
				proxy.proxyPrepareForReceiveInput(false);
				proxy.natIntf = null;
			}
		});
	}

    /**
     * Restarting goes through the thread control so it is held back while a batch edit is open.
     */
    public void proxyRestartInput()
    {
        mThreadControl.signalRestartInputAfterBatchEdit();
    }

    /**
     * The thread control may count this update instead of sending it while a batch edit is open.
     */
    public void proxyUpdateSelection(final int selStart,final int selEnd,final int candidatesStart,final int candidatesEnd)
    {
        final RRichEditProxy proxy = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Sends the selection update and, when requested, the extracted text in one step.
                proxy.mThreadControl.syncNotifyUpdateSelection(selStart,selEnd,candidatesStart,candidatesEnd);
            }
        });
    }

    /**
     * Maps the TextUtils caps modes at offset off to InputType flags; for example, if only
     * CAP_MODE_SENTENCES is reported the result is TYPE_TEXT_FLAG_CAP_SENTENCES, and no modes
     * gives 0.
     */
    public int proxyUtilDetectCapsModeOnInputTypeCapsFormat(String str, int off, int getModes)
    {
        int ret = 0;
        int flags = TextUtils.getCapsMode(str,off,getModes);

        if((flags & TextUtils.CAP_MODE_CHARACTERS) != 0)
        {
            ret |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }
        if((flags & TextUtils.CAP_MODE_SENTENCES) != 0)
        {
            ret |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if((flags & TextUtils.CAP_MODE_WORDS) != 0)
        {
            ret |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }

        return ret;
    }

    /**
     * Unlike the posted proxy methods, this and proxyNotifyViewWasClicked call the input method
     * manager on the caller's thread.
     */
    public boolean proxyIsInputActive()
    {
        InputMethodManager imm = getInputMethodManager();
        return imm.isActive(this);
    }

    public void proxyNotifyViewWasClicked()
    {
        InputMethodManager imm = getInputMethodManager();
        imm.viewClicked(this);
    }

    /**
     * Setting is posted to the UI thread, while reading below runs on the caller's thread.
     */
    public void proxySetClipboardData(final ClipData data)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                ClipboardManager clipMgr = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipMgr.setPrimaryClip(data);
            }
        });
    }

    /**
     * Returns null when there is no clipboard service, no primary clip, or any exception while
     * reading.
     */
    public ClipData proxyGetPrimaryClipboardData()
    {
        ClipData data = null;
        try{
            ClipboardManager clipMgr = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipMgr != null)
            {
                if(clipMgr.hasPrimaryClip())
                {
                    data = clipMgr.getPrimaryClip();
                }
            }
        }
        catch(Exception ex)
        {};
        return data;
    }

	static RRichEditProxy createNewProxy(Context context,Activity addActivity,RRPGRichNativeInterface obj)
	{
		return new RRichEditProxy(context,addActivity,obj);
	}

	/**
	 * Compares the main looper's thread with the current one; gives false if there is no main
	 * looper.
	 */
	public static boolean proxyIsCurrentThreadUIThread()
	{
		boolean ret = false;

		Looper mainLooper = Looper.getMainLooper();
		if(mainLooper != null)
		{
			Thread mainThread = mainLooper.getThread();
			Thread currThread = Thread.currentThread();
			ret = (mainThread == currThread);			
		}
		return ret;
	}
}
