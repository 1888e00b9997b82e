/*
 * Runs a form screen for creating or editing a quiz group: it edits the group's name, shows the
 * group's themes as rows, lists its participants, and adds or removes participants. The field
 * grupo decides the mode: null means a new group, and a group from the intent or the saved state
 * means an edit. In edit mode onCreate fetches themes and all users over Volley and starts
 * TaskLoadParticipantes, which reports back through onParticipantesLoaded. Both adapters post add
 * and leave requests to one Handler, which sends them to the server and reloads participants when
 * they succeed. Saving sends a PUT for an existing group or a POST for a new one.
 */
package org.calbetor.quickquizz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.adapter.AutoCompleteParticipanteAdapter;
import org.calbetor.quickquizz.adapter.RVParticipanteAdapter;
import org.calbetor.quickquizz.callback.ParticipanteLoadedListener;
import org.calbetor.quickquizz.callback.TematicaLoadedListener;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.model.Participante;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.model.Usuario;
import org.calbetor.quickquizz.task.TaskLoadParticipantes;
import org.calbetor.quickquizz.util.QuickQuizzConstants;

/**
 * Acts as its own ParticipanteLoadedListener, so each participant reload started here ends in
 * onParticipantesLoaded and refills mAdapter.
 */
public class GrupoFormActivity extends BaseActivity implements TematicaLoadedListener, ParticipanteLoadedListener {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * The Volley callbacks are anonymous classes where this is not the activity, so they pass this
     * stored reference to TaskLoadParticipantes.
     */
    private ParticipanteLoadedListener loadedListener;
    ActionBar actionBar;

    /**
     * Kept for the same reason as loadedListener: the anonymous listeners and the Handler need the
     * activity as a Context.
     */
    Context context;


    /**
     * Intent extra keys; GRUPO_ID is also the Bundle key that the adapters put in their Handler
     * messages.
     */
    public static final String GRUPO = "grupo";
    public static final String GRUPO_ID = "grupoId";
    /**
     * onSaveInstanceState writes only STATE_GRUPO; the other two keys are only read in onCreate.
     */
    private static final String STATE_TEMATICAS = "state_tematicas";
    private static final String STATE_GRUPO = "state_grupo";
    private static final String STATE_PARTICIPANTES = "state_participantes";

    EditText etNombre;
    LinearLayout lLTematicas;
    AutoCompleteTextView autoTextView;


    private ArrayList<Participante> participantes = new ArrayList<>();
    /**
     * Replaced by the parsed server response in getTematicas.
     */
    private ArrayList<Tematica> tematicas = new ArrayList<>();
    /**
     * Filled by getUsuarios and handed to the autocomplete adapter as the list of users that can
     * be added.
     */
    private ArrayList<Usuario> usuarios = new ArrayList<>();

    /**
     * Null while a new group is being created; it then hides the autocomplete and makes save use
     * POST instead of PUT.
     */
    private Grupo grupo;

    private RecyclerView mRecyclerView;
    private RVParticipanteAdapter mAdapter;

