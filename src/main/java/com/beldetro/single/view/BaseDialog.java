/*
 * Plain Dialog subclass whose constructor always applies the ActionSheetDialogStyle theme.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;

import com.beldetro.single.R;

public class BaseDialog extends Dialog {
	public BaseDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
	}
}
