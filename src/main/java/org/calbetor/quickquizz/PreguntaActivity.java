/*
 * Shows a quiz question on a Wear device and sends the user's answers back to the connected nodes
 * as text messages. When started with a "preguntaId" extra, onCreate builds a GoogleApiClient
 * whose onConnected asks for the question. The reply arrives as a "/leer_pregunta" data item,
 * which onDataChanged unpacks from Parcel bytes into a Pregunta and hands to cargarPregunta on the
 * UI thread, where the answer views are rebuilt. Each tap, confirmation (through
 * ConfirmarActivity) and statistics request (through EstadisticaActivity) works on the shared
 * pregunta, usuarioId, totalesRespuestas and porcentajes fields. Outgoing messages are
 * "key:value;" strings sent through getNodes and sendMessageApi.
 */
package org.calbetor.quickquizz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.PreguntaMinWear;
import org.calbetor.quickquizz.model.Respuesta;
import org.calbetor.quickquizz.util.QuickQuizzConstants;

/**
 * Acts both as the Wearable data listener for incoming question and user data and as the handler
 * for failed client connections.
 */
public class PreguntaActivity extends WearableActivity implements DataApi.DataListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used in two ways: as the path of the outgoing request message, and as the data item path
     * matched in onDataChanged for the reply.
     */
    private static final String WEAR_LEER_PREGUNTA = "/leer_pregunta";
    public static final String WEAR_CONFIRMAR = "/confirmar_pregunta";

    /**
     * These action codes go into the "accionId" field of outgoing message texts, so the receiving
     * side can tell what each message means.
     */
    public static final int CHECKED_CHECKBOX = 1;
    public static final int UNCHECKED_CHECKBOX = 2;
    public static final int CHECKED_RADIO = 3;
    public static final int CONFIRM_PREGUNTA = 4;
    public static final int SALIR_GRUPO = 5;
    public static final int LEER_PREGUNTA_USUARIO = 6;
    private static final String TAG = PreguntaActivity.class.getSimpleName();
    private static final String MESSAGE = "Hello Wear!";
    private static final String WEAR_GET_USUARIO = "/get_usuario";
    private static final String WEAR_LEER_USUARIO = "/leer_usuario";
    private static final long CONNECTION_TIME_OUT_MS = 100;
    /**
     * Used twice when reading the reply: once as the key of the nested DataMap and once as the key
     * of the Parcel bytes inside it.
     */
    private static final String KEY_PREGUNTA = "pregunta";
    private static final String KEY_ACCION_RESPUESTA = "accionId";
    private static final String WEAR_RESPUESTAS = "/gestion_respuesta";
    private GoogleApiClient apiClient;
    private BoxInsetLayout mContainerView;
    private TextView tvEnunciadoWear;
    private TextView tvTematicaWear;
    private TextView tvGrupoWear;
    private LinearLayout lLRespuestas;
    private LinearLayout lLAccionConfirmar;
    private LinearLayout lLAccionEstadisticas;
    /**
     * Stays null until the first question data item arrives. The confirm, statistics and result
     * handlers read it.
     */
    private Pregunta pregunta;
    private Activity context;
    /**
     * Added to every answer and confirmation message. It may still be empty until a
     * "/leer_usuario" data item arrives.
     */
    private String usuarioId;
    /**
     * Kept in a field so the Runnable posted to the UI thread in onDataChanged can read it.
     */
    private DataMap dMPregunta;
    /**
     * Sized in cargarPregunta with one slot per answer, in the same order as
     * pregunta.getRespuestas(). It is filled only when statistics are opened.
     */
    private float[] porcentajes;
    private String nodeId;
    /**
     * Starts from the question's own total and goes up by one for each answer confirmed on this
     * device. It is the divisor for the percentages.
     */
    private int totalesRespuestas = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Entro en el onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregunta);
        setAmbientEnabled();
        context = this;
        mContainerView = (BoxInsetLayout) findViewById(R.id.container);
        tvTematicaWear = (TextView) findViewById(R.id.tv_tematica_wear);
        tvGrupoWear = (TextView) findViewById(R.id.tv_grupo_wear);
        tvEnunciadoWear = (TextView) findViewById(R.id.tv_enunciado_wear);
        lLRespuestas = (LinearLayout) findViewById(R.id.lLRespuestas);
        lLAccionConfirmar = (LinearLayout) findViewById(R.id.accion_confirmar);
        lLAccionEstadisticas = (LinearLayout) findViewById(R.id.accion_estadisticas);
        // The user id is read here. A "/leer_usuario" data item from the phone replaces it later.
        SharedPreferences misPreferencias = getSharedPreferences(QuickQuizzConstants.KEY_PREFERENCES, MODE_PRIVATE);
        usuarioId = misPreferencias.getString(QuickQuizzConstants.KEY_PREFERENCE_USUARIO,"");
        // Without this extra no client is built. apiClient stays null, and the lifecycle methods
        // and sendMessage path are never started.
        if(getIntent().hasExtra("preguntaId")){
            final String preguntaId = getIntent().getStringExtra("preguntaId");
            Log.d(TAG, "Id de pregunta: " + preguntaId);
            Log.d(TAG, "onCreate construyo la api cliente");
            apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // An empty stored user id means none is saved yet, so one is asked for
                            // before the question is read. The reply comes back in onDataChanged.
                            if("".equals(usuarioId)) {
                                sendMessage(WEAR_GET_USUARIO, usuarioId);
                            }
                            // For example, question id "p7" gives the text
                            // "accionId:6;preguntaId:p7". The two requests are sent through
                            // separate asynchronous node lookups, so this code enforces no order
                            // between them.
                            sendMessage(
                                    WEAR_LEER_PREGUNTA,
                                    String.format("accionId:%d;preguntaId:%s", LEER_PREGUNTA_USUARIO, preguntaId)
                            );
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }
                    }).build();
            // The client was just built, so this check passes and the connection starts here.
            // onStart and onResume also connect if needed.
            if (!apiClient.isConnected()) {
                Log.d(TAG, "onCreate no está apiClient conectada, la conectamos.");
                apiClient.connect();
            }
        }

    }

    /**
     * Rebuilds the whole answer area from a Pregunta. It runs once for each question data item
     * received. The confirm and statistics buttons are wired here and read the current pregunta
     * field when clicked.
     */
    private void cargarPregunta(final Pregunta pregunta) {
        final PreguntaMinWear preguntaMinWear = new PreguntaMinWear(pregunta);
        // Reallocated for every question, so a question with a different number of answers gets a
        // matching array.
        porcentajes = new float[pregunta.getRespuestas().size()];
        totalesRespuestas = pregunta.getTotalesRespuestas();
        L.m(pregunta.getId());
        tvTematicaWear.setText(pregunta.getNombreTematica());
        tvGrupoWear.setText(pregunta.getNombreGrupo());
        tvEnunciadoWear.setText(pregunta.getEnunciado());
        lLAccionConfirmar.setVisibility(View.VISIBLE);
        boolean preguntaActiva = true;
        // The question counts as closed only when its relevance colour is the pregunta_cerrada
        // resource. A closed question gets disabled inputs.
        if (R.color.pregunta_cerrada == preguntaMinWear.getColorRelevancia()) {
            preguntaActiva = false;
        }
        List<Respuesta> respuestas = pregunta.getRespuestas();
        lLRespuestas.removeAllViewsInLayout();
        // Only the type "MONORESPUESTA" gets single-choice radio buttons. Any other value,
        // including null, gets checkboxes.
        if ("MONORESPUESTA".equals(pregunta.getTipo())) {
            RadioGroup radioRespuesta = new RadioGroup(context);
            radioRespuesta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // The listener is set before the buttons exist. While building, setChecked can
                    // fire it, but each button's tag is set only after setChecked, so the null-tag
                    // check skips sending for the initial state.
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                    if (radioButton != null) {
                        L.m(String.valueOf(radioButton.isChecked()));
                        Respuesta respuesta = (Respuesta) radioButton.getTag();
                        if (respuesta != null) {
                            L.m("Radio seleccionado " + respuesta.getId());
                            // Keeps the model single-choice: every answer is cleared, then only
                            // the tapped one is marked.
                            for (Respuesta otra : respuestas) otra.setSeleccionada(0);
                            respuesta.setSeleccionada(1);
                            // For example:
                            // "accionId:3;respuestaId:r2;preguntaId:p7;grupoId:g1;usuarioId:u5".
                            sendMessage(WEAR_RESPUESTAS, String.format("accionId:%d;respuestaId:%s;preguntaId:%s;grupoId:%s;usuarioId:%s", CHECKED_RADIO, respuesta.getId(), respuesta.getIdPregunta(), preguntaMinWear.getIdGrupo(), usuarioId));
                        }
                    }
                }
            });
            boolean respuestaConfirmada = false;
            boolean respuestaSeleccionada = false;
            for (Respuesta respuesta : respuestas
                    ) {
                RadioButton viewRespuesta = new RadioButton(context);
                radioRespuesta.addView(viewRespuesta);
                viewRespuesta.setText(respuesta.getTextoRespuesta());
                // The first confirmed answer found means the question was already answered. The
                // confirm action is swapped for the statistics action.
                if (!respuestaConfirmada && respuesta.getConfirmada() == 1) {
                    respuestaConfirmada = true;
                    lLAccionConfirmar.setVisibility(View.GONE);
                    lLAccionEstadisticas.setVisibility(View.VISIBLE);
                }
                if (!respuestaConfirmada && respuesta.getSeleccionada() == 1 && preguntaActiva == true) {
                    viewRespuesta.setEnabled(false);
                }
                // Restores the stored selection. The tag is still unset at this point, so the
                // group listener sends nothing.
                viewRespuesta.setChecked(respuesta.getSeleccionada() == 1 ? true : false);
                viewRespuesta.setTag(respuesta);
                if (preguntaActiva == false) {
                    viewRespuesta.setEnabled(preguntaActiva);
                }
                // The selected answer's button is disabled. The other buttons keep their enabled
                // state.
                if (!respuestaSeleccionada && respuesta.getSeleccionada() == 1) {
                    respuestaSeleccionada = true;
                    viewRespuesta.setEnabled(false);
                }
            }
            // Clears the area again right before adding the group, so the only child is the single
            // RadioGroup.
            lLRespuestas.removeAllViewsInLayout();
            lLRespuestas.addView(radioRespuesta);
            // A confirmed question can no longer be changed, so every radio button is disabled
            // after the loop.
            if (respuestaConfirmada) {
                int childRadioCount = radioRespuesta.getChildCount();
                for (int j = 0; j < childRadioCount; j++) {
                    RadioButton vRadioButton = (RadioButton) radioRespuesta.getChildAt(j);
                    vRadioButton.setEnabled(false);
                }
            }
        } else {
            boolean respuestaConfirmada = false;
            for (Respuesta respuesta : respuestas
                    ) {
                CheckBox viewRespuesta = new CheckBox(context);
                // Each checkbox sends its own message. A check sends CHECKED_CHECKBOX and marks
                // the answer selected; an uncheck sends UNCHECKED_CHECKBOX and clears it.
                viewRespuesta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        CheckBox viewCheckbox = (CheckBox) compoundButton;
                        Respuesta respuesta = (Respuesta) viewCheckbox.getTag();
                        if (respuesta != null) {
                            Bundle datosRespuesta = new Bundle();
                            datosRespuesta.putString("pregunta", respuesta.getIdPregunta());
                            datosRespuesta.putString("respuesta", respuesta.getId());
                            datosRespuesta.putString("grupoId", preguntaMinWear.getIdGrupo());
                            if (isChecked) {
                                L.m("Checkbox seleccionado " + respuesta.getId());
                                sendMessage(WEAR_RESPUESTAS, String.format("accionId:%d;respuestaId:%s;preguntaId:%s;grupoId:%s;usuarioId:%s", CHECKED_CHECKBOX, respuesta.getId(), respuesta.getIdPregunta(), preguntaMinWear.getIdGrupo(), usuarioId));
                                respuesta.setSeleccionada(1);
                            } else {
                                L.m("Checkbox deseleccionado " + respuesta.getId());
                                sendMessage(WEAR_RESPUESTAS, String.format("accionId:%d;respuestaId:%s;preguntaId:%s;grupoId:%s;usuarioId:%s", UNCHECKED_CHECKBOX, respuesta.getId(), respuesta.getIdPregunta(), preguntaMinWear.getIdGrupo(), usuarioId));
                                respuesta.setSeleccionada(0);
                            }
                        }
                    }
                });
                viewRespuesta.setText(respuesta.getTextoRespuesta());
                if (!respuestaConfirmada && respuesta.getConfirmada() == 1) {
                    respuestaConfirmada = true;
                    lLAccionConfirmar.setVisibility(View.GONE);
                    lLAccionEstadisticas.setVisibility(View.VISIBLE);
                }
                // The tag is set after this call, so restoring a checked state does not make the
                // listener send a message.
                viewRespuesta.setChecked(respuesta.getSeleccionada() == 1 ? true : false);
                viewRespuesta.setTag(respuesta);
                if (preguntaActiva == false) {
                    viewRespuesta.setEnabled(preguntaActiva);
                }
                // Checkboxes are added straight to the layout. The confirm and cancel handlers
                // rely on this when they walk its children.
                lLRespuestas.addView(viewRespuesta);
            }
            // For a confirmed question the checkboxes are disabled after the loop, as in the radio
            // case.
            if (respuestaConfirmada) {
                int childCount = lLRespuestas.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View vChild = lLRespuestas.getChildAt(j);
                    if (vChild instanceof CheckBox) {
                        vChild.setEnabled(false);
                    }
                }
            }
        }
        // Locks every input and asks in ConfirmarActivity for confirmation of the selected
        // answers. The result comes back in onActivityResult under request code 2.
        lLAccionConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int childCount = lLRespuestas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View vChild = lLRespuestas.getChildAt(i);
                    if (vChild instanceof CheckBox) {
                        vChild.setEnabled(false);
                    } else if (vChild instanceof RadioGroup) {
                        RadioGroup vRadioGroup = (RadioGroup) vChild;
                        int childRadioCount = vRadioGroup.getChildCount();
                        for (int j = 0; j < childRadioCount; j++) {
                            RadioButton radioChild = (RadioButton) vRadioGroup.getChildAt(j);
                            radioChild.setEnabled(false);
                        }
                    }
                }
                // Collects ids in answer order from the model's selected flags, not from the
                // views, so it depends on the listeners having updated setSeleccionada.
                ArrayList<String> idsRespuestasSeleccionadas = new ArrayList<>();
                List<Respuesta> respuestas = pregunta.getRespuestas();
                for (Respuesta respuesta : respuestas
                        ) {
                    if (respuesta.getSeleccionada() == 1) {
                        idsRespuestasSeleccionadas.add(respuesta.getId());
                    }
                }
                Bundle datosRespuesta = new Bundle();
                datosRespuesta.putStringArrayList("respuestas", idsRespuestasSeleccionadas);
                datosRespuesta.putString("grupoId", preguntaMinWear.getIdGrupo());
                L.m(String.format("Validaremos: %s", datosRespuesta.toString()));
                Intent intent = new Intent(context, ConfirmarActivity.class);
                intent.putExtras(datosRespuesta);
                startActivityForResult(intent, 2);
            }
        });
        // Works out each answer's share of totalesRespuestas as a percentage and opens
        // EstadisticaActivity with the array.
        lLAccionEstadisticas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Respuesta> respuestas = pregunta.getRespuestas();
                for (int i = 0; i < respuestas.size(); i++) {
                    Respuesta respuesta = respuestas.get(i);
                    int respuestasTotales = respuesta.getTotalRespuesta();
                    // A zero total gives 0 instead of a division by zero. For example, 3 of 12
                    // answers gives (3 / 12f) * 100 = 25.0.
                    if (totalesRespuestas == 0) {
                        porcentajes[i] = 0;
                    } else {
                        porcentajes[i] = (respuestasTotales / (float) totalesRespuestas) * 100;
                    }
                }
                Intent intent = new Intent(context, EstadisticaActivity.class);
                intent.putExtra("porcentajes", porcentajes);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles only request code 2 from the confirm action. The result carries the confirmed ids
     * under "respuestas" and the group under "grupoId".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // On acceptance the answers are marked confirmed locally, and then one WEAR_CONFIRMAR
            // message is sent for each confirmed id.
            if (resultCode == RESULT_OK) {
                lLAccionConfirmar.setVisibility(View.GONE);
                lLAccionEstadisticas.setVisibility(View.VISIBLE);
                ArrayList<String> respuestasId = data.getStringArrayListExtra("respuestas");
                for (Respuesta respuesta : pregunta.getRespuestas()) {
                    if (respuestasId.contains(respuesta.getId())) {
                        respuesta.setConfirmada(1);
                        // Each confirmed answer adds one to its own total and to the local
                        // total, so the statistics include this user's choices without waiting
                        // for new data.
                        respuesta.setTotalRespuesta(respuesta.getTotalRespuesta() + 1);
                        totalesRespuestas++;
                    }
                }
                // For example, ids r1 and r3 give two messages, each with accionId 4 and the group
                // id from the result intent.
                for (String respuestaId:
                     respuestasId) {
                    sendMessage(
                            WEAR_CONFIRMAR,
                            String.format(
                                    "accionId:%d;respuestaId:%s;grupoId:%s;usuarioId:%s",
                                    CONFIRM_PREGUNTA,
                                    respuestaId,
                                    data.getStringExtra("grupoId"),
                                    usuarioId
                                    )
                            );
                }
            }
            // On cancel every checkbox and radio button is enabled again, which undoes the lock
            // applied when the confirm action was tapped.
            if (resultCode == RESULT_CANCELED) {
                int childCount = lLRespuestas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View vChild = lLRespuestas.getChildAt(i);
                    if (vChild instanceof CheckBox) {
                        vChild.setEnabled(true);
                    } else if (vChild instanceof RadioGroup) {
                        RadioGroup vRadioGroup = (RadioGroup) vChild;
                        int childRadioCount = vRadioGroup.getChildCount();
                        for (int j = 0; j < childRadioCount; j++) {
                            RadioButton radioChild = (RadioButton) vRadioGroup.getChildAt(j);
                            radioChild.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        updateDisplay();
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        updateDisplay();
    }

    @Override
    public void onExitAmbient() {
        // Updates the display before the superclass call, so the normal background is back when
        // the activity leaves ambient mode.
        updateDisplay();
        super.onExitAmbient();
    }

    /**
     * Ambient mode gets a black background. Interactive mode removes the background completely.
     */
    private void updateDisplay() {
        if (isAmbient()) {
            mContainerView.setBackgroundColor(getResources().getColor(android.R.color.black));
        } else {
            mContainerView.setBackground(null);
        }
    }

    /**
     * Rebuilds a Parcelable from the bytes stored under key. The Parcel is taken from the pool,
     * filled, read by the creator and recycled.
     */
    public static <T> T getParcelable(DataMap dataMap, String key,
                                      Parcelable.Creator<T> creator) {
        byte[] buffer = dataMap.getByteArray(key);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(buffer, 0, buffer.length);
        // unmarshall leaves the read position at the end of the data, so it must be reset to 0
        // before the creator reads.
        parcel.setDataPosition(0);
        T object = creator.createFromParcel(parcel);
        parcel.recycle();
        return object;
    }

    /**
     * Connects if needed and registers for data changes. onResume repeats this because onPause
     * disconnects. Without a client (no "preguntaId" extra) there is nothing to do.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient == null) {
            return;
        }
        Log.d(TAG, "Entramos en el onStart comprobamos si está apiClient connectada");
        if (!apiClient.isConnected()) {
            Log.d(TAG, "onStart no está apiClient conectada, la conectamos.");
            apiClient.connect();
        }
        Log.d(TAG, "onStar registramos el listener");
        Wearable.DataApi.addListener(apiClient, this);
    }

    /**
     * Repeats the onStart logic so the client reconnects and the listener is registered again
     * after onPause disconnected it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (apiClient == null) {
            return;
        }
        Log.d(TAG, "Entramos en el onResume comprobamos si está apiClient connectada");
        if (!apiClient.isConnected()) {
            Log.d(TAG, "onResume no está apiClient conectada, la conectamos.");
            apiClient.connect();
        }
        Log.d(TAG, "onResume registramos el listener");
        Wearable.DataApi.addListener(apiClient, this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "Entramos en el onPause comprobamos si está apiClient connectada");
        // The null check is needed because the client exists only when the activity was started
        // with "preguntaId".
        if (apiClient != null && apiClient.isConnected()) {
            Log.d(TAG, "onPause quitamos el listener");
            Wearable.DataApi.removeListener(apiClient, this);
            Log.d(TAG, "onPause desconectamos apiClient");
            apiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "Entramos en el onStop comprobamos si está apiClient connectada");
        // Same teardown as onPause. If onPause already disconnected, isConnected is false and
        // nothing is done here.
        if (apiClient != null && apiClient.isConnected()) {
            Log.d(TAG, "onStop quitamos el listener");
            Wearable.DataApi.removeListener(apiClient, this);
            Log.d(TAG, "onStop desconectamos apiClient");
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Conexión fallida: " + connectionResult.getErrorCode());
    }

    /**
     * Fetches the connected nodes asynchronously and passes their ids, gathered in a set, to
     * sendMessageApi. With no connected node the set is empty and nothing is sent.
     */
    private void getNodes(final String path, final String texto) {
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                HashSet<String> results = new HashSet<String>();
                for (Node node : getConnectedNodesResult.getNodes()
                        ) {
                    results.add(node.getId());
                    Log.d(TAG, "Nodo conectado con id: " + node.getId().toString());
                }
                Log.d(TAG, "El map de nodos conectados es: " + results.toString());
                sendMessageApi(results, path, texto);
            }
        });
    }

    private void sendMessageApi(final Collection<String> nodes, final String path, final String texto) {
        // Send a message to all nodes in the Wear network
        Log.d(TAG, String.format("Enviando mensaje al path \"%s\" con texto: %s", path, texto));
        for (final String node : nodes
                ) {
            // Sends the text, encoded with the platform default charset, to one node. The result
            // callback only logs the outcome; a failed send is not retried.
            Wearable.MessageApi.sendMessage(apiClient, node, path, texto.getBytes()).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult resultado) {
                    L.m(resultado.getStatus().getStatusMessage());
                    if (!resultado.getStatus().isSuccess()) {
                        Log.e("sincronizacion", "Error al mandar mensaje. Código:" + resultado.getStatus().getStatusCode());
                    } else {
                        Log.v(TAG, "Succes: " + path);
                    }
                }
            });
        }
    }

    /**
     * Each call does its own node lookup, so calls are asynchronous and need an apiClient that is
     * not null.
     */
    private void sendMessage(final String path, final String texto) {
        getNodes(path, texto);
    }

    @Override
    public void onDataChanged(DataEventBuffer eventos) {
        Log.d(TAG, String.format("Salta el onDataChanged y hemos recibido %d eventos.", eventos.getCount()));
        for (DataEvent evento :
                eventos) {
            if (evento.getType() == DataEvent.TYPE_CHANGED) {
                Log.d(TAG, "Vamos a procesar un evento de tipo CHANGED");
                final DataItem dataItem = evento.getDataItem();
                Log.d(TAG, "El path recibido es " + dataItem.getUri().getPath());
                if (dataItem.getUri().getPath().equals(WEAR_LEER_PREGUNTA)) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    dMPregunta = dataMapItem.getDataMap().getDataMap(KEY_PREGUNTA);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pregunta is set before cargarPregunta, because the click handlers it
                            // wires read the field and not the argument.
                            pregunta = getParcelable(dMPregunta, KEY_PREGUNTA, Pregunta.CREATOR);
                            cargarPregunta(pregunta);
                        }
                    });
                } else if (dataItem.getUri().getPath().equals(WEAR_LEER_USUARIO)) {
                    // The id is the raw item data read as UTF-8. Messages already sent still carry
                    // the earlier value.
                    usuarioId = new String(dataItem.getData(), StandardCharsets.UTF_8);
                }
            } else if (evento.getType() == DataEvent.TYPE_DELETED) {
            }
        }
    }


}
