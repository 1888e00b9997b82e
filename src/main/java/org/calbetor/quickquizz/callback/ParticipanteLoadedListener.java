/*
 * Callback that delivers a loaded ArrayList of Participante to its implementer.
 */
package org.calbetor.quickquizz.callback;

import java.util.ArrayList;

import org.calbetor.quickquizz.model.Participante;

public interface ParticipanteLoadedListener {
    void onParticipantesLoaded(ArrayList<Participante> listParticipantes);
}
