/*
 * Shows the signed-in user's questions in a searchable RecyclerView under a collapsing toolbar
 * with a navigation drawer, and sends each answer action to the server. onCreate reads the user
 * from the application object; if there is none, it builds one from the Google profile JSON and
 * registers it with a POST, and the reply replaces the stored user and starts a fresh question
 * load. The adapter reports checkbox, radio, confirm and leave-group events to a Handler, and each
 * event becomes a Volley request queued through addToQueue. Confirming or leaving reloads
 * questions through TaskLoadPreguntas, which calls onPreguntasLoaded to refill the adapter.
 */
package org.calbetor.quickquizz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.adapter.RVPreguntaAdapter;
import org.calbetor.quickquizz.callback.PreguntaLoadedListener;
import org.calbetor.quickquizz.extras.DateUtils;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.GoogleAccount;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Usuario;
import org.calbetor.quickquizz.task.TaskLoadPreguntas;

/**
 * Serves as the PreguntaLoadedListener that TaskLoadPreguntas reports to, and as the query
 * listener of the toolbar SearchView, whose text filters the adapter.
 */
public class MainActivity extends BaseActivity implements PreguntaLoadedListener, SearchView.OnQueryTextListener {


    private static final String TAG = MainActivity.class.getSimpleName();
    ActionBar actionBar;
    Toolbar toolbar;
    NavigationView navigationView;
    /**
     * User parsed from the sign-up reply; it stays null until registrarGoogleAccount gets a
     * parseable response.
     */
    Usuario usuarioServer;
    // Habilitamos la salida de la aplicacion pulsando dos veces atras
    private boolean backPulsado = false;
    /**
     * A new Timer is created on each first back press and is cancelled either by the second press
     * or by its own task when it runs.
     */
    Timer backTimer;
    BackTimerTask backTimerTask;
    /**
     * Bundle key under which onSaveInstanceState stores the adapter's question list and onCreate
     * reads it back after a configuration change.
     */
    private static final String STATE_PREGUNTA = "state_pregunta";
    private RecyclerView mRecyclerView;
    private RVPreguntaAdapter mAdapter;
    /**
     * Starts empty and is replaced only from saved state, so a fresh start always finds it empty
     * and launches the load task.
     */
    private ArrayList<Pregunta> preguntas = new ArrayList<Pregunta>();
    /**
     * Google profile JSON from the application; when it is null, loadUsuarioGoogle does nothing
     * and no registration is sent.
     */
    JSONObject profileData;

    private static final String WEAR_LEER_PREGUNTAS = "/leer_preguntas";
    private static final String MOSTRAR_ESTADISTICAS = "/mostrar_estadisticas";

    /**
     * Holds this activity so the anonymous Volley listeners can pass it to TaskLoadPreguntas,
     * where a plain this would refer to the listener object.
     */
    private PreguntaLoadedListener loadedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadedListener = this;
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        // Obtenemos el email del usuario pasado en el intent
        Intent intent = getIntent();
        //inicializando la barra de navegacion tipo material design
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        // Cogemos los datos del usuario de Google
        profileData = applicationContext.getProfileData();

