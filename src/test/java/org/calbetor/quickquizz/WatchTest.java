package org.calbetor.quickquizz;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Respuesta;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Test helper for the watch: watch qualifier; a quizzer's group "Historia 1A" with the topic "Roma"
 * and the participant Ana; questions published in it; the question screen; the backend's view.
 */
@Config(qualifiers = "w240dp-h240dp-watch-hdpi")
public abstract class WatchTest extends BackendTest {

    protected static final String PREFERENCIAS = "org.calbetor.quickquizz.KEY_PREFERENCES";
    protected static final String USUARIO = "org.calbetor.quickquizz.KEY_PREFERENCE_USUARIO";

    protected Usuario quizzer;
    protected Usuario participante;
    protected String grupoId;
    protected String tematicaId;
    protected PreguntaActivity pantalla;

    @Before
    public void grupo() throws Exception {
        quizzer = signUp("Quizzer", "quizzer@example.com", "secreto");
        participante = signUp("Ana", "ana@example.com", "secreto");
        grupoId = grupo(quizzer, "Historia 1A", participante);
        tematicaId = tematica(grupoId, "Roma");
    }

    /** Creates and publishes a question of the quizzer; fechaLimite is dd/MM/yyyy or null. */
    protected Pregunta publicar(String tipo, String enunciado, String fechaLimite, String... respuestas) {
        try {
            String id = id(api("POST", "pregunta_w_respuestas", "usuario_id", quizzer.getId(),
                    "grupo_id", grupoId, "tematica_id", tematicaId, "enunciado", enunciado, "tipo_pregunta", tipo,
                    "fecha_limite", fechaLimite == null ? "" : fechaLimite,
                    "respuestas", new JSONArray(respuestas).toString()));
            return Parser.parsePreguntaJSON(new JSONObject(api("PUT", "pregunta/publicar/" + id)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the question screen with the intent the app gives it and waits for its answers. */
    protected ActivityController<PreguntaActivity> abrir(Intent intent) {
        ActivityController<PreguntaActivity> controller = Robolectric.buildActivity(PreguntaActivity.class, intent).setup();
        pantalla = controller.get();
        waitFor(() -> ((LinearLayout) pantalla.findViewById(R.id.lLRespuestas)).getChildCount() > 0);
        return controller;
    }

    /** The i-th answer shown: a check box, or a radio button of the group. */
    protected CompoundButton respuesta(int i) {
        LinearLayout respuestas = pantalla.findViewById(R.id.lLRespuestas);
        return (CompoundButton) (respuestas.getChildAt(0) instanceof RadioGroup
                ? ((RadioGroup) respuestas.getChildAt(0)).getChildAt(i) : respuestas.getChildAt(i));
    }

    /** The participant's answers at the backend, one letter each: c confirmed, s ticked, - none. */
    protected String estado(Pregunta pregunta) {
        try {
            Pregunta p = Parser.parsePreguntaJSON(new JSONObject(api("GET", "pregunta/" + pregunta.getId() + "/" + participante.getId())));
            StringBuilder sb = new StringBuilder();
            for (Respuesta r : p.getRespuestas()) {
                sb.append(r.getConfirmada() == 1 ? 'c' : r.getSeleccionada() == 1 ? 's' : '-');
            }
            return sb.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
