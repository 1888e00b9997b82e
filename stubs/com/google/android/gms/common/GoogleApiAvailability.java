// Stand-in for Google Play services (absent host): reports whether Play services can be used.
// The stand-ins in this tree are always there, so the answer is ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCIA = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCIA;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
