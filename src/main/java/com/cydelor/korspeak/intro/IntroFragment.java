/*
 * Shows one intro page whose layout id comes from the fragment arguments: newInstance stores it,
 * onCreate reads it back, and onCreateView inflates it. Only a page whose layout contains the
 * start button gets any behavior. On that page, tapping the button stores false under IS_FIRST in
 * AppPreferences and opens IntroSelectActivity.
 */
package com.cydelor.korspeak.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;

public class IntroFragment extends Fragment {
    private int layoutResId;
    /**
     * Set in onAttach only when the host context is an Activity; the start-button handler passes
     * it to AppPreferences, so it stays null under any other host.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Needs arguments built by newInstance; without them getArguments returns null and this
        // line throws.
        layoutResId = args.getInt("layoutResourceId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutResId, container, false);
        Button startButton = rootView.findViewById(R.id.btn_start);
        // Layouts without btn_start are still inflated and returned, just without a click handler.
        if(startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written before the next screen starts, so it is saved even if
                    // the user never returns to this page.
                    AppPreferences.getInstance(activity).putBoolean(PrefKey.IS_FIRST, false);

                    Intent intent = new Intent(getActivity(), IntroSelectActivity.class);
                    // Each branch adds exactly one launch flag; the API level only decides which
                    // constant is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }

                    getActivity().startActivity(intent);
                }
            });
        }
        return rootView;
    }

    public static IntroFragment newInstance(int layoutResId) {
        IntroFragment introFragment = new IntroFragment();

        Bundle args = new Bundle();
        args.putInt("layoutResourceId", layoutResId);

        introFragment.setArguments(args);
        return introFragment;
    }
}
