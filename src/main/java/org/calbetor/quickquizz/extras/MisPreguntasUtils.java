/*
 * Loads a user's questions. The user id is appended to the URL from
 * Endpoints.getRequestUrlMisPreguntas(0), Requestor fetches the JSON array, and
 * Parser.parsePreguntasJSON builds the Pregunta list. PreguntaUtils runs the same steps against
 * getRequestUrlPreguntas.
 */
package org.calbetor.quickquizz.extras;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.json.Requestor;
import org.calbetor.quickquizz.model.Pregunta;

public class MisPreguntasUtils {
    public static ArrayList<Pregunta> loadPreguntas(RequestQueue requestQueue, String idUsuario) {
        JSONArray response = Requestor.requestPreguntaJSON(requestQueue, String.format("%s%s", Endpoints.getRequestUrlMisPreguntas(0), idUsuario));
        ArrayList<Pregunta> listPreguntas = Parser.parsePreguntasJSON(response);
        return listPreguntas;
    }
}
