/*
 * Loads Tematica lists in two ways that share the same request and parse steps. loadTematicas
 * appends a user id to the themes URL, while loadTematicasByGrupo appends a group id to the
 * by-group URL. Both call Requestor.requestTematicaJSON and Parser.parseTematicasJSON and return
 * the parsed list unchanged.
 */
package org.calbetor.quickquizz.extras;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.json.Requestor;
import org.calbetor.quickquizz.model.Tematica;

public class TematicaUtils {
    public static ArrayList<Tematica> loadTematicas(RequestQueue requestQueue, String idUsuario) {
        JSONArray response = Requestor.requestTematicaJSON(requestQueue, String.format("%s%s", Endpoints.getRequestUrlTematicas(0), idUsuario));
        ArrayList<Tematica> listTematicas = Parser.parseTematicasJSON(response);
        return listTematicas;
    }

    public static ArrayList<Tematica> loadTematicasByGrupo(RequestQueue requestQueue, String grupoId) {
        JSONArray response = Requestor.requestTematicaJSON(requestQueue, String.format("%s%s", Endpoints.getRequestUrlTematicasByGrupo(0), grupoId));
        ArrayList<Tematica> listTematicas = Parser.parseTematicasJSON(response);
        return listTematicas;
    }
}
