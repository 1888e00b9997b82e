package org.calbetor.quickquizz.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.model.PreguntaMinWear;

/**
 * Binds PreguntaMinWear items into rows of a WearableListView, trimming the text so each row stays
 * within fixed character budgets.
 */
public class WearableAdapter extends WearableListView.Adapter {

    //Cantidad de caracteres de cada dato de la fila mostrada:
    private int lengthRow = 25;
    /**
     * The header (temática plus grupo) shares one row's budget of 25 characters.
     */
    private int lengthHeader = lengthRow;
    /**
     * The enunciado gets two rows' worth, 50 characters, including the trailing "...".
     */
    private int lengthResumen = lengthRow*2;


    private Context context;
    private final LayoutInflater mInflater;
    private ArrayList<PreguntaMinWear> mItems;

    public WearableAdapter (Context context, ArrayList<PreguntaMinWear> items){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;

    }

    /**
     * Replaces the list reference only; the view is not notified of the change.
     */
    public void setmItems(ArrayList<PreguntaMinWear> mItems){
        this.mItems = mItems;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableAdapter.ItemViewHolder(mInflater.inflate(R.layout.item_pregunta_wear,null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
        WearableAdapter.ItemViewHolder itemViewHolder = (WearableAdapter.ItemViewHolder) viewHolder;

        //Seteo la infrmación de cada ítem de acuerdo a la variable global mItems
        String tematica = mItems.get(position).getNombreTematica();
        int lengthTematica = tematica.length();
        itemViewHolder.tvTematica.setText(tematica);


        // The " - " prefix counts toward lengthGrupo, so the header budget includes the separator.
        String grupo = String.format(" - %s",mItems.get(position).getNombreGrupo());
        int lengthGrupo = grupo.length();
        //Si la longitud de ambos TextViewsupera el espacio asignado para el
        //encabezado, entonces se recorta el TextView del grupo para que el texto
        //nunca exceda el espacio del encabezado:
        if ((lengthTematica+lengthGrupo)>lengthHeader){
            // Keeps just enough of grupo that grupo plus "..." fills the rest of the header.
            // Example: temática of 20 chars and " - Matematicas" (14) give 34 > 25, so 25-20-3 = 2
            // chars are kept, giving " -...". With a temática of 22 chars or more, the clamp
            // leaves only "..." and the temática itself is not trimmed.
            grupo = grupo.substring(0,Math.max(0,lengthHeader-lengthTematica-3));
            grupo = String.format("%s...",grupo);
        }



        itemViewHolder.tvGrupo.setText(grupo);

        //Muestro el enunciado reducido a la longitud seteada en lengthResumen
        String enunciado = mItems.get(position).getEnunciado();
        int lengthEnunciado = enunciado.length();
        if (lengthEnunciado>lengthResumen) {
            // Example: a 60-char enunciado keeps its first 47 chars plus "...", exactly 50.
            enunciado = String.format("%s...", enunciado.substring(0, lengthResumen-3));
        }
        itemViewHolder.tvEnunciado.setText(enunciado);

        //Seteo el color del RelativeLayout de cada ítem de acuerdo a la relevancia:
        itemViewHolder.rLPreguntaItem.setBackgroundColor(context.getResources().getColor(mItems.get(position).getColorRelevancia()));

        //Guardo el ítem como tag para trabajar con él al seleccionarlo
        itemViewHolder.itemView.setTag(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private static class ItemViewHolder extends WearableListView.ViewHolder{
        private TextView tvTematica;
        private TextView tvGrupo;
        private TextView tvEnunciado;
        private RelativeLayout rLPreguntaItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTematica = (TextView) itemView.findViewById(R.id.tv_tematica_wear);
            tvGrupo = (TextView) itemView.findViewById(R.id.tv_grupo_wear);
            tvEnunciado = (TextView) itemView.findViewById(R.id.tv_enunciado_wear);
            rLPreguntaItem = (RelativeLayout) itemView.findViewById(R.id.rLPreguntaItem);

        }
    }
}
