/*
 * Turns incoming Google Cloud Messaging broadcasts into either a status-bar notification or a
 * listener callback. onReceive keeps only regular messages and shows a notification unless a
 * registered listener reports the app active, in which case the intent goes straight to it. The
 * listener is static, so every receiver instance shares the one set through setMsgListener.
 * Notification ids and request codes come from one counter persisted in SharedPreferences.
 */
package br.com.draratro.firecastmobile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class RRPGGCMReceiver extends BroadcastReceiver {
	/**
	 * Listener usado para verificar se o app está ativo... E se ele estiver rodando, não devemos disparar a notificação.
	 */
	protected static GCMReceiverListener msgListener = null;
	
    public static final String ACTION_FMX_NOTIFICATION = "ACTION_FMX_NOTIFICATION";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_HAS_ACTION = "EXTRA_HAS_ACTION";
    public static final String EXTRA_ACTIVITY_CLASS_NAME = "EXTRA_ACTIVITY_CLASS_NAME";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_UNIQUE_ID = "EXTRA_UNIQUE_ID";
    public static final String EXTRA_FIRE_DATE = "EXTRA_FIRE_DATE";
    public static final String EXTRA_FIRE_GMT_DATE = "EXTRA_FIRE_GMT_DATE";
    public static final String EXTRA_ALERT_BODY = "EXTRA_ALERT_BODY";
    public static final String EXTRA_ENABLE_SOUND = "EXTRA_ENABLE_SOUND";
    public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
    public static final String EXTRA_ALERT_ACTION = "EXTRA_ALERT_ACTION";
	
    /**
     * Each construction runs WebRTCLoader.doReferences, so its listed WebRTC classes are touched
     * whenever this receiver is created.
     */
    public RRPGGCMReceiver() {
    	WebRTCLoader.doReferences();    	
	}

    /**
     * Gera um numero inteiro unico para cada uma das notificações em uso.
     * @param context
     * @return
     */
    protected synchronized int generateUniqueId(Context context) {
    	// The counter lives in the private "rrpggcm" preferences under "numero", and a missing
    	// value reads as 0, so the first id is 1. For example, a stored 4 is rewritten as 5 and 5
    	// is returned.
    	SharedPreferences config = context.getSharedPreferences("rrpggcm", Context.MODE_PRIVATE);
    	int numeroAtual = config.getInt("numero", 0);
    	SharedPreferences.Editor ed = config.edit();
    	try {
	    	ed.putInt("numero", numeroAtual+1);
    	} finally {
    		ed.commit();
    	}
    	return numeroAtual+1;
    }

    /**
	 * Esse metodo cria intents que podem ser interceptados pelo delphi. 
	 * @param context
	 * @return
	 */
	protected PendingIntent criarNotificIntentCompativelComDelphi(Context context, String extrasStr) {
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(context, "com.embarcadero.firemonkey.FMXNativeActivity");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setAction(ACTION_FMX_NOTIFICATION);
		notificationIntent.putExtra(EXTRA_NAME, "GCM_NOTIFICATION");
		notificationIntent.putExtra(EXTRA_ALERT_BODY, extrasStr);
		// A distinct request code stops Android from handing back an earlier PendingIntent for an
		// equal intent, which with flags 0 would keep its old EXTRA_ALERT_BODY.
		return PendingIntent.getActivity(context, generateUniqueId(context), notificationIntent, 0); // request code exclusivo para cada notificação
	}
    
	/**
	 * Exibe a notificação no topo do Android, não fazendo nada se não houver dados na mensagem.
	 * @param context
	 * @param intent
	 */
    protected void exibirNotificacao(Context context, Intent intent) {
    	final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    	
		Bundle extras = intent.getExtras();

		if (extras == null || extras.isEmpty()) {  // has effect of unparcelling Bundle
			// nothing to show
			return;
		}

		// "alerta" fills both the visible text and the ticker, while "extra" is never shown and
		// only travels to the activity.
		String alertaStr = extras.getString("alerta");
		String extrasStr = extras.getString("extra");
		
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setContentTitle("RRPG");
		builder.setContentText(alertaStr);
		builder.setTicker(alertaStr);
		// This call and the notify call below each draw from the counter, so one notification
		// advances it by two, e.g. request code 7 and id 8.
		builder.setContentIntent(criarNotificIntentCompativelComDelphi(context, extrasStr));
		builder.setAutoCancel(true);
		builder.setWhen((new Date()).getTime());
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(alarmSound);
    	Notification notification = builder.build();
    	
    	//-- limpa as notificações anteriores
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
    	    	
		//-- id unico para cada notificação
    	notificationManager.notify(generateUniqueId(context), notification);
		
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The result is set before any filtering, so it holds even for non-message broadcasts that
    	// are then ignored.
    	setResultCode(Activity.RESULT_OK);
    	
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {			
			// A missing listener counts as an inactive app, so notifying is the default.
			boolean exibirNaTela = (msgListener == null) || !msgListener.getIsAppActive();
						
			if (exibirNaTela) {
				exibirNotificacao(context, intent);	
			} else {
				msgListener.onGCMMessage(intent);
			}
		} 
    }
	
	/**
	 * Replaces the listener for all receivers, and passing null sends every later message to the
	 * notification path.
	 */
	public static void setMsgListener(GCMReceiverListener theListener) {
		msgListener = theListener;
	}
   
}
