/*
 * Plain stand-in for the pie chart library, which no package registry serves: a chart renderer
 * is not rebuilt here. It keeps the data the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.data;

public class Entry {

    public final float value;

    public Entry(float value, int xIndex) {
        this.value = value;
    }
}
