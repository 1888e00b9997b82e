// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart, not served by any
// registry here): a View that draws one bar per BarEntry of its BarData, from zero up to the left
// axis' maximum (or, if that is not set, the largest value), coloured by its data set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;
    private String description = "";
    private int maxVisibleValueCount = 100;
    private boolean drawBarShadow;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintTexto.setColor(0xFF424242);
        paintTexto.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                getResources().getDisplayMetrics()));
    }

    /** Text written in the bottom right corner; empty for none. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Bar values are written only while the chart has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Accepted for the callers; this chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Whether a grey full-height column is drawn behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Whether the plot area gets a light grey background. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Kept for the callers; the bars are scaled by the left axis only. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Accepted for the callers; the bars are drawn at their full height at once. */
    public void animateY(int durationMillis) {
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        int columnas = data.getXVals().size();
        int entradas = 0;
        for (BarDataSet set : sets) {
            entradas += set.getEntries().size();
            for (BarEntry e : set.getEntries()) {
                columnas = Math.max(columnas, e.getXIndex() + 1);
            }
        }
        if (columnas == 0) {
            return;
        }
        float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
        if (max <= 0f) {
            max = 1f;
        }

        // Plot area: a text line kept free above and below for labels and values.
        float linea = paintTexto.getFontSpacing();
        float izquierda = getPaddingLeft() + linea / 2;
        float derecha = getWidth() - getPaddingRight() - linea / 2;
        float arriba = getPaddingTop() + linea * 1.5f;
        float abajo = getHeight() - getPaddingBottom() - linea * 1.5f;
        float alto = abajo - arriba;
        float ancho = (derecha - izquierda) / columnas;
        if (alto <= 0f || ancho <= 0f) {
            return;
        }

        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(izquierda, arriba, derecha, abajo, paint);
        }
        paint.setColor(0xFFBDBDBD);
        paint.setStrokeWidth(1f);
        if (axisLeft.isDrawGridLinesEnabled()) {
            for (int i = 1; i <= 4; i++) {
                float y = abajo - alto * i / 4;
                canvas.drawLine(izquierda, y, derecha, y, paint);
            }
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= columnas; i++) {
                canvas.drawLine(izquierda + ancho * i, arriba, izquierda + ancho * i, abajo, paint);
            }
        }
        canvas.drawLine(izquierda, abajo, derecha, abajo, paint);

        // Each column is shared by the data sets side by side; a bar fills 70% of its share.
        float parte = ancho / sets.size();
        float barra = parte * 0.7f;
        paintTexto.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float x = izquierda + ancho * e.getXIndex() + parte * s + (parte - barra) / 2;
                float y = abajo - alto * Math.max(0f, Math.min(1f, e.getVal() / max));
                if (drawBarShadow) {
                    paint.setColor(0xFFE0E0E0);
                    canvas.drawRect(x, arriba, x + barra, abajo, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y, x + barra, abajo, paint);
                if (set.isDrawValuesEnabled() && entradas <= maxVisibleValueCount) {
                    canvas.drawText(formato(e.getVal()), x + barra / 2, y - paintTexto.descent(), paintTexto);
                }
            }
        }

        // Bar labels under (or over) their columns.
        float yEtiqueta = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? arriba - linea / 2 - paintTexto.descent() : abajo + linea;
        List<String> etiquetas = data.getXVals();
        for (int i = 0; i < etiquetas.size(); i++) {
            canvas.drawText(etiquetas.get(i), izquierda + ancho * (i + 0.5f), yEtiqueta, paintTexto);
        }

        paintTexto.setTextAlign(Paint.Align.RIGHT);
        if (description != null && !description.isEmpty()) {
            canvas.drawText(description, derecha, getHeight() - getPaddingBottom() - paintTexto.descent(), paintTexto);
        }
        // Legend: a colour square and the label of each data set, top right inside the chart.
        if (legend.isEnabled()) {
            float y = arriba + linea;
            for (BarDataSet set : sets) {
                canvas.drawText(set.getLabel(), derecha - linea, y, paintTexto);
                paint.setColor(set.getColor(0));
                canvas.drawRect(derecha - linea * 0.8f, y - linea * 0.7f, derecha, y + paintTexto.descent() - linea * 0.1f, paint);
                y += linea;
            }
        }
    }

    /** A whole value without decimals, any other with one. */
    private static String formato(float valor) {
        return valor == (int) valor ? String.valueOf((int) valor) : String.format("%.1f", valor);
    }
}
