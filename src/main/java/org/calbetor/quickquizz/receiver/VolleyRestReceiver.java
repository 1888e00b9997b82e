/*
 * Turns watch requests, delivered as broadcast Intents, into calls to the REST server. onReceive
 * reads the action code and ids from the extras and picks a branch. The four answer actions build
 * a form with respuesta or confirmacion and queue it through enviar without waiting. The two read
 * actions fetch questions on a new thread, marshall each Pregunta into bytes and publish them to
 * the watch as a DataItem through enviarDataItem. For those reads goAsync keeps the broadcast
 * open, and its PendingResult is finished after publishing or when the read fails.
 */
package org.calbetor.quickquizz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.calbetor.quickquizz.extras.DateUtils;
import org.calbetor.quickquizz.extras.PreguntaUtils;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.singleton.VolleySingleton;

/**
 * Recibe de CustomWearListenerService las peticiones del reloj (extra "accionRespuesta" y los ids)
 * y las pasa al servidor. Las lecturas de preguntas vuelven al reloj como DataItems.
 */
public class VolleyRestReceiver extends BroadcastReceiver {

    // Códigos de accionRespuesta, los mismos que el reloj manda como accionId
    public static final int CHECKED_CHECKBOX = 1;
    /**
     * Codes 1 to 4 send the participant's answer to the server, while 5 and 6 read questions back
     * for the watch.
     */
    public static final int UNCHECKED_CHECKBOX = 2;
    public static final int CHECKED_RADIO = 3;
    public static final int CONFIRM_PREGUNTA = 4;
    public static final int LEER_PREGUNTAS = 5;
    public static final int LEER_PREGUNTA_USUARIO = 6;

    /**
     * Paths under which the DataItems are published, and keys inside their DataMaps; the watch
     * must use the same strings to find the data.
     */
    private static final String WEAR_LEER_PREGUNTAS = "/leer_preguntas";
    private static final String WEAR_LEER_PREGUNTA = "/leer_pregunta";
    private static final String KEY_PREGUNTAS = "preguntas";
    private static final String KEY_PREGUNTA = "pregunta";

    /**
     * Set by enviarDataItem and read from its onConnected callback; each call replaces it with a
     * new client.
     */
    private GoogleApiClient apiClient;

