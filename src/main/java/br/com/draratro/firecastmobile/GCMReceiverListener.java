package br.com.draratro.firecastmobile;

import android.content.Intent;

/**
 * Interface implementada por quem deseja ser notificado das mensagens recebidas pelo RRPGGCMReceiver.
 */
public interface GCMReceiverListener {
	/**
	 * Precisamos saber se o app está ativo: quando está ativo, a notificação não é exibida;
	 * caso contrário, a notificação é mostrada na barra do Android.
	 * @return true se o app está ativo
	 */
	boolean getIsAppActive();
	
	/**
	 * Chamado para repassar uma mensagem GCM recebida.
	 * @param intent
	 */
	void onGCMMessage(Intent intent);	
}
