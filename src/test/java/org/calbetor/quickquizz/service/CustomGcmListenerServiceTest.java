/*
 * Tests the push listener service under Robolectric with no backend. Each push is built as an
 * intent with a message kind plus question, group, topic and body extras, and handed to a freshly
 * created service. The test then reads the notifications it posted. The checks cover each kind's
 * text, which kinds add an action for the watch, where tapping leads, and the toast helper used
 * from threads without a Looper.
 */
package org.calbetor.quickquizz.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.calbetor.quickquizz.PreguntaActivity;
import org.calbetor.quickquizz.activity.MainActivity;
import org.calbetor.quickquizz.util.UtilidadesGCM;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomGcmListenerServiceTest {

    /**
     * Application and notification manager shared by every push in a test, so notifications pile
     * up until push clears them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push of the given kind as the push service does; returns the notifications posted. */
    private List<Notification> push(String mensaje) {
        // All notifications are cancelled first, so the returned list holds only what this push
        // posted.
        manager.cancelAll();
        Intent intent = new Intent(app, CustomGcmListenerService.class).putExtra("from", "/topics/global")
                .putExtra("mensaje", mensaje).putExtra("preguntaId", "p1").putExtra("grupo", "Cine")
                .putExtra("tematica", "Historia").putExtra("cuerpo", "Te han añadido al grupo");
        // Each call creates a new service instance and passes the intent to startCommand, as a
        // delivered push would reach it.
        Robolectric.buildService(CustomGcmListenerService.class, intent).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Reads only the actions added for the watch through the WearableExtender, not the phone's own
     * actions.
     */
    private static List<NotificationCompat.Action> accionesReloj(Notification n) {
        return new NotificationCompat.WearableExtender(n).getActions();
    }

    // A published question's notification opens the phone's main screen; its watch action opens that question on the watch, also after another question's push
    @Test
    public void questionPushActionOpensQuestionOnWatch() throws Exception {
        Notification n = push("PREGUNTA_PUBLICADA").get(0);
        // A second question push for p2 is delivered before the first notification is used, so the
        // check below shows that the later push does not redirect p1's action.
        Robolectric.buildService(CustomGcmListenerService.class, new Intent(app, CustomGcmListenerService.class)
                .putExtra("mensaje", "PREGUNTA_CERRADA").putExtra("preguntaId", "p2")).create().startCommand(0, 1);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationCompat.Action accion = accionesReloj(n).get(0);
        assertEquals("Abrir en el reloj", accion.getTitle().toString());

        // The pending intent fires, and idling the main looper lets the activity start it causes
        // be recorded.
        accion.getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(PreguntaActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals("p1", abierta.getStringExtra("preguntaId"));
    }

    // Each kind posts its text; only the two question kinds carry the watch action; an unknown kind posts nothing
    @Test
    public void eachKindPostsItsTextAndOnlyQuestionKindsCarryWatchAction() {
        // Each row holds a kind, the expected text and the expected number of watch actions.
        // Question kinds join topic and group as "Historia - Cine" before their sentence,
        // ANYADIDO_A_GRUPO appends the group name, and MENSAJE_GLOBAL shows the body as sent.
        String[][] casos = {
                {"PREGUNTA_PUBLICADA", "Historia - Cine\nSe ha publicado una pregunta nueva", "1"},
                {"PREGUNTA_CERRADA", "Historia - Cine\nSe ha cerrado una pregunta nueva", "1"},
                {"ANYADIDO_A_GRUPO", "Te han añadido al grupo Cine", "0"},
                {"MENSAJE_GLOBAL", "Te han añadido al grupo", "0"}};
        for (String[] caso : casos) {
            List<Notification> ns = push(caso[0]);
            // Passing the kind as the message makes a failure name the row that broke.
            assertEquals(caso[0], 1, ns.size());
            assertEquals(caso[0], caso[1], ns.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(caso[0], Integer.parseInt(caso[2]), accionesReloj(ns.get(0)).size());
        }
        // An unknown kind returns an empty list, so that push posted no notification at all.
        assertTrue(push("OTRO").isEmpty());
    }

    // A push thread without a Looper shows its message as a toast through UtilidadesGCM
    @Test
    public void toastFromPushThread() throws Exception {
        // A plain Thread has no Looper, so the helper must route the toast through the main
        // thread.
        Thread hilo = new Thread(() -> UtilidadesGCM.mostrarMensaje(app, "Hola"));
        hilo.start();
        hilo.join();
        // The toast is only shown once the main looper runs what the thread posted, which is after
        // join.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hola", ShadowToast.getTextOfLatestToast());
    }
}
