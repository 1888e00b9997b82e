/*
 * Callback that hands a loaded ArrayList of Pregunta to its implementer.
 */
package org.calbetor.quickquizz.callback;

import java.util.ArrayList;

import org.calbetor.quickquizz.model.Pregunta;

public interface PreguntaLoadedListener {
    void onPreguntasLoaded(ArrayList<Pregunta> listPreguntas);
}
