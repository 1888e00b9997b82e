package org.calbetor.quickquizz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;

import org.calbetor.quickquizz.logging.L;

/**
 * Manda al reloj el id del usuario ("usuarioId") o un path con el id de una pregunta
 * ("preguntaId" y "path", p. ej. "/arrancar_pregunta" desde la notificación).
 */
public class WearMessagesReceiver extends BroadcastReceiver {

    private static final String WEAR_LEER_USUARIO = "/leer_usuario";

    private GoogleApiClient apiClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("usuarioId")) {
            // El listener del reloj lo toma como mensaje y su MainActivity como DataItem: se
            // mandan los dos, con el id en UTF-8.
            final byte[] datos = intent.getStringExtra("usuarioId").getBytes(StandardCharsets.UTF_8);
            conectar(context, WEAR_LEER_USUARIO, datos, true);
        } else if (intent.hasExtra("preguntaId") && intent.hasExtra("path")) {
            final byte[] datos = intent.getStringExtra("preguntaId").getBytes(StandardCharsets.UTF_8);
            conectar(context, intent.getStringExtra("path"), datos, false);
        }
    }

    /**
     * Conecta con la Wearable API y manda el mensaje a los nodos conectados; con dataItem también
     * publica los mismos bytes como DataItem en el mismo path.
     */
    private void conectar(Context context, final String path, final byte[] datos, final boolean dataItem) {
        final PendingResult pendingResult = goAsync();
        apiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        if (dataItem) {
                            Wearable.DataApi.putDataItem(apiClient, PutDataRequest.create(path).setData(datos));
                        }
                        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                for (Node node : getConnectedNodesResult.getNodes()) {
                                    L.m(String.format("Enviando %s al nodo %s", path, node.getId()));
                                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, datos);
                                }
                                apiClient.disconnect();
                                pendingResult.finish();
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        apiClient.connect();
    }
}
