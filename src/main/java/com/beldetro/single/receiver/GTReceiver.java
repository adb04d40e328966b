/*
 * Handles push SDK broadcasts. A client-id event stores the id in preferences under "gt_cid" and,
 * when a user id is saved, asks the server to bind the two. A message event acknowledges receipt,
 * decodes the JSON payload into a GetuiMsg, and, depending on its type, posts a notification and
 * then vibrates, plays a sound or rebroadcasts the order. Notifications open their target directly
 * when MainActivity exists, or on top of a fresh MainActivity otherwise. The mediaPlayer and sum
 * fields carry playback state between calls on the same receiver instance.
 */
package com.beldetro.single.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.beldetro.single.R;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderListActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.SharedPreferencesUtils;

import java.io.IOException;

import org.json.JSONObject;

public class GTReceiver extends BroadcastReceiver {
	private static final String TAG = GTReceiver.class.getName();
	private MediaPlayer mediaPlayer;

	private boolean isRun = true;
	private int sum = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		AppLog.d("onReceive() action=" + bundle.getInt("action"));
		// The "action" extra selects the event kind; any other value is ignored.
		switch (bundle.getInt("action")) {
		case PushConsts.GET_MSG_DATA:
			handleMsg(context, bundle);
			break;
		case PushConsts.GET_CLIENTID:
			// 获取ClientID(CID)
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			String cid = bundle.getString("clientid");
			// The cid is stored before binding, so it is kept even when binding is skipped for
			// lack of a saved user id.
			SharedPreferencesUtils.setParam(context, "gt_cid", cid);
			// 把用户登录后的id绑定到用户cid
			bindUserCid(context, cid);
			AppLog.d("Got CID:" + cid);
			break;
		default:
			break;
		}

	}

	private void handleMsg(Context context, Bundle bundle) {
		byte[] payload = bundle.getByteArray("payload");
		String taskid = bundle.getString("taskid");
		String messageid = bundle.getString("messageid");

		// 发送上行消息结果反馈
		PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		// 处理透传消息
		if (payload != null) {

			// Payload bytes are decoded with the platform default charset before JSON parsing.
			String data = new String(payload);
			AppLog.d("receiver payload : " + data);

			Gson gson = new Gson();
			// A payload that is not JSON, such as the test message, is ignored.
			final GetuiMsg msg;
			try {
				msg = gson.fromJson(data, GetuiMsg.class);
			} catch (JsonSyntaxException e) {
				return;
			}
			// Types 3 and 4 differ only in the "index" extra (1 or 2) and in whether the phone
			// vibrates; unknown types produce no notification or alert.
			switch (Integer.parseInt(msg.getType())) {
			case -1:
				// 收货,通知收货界面+手机震动
				sendNoti(context,msg.getMessage(), ReceivingActivity.class);
				vibratorPhone(context);
				break;
			case 1:
				// 抢单,通知抢单界面 + 手机播放铃声
				sendNoti(context, msg.getMessage(), GrabOrderListActivity.class);
				playAudio(context);
				break;
			case 2:
				// 抢单成功,通知收货界面+发送广播 + 手机震动
				sendNoti(context, msg.getMessage(), ReceivingActivity.class);
				// Type 2 also rebroadcasts the order ids, so any receiver registered for that
				// action learns of the grabbed order.
				sendBroadcastIntent(context, msg);
				vibratorPhone(context);
				break;
			case 3:
				// 预约成功,通知收货界面+手机震动
				Bundle mBundle = new Bundle();
				mBundle.putInt("index", 1);
				sendNoti(context, msg.getMessage(), ReceivingActivity.class, mBundle);
				vibratorPhone(context);
				break;
			case 4:
				// 预约完成,通知收货界面
				Bundle completeBundle = new Bundle();
				completeBundle.putInt("index", 2);
				sendNoti(context, msg.getMessage(), ReceivingActivity.class, completeBundle);

				break;

			default:
				break;
			}
		}
	}

	private void sendBroadcastIntent(Context context, GetuiMsg msg) {
		AppLog.d("send  reciver_order broadcast expressId:" + msg.getExpressId());
		// This is an implicit broadcast, and expressId travels under the key "courierId".
		Intent intent = new Intent(Constant.IntentFilter.RECEIVER_ORDER);
		intent.putExtra("courierId", msg.getExpressId());
		intent.putExtra("orderId", msg.getOrderId());
		context.sendBroadcast(intent);
	}

	/**
	 * 绑定user到cid
	 * 
	 * @param context
	 * @param cid
	 */
	private void bindUserCid(Context context, String cid) {
		AppLog.d(TAG + "bindUserCid");
		// The saved user id defaults to "", so a missing entry reads as empty and binding is
		// skipped.
		final String userId = SharedPreferencesUtils.getParam(context, "id", "").toString();
		if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(userId)) {
			// Both the success and error callbacks only log; nothing retries a failed bind.
			VolleyUtil.getInstance(context).bindUserCid(cid, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					AppLog.e(TAG + "bindUserCid:" + response.toString());
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AppLog.e(TAG + "bindUserCid:" + error.toString());
				}
			});
		} else {
			AppLog.e(TAG + "GTReceiver  Welcome cid is null");
		}

	}

	private <T> void sendNoti(Context context, String text, Class<T> target, Bundle bundle) {
		// Truncating the millisecond clock to int gives each notification its own id, so a new
		// alert does not replace an older one; it is also the request code of the alert's
		// PendingIntent, so each alert keeps its own extras.
		int requestCode = (int) System.currentTimeMillis(); // 随机产生通知ID

		Notification myNotify = new Notification();
		myNotify.icon = R.drawable.logo; // 通知的图标
		myNotify.tickerText = text;// 状态栏中的提示
		myNotify.when = System.currentTimeMillis();// 时间
		myNotify.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后，通知消失

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.my_notification);
		rv.setTextViewText(R.id.text_content, text);
		myNotify.contentView = rv;

		// MainActivity goes first and the target last: getActivities shows the last intent and
		// keeps the first behind it.
		Intent[] intents = new Intent[] { new Intent(context, MainActivity.class), new Intent(context, target) };

		if (bundle != null) {
			intents[1].putExtras(bundle);
		}

		PendingIntent contentIntent;
		// When ViewManager reports MainActivity, only the target is launched; otherwise the stack
		// is rebuilt so Back leads to MainActivity.
		if (ViewManager.INSTANCE.hasActivity(MainActivity.class)) {
			contentIntent = PendingIntent.getActivity(context, requestCode, intents[1], PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		myNotify.contentIntent = contentIntent; // 通知内容部分

		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		m.notify(requestCode, myNotify);
	}

	class MyThread extends Thread {
		@Override
        public void run() {
            while(isRun){
				myPendingIntent();
                super.run();
            }
        }

	}

	private void myPendingIntent() {
		// Uses ViewManager's current activity as the context for the notification.
		sendNoti(ViewManager.INSTANCE.getCurActivity(), "测试一下",GrabOrderListActivity.class);
	}

	/**
	 * 手机震动
	 */
	private void vibratorPhone(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 1500 ms.
		vibrator.vibrate(1500);
	}

	/**
	 * Overload that attaches no extras to the target intent.
	 */
	private <T> void sendNoti(Context context, String text, Class<T> target) {
		sendNoti(context, text, target, null);
	}

	/**
	 * 播放提示音频5次
	 * @param context 上下文
	 */
	private void playAudio(Context context){
		// The "music_on_off" preference defaults to true; when it is false, a vibration takes the
		// place of the sound.
		final boolean needPlay = (Boolean) SharedPreferencesUtils.getParam(context, "music_on_off", true);
		if (!needPlay){
			// 根据设设控制手机震动
			vibratorPhone(context);
		}else {
			AssetManager assetManager = context.getAssets();
			try {
				// If opening or preparing the asset fails, the exception is caught below and
				// nothing plays.
				AssetFileDescriptor fileDescriptor = assetManager.openFd("play_audio_02.aac");
				// sum counts plays, starting at 1 for this first run; resetting it here restarts
				// the count for each new message.
				sum = 1;
				// A player left from an earlier message is stopped and released first, so a new
				// message cuts off the old sound instead of overlapping it.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
						// Each completion raises sum, and restarts happen only at 2, 3 and 4; with
						// the first play, the clip sounds four times, and the player is released
						// once sum reaches 5.
						++sum;
						if (sum < 5){
							mediaPlayer.start();
						} else {
							mediaPlayer.release();
							GTReceiver.this.mediaPlayer = null;
						}
                    }
                });
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
