/*
 * Lets the user turn the lightning and normal grab modes on with two check boxes and sends the
 * choice to the server. onCreate sets the layout, sizes the window and wires listeners, and show
 * then copies the saved mode from settingInfo into the boxes. The check-box listeners check the
 * other box whenever one is unchecked while the other is off. Submit turns the pair into mode 1, 2
 * or 3, passes it to modifeSetting and dismisses.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.net.entity.SettingInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;

import org.json.JSONObject;

public class ModeSelectDialog extends Dialog {
	private RelativeLayout lightningrly, normalrly;
	private CheckBox lightningcbx, normalcbx;
	/**
	 * Read by show; while it is null, show leaves the boxes in their current state.
	 */
	private SettingInfo settingInfo;

	public ModeSelectDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.e("ModeSelectDialog：onCreate");
		// Views exist only after this call, so initView and initListener must follow it.
		setContentView(R.layout.dialog_modeselect);
		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		initView();
		initListener();
	}

	private void initListener() {
		lightningcbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lightningcbx.setButtonDrawable(R.drawable.modeselected);
				} else {
					lightningcbx.setButtonDrawable(R.drawable.modeunselect);
					// Unchecking lightning while normal is off turns normal on; for example, with
					// lightning only, tapping lightning leaves normal alone checked, giving mode
					// 2.
					if (!normalcbx.isChecked()) {
						normalcbx.setChecked(true);
					}
				}
			}

		});
		// Mirrors the lightning listener: the drawable follows the checked state, and unchecking
		// normal while lightning is off checks lightning.
		normalcbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					normalcbx.setButtonDrawable(R.drawable.modeselected);
				} else {
					normalcbx.setButtonDrawable(R.drawable.modeunselect);
					if (!lightningcbx.isChecked()) {
						lightningcbx.setChecked(true);
					}
				}
			}

		});
		// Each row toggles its own box, so a tap anywhere on the row acts like tapping the box.
		lightningrly.setOnClickListener(onClickListener);
		normalrly.setOnClickListener(onClickListener);
		this.findViewById(R.id.sumbittv).setOnClickListener(onClickListener);
		this.findViewById(R.id.dismiss).setOnClickListener(onClickListener);

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.lightning_layout:
					// Toggling fires the check-box listener, which swaps the drawable and may
					// check the other box.
					lightningcbx.setChecked(lightningcbx.isChecked() ? false : true);
					break;
				case R.id.normal_layout:
					normalcbx.setChecked(normalcbx.isChecked() ? false : true);
					break;
				case R.id.dismiss:
					dismiss();
					break;
				case R.id.sumbittv:
					// 1: lightning only, 2: normal only, 3: both
					int modelselect = 3;
					// Both on gives 3; lightning on with normal off gives 1.
					if (lightningcbx.isChecked() && normalcbx.isChecked()) {
						modelselect = 3;
					} else if (lightningcbx.isChecked()) {
						modelselect = 1;
					} else if (normalcbx.isChecked()) {
						modelselect = 2;
					}
					modifeSetting(modelselect);
					ModeSelectDialog.this.dismiss();
					break;

			}
		}
	};

	@Override
	public void show() {
		// super.show runs onCreate on the first show, so the check boxes exist before the saved
		// mode is applied below.
		super.show();
		if (settingInfo != null) {
			int gradmode = settingInfo.getGrabMode();
			AppLog.e("c->gradmode：" + gradmode);
			// Each setChecked fires the listeners above; in case 1 lightning is checked first, so
			// unchecking normal forces nothing back on.
			switch (gradmode) {
				case 1:
					lightningcbx.setChecked(true);
					normalcbx.setChecked(false);
					break;
				case 2:
					lightningcbx.setChecked(false);
					normalcbx.setChecked(true);
					break;
				case 3:
					lightningcbx.setChecked(true);
					normalcbx.setChecked(true);
					break;
				// Any mode other than 1, 2 or 3 is shown with both boxes checked.
				default:
					lightningcbx.setChecked(true);
					normalcbx.setChecked(true);
					break;
			}
		}
	}

	private void initView() {
		lightningrly = (RelativeLayout) findViewById(R.id.lightning_layout);
		normalrly = (RelativeLayout) findViewById(R.id.normal_layout);
		lightningcbx = (CheckBox) findViewById(R.id.lightning_check);
		normalcbx = (CheckBox) findViewById(R.id.normal_check);

	}

	/**
	 * The first argument, -1, is passed as is. A failed request is told in a toast and a response
	 * is only logged, so the dialog closes without waiting for the server.
	 */
	public void modifeSetting(int grabmodel) {
		VolleyUtil.getInstance(getContext()).modifySetting(-1, grabmodel, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.e("modifySetting:" + response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getContext(), "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
			}

		});
	}

	public void setSettingInfo(SettingInfo settingInfo) {
		// The argument must be non-null because its grab mode is logged before it is stored, and
		// it must be set before show to take effect.
		AppLog.e("modeselect->setSettingInfo：" + settingInfo.getGrabMode());
		this.settingInfo = settingInfo;
	}

}
