/*
 * Shows a filterable list of quiz questions as cards in a RecyclerView and reports what the user
 * does with them to an outside Handler. The full list and the shown list start as the same object
 * through setPreguntas, and PreguntaFilter swaps in a narrowed list. onBindViewHolder fills each
 * card, builds radio buttons or checkboxes for the answers, and wires the icons that validate
 * answers, leave a group or switch to a statistics view. User actions change the Pregunta and
 * Respuesta objects in place and send a Message whose what is one of the public codes. The
 * statistics view turns per-answer counts into percentages and draws them with
 * paintAnotherBarChart and setDataBarChart.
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
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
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
import org.calbetor.quickquizz.singleton.VolleySingleton;

/**
 * The adapter holds the shown list, a header flag and the outside Handler; each card keeps its own
 * percentages and total in its PreguntaViewHolder.
 */
public class RVPreguntaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = "RVPreguntaAdapter";
    /*
URL del Servicio Web
 */
    private final static String URL_BASE = "http://api-host.example/api/";
    private static final String URL_JSON = "preguntas";

    JsonArrayRequest jsArrayRequest;
    private LayoutInflater mInflater;
    private Activity context;

    /*
    Instancia de la clase VolleySingleton
     */
    private VolleySingleton mVolleySingleton;

    /*
    Instancia de la clase RequestQueue
     */
    private RequestQueue requestQueue;

    /**
     * The full list; the filter always searches this one, never the narrowed list.
     */
    private ArrayList<Pregunta> preguntas = new ArrayList<>();
    /**
     * The list that is actually shown and counted; positions in onBindViewHolder index into it,
     * and publishResults replaces it.
     */
    private ArrayList<Pregunta> preguntasFilter = new ArrayList<>();

    /**
     * Values put in Message.what for handlerOut: checkbox checked or unchecked and radio chosen
     * carry "pregunta", "respuesta" and "grupoId" strings, confirm carries a "respuestas" id list
     * plus "grupoId", and leaving a group carries only "grupoId".
     */
    public static final int CHECKED_CHECKBOX = 1;
    public static final int UNCHECKED_CHECKBOX = 2;
    public static final int CHECKED_RADIO = 3;
    public static final int CONFIRM_PREGUNTA = 4;
    public static final int SALIR_GRUPO = 5;

    /**
     * Both fields get the same list object, so until a filter runs the shown list is the full
     * list, and a later change to one is seen through the other.
     */
    public void setPreguntas(ArrayList<Pregunta> listPreguntas) {
        preguntas = listPreguntas;
        preguntasFilter = listPreguntas;
        notifyDataSetChanged();
    }

    public ArrayList<Pregunta> getPreguntas() {
        return preguntas;
    }

    /**
     * When non-null, position 0 becomes a header row and getItemCount adds one to the question
     * count.
     */
    private View mHeaderView;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private ImageLoader mImageLoader;

    /**
     * Created on first getFilter call and reused afterwards.
     */
    private PreguntaFilter preguntaFilter;
    /**
     * Receives every user-action Message; it is never null-checked, so a null handler throws on
     * the first answer click.
     */
    private Handler handlerOut;

    /**
     * The context is cast to Activity because the card menu needs getMenuInflater, so passing any
     * other Context throws ClassCastException here.
     */
    public RVPreguntaAdapter(Context context, View headerView, ImageLoader imageLoader, Handler handler ) {
        this.context = (Activity) context;
        mInflater = LayoutInflater.from(context);
        mVolleySingleton = VolleySingleton.getInstance();
        // With the header left null, getItemViewType always returns VIEW_TYPE_ITEM and
        // getItemCount equals the size of the shown list.
        mHeaderView = null;
        mImageLoader = imageLoader;
        handlerOut = handler;
    }


    /**
     * The header type wraps the stored header view, and every other type inflates a new question
     * card without attaching it to the parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_HEADER
                ? new HeaderViewHolder(mHeaderView)
                : new PreguntaViewHolder(mInflater.inflate(R.layout.item_card_pregunta, null));
    }

    /**
     * Only question cards are filled; the header holder is left as it was given.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        if (viewHolder instanceof  PreguntaViewHolder) {
            final PreguntaViewHolder v = (PreguntaViewHolder) viewHolder;
            // The card keeps this question's answer total so the statistics click can compute
            // percentages without reading the list again.
            v.totalesRespuestas = preguntasFilter.get(i).getTotalesRespuestas();

            // Both calendars use the same time zone; when there is no deadline the first stays at
            // the current time but is never compared.
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Copenhagen"));
            if (preguntasFilter.get(i).getFechaLimite() != null) calendar.setTime(preguntasFilter.get(i).getFechaLimite());
            Calendar currentCalendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Copenhagen"));

            v.cv.setTag(preguntasFilter.get(i));
            // A recycled holder may still show another question's icons or chart, so the card
            // starts as the layout has it and the checks below set this question's state.
            v.iconoConfirmacion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_black_24dp));
            v.iconoValidar.setVisibility(View.GONE);
            v.iconoEstadisticas.setVisibility(View.GONE);
            v.iconoRespuestas.setVisibility(View.GONE);
            v.estadisticas.setVisibility(View.GONE);
            v.respuestas.setVisibility(View.VISIBLE);

            // A question with no deadline stays active and shows "Sin límite de tiempo"; one whose
            // deadline is before now is closed, shows the off-timer icon and offers statistics at
            // once.
            boolean preguntaActiva = true;
            String sTiempoRestante = "Sin límite de tiempo";
            if (preguntasFilter.get(i).getFechaLimite() != null) {
                if (calendar.before(currentCalendar)) {
                    sTiempoRestante = "Pregunta finalizada";
                    preguntaActiva = false;
                    v.iconoConfirmacion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_off_black_24dp));
                    v.iconoValidar.setVisibility(View.GONE);
                    v.iconoEstadisticas.setVisibility(View.VISIBLE);
                } else {
                    sTiempoRestante = String.format("Finaliza el: %s", DateUtils.dateToString(preguntasFilter.get(i).getFechaLimite()));
                }

            }

            v.tiempoRestante.setText(sTiempoRestante);
            v.nombreQZ.setText(preguntasFilter.get(i).getNombreQuizzer());
            v.nombreGrupoP.setText(preguntasFilter.get(i).getNombreGrupo());
            // "NA" marks a quizzer without an avatar: no image URL is loaded for it, and the
            // image a recycled card may still show is cleared.
            if (!preguntasFilter.get(i).getAvatarQuizzer().equals("NA")) {
                v.avatarQZ.setImageUrl(preguntasFilter.get(i).getAvatarQuizzer(), mImageLoader);
            } else {
                v.avatarQZ.setImageUrl(null, mImageLoader);
            }
            v.nombreTematicaP.setText(String.valueOf(preguntasFilter.get(i).getNombreTematica()));
            v.enunciado.setText(String.valueOf(preguntasFilter.get(i).getEnunciado()));
            v.numeroParticipantes.setText(String.valueOf(preguntasFilter.get(i).getNumeroParticipantes()));

            // Old answer views and old percentages are cleared because the holder may be reused
            // from another question; the answer controls are rebuilt from scratch on every bind.
            List<Respuesta> respuestasPregunta = preguntasFilter.get(i).getRespuestas();
            final String grupoId = preguntasFilter.get(i).getGrupoId();
            v.respuestas.removeAllViewsInLayout();
            v.porcentajes.clear();

            // Only the exact type "MONORESPUESTA" gets radio buttons; any other value, including
            // null, gets checkboxes.
            if ("MONORESPUESTA".equals(preguntasFilter.get(i).getTipo())) {

                // The group's listener is set before any button is added, so it also fires while
                // this bind checks the saved answer; the Respuesta tag is still null at that
                // moment, which makes the listener do nothing.
                RadioGroup radioRespuesta = new RadioGroup(context);
                radioRespuesta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // A null button or null tag means the change came from building the card,
                        // not from a user click.
                        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                        if (radioButton != null) {
                            L.m(String.valueOf(radioButton.isChecked()));
                            Respuesta respuesta = (Respuesta) radioButton.getTag();
                            if (respuesta != null) {
                                // User has seleccionado una respuesta en ese RadioButton
                                L.m("Radio seleccionado " + respuesta.getId());
                                // Clearing every answer first keeps at most one answer selected in
                                // the model, matching the single choice in the RadioGroup.
                                for (Respuesta otra : respuestasPregunta) otra.setSeleccionada(0);
                                respuesta.setSeleccionada(1);
                                Bundle datosRespuesta = new Bundle();
                                datosRespuesta.putString("pregunta", respuesta.getIdPregunta());
                                datosRespuesta.putString("respuesta", respuesta.getId());
                                datosRespuesta.putString("grupoId", grupoId);
                                Message message = new Message();
                                message.setData(datosRespuesta);
                                message.what = CHECKED_RADIO;
                                handlerOut.sendMessage(message);
                                // Rebinding redraws the card from the model, so the chosen answer
                                // now shows the validate icon and its button turns disabled.
                                notifyDataSetChanged();
                            }
                        }

                    }
                });
                // The first confirmed answer fixes the card as answered: statistics shown and
                // validate hidden; a selected answer met before it may show validate briefly, but
                // the confirmed one hides it again and later answers cannot show it.
                boolean respuestaConfirmada = false;
                for (Respuesta respuesta : respuestasPregunta) {
                    RadioButton viewRespuesta = new RadioButton(context);
                    radioRespuesta.addView(viewRespuesta);
                    viewRespuesta.setText(respuesta.getTextoRespuesta());
                    if (!respuestaConfirmada && respuesta.getConfirmada() == 1) {
                        respuestaConfirmada = true;
                        v.iconoEstadisticas.setVisibility(View.VISIBLE);
                        v.iconoValidar.setVisibility(View.GONE);
                    }
                    // A selected but unconfirmed answer on an open question offers validation, and
                    // its own radio button is disabled.
                    if (!respuestaConfirmada && respuesta.getSeleccionada() == 1 && preguntaActiva) {
                        v.iconoValidar.setVisibility(View.VISIBLE);
                        viewRespuesta.setEnabled(false);
                    }

                    // setChecked runs before setTag, so any change listener fired by it finds no
                    // tag and sends no message.
                    viewRespuesta.setChecked(respuesta.getSeleccionada() == 1 ? true : false);
                    viewRespuesta.setTag(respuesta);
                    // On a closed question every answer control is disabled.
                    if (!preguntaActiva) viewRespuesta.setEnabled(preguntaActiva);
                }
                // The holder's answer area ends up with a single child, the RadioGroup, which the
                // validate click looks for.
                v.respuestas.removeAllViewsInLayout();
                v.respuestas.addView(radioRespuesta);

                // Once an answer is confirmed no choice in the group can be changed.
                if (respuestaConfirmada) {
                    int childRadioCount = radioRespuesta.getChildCount();
                    for (int j=0; j<childRadioCount; j++) {
                        RadioButton vRadioButton = (RadioButton) radioRespuesta.getChildAt(j);
                        vRadioButton.setEnabled(false);
                    }
                }

            } else {
                // Multiple-choice path: each answer gets its own checkbox added straight into the
                // answer area, with the same confirmed and selected checks as the radio path.
                boolean respuestaConfirmada = false;
                for (Respuesta respuesta : respuestasPregunta) {
                    // A new checkbox and listener per answer per bind, so no listener from an
                    // earlier question stays attached to the card.
                    final CheckBox viewRespuesta = new CheckBox(context);
                    viewRespuesta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            CheckBox viewCheckbox = (CheckBox) buttonView;
                            Respuesta respuesta = (Respuesta) viewCheckbox.getTag();
                            if (respuesta != null) {
                                Bundle datosRespuesta = new Bundle();
                                datosRespuesta.putString("pregunta", respuesta.getIdPregunta());
                                datosRespuesta.putString("respuesta", respuesta.getId());
                                datosRespuesta.putString("grupoId", grupoId);
                                Message message = new Message();
                                message.setData(datosRespuesta);
                                // Checking marks the answer selected and offers validation;
                                // unchecking clears the selection but leaves the validate icon as
                                // it is.
                                if (isChecked) {
                                    L.m("Checkbox seleccionado " + respuesta.getId());
                                    message.what = CHECKED_CHECKBOX;
                                    respuesta.setSeleccionada(1);
                                    v.iconoValidar.setVisibility(View.VISIBLE);
                                } else {
                                    L.m("Checkbox deseleccionado " + respuesta.getId());
                                    message.what = UNCHECKED_CHECKBOX;
                                    respuesta.setSeleccionada(0);
                                }
                                handlerOut.sendMessage(message);
                            }
                        }
                    });
                    viewRespuesta.setText(respuesta.getTextoRespuesta());
                    // Same rule as for radio buttons: after the first confirmed answer, no later
                    // answer can bring back the validate icon.
                    if (!respuestaConfirmada && respuesta.getConfirmada() == 1) {
                        respuestaConfirmada = true;
                        v.iconoEstadisticas.setVisibility(View.VISIBLE);
                        v.iconoValidar.setVisibility(View.GONE);
                    }
                    if (!respuestaConfirmada && respuesta.getSeleccionada() == 1 && preguntaActiva) {
                        v.iconoValidar.setVisibility(View.VISIBLE);
                    }

                    // The checked state is set while the tag is still null, so the listener above
                    // ignores it and no Message is sent during binding.
                    viewRespuesta.setChecked(respuesta.getSeleccionada() == 1 ? true : false);
                    viewRespuesta.setTag(respuesta);
                    if (!preguntaActiva) viewRespuesta.setEnabled(preguntaActiva);
                    v.respuestas.addView(viewRespuesta);
                }

                // After a confirmation every checkbox is disabled; the loop checks the type
                // because it walks all children of the answer area.
                if (respuestaConfirmada) {
                    int childCount = v.respuestas.getChildCount();
                    for (int j=0; j<childCount; j++) {
                        View vChild = v.respuestas.getChildAt(j);
                        if (vChild instanceof CheckBox) {
                            vChild.setEnabled(false);
                        }
                    }
                }
            }

            // Switches the card to the chart and computes one percentage per answer from the
            // card's total.
            v.iconoEstadisticas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.respuestas.setVisibility(View.GONE);
                    v.estadisticas.setVisibility(View.VISIBLE);
                    v.iconoEstadisticas.setVisibility(View.GONE);
                    v.iconoRespuestas.setVisibility(View.VISIBLE);
                    // The question comes from the card's tag, so it is the one bound last to this
                    // holder.
                    Pregunta pregunta = (Pregunta) v.cv.getTag();
                    List<Respuesta> respuestas = pregunta.getRespuestas();
                    for (int i = 0; i<respuestas.size(); i++) {
                        Respuesta respuesta = respuestas.get(i);
                        int respuestasTotales = respuesta.getTotalRespuesta();
                        // A total of zero would make the float division give NaN or Infinity, so
                        // every answer gets 0 instead.
                        if (v.totalesRespuestas == 0) {
                            if (v.porcentajes.size() <= i) {
                                v.porcentajes.add(0f);
                            } else {
                                v.porcentajes.set(i, 0f);
                            }
                        } else {
                            if (v.porcentajes.size() <= i) {
                                // Percentage is the answer's count over the card total times 100;
                                // for example 2 of 8 gives 25.0, and 1 of 3 gives 33.33. The list
                                // grows on first use and is overwritten on later clicks.
                                v.porcentajes.add(respuestasTotales/(float)v.totalesRespuestas*100);
                            } else {
                                v.porcentajes.set(i, respuestasTotales/(float)v.totalesRespuestas*100);
                            }
                        }
                     }

                    // pintar gráfica
                    paintAnotherBarChart(v);

                }
            });
            // Switches back from the chart to the answer controls.
            v.iconoRespuestas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.estadisticas.setVisibility(View.GONE);
                    v.respuestas.setVisibility(View.VISIBLE);
                    v.iconoRespuestas.setVisibility(View.GONE);
                    v.iconoEstadisticas.setVisibility(View.VISIBLE);
                }
            });
            // Validation locks the answers, confirms the selected ones in the model and sends
            // CONFIRM_PREGUNTA; the card is not rebound, so the locked look comes from the view
            // changes made here.
            v.iconoValidar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.iconoEstadisticas.setVisibility(View.VISIBLE);
                    v.iconoRespuestas.setVisibility(View.GONE);
                    v.iconoValidar.setVisibility(View.GONE);

                    // Checkboxes sit directly in the answer area while radio buttons sit inside
                    // the single RadioGroup, so both layouts are handled.
                    int childCount = v.respuestas.getChildCount();
                    for (int i=0; i<childCount; i++) {
                        View vChild = v.respuestas.getChildAt(i);
                        if (vChild instanceof CheckBox) {
                            vChild.setEnabled(false);
                        } else if (vChild instanceof RadioGroup) {
                            RadioGroup vRadioGroup = (RadioGroup) vChild;
                            int childRadioCount = vRadioGroup.getChildCount();
                            for (int j=0; j<childRadioCount; j++) {
                                RadioButton vRadioButton = (RadioButton) vRadioGroup.getChildAt(j);
                                vRadioButton.setEnabled(false);
                            }
                        }
                    }
                    // Every selected answer is marked confirmed, and its id is collected for the
                    // message.
                    Pregunta pregunta = (Pregunta) v.cv.getTag();
                    ArrayList<String> idsRespuestasSeleccionadas = new ArrayList<>();
                    List<Respuesta> respuestas = pregunta.getRespuestas();
                    for (Respuesta respuesta : respuestas) {
                        if (respuesta.getSeleccionada() == 1) {
                            respuesta.setConfirmada(1);
                            idsRespuestasSeleccionadas.add(respuesta.getId());
                            // Each newly confirmed selection is added to its answer's count and
                            // to the holder's running total so the statistics shown after
                            // validating include this user's answers.
                            respuesta.setTotalRespuesta(respuesta.getTotalRespuesta() + 1);
                            v.totalesRespuestas++;
                        }
                    }
                    // The message lists every selected answer id, so a single-choice question
                    // sends a list of one.
                    Bundle datosRespuesta = new Bundle();
                    datosRespuesta.putStringArrayList("respuestas", idsRespuestasSeleccionadas);
                    datosRespuesta.putString("grupoId", pregunta.getGrupoId());
                    Message message = new Message();
                    message.setData(datosRespuesta);
                    message.what = CONFIRM_PREGUNTA;
                    handlerOut.sendMessage(message);

                }
            });

            // Opens the card's popup menu; the question is read from the card tag when clicked,
            // not captured at bind time.
            v.iconoMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Pregunta pregunta = (Pregunta) v.cv.getTag();

                    PopupMenu popup = new PopupMenu(context, view);
                    context.getMenuInflater().inflate(R.menu.menu_pregunta, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the leave-group item sends a Message, carrying the question's
                            // group id; other items do nothing.
                            switch (item.getItemId()) {
                                case R.id.Salir:
                                {
                                    Bundle datosMenuOpcion = new Bundle();
                                    datosMenuOpcion.putString("grupoId", pregunta.getGrupoId());
                                    Message message = new Message();
                                    message.setData(datosMenuOpcion);
                                    message.what = SALIR_GRUPO;
                                    handlerOut.sendMessage(message);
                                    notifyDataSetChanged();
                                    break;
                                }
                                default:

                            }
                            // Every menu click is reported as handled, whichever item it was.
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        }


    }

    /**
     * Sets up the card's bar chart for the holder's percentages: bars along the bottom, no grid,
     * legend hidden and both axes fixed from 0 to 100 so bars of different questions share a
     * scale.
     */
    private void paintAnotherBarChart(PreguntaViewHolder v) {

        v.mChart.setDescription("");
        v.mChart.setMaxVisibleValueCount(60);
        v.mChart.setPinchZoom(false);
        v.mChart.setDrawBarShadow(false);
        v.mChart.setDrawGridBackground(false);
        XAxis xAxis = v.mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = v.mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        setDataBarChart(v.mChart, v.porcentajes);
        v.mChart.animateY(1500);
        Legend l = v.mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setEnabled(false);
        leftAxis = v.mChart.getAxisLeft();
        // The left axis is fetched again and its limits set after the data is set.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setStartAtZero(true);
        YAxis rightAxis = v.mChart.getAxisRight();
        rightAxis.setStartAtZero(true);
        rightAxis.setAxisMaxValue(100f);
    }

    /**
     * Builds one data set with a bar per answer, in answer order, labelled R1, R2 and so on.
     */
    private void setDataBarChart(BarChart mChart, ArrayList<Float> porcentajes) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < porcentajes.size(); i++) {

            float val1 = porcentajes.get(i);

            // The cast drops the fraction, so 33.33 percent is drawn as a bar of 33 and 66.67 as
            // 66.
            yVals1.add(new BarEntry((int) val1, i));
        }

        for (int i = 0; i < porcentajes.size(); i++) {
            // Labels are 1-based: the first answer is R1.
            xVals.add(String.format("R%d", i+1));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
        set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
        set1.setDrawValues(true);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);

        mChart.setData(data);
        mChart.invalidate();
    }


    /**
     * Counts the shown list, not the full list, plus one row when a header view is set.
     */
    @Override
    public int getItemCount() {

        return mHeaderView == null ? preguntasFilter.size() : preguntasFilter.size() + 1;
    }

    /**
     * Only position 0 can be the header, and only when a header view is set.
     */
    @Override
    public int getItemViewType(final int position) {
        return position == 0 && mHeaderView != null ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The same filter instance is returned on every call after the first.
     */
    @Override
    public Filter getFilter() {
        if (preguntaFilter == null) {
            preguntaFilter = new PreguntaFilter();
        }
        return preguntaFilter;
    }

    /**
     * Holds a card's views plus the state the statistics click needs between bind and click.
     */
    public static class PreguntaViewHolder  extends RecyclerView.ViewHolder {
        CardView cv;
        TextView nombreQZ;
        NetworkImageView avatarQZ;
        TextView nombreGrupoP;
        TextView nombreTematicaP;
        TextView enunciado;
        LinearLayout respuestas;
        RelativeLayout estadisticas;
        TextView numeroParticipantes;
        TextView tiempoRestante;
        ImageView iconoConfirmacion;
        ImageView iconoEstadisticas;
        ImageView iconoRespuestas;
        ImageView iconoValidar;
        ImageView iconoMenu;
        BarChart mChart;
        /**
         * Per-card percentages, one entry per answer index; cleared on each bind and filled by the
         * statistics click.
         */
        ArrayList<Float> porcentajes;
        /**
         * Per-card answer total taken from the question at bind time and increased by one for each
         * answer confirmed on this card.
         */
        int totalesRespuestas;

        PreguntaViewHolder (View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            nombreQZ = (TextView) itemView.findViewById(R.id.nombre_quizzer_p);
            avatarQZ = (NetworkImageView) itemView.findViewById(R.id.avatar);
            nombreGrupoP = (TextView) itemView.findViewById(R.id.nombre_grupo_p);
            nombreTematicaP = (TextView) itemView.findViewById(R.id.nombre_tematica_p);
            enunciado = (TextView) itemView.findViewById(R.id.enunciado_p);
            numeroParticipantes = (TextView) itemView.findViewById(R.id.numero_participantes_p);
            tiempoRestante = (TextView) itemView.findViewById(R.id.tiempo_restante_p);
            respuestas = (LinearLayout) itemView.findViewById(R.id.respuestas);
            estadisticas = (RelativeLayout) itemView.findViewById(R.id.estadisticas);
            iconoConfirmacion = (ImageView) itemView.findViewById(R.id.icono_confirmacion);
            iconoEstadisticas = (ImageView) itemView.findViewById(R.id.icono_estadisticas);
            iconoRespuestas = (ImageView) itemView.findViewById(R.id.icono_respuestas);
            iconoValidar = (ImageView) itemView.findViewById(R.id.icono_validar);
            iconoMenu = (ImageView) itemView.findViewById(R.id.icono_menu);
            mChart = (BarChart) itemView.findViewById(R.id.chart1);
            porcentajes = new ArrayList<>();
            totalesRespuestas = 0;
        }
    }

    /**
     * Wraps the header view without extra state; it is never filled by onBindViewHolder.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Narrows the shown list by a text query over the full list, and publishes the result on the
     * adapter's shown list.
     */
    private class PreguntaFilter extends Filter {

        /**
         * A null or empty query returns the full list object itself; otherwise a new list keeps
         * each question whose quizzer, group or topic name contains the query, ignoring case.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Pregunta> tempList=new ArrayList<>();

                // search content in Pregunta list

                for( Pregunta pregunta : preguntas) {

                    // The else-if chain adds a question once even when several names match; a null
                    // name throws here.
                    if( pregunta.getNombreQuizzer().toLowerCase().contains( constraint.toString().toLowerCase() ) )
                        tempList.add(pregunta);
                    else if ( pregunta.getNombreGrupo().toLowerCase().contains( constraint.toString().toLowerCase() ) )
                        tempList.add(pregunta);
                    else if ( pregunta.getNombreTematica().toLowerCase().contains( constraint.toString().toLowerCase() ) )
                        tempList.add(pregunta);
                }



                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                // Returning the full list object again means the shown list and the full list
                // become one object once more.
                filterResults.count = preguntas.size();
                filterResults.values = preguntas;
            }

            return filterResults;
        }

        /**
         * Replaces the shown list with the filter result and redraws every row, so positions now
         * follow the narrowed list.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            preguntasFilter = (ArrayList<Pregunta>) results.values;
            notifyDataSetChanged();

        }

    }




}
