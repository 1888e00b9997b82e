/*
 * Robolectric tests of the main screen, where a participant sees and answers the published
 * questions of her groups. Each test seeds users, groups, topics and questions through
 * BackendTest's API helpers, opens MainActivity with abrir, then drives the card list, the search
 * view, the back key and the navigation drawer. Assertions compare what the screen shows with what
 * the backend stored, read back through marcas, and with the card's bar chart, read through
 * barras. The @Before method runs before every test and leaves ana as the app's user, so every
 * screen opened afterwards loads her view of the questions.
 */
package org.calbetor.quickquizz.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.model.Respuesta;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends BackendTest {

    /**
     * Statement of the single-answer question created by roma(); cards are looked up by this exact
     * text, so every lookup follows a change here.
     */
    private static final String ROMA = "¿Quién fundó Roma?";

    private Usuario ana;
    private Usuario quizzer;
    private String grupoId;
    private String tematicaId;

    @Before
    public void grupo() throws Exception {
        ana = signUp("Ana", "ana@example.com", "secreta");
        quizzer = signUp("Quizzer", "quizzer@example.com", "secreta");
        // Quizzer creates the group and Ana is added to it; salirDelGrupoDesdeLaTarjeta relies on
        // the quizzer, with profile QZ, being the one participant left after Ana leaves.
        grupoId = grupo(quizzer, "Historia 1A", ana);
        tematicaId = tematica(grupoId, "Roma");
        // Set after seeding so that every activity built later in the test runs as Ana.
        app().setUsuario(ana);
    }

    // The questions of the user's groups as cards; the search narrows them; back twice leaves.
    @Test
    public void tarjetasBusquedaYDobleAtras() throws Exception {
        roma();
        otroGrupo();
        MainActivity main = abrir();
        // Two cards: ROMA from Historia 1A and the wave question from Marta's group, because Ana
        // belongs to both groups.
        assertEquals(2, lista(main).getAdapter().getItemCount());
        View tarjeta = tarjeta(main, ROMA);
        assertEquals("Quizzer", texto(tarjeta, R.id.nombre_quizzer_p));
        assertEquals("Historia 1A", texto(tarjeta, R.id.nombre_grupo_p));
        assertEquals("Roma", texto(tarjeta, R.id.nombre_tematica_p));
        assertEquals("1", texto(tarjeta, R.id.numero_participantes_p));
        // publicar sends no deadline, so the card reports that there is no time limit.
        assertEquals("Sin límite de tiempo", texto(tarjeta, R.id.tiempo_restante_p));

        // With submit false the query only changes the text; the list filters on that change, and
        // "física" matches the group name "Física 2B".
        busqueda(main).setQuery("física", false);
        // The filter is polled with waitFor instead of being read at once.
        waitFor(() -> lista(main).getAdapter().getItemCount() == 1);
        tarjeta(main, "¿Qué es una onda?");

        // Only back is taken: a volume key keeps its default handling.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first back press only warns with a toast; the second, inside the window, finishes
        // the activity.
        atras(main);
        assertEquals("Pulsa dos veces atras para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        atras(main);
        assertTrue(main.isFinishing());
    }

    // The search also matches the quizzer or the topic, in any case; an empty one shows all.
    @Test
    public void busquedaPorQuizzerOTematica() throws Exception {
        roma();
        otroGrupo();
        MainActivity main = abrir();
        SearchView busqueda = busqueda(main);

        // "MARTA" in capitals still finds Marta's card through its quizzer name, so the match
        // ignores case.
        busqueda.setQuery("MARTA", false);
        waitFor(() -> lista(main).getAdapter().getItemCount() == 1);
        tarjeta(main, "¿Qué es una onda?");
        // "rom" matches the topic "Roma" of the first card and nothing on Marta's card.
        busqueda.setQuery("rom", false);
        waitFor(() -> lista(main).getAdapter().getItemCount() == 1);
        tarjeta(main, ROMA);
        busqueda.setQuery("", false);
        waitFor(() -> lista(main).getAdapter().getItemCount() == 2);
    }

    // An answer lacking some fields takes their defaults, not the previous answer's values.
    @Test
    public void respuestaSinCamposTomaSusValoresPorDefecto() throws Exception {
        // Answer a carries non-zero selected, confirmed and total values, while answer b has only
        // an id and a text, so each of b's missing fields must come out as 0 and not as a's value.
        Respuesta no = Parser.parsePreguntaJSON(new JSONObject("{\"_id\":\"q\",\"respuesta_id\":["
                + "{\"_id\":\"a\",\"texto_respuesta\":\"Sí\",\"seleccionada\":1,\"confirmada\":1,\"total_respuesta\":3},"
                + "{\"_id\":\"b\",\"texto_respuesta\":\"No\"}]}")).getRespuestas().get(1);
        // Concatenating the three values gives "000" only when selected, confirmed and total are
        // all 0.
        assertEquals("000", "" + no.getSeleccionada() + no.getConfirmada() + no.getTotalRespuesta());
    }

    // A second back after the two-second window only warns again.
    @Test
    public void atrasFueraDePlazoNoSale() throws Exception {
        MainActivity main = abrir();
        atras(main);
        // 2300 ms passes the two-second window with some margin, so the next press counts as a
        // first press again.
        Thread.sleep(2300);
        // Clearing the toast record makes the assertion below see the toast of the second press
        // and not the first.
        ShadowToast.reset();
        atras(main);
        assertFalse(main.isFinishing());
        assertEquals("Pulsa dos veces atras para salir", ShadowToast.getTextOfLatestToast());
    }

    // Tick and untick (multi), validate (a confirm per answer, then reload), statistics chart.
    @Test
    public void responderValidarYVerEstadisticas() throws Exception {
        String id = publicar(quizzer, grupoId, tematicaId, "MULTIRESPUESTA", "¿Emperadores?", "Augusto", "Cicerón", "Nerón");
        MainActivity main = abrir();
        // In a multi-answer card each press toggles one answer: ticking 0, 1 and 2 and then 1
        // again leaves 0 and 2 ticked.
        pulsar(respuesta(tarjeta(main, "¿Emperadores?"), 0));
        pulsar(respuesta(tarjeta(main, "¿Emperadores?"), 1));
        pulsar(respuesta(tarjeta(main, "¿Emperadores?"), 2));
        pulsar(respuesta(tarjeta(main, "¿Emperadores?"), 1));
        // Each pair of digits is selected then confirmed for one answer, so "10 00 10" means
        // answers 0 and 2 are selected and none are confirmed yet.
        assertEquals("10 00 10", marcas(id, ana));

        pulsar(tarjeta(main, "¿Emperadores?").findViewById(R.id.icono_validar));
        // Validating confirms every selected answer, which turns "10" into "11".
        assertEquals("11 00 11", marcas(id, ana));
        // The card is looked up again because validation reloads the list.
        View tarjeta = tarjeta(main, "¿Emperadores?");
        assertTrue(((CompoundButton) respuesta(tarjeta, 0)).isChecked());
        assertFalse(respuesta(tarjeta, 1).isEnabled());
        assertEquals(View.GONE, tarjeta.findViewById(R.id.icono_validar).getVisibility());

        tarjeta.findViewById(R.id.icono_estadisticas).performClick();
        assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.estadisticas).getVisibility());
        // Ana's two confirms are the only ones: 1 of 2 is 50 for Augusto and Nerón, and Cicerón
        // gets 0.
        assertEquals("[50.0, 0.0, 50.0]", barras(tarjeta));
    }

    // A pick in a single-answer question replaces the earlier one; only it is confirmed.
    @Test
    public void eleccionUnicaSustituyeLaAnterior() throws Exception {
        String id = roma();
        MainActivity main = abrir();
        pulsar(respuesta(tarjeta(main, ROMA), 0));
        // The picked radio button is disabled, so the same answer can't be sent twice.
        assertFalse(respuesta(tarjeta(main, ROMA), 0).isEnabled());
        pulsar(respuesta(tarjeta(main, ROMA), 1));
        // The new pick replaces the old one: "00 10" shows Rómulo cleared and Remo selected.
        assertEquals("00 10", marcas(id, ana));
        assertTrue(respuesta(tarjeta(main, ROMA), 0).isEnabled());

        pulsar(tarjeta(main, ROMA).findViewById(R.id.icono_validar));
        // Only Remo is confirmed, because it was the only answer still selected.
        assertEquals("00 11", marcas(id, ana));
        View tarjeta = tarjeta(main, ROMA);
        assertFalse(((CompoundButton) respuesta(tarjeta, 0)).isChecked());
        assertFalse(respuesta(tarjeta, 0).isEnabled());
    }

    // A closed question is locked and shows whole percentages of the confirms; none gives zeros.
    @Test
    public void porcentajesDePreguntasCerradas() throws Exception {
        String id = publicar(quizzer, grupoId, tematicaId, "MULTIRESPUESTA", "¿Emperadores?", "Augusto", "Cicerón", "Nerón");
        String vacia = roma();
        JSONArray respuestas = new JSONObject(api("GET", "pregunta/" + id)).getJSONArray("respuesta_id");
        // Luis confirms answers 0 and 1 and Eva confirms answer 0, so Augusto has 2, Cicerón 1 and
        // Nerón 0 of 3 confirms.
        confirmar(signUp("Luis", "luis@example.com", "x"), respuestas, 0, 1);
        confirmar(signUp("Eva", "eva@example.com", "x"), respuestas, 0);
        api("PUT", "pregunta/cerrar/" + id);
        api("PUT", "pregunta/cerrar/" + vacia);
        MainActivity main = abrir();

        View tarjeta = tarjeta(main, "¿Emperadores?");
        assertEquals("Pregunta finalizada", texto(tarjeta, R.id.tiempo_restante_p));
        assertFalse(respuesta(tarjeta, 0).isEnabled());
        tarjeta.findViewById(R.id.icono_estadisticas).performClick();
        // 2/3 is 66.67 and 1/3 is 33.33, shown as 66 and 33, so the fraction is cut off rather
        // than rounded.
        assertEquals("[66.0, 33.0, 0.0]", barras(tarjeta));
        View sinRespuestas = tarjeta(main, ROMA);
        sinRespuestas.findViewById(R.id.icono_estadisticas).performClick();
        // A closed question with no confirms gives 0.0 for each of its two answers.
        assertEquals("[0.0, 0.0]", barras(sinRespuestas));
    }

    // Statistics opened right after validating already count the user's answer.
    @Test
    public void estadisticasTrasValidarCuentanLaRespuesta() {
        roma();
        MainActivity main = abrir();
        pulsar(respuesta(tarjeta(main, ROMA), 0));
        View tarjeta = tarjeta(main, ROMA);
        tarjeta.findViewById(R.id.icono_validar).performClick();
        tarjeta.findViewById(R.id.icono_estadisticas).performClick();
        // The bars are read before esperarCargas, so Ana's single confirm must already count as 1
        // of 1, which is 100, in the chart as first drawn.
        String barras = barras(tarjeta);
        esperarCargas();
        assertEquals("[100.0, 0.0]", barras);
    }

    // A card recycled from a closed question to an open one shows the open one's state.
    @Test
    public void tarjetaRecicladaDeCerradaAAbierta() {
        api("PUT", "pregunta/cerrar/" + roma());
        publicar(quizzer, grupoId, tematicaId, "MONORESPUESTA", "¿Abierta?", "Sí", "No");
        MainActivity main = abrir();
        View tarjeta = tarjeta(main, ROMA);
        // The list holds two items at positions 0 and 1, so 1 - cerrada is the open question;
        // binding the closed card's holder to it reproduces recycling.
        RecyclerView.ViewHolder holder = lista(main).getChildViewHolder(tarjeta);
        int cerrada = holder.getAdapterPosition();
        lista(main).getAdapter().onBindViewHolder(holder, 1 - cerrada);
        assertEquals("¿Abierta?", texto(tarjeta, R.id.enunciado_p));
        assertEquals(View.GONE, tarjeta.findViewById(R.id.icono_estadisticas).getVisibility());
        ImageView icono = tarjeta.findViewById(R.id.icono_confirmacion);
        // An open question shows the timer icon in place of the closed card's confirmation icon.
        assertEquals(R.drawable.ic_timer_black_24dp, shadowOf(icono.getDrawable()).getCreatedFromResId());

        // The chart is opened on the closed question, then the holder is bound to the open one;
        // answers must show and the chart hide again.
        lista(main).getAdapter().onBindViewHolder(holder, cerrada);
        tarjeta.findViewById(R.id.icono_estadisticas).performClick();
        lista(main).getAdapter().onBindViewHolder(holder, 1 - cerrada);
        assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.respuestas).getVisibility());
        assertEquals(View.GONE, tarjeta.findViewById(R.id.estadisticas).getVisibility());
    }

    // "Salir del grupo" in a card's menu leaves the group and reloads the list without its questions.
    @Test
    public void salirDelGrupoDesdeLaTarjeta() throws Exception {
        roma();
        MainActivity main = abrir();
        tarjeta(main, ROMA).findViewById(R.id.icono_menu).performClick();
        // The card's menu appears as the latest popup window, whose content is a ListView of
        // MenuItems.
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("Salir del grupo", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        esperarCargas();

        // Ana's only group is gone, so none of its questions remain in the list.
        assertEquals(0, lista(main).getAdapter().getItemCount());
        JSONArray participantes = new JSONArray(api("GET", "participantes/grupo/" + grupoId));
        assertEquals(1, participantes.length());
        assertEquals("QZ", participantes.getJSONObject(0).getString("md_perfil_clave"));
    }

    // The drawer shows the user and opens the main screen, my groups, my topics and my questions.
    @Test
    public void menuLateral() {
        MainActivity main = abrir();
        assertEquals("Ana", texto(main.getWindow().getDecorView(), R.id.drawer_nombre));
        assertEquals("ana@example.com", texto(main.getWindow().getDecorView(), R.id.drawer_email));
        DrawerLayout drawer = main.findViewById(R.id.navigation_drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.anim_toolbar);
        // The drawer toggle is an ImageButton child of the toolbar; clicking each such child opens
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        animar(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Parallel arrays: item items[i] must start screen pantallas[i].
        int[] items = {R.id.nav_mis_grupos, R.id.nav_mis_tematicas, R.id.nav_mis_preguntas, R.id.nav_inicio};
        Class<?>[] pantallas = {MisGruposActivity.class, MisTematicasActivity.class, MisPreguntasActivity.class,
                MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the one
            // its own item started.
            assertEquals(pantallas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        animar(drawer);
        // The drawer is closed again once an item has been chosen.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Lets the drawer's slide end, with the scroll step a drawn frame would take. */
    private static void animar(DrawerLayout drawer) {
        // Advancing the main looper by a second lets the slide animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the scroller step that drawing a frame would take.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen as the splash does and waits for its questions. */
    private static MainActivity abrir() {
        // setup runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class))
                .setup().get();
        esperarCargas();
        return main;
    }

    /** Marta's group "Física 2B" with Ana in it and a question on the topic "Ondas". */
    private void otroGrupo() {
        Usuario marta = signUp("Marta", "marta@example.com", "x");
        String grupo = grupo(marta, "Física 2B", ana);
        // Marta's question is a multi-answer one, published in her group's topic "Ondas".
        publicar(marta, grupo, tematica(grupo, "Ondas"), "MULTIRESPUESTA", "¿Qué es una onda?", "Energía", "Materia");
    }

    /** The single-answer question ROMA in Ana's group. */
    private String roma() {
        return publicar(quizzer, grupoId, tematicaId, "MONORESPUESTA", ROMA, "Rómulo", "Remo");
    }

    /** Creates and publishes a question of the quizzer; returns its id. */
    private static String publicar(Usuario quizzer, String grupo, String tematica, String tipo, String enunciado,
            String... respuestas) {
        String id = pregunta(quizzer, grupo, tematica, enunciado, tipo, respuestas);
        // Creating a question does not publish it; only published questions reach the main screen.
        api("PUT", "pregunta/publicar/" + id);
        return id;
    }

    /** Another participant ticks and confirms the answers at these positions. */
    private void confirmar(Usuario u, JSONArray respuestas, int... posiciones) throws Exception {
        // The user first joins the group with profile key ZP, and then answers.
        api("POST", "participante", "usuario_id", u.getId(), "grupo_id", grupoId, "perfil_clave", "ZP");
        for (int i : posiciones) {
            String r = respuestas.getJSONObject(i).getString("_id");
            // Each position is ticked through the checkbox endpoint and confirmed at once, one
            // answer at a time.
            api("POST", "respuesta_participante/checkbox/check", "usuario", u.getId(), "respuesta", r);
            api("PUT", "respuesta_participante/confirm", "usuario_id", u.getId(), "respuesta_id", r);
        }
    }

    /** The user's marks in the backend, per answer selected and confirmed (e.g. "10 00"). */
    private static String marcas(String preguntaId, Usuario u) throws Exception {
        // Asking for the question with the user's id makes each answer's seleccionada and
        // confirmada refer to that user.
        JSONArray rs = new JSONObject(api("GET", "pregunta/" + preguntaId + "/" + u.getId())).getJSONArray("respuesta_id");
        List<String> marcas = new ArrayList<>();
        for (int i = 0; i < rs.length(); i++) {
            // Each answer gives two digits, selected then confirmed; for example, three answers
            // with the first and last selected give "10 00 10".
            marcas.add("" + rs.getJSONObject(i).getInt("seleccionada") + rs.getJSONObject(i).getInt("confirmada"));
        }
        return String.join(" ", marcas);
    }

    private static RecyclerView lista(MainActivity main) {
        return main.findViewById(R.id.scrollableview);
    }

    private static View tarjeta(MainActivity main, String enunciado) {
        return tarjeta(lista(main), enunciado);
    }

    /** The answer at position i of a card: a check box, or a radio button of its group. */
    private static View respuesta(View tarjeta, int i) {
        ViewGroup respuestas = tarjeta.findViewById(R.id.respuestas);
        View primera = respuestas.getChildAt(0);
        // Check boxes sit directly in respuestas, while single-answer cards hold one RadioGroup
        // there, so the first child's type decides where position i is found.
        return primera instanceof CompoundButton ? respuestas.getChildAt(i) : ((ViewGroup) primera).getChildAt(i);
    }

    private static void pulsar(View view) {
        view.performClick();
        // The click starts backend calls and a reload, so the wait keeps the next lookup from
        // seeing the old card.
        esperarCargas();
    }

    private static String barras(View tarjeta) {
        List<Float> valores = new ArrayList<>();
        // Values of the first data set, in answer order, formatted by List.toString as "[50.0,
        // 0.0, 50.0]".
        for (BarEntry e : ((BarChart) tarjeta.findViewById(R.id.chart1)).getData().getDataSets().get(0).getEntries()) {
            valores.add(e.getVal());
        }
        return valores.toString();
    }

    private static void atras(MainActivity main) {
        // Only a key-down event is sent, and that alone triggers the double-back handling checked
        // above.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
