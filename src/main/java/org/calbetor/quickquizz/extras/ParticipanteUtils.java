/*
 * Loads a group's participants. The group id is appended to the participants-by-group URL,
 * Requestor fetches the JSON array, and Parser turns it into Participante objects.
 */
package org.calbetor.quickquizz.extras;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.json.Requestor;
import org.calbetor.quickquizz.model.Participante;

public class ParticipanteUtils {

    public static ArrayList<Participante> loadParticipantes(RequestQueue requestQueue, String idGrupo) {
        JSONArray response = Requestor.requestParticipanteJSON(requestQueue, String.format("%s%s", Endpoints.getRequestGetParticipantesByGrupo(), idGrupo));
        ArrayList<Participante> listParticipantes = Parser.parseParticipantesJSON(response);
        return listParticipantes;
    }

}