        // The email stored in the application wins; the intent extra "email_id" is read only when
        // the application has none.
        textEmail = applicationContext.getEmail();
        if (textEmail == null) {
            if (intent.hasExtra("email_id")) {
                textEmail = intent.getStringExtra("email_id");
            }
        }
        usuario = applicationContext.getUsuario();
        // Looked up before the user check because the Snackbar in that branch and the request
        // callbacks all draw on this layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cLayout);
        // With no stored user, one is built from the profile and stored at once, and registration
        // starts in the background; the Snackbar names the email even when no profile was
        // available.
        if (usuario == null) {
            loadUsuarioGoogle(profileData);
            String cadena = String.format("%s %s", getResources().
                    getString(R.string.snackbar_usuario_conectado), textEmail);
            Snackbar.make(coordinatorLayout, cadena, Snackbar.LENGTH_LONG).show();
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getResources().getString(R.string.title_activity_main));
        actionBar = getSupportActionBar();
        // The home button shows a menu icon, and onOptionsItemSelected opens the drawer when it is
        // pressed.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Inicializamos Recyclerview y el Adapter
        mRecyclerView = (RecyclerView) findViewById(R.id.scrollableview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);
        // Agregamos Header al RecyclerView
        final View headerview = LayoutInflater.from(MainActivity.this).inflate(R.layout.recycler_header, null);
        // Creamos un handler para la comunicación entre las tareas de gestionar el caso en el que se selecciona una respuesta
        // y las tareas de la BD en segundo plano
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Caso en el que se seleccionado una respuesta
                    case RVPreguntaAdapter.CHECKED_CHECKBOX:
                        L.m(String.format("El usuario %s ha seleccionado la respuesta %s de la pregunta %s",
                                usuario.getId(), bundle.getString("respuesta"), bundle.getString("pregunta")));
                        gestionarRespuestaParticipante(
                                Endpoints.getRequestInsertMultiRespuestasParticipante(),
                                usuario.getId(),
                                bundle.getString("respuesta"),
                                bundle.getString("pregunta"),
                                bundle.getString("grupoId"));
                        break;
                    // Caso en el que se desmarca una respuesta
                    case RVPreguntaAdapter.UNCHECKED_CHECKBOX:
                        L.m(String.format("El usuario %s ha deseleccionado la respuesta %s de la pregunta %s",
                                usuario.getId(), bundle.getString("respuesta"), bundle.getString("pregunta")));
                        gestionarRespuestaParticipante(
                                Endpoints.getRequestDeleteMultiRespuestasParticipante(),
                                usuario.getId(),
                                bundle.getString("respuesta"),
                                bundle.getString("pregunta"),
                                bundle.getString("grupoId"));
                        break;
                    // Caso en el que se selecciona una respuesta de una pregunta de respuesta unica
                    case RVPreguntaAdapter.CHECKED_RADIO:
                        L.m(String.format("El usuario %s ha seleccionado la respuesta %s de la pregunta %s, limpiamos las respuetas anteriores e insertamos la nueva",
                                usuario.getId(), bundle.getString("respuesta"), bundle.getString("pregunta")));
                        gestionarRespuestaParticipante(
                                Endpoints.getRequestInsertMonoRespuestasParticipante(),
                                usuario.getId(),
                                bundle.getString("respuesta"),
                                bundle.getString("pregunta"),
                                bundle.getString("grupoId"));
                        break;
                    // Caso en el que se confirman las respuestas
                    case RVPreguntaAdapter.CONFIRM_PREGUNTA:
                        ArrayList<String> idRespuestas = bundle.getStringArrayList("respuestas");
                        // One PUT is sent per answer id and each success reloads the questions, so
                        // confirming three answers sends three requests and runs three reloads.
                        for (String idRes : idRespuestas) {
                            confirmarPreguntaParticipante(Endpoints.confirmRespuestaParticipante(), idRes, bundle.getString("grupoId"));
                        }
                        break;
                    // Caso en el que se abandona el grupo
                    case RVPreguntaAdapter.SALIR_GRUPO:
                        L.m(String.format("Id de grupo: %s", bundle.getString("grupoId")));
                        // Leaving sends a DELETE whose URL carries the group and user ids.
                        dejarGrupo(Endpoints.getRequestDejarGrupo(), usuario.getId(), bundle.getString("grupoId"));
                        break;
                    // Any other message code is only logged.
                    default:
                        L.m("Warn: mensaje desconocido");
                }
            }
        };

        // The adapter gets the header view, the shared image loader and the Handler it posts
        // answer events to.
        mAdapter = new RVPreguntaAdapter(MainActivity.this, headerview, mImageLoader,
                handler);
        setPreguntasWithHeader(mRecyclerView, mAdapter);
        // A restored list skips the network load entirely.
        if (savedInstanceState != null) { // Comprobamos si la aplicacion se ha reiniciado por algun configChange
            preguntas = savedInstanceState.getParcelableArrayList(STATE_PREGUNTA);
        } else {
            if (preguntas.isEmpty()) {
                // Recuperamos las preguntas de la web
                new TaskLoadPreguntas(MainActivity.this, applicationContext).execute();
            }
        }
        // On a fresh start this hands the adapter an empty list; the running task fills it later
        // through onPreguntasLoaded.
        mAdapter.setPreguntas(preguntas);
        // Cargamos el layout del NavigationDrawer
        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView, MainActivity.this);
        }
        // The check runs after all setup, so without valid Play Services the activity is built and
        // then finished at once.
        if (comprobarGooglePlayServices(MainActivity.this)) {
            L.m("Se ha encontrado un Google Play Services valido");
        } else {
            L.m("No se ha encontrado un Google Play Services valido");
            finish();
        }
    }

    /**
     * Copies "picture", "name" and "id" into the Google account only when the profile has them,
     * while email and token come from the activity and application. The user is stored in the
     * application before registering, so it exists even if the server call fails; a JSONException
     * stops before both steps.
     */
    private void loadUsuarioGoogle(JSONObject profileData) {
        if (profileData != null) {
            try {
                Usuario u = new Usuario();
                GoogleAccount g = new GoogleAccount();
                if (profileData.has("picture")) {
                    g.setAvatar(profileData.getString("picture"));
                }
                if (profileData.has("name")) {
                    g.setName(profileData.getString("name"));
                }
                if (profileData.has("id")) {
                    g.setId(profileData.getString("id"));
                }
                g.setEmail(textEmail);
                g.setToken(applicationContext.getTokenGoogle());
                u.setGoogle(g);
                applicationContext.setUsuario(u);
                registrarGoogleAccount(u);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        // Saves the adapter's list rather than the preguntas field, because loaded questions reach
        // only the adapter through onPreguntasLoaded.
        savedInstance.putParcelableArrayList(STATE_PREGUNTA, mAdapter.getPreguntas());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu añadiendo las acciones al toolbar si existe
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) item.getActionView();
        // Without an action view the search item does nothing, since no listener gets attached.
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        switch (item.getItemId()) {
            // The home icon opens the drawer from the start edge and consumes the event.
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
    public void onPreguntasLoaded(final ArrayList<Pregunta> listPreguntas) {
        // Only the adapter is refilled; the preguntas field keeps its old contents.
        mAdapter.setPreguntas(listPreguntas);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is consumed without further work, since filtering already follows every text
        // change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change reruns the adapter filter with the full current query.
        mAdapter.getFilter().filter(newText);
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the normal back action never runs and leaving happens only
        // through the double press. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press inside the window cancels the pending reset and finishes the
            // activity.
            if (backPulsado) {
                Log.d(TAG, "He pulsado para atrás de nuevo en menos de dos segundos.");
                backTimer.cancel();
                finish();
            } else {
                Log.d(TAG, "He pulsado para atrás");
                // Example: a press at 0 s sets the flag and schedules the reset at 2000 ms; a
                // press at 1.5 s finishes, while a press at 2.5 s finds the flag cleared and
                // starts a new window.
                backTimer = new Timer();
                backTimerTask = new BackTimerTask();
                backPulsado = true;
                Toast.makeText(this, "Pulsa dos veces atras para salir", Toast.LENGTH_SHORT).show();
                backTimer.schedule(backTimerTask, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Tarea que tras 2 segundos anula la pulsación previa de atrás
    class BackTimerTask extends TimerTask {
        @Override
        public void run() {
            backPulsado = false;
            // Cancelling ends this Timer's thread after the reset; the next first press makes a
            // fresh Timer.
            backTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On every pause this activity is removed as a Wearable data listener and the client is
        // disconnected; onResume only rechecks Play Services.
        Wearable.DataApi.removeListener(apiClient, this);
        // Y finalmente, desconectamos la API
        apiClient.disconnect();
    }

    /**
     * Registers the Google account with a form POST. On a valid reply the server's Usuario
     * replaces the local one, its questions are loaded and the drawer is rebuilt. A reply that is
     * not valid JSON is reported as a connection failure, and a null result only shows a Toast.
     */
    private void registrarGoogleAccount(final Usuario usuario) {
        String url = Endpoints.getRequestSignUpGoogle();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // A reply that is not a JSON object throws here and skips both the
                            // user update and onConnectionFinished.
                            usuarioServer = Parser.parseUsuarioJSON(new JSONObject(s));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onConnectionFailed(e.getMessage());
                            return;
                        }
                        if (usuarioServer != null) {
                            applicationContext.setUsuario(usuarioServer);
                            // The questions are reloaded for the server's user through
                            // loadedListener, since this inside the listener is not the activity.
                            new TaskLoadPreguntas(loadedListener, applicationContext).execute();
                            if (navigationView != null) {
                                // The drawer is rebuilt so it reflects the user just stored in the
                                // application.
                                setupNavigationDrawerContent(navigationView, MainActivity.this);
                            }
                            Snackbar.make(coordinatorLayout, "Cuenta de usuario sincronizada", Snackbar.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Problemas de sincronización del usuario", Toast.LENGTH_SHORT).show();
                        }
                        // Called after both the success and the null branch, but never after a
                        // parse failure, which reports onConnectionFailed instead.
                        onConnectionFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.m("Problemas de conexión con el servidor: " + volleyError.getMessage());
                        onConnectionFailed(volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Reads the Usuario passed in, not the stored one, so the form matches the account
                // built by loadUsuarioGoogle.
                params.put("id", usuario.getGoogle().getId());
                params.put("avatar", usuario.getGoogle().getAvatar());
                params.put("name", usuario.getGoogle().getName());
                params.put("token", usuario.getGoogle().getToken());
                params.put("email", usuario.getGoogle().getEmail());
                // A profile without picture, name or id leaves that field out of the form.
                params.values().removeAll(Collections.singleton(null));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Form encoding matches the key-value pairs that getParams returns.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        addToQueue(stringRequest);
    }

    /**
     * Shared by the multi insert, multi delete and single insert cases, which differ only in url;
     * the reply body is ignored and only a Snackbar confirms success.
     */
    private void gestionarRespuestaParticipante(String url, final String idUsuario,
                                                final String idRespuesta, final String idPregunta, final String grupoId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Snackbar.make(coordinatorLayout, "Respuesta registrada", Snackbar.LENGTH_SHORT).show();
                        onConnectionFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.m("Problemas de conexión con el servidor: " + volleyError.getMessage());
                        onConnectionFailed(volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The timestamp is taken when Volley builds the request body, not when the answer
                // was tapped; date and hour are formatted by DateUtils.
                final Calendar cal = Calendar.getInstance();
                params.put("fechaRespuesta", DateUtils.dateSinHourToString(cal.getTime()));
                params.put("horaRespuesta", String.valueOf(DateUtils.calendarHourInSeconds(cal)));
                params.put("pregunta", idPregunta);
                params.put("respuesta", idRespuesta);
                params.put("usuario", idUsuario);
                params.put("grupo_id", grupoId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        addToQueue(stringRequest);
    }

    /**
     * Confirms one answer with a PUT; the user id comes from the activity's usuario field rather
     * than a parameter.
     */
    private void confirmarPreguntaParticipante(String url, final String idRespuesta, final String grupoId) {
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Snackbar.make(coordinatorLayout, "Respuesta confirmada", Snackbar.LENGTH_SHORT).show();
                        onConnectionFinished();
                        // Actualizamos las preguntas
                        new TaskLoadPreguntas(loadedListener, applicationContext).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.m("Problemas de conexión con el servidor: " + volleyError.getMessage());
                        onConnectionFailed(volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                final Calendar cal = Calendar.getInstance();
                params.put("fechaConfirmacion", DateUtils.dateSinHourToString(cal.getTime()));
                params.put("horaConfirmacion", String.valueOf(DateUtils.calendarHourInSeconds(cal)));
                params.put("usuario_id", usuario.getId());
                params.put("respuesta_id", idRespuesta);
                params.put("grupo_id", grupoId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        addToQueue(stringRequest);
    }

    private void dejarGrupo(String url, final String usuarioId, final String grupoId) {
        // The URL is the endpoint followed by the group id, a slash and the user id; for example,
        // a base B with group 7 and user 3 gives B7/3.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, String.format("%s%s/%s", url, grupoId, usuarioId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Snackbar.make(coordinatorLayout, "Grupo abandonado", Snackbar.LENGTH_SHORT).show();
                        // Actualizamos las preguntas
                        new TaskLoadPreguntas(loadedListener, applicationContext).execute();
                        onConnectionFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        L.m("Problemas de conexión con el servidor: " + volleyError.getMessage());
                        onConnectionFailed(volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usuario_id", usuarioId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        addToQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Comprobamos que Google Play Services esté activo
        comprobarGooglePlayServices(MainActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
