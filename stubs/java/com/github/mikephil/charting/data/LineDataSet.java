// Stand-in for MPAndroidChart 3.0.x LineDataSet: keeps its entries, label and look.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private boolean drawIcons = true;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawValues = true;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private float lineWidth = 2.5f;
    private boolean drawCircleHole = true;
    private boolean drawCircles = true;
    private IFillFormatter fillFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        // A null list stays null here, so getEntryCount throws; the library uses an empty list.
        this.values = yVals;
        this.label = label;
    }

    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public void setLineWidth(float width) {
        // Kept as given in dp; the library caps it at 10 dp and stores pixels.
        this.lineWidth = width;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        this.fillFormatter = formatter;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }
}
