package org.calbetor.quickquizz.json;

import org.json.JSONObject;

/**
 * Utilidades para leer respuestas JSON.
 */
public class Utils {

    /**
     * True cuando el objeto tiene la clave y su valor no es JSON null.
     */
    public static boolean contains(JSONObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
