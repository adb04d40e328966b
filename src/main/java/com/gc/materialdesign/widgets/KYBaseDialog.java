package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;

/**
 * Dialog whose accept button, like its cancel button, shows only once added.
 */
public class KYBaseDialog extends Dialog {

    public KYBaseDialog(Context context, String title, String message) {
        super(context, title, message);
        buttonAccept.setVisibility(View.GONE);
    }

    public void addAcceptButton(String text) {
        setAcceptButton(text);
    }
}
