// Stand-in for Google Play services (absent host): the Service that receives GCM push messages.
// A push arrives as the Intent that starts the service: its extras are the payload as the push
// service delivers it, "from" (the sender or "/topics/<name>") beside the message's data keys.
// onStartCommand calls onMessageReceived(from, data) with the extras minus "from", then stopSelf.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
