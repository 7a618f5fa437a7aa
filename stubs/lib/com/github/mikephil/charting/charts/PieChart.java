/*
 * Plain stand-in for the pie chart library, which no package registry serves: a chart renderer
 * is not rebuilt here. It keeps the data the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private PieData data;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void clear() {
        data = null;
    }

    public void setDescription(String description) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setTransparentCircleRadius(float radius) {
    }

    public void setHoleRadius(float radius) {
    }

    public void animateXY(int durationX, int durationY) {
    }
}
