/*
 * Binds CodeItem entries for a spinner and shows each code name the same way in the closed view
 * and in the dropdown. Both paths go through one bindView method, which reuses a recycled view
 * when it is given one.
 */
package com.cydelor.korspeak.phoneme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.api.model.CodeItem;

import java.util.List;

public class CodeAdapter extends ArrayAdapter<CodeItem> {
    private int layoutResId;

    public CodeAdapter(Context context, int textViewResourceId, List<CodeItem> codes) {
        super(context, textViewResourceId, codes);
        this.layoutResId = textViewResourceId;
    }

    /**
     * Inflates the layout only when there is no recycled view to reuse.
     */
    private View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        LogUtil.logToken("코드명=" + getItem(position).getCodeName());
        // The whole row is cast to CustomTextView, so the layout passed to the constructor must
        // have a CustomTextView as its root or this cast throws.
        CustomTextView tvCodeName = (CustomTextView) convertView;
        tvCodeName.setText(getItem(position).getCodeName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
}
