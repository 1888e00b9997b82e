/*
 * Shows the user's themes in a RecyclerView and narrows them with the toolbar search. On a fresh
 * start TaskLoadTematicas loads the list, and onTematicasLoaded keeps it in the tematicas field
 * and gives it to the adapter. onSaveInstanceState stores that field, so recreation needs no new
 * request. The floating button opens an empty TematicaFormActivity, and the menu icon in the
 * toolbar opens the navigation drawer.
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
import org.calbetor.quickquizz.adapter.RVTematicaAdapter;
import org.calbetor.quickquizz.callback.TematicaLoadedListener;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.task.TaskLoadTematicas;

/**
 * Lista las temáticas del usuario, las filtra con la búsqueda del toolbar y abre
 * TematicaFormActivity desde el botón flotante. Un toque en una tarjeta lo gestiona el adapter.
 * Se cierra cuando deja de estar visible, como MisGruposActivity.
 */
public class MisTematicasActivity extends BaseActivity implements TematicaLoadedListener, SearchView.OnQueryTextListener {
    private RVTematicaAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<Tematica> tematicas = new ArrayList<Tematica>();
    /**
     * Bundle key shared by onSaveInstanceState and the restore branch in onCreate.
     */
    private static final String STATE_TEMATICAS = "state_tematicas";
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    ActionBar actionBar;
    FloatingActionButton fAButton;
    /**
     * Holds the activity so that the floating button's listener, where this is the listener, can
     * build its Intent.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout and ids as MisPreguntasActivity, so a change to activity_mis_grupos affects
        // both screens.
        setContentView(R.layout.activity_mis_grupos);
        context = this;
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        // Only textEmail is set here; setupNavigationDrawerContent reads the user from the
        // application itself, so the header still shows the stored user's name and email.
        textEmail = applicationContext.getEmail();
        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getResources().getString(R.string.title_activity_mis_tematicas));
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Starts hidden; BaseActivity's queue helpers show and hide it.
        progressBar.setVisibility(View.GONE);
        // Inicializamos el Recyclerview, cargamos el Adapter y configuramos el Header
        mRecyclerView = (RecyclerView) findViewById(R.id.scrollableview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);
        final View headerview = LayoutInflater.from(MisTematicasActivity.this).inflate(R.layout.recycler_header, null);

        // Unlike the questions screen, this adapter gets neither an image loader nor a Handler.
        mAdapter = new RVTematicaAdapter(MisTematicasActivity.this, headerview);
        mRecyclerView.setAdapter(mAdapter);
        if (savedInstanceState != null) { // Comprobamos si la aplicacion se ha reiniciado por algun configChange
            // After recreation the saved list is used and TaskLoadTematicas is not started;
            // otherwise the adapter holds the empty list until onTematicasLoaded replaces it.
            tematicas = savedInstanceState.getParcelableArrayList(STATE_TEMATICAS);
        } else {
            if (tematicas.isEmpty()) {
                // Recuperamos las temáticas de la web
                new TaskLoadTematicas(MisTematicasActivity.this, applicationContext).execute();
            }
        }
        mAdapter.setTematicas(tematicas);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            // Needs textEmail, which is set above; the drawer's listener starts the chosen screen
            // from this activity.
            setupNavigationDrawerContent(navigationView, MisTematicasActivity.this);
        }
        fAButton = (FloatingActionButton) findViewById(R.id.fabutton);
        fAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formulario vacío: crea una temática nueva.
                Intent intent = new Intent(context, TematicaFormActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        // Saves the last loaded list so that onCreate can restore it without calling the server
        // again.
        savedInstance.putParcelableArrayList(STATE_TEMATICAS, tematicas);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu añadiendo las acciones al toolbar si existe
        getMenuInflater().inflate(R.menu.menu_mis_grupos, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) item.getActionView();
        // If the search item has no action view, search is left unwired.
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
                // The home button shows the menu icon set in onCreate, so it opens the drawer
                // instead of navigating up.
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
    public void onTematicasLoaded(ArrayList<Tematica> listTematicas) {
        // Replaces the kept list, so a later onSaveInstanceState stores this one.
        tematicas = listTematicas;
        mAdapter.setTematicas(listTematicas);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens in onQueryTextChange on every keystroke, so submit only
        // consumes the event.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.getFilter().filter(newText);
        return true;
    }

    // Cerramos la actividad cuando deja de estar visible
    @Override
    public void onStop() {
        // BaseActivity.onStop removes the data listener and disconnects before finish() is called.
        super.onStop();
        finish();
    }

}
