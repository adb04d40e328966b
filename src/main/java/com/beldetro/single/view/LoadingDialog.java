package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;

import com.beldetro.single.R;

/**
 * Small centered spinner with a "loading" text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	private LoadingDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_loading);
		// Back may close it, a tap beside it may not.
		setCanceledOnTouchOutside(false);
	}

	public static LoadingDialog createProgrssDialog(Context context) {
		return new LoadingDialog(context);
	}
}
