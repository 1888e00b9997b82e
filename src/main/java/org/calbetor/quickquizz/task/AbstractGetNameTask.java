package org.calbetor.quickquizz.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.activity.MainActivity;
import org.calbetor.quickquizz.logging.L;

/**
 * Acceso con Google: en segundo plano obtiene un token para la cuenta y el scope y lee con el el
 * perfil del usuario (JSON con "id", "name", "picture"); despues guarda email, token y perfil en la
 * aplicacion, abre MainActivity y cierra la actividad que lo lanzo. Las subclases dicen como se
 * obtiene el token.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String USERINFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";

    protected Activity activity;
    protected QuickQuizzApplication application;
    protected String email;
    protected String scope;
    private String token;

    AbstractGetNameTask(Activity activity, QuickQuizzApplication application, String email, String scope) {
        this.activity = activity;
        this.application = application;
        this.email = email;
        this.scope = scope;
    }

    /**
     * Token de acceso para email y scope, o null si no se ha podido obtener.
     */
    protected abstract String fetchToken() throws IOException;

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            token = fetchToken();
            if (token != null) {
                return fetchProfile(token);
            }
        } catch (IOException | JSONException e) {
            L.m("Error al obtener el perfil de Google: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject profileData) {
        if (profileData != null) {
            application.setEmail(email);
            application.setTokenGoogle(token);
            application.setProfileData(profileData);
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("email_id", email);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Lee el perfil del servicio userinfo de Google con el token dado.
     */
    private JSONObject fetchProfile(String token) throws IOException, JSONException {
        URL url = new URL(USERINFO_URL + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return new JSONObject(sb.toString());
        } finally {
            con.disconnect();
        }
    }
}
