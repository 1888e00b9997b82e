/*
 * Shows the signed-in user's own questions in a RecyclerView and turns the card actions that the
 * adapter posts as Handler messages into Volley requests. The list comes from TaskLoadMisPreguntas
 * through onPreguntasLoaded. It is kept in the preguntas field so it survives recreation, and it
 * is handed to the adapter, which also filters it by the toolbar search text. Publish and close
 * send a PUT and then reload the whole list; delete sends a DELETE and drops one card locally.
 * Every request goes through BaseActivity.addToQueue, so the progress bar shows until the response
 * or the error hides it.
 */
package org.calbetor.quickquizz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.adapter.RVMisPreguntasAdapter;
import org.calbetor.quickquizz.callback.PreguntaLoadedListener;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.task.TaskLoadMisPreguntas;

/**
 * Preguntas del propio usuario. Filtra con la búsqueda del toolbar y atiende las acciones de las
 * tarjetas (publicar, cerrar, editar, eliminar) que el adapter manda al handler. Se cierra cuando
 * deja de estar visible, así el formulario no la apila dos veces al guardar.
 */
public class MisPreguntasActivity extends BaseActivity implements PreguntaLoadedListener, SearchView.OnQueryTextListener {

    /**
     * Bundle key under which onSaveInstanceState stores the list and onCreate reads it back.
     */
    private static final String STATE_PREGUNTAS = "state_preguntas";
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    ActionBar actionBar;
    NavigationView navigationView;
    FloatingActionButton fAButton;
    private RecyclerView mRecyclerView;
    private RVMisPreguntasAdapter mAdapter;
    /**
     * Last list received or restored; it starts empty rather than null because onSaveInstanceState
     * writes it as it is.
     */
    private ArrayList<Pregunta> preguntas = new ArrayList<Pregunta>();
    /**
     * La actividad, para las respuestas de Volley, donde "this" es el listener.
     */
    private PreguntaLoadedListener loadedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_mis_grupos layout is reused here, so it must hold every id looked up below:
        // navigation_drawer_layout, anim_toolbar, collapsing_toolbar, progressBar1,
        // scrollableview, navigation_view and fabutton.
        setContentView(R.layout.activity_mis_grupos);
        loadedListener = this;
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        // usuario and textEmail are read before setupNavigationDrawerContent runs further down; it
        // fills the drawer header from them and uses textEmail as the email when there is no user.
        usuario = applicationContext.getUsuario();
        textEmail = applicationContext.getEmail();
        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getResources().getString(R.string.title_activity_mis_preguntas));
        actionBar = getSupportActionBar();
        // The up arrow is replaced by a menu icon, and onOptionsItemSelected opens the drawer for
        // android.R.id.home instead of navigating up.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Hidden until addToQueue shows it; it must be assigned before any card action queues a
        // request, because addToQueue and the completion callbacks use it.
        progressBar.setVisibility(View.GONE);
        // Inicializamos Recyclerview y el Adapter
        mRecyclerView = (RecyclerView) findViewById(R.id.scrollableview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);
        // Inflated without a parent and handed to the adapter as its header view.
        final View headerview = LayoutInflater.from(MisPreguntasActivity.this).inflate(R.layout.recycler_header, null);
        // Acciones de las tarjetas, con los códigos de RVMisPreguntasAdapter
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The Handler is created in onCreate, so it is bound to the main thread and
                // handleMessage may touch views directly. Each message carries its data in a
                // Bundle: publish and close read only the id string, while edit and delete read
                // the Parcelable question.
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case RVMisPreguntasAdapter.PUBLICAR_PREGUNTA:
                        L.m(String.format("Publicar pregunta %s", bundle.getString("preguntaId")));
                        // The id is appended directly to the endpoint string, with no separator
                        // added here. The position is -1 because only the DELETE branch of
                        // gestionarPregunta uses it; for a PUT the list is reloaded instead.
                        gestionarPregunta(Request.Method.PUT,
                                Endpoints.getRequestPublicarPregunta() + bundle.getString("preguntaId"),
                                "Pregunta publicada", -1);
                        break;
                    case RVMisPreguntasAdapter.CERRAR_PREGUNTA:
                        L.m(String.format("Cerrar pregunta %s", bundle.getString("preguntaId")));
                        gestionarPregunta(Request.Method.PUT,
                                Endpoints.getRequestCerrarPregunta() + bundle.getString("preguntaId"),
                                "Pregunta cerrada", -1);
                        break;
                    case RVMisPreguntasAdapter.EDITAR_PREGUNTA: {
                        Pregunta pregunta = bundle.getParcelable("pregunta");
                        // Sending PREGUNTA_ID and PREGUNTA is what separates editing from the
                        // empty form that the floating button opens.
                        Intent intent = new Intent(MisPreguntasActivity.this, PreguntaFormActivity.class);
                        intent.putExtra(PreguntaFormActivity.PREGUNTA_ID, pregunta.getId());
                        intent.putExtra(PreguntaFormActivity.PREGUNTA, pregunta);
                        startActivity(intent);
                        break;
                    }
                    case RVMisPreguntasAdapter.ELIMINAR_PREGUNTA: {
                        // The adapter also sends the card position, which gestionarPregunta uses
                        // after a successful DELETE to remove that card without reloading.
                        Pregunta pregunta = bundle.getParcelable("pregunta");
                        gestionarPregunta(Request.Method.DELETE,
                                Endpoints.getRequestEliminarPregunta() + pregunta.getId(),
                                "Pregunta eliminada", bundle.getInt("position"));
                        break;
                    }
                    default:
                        L.m("Warn: mensaje desconocido");
                }
            }
        };

        // mImageLoader is set in BaseActivity.onCreate, so super.onCreate must run before this
        // line.
        mAdapter = new RVMisPreguntasAdapter(MisPreguntasActivity.this, headerview, mImageLoader, handler);
        setPreguntasWithHeader(mRecyclerView, mAdapter);
        if (savedInstanceState != null) { // Comprobamos si la aplicacion se ha reiniciado por algun configChange
            // After recreation the saved list is used and no network load starts.
            preguntas = savedInstanceState.getParcelableArrayList(STATE_PREGUNTAS);
        } else {
            // The task gets this activity as its PreguntaLoadedListener; until a list reaches
            // onPreguntasLoaded, the adapter shows the empty list set below.
            if (preguntas.isEmpty()) {
                // Recuperamos las preguntas del usuario de la web
                new TaskLoadMisPreguntas(MisPreguntasActivity.this, applicationContext).execute();
            }
        }
        // Runs on both paths; when a load is pending it sets the empty list, which
        // onPreguntasLoaded replaces later.
        mAdapter.setPreguntas(preguntas);
        // Cargamos el layout del NavigationDrawer
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            // Called after usuario and textEmail are set so that the header shows them; the
            // listener it installs opens the other screens from the drawer.
            setupNavigationDrawerContent(navigationView, MisPreguntasActivity.this);
        }
        fAButton = (FloatingActionButton) findViewById(R.id.fabutton);
        fAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formulario vacío: crea una pregunta nueva.
                Intent intent = new Intent(MisPreguntasActivity.this, PreguntaFormActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        // Saves the list kept by onPreguntasLoaded so that onCreate can restore it without a new
        // request.
        savedInstance.putParcelableArrayList(STATE_PREGUNTAS, preguntas);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu añadiendo las acciones al toolbar si existe
        getMenuInflater().inflate(R.menu.menu_mis_grupos, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) item.getActionView();
        // The search item's action view may be missing; in that case search is left unwired.
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                resultado = true;
                break;
            default:
                resultado = super.onOptionsItemSelected(item);
                break;
        }
        return resultado;
    }

    @Override
    public void onPreguntasLoaded(ArrayList<Pregunta> listPreguntas) {
        // Keeps the list for onSaveInstanceState and hands the same list to the adapter; it runs
        // after the first load and after each publish or close.
        preguntas = listPreguntas;
        mAdapter.setPreguntas(listPreguntas);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing more because onQueryTextChange already filters on every
        // keystroke; returning true tells the SearchView that the event is handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     * Publica o cierra (PUT) o elimina (DELETE) la pregunta; el id va en la url. Tras publicar o
     * cerrar se recarga la lista; al eliminar se quita la tarjeta de la posición dada.
     */
    private void gestionarPregunta(final int method, String url, final String mensaje, final int position) {
        // The body of the success response is ignored; only the method decides what happens next.
        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The Snackbar is anchored to the RecyclerView and shows the text the
                        // handler passed, such as Pregunta eliminada.
                        Snackbar.make(mRecyclerView, mensaje, Snackbar.LENGTH_SHORT).show();
                        onConnectionFinished();
                        if (method == Request.Method.DELETE) {
                            // position is the card index the adapter reported for the delete; PUT
                            // calls pass -1, which never reaches this branch.
                            mAdapter.remove(position);
                        } else {
                            // Actualizamos las preguntas
                            new TaskLoadMisPreguntas(loadedListener, applicationContext).execute();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // volleyError.getMessage() can be null for HTTP errors, and
                        // onConnectionFailed then shows its default text.
                        L.m("Problemas de conexión con el servidor: " + volleyError.getMessage());
                        onConnectionFailed(volleyError.getMessage());
                    }
                });
        // Shows the progress bar and queues the request; one of the two listeners above hides the
        // bar again.
        addToQueue(stringRequest);
    }

    // Cerramos la actividad cuando deja de estar visible
    @Override
    public void onStop() {
        // super.onStop runs first, so BaseActivity removes the data listener and disconnects the
        // Wearable client before the activity finishes.
        super.onStop();
        finish();
    }
}
