/* Stand-in for MPAndroidChart (not served): the data a line chart shows. */
package com.github.mikephil.charting.data;

public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }
}
