// Stand-in for MPAndroidChart 3.0.x LineChart: a plain view that keeps what it is given and draws each data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View implements LineDataProvider {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * No animation here: the chart is simply redrawn.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets() == null) {
            return;
        }

        // x spans the entries of all sets; y spans the left axis range, widened to the data.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        // The y range starts from the left axis limits, 0 and 0 unless set, so it includes 0 by
        // default, and set limits only widen to fit the data; the library keeps set limits as
        // fixed bounds.
        float minY = axisLeft.getAxisMinimum(), maxY = axisLeft.getAxisMaximum();
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); ++i) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.STROKE);
        // Only the lines are drawn; the axes, grid lines, legend, description, circles and values
        // that the library draws do not appear.
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 1; i < set.getEntryCount(); ++i) {
                Entry a = set.getEntryForIndex(i - 1);
                Entry b = set.getEntryForIndex(i);
                canvas.drawLine(getPaddingLeft() + (a.getX() - minX) / spanX * w,
                        getPaddingTop() + (maxY - a.getY()) / spanY * h,
                        getPaddingLeft() + (b.getX() - minX) / spanX * w,
                        getPaddingTop() + (maxY - b.getY()) / spanY * h, paint);
            }
        }
    }
}
