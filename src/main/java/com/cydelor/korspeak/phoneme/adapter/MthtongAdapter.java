/*
 * Fills a mother-tongue spinner where position 0 is a placeholder and the list mixes group rows
 * with selectable language rows, told apart by groupYn. One bindView method styles both the closed
 * view and the dropdown. isEnabled lets only rows whose groupYn is "N" be chosen, which keeps the
 * placeholder and group rows unselectable.
 */
package com.cydelor.korspeak.phoneme.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.api.model.MotherTongue;

import java.util.List;

public class MthtongAdapter extends ArrayAdapter<MotherTongue> {
    private int layoutResId;
    private Context context;

    public MthtongAdapter(Context context, int textViewResourceId, List<MotherTongue> motherTongues) {
        super(context, textViewResourceId, motherTongues);
        this.layoutResId = textViewResourceId;
        this.context = context;
    }

    /**
     * Padding and colour are set in every branch because a recycled view keeps whatever styling
     * its previous row gave it.
     */
    private View bindView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        CustomTextView tvMthtongName = (CustomTextView) convertView;
        // The placeholder at position 0 is always gray with 16dp padding, in both the closed view
        // and the dropdown.
        if(position == 0) {
            int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            tvMthtongName.setPadding(paddingLeft, 0, 0, 0);
            tvMthtongName.setTextColor(ContextCompat.getColor(context, R.color.gray));
        } else if(isDropDown) {
            // In the dropdown, selectable "N" rows are indented 40dp in the normal text colour,
            // and group rows are gray at 16dp so they read as headers.
            if("N".equals(getItem(position).getGroupYn())) {
                int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
                tvMthtongName.setPadding(paddingLeft, 0, 0, 0);
                tvMthtongName.setTextColor(ContextCompat.getColor(context, R.color.textColor));
            }
            else {
                int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
                tvMthtongName.setPadding(paddingLeft, 0, 0, 0);
                tvMthtongName.setTextColor(ContextCompat.getColor(context, R.color.gray));
            }
        }
        else {
            // The closed view shows the chosen row at 16dp in the normal text colour, whatever its
            // group flag.
            int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            tvMthtongName.setPadding(paddingLeft, 0, 0, 0);
            tvMthtongName.setTextColor(ContextCompat.getColor(context, R.color.textColor));
        }
        tvMthtongName.setText(getItem(position).getMthtongName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, false);
    }

    @Override
    public boolean isEnabled(int position) {
        // For position 1 with groupYn "N" this returns true; "Y" or a null value returns false,
        // because the literal is the one calling equals.
        if(position == 0) return false;
        return  "N".equals(getItem(position).getGroupYn());
    }
}
