/*
 * Feeds a list of Grupo into a spinner dropdown. createData turns each group into a map: the name
 * is shown in text1 by the built-in layout, and the id is kept but not shown. getIdGrupo and
 * getPosition convert between list positions and group ids through those same maps.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.calbetor.quickquizz.model.Grupo;

public class SimpleGrupoAdapter extends SimpleAdapter {

    private static final String KEY_ID = "id";
    private static final String KEY_NOMBRE = "nombre";

    public SimpleGrupoAdapter(Context context, List<Grupo> data) {
        super(context,
                createData(data),
                android.R.layout.simple_spinner_dropdown_item,
                new String[] { KEY_NOMBRE },
                new int[] { android.R.id.text1 });
    }

    /**
     * Maps keep the input order, so position n is the n-th Grupo passed in; an empty list gives an
     * empty spinner.
     */
    private static List<HashMap<String, String>> createData(List<Grupo> grupos) {
        List<HashMap<String, String>> data = new ArrayList<>();

        for (Grupo grupo : grupos) {
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_NOMBRE, grupo.getNombre());
            map.put(KEY_ID, grupo.getId());
            data.add(map);
        }

        return data;
    }

    public String getIdGrupo(int position) {
        return (String) ((HashMap<String, Object>) getItem(position)).get(KEY_ID);
    }

    /**
     * Linear search that returns -1 when no id matches; a null grupoId throws NullPointerException
     * on equals.
     */
    public int getPosition(String grupoId) {
        for (int i = 0; i < getCount(); i++) {
            if (grupoId.equals(((HashMap<String, Object>) getItem(i)).get(KEY_ID))) {
                return i;
            }
        }
        return -1;
    }
}
