/*
 * Robolectric tests of the watch's question list, run against the backend. Each test publishes
 * questions through the WatchTest helpers, builds MainActivity and waits until the list shows the
 * expected number of rows, then reads the texts and background colours of the rows. abrir fills
 * the watch and lista fields that the other helpers read, so it must run before them in each test.
 * The cases cover learning the user from the phone, opening a tapped row, colour by deadline or
 * closure, cutting long texts, falling back to the id stored on the watch, and reloading on
 * resume.
 */
package org.calbetor.quickquizz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.wearable.view.WearableListView;
import android.view.View;

import org.calbetor.quickquizz.model.Pregunta;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WatchMainActivityTest extends WatchTest {

    private MainActivity watch;
    private WearableListView lista;

    /**
     * Both counts must match, because the adapter can know its items before the list has laid out
     * the child views that getChildAt returns.
     */
    private void abrir(ActivityController<MainActivity> controller, int filas) {
        watch = controller.get();
        lista = watch.findViewById(R.id.wlvPreguntas);
        waitFor(() -> lista.getAdapter().getItemCount() == filas && lista.getChildCount() == filas);
    }

    /**
     * Keyed by statement, since row order is not asserted. Two rows with the same statement would
     * collapse into one key, and a background that is not a ColorDrawable makes the cast throw.
     */
    private Map<String, Integer> coloresPorEnunciado() {
        Map<String, Integer> colores = new HashMap<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            colores.put(texto(fila, R.id.tv_enunciado_wear), ((ColorDrawable) fila.getBackground()).getColor());
        }
        return colores;
    }

    /**
     * Turns a colour resource id into the ARGB int that the row backgrounds are compared against.
     */
    private int color(int id) {
        return watch.getColor(id);
    }

    // The watch learns the user from the phone, lists its question and a tap opens it.
    @Test
    public void listaLaPreguntaDelMovilYAbreLaTocada() {
        Pregunta pregunta = publicar("MONORESPUESTA", "¿Quién fundó Roma?", null, "Rómulo", "Remo");
        app().setUsuario(participante);

        abrir(Robolectric.buildActivity(MainActivity.class).setup(), 1);

        View fila = lista.getChildAt(0);
        assertEquals("Roma", texto(fila, R.id.tv_tematica_wear));
        // The group label is shown with a leading " - " after the topic.
        assertEquals(" - Historia 1A", texto(fila, R.id.tv_grupo_wear));
        assertEquals("¿Quién fundó Roma?", texto(fila, R.id.tv_enunciado_wear));
        // Loading the list stores the participant id the phone supplied in the watch preferences.
        assertEquals(participante.getId(), watch.getSharedPreferences(PREFERENCIAS, 0).getString(USUARIO, ""));

        fila.performClick();
        Intent abierta = shadowOf(watch).getNextStartedActivity();
        assertEquals(PreguntaActivity.class.getName(), abierta.getComponent().getClassName());
        // A tap passes only the question id under "preguntaId", the same extra
        // PreguntaActivityTest uses to open the screen.
        assertEquals(pregunta.getId(), abierta.getStringExtra("preguntaId"));
    }

    // Row colour by dates: no deadline, a deadline to come, a closed question.
    @Test
    public void colorDeCadaFilaSegunSusFechas() {
        publicar("MONORESPUESTA", "Sin límite", null, "Sí", "No");
        // The deadline is written as dd/MM/yyyy, the format publicar expects, one day (86400000
        // ms) ahead so it is still to come.
        String manyana = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        publicar("MONORESPUESTA", "Con límite", manyana, "Sí", "No");
        // The third question is published and then closed through the API, which gives it the
        // closed colour.
        api("PUT", "pregunta/cerrar/" + publicar("MONORESPUESTA", "Cerrada", null, "Sí", "No").getId());
        app().setUsuario(participante);

        abrir(Robolectric.buildActivity(MainActivity.class).setup(), 3);

        Map<String, Integer> esperados = new HashMap<>();
        esperados.put("Sin límite", color(R.color.pregunta_publicada_sin_limite));
        esperados.put("Con límite", color(R.color.pregunta_publicada_con_limite));
        esperados.put("Cerrada", color(R.color.pregunta_cerrada));
        assertEquals(esperados, coloresPorEnunciado());
    }

    // Long texts are cut to the row's budget: 25 characters of header, 50 of statement.
    @Test
    public void recortaLosTextosLargosDeLaFila() throws Exception {
        // The topic name is 27 characters long, already over the 25-character header budget.
        tematicaId = tematica(grupoId, "Historia de la Roma antigua");
        publicar("MULTIRESPUESTA", "¿Cuáles de estos emperadores pertenecen a la dinastía Julio-Claudia?", null, "Nerón", "Trajano");
        app().setUsuario(participante);

        abrir(Robolectric.buildActivity(MainActivity.class).setup(), 1);

        View fila = lista.getChildAt(0);
        assertEquals("Historia de la Roma antigua", texto(fila, R.id.tv_tematica_wear));
        // Because the topic alone fills the header, the group part is reduced to "..." and the
        // topic is kept whole.
        assertEquals("...", texto(fila, R.id.tv_grupo_wear));
        // 47 characters of the statement plus "..." make exactly the 50-character limit.
        assertEquals("¿Cuáles de estos emperadores pertenecen a la di...", texto(fila, R.id.tv_enunciado_wear));
    }

    // The id stored on the watch asks for the questions when the phone holds no user.
    @Test
    public void sinUsuarioEnElMovilUsaElIdGuardadoEnElReloj() {
        publicar("MONORESPUESTA", "¿Quién fundó Roma?", null, "Rómulo", "Remo");
        // commit writes the id to the watch preferences before the activity is built. No app user
        // is set, so only this id can fetch the questions.
        app().getSharedPreferences(PREFERENCIAS, 0).edit().putString(USUARIO, participante.getId()).commit();

        abrir(Robolectric.buildActivity(MainActivity.class).setup(), 1);

        assertEquals("¿Quién fundó Roma?", texto(lista.getChildAt(0), R.id.tv_enunciado_wear));
    }

    // Coming back to the list asks again and replaces the rows, new questions included.
    @Test
    public void alVolverRecargaLaListaSinRepetirFilas() {
        publicar("MONORESPUESTA", "Primera", null, "Sí", "No");
        app().setUsuario(participante);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        abrir(controller, 1);

        // A second question is published while the list is paused. resume must reload the list,
        // and abrir then waits for two rows.
        controller.pause();
        publicar("MONORESPUESTA", "Segunda", null, "Sí", "No");
        controller.resume();

        abrir(controller, 2);
        // Two distinct statements show that the rows are Primera and Segunda rather than a
        // repeated row.
        assertEquals(2, coloresPorEnunciado().size());
    }
}
