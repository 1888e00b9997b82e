/*
 * Robolectric tests of the phone's group screens, run against the backend. MisGruposActivity
 * lists, filters and opens groups, and GrupoFormActivity creates or renames a group, shows its
 * topics, and adds or removes participants. Each test signs up Ana as the current user, creates
 * data through the BackendTest API helpers, and drives the screen by clicks, text and menu
 * actions. It waits for asynchronous responses with waitFor, then checks both the views and the
 * backend's own records. recrear and guardar are package-level static helpers that simulate a
 * rotation and a tap on the save action.
 */
package org.calbetor.quickquizz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.toolbox.NetworkImageView;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GruposTest extends BackendTest {

    private Usuario ana;

    @Before
    public void conUsuario() {
        // Runs before each test; the screens read the current user from the application object.
        ana = signUp("Ana", "ana@example.com", "secreta");
        app().setUsuario(ana);
    }

    // My groups lists the user's groups; a card opens the form with its group, the button an empty one.
    @Test
    public void misGruposListaYAbreElFormulario() {
        // Matemáticas is created first and is expected in row 0. Its id is kept to check the extra
        // the card passes.
        String id = grupo(ana, "Matemáticas");
        grupo(ana, "Historia");
        MisGruposActivity activity = Robolectric.buildActivity(MisGruposActivity.class,
                new Intent(app(), MisGruposActivity.class)).setup().get();
        RecyclerView lista = activity.findViewById(R.id.scrollableview);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals("Matemáticas", texto(fila(lista, 0), R.id.nombre_grupo));
        // The participant count is "1" because the creator counts as the only participant of a new
        // group.
        assertEquals("1", texto(fila(lista, 0), R.id.numero_participantes));

        fila(lista, 0).performClick();
        Intent abierto = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrupoFormActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals(id, abierto.getStringExtra(GrupoFormActivity.GRUPO_ID));
        // A card passes the group both as its id and as a parcelable Grupo carrying the name.
        assertEquals("Matemáticas", ((Grupo) abierto.getParcelableExtra(GrupoFormActivity.GRUPO)).getNombre());

        activity.findViewById(R.id.fabutton).performClick();
        Intent nuevo = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrupoFormActivity.class.getName(), nuevo.getComponent().getClassName());
        // The floating button starts the form without a GRUPO extra, which is how a new group is
        // asked for.
        assertFalse(nuevo.hasExtra(GrupoFormActivity.GRUPO));

        // A rotation keeps the loaded groups.
        RecyclerView girada = recrear(activity).findViewById(R.id.scrollableview);
        // The count is read right after the rebuild, with no waitFor, so the two groups must be
        // there as soon as setup returns.
        assertEquals(2, girada.getAdapter().getItemCount());
    }

    // The search keeps the groups whose name holds the text in any case; an empty one shows all.
    @Test
    public void buscarGruposIgnoraMayusculas() {
        grupo(ana, "Matemáticas");
        grupo(ana, "Historia");
        MisGruposActivity activity = Robolectric.buildActivity(MisGruposActivity.class,
                new Intent(app(), MisGruposActivity.class)).setup().get();
        RecyclerView lista = activity.findViewById(R.id.scrollableview);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
        SearchView busqueda = busqueda(activity);

        // "HIST" in upper case still matches Historia. The false argument changes only the text
        // and does not submit the query.
        busqueda.setQuery("HIST", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 1);
        assertEquals("Historia", texto(fila(lista, 0), R.id.nombre_grupo));

        // Clearing the query brings back the full list.
        busqueda.setQuery("", false);
        waitFor(() -> lista.getAdapter().getItemCount() == 2);
    }

    // A new group is created (POST) with the user as its quizzer, then My groups; no participants yet.
    @Test
    public void formularioCreaGrupo() throws Exception {
        GrupoFormActivity activity = Robolectric.buildActivity(GrupoFormActivity.class,
                new Intent(app(), GrupoFormActivity.class)).setup().get();
        // A new group has no participants to add yet, so the email autocomplete is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.aCEmailParticipantes).getVisibility());

        ((EditText) activity.findViewById(R.id.nombre_grupo)).setText("Física");
        guardar(activity);
        // esperarSiguiente waits for the screen started once the save response arrives.
        Intent siguiente = esperarSiguiente(activity);

        assertEquals(MisGruposActivity.class.getName(), siguiente.getComponent().getClassName());
        // The backend's own list is checked, not just the screen.
        JSONArray grupos = new JSONArray(api("GET", "grupos/usuario/" + ana.getId()));
        assertEquals(1, grupos.length());
        assertEquals("Física", grupos.getJSONObject(0).getString("nombre"));
    }

    // An existing group shows its name and topics; saving renames it (PUT), then My groups.
    @Test
    public void formularioRenombraGrupoYMuestraSusTematicas() throws Exception {
        String id = grupo(ana, "Mates");
        tematica(id, "Álgebra");
        GrupoFormActivity activity = abrirGrupo(id, "Mates");
        LinearLayout tematicas = activity.findViewById(R.id.lLTematicas);
        // Each topic is shown as a TextView child of this layout.
        waitFor(() -> tematicas.getChildCount() == 1);
        assertEquals("Álgebra", ((TextView) tematicas.getChildAt(0)).getText().toString());
        // A rotation shows the topics and the participants again.
        GrupoFormActivity girada = recrear(activity);
        LinearLayout otraVez = girada.findViewById(R.id.lLTematicas);
        RecyclerView participantes = girada.findViewById(R.id.scrollableview);
        waitFor(() -> otraVez.getChildCount() == 1 && participantes.getAdapter().getItemCount() == 1);
        // The name field is read from the first activity, not the rebuilt one, and the rest of the
        // test goes on with that first activity.
        EditText nombre = activity.findViewById(R.id.nombre_grupo);
        assertEquals("Mates", nombre.getText().toString());

        nombre.setText("Matemáticas");
        guardar(activity);
        Intent siguiente = esperarSiguiente(activity);

        assertEquals(MisGruposActivity.class.getName(), siguiente.getComponent().getClassName());
        JSONArray grupos = new JSONArray(api("GET", "grupos/usuario/" + ana.getId()));
        assertEquals(1, grupos.length());
        assertEquals("Matemáticas", grupos.getJSONObject(0).getString("nombre"));
    }

    // A user picked in the email autocomplete joins the group; the delete icon removes them; the list reloads each time.
    @Test
    public void formularioAnyadeYQuitaParticipante() throws Exception {
        signUp("Bea", "bea@example.com", "clave");
        // Bea is signed up but not added to the group, so the list starts with Ana alone.
        String id = grupo(ana, "Mates");
        GrupoFormActivity activity = abrirGrupo(id, "Mates");
        RecyclerView participantes = activity.findViewById(R.id.scrollableview);
        waitFor(() -> participantes.getAdapter().getItemCount() == 1);
        AutoCompleteTextView email = activity.findViewById(R.id.aCEmailParticipantes);
        waitFor(() -> email.getAdapter() != null);

        email.setText("b");
        // Waits until the suggestions for "b" have loaded, two entries in this data.
        waitFor(() -> email.getAdapter().getCount() == 2);
        // sugerencia renders the matching suggestion row, and clicking it adds Bea to the group.
        sugerencia(email, "Bea").performClick();
        waitFor(() -> participantes.getAdapter().getItemCount() == 2);
        // After a pick, the email field is cleared.
        assertEquals("", email.getText().toString());
        assertEquals(2, new JSONArray(api("GET", "participantes/grupo/" + id)).length());

        assertEquals("Bea", texto(fila(participantes, 1), R.id.nombre_participante));
        // Row 1 is Bea; her delete icon removes her from the group.
        fila(participantes, 1).findViewById(R.id.icono_rechazar).performClick();
        waitFor(() -> participantes.getAdapter().getItemCount() == 1);
        assertEquals("Ana", texto(fila(participantes, 0), R.id.nombre_participante));
        JSONArray quedan = new JSONArray(api("GET", "participantes/grupo/" + id));
        assertEquals(1, quedan.length());
        // In the participants response, usuario_id is a nested user object, so its _id is
        // compared.
        assertEquals(ana.getId(), quedan.getJSONObject(0).getJSONObject("usuario_id").getString("_id"));
    }

    // The quizzer's row has no delete icon, a participant's has one.
    @Test
    public void elQuizzerNoTieneIconoDeBorrar() {
        Usuario bea = signUp("Bea", "bea@example.com", "clave");
        String id = grupo(ana, "Mates");
        // Bea joins directly through the API, with "ZP" as the profile key value.
        api("POST", "participante", "usuario_id", bea.getId(), "grupo_id", id, "perfil_clave", "ZP");
        GrupoFormActivity activity = abrirGrupo(id, "Mates");
        RecyclerView participantes = activity.findViewById(R.id.scrollableview);
        waitFor(() -> participantes.getAdapter().getItemCount() == 2);

        // Row 0 is Ana, the quizzer; the delete icon is hidden only on her row.
        assertEquals(View.GONE, fila(participantes, 0).findViewById(R.id.icono_rechazar).getVisibility());
        assertEquals(View.VISIBLE, fila(participantes, 1).findViewById(R.id.icono_rechazar).getVisibility());
    }

    // A row recycled for a participant without an avatar drops the previous picture.
    @Test
    public void filaRecicladaSinAvatar() {
        Usuario bea = signUp("Bea", "bea@example.com", "clave");
        // Posts Bea's email with an avatar URL to the Google route, so her row has an image URL to
        // show.
        api("POST", "usuario/google", "email", "bea@example.com", "name", "Bea",
                "avatar", "https://www.googleapis.com/standin/avatar/bea.png");
        RecyclerView participantes = abrirGrupo(grupo(ana, "Mates", bea), "Mates").findViewById(R.id.scrollableview);
        waitFor(() -> participantes.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder fila = participantes.getChildViewHolder(fila(participantes, 1));
        NetworkImageView avatar = fila.itemView.findViewById(R.id.avatar_participante);
        assertNotNull(avatar.getImageURL());
        // Rebinding Bea's holder to position 0, Ana with no avatar, must clear the URL rather than
        // keep Bea's.
        participantes.getAdapter().onBindViewHolder(fila, 0);
        assertNull(avatar.getImageURL());
    }

    // A save the backend refuses shows a toast and stays on the form.
    @Test
    public void guardarRechazadoSeQuedaEnElFormulario() {
        Usuario nadie = new Usuario();
        // A user id the backend does not know makes the save request fail.
        nadie.setId("000000000000000000000000");
        app().setUsuario(nadie);
        GrupoFormActivity activity = Robolectric.buildActivity(GrupoFormActivity.class,
                new Intent(app(), GrupoFormActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.nombre_grupo)).setText("Física");
        guardar(activity);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failure message comes from a toast.
        assertEquals("Error al conectar con el servidor web, intentalo más tarde.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No next screen is started, and the progress bar is hidden again after the failure.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    /**
     * Builds the same intent a card passes: the id, plus a Grupo holding only the id and name.
     */
    private GrupoFormActivity abrirGrupo(String id, String nombre) {
        Grupo grupo = new Grupo();
        grupo.setId(id);
        grupo.setNombre(nombre);
        Intent intent = new Intent(app(), GrupoFormActivity.class);
        intent.putExtra(GrupoFormActivity.GRUPO_ID, id);
        intent.putExtra(GrupoFormActivity.GRUPO, grupo);
        return Robolectric.buildActivity(GrupoFormActivity.class, intent).setup().get();
    }

    /** The activity as a configuration change rebuilds it from its saved state. */
    @SuppressWarnings("unchecked")
    static <T extends BaseActivity> T recrear(T activity) {
        // The activity's state is saved into a fresh Bundle. A new instance with the same intent
        // is then set up from that Bundle, as after a rotation. The cast is unchecked because
        // getClass is typed only to the bound.
        Bundle estado = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, estado);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(estado).get();
    }

    static void guardar(BaseActivity activity) {
        waitFor(() -> true);
        Toolbar toolbar = activity.findViewById(R.id.anim_toolbar);
        // Fires the toolbar item with the save_tematica id as if it were tapped; the group form
        // uses this same id for its save.
        toolbar.getMenu().performIdentifierAction(R.id.save_tematica, 0);
    }

    /**
     * Renders each suggestion with a throwaway parent and returns the first whose text equals
     * texto. Each row is expected to be a TextView, and an AssertionError naming the text is
     * thrown when none matches.
     */
    private static View sugerencia(AutoCompleteTextView campo, String texto) {
        ListAdapter adapter = campo.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View fila = adapter.getView(i, null, new FrameLayout(campo.getContext()));
            if (texto.equals(((TextView) fila).getText().toString())) {
                return fila;
            }
        }
        throw new AssertionError("no suggestion " + texto);
    }
}
