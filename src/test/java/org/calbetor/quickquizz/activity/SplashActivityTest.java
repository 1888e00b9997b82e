package org.calbetor.quickquizz.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.calbetor.quickquizz.BackendTest;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.model.LocalAccount;
import org.calbetor.quickquizz.model.Usuario;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends BackendTest {

    // Sign up with name, email and password, then the main screen with that user.
    @Test
    public void registroAbrePantallaPrincipal() throws Exception {
        SplashActivity splash = abrir();
        rellenar(splash, "Ana", "ana@example.com", "secreta");
        splash.findViewById(R.id.bRegistrar).performClick();

        assertEquals(MainActivity.class.getName(), siguiente(splash).getComponent().getClassName());
        JSONObject enBackend = new JSONObject(api("GET", "usuario/email/ana@example.com"));
        assertEquals(enBackend.getString("_id"), app().getUsuario().getId());
        assertEquals("Ana", app().getUsuario().getLocal().getNombre());
    }

    // Email and password are required (toast, nothing sent); an email in use gives no user.
    @Test
    public void registroRechazado() {
        SplashActivity splash = abrir();
        rellenar(splash, "Ana", "ana@example.com", "");
        splash.findViewById(R.id.bRegistrar).performClick();
        assertEquals("El email y la contraseña son obligatorias", ShadowToast.getTextOfLatestToast());
        assertEquals("{}", api("GET", "usuario/email/ana@example.com"));

        signUp("Otra", "ana@example.com", "otra");
        rellenar(splash, "Ana", "ana@example.com", "secreta");
        splash.findViewById(R.id.bRegistrar).performClick();
        esperarCargas();
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    // Local login with email and password, over https, then the main screen.
    @Test
    public void loginAbrePantallaPrincipal() {
        Usuario ana = signUp("Ana", "ana@example.com", "secreta");
        System.clearProperty("http.proxyHost"); // from here only https reaches the backend
        SplashActivity splash = abrir();
        rellenar(splash, "", "ana@example.com", "secreta");
        splash.findViewById(R.id.bAcceder).performClick();

        assertEquals(MainActivity.class.getName(), siguiente(splash).getComponent().getClassName());
        assertEquals(ana.getId(), app().getUsuario().getId());
    }

    // A wrong password keeps the form with "Usuario o contraseña incorrectos".
    @Test
    public void loginConPasswordErronea() {
        signUp("Ana", "ana@example.com", "secreta");
        SplashActivity splash = abrir();
        rellenar(splash, "", "ana@example.com", "otra");
        splash.findViewById(R.id.bAcceder).performClick();
        esperarCargas();

        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(app().getUsuario());
    }

    // Google sign-in with the device's account; the main screen registers it, rebuilds the drawer and loads its questions.
    @Test
    public void accesoConGoogleRegistraLaCuenta() throws Exception {
        cuentaGoogle("ana@gmail.com");
        SplashActivity splash = abrir();
        Usuario conocida = Parser.parseUsuarioJSON(new JSONObject(api("POST", "usuario/google/signup", "email", "ana@gmail.com")));
        Usuario quizzer = signUp("Quizzer", "quizzer@example.com", "x");
        String grupo = grupo(quizzer, "Historia", conocida);
        String roma = pregunta(quizzer, grupo, tematica(grupo, "Roma"), "¿Quién fundó Roma?", "MONORESPUESTA", "Rómulo");
        api("PUT", "pregunta/publicar/" + roma);
        splash.findViewById(R.id.btn_sign_in).performClick();
        Intent intent = siguiente(splash);
        assertEquals("ana@gmail.com", intent.getStringExtra("email_id"));
        assertEquals("ana", app().getProfileData().getString("name"));
        app().getProfileData().remove("picture"); // a profile without a picture registers too

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        esperarCargas();
        JSONObject enBackend = new JSONObject(api("GET", "usuario/google/ana@gmail.com"));
        assertEquals(enBackend.getString("_id"), app().getUsuario().getId());
        assertEquals(app().getTokenGoogle(), enBackend.getJSONObject("google").getString("token"));
        assertEquals("ana", ((TextView) main.findViewById(R.id.drawer_nombre)).getText().toString());
        assertEquals("ana@gmail.com", ((TextView) main.findViewById(R.id.drawer_email)).getText().toString());
        RecyclerView lista = main.findViewById(R.id.scrollableview);
        assertEquals(1, lista.getAdapter().getItemCount());

        // The pick is sent as the registered user.
        ViewGroup respuestas = tarjeta(lista, "¿Quién fundó Roma?").findViewById(R.id.respuestas);
        ((ViewGroup) respuestas.getChildAt(0)).getChildAt(0).performClick();
        esperarCargas();
        String vista = api("GET", "pregunta/" + roma + "/" + enBackend.getString("_id"));
        assertEquals(1, new JSONObject(vista).getJSONArray("respuesta_id").getJSONObject(0).getInt("seleccionada"));
    }

    // Without a Google account on the device the button only says so.
    @Test
    public void accesoConGoogleSinCuenta() {
        SplashActivity splash = abrir();
        ShadowToast.reset();
        splash.findViewById(R.id.btn_sign_in).performClick();
        esperarCargas();

        assertEquals("No Google Account Sync!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // A user held by the application logs in by itself at start.
    @Test
    public void autoLoginConUsuarioGuardado() {
        Usuario ana = signUp("Ana", "ana@example.com", "secreta");
        app().setUsuario(ana);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), siguiente(splash).getComponent().getClassName());
        assertEquals(ana.getId(), app().getUsuario().getId());
    }

    // The device's Google account known to the backend also logs in by itself.
    @Test
    public void autoLoginConCuentaGoogleConocida() throws Exception {
        String id = id(api("POST", "usuario/google/signup", "email", "ana@gmail.com", "name", "Ana"));
        cuentaGoogle("ana@gmail.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), siguiente(splash).getComponent().getClassName());
        assertEquals(id, app().getUsuario().getId());
    }

    // A held user the backend doesn't know stays on the form with "Usuario no registrado".
    @Test
    public void autoLoginConUsuarioDesconocido() {
        Usuario nadie = new Usuario();
        nadie.setLocal(new LocalAccount("x", "nadie@example.com", "Nadie"));
        app().setUsuario(nadie);
        SplashActivity splash = abrir();

        assertEquals("Usuario no registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    // With no network neither the auto-login nor the Google button sends anything.
    @Test
    public void sinRed() {
        app().setUsuario(signUp("Ana", "ana@example.com", "secreta"));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = abrir();
        assertEquals("Es necesario tener conexión a internet.", ShadowToast.getTextOfLatestToast());

        cuentaGoogle("ana@gmail.com");
        splash.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("No Network Service!", ShadowToast.getTextOfLatestToast());
        esperarCargas();
        assertFalse(splash.isFinishing());
    }

    /** Starts the splash as the launcher does and lets its auto-login finish. */
    private static SplashActivity abrir() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        esperarCargas();
        return splash;
    }

    private static void rellenar(SplashActivity splash, String nombre, String email, String password) {
        ((EditText) splash.findViewById(R.id.eTNombre_usuario)).setText(nombre);
        ((EditText) splash.findViewById(R.id.eTEmail_usuario)).setText(email);
        ((EditText) splash.findViewById(R.id.eTPassword_usuario)).setText(password);
    }

    private static void cuentaGoogle(String email) {
        shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
    }

    /** Waits until the splash finishes and returns the screen it opened. */
    private static Intent siguiente(SplashActivity splash) {
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }
}
