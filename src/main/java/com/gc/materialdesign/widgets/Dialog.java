package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beldetro.single.R;

/**
 * Centered message dialog with a title, a message, an accept button that is always there and a
 * cancel button that shows once added. Either button runs its listener and then closes the dialog.
 */
public class Dialog extends android.app.Dialog {

    private TextView titleView;
    private TextView messageView;
    protected TextView buttonAccept;
    protected TextView buttonCancel;
    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context, R.style.dialog);
        // The views exist from the start, so the setters work before and after show().
        setContentView(R.layout.dialog_material);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        buttonAccept = (TextView) findViewById(R.id.button_accept);
        buttonCancel = (TextView) findViewById(R.id.button_cancel);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                }
                dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelButtonClickListener != null) {
                    onCancelButtonClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setAcceptButton(String text) {
        buttonAccept.setText(text);
        buttonAccept.setVisibility(View.VISIBLE);
    }

    public void addCancelButton(String text) {
        buttonCancel.setText(text);
        buttonCancel.setVisibility(View.VISIBLE);
    }

    public void addCancelButton(String text, View.OnClickListener listener) {
        addCancelButton(text);
        onCancelButtonClickListener = listener;
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        onCancelButtonClickListener = listener;
    }

    /**
     * Colours of the cancel (left) and accept (right) button texts, as colour resource ids.
     */
    public void setLeftAndRightColor(int leftColorId, int rightColorId) {
        buttonCancel.setTextColor(getContext().getResources().getColor(leftColorId));
        buttonAccept.setTextColor(getContext().getResources().getColor(rightColorId));
    }
}
