/*
 * Robolectric tests of the My questions screen, which lists the questions the logged-in user
 * created. The @Before method gives Ana one group and one topic, and each test then creates
 * questions through the API. abrir(n) opens MisPreguntasActivity and waits until its list holds
 * exactly n cards, after which the tests use the search, the publish and close button, the card
 * menu's edit and delete, the statistics chart and view recycling. guardada reads a question back
 * from the backend to check what a click changed. abrir, guardada and menu are static and
 * package-private, so other tests in the package can call them.
 */
package org.calbetor.quickquizz.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MisPreguntasActivityTest extends BackendTest {

    private Usuario ana;
    private String grupoId;
    private String tematicaId;

    @Before
    public void conGrupoYTematica() {
        ana = signUp("Ana", "ana@example.com", "secreta");
        // Ana is set as the app's user before any screen opens, so the list shows her questions.
        app().setUsuario(ana);
        grupoId = grupo(ana, "Historia");
        tematicaId = tematica(grupoId, "Roma");
    }

    // My questions shows the user's questions as cards with their group, topic, state and answers.
    @Test
    public void misPreguntasMuestraLasTarjetas() {
        // Created but not published, so its card reads "Pendiente publicar".
        pregunta(ana, grupoId, tematicaId, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo", "César");
        // hora_limite counts seconds of the day: 67500 is 18 × 3600 + 45 × 60, which the card
        // shows as 18:45.
        api("POST", "pregunta_w_respuestas", "usuario_id", ana.getId(), "grupo_id", grupoId, "tematica_id", tematicaId,
                "enunciado", "¿Qué emperadores hubo?", "tipo_pregunta", "MULTIRESPUESTA", "fecha_limite", "20/03/2030",
                "hora_limite", "67500", "respuestas", "[\"Nerón\", \"Trajano\", \"Platón\"]");
        MisPreguntasActivity activity = abrir(2);
        RecyclerView lista = activity.findViewById(R.id.scrollableview);

        View mono = tarjeta(lista, "¿Quién fundó Roma?");
        assertEquals("Historia", texto(mono, R.id.nombre_grupo_p));
        assertEquals("Roma", texto(mono, R.id.nombre_tematica_p));
        assertEquals("Ana", texto(mono, R.id.nombre_quizzer_p));
        assertEquals("Pendiente publicar", texto(mono, R.id.tiempo_restante_p));
        // A single-answer card holds one RadioGroup, here with two radio buttons.
        assertEquals(2, ((RadioGroup) ((ViewGroup) mono.findViewById(R.id.respuestas)).getChildAt(0)).getChildCount());
        View multi = tarjeta(lista, "¿Qué emperadores hubo?");
        assertEquals("Finaliza el: 20/03/2030 18:45", texto(multi, R.id.tiempo_restante_p));
        CheckBox primera = (CheckBox) ((ViewGroup) multi.findViewById(R.id.respuestas)).getChildAt(0);
        assertEquals("Nerón", primera.getText().toString());
        // On the author's own cards the answers are shown but can't be ticked.
        assertFalse(primera.isEnabled());
    }

    // The search keeps the questions whose group or topic holds the text.
    @Test
    public void buscarFiltraPorGrupoYTematica() {
        String otroGrupo = grupo(ana, "Ciencias");
        String fisica = tematica(otroGrupo, "Física");
        pregunta(ana, grupoId, tematicaId, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo");
        pregunta(ana, otroGrupo, fisica, "¿Qué es un newton?", "MONORESPUESTA", "Una fuerza");
        MisPreguntasActivity activity = abrir(2);
        RecyclerView lista = activity.findViewById(R.id.scrollableview);
        SearchView busqueda = busqueda(activity);

        // "física" matches the topic "Física" and "HISTO" matches the group "Historia" in
        // capitals, so the search ignores case.
        busqueda.setQuery("física", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 1);
        tarjeta(lista, "¿Qué es un newton?");
        busqueda.setQuery("HISTO", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 1);
        tarjeta(lista, "¿Quién fundó Roma?");
        busqueda.setQuery("", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
    }

    // The card's button publishes the question, then closes it; the list reloads from the backend.
    @Test
    public void publicarYLuegoCerrar() throws Exception {
        String id = pregunta(ana, grupoId, tematicaId, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo");
        MisPreguntasActivity activity = abrir(1);
        RecyclerView lista = activity.findViewById(R.id.scrollableview);

        tarjeta(lista, "¿Quién fundó Roma?").findViewById(R.id.icono_publicar_cerrar).performClick();
        // The first press publishes: fecha_publicacion is set and fecha_limite is still missing.
        waitFor(() -> guardada(id).has("fecha_publicacion"));
        assertFalse(guardada(id).has("fecha_limite"));
        // The hidden progress bar marks the end of the reload, after which the card's label can be
        // read.
        waitFor(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals("Pregunta publicada", texto(tarjeta(lista, "¿Quién fundó Roma?"), R.id.tiempo_restante_p));

        tarjeta(lista, "¿Quién fundó Roma?").findViewById(R.id.icono_publicar_cerrar).performClick();
        // The second press on the same button closes the question, which sets fecha_limite.
        waitFor(() -> guardada(id).has("fecha_limite"));
        waitFor(() -> "Pregunta finalizada".equals(texto(tarjeta(lista, "¿Quién fundó Roma?"), R.id.tiempo_restante_p)));
    }

    // Delete removes an unpublished question (card and backend), also during a search; a published one is refused with a toast.
    @Test
    public void eliminarSoloSinPublicar() throws Exception {
        String publicada = pregunta(ana, grupoId, tematicaId, "¿Publicada?", "MONORESPUESTA", "Sí");
        api("PUT", "pregunta/publicar/" + publicada);
        String ciencias = grupo(ana, "Ciencias");
        String borrador = pregunta(ana, ciencias, tematica(ciencias, "Física"), "¿Borrador?", "MONORESPUESTA", "Sí");
        MisPreguntasActivity activity = abrir(2);
        RecyclerView lista = activity.findViewById(R.id.scrollableview);

        // A published question is refused with a toast: both cards stay, and the backend still
        // returns the question with its _id.
        menu(tarjeta(lista, "¿Publicada?"), R.id.eliminar);
        assertEquals("La pregunta ya ha sido publicada y no puede ser eliminada.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lista.getAdapter().getItemCount());
        assertTrue(guardada(publicada).has("_id"));

        busqueda(activity).setQuery("ciencias", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 1);
        // Deleting while filtered empties the filtered list.
        menu(tarjeta(lista, "¿Borrador?"), R.id.eliminar);
        waitFor(() -> lista.getAdapter().getItemCount() == 0);
        // Clearing the search shows only the published card, so the deleted question is gone from
        // the full list as well as from the backend.
        busqueda(activity).setQuery("", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 1);
        tarjeta(lista, "¿Publicada?");
        assertFalse(guardada(borrador).has("_id"));
    }

    // The card menu's edit opens the form with the question; the floating button opens an empty form.
    @Test
    public void editarYNuevaAbrenElFormulario() {
        String id = pregunta(ana, grupoId, tematicaId, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo");
        MisPreguntasActivity activity = abrir(1);
        RecyclerView lista = activity.findViewById(R.id.scrollableview);

        menu(tarjeta(lista, "¿Quién fundó Roma?"), R.id.editar);
        Intent editar = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreguntaFormActivity.class.getName(), editar.getComponent().getClassName());
        // The edit intent carries the question as a Parcelable under PREGUNTA, with its id and
        // topic.
        Pregunta pregunta = editar.getParcelableExtra(PreguntaFormActivity.PREGUNTA);
        assertEquals(id, pregunta.getId());
        assertEquals(tematicaId, pregunta.getTematicaId());

        activity.findViewById(R.id.fabutton).performClick();
        Intent nueva = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreguntaFormActivity.class.getName(), nueva.getComponent().getClassName());
        // The floating button starts the same form without that extra, so the form opens empty.
        assertFalse(nueva.hasExtra(PreguntaFormActivity.PREGUNTA));
    }

    // The statistics icon shows each answer's share of the confirmed answers of other users.
    @Test
    public void estadisticasConLosPorcentajes() throws Exception {
        String id = pregunta(ana, grupoId, tematicaId, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo", "Remo", "César");
        api("PUT", "pregunta/publicar/" + id);
        JSONArray respuestas = guardada(id).getJSONArray("respuesta_id");
        contesta("bea@example.com", respuestas.getJSONObject(0).getString("_id"));
        contesta("carla@example.com", respuestas.getJSONObject(0).getString("_id"));
        contesta("dani@example.com", respuestas.getJSONObject(0).getString("_id"));
        // Three confirm Rómulo and one confirms Remo: 3/4 is 75, 1/4 is 25 and César gets 0.
        contesta("eva@example.com", respuestas.getJSONObject(1).getString("_id"));
        MisPreguntasActivity activity = abrir(1);
        View tarjeta = tarjeta(activity.findViewById(R.id.scrollableview), "¿Quién fundó Roma?");

        tarjeta.findViewById(R.id.icono_estadisticas).performClick();
        assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.estadisticas).getVisibility());
        // The chart takes the place of the answers instead of showing beside them.
        assertEquals(View.GONE, tarjeta.findViewById(R.id.respuestas).getVisibility());
        List<Float> barras = new ArrayList<>();
        for (BarEntry e : ((BarChart) tarjeta.findViewById(R.id.chart1)).getData().getDataSets().get(0).getEntries()) {
            barras.add(e.getVal());
        }
        assertEquals(Arrays.asList(75f, 25f, 0f), barras);
    }

    // A card recycled for another question shows its answers, not the previous chart.
    @Test
    public void tarjetaRecicladaMuestraLasRespuestas() {
        pregunta(ana, grupoId, tematicaId, "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo");
        pregunta(ana, grupoId, tematicaId, "¿Otra?", "MONORESPUESTA", "Sí");
        RecyclerView lista = abrir(2).findViewById(R.id.scrollableview);
        View tarjeta = tarjeta(lista, "¿Quién fundó Roma?");
        // The chart is opened first, so the rebind below must switch the card back to its answers.
        tarjeta.findViewById(R.id.icono_estadisticas).performClick();

        RecyclerView.ViewHolder holder = lista.getChildViewHolder(tarjeta);
        // With two cards, 1 - position is the other question, and binding this holder to it
        // reproduces recycling.
        lista.getAdapter().onBindViewHolder(holder, 1 - holder.getAdapterPosition());
        assertEquals("¿Otra?", texto(tarjeta, R.id.enunciado_p));
        assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.respuestas).getVisibility());
        assertEquals(View.GONE, tarjeta.findViewById(R.id.estadisticas).getVisibility());
    }

    /** Another user joins the group, picks the answer and confirms it. */
    private void contesta(String email, String respuestaId) {
        // The email also serves as the user's name.
        Usuario otro = signUp(email, email, "clave");
        api("POST", "participante", "usuario_id", otro.getId(), "grupo_id", grupoId, "perfil_clave", "ZP");
        api("POST", "respuesta_participante/radio/check", "usuario", otro.getId(), "respuesta", respuestaId);
        // The other user joins the group as ZP, picks the radio answer, then confirms it; only
        // confirmed answers count in the chart.
        api("PUT", "respuesta_participante/confirm", "usuario", otro.getId(), "respuesta", respuestaId);
    }

    /** Opens My questions as the drawer does and waits for its n cards. */
    static MisPreguntasActivity abrir(int n) {
        MisPreguntasActivity activity = Robolectric.buildActivity(MisPreguntasActivity.class,
                new Intent(app(), MisPreguntasActivity.class)).setup().get();
        RecyclerView lista = activity.findViewById(R.id.scrollableview);
        // The wait is for exactly n cards, so a test passing the wrong count waits instead of
        // going on.
        waitFor(() -> lista.getAdapter().getItemCount() == n);
        return activity;
    }

    static JSONObject guardada(String id) {
        try {
            return new JSONObject(api("GET", "pregunta/" + id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the card's menu and picks the item. */
    static void menu(View tarjeta, int itemId) {
        // The popup is found as the app's latest popup window, and the item is chosen by id, not
        // by position.
        tarjeta.findViewById(R.id.icono_menu).performClick();
        ListView opciones = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < opciones.getCount(); i++) {
            if (((MenuItem) opciones.getItemAtPosition(i)).getItemId() == itemId) {
                opciones.performItemClick(null, i, 0);
                // A trivially true wait lets the work posted by the click run before returning.
                waitFor(() -> true);
                return;
            }
        }
        // Reached only when the menu has no item with that id.
        throw new AssertionError("no menu item");
    }
}
