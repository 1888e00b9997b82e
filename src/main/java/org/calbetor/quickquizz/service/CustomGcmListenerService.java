/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived reads the payload
 * keys from the Bundle, builds the notification text from the value of "mensaje", and passes it to
 * one of two builders. Question events go to sendNotificacionPregunta, which also adds a wearable
 * action that broadcasts the question id to WearMessagesReceiver. Group and global messages go to
 * sendNotificacion. Both builders open MainActivity on tap and post under an id taken from the
 * clock, so separate messages pile up instead of replacing one another.
 */
package org.calbetor.quickquizz.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.activity.MainActivity;
import org.calbetor.quickquizz.receiver.WearMessagesReceiver;

public class CustomGcmListenerService extends GcmListenerService {

	private static final String TAG = "CustGcmListenerService";

	/**
	 * Values of the "mensaje" key; a message whose type matches none of these four produces no
	 * notification.
	 */
	private static final String PREGUNTA_PUBLICADA = "PREGUNTA_PUBLICADA";
	private static final String PREGUNTA_CERRADA = "PREGUNTA_CERRADA";
	private static final String ANYADIDO_A_GRUPO = "ANYADIDO_A_GRUPO";
	private static final String MENSAJE_GLOBAL = "MENSAJE_GLOBAL";

	/**
	 * Sent as the "path" extra of the wearable action's broadcast, next to the question id.
	 */
	private static final String WEAR_ARRANCAR_PREGUNTA = "/arrancar_pregunta";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String mensaje = data.getString("mensaje");
		String topic = data.getString("topic");
		String preguntaId = data.getString("preguntaId");
		String grupo = data.getString("grupo");
		String tematica = data.getString("tematica");
		String cuerpo = data.getString("cuerpo");
		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Message: " + mensaje);
		Log.d(TAG, "Topic: " + topic);
		Log.d(TAG, "PreguntaId: " + preguntaId);
		Log.d(TAG, "Grupo: " + grupo);
		Log.d(TAG, "Tematica: " + tematica);

		// For the question events, tematica is shown bold and grupo italic, e.g. tematica
		// "Historia" and grupo "1A" render as "Historia - 1A" followed by a line break and the
		// fixed sentence; a missing key is formatted by String.format as the text "null".
		if(PREGUNTA_PUBLICADA.equals(mensaje)) {
        	Spanned textoMostrar = Html.fromHtml(String.format("<b>%s</b> - <i>%s</i><br/>Se ha publicado una pregunta nueva", tematica, grupo));
        	sendNotificacionPregunta(textoMostrar, preguntaId);
		} else if(PREGUNTA_CERRADA.equals(mensaje)) {
        	Spanned textoMostrar = Html.fromHtml(String.format("<b>%s</b> - <i>%s</i><br/>Se ha cerrado una pregunta nueva", tematica, grupo));
        	sendNotificacionPregunta(textoMostrar, preguntaId);
		} else if(ANYADIDO_A_GRUPO.equals(mensaje)) {
        	// Html.fromHtml renders any markup carried in cuerpo, so the server can style these
        	// messages.
        	Spanned textoMostrar = Html.fromHtml(String.format("%s %s", cuerpo, grupo));
        	sendNotificacion(textoMostrar);
		} else if(MENSAJE_GLOBAL.equals(mensaje)) {
        	Spanned textoMostrar = Html.fromHtml(String.format("%s", cuerpo));
        	sendNotificacion(textoMostrar);
		}
	}
	/**
	 * Builds a notification that opens MainActivity and, on a paired wearable, also offers an
	 * action that sends preguntaId to WearMessagesReceiver.
	 */
	private void sendNotificacionPregunta(Spanned mensaje, String preguntaId) {
	    Intent intent = new Intent(this, MainActivity.class);
	    // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
	    // activities above it are closed.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // The request code is the current time in milliseconds cut to an int, so each call gets
	    // its own PendingIntent instead of reusing an earlier one; ONE_SHOT lets it fire only
	    // once.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)Calendar.getInstance().getTimeInMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
	    
	    // This broadcast Intent carries the data the wearable action delivers; it is wrapped below
	    // with preguntaId.hashCode() as the request code, so repeated notifications for one
	    // question share one PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras.
	    Intent intentWear = new Intent(this, WearMessagesReceiver.class);
	    intentWear.putExtra("preguntaId", preguntaId);
	    intentWear.putExtra("path", WEAR_ARRANCAR_PREGUNTA);
	    
	    // A continuación el pending intent wear
	    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, preguntaId.hashCode(), intentWear, PendingIntent.FLAG_UPDATE_CURRENT);
	
	    // Crear la acción
	    NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_done_white_24dp,getString(R.string.abrir_wear), actionPendingIntent).build();
	    
	    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    // The WearableExtender action is shown only on the wearable, while the phone keeps just
	    // the content intent; BigTextStyle lets long text expand.
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
	            .setSmallIcon(R.drawable.ic_action_content_mail)
	            .setContentTitle("Quick Quizz")
	            .setContentText(mensaje)
	            .setAutoCancel(true)
	            .setSound(defaultSoundUri)
	            .setContentIntent(pendingIntent)
	            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
	            .extend(new NotificationCompat.WearableExtender().addAction(action));
	
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The notification id is read from the clock again, so two notifications posted in
	    // different milliseconds both stay visible.
	    notificationManager.notify((int)Calendar.getInstance().getTimeInMillis(), /* ID of notification */ notificationBuilder.build());
	}
	/**
	 * Same notification as sendNotificacionPregunta, without the wearable action.
	 */
	private void sendNotificacion(Spanned mensaje) {
	    Intent intent = new Intent(this, MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)Calendar.getInstance().getTimeInMillis() /* Codigo request */, intent, PendingIntent.FLAG_ONE_SHOT);
	
	    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
	            .setSmallIcon(R.drawable.ic_action_content_mail)
	            .setContentTitle("Quick Quizz")
	            .setContentText(mensaje)
	            .setAutoCancel(true)
	            .setSound(defaultSoundUri)
	            .setContentIntent(pendingIntent)
	            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje));
	
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The id is taken from the clock, as for question notifications, so earlier group or
	    // global messages are not replaced.
	    notificationManager.notify((int)Calendar.getInstance().getTimeInMillis(), /* ID of notification */ notificationBuilder.build());
	}
}
