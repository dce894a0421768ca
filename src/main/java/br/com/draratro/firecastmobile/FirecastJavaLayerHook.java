/*
 * Serves JLayer's resource lookups from base64 strings held in JLayerResources instead of from
 * files, and SoundDecoder installs it before each decode. Four fixed names map to strings, and the
 * matching string is decoded into a fresh in-memory stream.
 */
package br.com.draratro.firecastmobile;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.JavaLayerHook;

public class FirecastJavaLayerHook implements JavaLayerHook {
	@Override
	public InputStream getResourceAsStream(String name) {
		String b64Resource = "";
		
		// Recursos do JLayer embarcados em base64
		if (name.equals("au2lin.ser"))
			b64Resource = JLayerResources.base64_au2lin;
		else if (name.equals("l3reorder.ser"))
			b64Resource = JLayerResources.base64_l3reorder;
		else if (name.equals("lin2au.ser"))
			b64Resource = JLayerResources.base64_lin2au;
		else if (name.equals("sfd.ser"))
			b64Resource = JLayerResources.base64_sfd;
		
		InputStream inputStream;
		
		// A name that matches none of the four keeps the initial sentinel, so the library gets
		// null for it.
		if (b64Resource.equals(""))
			inputStream = null;
		else {
			// Each call decodes the string again and gives back a new stream.
			byte[] inputBytes = Base64.decode(b64Resource, Base64.DEFAULT);			
			inputStream = new ByteArrayInputStream(inputBytes);
		}
		
		return inputStream;
	}
}
