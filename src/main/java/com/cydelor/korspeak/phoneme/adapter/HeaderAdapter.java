package com.cydelor.korspeak.phoneme.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps basic items with an optional header at position 0 and an optional footer after the last
 * item.
 */
public abstract class HeaderAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        int count = getBasicItemCount();
        if (hasHeader()) { count += 1; }
        if (hasFooter()) { count += 1; }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header uses MIN_VALUE and the footer MIN_VALUE+1, and basic types are shifted by +2.
        // This stops the reserved values from colliding with user types, including negative ones.
        if (position == 0 && hasHeader()) { return Integer.MIN_VALUE; } // avoid conflicting Integer Boundaries
        else if (hasHeader() && position > getBasicItemCount() && hasFooter()) { return Integer.MIN_VALUE + 1; }
        else if (!hasHeader() && position >= getBasicItemCount() && hasFooter()) { return Integer.MIN_VALUE + 1; }
        else {
            // For example, with a header and 5 items, positions 1..5 map to basic 0..4 and
            // position 6 is the footer.
            int type = getBasicItemType(position - (hasHeader() ? 1 : 0));
            // The exception is created but not thrown, so an overflowing type still reaches type +
            // 2.
            if (type >= Integer.MAX_VALUE - 2) { new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by 2."); }
            return type + 2; // avoid conflicting with Integer Boundaries
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is checked as well as the position, so the header binding applies
        // only to a header holder.
        if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeaderView(holder, position);
        } else if (hasHeader() && position > getBasicItemCount() && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            bindFooterView(holder, position);
        } else if (!hasHeader() && position >= getBasicItemCount() && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            bindFooterView(holder, position);
        } else {
            bindBasicItemView(holder, position - (hasHeader() ? 1 : 0));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) { return createHeaderViewHolder(parent, viewType); }
        else if (viewType == Integer.MIN_VALUE + 1) { return createFooterViewHolder(parent, viewType); }
        else { return createBasicItemViewHolder(parent, viewType - 2); }
    }

    /**
     * @return if the adapter has a header
     */
    public abstract boolean hasHeader();

    /**
     * @return if the adapter has a footer
     */
    public abstract boolean hasFooter();

    /**
     * @return the count of the original basic items
     */
    public abstract int getBasicItemCount();

    /**
     * Every basic item must declare a custom ItemType.
     * Only values from {@link Integer#MIN_VALUE} and {@link Integer#MIN_VALUE} +1 are not allowed
     * - values smaller than 0 are allowed
     */
    public abstract int getBasicItemType(int position);

    /**
     * Used to create the custom basic item view
     *
     * @param parent   the parent to inflate the view
     * @return a ViewHolder
     */
    public abstract RecyclerView.ViewHolder createBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindBasicItemView(RecyclerView.ViewHolder holder, int position);

    /**
     * @return a ViewHolder
     */
    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract void bindHeaderView(RecyclerView.ViewHolder holder, int position);

    /**
     * @return a ViewHolder
     */
    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int footerType);

    public abstract void bindFooterView(RecyclerView.ViewHolder holder, int position);
}
