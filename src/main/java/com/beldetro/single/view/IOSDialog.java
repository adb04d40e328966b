/*
 * Shows a full-screen action-sheet dialog with two option rows and a cancel row, and hands the
 * string stored for the tapped option to a listener. The content view is inflated in the
 * constructor, so setItemText or setItemTextTwo can fill the rows before show. onCreate then
 * installs that same view and wires the clicks. Picking an option reports its stored string and
 * dismisses the dialog, while cancel only dismisses.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldetro.single.R;

public class IOSDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Inflated once in the constructor, so the text setters can write into it even before onCreate
	 * has run.
	 */
	private View customView;
	public IOSDialogListener listener;
	private String fromTel;
	private String receiveTel;

	public IOSDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		customView = LayoutInflater.from(context).inflate(
				R.layout.activity_iosdialog, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	/**
	 * Stores both numbers for the click callbacks and shows each one after a fixed caption on its
	 * row.
	 */
	public void setItemText(String sendTel ,String receiveTel) {
		this.fromTel = sendTel;
		this.receiveTel = receiveTel;
		((TextView) customView.findViewById(R.id.yes)).setText("寄件人电话: "+sendTel);
		((TextView) customView.findViewById(R.id.no)).setText("收件人电话: "+receiveTel);
	}

	/**
	 * The stored values here are the row labels themselves, so item1 and item2 later receive these
	 * label strings. All three rows are also turned black.
	 */
	public void setItemTextTwo(String yes, String no) {
		this.fromTel = yes;
		this.receiveTel = no;
		((TextView) customView.findViewById(R.id.yes)).setTextColor(getContext().getResources().getColor(R.color.black));
		((TextView) customView.findViewById(R.id.no)).setTextColor(getContext().getResources().getColor(R.color.black));
		((TextView) customView.findViewById(R.id.cancel)).setTextColor(getContext().getResources().getColor(R.color.black));
		((TextView) customView.findViewById(R.id.yes)).setText(yes);
		((TextView) customView.findViewById(R.id.no)).setText(no);
	}

	public void setListener(IOSDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			if (listener != null) {
				listener.item1(fromTel);
			} 
			dismiss();
			break;
		case R.id.no:
			if (listener != null) {
				listener.item2(receiveTel);
			} 
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface IOSDialogListener {
		void item1(String tel);
		void item2(String tel);
	}

}
