/*
 * Tests run RegistrationIntentService under Robolectric and check the registration's effects.
 * These are the token stored on the backend user, the topic subscription recorded in shared
 * preferences, and the "sentTokenToServer" flag. A local receiver registered in setup counts
 * "registrationComplete" broadcasts, and ejecutar waits for that count to grow. Every run,
 * including failed ones, must therefore broadcast for a test to go on. Setup also signs up a user
 * and makes it the app's user.
 */
package org.calbetor.quickquizz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationIntentServiceTest extends BackendTest {

    /**
     * Counts completions across the whole test; unregistrationDropsTokenAndTellsBackend expects 2
     * after two runs.
     */
    private int completas;
    private Usuario usuario;

    @Before
    public void escuchar() {
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completas++;
            }
        }, new IntentFilter("registrationComplete"));
        usuario = signUp("Ana", "ana@example.com", "secreta");
        app().setUsuario(usuario);
    }

    /** Runs the service for the intent the app starts it with, until registrationComplete arrives. */
    private void ejecutar(Intent intent) {
        // Comparing against the count before the start makes a second run wait for its own
        // broadcast, not the first run's.
        int antes = completas;
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        waitFor(() -> completas > antes);
    }

    private void registrar(boolean registrar) {
        ejecutar(new Intent(app(), RegistrationIntentService.class).putExtra("registrar", registrar));
    }

    private static String token() throws Exception {
        // Asks for the current token each time, so a call after deletion or refresh returns the
        // new one.
        return InstanceID.getInstance(app()).getToken(app().getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    private String tokenEnBackend() throws Exception {
        // Gives null when the backend user record has no token field.
        return new JSONObject(api("GET", "usuario/" + usuario.getId())).optString("token", null);
    }

    private static boolean enviado() {
        // False when the flag was never written.
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("sentTokenToServer", false);
    }

    // The token goes to the backend, the global topic is subscribed, the sending is recorded
    @Test
    public void registrationSendsTokenToBackendAndSubscribesTopic() throws Exception {
        registrar(true);
        String token = token();
        assertEquals(token, tokenEnBackend());
        // The subscriptions are stored under the token as key, and the set must hold exactly the
        // global topic.
        assertEquals(Collections.singleton("/topics/global"),
                app().getSharedPreferences("standin_gcm_pubsub", Context.MODE_PRIVATE).getStringSet(token, null));
        assertTrue(enviado());
    }

    // registrar=false deletes the token, tells the backend and records it as not sent
    @Test
    public void unregistrationDropsTokenAndTellsBackend() throws Exception {
        registrar(true);
        String viejo = token();
        registrar(false);
        assertNull(tokenEnBackend());
        // After unregistration a fresh token is issued, so it differs from the old one.
        assertNotEquals(viejo, token());
        assertFalse(enviado());
        assertEquals(2, completas);
    }

    // A token refresh starts the registration again, which sends the new token
    @Test
    public void tokenRefreshRegistersNewToken() throws Exception {
        registrar(true);
        String viejo = token();
        Robolectric.buildService(CustomInstanceIDListenerService.class).create().startCommand(0, 1);
        // Robolectric records started services instead of running them, so the test takes the
        // intent the listener started and runs it itself.
        Intent iniciado = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), iniciado.getComponent().getClassName());
        ejecutar(iniciado);
        assertNotEquals(viejo, tokenEnBackend());
        assertEquals(token(), tokenEnBackend());
    }

    // A registration that fails (no user yet) records the token as not sent and still completes
    @Test
    public void failedRegistrationMarksTokenNotSent() {
        app().setUsuario(null);
        // The flag is set to true first, so the assertion shows the failed run turning it off
        // rather than it never being set.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("sentTokenToServer", true).commit();
        registrar(true);
        assertFalse(enviado());
        assertEquals(1, completas);
    }

    // A token that can't reach the backend (backend down) is recorded as not sent
    @Test
    public void unreachableBackendMarksTokenNotSent() {
        // registrar still waits for the completion broadcast, so the service must broadcast even
        // when the request fails.
        backend.stop();
        registrar(true);
        assertFalse(enviado());
    }
}
