package org.calbetor.quickquizz;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

/**
 * Muestra en el reloj los porcentajes de cada respuesta (extra "porcentajes", un float[] en el
 * orden de las respuestas) como una barra por respuesta.
 */
public class EstadisticaActivity extends WearableActivity {

    private BarChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadistica);
        setAmbientEnabled();
        float[] porcentajes = getIntent().getFloatArrayExtra("porcentajes");
        mChart = (BarChart) findViewById(R.id.chart1);
        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        setDataBarChart(porcentajes);
        mChart.animateY(1500);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setEnabled(false);
        // Los dos ejes van de 0 a 100: las barras son porcentajes.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setStartAtZero(true);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setStartAtZero(true);
        rightAxis.setAxisMaxValue(100f);
    }

    /**
     * Una barra por porcentaje, con etiquetas R1, R2, … en el orden de las respuestas.
     */
    private void setDataBarChart(float[] porcentajes) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < porcentajes.length; i++) {
            // Como en el móvil, el porcentaje se trunca a entero.
            yVals1.add(new BarEntry((int) porcentajes[i], i));
            xVals.add(String.format("R%d", i + 1));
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
}
