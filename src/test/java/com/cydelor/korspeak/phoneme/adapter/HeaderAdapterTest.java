/*
 * Checks HeaderAdapter's layout of positions and view types by logging each type, each holder
 * creation, and each bind for a header-plus-footer adapter and a footer-only adapter.
 */
package com.cydelor.korspeak.phoneme.adapter;

import static org.junit.Assert.assertEquals;

import android.view.*;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.cydelor.korspeak.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HeaderAdapterTest extends AppTestBase {
    private String log = "";

    /**
     * Appends the creation tag to log and returns a bare holder, so creation order appears in the
     * log.
     */
    private ViewHolder holder(String created) {
        log += created;
        return new ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
    }

    @Test
    public void headerAndFooterWrapBasicItemsWithShiftedTypes() {
        // The same two-item adapter with a footer is tried with and without a header.
        for (boolean header : new boolean[] {true, false}) {
            HeaderAdapter a = new HeaderAdapter() {
                public boolean hasHeader() { return header; }
                public boolean hasFooter() { return true; }
                public int getBasicItemCount() { return 2; }
                // Basic types are p - 1, giving -1 and 0, to show the adapter shifts them by 2: -1
                // becomes 1 and 0 becomes 2.
                public int getBasicItemType(int p) { return p - 1; }
                public ViewHolder createBasicItemViewHolder(ViewGroup g, int t) { return holder(" c" + t); }
                public void bindBasicItemView(ViewHolder h, int p) { log += "b" + p; }
                public ViewHolder createHeaderViewHolder(ViewGroup g, int t) { return holder(" C"); }
                public void bindHeaderView(ViewHolder h, int p) { log += "H"; }
                public ViewHolder createFooterViewHolder(ViewGroup g, int t) { return holder(" c+"); }
                public void bindFooterView(ViewHolder h, int p) { log += "F"; }
            };
            log += "|";
            for (int p = 0; p < a.getItemCount(); p++) {
                log += " " + a.getItemViewType(p);
                a.bindViewHolder(a.createViewHolder(null, a.getItemViewType(p)), p);
            }
        }
        // The header type is Integer.MIN_VALUE and the footer type is one above it. Basic items
        // are bound at positions 0 and 1 whether or not a header sits before them.
        assertEquals("| -2147483648 CH 1 c-1b0 2 c0b1 -2147483647 c+F| 1 c-1b0 2 c0b1 -2147483647 c+F", log);
    }
}
