/*
 * Dialog holding a wheel picker with a title that passes each selection on to a
 * WheelClickListener. Only the two-argument constructor sets the layout and runs init, so the
 * setters need that constructor.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.single.R;

import java.util.List;

public class WheelViewDialog extends Dialog {

	private WheelView wheelView;
	private TextView titletv;
	private Context mContext;
	private WheelClickListener mWheelClickListener;
	

	/**
	 * Leaves wheelView and titletv unset, so setwheelTitle and setDate need the themed
	 * constructor.
	 */
	public WheelViewDialog(Context context) {
		super(context);
		mContext=context;
	}

	public WheelViewDialog(Context context, int theme) {
		super(context, theme);
		mContext=context;
		setContentView(R.layout.wheel_view_dialog);
		init();
	}
	public void setWheelViewListener(WheelClickListener wheelClickListener){
		mWheelClickListener=wheelClickListener;
	}
	private void init() {
		wheelView = (WheelView) findViewById(R.id.wheel_view_wv);
		titletv = (TextView) findViewById(R.id.title);
		LinearLayout body = (LinearLayout) findViewById(R.id.body);
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayInfo = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(displayInfo);
		// Dialog body takes 80% of the screen width
		int width = (int) (displayInfo.widthPixels * 0.8);
		// For example, a display 1080 pixels wide gives a body width of 864, while the height
		// still wraps its content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		body.setLayoutParams(params);
		// Selections are forwarded only if a listener was set. The field is read on each call, so
		// a listener set later still gets the selections that follow.
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if(mWheelClickListener !=null){
					mWheelClickListener.selectItem(selectedIndex, item);
				}
			}
		});
	}
	
	public void setwheelTitle(int titleId){
		titletv.setText(titleId);
	}
	
	public void setDate(List<String> items){
		wheelView.setItems(items);
	}
	
	public interface WheelClickListener {
		public void selectItem(int position, String item);
	}
}
