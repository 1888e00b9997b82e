package org.calbetor.quickquizz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

import org.calbetor.quickquizz.adapter.WearableAdapter;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.PreguntaMinWear;
import org.calbetor.quickquizz.util.QuickQuizzConstants;

/**
 * Watch list of active questions. On connection it sends the stored user id and a question request
 * to every connected node. Replies come back as data items under "/leer_preguntas" and
 * "/leer_usuario".
 */
public class MainActivity extends Activity implements DataApi.DataListener,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    // Clave para el mensaje.
    private static final String KEY_PREGUNTAS = "preguntas";

    // Tiempo que tardamos en trabajar con la api.
    private static final long CONNECTION_TIME_OUT_MS = 100;

    // Tipos de consulta posibles
    private static final String WEAR_LEER_PREGUNTAS = "/leer_preguntas";
    /**
     * "/get_usuario" goes out as a message carrying the bare id. "/leer_usuario" comes in as a
     * data item whose bytes are the id.
     */
    private static final String WEAR_GET_USUARIO = "/get_usuario";
    private static final String WEAR_LEER_USUARIO = "/leer_usuario";

    private String nodeId;

    private static final String STATE_PREGUNTA = "state_preguntas";

    // Las preguntas activas del grupo que se envían y la array de datamap donde se almacenará la información.
    private static ArrayList<PreguntaMinWear> preguntas;
    /**
     * Holds the last received array. It is replaced on every "/leer_preguntas" event.
     */
    private ArrayList<DataMap> dMPreguntas;
    private ArrayList<DataMap> preguntasD;

    // APIClient para la Wear API
    private GoogleApiClient apiClient;

    private WearableAdapter wearableAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "Entro en el onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sacamos de las SharePreferences el usuarioiD.
        SharedPreferences prefs = getSharedPreferences(QuickQuizzConstants.KEY_PREFERENCES, MODE_PRIVATE);

        // Vamos a trabajar con un array del tipo PreguntaMinWear.
        preguntas = new ArrayList<>();

        Log.d(TAG, "onCreate construyo la api cliente");

        // Construimos el apicliente.
        this.apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    // usuarioId is read on every connection, so an id stored later by
                    // onDataChanged is sent once the client reconnects.
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Empty until a "/leer_usuario" data item has stored an id.
                        String usuarioId = prefs.getString(QuickQuizzConstants.KEY_PREFERENCE_USUARIO, "");
                        // Una vez que ha conectado enviamos mediante el Messageapi el usuarioId.
                        sendMessage(WEAR_GET_USUARIO, usuarioId);
                        // Una vez que conectamos realizamos una primera obtención de las
                        // preguntas activas del usuario.
                        sendMessage(WEAR_LEER_PREGUNTAS, String.format("usuarioId:%s", usuarioId));
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }

                })
                .build();

        // Connecting is asynchronous. The requests go out from onConnected, not here.
        if (!this.apiClient.isConnected()) {
            Log.d(TAG, "onCreate no está apiClient conectada, la conectamos.");
            // Si no está conectada la conectamos.
            this.apiClient.connect();
        }

        // Obtenemos el ListView y le añadimos todas las propriedades.
        WearableListView wearableListView = (WearableListView) this.findViewById(R.id.wlvPreguntas);
        // The adapter is given the same list object that onDataChanged clears and refills, and
        // setmItems passes that same object again.
        this.wearableAdapter = new WearableAdapter(MainActivity.this, preguntas);
        wearableListView.setAdapter(wearableAdapter);
        wearableListView.setClickListener(mClickListener);
        wearableListView.addOnScrollListener(mOnScrollListener);


    }

    // Para obtener Parcelable a partir de los DataMaps que recibamos.
    public static <T> T getParcelable(DataMap map, String key, Parcelable.Creator<T> creator) {
        // The bytes under key are a marshalled Parcel. unmarshall leaves the read position at the
        // end, so it is reset to 0 before the creator reads. The parcel is recycled right after,
        // so the result must not read from it later.
        byte[] data = map.getByteArray(key);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        T parcelable = creator.createFromParcel(parcel);
        parcel.recycle();

        return parcelable;
    }

    // Control del ciclo de vida: conectamos la api si hace falta y registramos el listener.
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "Entramos en el onStart comprobamos si está apiClient connectada");
        // Repeated in onResume because onPause disconnects. Coming back from a pause goes through
        // onResume without onStart.
        if (!this.apiClient.isConnected()) {
            Log.d(TAG, "onStart no está apiClient conectada, la conectamos.");
            this.apiClient.connect();
        }
        Log.d(TAG, "onStar registramos el listener");
        Wearable.DataApi.addListener(this.apiClient, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Entramos en el onResume comprobamos si está apiClient connectada");
        if (!this.apiClient.isConnected()) {
            Log.d(TAG, "onResume no está apiClient conectada, la conectamos.");
            this.apiClient.connect();
        }
        Log.d(TAG, "onResume registramos el listener");
        Wearable.DataApi.addListener(this.apiClient, this);
    }

    // Si la api está conectada quitamos el listener y la desconectamos.
    @Override
    protected void onPause() {
        Log.d(TAG, "Entramos en el onPause comprobamos si está apiClient connectada");
        // The listener is removed while the client is still connected, then the client is
        // disconnected.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            Log.d(TAG, "onPause quitamos el listener");
            Wearable.DataApi.removeListener(this.apiClient, this);
            Log.d(TAG, "onPause desconectamos apiClient");
            this.apiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "Entramos en el onStop comprobamos si está apiClient connectada");
        // onPause runs first and normally has already disconnected, so this block is usually
        // skipped.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            Log.d(TAG, "onStop quitamos el listener");
            Wearable.DataApi.removeListener(this.apiClient, this);
            Log.d(TAG, "onStop desconectamos apiClient");
            this.apiClient.disconnect();
        }
        super.onStop();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Conexión fallida: " + connectionResult.getErrorCode());
    }

    // Vamos a obtener los nodos con los que está conectado el wear, en este caso el móvil, que estarán conectados mediante
    // la api. Esto lo hacemos en el onConnected.
    private void getNodes(final String path, final String texto) {
        // The message goes to every node connected at this moment, with duplicate ids collapsed.
        // With no nodes the set is empty and nothing is sent.
        Wearable.NodeApi.getConnectedNodes(this.apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                HashSet<String> results = new HashSet<>();
                for (Node node : getConnectedNodesResult.getNodes()) {
                    results.add(node.getId());
                    Log.d(TAG, "Nodo conectado con id: " + node.getId().toString());
                }
                Log.d(TAG, "El map de nodos conectados es: " + results.toString());
                // Al final enviamos el mensaje.
                sendMessageApi(results, path, texto);
            }
        });
    }

    // Enviamos el mensaje a cada nodo y comprobamos el éxito o no del envío.
    private void sendMessageApi(final Collection<String> nodes, final String path, final String texto) {
        Log.d(TAG, String.format("Enviando mensaje al path \"%s\" con texto: %s", path, texto));
        for (String node : nodes) {
            // texto is sent as bytes in the platform default charset.
            Wearable.MessageApi.sendMessage(this.apiClient, node, path, texto.getBytes()).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult resultado) {
                            // Failures are only logged. Nothing is retried.
                            L.m(resultado.getStatus().getStatusMessage());
                            if (!resultado.getStatus().isSuccess()) {
                                Log.e(TAG, "Error al mandar mensaje. Código:" + resultado.getStatus().getStatusCode());
                            } else {
                                Log.v(TAG, "Succes: " + path);
                            }
                        }
                    }
            );
        }
    }

    /**
     * "/get_usuario" sends the bare id, while "/leer_preguntas" sends "usuarioId:<id>".
     */
    private void sendMessage(final String path, final String texto) {
        getNodes(path, texto);
    }


    // Este evento se disparará con cada cambio en los datos, y se procesará cada evento por separado.
    @Override
    public void onDataChanged(DataEventBuffer eventos) {
        Log.d(TAG, String.format("Salta el onDataChanged y hemos recibido %d eventos.", eventos.getCount()));
        for (DataEvent evento : eventos) {
            // Comprobamos el tipo del evento.
            if (evento.getType() == DataEvent.TYPE_CHANGED) {
                Log.d(TAG, "Vamos a procesar un evento de tipo CHANGED");
                // Obtenemos el DataItem para saber el Uri que tiene.
                DataItem dataItem = evento.getDataItem();
                Log.d(TAG, "El path recibido es " + dataItem.getUri().getPath());
                // En función del path hacemos una cosa u otra.
                if (dataItem.getUri().getPath().equals(WEAR_LEER_PREGUNTAS)) {
                    // A partir del DataItem sacamos el DataMapItem.
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    // Del DataMap obtenemos el DataMapArraylist.
                    this.dMPreguntas = dataMapItem.getDataMap().getDataMapArrayList(KEY_PREGUNTAS);
                    Log.d(TAG, String.format("Hemos recibido un DataMapItem con %d preguntas", this.dMPreguntas.size()));
                    // Antes de rellenar la lista borramos todo lo existente.
                    preguntas.clear();
                    for (DataMap dMPregunta : this.dMPreguntas) {
                        // A partir del DataMap creamos la Pregunta.
                        Pregunta pregunta = getParcelable(dMPregunta, KEY_PREGUNTAS, Pregunta.CREATOR);
                        // En función de la pregunta determinamos el color de relevancia en función de las fechas límites.
                        // Por defecto tiene la relevancia sin límites.
                        int colorRelevancia = R.color.pregunta_publicada_sin_limite;

                        // A null question is skipped entirely and never added.
                        if (pregunta != null) {
                            Calendar hoy = Calendar.getInstance();
                            // Si tenemos la fecha de publicación la ponemos en un calendar para compararla con el día de hoy.
                            if (pregunta.getFechaPublicacion() != null) {
                                Calendar fPublicacion = Calendar.getInstance();
                                fPublicacion.setTime(pregunta.getFechaPublicacion());
                                // Comprobamos que ya ha pasado la fecha de publicación
                                if (hoy.after(fPublicacion)) {
                                    // Comprobamos que tiene fecha límite, si no la tiene se mantiene
                                    // el color que se le dió por defecto.
                                    if (pregunta.getFechaLimite() != null) {
                                        Calendar fLimite = Calendar.getInstance();
                                        fLimite.setTime(pregunta.getFechaLimite());
                                        // Si ha pasado la fecha entonces está cerrada y hay que cambiar el color.
                                        if (hoy.after(fLimite)) {
                                            colorRelevancia = R.color.pregunta_cerrada;
                                            // Si aún no hemos llegado y no es hoy la marcamos como publicada con límite.
                                        } else if (hoy.get(Calendar.YEAR) != fLimite.get(Calendar.YEAR)
                                                || hoy.get(Calendar.DAY_OF_YEAR) != fLimite.get(Calendar.DAY_OF_YEAR)) {
                                            colorRelevancia = R.color.pregunta_publicada_con_limite;
                                            // Si no, se cumple hoy.
                                        } else {
                                            colorRelevancia = R.color.pregunta_cumplida_hoy;
                                        }
                                    }
                                }
                            }
                            // Añadimos ahora la pregunta al ArrayList.
                            preguntas.add(new PreguntaMinWear(pregunta.getId(), pregunta.getEnunciado(),
                                    pregunta.getNombreGrupo(), pregunta.getNombreTematica(), pregunta.getRespuestas(),
                                    colorRelevancia, pregunta.getTipo(), pregunta.getGrupoId(), pregunta.getTotalesRespuestas()));
                        }
                    }
                    Log.d(TAG, "Actualizamos la lista de preguntas que tiene el adapter y lo notificamos");
                    // The list was changed above, but the adapter is notified on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wearableAdapter.setmItems(preguntas);
                            wearableAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (dataItem.getUri().getPath().equals(WEAR_LEER_USUARIO)) {
                    // The id is decoded as UTF-8 and stored. onConnected reads it on the next
                    // connection.
                    String usuarioId = new String(dataItem.getData(), StandardCharsets.UTF_8);
                    Log.d(TAG, String.format("usuarioId: %s", usuarioId));
                    SharedPreferences prefs = getSharedPreferences(QuickQuizzConstants.KEY_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(QuickQuizzConstants.KEY_PREFERENCE_USUARIO,
                            new String(dataItem.getData(), StandardCharsets.UTF_8));
                    // commit writes synchronously on the calling thread.
                    editor.commit();
                }
            } else if (evento.getType() == DataEvent.TYPE_DELETED) {

            }
        }

    }


    private WearableListView.ClickListener mClickListener = new WearableListView.ClickListener() {
        // Debemos hacer el traspaso de información entre actividades.
        @Override
        public void onClick(WearableListView.ViewHolder viewHolder) {
            // Obtenemos los datos de la pregunta correspondiente
            PreguntaMinWear pregunta = (PreguntaMinWear) viewHolder.itemView.getTag();
            // Lanzamos la actividad PreguntaActivity y le pasamos el id de la PreguntaMinWear.
            Intent intent = new Intent(MainActivity.this, PreguntaActivity.class);
            // Only the id is passed; PreguntaActivity gets nothing else from this list.
            intent.putExtra("preguntaId", pregunta.getId());
            startActivity(intent);
        }

        @Override
        public void onTopEmptyRegionClick() {
            Toast.makeText(MainActivity.this, "Top empty area tapped", Toast.LENGTH_SHORT).show();
        }
    };

    private WearableListView.OnScrollListener mOnScrollListener = new WearableListView.OnScrollListener() {
        @Override
        public void onAbsoluteScrollChange(int i) {
        }

        @Override
        public void onScroll(int i) {
        }

        @Override
        public void onScrollStateChanged(int i) {
        }

        @Override
        public void onCentralPositionChanged(int i) {
        }
    };
}
