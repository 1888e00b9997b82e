/*
 * Lists the user's groups in a searchable RecyclerView under a collapsing toolbar with a
 * navigation drawer, and opens GrupoFormActivity from the floating button. Groups come from saved
 * state after a configuration change, or else from TaskLoadGrupos, which calls onGruposLoaded.
 * That callback updates both the field and the adapter, so onSaveInstanceState saves the latest
 * list. The activity finishes itself whenever it stops.
 */
package org.calbetor.quickquizz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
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

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.adapter.RVGrupoAdapter;
import org.calbetor.quickquizz.callback.GrupoLoadedListener;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.task.TaskLoadGrupos;

public class MisGruposActivity extends BaseActivity implements GrupoLoadedListener, SearchView.OnQueryTextListener{
    private RVGrupoAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<Grupo> grupos = new ArrayList<Grupo>();
    /**
     * Bundle key used to save and restore the group list across configuration changes.
     */
    private static final String STATE_GRUPOS = "state_grupos";
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    ActionBar actionBar;
    FloatingActionButton fAButton;
    /**
     * The activity itself, kept so the button's click listener can build the Intent where this
     * would mean the listener.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_grupos);
        context = this;
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        // Only the application's email is used here; no intent extra is read.
        textEmail = applicationContext.getEmail();
        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getResources().getString(R.string.title_activity_mis_grupos));
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        // Inicializamos el Recyclerview, cargamos el Adapter y configuramos el Header
        mRecyclerView = (RecyclerView) findViewById(R.id.scrollableview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);
        // Agregamos Header al RecyclerView
        final View headerview = LayoutInflater.from(MisGruposActivity.this).inflate(R.layout.recycler_header,null);

        mAdapter = new RVGrupoAdapter(MisGruposActivity.this, headerview);
        setGruposWithHeader(mRecyclerView, mAdapter);
        if (savedInstanceState != null) { // Comprobamos si la aplicacion se ha reiniciado por algun configChange
            // A restored list skips the network load.
            grupos = savedInstanceState.getParcelableArrayList(STATE_GRUPOS);
        } else {
            if (grupos.isEmpty()) {
                // Recuperamos las grupos de la web
                new TaskLoadGrupos(MisGruposActivity.this, applicationContext).execute();
            }
        }
        // On a fresh start the adapter gets an empty list until onGruposLoaded delivers the loaded
        // groups.
        mAdapter.setGrupos(grupos);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView, MisGruposActivity.this);
        }
        fAButton = (FloatingActionButton) findViewById(R.id.fabutton);
        // Opening the form covers this screen, and once onStop runs this activity finishes, so
        // leaving the form does not return to this instance.
        fAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GrupoFormActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        // Saves the field, which onGruposLoaded keeps equal to the last loaded list.
        savedInstance.putParcelableArrayList(STATE_GRUPOS, grupos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu añadiendo las acciones al toolbar si existe
        getMenuInflater().inflate(R.menu.menu_mis_grupos, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) item.getActionView();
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
    public void onGruposLoaded(final ArrayList<Grupo> listGrupos) {
        // The field is updated along with the adapter so a later save keeps the loaded groups.
        grupos = listGrupos;
        mAdapter.setGrupos(listGrupos);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change reruns the adapter filter with the full query; submitting is consumed
        // with no extra work.
        mAdapter.getFilter().filter(newText);
        return true;
    }
    // Cerramos la actividad cuando deja de estar visible
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

}
