/*
 * Tracks nested batch edits from the input connections and holds back selection notifications and
 * input restarts while any batch is open. The nesting depth is guarded by this object's monitor;
 * selection updates that arrive mid-batch are counted instead of sent, and when the last batch
 * closes the native side is asked to resend one. Restart requests run on the UI thread and either
 * restart input at once or are counted for syncCheckForRestartInput to replay. It also keeps the
 * extracted-text request the keyboard monitors, used to push refreshed text after a selection
 * update.
 */
package br.com.draratro.richedit;

import android.app.Activity;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;

public class RRichEditThreadControl
{
	private RRichEditProxy mProxy = null;
	private Activity activity = null;
	/**
	 * Nesting depth of open batch edits; zero means none is open.
	 */
	private int mInEditBatchCount = 0;
	/**
	 * Only whether this is above zero matters; it is reset when the last batch closes.
	 */
	private int mIgnoredUpdateSelectionCountWhileBatchEdit = 0;
    /**
     * Restart requests seen during a batch; reset to zero once input is restarted.
     */
    private int mMustRestartInputCount = 0;
    private boolean mMustNotifyExtractedText = false;
	private ExtractedTextRequest mExtractedTextRequest = null;

    public RRichEditThreadControl(RRichEditProxy proxy,Activity addActivity)
	{
		mProxy = proxy;
		activity = addActivity;
	}

	public void syncBeginBatchEdit() {
		synchronized(this)
		{
			++mInEditBatchCount;
		}
	}

	/**
	 * Example: begin, begin, two dropped updates (count 2), end leaves depth 1 and does nothing,
	 * end reaches depth 0, resets the count and asks for one resend; the native call is made
	 * outside the lock.
	 */
	public void syncEndBatchEdit() {
		boolean shouldAskNativeToResendUpdateSelectionNotification = false;
		synchronized(this)
		{
			--mInEditBatchCount;
			if(mInEditBatchCount == 0 && mIgnoredUpdateSelectionCountWhileBatchEdit > 0)
			{
				mIgnoredUpdateSelectionCountWhileBatchEdit = 0;
				shouldAskNativeToResendUpdateSelectionNotification = true;
			}
		}

		if(shouldAskNativeToResendUpdateSelectionNotification && mProxy != null)
		{
			RRPGRichNativeInterface nat = mProxy.getNative();
			if(nat != null)
			{
				nat.nativeSendMeUpdateSelectionNotificationAgain();
			}
		}
	}

     /**
      * If restarts were requested during a batch that has since closed, posts a single restart
      * now.
      */
     public void syncCheckForRestartInput()
     {
         boolean mustRestartInputNow;
         synchronized(this)
         {
             mustRestartInputNow = (mInEditBatchCount == 0 && mMustRestartInputCount > 0);
         }
         if(mustRestartInputNow)
         {
             signalRestartInputAfterBatchEdit();
         }
     }

	public InputMethodManager getInputMethodManager() {
		return mProxy.getInputMethodManager();
	}

	/**
	 * The depth is checked under the lock, but the input method manager calls are made outside it.
	 */
	public void syncNotifyUpdateSelection(int selStart, int selEnd, int candidatesStart, int candidatesEnd) {
		boolean notifyNow = false;
		synchronized(this)
		{
			notifyNow = (mInEditBatchCount == 0);
		}
		if(notifyNow)
		{
			getInputMethodManager().updateSelection(mProxy, selStart, selEnd, candidatesStart, candidatesEnd);
			if(mMustNotifyExtractedText && mExtractedTextRequest != null && mProxy != null)
			{
				ExtractedText text = mProxy.utilCreateExtractedText(mExtractedTextRequest);

				getInputMethodManager().updateExtractedText(mProxy, mExtractedTextRequest.token, text);
			}
		}
		else
		{
			synchronized(this)
			{
				++mIgnoredUpdateSelectionCountWhileBatchEdit;
			}
		}
	}

	/**
	 * The request is kept only while monitoring is on; turning it off drops the request so no
	 * further extracted text is pushed.
	 */
	public void setMustNotifyExtractedText(boolean mustNotify,ExtractedTextRequest request) {
		mMustNotifyExtractedText = mustNotify;
		if(mustNotify)
		{
           mExtractedTextRequest = request;
		}
		else
		{
			mExtractedTextRequest = null;
		}
	}

    /**
     * The decision is made on the UI thread under the monitor: restart now and clear the pending
     * count, or count the request for later.
     */
    public void signalRestartInputAfterBatchEdit()
    {
        final RRichEditThreadControl control = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                synchronized(control)
                {
                    if(mInEditBatchCount == 0)
                    {
                        mMustRestartInputCount = 0;
                        control.getInputMethodManager().restartInput(control.mProxy);
                    }
                    else
                    {
                        ++mMustRestartInputCount;
                    }
                }
            }
        });
    }
}
