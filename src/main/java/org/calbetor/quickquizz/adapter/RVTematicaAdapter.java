/*
 * Shows Tematica cards in a RecyclerView and filters them by name. setTematicas stores the full
 * list and shows all of it. The TematicaFilter returned by getFilter computes a matching sublist
 * that replaces only the shown list, so the full list stays the source for the next search. Each
 * bound card carries its Tematica as a tag, and a tap opens TematicaFormActivity with that
 * Tematica and its id. mHeaderView is null after construction and every position reports
 * VIEW_TYPE_ITEM, so only cards are ever created.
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

import java.util.ArrayList;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.activity.TematicaFormActivity;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class RVTematicaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM   = 1;

    /**
     * Full list used as the filter source, while tematicasFilter is the list that getItemCount and
     * onBindViewHolder read; after setTematicas both fields refer to the same list.
     */
    private ArrayList<Tematica> tematicas = new ArrayList<>();
    private ArrayList<Tematica> tematicasFilter = new ArrayList<>();
    private TematicaFilter tematicaFilter;

    private Context context;
    private LayoutInflater mInflater;
    private VolleySingleton mVolleySingleton;

    // Cabecera de la lista; de momento siempre null
    private View mHeaderView;

    /**
     * As an android.widget.Filter, performFiltering runs off the UI thread and publishResults runs
     * on it, so the shown list only changes on the UI thread.
     */
    private class TematicaFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // A null or empty query returns the full list itself rather than a copy, so clearing a
            // search makes both fields share one list again.
            if (constraint != null && constraint.length() > 0) {

                ArrayList<Tematica> tempList = new ArrayList<>();
                // search content in tematica list
                for (Tematica tematica : tematicas) {
                    // Case-insensitive substring match on the name, because both sides are
                    // lowercased: the query "HIS" keeps "Historia".
                    if (tematica.getNombre().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(tematica);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = tematicas.size();
                filterResults.values = tematicas;
            }
            return filterResults;
        }

        /**
         * Notify about filtered list to ui
         * @param constraint text
         * @param results filtered result
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is swapped; notifyDataSetChanged then rebinds every card against
            // it.
            tematicasFilter = (ArrayList<Tematica>) results.values;
            notifyDataSetChanged();
        }
    }

    public RVTematicaAdapter(Context context, View headerView){
        mInflater = LayoutInflater.from(context);
        mVolleySingleton = VolleySingleton.getInstance();
        // The headerView argument is not stored, so getItemCount adds no extra row.
        mHeaderView = null;
        this.context = context;
    }

    public void setTematicas(ArrayList<Tematica> listTematicas){
        this.tematicas = listTematicas;
        this.tematicasFilter = listTematicas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header holder is built only for VIEW_TYPE_HEADER, which getItemViewType never returns,
        // so each holder inflates item_card_tematica.
        return viewType == VIEW_TYPE_HEADER ? new HeaderViewHolder(mHeaderView) : new TematicaViewHolder(mInflater.inflate(R.layout.item_card_tematica, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Position i indexes tematicasFilter directly, which matches because no header row shifts
        // positions; the tag on cv lets onClick recover the Tematica without a position.
        if (viewHolder instanceof TematicaViewHolder) {
            ((TematicaViewHolder)viewHolder).nombreTematica.setText(tematicasFilter.get(i).getNombre());
            ((TematicaViewHolder)viewHolder).numeroPreguntas.setText(String.valueOf(tematicasFilter.get(i).getNumeroPreguntas()));
            ((TematicaViewHolder)viewHolder).cv.setTag(tematicasFilter.get(i));
        }


    }

    @Override
    public int getItemCount() {
        // With mHeaderView null this is just the filtered count, so a search with no matches shows
        // no rows.
        return mHeaderView == null ? tematicasFilter.size() : tematicasFilter.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM ;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);

    }

    public class TematicaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        CardView cv;
        TextView nombreTematica;
        TextView numeroPreguntas;

        TematicaViewHolder(View itemView) {
            super(itemView);

            // The holder itself handles taps on the whole item view.
            itemView.setOnClickListener(this);
            cv = (CardView) itemView.findViewById(R.id.cv);
            nombreTematica = (TextView) itemView.findViewById(R.id.nombre_tematica);
            numeroPreguntas = (TextView)itemView.findViewById(R.id.numero_preguntas);
        }

        @Override
        public void onClick(View v) {

            // The Tematica is read from the clicked view's tag, which onBindViewHolder sets on cv.
            // Passing the whole object through putExtra needs Tematica to be Serializable or
            // Parcelable.
            Tematica tematica = (Tematica)v.getTag();
            L.m(tematica.getId());

            //Creamos el Intent y le pasamos como parametro la tematica
            //pulsada y la clase destino.
            Intent intent = new Intent(context, TematicaFormActivity.class);
            intent.putExtra(TematicaFormActivity.TEMATICA_ID, tematica.getId());
            intent.putExtra(TematicaFormActivity.TEMATICA,tematica);
            context.startActivity(intent);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards, so every caller shares one filter.
        if (tematicaFilter == null) {
            tematicaFilter = new TematicaFilter();
        }

        return tematicaFilter;
    }
}
