// Stand-in for Google Play services (absent host): the in-process Wear data layer behind
// Wearable.DataApi, MessageApi and NodeApi. There is one connected peer node, ID_NODO.
// - sendMessage to that node: on the main thread, every WearableListenerService the app's
//   manifest declares (found through the PackageManager, created once with its no-arg
//   constructor, attached to the application, onCreate called) gets onMessageReceived; the
//   result is a success status. Another node id gives a failure status and delivers nothing.
// - putDataItem: on the main thread, every DataListener added with addListener gets a
//   DataEventBuffer with one TYPE_CHANGED DataEvent whose item holds the request's bytes.
// Listeners and services belong to one application; a client of another application (a new
// test) starts from none.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CapaDeDatos implements DataApi, MessageApi, NodeApi {

    static final CapaDeDatos INSTANCIA = new CapaDeDatos();

    static final String ID_NODO = "standin-peer";

    private static final int CODIGO_NODO_DESCONOCIDO = 4000;

    private final Handler principal = new Handler(Looper.getMainLooper());

    private Context aplicacion;
    private final Set<DataListener> oyentes = new LinkedHashSet<>();
    private List<WearableListenerService> servicios;

    private CapaDeDatos() {
    }

    /** Switches to the client's application, dropping what belonged to another one. */
    private synchronized Context aplicacionDe(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        if (app != aplicacion) {
            aplicacion = app;
            oyentes.clear();
            servicios = null;
        }
        return app;
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        aplicacionDe(client);
        oyentes.add(listener);
        return new PendingResult<>(new Status(0, "Listener added"));
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        aplicacionDe(client);
        boolean estaba = oyentes.remove(listener);
        return new PendingResult<>(new Status(0, estaba ? "Listener removed" : "Listener was not added"));
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        aplicacionDe(client);
        Uri uri = new Uri.Builder().scheme("wear").authority(ID_NODO).path(request.getPath()).build();
        final DataItem item = new DataItem(uri, request.getData());
        principal.post(new Runnable() {
            @Override
            public void run() {
                List<DataListener> destinatarios;
                synchronized (CapaDeDatos.this) {
                    destinatarios = new ArrayList<>(oyentes);
                }
                for (DataListener oyente : destinatarios) {
                    oyente.onDataChanged(new DataEventBuffer(
                            Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
                }
            }
        });
        final Status status = new Status(0, "Data item put: " + uri);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        final String path, final byte[] data) {
        final Context app = aplicacionDe(client);
        final Status status;
        if (ID_NODO.equals(nodeId)) {
            principal.post(new Runnable() {
                @Override
                public void run() {
                    MessageEvent evento = new MessageEvent(path, data);
                    for (WearableListenerService servicio : serviciosDe(app)) {
                        servicio.onMessageReceived(evento);
                    }
                }
            });
            status = new Status(0, "Message sent to " + nodeId + ": " + path);
        } else {
            status = new Status(CODIGO_NODO_DESCONOCIDO, "Node not connected: " + nodeId);
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        aplicacionDe(client);
        final List<Node> nodos = Collections.singletonList(new Node(ID_NODO));
        final Status status = new Status(0, "1 node connected");
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodos;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /**
     * The app's WearableListenerServices, created and attached on first use (main thread).
     * Empty if the application changed since the message was sent.
     */
    private synchronized List<WearableListenerService> serviciosDe(Context app) {
        if (app != aplicacion) {
            return Collections.emptyList();
        }
        if (servicios == null) {
            servicios = new ArrayList<>();
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_SERVICES);
                if (info.services != null) {
                    for (ServiceInfo declarado : info.services) {
                        Class<?> clase = Class.forName(declarado.name, false, app.getClassLoader());
                        if (WearableListenerService.class.isAssignableFrom(clase)) {
                            WearableListenerService servicio =
                                    (WearableListenerService) clase.getDeclaredConstructor().newInstance();
                            servicio.enlazar(app);
                            servicio.onCreate();
                            servicios.add(servicio);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot start the Wear listener services", e);
            }
        }
        return servicios;
    }
}
