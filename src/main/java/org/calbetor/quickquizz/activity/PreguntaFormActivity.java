/*
 * Shows a form for creating or editing a quiz question and sends it to the server. On first
 * creation it fills the fields and answer rows from a Pregunta passed in the Intent, then loads
 * the groups asynchronously. onGruposLoaded fills the group spinner and starts a theme load for
 * the question's group, and onTematicasLoaded fills the theme spinner. The date and time fields
 * open picker dialogs, and horaClick and fechaClick remember which field opened them so the set
 * callbacks know where to write. On save, the form becomes a parameter map that gestionarPregunta
 * sends with Volley, as a POST for a new question or a PUT for one that has an id.
 */
package org.calbetor.quickquizz.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.adapter.SimpleGrupoAdapter;
import org.calbetor.quickquizz.adapter.SimpleTematicaAdapter;
import org.calbetor.quickquizz.adapter.SimpleTipoPreguntaAdapter;
import org.calbetor.quickquizz.callback.GrupoLoadedListener;
import org.calbetor.quickquizz.callback.TematicaLoadedListener;
import org.calbetor.quickquizz.extras.DateUtils;
import org.calbetor.quickquizz.json.Endpoints;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Respuesta;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.task.TaskLoadGrupos;
import org.calbetor.quickquizz.task.TaskLoadTematicasByGrupo;
import org.calbetor.quickquizz.view.DateDialog;
import org.calbetor.quickquizz.view.TimeDialog;

/**
 * Pantalla de formulario de pregunta.
 *
 */
