package org.calbetor.quickquizz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.model.Usuario;
import org.calbetor.quickquizz.singleton.VolleySingleton;
import org.json.JSONArray;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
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

    /** Runs the main looper until no AsyncTask nor Volley request of the app is pending. */
    protected static void esperarCargas() {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Set<?> peticiones = ReflectionHelpers.getField(VolleySingleton.getInstance().getRequestQueue(), "mCurrentRequests");
        for (int i = 0; i < 2; i++) {
            waitFor(() -> tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty() && peticiones.isEmpty());
        }
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent esperarSiguiente(Activity activity) {
        List<Intent> siguiente = new ArrayList<>();
        waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null) {
                siguiente.add(i);
            }
            return !siguiente.isEmpty();
        });
        return siguiente.get(0);
    }

    /** The search view of the screen's toolbar menu. */
    protected static SearchView busqueda(Activity activity) {
        waitFor(() -> true);
        Toolbar toolbar = activity.findViewById(R.id.anim_toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    /** The text of the TextView with this id inside the view. */
    protected static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at adapter position i, after laying the list out. */
    protected static View fila(RecyclerView lista, int i) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, 720, lista.getMeasuredHeight());
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The question card showing this statement, after laying the list out. */
    protected static View tarjeta(RecyclerView lista, String enunciado) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, 720, lista.getMeasuredHeight());
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (enunciado.equals(texto(lista.getChildAt(i), R.id.enunciado_p))) {
                return lista.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + enunciado);
    }

    /** The "_id" of a backend answer. */
    protected static String id(String json) {
        try {
            return new JSONObject(json).getString("_id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A group of the quizzer with these participants (profile ZP); returns its id. */
    protected static String grupo(Usuario quizzer, String nombre, Usuario... participantes) {
        String id = id(api("POST", "grupo", "usuario_id", quizzer.getId(), "nombre", nombre));
        for (Usuario u : participantes) {
            api("POST", "participante", "usuario_id", u.getId(), "grupo_id", id, "perfil_clave", "ZP");
        }
        return id;
    }

    /** A topic of the group; returns its id. */
    protected static String tematica(String grupo, String nombre) {
        return id(api("POST", "tematica", "grupo_id", grupo, "nombre", nombre));
    }

    /** Creates an unpublished question of the quizzer with these answers; returns its id. */
    protected static String pregunta(Usuario quizzer, String grupo, String tematica, String enunciado, String tipo,
            String... respuestas) {
        return id(api("POST", "pregunta_w_respuestas", "usuario_id", quizzer.getId(), "grupo_id", grupo,
                "tematica_id", tematica, "enunciado", enunciado, "tipo_pregunta", tipo,
                "respuestas", new JSONArray(Arrays.asList(respuestas)).toString()));
    }
}
