/*
 * Drives a RecyclerView of group cards, each showing a group's name, number of topics and number
 * of participants, and opens GrupoFormActivity for the card the user taps. setGrupos supplies the
 * full list, and a name filter narrows which groups are shown; binding and counting both read the
 * filtered list. Each bound card stores its Grupo as a view tag so the click handler can recover
 * it without a position lookup.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.activity.GrupoFormActivity;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class RVGrupoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable{

    private static final String TAG = "RVGrupoAdapter";
    private static final String URL_BASE = "http://api-host.example/api/";
    private static final String URL_JSON = "grupos";
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private LayoutInflater mInflater;
    /**
     * grupos is the full list the filter searches, and gruposFilter is what gets displayed; after
     * setGrupos both refer to the same list until a filter pass replaces gruposFilter.
     */
    private ArrayList<Grupo> grupos = new ArrayList<>();
    private ArrayList<Grupo> gruposFilter = new ArrayList<>();
    private Context context;
    private View mHeaderView;
    private RequestQueue requestQueue;
    private VolleySingleton mVolleySingleton;
    private GrupoFilter grupoFilter;
    JsonArrayRequest jsArrayRequest;


    public RVGrupoAdapter(Context context, View headerView) {
        mInflater = LayoutInflater.from(context);
        mVolleySingleton = VolleySingleton.getInstance();
        // The headerView argument is not stored; mHeaderView stays null, so getItemCount reports
        // exactly gruposFilter.size() and no extra row is counted.
        mHeaderView = null;
        this.context = context;
    }

    public void setGrupos(ArrayList<Grupo> listGrupos) {
        this.grupos = listGrupos;
        // Sharing the reference means the unfiltered state needs no copy; a later filter pass
        // assigns either a new list or grupos back.
        this.gruposFilter = listGrupos;
        notifyDataSetChanged();
    }

    public class GrupoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cv;
        TextView nombreGrupo;
        TextView numeroTematicas;
        TextView numeroPersonas;

        GrupoViewHolder(View itemView){
            super(itemView);
            itemView.setOnClickListener(this);
            cv = (CardView)itemView.findViewById(R.id.cv);
            nombreGrupo = (TextView)itemView.findViewById(R.id.nombre_grupo);
            numeroTematicas = (TextView)itemView.findViewById(R.id.numero_tematicas);
            numeroPersonas = (TextView)itemView.findViewById(R.id.numero_participantes);
        }

        @Override
        public void onClick(View v) {
            //Leer el tag de la vista cardview
            Grupo grupo = (Grupo)v.getTag();

            L.m(grupo.getId());
            Intent intent = new Intent(context, GrupoFormActivity.class);
            intent.putExtra(GrupoFormActivity.GRUPO_ID, grupo.getId());
            intent.putExtra(GrupoFormActivity.GRUPO, grupo);
            context.startActivity(intent);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View view){
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header holders wrap the single shared header view; since getItemViewType returns
        // VIEW_TYPE_ITEM for every position, only GrupoViewHolder instances are created.
        if(viewType == VIEW_TYPE_HEADER){
            return new HeaderViewHolder(mHeaderView);
        }
        return new GrupoViewHolder(mInflater.inflate(R.layout.item_card_grupo, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The position indexes gruposFilter directly, with no header offset.
        if(viewHolder instanceof GrupoViewHolder) {

            ((GrupoViewHolder)viewHolder).nombreGrupo.setText(gruposFilter.get(position).getNombre());
            ((GrupoViewHolder)viewHolder).numeroTematicas.setText(String.valueOf(gruposFilter.get(position).getNumeroTematicas())
            );
            ((GrupoViewHolder)viewHolder).numeroPersonas.setText(String.valueOf(gruposFilter.get(position).getNumeroParticipantes()));

            //En el cardView almaceno todos los datos del Grupo con el que se pintó
            ((GrupoViewHolder)viewHolder).cv.setTag(gruposFilter.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A header adds one slot when present: 5 filtered groups give 6 rows with a header and 5
        // without.
        return mHeaderView == null? gruposFilter.size() : gruposFilter.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first request and reused afterwards, so every caller shares one
        // filter.
        if (grupoFilter == null) {
            grupoFilter = new GrupoFilter();
        }
        return grupoFilter;
    }

    private class GrupoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Matching is a case-insensitive substring test on the name: the constraint "mat"
            // keeps a group named "Matemáticas" and drops "Historia". A null or empty constraint
            // returns the full list itself, not a copy.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Grupo> tempList = new ArrayList<Grupo>();
                for (Grupo grupo : grupos) {
                    if (grupo.getNombre().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(grupo);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = grupos.size();
                filterResults.values = grupos;
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the displayed list is swapped wholesale and all rows rebind.
            gruposFilter = (ArrayList<Grupo>) results.values;
            notifyDataSetChanged();
        }

    }
}
