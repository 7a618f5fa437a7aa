/*
 * Plain stand-in for the pie chart library, which no package registry serves: a chart renderer
 * is not rebuilt here. It keeps the data the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public final List<Entry> entries;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<Entry>(entries);
    }

    public void setColors(List<Integer> colors) {
    }
}
