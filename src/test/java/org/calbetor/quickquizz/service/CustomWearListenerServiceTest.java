/*
 * Tests play the watch against the phone-side wearable listener. Setup seeds the backend with one
 * published two-answer multi question in a group where the phone's user takes part, then builds a
 * wearable client whose data listener files every data item by its URI path. Each test sends
 * path-plus-text messages to the first connected node. It then either polls the backend for the
 * user's answer marks or waits for a data item on a given path. The helpers read grupoId,
 * preguntaId and reloj, so they rely on sembrar having run first.
 */
package org.calbetor.quickquizz.service;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.MainActivity;
import org.calbetor.quickquizz.PreguntaActivity;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CustomWearListenerServiceTest extends BackendTest {

    /**
     * Keyed by URI path, so a later change on the same path replaces the earlier item and
     * esperarItem sees the latest one.
     */
    private final Map<String, DataItem> items = new HashMap<>();
    private GoogleApiClient reloj;
    private Usuario participante;
    private String grupoId;
    private String preguntaId;
    private String rojo;
    private String verde;

    /** A published two-answer multi question of another user's group, where the phone's user takes part. */
    @Before
    public void sembrar() throws Exception {
        Usuario quizzer = signUp("Quizzer", "q@example.com", "secreta");
        participante = signUp("Pablo", "p@example.com", "secreta");
        grupoId = grupo(quizzer, "Cine");
        JSONObject pregunta = new JSONObject(api("POST", "pregunta_w_respuestas", "usuario_id", quizzer.getId(),
                "grupo_id", grupoId, "tematica_id", tematica(grupoId, "Historia"), "enunciado", "¿Color?",
                "tipo_pregunta", "MULTIRESPUESTA", "respuestas", "[\"Rojo\",\"Verde\"]"));
        preguntaId = pregunta.getString("_id");
        // Answer ids are taken by position, so the tests treat the first entry of respuesta_id as
        // rojo and the second as verde, and marks strings list them in that order.
        rojo = pregunta.getJSONArray("respuesta_id").getJSONObject(0).getString("_id");
        verde = pregunta.getJSONArray("respuesta_id").getJSONObject(1).getString("_id");
        api("PUT", "pregunta/publicar/" + preguntaId);
        api("POST", "participante", "usuario_id", participante.getId(), "grupo_id", grupoId);
        // The phone now acts for the participant; withoutPhoneUserWatchUserIdIsUsed clears this to
        // cover the case with no phone user.
        app().setUsuario(participante);

        reloj = new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();
        // The listener is the only writer of items and records data changes only, not messages.
        Wearable.DataApi.addListener(reloj, eventos -> {
            for (DataEvent evento : eventos) {
                items.put(evento.getDataItem().getUri().getPath(), evento.getDataItem());
            }
        });
    }

    /** Sends a message from the watch to the phone, as the watch's activities do. */
    private void enviar(String path, String texto) {
        // The result of sendMessage is never checked, so the tests see delivery only through its
        // effects on the backend or on items.
        Wearable.NodeApi.getConnectedNodes(reloj).setResultCallback(nodos -> Wearable.MessageApi.sendMessage(
                reloj, nodos.getNodes().get(0).getId(), path, texto.getBytes(StandardCharsets.UTF_8)));
    }

    private void responder(int accionId, String respuestaId, String usuarioId) {
        // With accionId 1 this gives
        // "accionId:1;respuestaId:<rojo>;preguntaId:<id>;grupoId:<id>;usuarioId:<id>", the
        // semicolon-separated key:value text the phone parses.
        enviar("/gestion_respuesta", String.format("accionId:%d;respuestaId:%s;preguntaId:%s;grupoId:%s;usuarioId:%s",
                accionId, respuestaId, preguntaId, grupoId, usuarioId));
    }

    /** Waits until the backend holds these marks of the user (per answer: selected, confirmed; e.g. "10 00"). */
    private void esperarMarcas(String usuarioId, String marcas) {
        waitFor(() -> {
            try {
                // The question is fetched as seen by this user, so each answer carries that user's
                // own seleccionada and confirmada values.
                JSONArray rs = new JSONObject(api("GET", "pregunta/" + preguntaId + "/" + usuarioId)).getJSONArray("respuesta_id");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < rs.length(); i++) {
                    // Each answer becomes two digits, selected then confirmed, joined by spaces.
                    // For example, rojo selected and verde untouched gives "10 00".
                    sb.append(i == 0 ? "" : " ").append(rs.getJSONObject(i).getInt("seleccionada"))
                            .append(rs.getJSONObject(i).getInt("confirmada"));
                }
                return sb.toString().equals(marcas);
            } catch (Exception e) {
                // A failed request or malformed reply fails the test at once instead of being
                // polled again.
                throw new AssertionError(e);
            }
        });
    }

    private DataMap esperarItem(String path) {
        // After the wait the key is present, so items.get does not return null here.
        waitFor(() -> items.containsKey(path));
        return DataMapItem.fromDataItem(items.get(path)).getDataMap();
    }

    private static String usuarioDelReloj() {
        // Reads where the watch's user id is stored; null means no id was ever written.
        return app().getSharedPreferences("org.calbetor.quickquizz.KEY_PREFERENCES", Context.MODE_PRIVATE)
                .getString("org.calbetor.quickquizz.KEY_PREFERENCE_USUARIO", null);
    }

    // The watch's tick and confirm of an answer reach the backend
    @Test
    public void watchAnswerAndConfirmReachBackend() {
        responder(1, rojo, participante.getId());
        esperarMarcas(participante.getId(), "10 00");
        // The confirm message has accionId 4 and no preguntaId. Afterwards only rojo, the selected
        // answer, gains its confirmed digit.
        enviar("/confirmar_pregunta", String.format("accionId:4;respuestaId:%s;grupoId:%s;usuarioId:%s",
                rojo, grupoId, participante.getId()));
        esperarMarcas(participante.getId(), "11 00");
    }

    // Tick, untick and pick (accionId 1, 2, 3) reach their own endpoints
    @Test
    public void tickUntickAndPickReachTheirEndpoints() {
        responder(1, rojo, participante.getId());
        esperarMarcas(participante.getId(), "10 00");
        // Ticking verde keeps rojo selected ("10 10"). Unticking rojo leaves only verde ("00 10").
        // Picking rojo selects it and clears verde ("10 00"), which is how pick differs from tick.
        responder(1, verde, participante.getId());
        esperarMarcas(participante.getId(), "10 10");
        responder(2, rojo, participante.getId());
        esperarMarcas(participante.getId(), "00 10");
        responder(3, rojo, participante.getId());
        esperarMarcas(participante.getId(), "10 00");
    }

    // Read-questions (watch without a user id yet) puts the phone user's questions as parcels the watch reads
    @Test
    public void readQuestionsPutsUsersQuestionsForWatch() {
        // The id after the colon is empty, so the phone has to use its own user.
        enviar("/leer_preguntas", "usuarioId:");
        List<DataMap> preguntas = esperarItem("/leer_preguntas").getDataMapArrayList("preguntas");
        assertEquals(1, preguntas.size());
        Pregunta pregunta = MainActivity.getParcelable(preguntas.get(0), "preguntas", Pregunta.CREATOR);
        assertEquals(preguntaId, pregunta.getId());
        assertEquals("¿Color?", pregunta.getEnunciado());
        assertEquals("Cine", pregunta.getNombreGrupo());
        assertEquals(2, pregunta.getRespuestas().size());
    }

    // Read-question puts the question with the phone user's own marks
    @Test
    public void readQuestionPutsQuestionWithUsersMarks() {
        // Only verde is marked first, so the returned question must carry this user's marks rather
        // than all zeros.
        responder(1, verde, participante.getId());
        esperarMarcas(participante.getId(), "00 10");
        enviar("/leer_pregunta", "accionId:6;preguntaId:" + preguntaId);
        DataMap dMPregunta = esperarItem("/leer_pregunta").getDataMap("pregunta");
        Pregunta pregunta = PreguntaActivity.getParcelable(dMPregunta, "pregunta", Pregunta.CREATOR);
        assertEquals(preguntaId, pregunta.getId());
        assertEquals(0, pregunta.getRespuestas().get(0).getSeleccionada());
        assertEquals(1, pregunta.getRespuestas().get(1).getSeleccionada());
    }

    // Get-user gives the watch the phone user's id as a message and as a data item
    @Test
    public void getUserSendsIdToWatch() {
        enviar("/get_usuario", "");
        waitFor(() -> items.containsKey("/leer_usuario"));
        // This item's payload is the raw UTF-8 bytes of the id, not a DataMap.
        assertEquals(participante.getId(), new String(items.get("/leer_usuario").getData(), StandardCharsets.UTF_8));
        assertEquals(participante.getId(), usuarioDelReloj());
    }

    // With no user on the phone, get-user sends nothing and answers go with the watch's own user id
    @Test
    public void withoutPhoneUserWatchUserIdIsUsed() {
        app().setUsuario(null);
        enviar("/get_usuario", "");
        // The answer still reaches the backend because the message carries the user id itself.
        responder(1, rojo, participante.getId());
        esperarMarcas(participante.getId(), "10 00");
        // Both absence checks run only after the answer has reached the backend.
        assertFalse(items.containsKey("/leer_usuario"));
        assertNull(usuarioDelReloj());
    }
}
