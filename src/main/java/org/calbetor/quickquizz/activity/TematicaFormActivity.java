/*
 * Lets the user create or edit a tematica by typing a name and choosing a group from a spinner.
 * TaskLoadGrupos fetches the groups and calls back onGruposLoaded, which builds the adapter and,
 * in edit mode, selects the tematica's group. A Tematica passed under the TEMATICA extra switches
 * the form to edit mode. Save then sends a PUT to the update URL with its id; otherwise it sends a
 * POST to the insert URL. Either way gestionarTematica sends grupo_id and nombre as a form body
 * and opens MisTematicasActivity on success.
 */
package org.calbetor.quickquizz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.adapter.SimpleGrupoAdapter;
import org.calbetor.quickquizz.callback.GrupoLoadedListener;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.task.TaskLoadGrupos;

public class TematicaFormActivity extends BaseActivity implements GrupoLoadedListener {

    private static final String STATE_TEMATICA = "state_tematica";
    private static final String STATE_GRUPOS = "state_grupos";
    /**
     * Intent extra key for the Tematica to edit; without it the form creates a new one.
     */
    public static final String TEMATICA = "tematica";
    public static final String TEMATICA_ID = "tematicaId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tematica_form);
        applicationContext = (QuickQuizzApplication)getApplicationContext();
        // Kept for building intents from inside the Volley listeners.
        context = TematicaFormActivity.this;
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cLayout);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        spGrupo = (Spinner) findViewById(R.id.spGrupo);
        etNombre = (EditText) findViewById(R.id.nombre_tematica);

        // After recreation the tematica comes from the bundle and the groups are loaded again.
        if (savedInstanceState != null) {
            tematica = savedInstanceState.getParcelable(STATE_TEMATICA);
            grupos = savedInstanceState.getParcelableArrayList(STATE_GRUPOS);
            new TaskLoadGrupos(this, applicationContext).execute();
        } else {
            // Without the extra, tematica stays null and the save action takes the POST branch.
            if (getIntent().hasExtra(TEMATICA)) {
                tematica = getIntent().getExtras().getParcelable(TEMATICA);
                if(tematica!=null){
                    etNombre.setText(tematica.getNombre());
                }
            }
            // grupos is a fresh empty list on a first creation, so this branch always starts the
            // load.
            if (grupos.isEmpty()) {
                new TaskLoadGrupos(this, applicationContext).execute();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the tematica keeps edit mode after recreation; in create mode null is stored.
        savedInstanceState.putParcelable(STATE_TEMATICA, tematica);
    }

    Context context;
    EditText etNombre;
    Spinner spGrupo;

    private Tematica tematica;
    /**
     * Only assigned from the bundle; the spinner is filled from the list passed to onGruposLoaded.
     */
    private ArrayList<Grupo> grupos = new ArrayList<>();
    private SimpleGrupoAdapter mAdapter;
    CollapsingToolbarLayout collapsingToolbar;
    ActionBar actionBar;

    Toolbar toolbar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tematica_form, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            // Uses mAdapter, which exists only after onGruposLoaded has run, so nothing is sent
            // while no group is selected. The selected spinner position is mapped to a group id.
            case R.id.save_tematica:
                // The spinner reports -1 when nothing is selected, for example when the adapter is
                // empty.
                if (spGrupo.getSelectedItemPosition() < 0) {
                    Toast.makeText(this, "Es obligatorio escoger un grupo.", Toast.LENGTH_LONG).show();
                    break;
                }
                L.m(mAdapter.getIdGrupo(spGrupo.getSelectedItemPosition()));
                // Edit mode appends the tematica id to the update endpoint and uses PUT; for
                // example, id 7 gives the endpoint followed by 7.
                if(tematica!= null){
                    String url = String.format("%s%s", Endpoints.getRequestUpdateTematica(),tematica.getId());
                    gestionarTematica(url,mAdapter.getIdGrupo(spGrupo.getSelectedItemPosition()),etNombre.getText().toString(), Request.Method.PUT);
                }else {
                    String url = Endpoints.getRequestInsertTematica();
                    gestionarTematica(url,mAdapter.getIdGrupo(spGrupo.getSelectedItemPosition()),etNombre.getText().toString(), Request.Method.POST);
                }
                break;
        }
        // After handling an item, control still reaches the superclass, whose return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Finishing on every stop means that leaving the form, such as after a save opens
        // MisTematicasActivity, removes it from the back stack.
        finish();
    }

    @Override
    public void onGruposLoaded(ArrayList<Grupo> listGrupos) {
        mAdapter = new SimpleGrupoAdapter(TematicaFormActivity.this,
                listGrupos);
        spGrupo.setAdapter(mAdapter);
        if(tematica!=null){
            // The adapter maps the tematica's group id to its spinner position, so the stored
            // group is preselected when editing.
            int spinnerPosition = mAdapter.getPosition(tematica.getGrupoId());
            spGrupo.setSelection(spinnerPosition);
        }
    }

    /**
     * idGrupo and nombre are final values captured at the call, so the body keeps what the form
     * showed when Save was tapped.
     */
    private void gestionarTematica(String url,final String idGrupo,final String nombre,int method) {

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response body is not read; any successful reply counts as saved.
                Snackbar.make(coordinatorLayout, R.string.snackbar_tematica_guardado, Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(context, MisTematicasActivity.class);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("grupo_id", idGrupo);
                params.put("nombre", nombre);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        addToQueue(stringRequest);
    }
}
