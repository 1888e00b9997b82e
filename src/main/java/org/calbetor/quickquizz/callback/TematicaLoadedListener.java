/*
 * Callback that hands a loaded ArrayList of Tematica to its implementer.
 */
package org.calbetor.quickquizz.callback;

import java.util.ArrayList;

import org.calbetor.quickquizz.model.Tematica;

public interface TematicaLoadedListener {
    void onTematicasLoaded(ArrayList<Tematica> listTematicas);
}