    /**
     * Shared by the participant adapter and the autocomplete adapter, so every add or leave
     * request passes through one handleMessage.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupo_form);

        // applicationContext, progressBar, coordinatorLayout, usuario and mImageLoader are
        // inherited fields that this method and the request methods use.
        applicationContext = (QuickQuizzApplication) getApplicationContext();

        loadedListener = this;
        context = this;

        // Inicializar vistas básicas
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cLayout);

        progressBar.setVisibility(View.GONE);
        // Habilitar 'up'
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The signed-in user; gestionarGrupo sends its id as usuario_id, so it must be set before
        // saving.
        usuario = applicationContext.getUsuario();

        etNombre = (EditText) findViewById(R.id.nombre_grupo);
        lLTematicas = (LinearLayout) findViewById(R.id.lLTematicas);


        // Obtener la lista de participantes
        mRecyclerView = (RecyclerView) findViewById(R.id.scrollableview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // False because the participant count changes with every reload.
        mRecyclerView.setHasFixedSize(false);

        // Crear el manejador
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // msg.what picks the action, and the Bundle carries the "usuarioId" and GRUPO_ID
                // strings that the requests need.
                switch (msg.what) {
                    // Añadir participante al grupo
                    case AutoCompleteParticipanteAdapter.ANYADIR_AL_GRUPO:
                    {
                        L.m(String.format("Id de grupo: %s", data.getString(GRUPO_ID)));
                        // Limpiar el EditText
                        autoTextView.setText("");
                        autoTextView.clearFocus();

                        //Obtener el servicio que administra la disposicion del teclado
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        //Ocultar el teclado
                        inputManager.hideSoftInputFromWindow(autoTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // The ids come as strings from the message Bundle; on success
                        // anyadirAlGrupo reloads the participant list.
                        anyadirAlGrupo(Endpoints.getRequestAnyadirAlGrupo(), data.getString("usuarioId"), data.getString(GRUPO_ID));
                        break;
                    }
                    // Dejar el grupo
                    case RVParticipanteAdapter.SALIR_GRUPO:
                    {
                        L.m(String.format("Id de grupo: %s", data.getString(GRUPO_ID)));
                        // On success dejarGrupo shows a Snackbar and reloads the participants of
                        // the same group.
                        dejarGrupo(Endpoints.getRequestDejarGrupo(), data.getString("usuarioId"), data.getString(GRUPO_ID));
                        break;
                    }
                    default:
                        L.m( "Warn: mensaje desconocido");
                        break;
                }
            }
        };
        // The handler is passed in so that participant rows can post SALIR_GRUPO messages.
        mAdapter = new RVParticipanteAdapter(this, mImageLoader, handler);
        setParticipante(mRecyclerView, mAdapter );

        // Obtener los parametros pasados a la Activity
        if (savedInstanceState != null ){
            // On re-creation grupo comes from the bundle, and themes and participants are fetched
            // again from the server by the group's id.
            tematicas = savedInstanceState.getParcelableArrayList(STATE_TEMATICAS);
            grupo = savedInstanceState.getParcelable(STATE_GRUPO);
            participantes = savedInstanceState.getParcelableArrayList(STATE_PARTICIPANTES);
            // Temáticas and participants are not in the bundle, so they are loaded again.
            if (grupo != null) {
                getTematicas();
                new TaskLoadParticipantes(this, applicationContext, grupo.getId()).execute();
            }
        } else {
            // The GRUPO_ID extra starts a participant load on its own, apart from the GRUPO extra;
            // a caller may send either or both.
            if (getIntent().hasExtra(GRUPO_ID) ){

                String grupoId = getIntent().getExtras().getString(GRUPO_ID);
                TaskLoadParticipantes task = new TaskLoadParticipantes(this, applicationContext, grupoId);
                task.execute();
            }
            // Only a group passed as a Parcelable fills the name field and loads its themes.
            if (getIntent().hasExtra(GRUPO)) {
                grupo = getIntent().getExtras().getParcelable(GRUPO);
                if (grupo != null) {
                    etNombre.setText(grupo.getNombre());
                    getTematicas();
                }
            }
        }

        // Inicializar el autocompletetextview
        autoTextView = (AutoCompleteTextView) findViewById(R.id.aCEmailParticipantes);
        // getUsuarios reads grupo.getId() for the adapter, so it only runs when a group exists.
        if (grupo != null) {
            getUsuarios();
        } else {
            // Cuando grupo == null: Estas creando un grupo:
            // No tienes un grupo_id todavía para anyadir participantes así que no puedes hacerlo.
            autoTextView.setVisibility(View.GONE);
        }

    }


    /**
     * Only the group is stored; the name the user typed is kept by the view hierarchy state saved
     * by super.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Guardar el grupo actual
        savedInstanceState.putParcelable(STATE_GRUPO, grupo);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grupo_form, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItem = item.getItemId();
        boolean ret;

        switch (menuItem) {

            case android.R.id.home:
                // Finish the activity and go back to its parent
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            // Example: for an existing group with id "7" the URL is the update endpoint followed
            // by "7" and the method is PUT; without a group it is a POST to the insert endpoint.
            // In both cases the name is read from etNombre at the moment of the tap.
            case R.id.save_tematica:
                if (grupo != null) {
                    String  url = String.format("%s%s", Endpoints.getRequestUpdateGrupo(), grupo.getId());
                    gestionarGrupo( url, etNombre.getText().toString(), Request.Method.PUT);
                } else {
                    String  url = Endpoints.getRequestInsertGrupo();
                    gestionarGrupo( url, etNombre.getText().toString(), Request.Method.POST);
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onTematicasLoaded(ArrayList<Tematica> listTematicas) {

    }

    /**
     * Finishing in onStop means that any time the screen leaves the foreground, such as after
     * starting MisGruposActivity on save or going to the background, the activity ends and Back
     * cannot return to it.
     */
    @Override
    public void onStop() {
        super.onStop();

        finish();
    }

