/*
 * Callback that hands a loaded ArrayList of Grupo to its implementer.
 */
package org.calbetor.quickquizz.callback;

import java.util.ArrayList;

import org.calbetor.quickquizz.model.Grupo;

public interface GrupoLoadedListener {
    void onGruposLoaded(ArrayList<Grupo> listGrupos);
}
