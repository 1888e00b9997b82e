package org.calbetor.quickquizz.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class UtilidadesGCM {

    /**
     * Identificador del remitente GCM ('Project Number' del proyecto en la consola de Google)
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * URL del backend donde se registra el dispositivo para las notificaciones
     */
    public static final String SERVER_URL = "http://server.example/api/usuario/notificaciones";

    /**
     * Accion para el filtro de Broadcast
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "org.calbetor.quickquizz.DISPLAY_MESSAGE";

    /**
     * Bound to the main Looper, so the class can first be touched from any thread.
     */
    private static Handler manejador = new Handler(Looper.getMainLooper());

    /**
     * Callable from any thread: the toast is shown on the main thread, not on the caller's.
     */
    public static void mostrarMensaje(final Context context, final String mensaje) {
        manejador.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
