package org.calbetor.quickquizz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.GoogleAccount;
import org.calbetor.quickquizz.model.LocalAccount;
import org.calbetor.quickquizz.model.Usuario;
import org.calbetor.quickquizz.singleton.VolleySingleton;

/**
 * Base de las pantallas del móvil: campos compartidos, cola de Volley con su barra de progreso,
 * menú lateral y la conexión con la Wearable API.
 */
public class BaseActivity extends AppCompatActivity implements DataApi.DataListener {

    protected QuickQuizzApplication applicationContext;
    protected Usuario usuario;
    protected String textEmail;
    protected ProgressBar progressBar;
    protected CoordinatorLayout coordinatorLayout;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected DrawerLayout drawerLayout;
    protected ImageLoader mImageLoader;
    protected GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        // Cliente de la Wearable API; las subclases pueden quitar el listener y desconectarlo en
        // onPause, por eso onResume vuelve a conectarlo.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        apiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
        Wearable.DataApi.addListener(apiClient, this);
    }

    @Override
    protected void onStop() {
        // onPause de una subclase puede haberlo hecho ya.
        if (apiClient.isConnected()) {
            Wearable.DataApi.removeListener(apiClient, this);
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /**
     * Encola la petición en la cola de Volley y muestra el progreso hasta que se llame a
     * onConnectionFinished u onConnectionFailed.
     */
    public void addToQueue(Request request) {
        progressBar.setVisibility(View.VISIBLE);
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    public void onConnectionFinished() {
        progressBar.setVisibility(View.GONE);
    }

    public void onConnectionFailed(String message) {
        progressBar.setVisibility(View.GONE);
        // Los errores HTTP de Volley no traen mensaje, y un Toast sin texto falla.
        Toast.makeText(this, message != null ? message : "Error al conectar con el servidor web, intentalo más tarde.",
                Toast.LENGTH_LONG).show();
    }

    public void setPreguntasWithHeader(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setGruposWithHeader(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setParticipante(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rellena la cabecera con el nombre y el email del usuario de la aplicación y abre la pantalla
     * de cada opción. Se puede volver a llamar cuando el usuario cambia (registro con Google).
     */
    public void setupNavigationDrawerContent(NavigationView navigationView, final Activity activity) {
        // El usuario guardado en la aplicación manda: tras el registro con Google es el del servidor.
        if (applicationContext.getUsuario() != null) {
            usuario = applicationContext.getUsuario();
        }
        View header = navigationView.getHeaderView(0);
        TextView tvNombre = (TextView) header.findViewById(R.id.drawer_nombre);
        TextView tvEmail = (TextView) header.findViewById(R.id.drawer_email);
        String nombre = "";
        String email = textEmail != null ? textEmail : "";
        if (usuario != null) {
            // El nombre y el email de Google mandan sobre los de la cuenta local.
            LocalAccount local = usuario.getLocal();
            GoogleAccount google = usuario.getGoogle();
            if (local != null) {
                nombre = local.getNombre();
                email = local.getEmail();
            }
            if (google != null) {
                nombre = google.getName();
                email = google.getEmail();
            }
        }
        tvNombre.setText(nombre);
        tvEmail.setText(email);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent = null;
                switch (menuItem.getItemId()) {
                    case R.id.nav_inicio:
                        intent = new Intent(activity, MainActivity.class);
                        // Vuelve a la pantalla principal que ya esté abierta en lugar de apilar otra.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case R.id.nav_mis_grupos:
                        intent = new Intent(activity, MisGruposActivity.class);
                        break;
                    case R.id.nav_mis_tematicas:
                        intent = new Intent(activity, MisTematicasActivity.class);
                        break;
                    case R.id.nav_mis_preguntas:
                        intent = new Intent(activity, MisPreguntasActivity.class);
                        break;
                    default:
                        break;
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                if (intent != null) {
                    activity.startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * true si Google Play Services está disponible en el dispositivo.
     */
    public boolean comprobarGooglePlayServices(Activity activity) {
        int resultado = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        return resultado == ConnectionResult.SUCCESS;
    }
}
