/*
 * Takes messages sent from a paired wearable and passes them on as broadcasts. onMessageReceived
 * dispatches on the message path. For the request paths it parses the payload bytes, written as
 * "key:value;key:value", with getMapDatos and forwards the fields to VolleyRestReceiver along with
 * an action code. /get_usuario instead sends the id of the logged-in user to WearMessagesReceiver.
 * Every request forwarded to VolleyRestReceiver takes the user id from the application's current
 * user first and falls back to the id in the payload.
 */
package org.calbetor.quickquizz.service;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashMap;
import java.util.Map;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.receiver.VolleyRestReceiver;
import org.calbetor.quickquizz.receiver.WearMessagesReceiver;

public class CustomWearListenerService extends WearableListenerService {

	/**
	 * Paths the wearable sends; each one selects a branch in onMessageReceived, and any other path
	 * is ignored.
	 */
	public static final String WEAR_CONFIRMAR = "/confirmar_pregunta";
	private static final String WEAR_RESPUESTAS = "/gestion_respuesta";
	private static final String WEAR_LEER_PREGUNTA = "/leer_pregunta";
	private static final String WEAR_LEER_PREGUNTAS = "/leer_preguntas";
	private static final String WEAR_GET_USUARIO = "/get_usuario";
	private QuickQuizzApplication context;
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		
		// Refreshed on every message; the cast requires the application class to be
		// QuickQuizzApplication.
		this.context = (QuickQuizzApplication)getApplicationContext();
		
		Map<String, String> mDatos = new HashMap<String, String>();

		if(WEAR_RESPUESTAS.equals(messageEvent.getPath())) {
			// The bytes are decoded with the platform default charset before being split into
			// fields.
			mDatos = this.getMapDatos(new String((messageEvent.getData())));
	
			// OBTENER DATOS DE LA RESPUESTA
			Intent intent = new Intent(context, VolleyRestReceiver.class);
			// Unlike the other branches, the action code comes from the payload; a missing or
			// non-numeric accionId makes Integer.parseInt throw NumberFormatException.
			intent.putExtra("accionRespuesta", Integer.parseInt(mDatos.get("accionId")));
			intent.putExtra("grupoId", mDatos.get("grupoId"));
			intent.putExtra("preguntaId", mDatos.get("preguntaId"));
			intent.putExtra("respuestaId", mDatos.get("respuestaId"));
			intent.putExtra("usuarioId", context.getUsuario() != null ? context.getUsuario().getId() : mDatos.get("usuarioId"));
			sendBroadcast(intent);
			
		} else if(WEAR_GET_USUARIO.equals(messageEvent.getPath())){
			// When no user is logged in, nothing is broadcast and the wearable gets no id.
			if(context.getUsuario() != null) {
				Intent intent = new Intent(context, WearMessagesReceiver.class);
				intent.putExtra("usuarioId", context.getUsuario().getId());
				sendBroadcast(intent);
			}
		} else if(WEAR_LEER_PREGUNTAS.equals(messageEvent.getPath())){
			mDatos = this.getMapDatos(new String((messageEvent.getData())));

			Intent intent = new Intent(context, VolleyRestReceiver.class);
			// Only the user id goes with this request; any other payload fields are parsed but
			// dropped.
			intent.putExtra("accionRespuesta", VolleyRestReceiver.LEER_PREGUNTAS);
			intent.putExtra("usuarioId", context.getUsuario() != null ? context.getUsuario().getId() : mDatos.get("usuarioId"));
			sendBroadcast(intent);
		} else if(WEAR_CONFIRMAR.equals(messageEvent.getPath())) {
			mDatos = this.getMapDatos(new String((messageEvent.getData())));

			Intent intent = new Intent(context, VolleyRestReceiver.class);
			intent.putExtra("accionRespuesta", VolleyRestReceiver.CONFIRM_PREGUNTA);
			intent.putExtra("grupoId", mDatos.get("grupoId"));
			intent.putExtra("respuestaId", mDatos.get("respuestaId"));
			intent.putExtra("usuarioId", context.getUsuario() != null ? context.getUsuario().getId() : mDatos.get("usuarioId"));
			sendBroadcast(intent);
			
		} else if (WEAR_LEER_PREGUNTA.equals(messageEvent.getPath())) {
			mDatos = this.getMapDatos(new String((messageEvent.getData())));

			Intent intent = new Intent(context, VolleyRestReceiver.class);
			intent.putExtra("accionRespuesta", VolleyRestReceiver.LEER_PREGUNTA_USUARIO);
			intent.putExtra("preguntaId", mDatos.get("preguntaId"));
			intent.putExtra("usuarioId", context.getUsuario() != null ? context.getUsuario().getId() : mDatos.get("usuarioId"));
			sendBroadcast(intent);
		}
		
	}

	// Convierte "clave:valor;clave:valor" en un mapa
	private Map<String, String> getMapDatos(String datos) {

		Map<String, String> mDatos = new HashMap<String, String>();

		// Example: "preguntaId:7;grupoId:3" gives {preguntaId=7, grupoId=3}; a field with no colon
		// maps to "", text after a second colon is lost ("a:b:c" gives a=b), a repeated key keeps
		// its last value, and an empty payload gives one entry with key "".
		String aDatos[] = datos.split(";");
		String aDato[];
		for (int count = 0; count < aDatos.length; count++) {
			aDato = aDatos[count].split(":");
			mDatos.put(aDato[0], aDato.length > 1 ? aDato[1] : "");
		}

		return mDatos;
	}
	
	private void updateRespuesta() {
		
	}
	
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
