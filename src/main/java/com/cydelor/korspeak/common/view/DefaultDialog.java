package com.cydelor.korspeak.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.cydelor.korspeak.R;

/**
 * A message with a yes button; the button closes the dialog, then runs the yes listener if one is
 * set. Back does not close it.
 */
public class DefaultDialog extends Dialog {

    public enum DialogType {
        SINGLE
    }

    private View.OnClickListener yesListener;

    public DefaultDialog(Context context, DialogType dialogType) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_default);
        setCancelable(false);

        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the listener runs with this dialog already closed, so it
                // can open the next dialog, as IntroActivity does.
                dismiss();
                if (yesListener != null) {
                    yesListener.onClick(view);
                }
            }
        });
    }

    /**
     * Relies on the layout set in the constructor, where tv_message is a CustomTextView.
     */
    public void setMessage(String message) {
        ((CustomTextView) findViewById(R.id.tv_message)).setText(message);
    }

    public void setYesListener(View.OnClickListener listener) {
        yesListener = listener;
    }
}