public class PreguntaFormActivity extends BaseActivity implements
        GrupoLoadedListener,
        TematicaLoadedListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener{
    /**
     * Bundle keys read back in onCreate on restore; onSaveInstanceState writes only PREGUNTA.
     */
    private static final String STATE_GRUPOS = "state_grupos";
    private static final String STATE_TEMATICAS = "state_tematicas";
    /**
     * Intent extra and bundle key holding the Pregunta to edit; without it the form starts empty
     * and saving inserts a new question.
     */
    public static final String PREGUNTA = "pregunta";
    /**
     * Intent extra that onCreate only logs; it does not affect the form.
     */
    public static final String PREGUNTA_ID = "preguntaId";
    /**
     * Both hold this activity so that anonymous listeners can reach it as a Context and as the
     * listener for theme loads.
     */
    Activity activity;
    TematicaLoadedListener loadedListener;
    CollapsingToolbarLayout collapsingToolbar;
    Spinner spGrupo,
            spTematica,
            spTipoPregunta;
    EditText etEnunciado,
            etRespuesta;
    ImageView ivAnswer;
    Toolbar toolbar;
    ActionBar actionBar;
    TextView tvFechaPubli,
            tvFechaCierre,
            tvHoraPubli,
            tvHoraCierre;
    LinearLayout lLRespuestas;
    /**
     * The date or time TextView whose click opened the last picker dialog; setDateView and
     * setTimeView write into it, so it must be set before a dialog is shown.
     */
    View horaClick,
            fechaClick;
    /**
     * Null until the first onGruposLoaded or onTematicasLoaded, and replaced by a new adapter on
     * each later load.
     */
    private SimpleGrupoAdapter mAdapter;
    private SimpleTematicaAdapter mTAdapter;
    private SimpleTipoPreguntaAdapter mTPAdapter;
    /**
     * Used only to decide in onCreate whether a load is needed; the loaded lists go straight into
     * the adapters.
     */
    private ArrayList<Grupo> grupos = new ArrayList<>();
    private ArrayList<Tematica> tematicas = new ArrayList<>();
    private Pregunta pregunta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregunta_form);
        applicationContext = (QuickQuizzApplication) getApplicationContext();
        usuario = applicationContext.getUsuario();
        activity = this;
        loadedListener = this;

        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setTitle("Pregunta");
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cLayout);

        actionBar = getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        actionBar.setDisplayHomeAsUpEnabled(true);

        spGrupo = (Spinner) findViewById(R.id.spGrupo);
        spTematica = (Spinner) findViewById(R.id.spTematica);
        spTipoPregunta = (Spinner) findViewById(R.id.spTipoPregunta);

        etEnunciado = (EditText) findViewById(R.id.enunciado_form_p);

        tvFechaPubli = (TextView) findViewById(R.id.fecha_publicacion);
        tvHoraPubli = (TextView) findViewById(R.id.hora_publicacion);
        tvFechaCierre = (TextView) findViewById(R.id.fecha_cierre);
        tvHoraCierre = (TextView) findViewById(R.id.hora_cierre);

        lLRespuestas = (LinearLayout) findViewById(R.id.lLRespuestas);

        ivAnswer = (ImageView) findViewById(R.id.ivAnswer);
        mTPAdapter = new SimpleTipoPreguntaAdapter(activity);
        spTipoPregunta.setAdapter(mTPAdapter);

        etRespuesta = (EditText) findViewById(R.id.eTRespuesta);

        etRespuesta.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Adds a new answer row at the end of lLRespuestas each time the template field
                // gains focus while it is still empty, so focusing it repeatedly adds several
                // rows.
                EditText editText = (EditText) v;

                if (hasFocus && editText.getText().toString().isEmpty()) {
                    final int i = lLRespuestas.getChildCount();
                    float d = activity.getResources().getDisplayMetrics().density;

                    // Sizes are given in dp and turned into pixels: at density 2.0 the row is 96
                    // px high and the text box has a left margin of 112 px.
                    int height = (int)( 48 * d);

                    final LinearLayout lLRespuesta = new LinearLayout(activity);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);

                    lLRespuesta.setOrientation(LinearLayout.HORIZONTAL);

                    EditText eTRespuestaAdd = new EditText(activity);
                    // Width 0 with weight 1 lets the text box take all the width the delete icon
                    // leaves.
                    LinearLayout.LayoutParams paramsER =
                            new LinearLayout.LayoutParams(0, height, 1.0f);

                    paramsER.setMargins((int) (56 * d),
                            0, 0, 0);
                    paramsER.gravity = Gravity.CENTER_VERTICAL;
                    eTRespuestaAdd.requestFocus();
                    // The EditText must be the row's first child, because the save handler reads
                    // each answer with getChildAt(0).
                    lLRespuesta.addView(eTRespuestaAdd, paramsER);

                    ImageView iconoBorrar = new ImageView(activity);
                    iconoBorrar.setImageResource(R.drawable.ic_delete_black_24dp);
                    iconoBorrar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the whole row, so that answer is left out of
                            // numero_respuestas and respuestas on save.
                            lLRespuestas.removeView(lLRespuesta);
                        }
                    });
                    LinearLayout.LayoutParams paramsIB =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);

                    paramsIB.setMargins((int) (16 * d), 0, (int) (16 * d), 0);
                    lLRespuesta.addView(iconoBorrar, paramsIB);

                    // The index equals the current child count, so the row is appended after all
                    // existing ones.
                    lLRespuestas.addView(lLRespuesta, i, params);
                }
            }
        });

        // On restore, the question comes from the bundle; the groups are loaded again (and with
        // them the question's themes) and the date and time pickers wired again.
        if (savedInstanceState != null) {
            tematicas = savedInstanceState.getParcelableArrayList(STATE_TEMATICAS);
            grupos = savedInstanceState.getParcelableArrayList(STATE_GRUPOS);
            pregunta = savedInstanceState.getParcelable(PREGUNTA);
            new TaskLoadGrupos(this, applicationContext).execute();
            iniciarHora();
            iniciarFecha();
        } else {
            if (getIntent().hasExtra(PREGUNTA_ID)) {
                L.m(getIntent().getStringExtra(PREGUNTA_ID));
            }

            if (getIntent().hasExtra(PREGUNTA)) {
                // Fills the form only here, on first creation; on restore the fields keep the
                // values Android restored, and only the spinners are filled again once loading
                // finishes.
                pregunta = getIntent().getExtras().getParcelable(PREGUNTA);

                if (pregunta != null) {
                    etEnunciado.setText(pregunta.getEnunciado());

                    if (pregunta.getFechaPublicacion() != null) {
                        tvFechaPubli.setText(DateUtils.dateSinHourToString(pregunta.getFechaPublicacion()));
                    }

                    if (pregunta.getFechaLimite() != null) {
                        tvFechaCierre.setText(DateUtils.dateSinHourToString(pregunta.getFechaLimite()));
                    }

                    // Times are stored as seconds since midnight, with 0 meaning unset: 37800
                    // gives hour 37800/3600 = 10 and minutes (37800 % 3600)/60 = 30, shown as
                    // "10:30".
                    SimpleDateFormat formatH = new SimpleDateFormat("HH:mm");
                    if (pregunta.getHoraPublicacion() != 0) {
                        Calendar c = Calendar.getInstance();

                        int hour = (int) (pregunta.getHoraPublicacion() / 3600L);
                        int minutes = (int) ((pregunta.getHoraPublicacion() % 3600L) / 60L);
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minutes);
                        tvHoraPubli.setText(formatH.format(c.getTime()));
                    }

                    if (pregunta.getHoraLimite() != 0) {
                        Calendar c = Calendar.getInstance();

                        int hour = (int) (pregunta.getHoraLimite() / 3600L);
                        int minutes = (int) ((pregunta.getHoraLimite() % 3600L) / 60L);
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minutes);
                        tvHoraCierre.setText(formatH.format(c.getTime()));
                    }

                    // Selects the type spinner entry matching the question's type, using the
                    // position the adapter reports for it.
                    int spinnerPosition = mTPAdapter.getPosition(pregunta.getTipo());
                    spTipoPregunta.setSelection(spinnerPosition);


                    // Builds one row per stored answer with the same layout as the focus listener,
                    // text box first and delete icon second, filled with the answer text.
                    for (Respuesta respuesta : pregunta.getRespuestas()) {
                        float d = activity.getResources().getDisplayMetrics().density;

                        int height = (int) (48 * d);

                        final LinearLayout lLRespuesta = new LinearLayout(activity);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

                        lLRespuesta.setOrientation(LinearLayout.HORIZONTAL);
                        EditText eTRespuestaAdd = new EditText(activity);
                        LinearLayout.LayoutParams paramsER =
                                new LinearLayout.LayoutParams(0, height, 1.0f);

                        paramsER.setMargins((int) (56 * d),
                                0, 0, 0);
                        paramsER.gravity = Gravity.CENTER_VERTICAL;
                        eTRespuestaAdd.setText(respuesta.getTextoRespuesta());
                        lLRespuesta.addView(eTRespuestaAdd, paramsER);

                        ImageView iconoBorrar = new ImageView(activity);
                        iconoBorrar.setImageResource(R.drawable.ic_delete_black_24dp);
                        iconoBorrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lLRespuestas.removeView(lLRespuesta);
                            }
                        });
                        LinearLayout.LayoutParams paramsIB =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);

                        paramsIB.setMargins((int) (16 * d), 0, (int) (16 * d), 0);
                        lLRespuesta.addView(iconoBorrar, paramsIB);

                        // Rows are appended, in the order returned by getRespuestas.
                        lLRespuestas.addView(lLRespuesta, params);
                    }
                }

            }

            // Starts the group load that ends in onGruposLoaded, which also loads the themes of
            // the question's group.
            if (grupos.isEmpty())
                new TaskLoadGrupos(this, applicationContext).execute();

            // Also starts a direct theme load for the question's group, so its themes can arrive
            // before the group load has finished.
            if (tematicas.isEmpty() && pregunta != null)
                new TaskLoadTematicasByGrupo(this, pregunta.getGrupoId()).execute();

            // Wires the pickers on both paths, so the four date and time fields open their dialogs
            // after a restore too.
            iniciarHora();
            iniciarFecha();
        }

        // The user's group choice starts a load of that group's themes; the new theme adapter
        // replaces the old one once it arrives.
        spGrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                L.m(String.format("%s --> %s", String.valueOf(position), mAdapter.getIdGrupo(position)));
                // Inicio la carga de las temáticas del grupo seleccionado
                new TaskLoadTematicasByGrupo(loadedListener, mAdapter.getIdGrupo(position)).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the question; edited field text is restored by the views themselves.
        super.onSaveInstanceState(outState);
        outState.putParcelable(PREGUNTA, pregunta);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pregunta_form, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning true for home stops further handling; the save branch reaches the super call
        // at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button is shown; use NavUtils to navigate up one level.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.save_pregunta:
                // A spinner with nothing picked (an empty list, or none loaded yet) gives no id.
                String grupoId = spGrupo.getSelectedItemPosition() < 0 ? null : mAdapter.getIdGrupo(spGrupo.getSelectedItemPosition());
                String tematicaId = spTematica.getSelectedItemPosition() < 0 ? null : mTAdapter.getIdTematica(spTematica.getSelectedItemPosition());

                // An empty id counts as missing too; the save is refused before any request is
                // built, and the menu item stays enabled.
                if (grupoId == null || "".equals(grupoId) ||
                        tematicaId == null || "".equals(tematicaId)) {
                    Toast.makeText(this, "Es obligatorio escoger un grupo y una temática.",
                            Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }

                // Disables the save item before the request starts, so a second tap cannot send
                // the form twice.
                item.setEnabled(false);

                // Values are Strings except respuestas, which holds a String array; getParams in
                // gestionarPregunta relies on that split.
                HashMap<String, Object> params = new HashMap<>();
                params.put("grupo_id", grupoId);
                params.put("tematica_id", tematicaId);
                params.put("enunciado", etEnunciado.getText().toString());
                Calendar calendar = Calendar.getInstance();
                // fecha_alta and hora_alta record the moment of saving, taken from the current
                // Calendar.
                params.put("fecha_alta", DateUtils.dateSinHourToString(calendar.getTime()));
                params.put("hora_alta", String.valueOf(DateUtils.calendarHourInSeconds(calendar)));

                // "Fecha" and "Hora" are the placeholder texts of untouched fields, and such
                // fields are left out of the request.
                if (!tvFechaPubli.getText().toString().equals("Fecha")) {
                    params.put("fecha_publicacion", tvFechaPubli.getText().toString());
                }

                if (!tvHoraPubli.getText().toString().equals("Hora")) {
                    // Converts the shown "HH:mm" text back to seconds with
                    // DateUtils.stringHourInSeconds, matching the storage format read in onCreate.
                    params.put("hora_publicacion", String.valueOf(DateUtils.stringHourInSeconds(tvHoraPubli.getText().toString())));
                }

                if (!tvFechaCierre.getText().toString().equals("Fecha")) {
                    params.put("fecha_limite", tvFechaCierre.getText().toString());
                }

                if (!tvHoraCierre.getText().toString().equals("Hora")) {
                    params.put("hora_limite", String.valueOf(DateUtils.stringHourInSeconds(tvHoraCierre.getText().toString())));
                }

                params.put("tipo_pregunta",
                        mTPAdapter.getIdTipoPregunta(spTipoPregunta.getSelectedItemPosition()));
                params.put("usuario_id", usuario.getId());
                // The row count is sent so it matches the length of the respuestas array built
                // just below.
                params.put("numero_respuestas", String.valueOf(lLRespuestas.getChildCount()));

                // Collects the answers in on-screen order from the first child of each row; an
                // emptied row still sends an empty string.
                String[] respuestas = new String[lLRespuestas.getChildCount()];
                for (int i = 0; i < lLRespuestas.getChildCount(); i++) {
                    EditText textoRespuesta = (EditText) ((LinearLayout) lLRespuestas.getChildAt(i)).getChildAt(0);
                    respuestas[i] = textoRespuesta.getText().toString();
                }
                params.put("respuestas", respuestas);

                L.m(params.toString());

                // Having an id means the question already exists on the server, so it is updated
                // with PUT at the update endpoint followed by that id.
                if (pregunta != null && pregunta.getId() != null) {
                    // A question with a publication date is never updated: the toast is shown, no
                    // request is sent, and the save item stays disabled.
                    if (pregunta.getFechaPublicacion() != null) {
                        Toast.makeText(activity,
                                "No se puede modificar una pregunta una vez ya publicadas.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String url = String.format("%s%s", Endpoints.getRequestUpdatePregunta(), pregunta.getId());
                    gestionarPregunta(url, params, Request.Method.PUT);
                } else {
                    String url = Endpoints.getRequestInsertPregunta();
                    gestionarPregunta(url, params, Request.Method.POST);
                }

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calls finish whenever the activity stops, so it never comes back from the background and
        // leaving the screen closes it.
        finish();
    }

    /**
     * Método invocado una vez cargada la lista de grupos.
     *
     * @param listGrupos grupos cargados
     */
    @Override
    public void onGruposLoaded(ArrayList<Grupo> listGrupos) {
        mAdapter = new SimpleGrupoAdapter(this, listGrupos);
        spGrupo.setAdapter(mAdapter);

        if (pregunta != null) {
            // Selects the question's group, then starts a load of that group's themes. The
            // listener set on spGrupo in onCreate can also start a load for the selected position.
            int spinnerPosition = mAdapter.getPosition(pregunta.getGrupoId());
            spGrupo.setSelection(spinnerPosition);
            new TaskLoadTematicasByGrupo(this, pregunta.getGrupoId()).execute();
        }
    }

    @Override
    public void onTematicasLoaded(ArrayList<Tematica> listTematicas) {
        // Replaces the theme adapter on each call, so when several loads overlap the one that
        // arrives last fills the spinner.
        mTAdapter = new SimpleTematicaAdapter(this, listTematicas);
        spTematica.setAdapter(mTAdapter);

        if (pregunta != null) {
            // Reselects the question's theme, if present, in whichever theme list arrived.
            int spinnerPosition = mTAdapter.getPosition(pregunta.getTematicaId());
            spTematica.setSelection(spinnerPosition);
        }
    }

    /**
     * Both time fields share one dialog tag and record themselves in horaClick before the dialog
     * opens, so the result goes to the field that was tapped.
     */
    private void iniciarHora() {
        tvHoraCierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horaClick = v;
                DialogFragment newFragment = new TimeDialog();
                newFragment.show(getSupportFragmentManager(), "TimePickerInFull");
            }
        });
        tvHoraPubli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horaClick = v;
                DialogFragment newFragment = new TimeDialog();
                newFragment.show(getSupportFragmentManager(), "TimePickerInFull");
            }
        });
    }

    /**
     * Works like iniciarHora for the two date fields, recording the tapped field in fechaClick.
     */
    private void iniciarFecha() {
        tvFechaCierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fechaClick = v;
                DialogFragment newFragment = new DateDialog();
                newFragment.show(getSupportFragmentManager(), "DatePickerInFull");
            }
        });
        tvFechaPubli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fechaClick = v;
                DialogFragment newFragment = new DateDialog();
                newFragment.show(getSupportFragmentManager(), "DatePickerInFull");
            }
        });
    }

    /**
     * Months are zero-based as DatePicker gives them; the time part of the Calendar is left at the
     * current time, and only the date is formatted into the field that opened the dialog.
     */
    public void setDateView(final int year, final int monthOfYear, final int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);

        ((TextView) fechaClick).setText(DateUtils.dateSinHourToString(c.getTime()));
    }

    /**
     * Formats the chosen hour and minute as "HH:mm", the form that the save handler turns back
     * into seconds.
     */
    public void setTimeView(final int hourOfDay, final int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        ((TextView) horaClick).setText(format.format(c.getTime()));
    }

    /**
     * This activity receives the picker results as their listener and passes them on to the view
     * setters; the picker's view id is only logged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        L.m(String.valueOf(view.getId()));
        setDateView(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        L.m(String.valueOf(view.getId()));
        setTimeView(hourOfDay, minute);
    }

    /**
     * Sends the form with the given method and URL. On success it shows a snackbar, calls
     * onConnectionFinished and opens MisPreguntasActivity; on failure it logs the message and
     * hands it to onConnectionFailed.
     */
    private void gestionarPregunta(String url, final HashMap<String, Object> paramsForm, int requestMethod) {
        StringRequest stringRequest = new StringRequest(requestMethod, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Snackbar.make(coordinatorLayout, R.string.snackbar_pregunta_guardada,
                                Snackbar.LENGTH_LONG).show();

                        onConnectionFinished();

                        Intent intent = new Intent(activity, MisPreguntasActivity.class);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                L.m("Problemas de conexión con el servidor: " + error.getMessage());

                onConnectionFailed(error.getMessage());
            }
        }) {

            /**
             * Parámetros del formulario; las respuestas se envían como array JSON.
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds the form-encoded body from this map. Every value except respuestas
                // is cast to String, and respuestas becomes a JSON array text, so {"a","b"} is
                // sent as ["a","b"].
                Map<String, String> params = new HashMap<>();
                Set<String> keys = paramsForm.keySet();

                for (String key : keys) {
                    if (key.equals("respuestas")) {
                        String[] aRespuestas;
                        JSONArray jsonParams = new JSONArray();

                        try {
                            aRespuestas = (String[]) paramsForm.get(key);
                            for (int i = 0; i < aRespuestas.length; i++)
                                jsonParams.put(i, aRespuestas[i]);

                        } catch (JSONException e) {
                            // A JSONException is only printed, and the array built so far is still
                            // sent.
                            e.printStackTrace();
                        }

                        params.put(key, jsonParams.toString());
                    } else
                        params.put(key, (String) paramsForm.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded, matching the key-value pairs that getParams
                // returns.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        // Queues the request through the base activity, and the listeners above run when it
        // completes.
        addToQueue(stringRequest);
    }
}
