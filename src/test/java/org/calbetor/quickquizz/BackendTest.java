package org.calbetor.quickquizz;

import android.os.Looper;

import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.model.Usuario;
import org.calbetor.quickquizz.singleton.VolleySingleton;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BooleanSupplier;

import quizbackend.QuizBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: each test runs against a fresh backend stand-in; waitFor runs the main looper
 * until an answer is in; api seeds the backend directly, as another user of it would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected QuizBackend backend;

    @Before
    public void startBackend() {
        backend = QuizBackend.start();
    }

    @After
    public void stopBackend() {
        try {
            terminarPeticiones();
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper until no Volley request of the app is in flight: one left over holds back later ones to its URL. */
    private static void terminarPeticiones() {
        VolleySingleton volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "sInstance");
        if (volley != null) {
            Set<?> enCurso = ReflectionHelpers.getField(volley.getRequestQueue(), "mCurrentRequests");
            waitFor(() -> {
                synchronized (enCurso) {
                    return enCurso.isEmpty();
                }
            });
        }
    }

    protected static QuickQuizzApplication app() {
        return (QuickQuizzApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the backend at /api/{path} with form fields given as name, value pairs; returns the body. */
    protected static String api(String method, String path, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://quiz-backend.example/api/" + path).openConnection();
            c.setRequestMethod(method);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a local user up at the backend and returns it as the app parses it. */
    protected static Usuario signUp(String nombre, String email, String password) {
        try {
            return Parser.parseUsuarioJSON(new JSONObject(api("POST", "usuario/local",
                    "nombre", nombre, "email", email, "password", password)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
