// Stand-in for MPAndroidChart 3.0.x ILineDataSet: what the chart reads to draw a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();
}
