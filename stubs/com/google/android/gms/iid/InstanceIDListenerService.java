// Stand-in for Google Play services (absent host): the Service told when Instance ID tokens are
// refreshed. Starting it stands for a refresh: the stored tokens are dropped (getToken makes new
// ones), onTokenRefresh is called, then the service stops.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InstanceID.renovarTokens(this);
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
