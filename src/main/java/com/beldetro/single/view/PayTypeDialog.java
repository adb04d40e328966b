/*
 * Full-screen action-sheet dialog that tells a listener when the zhifu_ly row is tapped, and
 * closes when cancel is tapped.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beldetro.single.R;

public class PayTypeDialog extends Dialog {

	private PayTypeDialogListener listener;

	public PayTypeDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
	}

	public void setListener(PayTypeDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here rather than in the constructor, so its views exist only once the
		// dialog has been shown.
		setContentView(R.layout.paytype_dilalog);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		// Always reports 1 and leaves the dialog open. It stays open unless the listener dismisses
		// it or cancel is tapped.
		findViewById(R.id.zhifu_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.clickitem(1);
				}
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public interface PayTypeDialogListener {
		void clickitem(int which);
	}

}
