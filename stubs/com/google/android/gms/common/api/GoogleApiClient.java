// Stand-in for Google Play services (absent host): the client that connects to Play services.
// connect() posts the connection on the main looper and then calls onConnected(null) on every
// ConnectionCallbacks; a second connect() while connecting or connected does nothing; disconnect()
// drops the connection (and a connection still pending). The stand-in never fails to connect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private static final int DESCONECTADO = 0;
    private static final int CONECTANDO = 1;
    private static final int CONECTADO = 2;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler manejador = new Handler(Looper.getMainLooper());
    private volatile int estado = DESCONECTADO;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
    }

    /** The context the client was built with (the stand-in's data layer finds the app through it). */
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (estado != DESCONECTADO) {
            return;
        }
        estado = CONECTANDO;
        manejador.post(new Runnable() {
            @Override
            public void run() {
                if (estado != CONECTANDO) {
                    return;
                }
                estado = CONECTADO;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        estado = DESCONECTADO;
    }

    public boolean isConnected() {
        return estado == CONECTADO;
    }
}
