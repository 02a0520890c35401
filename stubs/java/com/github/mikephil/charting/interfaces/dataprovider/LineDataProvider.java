// Stand-in for MPAndroidChart 3.0.x LineDataProvider (what a fill formatter is handed).
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