    @Override
    public void onReceive(final Context context, Intent intent) {
        int accion = intent.getIntExtra("accionRespuesta", 0);
        // Only the ids captured by the anonymous Runnables below need to be final; respuestaId and
        // grupoId are used only on this thread.
        final String usuarioId = intent.getStringExtra("usuarioId");
        final String preguntaId = intent.getStringExtra("preguntaId");
        String respuestaId = intent.getStringExtra("respuestaId");
        String grupoId = intent.getStringExtra("grupoId");
        // The shared queue from VolleySingleton; requests added here run off the main thread and
        // deliver their callbacks on it.
        final RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        L.m(String.format("VolleyRestReceiver accion %d", accion));

        switch (accion) {
            case CHECKED_CHECKBOX:
                // Checking a box adds one answer to a multiple-choice question; unchecking posts
                // the same form to the delete endpoint instead.
                enviar(requestQueue, Request.Method.POST, Endpoints.getRequestInsertMultiRespuestasParticipante(),
                        respuesta(usuarioId, respuestaId, preguntaId, grupoId));
                break;
            case UNCHECKED_CHECKBOX:
                enviar(requestQueue, Request.Method.POST, Endpoints.getRequestDeleteMultiRespuestasParticipante(),
                        respuesta(usuarioId, respuestaId, preguntaId, grupoId));
                break;
            case CHECKED_RADIO:
                enviar(requestQueue, Request.Method.POST, Endpoints.getRequestInsertMonoRespuestasParticipante(),
                        respuesta(usuarioId, respuestaId, preguntaId, grupoId));
                break;
            case CONFIRM_PREGUNTA:
                // Confirmation is a PUT and carries no question id, only user, answer and group.
                enviar(requestQueue, Request.Method.PUT, Endpoints.confirmRespuestaParticipante(),
                        confirmacion(usuarioId, respuestaId, grupoId));
                break;
            case LEER_PREGUNTAS: {
                // La carga es síncrona (Requestor), así que va en otro hilo.
                final PendingResult pendingResult = goAsync();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Pregunta> preguntas = PreguntaUtils.loadPreguntas(requestQueue, usuarioId);
                        // Null entries are dropped. Each kept question becomes its own DataMap
                        // holding its Parcel bytes under KEY_PREGUNTAS.
                        ArrayList<DataMap> dMPreguntas = new ArrayList<DataMap>();
                        for (Pregunta pregunta : preguntas) {
                            if (pregunta != null) {
                                DataMap dMPregunta = new DataMap();
                                dMPregunta.putByteArray(KEY_PREGUNTAS, marshall(pregunta));
                                dMPreguntas.add(dMPregunta);
                            }
                        }
                        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(WEAR_LEER_PREGUNTAS);
                        // The outer DataMap holds an array of DataMaps under KEY_PREGUNTAS, and
                        // each element keeps its byte array under that same key.
                        putDataMapRequest.getDataMap().putDataMapArrayList(KEY_PREGUNTAS, dMPreguntas);
                        // An empty list is still published, so the watch gets a DataItem even when
                        // there are no questions.
                        enviarDataItem(context, putDataMapRequest.asPutDataRequest(), pendingResult);
                    }
                }).start();
                break;
            }
            case LEER_PREGUNTA_USUARIO: {
                final PendingResult pendingResult = goAsync();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // La pregunta (un objeto JSON) con las respuestas de este usuario:
                        // url + preguntaId + "/" + usuarioId. Espera como Requestor.
                        Pregunta pregunta = null;
                        // The future serves as both success and error listener, so get either
                        // returns the JSON or throws an ExecutionException carrying the Volley
                        // error.
                        RequestFuture<JSONObject> future = RequestFuture.newFuture();
                        requestQueue.add(new JsonObjectRequest(Request.Method.GET,
                                String.format("%s%s/%s", Endpoints.getRequestUrlGetPreguntaByUsuario(), preguntaId, usuarioId),
                                future, future));
                        try {
                            // Waits at most 10000 ms. A timeout, an interrupt or a failed request
                            // is only logged and leaves pregunta null.
                            pregunta = Parser.parsePreguntaJSON(future.get(10000, TimeUnit.MILLISECONDS));
                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            L.m("" + e);
                        }
                        // The broadcast must be finished here, because enviarDataItem, which would
                        // otherwise finish it, is skipped.
                        if (pregunta == null) {
                            L.m(String.format("No se ha podido leer la pregunta %s", preguntaId));
                            pendingResult.finish();
                            return;
                        }
                        DataMap dMPregunta = new DataMap();
                        dMPregunta.putByteArray(KEY_PREGUNTA, marshall(pregunta));
                        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(WEAR_LEER_PREGUNTA);
                        // Unlike the list branch, the bytes sit one level deeper: a DataMap under
                        // KEY_PREGUNTA whose own KEY_PREGUNTA entry holds the byte array.
                        putDataMapRequest.getDataMap().putDataMap(KEY_PREGUNTA, dMPregunta);
                        enviarDataItem(context, putDataMapRequest.asPutDataRequest(), pendingResult);
                    }
                }).start();
                break;
            }
            default:
                // Codes outside 1 to 6, including the 0 given by a missing extra, only log a
                // warning; nothing is sent and goAsync is not called.
                L.m("Warn: accion desconocida");
        }
    }

    /**
     * Los bytes de la pregunta como los lee el reloj (Parcel.unmarshall y Pregunta.CREATOR).
     */
    private static byte[] marshall(Pregunta pregunta) {
        // Parcel.obtain takes a Parcel from the pool; it is recycled as soon as its bytes have
        // been copied out.
        Parcel parcel = Parcel.obtain();
        pregunta.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Conecta con la Wearable API, publica el DataItem y termina el broadcast.
     */
    private void enviarDataItem(Context context, final PutDataRequest request, final PendingResult pendingResult) {
        // Built on the application context, because the connection completes after onReceive has
        // returned.
        apiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Puts the item, then disconnects and finishes the broadcast in that
                        // order, without waiting for the result of the put.
                        Wearable.DataApi.putDataItem(apiClient, request);
                        apiClient.disconnect();
                        pendingResult.finish();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        apiClient.connect();
    }

    /**
     * Mismos campos que MainActivity.gestionarRespuestaParticipante: la url elige marcar,
     * desmarcar o elegir la respuesta.
     */
    private static Map<String, String> respuesta(String idUsuario, String idRespuesta, String idPregunta, String grupoId) {
        Map<String, String> params = new HashMap<String, String>();
        // A single Calendar read gives the date and the hour from the same moment, so the two
        // cannot fall on different days.
        final Calendar cal = Calendar.getInstance();
        params.put("fechaRespuesta", DateUtils.dateSinHourToString(cal.getTime()));
        params.put("horaRespuesta", String.valueOf(DateUtils.calendarHourInSeconds(cal)));
        // These field names are the ones read by the insert and delete endpoints; confirmacion
        // uses usuario_id and respuesta_id instead.
        params.put("pregunta", idPregunta);
        params.put("respuesta", idRespuesta);
        params.put("usuario", idUsuario);
        params.put("grupo_id", grupoId);
        return params;
    }

    /**
     * Mismos campos que MainActivity.confirmarPreguntaParticipante.
     */
    private static Map<String, String> confirmacion(String idUsuario, String idRespuesta, String grupoId) {
        Map<String, String> params = new HashMap<String, String>();
        final Calendar cal = Calendar.getInstance();
        // The confirmation date and hour are built the same way as the answer's, from one Calendar
        // read.
        params.put("fechaConfirmacion", DateUtils.dateSinHourToString(cal.getTime()));
        params.put("horaConfirmacion", String.valueOf(DateUtils.calendarHourInSeconds(cal)));
        params.put("usuario_id", idUsuario);
        params.put("respuesta_id", idRespuesta);
        params.put("grupo_id", grupoId);
        return params;
    }

    /**
     * Envía los campos al servidor como formulario.
     */
    private static void enviar(RequestQueue requestQueue, int method, String url, final Map<String, String> params) {
        // The response body is only logged, as is any error, so the caller learns nothing of the
        // outcome.
        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        L.m("Respuesta registrada desde el reloj");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.m("Problemas de conexión con el servidor: " + volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the map returned here as the request body for POST and PUT.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as form data, matching what getParams produces.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Queued and returned at once, so enviar never blocks.
        requestQueue.add(stringRequest);
    }
}
