package org.calbetor.quickquizz.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;

import org.calbetor.quickquizz.PreguntaActivity;
import org.calbetor.quickquizz.util.QuickQuizzConstants;

/**
 * Handles messages sent over the Wearable API. It stores the current user ID or opens
 * PreguntaActivity, depending on the message path.
 */
public class CustomMessagesListner extends WearableListenerService {
    private static final String WEAR_LEER_USUARIO = "/leer_usuario";
    private static final String WEAR_ARRANCAR_PREGUNTA = "/arrancar_pregunta";
    private static final String WEAR_ARRANCAR_ACTIVIDAD = "/arrancar_actividad";

    private static final String TAG = CustomMessagesListner.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent){
        Log.d(TAG,"Path: "+messageEvent.getPath());

        //Proceso según el path:
        if (WEAR_LEER_USUARIO.equalsIgnoreCase(messageEvent.getPath())){
            //Recibe el ID del usuario actual y lo guarda en SharedPreferences
            String usuarioId = new String(messageEvent.getData(), StandardCharsets.UTF_8);

            SharedPreferences sharedPreferences = this.getSharedPreferences(QuickQuizzConstants.KEY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(QuickQuizzConstants.KEY_PREFERENCE_USUARIO,usuarioId);
            // commit() writes synchronously, so the ID is stored before this method returns.
            editor.commit();
        } else if (WEAR_ARRANCAR_PREGUNTA.equalsIgnoreCase(messageEvent.getPath())){
            //Recibe el ID de la pregunta y arranca la sctividad PreguntaActivity
            String preguntaId = new String(messageEvent.getData(), StandardCharsets.UTF_8);
            //Vamos a preguntarActivity:
            Intent intent = new Intent(this,PreguntaActivity.class);
            // PreguntaActivity must read the ID under this exact extra key.
            intent.putExtra("preguntaId",preguntaId);

            //El flag FLAG_ACTIVITY_NEW_TASK arranca la preguntaActivity en una nueva tarea.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);//Arranca la actividad

        }
    }
}
