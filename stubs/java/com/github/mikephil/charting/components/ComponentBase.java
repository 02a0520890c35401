// Stand-in for MPAndroidChart 3.0.x ComponentBase: the switch and text size shared by axes, legend and description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        // The size is stored unclamped here. MPAndroidChart limits it to 6-24 dp.
        this.textSize = size;
    }
}
