/*
 * Shows a group's participants in a RecyclerView and lets the list be narrowed by name.
 * setParticipantes stores the full list, and rows are bound and counted from participantesFilter,
 * which is the list currently shown. The nested filter rebuilds that shown list from the full one
 * and publishes it back. Each row shows the participant's name, an avatar loaded through the
 * supplied ImageLoader, and a delete icon. Clicking that icon posts a SALIR_GRUPO message carrying
 * the group and user ids to the Handler given at construction.
 */
package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.Participante;
import org.calbetor.quickquizz.singleton.VolleySingleton;
import org.calbetor.quickquizz.util.QuickQuizzConstants;

public class RVParticipanteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                                    implements Filterable
{
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Used as Message.what so the receiving Handler can tell a removal request from any other
     * message it gets.
     */
    public static final int SALIR_GRUPO = 5;

    private Handler handlerOut;
    private View mHeaderView;
    /**
     * The full list, which every filter pass searches. Both lists start empty, so the adapter
     * shows no rows until setParticipantes is called.
     */
    private ArrayList<Participante> participantes =  new ArrayList<>();
    private ArrayList<Participante> participantesFilter =  new ArrayList<>();
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private VolleySingleton mVolleySingleton;
    private ParticipanteFilter participanteFilter;


    public RVParticipanteAdapter(Context context, ImageLoader imageLoader, Handler handler){
        mInflater = LayoutInflater.from(context);
        mVolleySingleton = VolleySingleton.getInstance();
        mHeaderView = null;
        mImageLoader = imageLoader;
        handlerOut = handler;
    }

    /**
     * Points both lists at the same given object, so any earlier filter result is dropped and
     * every participant shows again.
     */
    public void setParticipantes(ArrayList<Participante> listParticipantes){
        participantes = listParticipantes;
        participantesFilter = listParticipantes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // getItemViewType returns VIEW_TYPE_ITEM for every position, so only participant rows are
        // created here.
        return viewType == VIEW_TYPE_HEADER
                ? new HeaderViewHolder(mHeaderView)
                : new ParticipanteViewHolder(mInflater.inflate(R.layout.item_participante, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
        if (holder instanceof ParticipanteViewHolder){
            ParticipanteViewHolder participanteViewHolder = (ParticipanteViewHolder)holder;
            participanteViewHolder.nombreParticipante.setText(participantesFilter.get(position).getNombre());
            // getAvatar() must not be null; "NA" marks a participant with no image URL, so no
            // request is made for it and a recycled row's image is cleared.
            if (!participantesFilter.get(position).getAvatar().equals("NA")) {
                participanteViewHolder.avatar.setImageUrl(participantesFilter.get(position).getAvatar(), mImageLoader);
            } else {
                participanteViewHolder.avatar.setImageUrl(null, mImageLoader);
            }

            // the quizzer of the group cannot be removed
            if (QuickQuizzConstants.USUARIO_QUIZZER.equals(participantesFilter.get(position).getPerfil())){
                participanteViewHolder.iconoDelete.setVisibility(View.GONE);
            } else {
                participanteViewHolder.iconoDelete.setVisibility(View.VISIBLE);
            }

            // The click reads the participant at the position captured when this row was bound.
            // The list itself is not changed here, and notifyDataSetChanged only rebinds the rows.
            participanteViewHolder.iconoDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    Bundle datosMenuOpcion = new Bundle();
                    datosMenuOpcion.putString("grupoId", participantesFilter.get(position).getGrupoId());
                    datosMenuOpcion.putString("usuarioId", participantesFilter.get(position).getUsuarioId());
                    Message message = new Message();
                    message.setData(datosMenuOpcion);
                    message.what = SALIR_GRUPO;
                    handlerOut.sendMessage(message);
                    notifyDataSetChanged();
                }
            });
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View view){
            super(view);
        }
    }

    public static class ParticipanteViewHolder extends RecyclerView.ViewHolder
    {
        CardView cv;
        TextView nombreParticipante;
        NetworkImageView avatar;
        ImageView iconoDelete;

        ParticipanteViewHolder(View itemView)
        {
            super(itemView);
            nombreParticipante = (TextView)itemView.findViewById(R.id.nombre_participante);
            avatar = (NetworkImageView) itemView.findViewById(R.id.avatar_participante);
            iconoDelete = (ImageView) itemView.findViewById(R.id.icono_rechazar);
        }
    }

    @Override
    public int getItemCount(){
        // mHeaderView is set to null in the constructor and is not reassigned, so the count equals
        // the size of the shown list.
        return mHeaderView == null
                ? participantesFilter.size()
                : participantesFilter.size() + 1;
    }

    @Override
    public int getItemViewType(int position){
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards, so every caller filters through the
        // same instance.
        if (participanteFilter == null){
            participanteFilter = new ParticipanteFilter();
        }
        return participanteFilter;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so the shown list is only swapped on the UI thread.
     */
    private class ParticipanteFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() > 0)
            {
                ArrayList<Participante> tempList=new ArrayList<Participante>();

                // search participants whose name contains the constraint
                for (Participante participante : participantes)
                {
                    // This is a case-insensitive substring match: the constraint "an" keeps "Ana"
                    // and "Juan" but drops "Pedro". getNombre must not return null.
                    if (participante.getNombre().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(participante);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                // A null or empty constraint returns the full list object itself, not a copy,
                // which undoes any earlier narrowing.
                filterResults.count = participantes.size();
                filterResults.values = participantes;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list reference is replaced. The full list is left untouched for the
            // next pass.
            participantesFilter = (ArrayList<Participante>) results.values;
            notifyDataSetChanged();
        }
    }
}
