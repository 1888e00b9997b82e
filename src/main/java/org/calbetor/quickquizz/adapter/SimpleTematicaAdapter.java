/*
 * Turns a list of Tematica into spinner entries. Each entry is a map with the name, shown in
 * text1, and the id, kept hidden. getIdTematica reads an id back from a position, and getPosition
 * finds the position that holds a given id.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.calbetor.quickquizz.model.Tematica;

public class SimpleTematicaAdapter extends SimpleAdapter {

    private static final String KEY_ID = "id";
    private static final String KEY_NOMBRE = "nombre";

    public SimpleTematicaAdapter(Context context, List<Tematica> data) {
        super(context,
                createData(data),
                android.R.layout.simple_spinner_dropdown_item,
                new String[] { KEY_NOMBRE },
                new int[] { android.R.id.text1 });
    }

    /**
     * Entries follow the order of the input list; an empty list leaves the spinner without
     * options.
     */
    private static List<HashMap<String, String>> createData(List<Tematica> tematicas) {
        List<HashMap<String, String>> data = new ArrayList<>();

        for (Tematica tematica : tematicas) {
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_NOMBRE, tematica.getNombre());
            map.put(KEY_ID, tematica.getId());
            data.add(map);
        }

        return data;
    }

    public String getIdTematica(int position) {
        return (String) ((HashMap<String, Object>) getItem(position)).get(KEY_ID);
    }

    /**
     * Scans every entry in order and returns the first match, or -1 if none; a null tematicaId
     * throws NullPointerException.
     */
    public int getPosition(String tematicaId) {
        for (int i = 0; i < getCount(); i++) {
            if (tematicaId.equals(((HashMap<String, Object>) getItem(i)).get(KEY_ID))) {
                return i;
            }
        }
        return -1;
    }
}
