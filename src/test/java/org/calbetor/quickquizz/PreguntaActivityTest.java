/*
 * Robolectric tests of the watch question screen, run against the backend. Each test publishes a
 * question, sets Ana as the user, opens PreguntaActivity with the question id, taps answers and
 * polls the backend's letter string from estado. Confirming goes through ConfirmarActivity:
 * confirmar taps the confirm action, stops the question screen and builds the countdown screen
 * from the intent started for result. volver hands the countdown's result back. transcurren moves
 * the looper clock so the five-second countdown can be probed on either side of its end. recarga
 * restarts the screen and waits until its answers are rebuilt.
 */
package org.calbetor.quickquizz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.calbetor.quickquizz.model.Pregunta;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreguntaActivityTest extends WatchTest {

    /**
     * Only the question id goes in, under "preguntaId", so the screen must load the rest of the
     * question from the backend.
     */
    private Intent intent(Pregunta pregunta) {
        return new Intent(app(), PreguntaActivity.class).putExtra("preguntaId", pregunta.getId());
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due in that span.
     * Delayed work such as the countdown moves only through this.
     */
    private static void transcurren(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ConfirmarActivity confirmar(ActivityController<PreguntaActivity> controller) {
        // The click starts the confirm screen for result. Pausing and stopping the controller
        // afterwards leaves the question screen stopped, so volver and recarga both meet it in
        // that state.
        pantalla.findViewById(R.id.accion_confirmar).performClick();
        controller.pause().stop();
        // Reading the next started-for-result intent takes it off the queue, so each confirmar
        // call gets the start made by its own click.
        Intent intent = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ConfirmarActivity.class, intent).setup().get();
    }

    private void volver(ConfirmarActivity cuenta) {
        // The confirm screen's own intent stands as the request that started it, and its recorded
        // result code and data are delivered to the question screen's result handler.
        shadowOf(pantalla).receiveResult(cuenta.getIntent(), shadowOf(cuenta).getResultCode(), shadowOf(cuenta).getResultIntent());
    }

    private void recarga(ActivityController<PreguntaActivity> controller) {
        // The first answer view is kept as a marker. The wait below only ends when a different
        // view instance sits there, which proves the answers were rebuilt after the restart.
        View antes = respuesta(0);
        controller.restart().resume();
        waitFor(() -> respuesta(0) != antes);
    }

    /**
     * Returns true only when every one of the first n answers is enabled; with n = 0 it returns
     * true.
     */
    private boolean habilitadas(int n) {
        for (int i = 0; i < n; i++) {
            if (!respuesta(i).isEnabled()) {
                return false;
            }
        }
        return true;
    }

    // Tick, untick, confirm after the five-second countdown (one confirm per answer), statistics.
    @Test
    public void marcaConfirmaYMuestraLasEstadisticas() {
        // There is no deadline, and three answers make estado return three letters.
        Pregunta pregunta = publicar("MULTIRESPUESTA", "¿Qué emperadores fueron Julio-Claudios?", null, "Augusto", "Nerón", "Trajano");
        app().setUsuario(participante);
        ActivityController<PreguntaActivity> controller = abrir(intent(pregunta));
        assertEquals("Roma", ((TextView) pantalla.findViewById(R.id.tv_tematica_wear)).getText().toString());
        assertTrue(respuesta(2) instanceof CheckBox);

        respuesta(0).performClick();
        respuesta(1).performClick();
        respuesta(2).performClick();
        // Each tap reaches the backend on its own, so the test polls until all three answers read
        // s.
        waitFor(() -> estado(pregunta).equals("sss"));
        respuesta(2).performClick();
        waitFor(() -> estado(pregunta).equals("ss-"));

        ConfirmarActivity cuenta = confirmar(controller);
        // 4900 ms is still inside the five-second countdown; the next 200 ms take it to 5100 ms,
        // past the end.
        transcurren(4900);
        assertFalse(cuenta.isFinishing());
        transcurren(200);
        assertTrue(cuenta.isFinishing());
        // When the countdown ends, it starts the platform confirmation screen with this message.
        assertEquals("Respuestas enviadas", shadowOf(cuenta).getNextStartedActivity().getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        volver(cuenta);
        // Once the result is back, the two ticked answers become confirmed and the unticked third
        // stays -.
        waitFor(() -> estado(pregunta).equals("cc-"));
        // After a reload, confirmed answers can't be changed and the confirm action is gone.
        recarga(controller);
        assertFalse(respuesta(0).isEnabled());
        assertEquals(View.GONE, pantalla.findViewById(R.id.accion_confirmar).getVisibility());

        pantalla.findViewById(R.id.accion_estadisticas).performClick();
        Intent estadisticas = shadowOf(pantalla).getNextStartedActivity();
        BarChart chart = Robolectric.buildActivity(EstadisticaActivity.class, estadisticas).setup().get().findViewById(R.id.chart1);
        BarData datos = chart.getData();
        List<Float> barras = new ArrayList<>();
        for (BarEntry e : datos.getDataSets().get(0).getEntries()) {
            barras.add(e.getVal());
        }
        // Each bar is a percentage of the confirmed answers. Two answers were confirmed, so each
        // takes 50 and the third takes 0. The labels are numbered by position.
        assertEquals(Arrays.asList(50f, 50f, 0f), barras);
        assertEquals(Arrays.asList("R1", "R2", "R3"), datos.getXVals());
    }

    // MONORESPUESTA: radio buttons; a reload disables the pick alone; a second pick replaces the first at the backend and in the confirm.
    @Test
    public void unaSolaRespuestaElegidaEnLaMonorespuesta() {
        // A MONORESPUESTA question is drawn as a RadioGroup, and respuesta reaches the buttons
        // inside that group.
        Pregunta pregunta = publicar("MONORESPUESTA", "¿Quién fundó Roma?", null, "Rómulo", "Remo");
        app().setUsuario(participante);
        ActivityController<PreguntaActivity> controller = abrir(intent(pregunta));
        assertTrue(respuesta(1) instanceof RadioButton);

        respuesta(0).performClick();
        waitFor(() -> estado(pregunta).equals("s-"));
        // The screen is stopped first so that recarga's restart starts from a stopped activity.
        controller.pause().stop();
        recarga(controller);
        // After a reload, the pick is the only thing disabled; the other answer can still be
        // chosen.
        assertTrue(respuesta(1).isEnabled());
        respuesta(1).performClick();
        waitFor(() -> estado(pregunta).equals("-s"));
        assertFalse(respuesta(0).isChecked());
        // After the switch, the confirm intent's "respuestas" list carries a single entry.
        assertEquals(1, confirmar(controller).getIntent().getStringArrayListExtra("respuestas").size());
    }

    // A closed question's answers are disabled.
    @Test
    public void preguntaCerradaConRespuestasDeshabilitadas() {
        Pregunta pregunta = publicar("MULTIRESPUESTA", "¿Qué emperadores fueron Julio-Claudios?", null, "Augusto", "Nerón");
        // The question is closed at the backend before the screen opens, so it loads already
        // closed.
        api("PUT", "pregunta/cerrar/" + pregunta.getId());
        app().setUsuario(participante);
        abrir(intent(pregunta));

        assertFalse(respuesta(0).isEnabled());
        assertFalse(respuesta(1).isEnabled());
    }

    // A tap during the countdown cancels it: the answers are enabled again and nothing is confirmed.
    @Test
    public void unToqueDuranteLaCuentaAtrasCancela() {
        Pregunta pregunta = publicar("MULTIRESPUESTA", "¿Qué emperadores fueron Julio-Claudios?", null, "Augusto", "Nerón");
        app().setUsuario(participante);
        ActivityController<PreguntaActivity> controller = abrir(intent(pregunta));
        respuesta(0).performClick();
        waitFor(() -> estado(pregunta).equals("s-"));

        ConfirmarActivity cuenta = confirmar(controller);
        // While the countdown runs, at least one of the two answers is disabled.
        assertFalse(habilitadas(2));
        transcurren(2000);
        // The tap comes at 2000 ms, well before the five seconds end, and cancels with
        // RESULT_CANCELED.
        cuenta.findViewById(R.id.delayed_confirm).performClick();
        assertTrue(cuenta.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cuenta).getResultCode());
        volver(cuenta);
        assertTrue(habilitadas(2));

        recarga(controller);
        // The cancel leaves the tick at the backend as it was, and the confirm action is shown
        // again.
        assertEquals("s-", estado(pregunta));
        assertTrue(respuesta(0).isChecked());
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.accion_confirmar).getVisibility());
    }

    // A cancelled confirm counts nothing: confirming one answer afterwards gives it 100 %.
    @Test
    public void unaConfirmacionCanceladaNoCuenta() {
        Pregunta pregunta = publicar("MULTIRESPUESTA", "¿Qué emperadores fueron Julio-Claudios?", null, "Augusto", "Nerón");
        app().setUsuario(participante);
        ActivityController<PreguntaActivity> controller = abrir(intent(pregunta));
        respuesta(0).performClick();
        respuesta(1).performClick();
        ConfirmarActivity cuenta = confirmar(controller);
        cuenta.findViewById(R.id.delayed_confirm).performClick();
        volver(cuenta);

        // Unticking the second answer leaves only the first selected for the round that is let
        // run.
        respuesta(1).performClick();
        cuenta = confirmar(controller);
        // Exactly 5000 ms is enough for the countdown to finish with RESULT_OK.
        transcurren(5000);
        volver(cuenta);
        pantalla.findViewById(R.id.accion_estadisticas).performClick();
        // The statistics intent carries the percentages as a float array. One confirmed answer
        // gives 100 and 0, so the cancelled round added nothing.
        assertArrayEquals(new float[]{100f, 0f}, shadowOf(pantalla).getNextStartedActivity().getFloatArrayExtra("porcentajes"), 0f);
    }

    // With no user id stored on the watch, the phone's reply gives it to the answers sent.
    @Test
    public void sinIdEnElRelojLoTomaDelMovil() {
        Pregunta pregunta = publicar("MULTIRESPUESTA", "¿Qué emperadores fueron Julio-Claudios?", null, "Augusto", "Nerón");
        app().setUsuario(participante);
        abrir(intent(pregunta));
        // Waits until the screen has stored the participant id from the phone in the watch
        // preferences. Clearing the app user afterwards forces the next tap to use that stored id.
        waitFor(() -> !app().getSharedPreferences(PREFERENCIAS, 0).getString(USUARIO, "").isEmpty());
        app().setUsuario(null);
        respuesta(0).performClick();
        waitFor(() -> estado(pregunta).equals("s-"));
    }

    // Started without extras, neither screen fails.
    @Test
    public void sinExtrasNoFalla() {
        // With no extras, the countdown still runs out and reports RESULT_OK after 5000 ms.
        ConfirmarActivity cuenta = Robolectric.buildActivity(ConfirmarActivity.class, new Intent(app(), ConfirmarActivity.class)).setup().get();
        transcurren(5000);
        assertEquals(Activity.RESULT_OK, shadowOf(cuenta).getResultCode());
        // The question screen without a "preguntaId" only has to set up without throwing.
        Robolectric.buildActivity(PreguntaActivity.class, new Intent(app(), PreguntaActivity.class)).setup();
    }
}
