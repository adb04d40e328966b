/*
 * Shows a map with the receiving address of a passed-in order, hides the btn view while the camera
 * moves, and draws points from messages posted to mHandler. Message 1 carries an HTTP reply
 * holding a "regeocode" object, message 2 a JSON "data" array of points to mark, and message 3 a
 * single "lat,lng" position. After drawing, the handler may call moveCamera. That method fits the
 * last added marker and selfMark into view only once per activity, guarded by isMove. aMap comes
 * from BaseMapActivity.
 */
package com.beldetro.single.ui.activity.salesman;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.printer.util.StringUtils;
import com.beldetro.single.ui.activity.BaseMapActivity;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ToastUtil;

import java.io.InputStream;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanGpsLocalActivity extends BaseMapActivity implements AMap.OnCameraChangeListener {
	private final static String TAG = SalesmanGpsLocalActivity.class.getName();
	private String expressId;

	private TextView getlettertv;
	private ImageView localpoitimg;
	private TextView startAddresstv;

	/**
	 * Set when the intent carries an "mOrder" extra.
	 */
	private boolean isReceived = false;
	private MarkerOptions selfMark;
	/**
	 * The most recently added marker; addMarker overwrites it, so after several points only the
	 * last one takes part in moveCamera.
	 */
	private MarkerOptions marker;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUIAndAction();
		aMap.setOnCameraChangeListener(this);
		getStatus();
	}

	private void moveCamera() {
		if (selfMark != null && marker != null) {
			// isMove makes the fit happen once, so later position updates do not move the camera
			// again.
			if (!isMove) {
				isMove = true;
				LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude))
						.include(new LatLng(selfMark.getPosition().latitude, selfMark.getPosition().longitude)).build();
				// The bounds cover both markers, and 300 is the padding kept around them.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
			}
		}

	}

	private void getStatus() {
		if (getIntent().hasExtra("mOrder")) {
			GrabInfo mOrder = (GrabInfo) getIntent().getSerializableExtra("mOrder");
			isReceived = true;
			startAddresstv.setText("收货地址：" + leftOut(mOrder.getToAddress()));
		}
	}

	private String leftOut(String address) {
		// Turns each '&' into a space, so "Road 1&Room 2" becomes "Road 1 Room 2".
		if (address.contains("&")) {
			address = address.replace("&", " ");
		}
		return address;
	}

	private void initUIAndAction() {

		startAddresstv = (TextView) findViewById(R.id.startaddress);
		getlettertv = (TextView) findViewById(R.id.btn);
		localpoitimg = (ImageView) findViewById(R.id.img);

	}

	private void addMarker(double lat, double lng) {
		addMarker(lat, lng, R.drawable.car_bearing);
	}

	public void addMarker(double lat, double lng, int res_id) {
		this.marker = new MarkerOptions();
		marker.position(new LatLng(lat, lng));
		marker.setFlat(true);
		marker.icon(BitmapDescriptorFactory.fromResource(res_id));
		aMap.addMarker(marker);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// The btn view stays hidden while the camera moves and reappears in onCameraChangeFinish.
		if (getlettertv.getVisibility() == View.VISIBLE) {
			getlettertv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		getlettertv.setVisibility(View.VISIBLE);
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.d("msg.what--->" + msg.what);
			switch (msg.what) {
				case 1:
					HttpEntity entity = (HttpEntity) msg.obj;
					try {

						// The body is read in full, trimmed and parsed; a reply without a
						// "regeocode" object throws, and the exception is only printed.
						InputStream is = entity.getContent();
						String json = StringUtils.genStringFromInputStream(is).trim();
						JSONObject jsonObj = new JSONObject(json);
						JSONObject regeocodeObj = jsonObj.getJSONObject("regeocode");

						// Without a marker there is nothing to fit, so the handler stops here.
						if (marker == null) {
							return;
						}
						RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude), new LatLonPoint(
								selfMark.getPosition().latitude, selfMark.getPosition().longitude));
						moveCamera();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// The map is cleared first so that points from the previous message do not
					// remain; selfMark is added again after the new markers.
					aMap.clear(true);
					JSONObject markersJson;
					try {
						markersJson = (JSONObject) msg.obj;
						String markersData;
						markersData = markersJson.getString("data");
						JSONArray jsonArray = new JSONArray(markersData);
						if (jsonArray != null && jsonArray.length() > 0) {
							// Each entry gives its position as "latitude" and "longtitude"
							// strings, and each one replaces marker in turn.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								addMarker(Double.parseDouble(jsonObj.getString("latitude")), Double.parseDouble(jsonObj.getString("longtitude")));
							}
						}
						if (selfMark != null) {
							aMap.addMarker(selfMark);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					aMap.clear(true);
					JSONObject positionJson;
					try {
						positionJson = (JSONObject) msg.obj;
						String positionData = positionJson.getString("data");
						AppLog.d("tar: " + positionData);
						// An empty value or the text "null" means no position is known: a toast is
						// shown and the cleared map stays empty.
						if (TextUtils.isEmpty(positionData) || positionData.equals("null")) {
							ToastUtil.showToast(SalesmanGpsLocalActivity.this, "非常抱歉，快递员正在为您定位。");
						} else {
							// The value has the form "latitude,longitude"; for example,
							// "31.2,121.5" puts the marker at 31.2, 121.5.
							String[] latLng = positionData.split(",");
							addMarker(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
							// The camera fit needs both points, so it runs only when selfMark is
							// set.
							if (selfMark != null) {
								aMap.addMarker(selfMark);
								if (marker == null) {
									return;
								}
								RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(marker.getPosition().latitude, marker.getPosition()
									.longitude), new LatLonPoint(selfMark.getPosition().latitude, selfMark.getPosition().longitude));
								moveCamera();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Once moveCamera has fitted the view, this stays true for the life of the activity.
	 */
	private boolean isMove = false;

}
