/*
 * Plain stand-in for the pie chart library, which no package registry serves: a chart renderer
 * is not rebuilt here. It keeps the data the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.formatter;

public class DefaultValueFormatter {

    public DefaultValueFormatter(int digits) {
    }
}
