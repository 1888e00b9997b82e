// Stand-in for Google Play services (absent host): the outcome of connecting to Play services,
// an error code where SUCCESS means the services are usable.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int codigo;

    public ConnectionResult(int codigo) {
        this.codigo = codigo;
    }

    public int getErrorCode() {
        return codigo;
    }
}
