// Stand-in for MPAndroidChart 3.0.x AxisBase: keeps the axis settings it is given.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter valueFormatter;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected int gridColor = Color.GRAY;
    protected float gridLineWidth = 1f;
    protected float axisMaximum = 0f;
    protected float axisMinimum = 0f;

    public void setValueFormatter(IAxisValueFormatter f) {
        // A null formatter stays null here; the library falls back to its default formatter.
        this.valueFormatter = f;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
