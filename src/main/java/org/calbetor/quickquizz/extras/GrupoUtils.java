/*
 * Loads one user's groups. The user id is appended to the groups endpoint URL, Requestor fetches
 * the JSON array, and Parser turns it into the Grupo list that is returned.
 */
package org.calbetor.quickquizz.extras;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.json.Requestor;
import org.calbetor.quickquizz.model.Grupo;

public class GrupoUtils {

    public static ArrayList<Grupo> loadGrupos(RequestQueue requestQueue, String idUsuario) {
        JSONArray response = Requestor.requestGruposJSON(requestQueue, String.format("%s%s", Endpoints.getRequestUrlGrupos(30), idUsuario));
        ArrayList<Grupo> listGrupos = Parser.parseGruposJSON(response);
        return listGrupos;
    }
}
