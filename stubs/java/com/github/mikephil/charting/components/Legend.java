// Stand-in for MPAndroidChart 3.0.x Legend (kept, not drawn here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private LegendForm form;
    private LegendHorizontalAlignment horizontalAlignment;

    public enum LegendForm {
        /**
         * The library also offers SQUARE and LINE.
         */
        CIRCLE
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public void setForm(LegendForm shape) {
        this.form = shape;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        this.horizontalAlignment = value;
    }
}
