/*
 * Fills a ListView with quiz answers, inflating one item_respuesta row per Respuesta and showing
 * its text.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Respuesta;

public class LVRespuestaAdapter extends ArrayAdapter<Respuesta> {

    private List<Respuesta> respuestas = new ArrayList<>();
    private LayoutInflater mInflater;

    public LVRespuestaAdapter(Context contexto, int idText, List<Respuesta> listRespuestas) {
        super(contexto, idText, listRespuestas);
        mInflater = LayoutInflater.from(contexto);
        // A null list leaves respuestas as an empty list; the superclass still receives the
        // argument as given.
        if(listRespuestas != null){
            respuestas = listRespuestas;
        }
    }

    /**
     * Rows come from convertView when recycled and are otherwise freshly inflated; the same answer
     * text goes on both the checkbox and the radio button. If the item is null, a recycled row
     * keeps the texts of the answer it showed before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CheckBox checkBoxRespuesta;
        RadioButton radioRespuesta;

        if (null == v) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_respuesta, parent, false);
        }
        Respuesta respuesta = getItem(position);
        if(respuesta != null){
            checkBoxRespuesta = (CheckBox) v.findViewById(R.id.checkbox_respuesta);
            radioRespuesta = (RadioButton) v.findViewById(R.id.radio_respuesta);
            checkBoxRespuesta.setText(respuesta.getTextoRespuesta());
            radioRespuesta.setText(respuesta.getTextoRespuesta());

        }

        return v;
    }
}
