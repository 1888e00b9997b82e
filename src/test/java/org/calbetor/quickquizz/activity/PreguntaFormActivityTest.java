/*
 * Tests the question form against the backend: each test signs Ana up with two groups (Historia
 * with one topic, Ciencias with two), opens the form from My questions' floating button or from a
 * card's edit menu, and sets the spinners, date and hour dialogs and answer rows through the
 * widgets. It then saves through the toolbar menu item and reads back over the API what was
 * stored. Groups and topics arrive asynchronously, and picking a group reloads its topics, so the
 * tests wait for spinner counts before selecting. The spinner property is set before any form is
 * built and cleared after each test.
 */
package org.calbetor.quickquizz.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.calbetor.quickquizz.activity.MisPreguntasActivityTest.abrir;
import static org.calbetor.quickquizz.activity.MisPreguntasActivityTest.guardada;
import static org.calbetor.quickquizz.activity.MisPreguntasActivityTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreguntaFormActivityTest extends BackendTest {

    /**
     * Ana is the logged-in user; the string fields hold the backend ids of her groups and topics,
     * used to check what a saved question points to.
     */
    private Usuario ana;
    private String historia;
    private String roma;
    private String ciencias;
    private String fisica;

    @Before
    public void conDosGrupos() {
        // Spinner selections notify once, as on a device (Robolectric's default notifies twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Groups are created Historia then Ciencias, and Química before Física, so Ciencias is
        // group position 1 and Física topic position 1, the positions the tests select and assert.
        ana = signUp("Ana", "ana@example.com", "secreta");
        app().setUsuario(ana);
        historia = grupo(ana, "Historia");
        roma = tematica(historia, "Roma");
        ciencias = grupo(ana, "Ciencias");
        tematica(ciencias, "Química");
        fisica = tematica(ciencias, "Física");
    }

    @After
    public void sinSeleccionReal() {
        // Cleared so the real-selection setting does not carry over to tests outside this class.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // A new question from My questions' button: group, its topics, type, statement, dates, answers; saved (POST), then My questions.
    @Test
    public void formularioCreaPregunta() throws Exception {
        PreguntaFormActivity form = nueva();
        Spinner grupos = form.findViewById(R.id.spGrupo);
        Spinner tematicas = form.findViewById(R.id.spTematica);
        // Historia, at position 0, is preselected, so its single topic loads first; selecting
        // earlier could be overridden by that first load.
        waitFor(() -> grupos.getCount() == 2 && tematicas.getCount() == 1);
        grupos.setSelection(1);
        // Picking Ciencias replaces the topic list with its two topics, and only then can position
        // 1 (Física) be selected.
        waitFor(() -> tematicas.getCount() == 2);
        tematicas.setSelection(1);
        ((Spinner) form.findViewById(R.id.spTipoPregunta)).setSelection(1);
        ((EditText) form.findViewById(R.id.enunciado_form_p)).setText("¿Qué mide un newton?");
        // DatePicker months are zero-based, so month 0 is January: the field shows 15/01/2030 and
        // the backend stores 20300115.
        fecha(form, R.id.fecha_publicacion, 2030, 0, 15);
        // Hours reach the backend as seconds since midnight: 9:30 gives 9*3600 + 30*60 = 34200,
        // and 18:00 below gives 64800.
        hora(form, R.id.hora_publicacion, 9, 30);
        fecha(form, R.id.fecha_cierre, 2030, 1, 1);
        hora(form, R.id.hora_cierre, 18, 0);
        respuesta(form, "Una fuerza");
        respuesta(form, "Una masa");
        respuesta(form, "Una energía");
        // Each typed answer is a row whose first child is its text field; clicking the second
        // child of row 1 drops "Una masa", which is why only the first and third answers are
        // expected.
        LinearLayout filas = form.findViewById(R.id.lLRespuestas);
        ((LinearLayout) filas.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("15/01/2030", texto(form.getWindow().getDecorView(), R.id.fecha_publicacion));
        assertEquals("09:30", texto(form.getWindow().getDecorView(), R.id.hora_publicacion));
        guardar(form);

        assertEquals(MisPreguntasActivity.class.getName(), esperarSiguiente(form).getComponent().getClassName());
        JSONArray mias = new JSONArray(api("GET", "preguntas/usuario/" + ana.getId()));
        assertEquals(1, mias.length());
        JSONObject p = mias.getJSONObject(0);
        assertEquals(ciencias, p.getString("grupo_id"));
        assertEquals(fisica, p.getJSONObject("tematica_id").getString("_id"));
        assertEquals("MULTIRESPUESTA", p.getString("tipo"));
        assertEquals("¿Qué mide un newton?", p.getString("enunciado"));
        // Dates and hours are joined into one string so a single assertion covers all four stored
        // values.
        assertEquals("20300115 34200 20300201 64800", p.getString("fecha_publicacion") + " " + p.getInt("hora_publicacion")
                + " " + p.getString("fecha_limite") + " " + p.getInt("hora_limite"));
        assertEquals(List.of("Una fuerza", "Una energía"), textos(p.getJSONArray("respuesta_id")));
    }

    // A date or hour left as "Fecha"/"Hora" is not sent: only the publication date reaches the backend.
    @Test
    public void soloSeEnvianLasFechasYHorasElegidas() throws Exception {
        PreguntaFormActivity form = nueva();
        // With no group picked, the form keeps Historia and Roma, the defaults once the first
        // topic list has loaded.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spTematica)).getCount() == 1);
        ((EditText) form.findViewById(R.id.enunciado_form_p)).setText("¿Quién fundó Roma?");
        fecha(form, R.id.fecha_publicacion, 2030, 0, 15);
        guardar(form);
        esperarSiguiente(form);

        JSONObject p = new JSONArray(api("GET", "preguntas/usuario/" + ana.getId())).getJSONObject(0);
        assertEquals("20300115", p.getString("fecha_publicacion"));
        // The unset publication hour comes back as 0, while the unset closing date is absent from
        // the stored question.
        assertEquals(0, p.getInt("hora_publicacion"));
        assertFalse(p.has("fecha_limite"));
    }

    // Editing from a card's menu brings the question back with its group, topic, type, closing hour and answers; saving updates it (PUT).
    @Test
    public void editarDevuelveGrupoYTematicaYActualiza() throws Exception {
        // The question is created directly through the API with a closing hour of 44100 seconds,
        // that is 12*3600 + 15*60, which the form must show as 12:15.
        String id = id(api("POST", "pregunta_w_respuestas", "usuario_id", ana.getId(), "grupo_id", ciencias, "tematica_id", fisica,
                "enunciado", "¿Qué mide un newton?", "tipo_pregunta", "MULTIRESPUESTA", "fecha_limite", "30/06/2030",
                "hora_limite", "44100", "respuestas", "[\"Fuerza\", \"Masa\", \"Tiempo\"]"));
        PreguntaFormActivity form = editar("¿Qué mide un newton?");
        Spinner grupos = form.findViewById(R.id.spGrupo);
        Spinner tematicas = form.findViewById(R.id.spTematica);
        // Both spinners must reach their full counts before the preselection checks, since the
        // question's group and topic are applied after the lists load.
        waitFor(() -> grupos.getCount() == 2 && tematicas.getCount() == 2);
        assertEquals(1, grupos.getSelectedItemPosition());
        assertEquals(1, tematicas.getSelectedItemPosition());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spTipoPregunta)).getSelectedItemPosition());
        assertEquals("12:15", texto(form.getWindow().getDecorView(), R.id.hora_cierre));
        LinearLayout filas = form.findViewById(R.id.lLRespuestas);
        assertEquals("Fuerza", ((EditText) ((LinearLayout) filas.getChildAt(0)).getChildAt(0)).getText().toString());
        // A rotation loads the groups and the question's topics again.
        PreguntaFormActivity girada = GruposTest.recrear(form);
        Spinner otrosGrupos = girada.findViewById(R.id.spGrupo);
        Spinner otrasTematicas = girada.findViewById(R.id.spTematica);
        waitFor(() -> otrosGrupos.getCount() == 2 && otrasTematicas.getCount() == 2);
        assertEquals(1, otrasTematicas.getSelectedItemPosition());

        ((EditText) form.findViewById(R.id.enunciado_form_p)).setText("¿Qué mide un julio?");
        guardar(form);
        esperarSiguiente(form);

        JSONArray mias = new JSONArray(api("GET", "preguntas/usuario/" + ana.getId()));
        assertEquals(1, mias.length());
        JSONObject p = guardada(id);
        assertEquals("¿Qué mide un julio?", p.getString("enunciado"));
        // Saving leaves the closing hour and answers untouched, so a PUT of the edited statement
        // does not reset the fields that were loaded.
        assertEquals(44100, p.getInt("hora_limite"));
        assertEquals(fisica, p.getJSONObject("tematica_id").getString("_id"));
        assertEquals(List.of("Fuerza", "Masa", "Tiempo"), textos(p.getJSONArray("respuesta_id")));
    }

    // A published question is not sent again: a toast, and the form stays.
    @Test
    public void unaPreguntaPublicadaNoSeModifica() throws Exception {
        // The question is published through the API before the form is opened, so the form sees an
        // already published question.
        String id = pregunta(ana, historia, roma, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo");
        api("PUT", "pregunta/publicar/" + id);
        PreguntaFormActivity form = editar("¿Quién fundó Roma?");
        waitFor(() -> ((Spinner) form.findViewById(R.id.spTematica)).getCount() == 1);
        ((EditText) form.findViewById(R.id.enunciado_form_p)).setText("¿Quién fundó Cartago?");
        guardar(form);

        assertEquals("No se puede modificar una pregunta una vez ya publicadas.", ShadowToast.getTextOfLatestToast());
        // A waitFor whose condition is already true comes before the check that no screen was
        // started.
        waitFor(() -> true);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("¿Quién fundó Roma?", guardada(id).getString("enunciado"));
    }

    // With no group, or a group with no topic, nothing is sent: a toast.
    @Test
    public void sinGrupoOTematicaNoSeGuarda() throws Exception {
        // Bea owns no groups, so her form has nothing to select, and saving at once must be
        // refused.
        app().setUsuario(signUp("Bea", "bea@example.com", "clave"));
        PreguntaFormActivity sinGrupos = nueva();
        guardar(sinGrupos);
        assertEquals("Es obligatorio escoger un grupo y una temática.", ShadowToast.getTextOfLatestToast());

        app().setUsuario(ana);
        grupo(ana, "Arte");
        PreguntaFormActivity form = nueva();
        Spinner grupos = form.findViewById(R.id.spGrupo);
        // Arte is Ana's third group (position 2); Historia's one topic is still the list shown
        // before the change.
        waitFor(() -> grupos.getCount() == 3 && ((Spinner) form.findViewById(R.id.spTematica)).getCount() == 1);
        grupos.setSelection(2);
        waitFor(() -> ((Spinner) form.findViewById(R.id.spTematica)).getCount() == 0);
        // The toast from Bea's form is cleared so the next assertion can only pass on a toast
        // shown by this save.
        ShadowToast.reset();
        guardar(form);

        assertEquals("Es obligatorio escoger un grupo y una temática.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertNull(shadowOf(form).getNextStartedActivity());
        // Neither refused save reached the backend: Ana still has no questions.
        assertEquals(0, new JSONArray(api("GET", "preguntas/usuario/" + ana.getId())).length());
    }

    /** The form as My questions' floating button opens it. */
    private static PreguntaFormActivity nueva() {
        // The shared abrir helper opens My questions, here with 0 as its argument.
        MisPreguntasActivity lista = abrir(0);
        lista.findViewById(R.id.fabutton).performClick();
        return formulario(lista);
    }

    /** Opens the form with the intent My questions started. */
    private static PreguntaFormActivity formulario(MisPreguntasActivity lista) {
        // The intent recorded when the list launched the form is replayed to build and start
        // PreguntaFormActivity, so the form receives exactly the extras the list put in.
        return Robolectric.buildActivity(PreguntaFormActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens My questions through the shared abrir helper with 1, finds the card with the given
     * statement, chooses its edit menu item and builds the form from the intent that produced.
     */
    private static PreguntaFormActivity editar(String enunciado) {
        MisPreguntasActivity lista = abrir(1);
        menu(tarjeta(lista.findViewById(R.id.scrollableview), enunciado), R.id.editar);
        return formulario(lista);
    }

    /**
     * Clicking the field opens a DatePickerDialog, which is then read as the latest dialog; mes is
     * zero-based, and confirming with the positive button writes the date back into the field.
     */
    private static void fecha(PreguntaFormActivity form, int campo, int anyo, int mes, int dia) {
        form.findViewById(campo).performClick();
        waitFor(() -> true);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialogo.updateDate(anyo, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * The same flow as fecha, but with a TimePickerDialog; hora is on the 24-hour clock.
     */
    private static void hora(PreguntaFormActivity form, int campo, int hora, int minuto) {
        form.findViewById(campo).performClick();
        waitFor(() -> true);
        TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialogo.updateTime(hora, minuto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Focuses the empty answer field, which adds a row, and types into the row. */
    private static void respuesta(PreguntaFormActivity form, String texto) {
        form.findViewById(R.id.eTRespuesta).requestFocus();
        LinearLayout filas = form.findViewById(R.id.lLRespuestas);
        LinearLayout fila = (LinearLayout) filas.getChildAt(filas.getChildCount() - 1);
        // Requesting focus on the empty field must have added a new last row and moved focus to
        // its text field; otherwise the text would go into the wrong row.
        assertTrue(fila.getChildAt(0).isFocused());
        ((EditText) fila.getChildAt(0)).setText(texto);
    }

    /**
     * The save is triggered by the toolbar menu item's id rather than by a click, after a waitFor
     * that comes first.
     */
    private static void guardar(PreguntaFormActivity form) {
        waitFor(() -> true);
        ((Toolbar) form.findViewById(R.id.anim_toolbar)).getMenu().performIdentifierAction(R.id.save_pregunta, 0);
    }

    /**
     * Keeps the backend's answer order, so the list comparisons also check order.
     */
    private static List<String> textos(JSONArray respuestas) throws Exception {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < respuestas.length(); i++) {
            textos.add(respuestas.getJSONObject(i).getString("texto_respuesta"));
        }
        return textos;
    }
}
