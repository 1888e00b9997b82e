/*
 * Signs a user in at app start, in one of three ways: automatically from the user held by the
 * application object, with a local email and password (login or registration), or with the first
 * Google account on the device. Each path builds a Volley request and hands it to addToQueue. The
 * response is parsed with Parser.parseUsuarioJSON into the shared usuario field. A non-null user
 * is stored with applicationContext.setUsuario, MainActivity is started and this activity
 * finishes. Where the parsed user has a null or empty token, RegistrationIntentService is also
 * started with EXTRA_REGISTRAR set to true.
 */
package org.calbetor.quickquizz.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.SignInButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.GoogleAccount;
import org.calbetor.quickquizz.model.LocalAccount;
import org.calbetor.quickquizz.model.Usuario;
import org.calbetor.quickquizz.service.RegistrationIntentService;
import org.calbetor.quickquizz.task.AbstractGetNameTask;
import org.calbetor.quickquizz.task.GetNameInForeground;

public class SplashActivity extends BaseActivity {

    /**
     * OAuth scope handed to GetNameInForeground by syncGoogleAccount, together with the first
     * Google account name.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    /**
     * Assigned when the activity object is built, so it is ready before onCreate; used for
     * intents, toasts and the connectivity lookup.
     */
    Context mContext = SplashActivity.this;
    /**
     * Overwritten by every response handler, so it holds whatever the latest parse returned,
     * including null.
     */
    Usuario usuario;
    EditText eTEmail, eTPassword, eTNombre;
    AccountManager mAccountManager;
    SignInButton bSignGoogle;
    Button bAcceder, bRegistrar;
    Toolbar toolbar;
    String token;
    int serverCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before autoLogin at the end of onCreate, which reads the stored user
        // from it.
        this.applicationContext = (QuickQuizzApplication) this.getApplicationContext();

        setContentView(R.layout.activity_splash);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        toolbar.setTitle(R.string.title_activity_main);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        bAcceder = (Button) findViewById(R.id.bAcceder);
        bRegistrar = (Button) findViewById(R.id.bRegistrar);
        bSignGoogle = (SignInButton) findViewById(R.id.btn_sign_in);

        eTNombre = (EditText) findViewById(R.id.eTNombre_usuario);
        eTEmail = (EditText) findViewById(R.id.eTEmail_usuario);
        eTPassword = (EditText) findViewById(R.id.eTPassword_usuario);

        bAcceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginServerUserLocal();
            }
        });


        bSignGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncGoogleAccount();
            }
        });

        bRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only registration requires a non-empty email and password; the name may be
                // empty, and the login button sends whatever is typed.
                if (!"".equals(eTEmail.getText().toString()) && !"".equals(eTPassword.getText().toString())) {
                    registrarUserLocal();
                } else {
                    Toast.makeText(mContext, "El email y la contraseña son obligatorias", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Runs on every creation, so a known user or device Google account skips this screen
        // without any tap.
        autoLogin();


    }


    /**
     * Registers a local account with a form POST of nombre, email and password, then follows the
     * same success path as login, plus the token check.
     */
    private void registrarUserLocal() {
        String url = Endpoints.getRequestLocalRegistrar();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // A body that is not valid JSON throws here and is reported through
                    // onConnectionFailed instead of the credentials toast.
                    usuario = Parser.parseUsuarioJSON(new JSONObject(response));

                    if (usuario != null) {
                        applicationContext.setUsuario(usuario);
                        // A user without a push token gets one requested in the background before
                        // MainActivity opens; the service is started independently of this
                        // activity, which finishes right after.
                        if(usuario.getToken()==null || "".equals(usuario.getToken())) {
                            Intent intent = new Intent(mContext, RegistrationIntentService.class);
                            intent.putExtra(RegistrationIntentService.EXTRA_REGISTRAR,true);
                            startService(intent);
                        }
                        Intent intentA = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intentA);
                        finish();
                    } else {
                        Toast.makeText(SplashActivity.this, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                    }
                    // Reached for both the found and not-found cases; the JSONException branch
                    // reports a failure instead.
                    onConnectionFinished();
                } catch (JSONException e) {
                    L.m("Problemas de conexión con el servidor: " + e.getMessage());
                    onConnectionFailed(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                L.m("Problemas de conexión con el servidor: " + error.getMessage());
                onConnectionFailed(error.getMessage());
            }
        }) {
            // Volley calls this when it builds the POST body, so the text fields are read at send
            // time, not when the request is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nombre", eTNombre.getText().toString());
                params.put("email", eTEmail.getText().toString());
                params.put("password", eTPassword.getText().toString());

                return params;
            }

            // Declares the body as form-urlencoded to match the key/value pairs from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        addToQueue(stringRequest);

    }




    /**
     * Logs in with a form POST of email and password. Unlike registration and autoLogin, it starts
     * no token registration.
     */
    private void loginServerUserLocal() {
        String url = Endpoints.getRequestLocalLogin();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    usuario = Parser.parseUsuarioJSON(new JSONObject(response));
                } catch (JSONException e) {
                    // Returns early, so onConnectionFinished is not called for a malformed body.
                    e.printStackTrace();
                    onConnectionFailed(e.getMessage());
                    return;
                }

                if (usuario != null) {
                    applicationContext.setUsuario(usuario);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                    finish();
                } else {
                    // Any JSON response that does not yield a user is reported as bad credentials.
                    Toast.makeText(SplashActivity.this, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                }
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
                params.put("email", eTEmail.getText().toString());
                params.put("password", eTPassword.getText().toString());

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

    /**
     * Returns the names of the device accounts of type "com.google", in the order AccountManager
     * gives them; the array is empty when there are none, and callers use only index 0.
     */
    private String[] getAccountNames() {
        mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType(
                "com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    /**
     * Builds the foreground task that resolves the Google account with the given scope;
     * syncGoogleAccount executes it.
     */
    private AbstractGetNameTask getTask(
            SplashActivity activity, String email, String scope) {
        return new GetNameInForeground(activity,
                applicationContext, email, scope);
    }

    /**
     * Without a network only a toast is shown. With a stored user, it looks that user up on the
     * server by email; otherwise it looks up the first device Google account.
     */
    public void autoLogin() {
        if (isNetworkAvailable()) {
            usuario = applicationContext.getUsuario();
            if (usuario != null) {
                String email = "";
                GoogleAccount googleAccount = usuario.getGoogle();
                if (googleAccount != null) {
                    email = googleAccount.getEmail();
                } else {
                    LocalAccount localAccount = usuario.getLocal();
                    if (localAccount != null)
                        email = localAccount.getEmail();
                }
                String url = String.format("%s%s", Endpoints.getRequestUrlGetUsuarioByEmail(), email);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (Request.Method.GET, url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                usuario = Parser.parseUsuarioJSON(response);
                                if (usuario != null) {
                                    if(usuario.getToken()==null || "".equals(usuario.getToken())) {
                                        Intent intent = new Intent(mContext, RegistrationIntentService.class);
                                        intent.putExtra(RegistrationIntentService.EXTRA_REGISTRAR,true);
                                        startService(intent);
                                    }
                                    applicationContext.setUsuario(usuario);
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    mContext.startActivity(intent);
                                    finish();
                                } else {
                                    // The activity stays open so the user can log in or register
                                    // by hand.
                                    Toast.makeText(SplashActivity.this, "Usuario no registrado", Toast.LENGTH_LONG).show();
                                }
                                onConnectionFinished();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                L.m("That didn't work!");
                                onConnectionFailed("Error al conectar con el servidor web, intentalo más tarde.");
                                // This error handler also closes the splash screen after
                                // reporting; the other error handlers leave it open.
                                finish();
                            }
                        });

                addToQueue(jsonObjectRequest);
            } else {
                // With no stored user, the first Google account on the device is used as the
                // lookup key.
                String[] accountarrs = getAccountNames();
                if (accountarrs.length > 0) {
                    String url = Endpoints.getRequestUrlGetUsuarioGoogle() + accountarrs[0];

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                            (Request.Method.GET, url, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {

                                    usuario = Parser.parseUsuarioJSON(response);
                                    if(usuario != null && (usuario.getToken()==null || "".equals(usuario.getToken()))) {
                                        Intent intent = new Intent(mContext, RegistrationIntentService.class);
                                        intent.putExtra(RegistrationIntentService.EXTRA_REGISTRAR,true);
                                        startService(intent);
                                    }
                                    // A null parse shows nothing and leaves the form on screen for
                                    // a manual login.
                                    if (usuario != null) {
                                        applicationContext.setUsuario(usuario);
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        mContext.startActivity(intent);
                                        finish();
                                    }
                                    onConnectionFinished();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    L.m("That didn't work!");
                                    onConnectionFailed(error.getMessage());
                                }
                            });

                    addToQueue(jsonObjectRequest);
                } else {
                    Toast.makeText(this, "No Google Account Sync!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(SplashActivity.this, "Es necesario tener conexión a internet.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requires a network and at least one Google account; the first account and SCOPE go to the
     * task, which then handles the sign-in result.
     */
    public void syncGoogleAccount() {
        if (isNetworkAvailable()) {
            String[] accountarrs = getAccountNames();
            if (accountarrs.length > 0) {
                AbstractGetNameTask task = getTask(SplashActivity.this,
                        accountarrs[0], SCOPE);
                task.execute();
            } else {
                Toast.makeText(this, "No Google Account Sync!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SplashActivity.this, "No Network Service!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        boolean connected = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
            Log.e("Network Testing", "***Available***");
        } else {
            Log.e("Network Testing", "***Not Available***");
        }
        return connected;
    }

}