    /**
     * Sends a form-encoded StringRequest with the given method. On success it shows a Snackbar,
     * opens MisGruposActivity and reports the connection finished; on failure it passes the Volley
     * message to onConnectionFailed.
     */
    private void gestionarGrupo(String url, final String nombre, final int requestMethod) {

        StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>()   {
            @Override
            public void onResponse(String response) {

                Snackbar.make(coordinatorLayout, R.string.snackbar_grupo_guardado,
                        Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(context, MisGruposActivity.class);
                startActivity(intent);
                onConnectionFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.m("Problemas de conexión con el servidor: " + error.getMessage());
                onConnectionFailed(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();


                params.put("nombre", nombre);
                params.put("usuario_id", usuario.getId());

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }


        };
        addToQueue(stringRequest);
    }

    /**
     * Replaces the adapter's whole list with each result, so a reload after an add or a leave
     * shows the server's current members.
     */
    @Override
    public void onParticipantesLoaded(ArrayList<Participante> listParticipantes) {
        mAdapter.setParticipantes(listParticipantes);
    }


    /**
     * Requires a non-null grupo, because the URL is the themes-by-group endpoint followed by
     * grupo.getId(). Each theme in the response is added as a new TextView row under lLTematicas.
     */
    public void getTematicas() {

        String  url = Endpoints.getRequestUrlGetTematicaByGrupo() + grupo.getId();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest (Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty array skips the loop below, but onConnectionFinished is still
                        // called.
                        tematicas =  Parser.parseTematicasJSON(response);

                        if (tematicas.size() > 0 ) {
                            for (Tematica tematica : tematicas){
                                // Crear un nuevo TextView que se agregará a la lista de temáticas
                                TextView tVTematica = new TextView(context);
                                // Turns dp sizes into pixels: with a density of 2.0 the row is 96
                                // px high, with a 144 px left margin and a 32 px right margin.
                                float scale = context.getResources().getDisplayMetrics().density;
                                // Definir los márgenes y los gravedades para los LayoutParams.
                                int height = (int) (48 * scale);
                                int marginLeft = (int) (72 * scale);
                                int marginRight = (int) (16 * scale);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                lp.setMargins(marginLeft, 0, marginRight, 0);
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                // Definir el nombre de la tématica en el TextView
                                tVTematica.setText(tematica.getNombre());

                                // Añadir el nuevo TextView al linear layout, y definir el layout parameter
                                lLTematicas.addView(tVTematica, lp);
                            }
                        }
                        // Notificar al servicio que se terminó de ejecutar la consulta
                        onConnectionFinished();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Tratar los errores
                L.m("That didn't work!");
                onConnectionFailed(error.getMessage());
            }
        }

        );

        // Añadir la consulta a la cola.
        addToQueue(jsonArrayRequest);

    }

    /**
     * Fetches every user to back the autocomplete. The adapter it builds holds grupo's id and the
     * handler, so picking a user posts ANYADIR_AL_GRUPO carrying this group's id.
     */
    public void getUsuarios() {

        String  url = Endpoints.getRequestUrlGetUsuarios();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest (Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        usuarios =  Parser.parseUsuariosJSON(response);
                        // Pasar el listener que escuchará los cambios en el grupo
                        AutoCompleteParticipanteAdapter adapter = new AutoCompleteParticipanteAdapter(context, usuarios,
                                grupo.getId(), handler);
                        autoTextView.setAdapter(adapter);

                        // Notificar al servicio que se terminó de ejecutar la consulta
                        onConnectionFinished();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Tratar los errores
                L.m("That didn't work!");
                onConnectionFailed(error.getMessage());
            }
        }

        );

        // Añadir la consulta a la cola.
        addToQueue(jsonArrayRequest);

    }

    /**
     * Issues a DELETE with both ids in the path: with grupoId "7" and usuarioId "12" the URL
     * becomes the given url followed by "7/12". On success it shows a Snackbar and reloads the
     * participants.
     */
    private void dejarGrupo(String url, final String usuarioId, final String grupoId) {

        StringRequest stringRequest = new StringRequest(Request.Method.DELETE,
            String.format("%s%s/%s", url, grupoId, usuarioId), new Response.Listener<String>()   {
            @Override
            public void onResponse(String response) {

                Snackbar.make(coordinatorLayout, "Grupo abandonado",
                        Snackbar.LENGTH_SHORT).show();

                // Recargar el Grupo
                TaskLoadParticipantes task = new TaskLoadParticipantes(loadedListener, applicationContext, grupoId);
                task.execute();

                onConnectionFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.m("Problemas de conexión con el servidor: " + error.getMessage());
                onConnectionFailed(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Sends usuario_id again as a form parameter beside the path.
                params.put("usuario_id", usuarioId);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }


        };
        addToQueue(stringRequest);
    }

    /**
     * POSTs the membership to a fixed URL, with both ids in the form body. Unlike leaving, success
     * shows no Snackbar and only reloads the participants.
     */
    private void anyadirAlGrupo(String url, final String usuarioId, final String grupoId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>()   {
            @Override
            public void onResponse(String response) {
                // Recargar el Grupo
                TaskLoadParticipantes task = new TaskLoadParticipantes(loadedListener, applicationContext, grupoId);
                task.execute();

                onConnectionFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.m("Problemas de conexión con el servidor: " + error.getMessage());
                onConnectionFailed(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("usuario_id", usuarioId);
                params.put("grupo_id", grupoId);
                // Fixed profile key from QuickQuizzConstants, sent with every added participant.
                params.put("perfil_clave", QuickQuizzConstants.USUARIO_ZAPPY);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }


        };
        addToQueue(stringRequest);
    }

}
