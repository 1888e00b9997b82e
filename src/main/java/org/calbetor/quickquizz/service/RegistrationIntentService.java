/*
 * Registers or unregisters this device for GCM push messages, each request running on the
 * IntentService worker thread. onHandleIntent reads the boolean extra "registrar", which counts as
 * true when absent. When true it fetches a token for the default sender id, sends it to the server
 * with a PUT under the current user's id, subscribes it to the global topic, and records in shared
 * preferences whether the server call succeeded. When false it deletes the token, tells the server
 * and records false. In every case, including failure, it then sends REGISTRATION_COMPLETE as a
 * local broadcast so the UI can react.
 */
package org.calbetor.quickquizz.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.util.QuickQuizzConstants;

public class RegistrationIntentService extends IntentService {

    /**
     * Also passed to the superclass, which uses it to name the worker thread.
     */
    private static final String TAG = "RegIntentService";
    /**
     * Boolean extra; false unregisters, absent or true registers.
     */
    public static final String EXTRA_REGISTRAR = "registrar";
    /**
     * Each entry is subscribed as "/topics/" plus its name, here "/topics/global".
     */
    private static final String[] TOPICS = {"global"};
    /**
     * Set at the start of each onHandleIntent, before the server helpers read the current user
     * from it.
     */
    QuickQuizzApplication applicationContext;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        
        // Defaults to registering, so a plain start such as the one from a token refresh registers
        // again.
        boolean registrar = true;
        if(intent.hasExtra(EXTRA_REGISTRAR)) {
        	registrar = intent.getBooleanExtra(EXTRA_REGISTRAR, true);
        }
        
        try {
            // Se inicializa con el default Sender ID al token de la aplicación
        	InstanceID instanceID = InstanceID.getInstance(this);
            if(registrar) {
	        	// getToken is a blocking network call, which is allowed here because
	        	// onHandleIntent runs off the main thread.
	        	String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
	
	            Log.i(TAG, "GCM Registration Token obtained");
	            
	            // The server is told before the topic subscription; if subscribing then throws,
	            // the catch below stores false even though the server already has the token.
	            boolean enviado = sendRegistrationToServer(token);
	
	            // Subscribe to topic channels
	            subscribeTopics(token);
	
	            // Store whether the generated token has been sent to the server.
	            sharedPreferences.edit().putBoolean(QuickQuizzConstants.SENT_TOKEN_TO_SERVER, enviado).apply();            
            } else {
            	instanceID.deleteToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            	Log.i(TAG, "GCM Unregistration Token");
            	
	            // The result is ignored; the preference becomes false whether or not the server
	            // call worked.
	            sendUnregistrationToServer();
            	
	            sharedPreferences.edit().putBoolean(QuickQuizzConstants.SENT_TOKEN_TO_SERVER, false).apply();            
            }
        } catch (Exception e) {
            // Catches any exception, including runtime ones, so the completion broadcast below is
            // still sent after a failure.
            Log.d(TAG, "Failed to complete token refresh", e);
            
            // Mark the token as not sent to the server.
            sharedPreferences.edit().putBoolean(QuickQuizzConstants.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(QuickQuizzConstants.REGISTRATION_COMPLETE);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    /**
     * Persistir el token de GCM en el servidor del proveedor.
     */
    private Boolean sendRegistrationToServer(String token) {
    	Boolean resultado;
    	try {
        	// The user id is appended straight to the endpoint string, so the endpoint is expected
        	// to end where the id begins.
        	String uri = Endpoints.getRequestUrlUsuarioRegistrarGCM() + applicationContext.getUsuario().getId();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        	nameValuePairs.add(new BasicNameValuePair("tokenGCM", token));
        	
    		HttpClient httpClient = new DefaultHttpClient();
    		((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), null));
    		HttpPut httpPut = new HttpPut(uri);
    		// Sent as a form body with the single field tokenGCM.
    		httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		// The response status is not checked: any reply counts as success, and only an
    		// IOException makes the method return false.
    		httpClient.execute(httpPut);
    		httpClient.getConnectionManager().shutdown();
    		resultado = true;
			
    	} catch (MalformedURLException e) {
    		L.m("Error en el registro: " + e.getMessage());
    		resultado = false;
    	} catch (IOException e) {
    		L.m("Error en el registro: " + e.getMessage());
    		resultado = false;
    	}
        return resultado;
    }
    /**
     * Eliminar el registro GCM del usuario en el servidor del proveedor.
     */
    private Boolean sendUnregistrationToServer() {
    	Boolean resultado;
    	try {
        	// Same request as registration but with no body; the user id in the URL names the
        	// record to remove.
        	String uri = Endpoints.getRequestUrlUsuarioDesregistrarGCM() + applicationContext.getUsuario().getId();
        	
    		HttpClient httpClient = new DefaultHttpClient();
    		((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), null));
    		HttpPut httpPut = new HttpPut(uri);
    		httpClient.execute(httpPut);
    		httpClient.getConnectionManager().shutdown();
    		resultado = true;			
    	} catch (MalformedURLException e) {
    		L.m("Error en el desregistro: " + e.getMessage());
    		resultado = false;
    	} catch (IOException e) {
    		L.m("Error en el desregistro: " + e.getMessage());
    		resultado = false;
    	}
        return resultado;
    }
    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        // Subscribes the token to every entry in TOPICS in order; an IOException stops the loop
        // and propagates to onHandleIntent.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
