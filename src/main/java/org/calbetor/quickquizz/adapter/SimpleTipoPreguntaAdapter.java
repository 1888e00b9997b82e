/*
 * Offers two fixed question types in a spinner. Each entry shows a Spanish label and keeps a type
 * code as its id, so callers store and restore the code rather than the label. getIdTipoPregunta
 * and getPosition translate between positions and codes.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleTipoPreguntaAdapter extends SimpleAdapter {

    private static final String KEY_ID = "id";
    private static final String KEY_NOMBRE = "nombre";

    public SimpleTipoPreguntaAdapter(Context context) {
        super(context,
                createData(),
                android.R.layout.simple_spinner_dropdown_item,
                new String[] { KEY_NOMBRE },
                new int[] { android.R.id.text1 });
    }

    /**
     * Entry order is fixed: position 0 holds MONORESPUESTA and position 1 holds MULTIRESPUESTA.
     */
    private static List<HashMap<String, String>> createData() {
        List<HashMap<String, String>> data = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_NOMBRE, "Una respuesta");
        map.put(KEY_ID, "MONORESPUESTA");
        data.add(map);

        map = new HashMap<>();
        map.put(KEY_NOMBRE, "Varias respuestas");
        map.put(KEY_ID, "MULTIRESPUESTA");
        data.add(map);

        return data;
    }

    public String getIdTipoPregunta(int position) {
        return (String) ((HashMap<String, Object>) getItem(position)).get(KEY_ID);
    }

    /**
     * Maps a code back to its position, so "MULTIRESPUESTA" gives 1; an unknown code gives -1 and
     * a null code throws NullPointerException.
     */
    public int getPosition(String tipoPregunta) {
        for (int i = 0; i < getCount(); i++) {
            if (tipoPregunta.equals(((HashMap<String, Object>) getItem(i)).get(KEY_ID))) {
                return i;
            }
        }
        return -1;
    }
}
