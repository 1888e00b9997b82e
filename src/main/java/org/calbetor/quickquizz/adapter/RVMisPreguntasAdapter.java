/*
 * Binds the user's own questions to cards in a RecyclerView, showing each question's state, its
 * answers as disabled radio buttons or checkboxes, and on request a bar chart of answer
 * percentages. setPreguntas loads one list that both the full and the displayed fields point to;
 * onBindViewHolder reads only the displayed list, which PreguntaFilter replaces on each search.
 * The card buttons change no stored data beyond the bound Pregunta object: publish, close, edit
 * and delete each build a Message with one of the action codes and a Bundle and post it to the
 * Handler given to the constructor. Each card listener reads its question back from the CardView
 * tag set during binding, so it acts on whichever question the recycled card currently shows.
 */
package org.calbetor.quickquizz.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.extras.DateUtils;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Respuesta;

public class RVMisPreguntasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Compared against viewType in onCreateViewHolder; getItemViewType never returns this value,
     * so the header branch there is not taken.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final String TAG = "RVPreguntaAdapter";
    // Responses of questions
    public static final int CHECKED_CHECKBOX = 1;
    public static final int UNCHECKED_CHECKBOX = 2;
    public static final int CHECKED_RADIO = 3;

    // Pregunta Buttons Code
    public static final int CONFIRM_PREGUNTA = 4;
    public static final int PUBLICAR_PREGUNTA = 5;
    public static final int CERRAR_PREGUNTA = 6;
    public static final int EDITAR_PREGUNTA = 7;
    public static final int ELIMINAR_PREGUNTA = 8;


    private LayoutInflater mInflater;
    /**
     * The Context passed to the constructor must be an Activity or the cast throws
     * ClassCastException.
     */
    private Activity context;
    private View mHeaderView;
    private ImageLoader mImageLoader;
    private Handler handlerOut;
    /**
     * Full list searched by PreguntaFilter, while preguntasFilter is the subset bound to cards.
     * After setPreguntas, or after a search with empty text, both fields reference the same list
     * object.
     */
    private ArrayList<Pregunta> preguntas = new ArrayList<Pregunta>();
    // Datos para los filtros
    private ArrayList<Pregunta> preguntasFilter = new ArrayList<Pregunta>();
    private PreguntaFilter preguntaFilter;


    static class HeaderViewHolder extends RecyclerView.ViewHolder  {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Holds the card's views plus per-card chart state: porcentajes keeps one value per answer for
     * the chart, and totalesRespuestas is the question's total answer count copied at bind time
     * and used as the divisor.
     */
    public static class PreguntaViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView nombreQZ;
        NetworkImageView avatarQZ;
        TextView nombreGrupoP;
        TextView nombreTematicaP;
        TextView enunciado;
        TextView numeroParticipantes;
        TextView tiempoRestante;
        LinearLayout respuestas;
        RelativeLayout estadisticas;
        ImageView iconoEstadisticas;
        ImageView iconoRespuestas;
        ImageView iconoValidar;
        ImageView iconoPublicar;
        ImageView iconoMenu;
        BarChart mChart;
        ArrayList<Float> porcentajes;
        int totalesRespuestas = 0;

        PreguntaViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            nombreQZ = (TextView) itemView.findViewById(R.id.nombre_quizzer_p);
            avatarQZ = (NetworkImageView) itemView.findViewById(R.id.avatar);
            nombreGrupoP = (TextView)itemView.findViewById(R.id.nombre_grupo_p);
            nombreTematicaP = (TextView)itemView.findViewById(R.id.nombre_tematica_p);
            enunciado = (TextView)itemView.findViewById(R.id.enunciado_p);
            numeroParticipantes = (TextView)itemView.findViewById(R.id.numero_participantes_p);
            tiempoRestante = (TextView)itemView.findViewById(R.id.tiempo_restante_p);
            respuestas = (LinearLayout)itemView.findViewById(R.id.respuestas);
            estadisticas = (RelativeLayout)itemView.findViewById(R.id.estadisticas);
            iconoEstadisticas = (ImageView)itemView.findViewById(R.id.icono_estadisticas);
            iconoRespuestas = (ImageView)itemView.findViewById(R.id.icono_respuestas);
            iconoValidar = (ImageView)itemView.findViewById(R.id.icono_validar);
            iconoPublicar = (ImageView)itemView.findViewById(R.id.icono_publicar_cerrar);
            iconoMenu = (ImageView)itemView.findViewById(R.id.icono_menu);
            mChart = (BarChart)itemView.findViewById(R.id.chart1);
            porcentajes = new ArrayList<Float>();
            totalesRespuestas = 0;
        }
    }

    /**
     * The header argument is not stored; mHeaderView starts as null, so getItemCount adds no extra
     * row and positions map straight onto preguntasFilter.
     */
    public RVMisPreguntasAdapter(Context context, View header, ImageLoader imageLoader, Handler handlerOut) {
        this.context = (Activity) context;
        this.mInflater = LayoutInflater.from(context);
        this.mHeaderView = null;
        this.mImageLoader = imageLoader;
        this.handlerOut = handlerOut;
    }


    /**
     * Both fields take the same reference, so any earlier search is dropped and every question
     * shows until getFilter().filter is called again.
     */
    public void setPreguntas(ArrayList<Pregunta> listPreguntas){
        this.preguntas = listPreguntas;
        this.preguntasFilter = listPreguntas;
        // Notify listeners (in this case, the recycler view) data has changed
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vHolder = null;
        View layoutView = null;
        // Check if is the header
        if (viewType == VIEW_TYPE_HEADER) {
            vHolder = new HeaderViewHolder(mHeaderView);
        } else {
            layoutView = mInflater.inflate(R.layout.item_card_mis_pregunta, null);
            vHolder = new PreguntaViewHolder(layoutView);
        }
        return vHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Index i goes straight into preguntasFilter with no header offset, which holds while
        // mHeaderView is null.
        if(viewHolder instanceof PreguntaViewHolder) {
            final PreguntaViewHolder v = (PreguntaViewHolder) viewHolder;
            String sTiempoRestante;
            v.totalesRespuestas = preguntasFilter.get(i).getTotalesRespuestas();
            // Calendar.before compares instants, so the time zone given here and to cActual does
            // not change whether the deadline has passed.
            Calendar c = new GregorianCalendar(TimeZone.getTimeZone("Europe/Copenhagen"));
            v.cv.setTag(preguntasFilter.get(i));
            boolean preguntaActiva = true, preguntaFinalizada = false, respuestaConfimada = false;
            // State comes from the two dates: a limit date in the past means closed, a future one
            // means open until that date, a publication date alone means published with no end,
            // and neither means a draft. The icon shows what the button does next: play publishes,
            // stop closes, timer-off marks a closed question.
            if(preguntasFilter.get(i).getFechaLimite() != null){
                c.setTime(preguntasFilter.get(i).getFechaLimite());
                // Pregunta Cerrada.
                Calendar cActual = new GregorianCalendar(TimeZone.getTimeZone("Europe/Copenhagen"));
                if(c.before(cActual)) {
                    sTiempoRestante = "Pregunta finalizada";
                    preguntaActiva = false;
                    preguntaFinalizada = true;
                    v.iconoPublicar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_off_black_24dp));
                }else {
                    // Pregunta publicada.
                    v.iconoPublicar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_black_24dp));
                    sTiempoRestante = String.format("Finaliza el: %s", DateUtils.dateToString(preguntasFilter.get(i).getFechaLimite()));
                }
            }else if(preguntasFilter.get(i).getFechaPublicacion() != null){
                sTiempoRestante = "Pregunta publicada";
                v.iconoPublicar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_stop_black_24dp));
            }
            else {
                // Pregunta pendiente de publicar.
                sTiempoRestante = "Pendiente publicar";
                v.iconoPublicar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
            }
            v.tiempoRestante.setText(sTiempoRestante);
            v.nombreQZ.setText(preguntasFilter.get(i).getNombreQuizzer());
            v.nombreGrupoP.setText(preguntasFilter.get(i).getNombreGrupo());
            // "NA" marks a quizzer with no avatar, whose card shows no image. getAvatarQuizzer
            // must not return null, since equals is called on it.
            if(!preguntasFilter.get(i).getAvatarQuizzer().equals("NA")) {
                v.avatarQZ.setImageUrl(preguntasFilter.get(i).getAvatarQuizzer(), mImageLoader);
            } else {
                v.avatarQZ.setImageUrl(null, mImageLoader);
            }
            v.nombreTematicaP.setText(String.valueOf(preguntasFilter.get(i).getNombreTematica()));
            v.enunciado.setText(String.valueOf(preguntasFilter.get(i).getEnunciado()));
            v.numeroParticipantes.setText(String.valueOf(preguntasFilter.get(i)
                    .getNumeroParticipantes()));

            // The card may be recycled, so old answer views and chart percentages are dropped
            // before this question's answers are added.
            List<Respuesta> respuestasPregunta = preguntasFilter.get(i).getRespuestas();
            // El radiogroup de las respuestas.
            v.respuestas.removeAllViewsInLayout();
            // Limpiamos los porcentajes
            v.porcentajes.clear();
            // A recycled card may still show another question's chart, so it starts on the answers.
            v.respuestas.setVisibility(View.VISIBLE);
            v.estadisticas.setVisibility(View.GONE);
            v.iconoRespuestas.setVisibility(View.GONE);
            // Para las monorespuesta
            if ("MONORESPUESTA".equals(preguntasFilter.get(i).getTipo())) {
                // Para los radioButton
                RadioGroup radioRespuesta = new RadioGroup(context);
                RadioButton viewRespuesta;
                respuestaConfimada = false;
                // Radio buttons go into one new RadioGroup so at most one shows as checked; a
                // button is checked only when getSeleccionada() is exactly 1, and each is
                // disabled, so the card shows the stored selection without letting it change.
                for (Respuesta respuesta : respuestasPregunta) {
                    viewRespuesta = new RadioButton(context);
                    radioRespuesta.addView(viewRespuesta);
                    viewRespuesta.setText(respuesta.getTextoRespuesta());
                    // Si la Pregunta aún es editable, o está cerrada
                    if (preguntaActiva || preguntaFinalizada)
                        v.iconoEstadisticas.setVisibility(View.VISIBLE);
                    viewRespuesta.setEnabled(false);
                    viewRespuesta.setChecked(respuesta.getSeleccionada() == 1);
                    viewRespuesta.setTag(respuesta);
                }
                v.respuestas.removeAllViewsInLayout();
                v.respuestas.addView(radioRespuesta);
                if (respuestaConfimada) {
                    // Los componentes dentro del radioGroup
                    int childRadioCount = radioRespuesta.getChildCount();
                    for (int j = 0; j < childRadioCount; j++) {
                        RadioButton vRadioButton = (RadioButton) radioRespuesta.getChildAt(j);
                        vRadioButton.setEnabled(false);
                    }
                }
                // Para el resto
            } else {
                CheckBox viewRespuesta;
                respuestaConfimada = false;
                // Other question types get one CheckBox per answer added straight into the answers
                // layout, so several can show as checked; any getSeleccionada value other than 1
                // leaves a box unchecked.
                for (Respuesta respuesta : respuestasPregunta) {
                    viewRespuesta = new CheckBox(context);
                    viewRespuesta.setText(respuesta.getTextoRespuesta());
                    if (preguntaActiva || preguntaFinalizada)
                        v.iconoEstadisticas.setVisibility(View.VISIBLE);
                    viewRespuesta.setChecked(respuesta.getSeleccionada() == 1);
                    viewRespuesta.setTag(respuesta);
                    viewRespuesta.setEnabled(false);
                    v.respuestas.addView(viewRespuesta);
                }
                if (respuestaConfimada) {
                    int childCountCheckBox = v.respuestas.getChildCount();
                    for (int j = 0; j < childCountCheckBox; j++) {
                        View vChild = v.respuestas.getChildAt(j);
                        if (vChild instanceof CheckBox) {
                            vChild.setEnabled(false);
                        }
                    }
                }
            }


            // Swaps the answers for the chart and recomputes one percentage per answer from the
            // question in the card tag. Example: 3 of 12 total answers gives 3 / 12 * 100 = 25.0;
            // with a total of 0 every answer gets 0 instead of dividing by zero. Entries are added
            // while the list is shorter than the answer index and overwritten otherwise, so
            // repeated clicks do not grow it.
            v.iconoEstadisticas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.respuestas.setVisibility(View.GONE);
                    v.estadisticas.setVisibility(View.VISIBLE);
                    v.iconoEstadisticas.setVisibility(View.GONE);
                    v.iconoRespuestas.setVisibility(View.VISIBLE);

                    Pregunta pregunta = (Pregunta) v.cv.getTag();
                    List<Respuesta> respuestas = pregunta.getRespuestas();
                    Respuesta respuesta;
                    int respuestasTotales;
                    for(int i = 0; i < respuestas.size(); i++){
                        respuesta = respuestas.get(i);
                        respuestasTotales = respuesta.getTotalRespuesta();
                        if(v.totalesRespuestas == 0){
                            if(v.porcentajes.size() <= i) {
                                v.porcentajes.add(0.0f);
                            }
                            else {
                                v.porcentajes.set(i, 0.0f);
                            }
                        }
                        else {
                            if(v.porcentajes.size() <= i) {
                                v.porcentajes.add(((float)respuestasTotales / (float) v.totalesRespuestas) * 100);
                            }
                            else {
                                v.porcentajes.set(i, ((float) respuestasTotales / (float) v.totalesRespuestas) * 100);
                            }
                        }
                    }
                    paintAnotherBarChart(v);
                }
            });

            // Reverses the statistics toggle; the chart keeps its data until the next statistics
            // click or rebind clears porcentajes.
            v.iconoRespuestas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.estadisticas.setVisibility(View.GONE);
                    v.respuestas.setVisibility(View.VISIBLE);
                    v.iconoRespuestas.setVisibility(View.GONE);
                    v.iconoEstadisticas.setVisibility(View.VISIBLE);
                }
            });

            // Advances the question one state: a draft is published now, and a published question
            // without a limit date is closed now. The bound Pregunta and the card text and icon
            // change at once, before the handler acts on the message. When both dates are already
            // set, neither branch runs and the message is still sent with what left at its default
            // 0 and only the question id.
            v.iconoPublicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pregunta pregunta = (Pregunta) v.cv.getTag();
                    L.m(pregunta.getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("preguntaId", pregunta.getId());
                    Message message = new Message();
                    message.setData(bundle);
                    // Botón de publicar.
                    if(pregunta.getFechaPublicacion() == null){
                        message.what = PUBLICAR_PREGUNTA;
                        v.tiempoRestante.setText("Pregunta publicada");
                        Calendar calendar = Calendar.getInstance();
                        pregunta.setFechaPublicacion(calendar.getTime());
                        v.iconoPublicar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_stop_black_24dp));
                    }
                    // Botón para cerrar la pregunta actualmente.
                    else if(pregunta.getFechaLimite() == null){
                        message.what = CERRAR_PREGUNTA;
                        Calendar calendar = Calendar.getInstance();
                        pregunta.setFechaLimite(calendar.getTime());
                        v.iconoPublicar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_off_black_24dp));
                        v.tiempoRestante.setText("Pregunta finalizada");
                    }
                    // Si la pregunta ya ha sido cerrada, no podemos volverla a publicar.
                    handlerOut.sendMessage(message);
                }
            });

            // The adapter position is read when the menu opens and travels in the Bundle together
            // with the parcelable question, so the receiver gets both. Edit is always forwarded;
            // delete is forwarded only for a question with no publication date, otherwise a toast
            // explains the refusal and no message is sent.
            v.iconoMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v_menu) {
                    final Pregunta pregunta = (Pregunta) v.cv.getTag();
                    final int position = v.getPosition();
                    PopupMenu popup = new PopupMenu(context, v_menu);
                    context.getMenuInflater().inflate(R.menu.menu_mis_pregunta, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("pregunta", pregunta);
                            bundle.putInt("position", position);
                            Message message = new Message();
                            message.setData(bundle);
                            switch (menuItem.getItemId()){
                                case R.id.editar:
                                    message.what = EDITAR_PREGUNTA;
                                    handlerOut.sendMessage(message);
                                    break;
                                case R.id.eliminar:
                                    // Solo se pueden eliminar preguntas no publicadas
                                    if(pregunta.getFechaPublicacion() == null) {
                                        message.what = ELIMINAR_PREGUNTA;
                                        handlerOut.sendMessage(message);
                                    }
                                    else {
                                        Toast.makeText(context, "La pregunta ya ha sido publicada y no puede ser eliminada.", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        }
    }

    /**
     * Configures the card's chart and loads v.porcentajes into it; both Y axes are fixed from 0 to
     * 100 so bar heights read directly as percentages. animateY replays the bars growing from zero
     * each time the statistics view is opened.
     */
    private void paintAnotherBarChart(PreguntaViewHolder v){
        v.mChart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be drawn
        v.mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        v.mChart.setPinchZoom(false);

        v.mChart.setDrawBarShadow(false);
        v.mChart.setDrawGridBackground(false);

        XAxis xAxis = v.mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);

        v.mChart.getAxisLeft().setDrawGridLines(false);

        setDataBarChart(v.mChart, v.porcentajes);
        v.mChart.animateY(1500);

        Legend l = v.mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is disabled, so the position and spacing set just above it have no visible
        // effect.
        l.setEnabled(false);

        YAxis leftAxis = v.mChart.getAxisLeft();
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setStartAtZero(true);

        YAxis rightAxis = v.mChart.getAxisRight();
        rightAxis.setStartAtZero(true);
        rightAxis.setAxisMaxValue(100f);
    }

    /**
     * Builds one bar per percentage at x index i, labelled R1, R2 and so on in answer order, in a
     * single data set.
     */
    private void setDataBarChart(BarChart mChart, ArrayList<Float> porcentajes) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        float val1;
        int i;

        for (i = 0; i < porcentajes.size(); i++) {
            val1 = porcentajes.get(i);
            // The cast to int drops the fraction, so 33.33 becomes a bar of height 33 and the
            // drawn value reads 33.
            yVals1.add(new BarEntry((int) val1, i));
        }


        for (i = 0; i < porcentajes.size(); i++) {
            xVals.add(String.format("R%d", i + 1));
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "Data Set");
        set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
        set1.setDrawValues(true);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);

        mChart.setData(data);
        mChart.invalidate();
    }


    @Override
    public int getItemCount() {
        // Counts the displayed, filtered list, plus one row only when a header view is set.
        return (null != mHeaderView) ? preguntasFilter.size() +1 : preguntasFilter.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a question card; 1 differs from VIEW_TYPE_HEADER, so
        // onCreateViewHolder inflates a card layout each time.
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Position counts in the displayed list and a position past its end throws
     * IndexOutOfBoundsException; the Pregunta removed there is then removed from the full list
     * too, so a later search cannot bring it back.
     */
    public void remove(int position){
        preguntas.remove(preguntasFilter.remove(position));
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused for every later search.
        if(preguntaFilter == null)
            preguntaFilter = new PreguntaFilter();

        return preguntaFilter;
    }

    private class PreguntaFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Runs off the UI thread. A question matches when the lowercased search text occurs in
            // its lowercased quizzer, group or topic name, tried in that order and added once even
            // when several match; for example "mat" matches a topic named "Matemáticas". Those
            // three names must not be null. A null or empty text returns the full list object
            // itself.
            if(constraint != null && constraint.length() > 0){
                ArrayList<Pregunta> tempList = new ArrayList<Pregunta>();
                // Busca por quizzer, grupo o temática
                for(Pregunta pregunta: preguntas){
                    if(pregunta.getNombreQuizzer().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(pregunta);
                    }
                    else if(pregunta.getNombreGrupo().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(pregunta);
                    } else if(pregunta.getNombreTematica().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(pregunta);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            }else{
                filterResults.count = preguntas.size();
                filterResults.values = preguntas;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and only swaps which list the cards bind from; preguntas
            // itself is never altered by filtering.
            preguntasFilter = (ArrayList<Pregunta>) results.values;
            notifyDataSetChanged();
        }
    }
}
