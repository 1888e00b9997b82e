/*
 * Shows a list of Usuario objects as one-line dropdown suggestions for an AutoCompleteTextView,
 * and reports a tap on a suggestion to an outside Handler. The caller supplies the candidate list,
 * the group id and the Handler. The filter copies the candidate list into the adapter's own item
 * list, and getView renders each item by its display name. A tap posts a message asking to add
 * that user to the group.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.GoogleAccount;
import org.calbetor.quickquizz.model.LocalAccount;
import org.calbetor.quickquizz.model.Usuario;

/**
 * Clase definida para poder pintar un array de objetos Usuarios en un
 * AutoCompleteTextView.
 *
 */
public class AutoCompleteParticipanteAdapter extends ArrayAdapter<Usuario> implements Filterable {

    /**
     * Value put in Message.what so the receiving Handler can tell this request apart from its
     * other messages.
     */
    public static final int ANYADIR_AL_GRUPO = 6;
    private StringBuilder mSb = new StringBuilder();
    private LayoutInflater mInflater;
    /**
     * Candidate list, held by reference rather than copied; it is separate from the ArrayAdapter's
     * internal item list, which is what getItem reads.
     */
    private ArrayList<Usuario> usuarioList = new ArrayList<>();
    private String grupoId;
    private Handler handlerOut;

    public AutoCompleteParticipanteAdapter(Context context, ArrayList<Usuario> usuarios, String grupoId, Handler handler) {

        // No list goes to the superclass, so the adapter starts empty and only gets items when the
        // filter publishes results; the -1 resource is never used, since getView inflates its own
        // layout.
        super(context, -1);
        mInflater = LayoutInflater.from(context);
        this.usuarioList = usuarios;
        this.grupoId = grupoId;
        this.handlerOut = handler;
    }

    public void setUsuarioList(ArrayList<Usuario> lista){
        this.usuarioList = lista;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tv;

        if (convertView != null) {
            tv = (TextView) convertView;
        } else {
            tv = (TextView) mInflater.inflate(
                    android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        final Usuario usuario = getItem(position);

        tv.setText(getNombreUsuario(usuario));
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                L.m(String.format("Me han clicado %s", ((TextView) v).getText().toString()));
                // The Bundle carries the group and user ids as strings under the keys "grupoId"
                // and "usuarioId", so the Handler side must read them with these same keys.
                Bundle datosMenuOpcion = new Bundle();
                datosMenuOpcion.putString("grupoId", grupoId);
                datosMenuOpcion.putString("usuarioId", usuario.getId());
                Message message = new Message();
                message.setData(datosMenuOpcion);
                message.what = ANYADIR_AL_GRUPO;
                handlerOut.sendMessage(message);
                notifyDataSetInvalidated();
            }
        });

        return tv;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Usuario> usuariosListFilter = null;

                // Any non-null constraint, whatever the user typed, yields the whole candidate
                // list unfiltered; only a null constraint yields an empty list.
                if (constraint != null) {
                    usuariosListFilter = usuarioList;
                }
                if (usuariosListFilter == null) {
                    usuariosListFilter = new ArrayList<>();
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = usuariosListFilter;
                filterResults.count = usuariosListFilter.size();

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // clear and add act on the adapter's internal list, so usuarioList itself is left
                // untouched; with zero results the data set is invalidated instead of changed.
                clear();
                for (Usuario user : (List<Usuario>) results.values) {
                    add(user);
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue == null ? "" : getNombreUsuario((Usuario) resultValue);
            }
        };

        return myFilter;
    }

    /**
     * When a user has both accounts the Google name wins, because it is assigned last; with
     * neither account the result is an empty string.
     */
    private String getNombreUsuario(Usuario usuario) {
        String nombre = "";
        GoogleAccount uGoogle = usuario.getGoogle();
        LocalAccount uLocal = usuario.getLocal();

        if (uLocal != null) {
            nombre = uLocal.getNombre();
        }
        if (uGoogle != null) {
            nombre = uGoogle.getName();
        }

        return nombre;
    }

}
