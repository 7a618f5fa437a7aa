/*
 * Plain stand-in for the pie chart library, which no package registry serves: a chart renderer
 * is not rebuilt here. It keeps the data the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

public class PieData {

    public final PieDataSet dataSet;

    public PieData(List<String> xValues, PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(DefaultValueFormatter formatter) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
