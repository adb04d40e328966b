package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.beldetro.single.R;

/**
 * Tells the courier that the customer's payment went through; the button closes it.
 */
public class OkDialog extends Dialog {

	public OkDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_ok);
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
