// Stand-in for Google Play services (absent host): a Service that receives Wear messages. The
// in-process data layer (CapaDeDatos) creates each subclass the manifest declares, attaches it to
// the application, calls onCreate once and then onMessageReceived for every message sent.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives the service the application as its context, as Play services' binding would. */
    void enlazar(Context aplicacion) {
        attachBaseContext(aplicacion);
    }
}
