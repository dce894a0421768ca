package br.com.draratro.richedit;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Gets IME results without keeping the proxy alive.
 */
public class RRichEditIMMResultReceiver extends ResultReceiver {
	protected WeakReference<RRichEditProxy> mProxyRef;
	
	public RRichEditIMMResultReceiver(RRichEditProxy proxy) {
		// A null Handler means results arrive on the calling thread.
		super(null);
		mProxyRef = new WeakReference<RRichEditProxy>(proxy);
	}

	/**
	 * Recebe a resposta do IME; por enquanto apenas registra o código no log.
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		Log.i("richedit", String.format("ResultReceiver: %d", resultCode));
	}
}
