/*
 * Loads Pregunta objects for a user id appended to Endpoints.getRequestUrlPreguntas(0). The
 * request and parse steps match MisPreguntasUtils; only the endpoint differs.
 */
package org.calbetor.quickquizz.extras;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.json.Parser;
import org.calbetor.quickquizz.json.Requestor;
import org.calbetor.quickquizz.model.Pregunta;

public class PreguntaUtils {
    public static ArrayList<Pregunta> loadPreguntas(RequestQueue requestQueue, String idUsuario) {
        JSONArray response = Requestor.requestPreguntaJSON(requestQueue, String.format("%s%s", Endpoints.getRequestUrlPreguntas(0), idUsuario));
        ArrayList<Pregunta> listPreguntas = Parser.parsePreguntasJSON(response);
        return listPreguntas;
    }
}
