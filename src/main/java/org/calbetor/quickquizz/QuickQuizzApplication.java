package org.calbetor.quickquizz;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.calbetor.quickquizz.model.Usuario;

/**
 * Aplicacion: guarda el usuario conectado y los datos que deja el acceso con Google, y da el
 * contexto a VolleySingleton.
 */
public class QuickQuizzApplication extends Application {

    private static Context context;

    private Usuario usuario;
    private String email;
    private JSONObject profileData;
    private String tokenGoogle;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Contexto de la aplicacion; disponible desde onCreate.
     */
    public static Context getAppContext() {
        return context;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public JSONObject getProfileData() {
        return profileData;
    }

    public void setProfileData(JSONObject profileData) {
        this.profileData = profileData;
    }

    public String getTokenGoogle() {
        return tokenGoogle;
    }

    public void setTokenGoogle(String tokenGoogle) {
        this.tokenGoogle = tokenGoogle;
    }
}
