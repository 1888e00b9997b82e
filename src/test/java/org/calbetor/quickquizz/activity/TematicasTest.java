/*
 * Tests the topics screens against the backend with Ana owning two empty groups, Mates and
 * Historia. The list tests open My topics, wait until the adapter has loaded both topics, then
 * check card contents, the intents started by a card or the floating button, and the search
 * filter. The form tests build TematicaFormActivity from an intent, either empty or carrying a
 * topic id and a parcelled topic, wait for the group spinner's adapter, and save through
 * GruposTest's guardar. Results are then checked with API reads by group or by quizzer.
 */
package org.calbetor.quickquizz.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.Spinner;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.calbetor.quickquizz.activity.GruposTest.guardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TematicasTest extends BackendTest {

    private Usuario ana;
    private String mates;
    private String historia;

    @Before
    public void conGrupos() {
        // Mates is created before Historia, so Historia is group spinner position 1, the position
        // the form tests select and expect.
        ana = signUp("Ana", "ana@example.com", "secreta");
        app().setUsuario(ana);
        mates = grupo(ana, "Mates");
        historia = grupo(ana, "Historia");
    }

    // My topics lists the user's topics; a card opens the form with its topic, the button an empty one.
    @Test
    public void misTematicasListaYAbreElFormulario() {
        String algebra = tematica(mates, "Álgebra");
        tematica(historia, "Edad Media");
        MisTematicasActivity activity = misTematicas();
        RecyclerView lista = activity.findViewById(R.id.scrollableview);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
        // Álgebra is expected first in the list, ahead of Edad Media, the topic created second.
        assertEquals("Álgebra", texto(fila(lista, 0), R.id.nombre_tematica));

        fila(lista, 0).performClick();
        Intent abierto = shadowOf(activity).getNextStartedActivity();
        assertEquals(TematicaFormActivity.class.getName(), abierto.getComponent().getClassName());
        // A card hands the form both the topic's id and a parcelled copy holding its name and
        // group id.
        assertEquals(algebra, abierto.getStringExtra(TematicaFormActivity.TEMATICA_ID));
        Tematica tematica = abierto.getParcelableExtra(TematicaFormActivity.TEMATICA);
        assertEquals("Álgebra", tematica.getNombre());
        assertEquals(mates, tematica.getGrupoId());

        activity.findViewById(R.id.fabutton).performClick();
        Intent nuevo = shadowOf(activity).getNextStartedActivity();
        assertEquals(TematicaFormActivity.class.getName(), nuevo.getComponent().getClassName());
        // The floating button opens the same form with no topic extra, which it treats as a new
        // topic.
        assertFalse(nuevo.hasExtra(TematicaFormActivity.TEMATICA));
    }

    // The search keeps the topics whose name holds the text in any case; an empty one shows all.
    @Test
    public void buscarTematicasIgnoraMayusculas() {
        tematica(mates, "Álgebra");
        tematica(historia, "Edad Media");
        MisTematicasActivity activity = misTematicas();
        RecyclerView lista = activity.findViewById(R.id.scrollableview);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
        SearchView busqueda = busqueda(activity);

        // "media" matches "Edad Media" despite the capital M, so the match ignores case.
        busqueda.setQuery("media", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 1);
        assertEquals("Edad Media", texto(fila(lista, 0), R.id.nombre_tematica));

        // An empty query restores both topics instead of filtering everything out.
        busqueda.setQuery("", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
    }

    // A new topic is created (POST) in the group picked in the spinner, then My topics.
    @Test
    public void formularioCreaTematicaEnElGrupoElegido() throws Exception {
        // With no group to pick, saving only asks for one.
        app().setUsuario(signUp("Bea", "bea@example.com", "clave"));
        TematicaFormActivity sinGrupos = Robolectric.buildActivity(TematicaFormActivity.class,
                new Intent(app(), TematicaFormActivity.class)).setup().get();
        // The adapter is set once the groups have loaded, so waiting for it keeps the empty-user
        // check from running early.
        waitFor(() -> ((Spinner) sinGrupos.findViewById(R.id.spGrupo)).getAdapter() != null);
        guardar(sinGrupos);
        assertEquals("Es obligatorio escoger un grupo.", ShadowToast.getTextOfLatestToast());
        // Ana is set back before the second form is built, so that form loads her two groups.
        app().setUsuario(ana);

        TematicaFormActivity activity = Robolectric.buildActivity(TematicaFormActivity.class,
                new Intent(app(), TematicaFormActivity.class)).setup().get();
        Spinner grupos = activity.findViewById(R.id.spGrupo);
        waitFor(() -> grupos.getAdapter() != null);
        assertEquals(2, grupos.getCount());

        // Position 1 is Historia, so the new topic must end up there and not in Mates.
        grupos.setSelection(1);
        ((EditText) activity.findViewById(R.id.nombre_tematica)).setText("Edad Media");
        guardar(activity);
        Intent siguiente = esperarSiguiente(activity);

        assertEquals(MisTematicasActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(0, new JSONArray(api("GET", "tematicas/grupo/" + mates)).length());
        JSONArray enHistoria = new JSONArray(api("GET", "tematicas/grupo/" + historia));
        assertEquals(1, enHistoria.length());
        assertEquals("Edad Media", enHistoria.getJSONObject(0).getString("nombre"));
    }

    // An existing topic preselects its group in the spinner; saving renames it (PUT), then My topics.
    @Test
    public void formularioRenombraTematicaConSuGrupo() throws Exception {
        String id = tematica(historia, "Edad media");
        Tematica tematica = new Tematica();
        tematica.setId(id);
        tematica.setNombre("Edad media");
        tematica.setGrupoId(historia);
        Intent intent = new Intent(app(), TematicaFormActivity.class);
        intent.putExtra(TematicaFormActivity.TEMATICA_ID, id);
        intent.putExtra(TematicaFormActivity.TEMATICA, tematica);
        TematicaFormActivity activity = Robolectric.buildActivity(TematicaFormActivity.class, intent).setup().get();
        Spinner grupos = activity.findViewById(R.id.spGrupo);
        waitFor(() -> grupos.getAdapter() != null);
        // The parcelled topic's group id selects Historia at position 1 once the groups load.
        assertEquals(1, grupos.getSelectedItemPosition());
        EditText nombre = activity.findViewById(R.id.nombre_tematica);
        assertEquals("Edad media", nombre.getText().toString());

        nombre.setText("Edad Media");
        guardar(activity);
        Intent siguiente = esperarSiguiente(activity);

        assertEquals(MisTematicasActivity.class.getName(), siguiente.getComponent().getClassName());
        JSONArray todas = new JSONArray(api("GET", "tematicas/quizzer/" + ana.getId()));
        assertEquals(1, todas.length());
        assertEquals("Edad Media", todas.getJSONObject(0).getString("nombre"));
        // Renaming keeps the topic's group, and it updates the existing topic instead of adding
        // one.
        assertEquals(historia, todas.getJSONObject(0).getString("grupo_id"));
    }

    private static MisTematicasActivity misTematicas() {
        return Robolectric.buildActivity(MisTematicasActivity.class,
                new Intent(app(), MisTematicasActivity.class)).setup().get();
    }
}
