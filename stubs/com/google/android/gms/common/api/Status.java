// Stand-in for Google Play services (absent host): status code and message of a call; a code of
// 0 or less is a success.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int codigo;
    private final String mensaje;

    public Status(int codigo, String mensaje) {
        this.codigo = codigo;
        this.mensaje = mensaje;
    }

    public boolean isSuccess() {
        return codigo <= 0;
    }

    public int getStatusCode() {
        return codigo;
    }

    public String getStatusMessage() {
        return mensaje;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
