package com.beldetro.single.view;

import android.content.Context;
import android.view.View;

/**
 * The app's confirm dialog: the material KYBaseDialog, with an accept button that takes its
 * listener when added.
 */
public class KYBaseDialog extends com.gc.materialdesign.widgets.KYBaseDialog {

	public KYBaseDialog(Context context, String title, String message) {
		super(context, title, message);
	}

	public void addAcceptButton(String text, View.OnClickListener listener) {
		addAcceptButton(text);
		setOnAcceptButtonClickListener(listener);
	}
}
