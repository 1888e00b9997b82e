package org.calbetor.quickquizz.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class CustomInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "CustomInstanceIDListenerService";

    /**
     * Llamado si se refresca el token. Es posible que el token expire o que los proveedores
     * lo puedan cambiar.
     */
    @Override
    public void onTokenRefresh() {

        // Se iniciará el servicio con el token actualizado
    	Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
