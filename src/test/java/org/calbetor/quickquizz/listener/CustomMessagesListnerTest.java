/*
 * Tests how WearMessagesReceiver handles messages relayed from the watch, on WatchTest's published
 * questions and participant. One path starts PreguntaActivity from a broadcast, and the opened
 * question then stores the participant's id in shared preferences. The other stores a broadcast
 * user id, which then marks a pick made when the phone holds no user.
 */
package org.calbetor.quickquizz.listener;

import android.content.Intent;

import org.calbetor.quickquizz.PreguntaActivity;
import org.calbetor.quickquizz.WatchTest;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.receiver.WearMessagesReceiver;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomMessagesListnerTest extends WatchTest {

    /**
     * The id read from the same preferences and key the receiver writes to; an empty string means
     * nothing is stored yet.
     */
    private String usuarioGuardado() {
        return app().getSharedPreferences(PREFERENCIAS, 0).getString(USUARIO, "");
    }

    // "/arrancar_pregunta" from the phone's notification opens the question, whose request for the user stores its id.
    @Test
    public void arrancaLaPreguntaYGuardaElUsuario() {
        Pregunta pregunta = publicar("MONORESPUESTA", "¿Quién fundó Roma?", null, "Rómulo", "Remo");
        app().setUsuario(participante);

        app().sendBroadcast(new Intent(app(), WearMessagesReceiver.class)
                .putExtra("preguntaId", pregunta.getId()).putExtra("path", "/arrancar_pregunta"));
        // The start comes from a broadcast, so the test waits until an activity start is queued
        // before taking it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent abierta = shadowOf(app()).getNextStartedActivity();
        assertEquals(PreguntaActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(pregunta.getId(), abierta.getStringExtra("preguntaId"));
        // NEW_TASK is required because the start comes from a non-activity context.
        assertTrue((abierta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        abrir(abierta);
        waitFor(() -> participante.getId().equals(usuarioGuardado()));
    }

    // The stored id speaks for the watch's answers when the phone holds no user.
    @Test
    public void elIdGuardadoMarcaLasRespuestasSinUsuarioEnElMovil() {
        Pregunta pregunta = publicar("MONORESPUESTA", "¿Quién fundó Roma?", null, "Rómulo", "Remo");
        // A broadcast with only a user id and no path just stores that id.
        app().sendBroadcast(new Intent(app(), WearMessagesReceiver.class).putExtra("usuarioId", participante.getId()));
        waitFor(() -> participante.getId().equals(usuarioGuardado()));

        abrir(new Intent(app(), PreguntaActivity.class).putExtra("preguntaId", pregunta.getId()));
        respuesta(1).performClick();
        // The pick is made without a phone user, so the stored id is what attributes it.
        waitFor(() -> estado(pregunta).equals("-s"));
    }
}
