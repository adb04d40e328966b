/*
 * Handles push SDK callbacks: each new client id is saved in preferences and, when a user id is
 * also stored, bound to that user through VolleyUtil. Each transparent message is acknowledged,
 * logged, turned into text and passed to handleMsg, which parses it as GetuiMsg JSON and picks a
 * notification target, vibration, sound and broadcasts by type and status. sendNoti posts the
 * notification and, for grab orders, either broadcasts a refresh or starts WelcomeActivity. Tag
 * and feedback command results are only logged.
 */
package com.beldetro.single.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.beldetro.single.R;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.UserMessageActivity;
import com.beldetro.single.ui.activity.WelcomeActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.SharedPreferencesUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务，则务必要在AndroidManifest中声明， 否则无
 * 法接受消息内容.
 */
public class KYIntentService extends GTIntentService {

	private static final String TAG = "KYIntentService";
	/**
	 * Counts test messages within this process; the first gets the suffix -0, the next -1, and the
	 * count starts over when the process restarts.
	 */
	private static int cnt = 0;

	/**
	 * Shared by every playAudio call: each new sound stops and releases the previous player first,
	 * and the completion callback clears it.
	 */
	public static MediaPlayer mediaPlayer;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 第三方回执调用接口
		boolean result = PushManager.getInstance().sendFeedbackMessage(
				context, taskid, messageid, 90001);
		Log.d(TAG, "call sendFeedbackMessage = "
				+ (result ? "success" : "failed"));

		Log.d(TAG, "onReceiveMessageData -> "
				+ "appid = "
				+ appid
				+ "\ntaskid = "
				+ taskid
				+ "\nmessageid = "
				+ messageid
				+ "\npkg = "
				+ pkg
				+ "\ncid = "
				+ cid);

		// A null payload is only logged; nothing is shown to the user.
		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			// Uses the platform default charset to turn the bytes into text for the comparison and
			// the JSON parse.
			String data = new String(payload);
			Log.d(TAG, "receiver payload = " + data);
			// 测试消息为了测试统计数据
			if (data.equals("收到一条透传测试消息")) {
				// The first test message becomes the same text with -0 appended, the second with
				// -1, and so on.
				data += ("-" + cnt);
				cnt++;
			}

			// 解析数据处理状态栏相应通知
			handleMsg(KYIntentService.this, data);

		}

		Log.d(TAG,
				"----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		// Saved before the bind attempt, so the id is kept even when no user is logged in and
		// bindUserCid skips the request.
		SharedPreferencesUtils.setParam(context, "gt_cid", clientid);
		bindUserCid(context, clientid);
		AppLog.d("Got CID:" + clientid);
	}

	private void bindUserCid(Context context, String cid) {
		AppLog.d("KYIntentService" + "bindUserCid");
		// The cid is bound only when both it and the logged-in user's id are stored.
		String userId = SharedPreferencesUtils.getParam(context,
				"id", "").toString();
		if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(userId)) {
			// Both callbacks only log; a failed bind is not retried here.
			VolleyUtil.getInstance(context).bindUserCid(cid,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							AppLog.e("KYIntentService" + "bindUserCid:"
									+ json.toString());
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AppLog.e("KYIntentService" + "bindUserCid:"
									+ error.toString());
						}
					});
		} else {
			AppLog.e("KYIntentServiceGTReceiver  Welcome cid is null");
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG,
				"onReceiveOnlineState -> "
						+ (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG,
				"onReceiveCommandResult -> " + cmdMessage);

		// Only the tag and feedback actions are handled further; any other action is just logged
		// above.
		int action = cmdMessage.getAction();

		// 10009: 设置标签结果, 10006: 第三方回执结果
		if (action == PushConsts.SETTAG_RESULT) {
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if ((action == PushConsts.THIRDPART_FEEDBACK)) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		String text = "设置标签失败, 未知异常";
		// Codes not listed, such as 20007, keep the default failure text set above.
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "设置标签失败, 标签重复";
			break;

		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;

		case 20005:
			text = "设置标签失败, 未知异常";
			break;

		case 20006:
			text = "设置标签失败, tag 为空";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "已存 tag 超过限制";
			break;

		default:
			break;
		}

		Log.d(TAG, "settag result sn = " + sn + ", code = " + code
				+ ", text = " + text);
	}

	/**
	 * Only logs the fields of the feedback result.
	 */
	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		Log.d(TAG, "onReceiveCommandResult -> "
				+ "appid = " + appid + "\ntaskid = " + taskid
				+ "\nactionid = " + actionid + "\nresult = " + result
				+ "\ncid = " + cid + "\ntimestamp = " + timestamp);
	}

	private void handleMsg(Context context, String data) {
		if (data != null) {
			AppLog.d("receiver payload : " + data);
			Gson gson = new Gson();
			// Gson returns null for an empty string, so msg.getType() would then throw
			// NullPointerException; a payload that is not JSON, such as the test message, is
			// ignored.
			GetuiMsg msg;
			try {
				msg = gson.fromJson(data, GetuiMsg.class);
			} catch (JsonSyntaxException e) {
				return;
			}
			// One Bundle serves every branch; the delivery case passes none and the message branch
			// passes it empty.
			Bundle extras = new Bundle();

			//震动模式
			long[] pattern = {0, 1500, 600, 1500, 600, 1500};

			// Calling equals on the literal also covers a null type, which falls to the message
			// branch below.
			if ("ORDER".equals(msg.getType())) {
				// A status outside the four cases does nothing: no notification, sound or
				// vibration.
				switch (msg.getStatus()) {
					case "public":
						// grab set to 1 is what makes sendNoti broadcast a refresh or start
						// WelcomeActivity after posting.
						extras.putInt("grab", 1);
						// Builds a GrabInfo holding only the order id; an orderId of 42 gives the
						// JSON {"id":42}.
						extras.putSerializable("mGrabInfo", new Gson().fromJson("{\"id\":" + msg.getOrderId() + "}", GrabInfo.class));
						vibratorPhone(context, pattern, false);
						//开启播放
						playAudio(context, false);

						SharedPreferencesUtils.setParam(context, "has_order_notice", true);
						sendNoti(context, msg.getMessage(),
								GrabOrderDetailActivity.class, extras);
						break;
					case "site":
						extras.putInt("index", 2);
						sendNoti(context, msg.getMessage(),
								ReceivingActivity.class, extras);
						break;
					case "delivery":
						// Uses the overload without extras, then a single 3-second vibration
						// instead of the pattern.
						sendNoti(context, msg.getMessage(),
								ReceivingActivity.class);
						vibratorPhone(context);
						break;
					case "cancel":
						// Stored under the key order, not mGrabInfo, for OrderDetailActivity;
						// passing true to playAudio picks the cancel sound.
						extras.putSerializable("order", new Gson().fromJson("{\"id\":" + msg.getOrderId() + "}", GrabInfo.class));
						sendNoti(context, msg.getMessage(),
								OrderDetailActivity.class, extras);
						vibratorPhone(context, pattern, false);
						playAudio(context, true);
						break;
				}
			} else {
				AppLog.e("KYIntentService|sendBroadcast-->| REFRESH_MESSAGE_NOTICE  ");
				// Every non-ORDER message sets a preference flag and broadcasts a refresh action
				// before notifying.
				SharedPreferencesUtils.setParam(context, "has_message_notice", true);
				sendBroadcast(new Intent("com.ikyit.refresh.message.notice"));

				sendNoti(context, msg.getMessage(),
						UserMessageActivity.class, extras);
				vibratorPhone(context);
			}
		}
	}

	/**
	 * Posts a notification with a custom layout that opens target with bundle as extras, then,
	 * when the bundle holds grab set to 1, signals the order list or starts WelcomeActivity.
	 */
	private <T> void sendNoti(Context context, String text, Class<T> target,
			Bundle bundle) {

		// Using the time as id gives each notification its own slot, so none replaces another
		// except two in the same millisecond; the id is also the request code of its
		// PendingIntent, so each notification keeps its own extras.
		int notifyId = (int) System.currentTimeMillis();
		Notification myNotify = new Notification();
		myNotify.icon = R.drawable.logo;
		myNotify.tickerText = text;
		myNotify.when = System.currentTimeMillis();
		// The notification is removed when tapped.
		myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.my_notification);
		rv.setTextViewText(R.id.text_content, text);
		myNotify.contentView = rv;

		// MainActivity first and target second, so when both are started the back key leads from
		// target to MainActivity.
		Intent[] intents = {new Intent(context, MainActivity.class),
				            new Intent(context, target)};

		if (bundle != null) {
			intents[1].putExtras(bundle);
		}

		PendingIntent contentIntent;
		// If ViewManager already holds MainActivity, only target is opened; otherwise
		// getActivities starts both as a stack.
		if (ViewManager.INSTANCE.hasActivity(MainActivity.class)) {
			contentIntent = PendingIntent.getActivity(
					context, notifyId, intents[1],
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getActivities(
					context, notifyId, intents,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		myNotify.contentIntent = contentIntent;

		NotificationManager manager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		manager.notify(notifyId, myNotify);

		// A missing bundle or any grab value other than 1 ends the method here.
		if (bundle != null && bundle.getInt("grab", 0) == 1) {
			// The broadcast is sent only when the app's own package is on top and MainActivity
			// exists; otherwise the app is brought up through WelcomeActivity with grab set to
			// true.
			if (isRunningForeground(context)
					&& ViewManager.INSTANCE.hasActivity(MainActivity.class)) {

				AppLog.e("KYIntentService|sendBroadcast-->| REFRESH_GRABORDER  ");

				Intent intent = new Intent();
				intent.setAction("com.ikyit.refresh.graborder");
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("grab", true);
				intent.setClass(this, WelcomeActivity.class);
				// NEW_TASK is needed to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Passes a null bundle, so no extras are attached and the grab step is skipped.
	 */
	private <T> void sendNoti(Context context, String text, Class<T> target) {
		sendNoti(context, text, target, null);
	}

	private void playAudio(Context context, boolean fromCancel) {
		// 全局标记audio 是否需要播放
		boolean needPlay = (Boolean) SharedPreferencesUtils.getParam(context,
				"music_on_off", true);
		AppLog.e("KYIntentService->playAudio->needplay:" + needPlay);
		if (!needPlay) {
			return;
		}
		AssetManager assetManager = context.getAssets();
		try {
			// Stops and frees the previous player, so a new sound cuts off one still playing
			// rather than overlapping it.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();

			AssetFileDescriptor fileDescriptor;
			// true comes from the cancel case; false, from the public order case, plays the other
			// asset.
			if (fromCancel) {
				fileDescriptor = assetManager.openFd("play_cancel.aac");
			} else {
				fileDescriptor = assetManager.openFd("play_audio_02.aac");
			}

			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());
			// The descriptor can be closed once setDataSource returns, since the player keeps its
			// own reference to the data.
			fileDescriptor.close();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// The callback releases its own player; the shared field is cleared
							// only while it still points to that player, not to a newer one.
							mp.reset();
							mp.release();
							if (mediaPlayer == mp) {
								mediaPlayer = null;
							}
						}
					});
			// 准备
			mediaPlayer.prepare();
			// 播放
			mediaPlayer.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使手机按波形震动
	 */
	public static void vibratorPhone(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 loops from the first 1500 ms pulse until cancelled, while -1 plays the
		// pattern once; every caller in this file passes false.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	private void vibratorPhone(Context context) {
		final Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// One continuous 3000 ms vibration, used for delivery and general messages.
		vibrator.vibrate(3000);
	}
	
	/**
	 * 方法描述：判断本应用是否在前台运行
	 * @param context
	 *            上下文
	 * @return true 表示正在运行，false 表示没有运行
	 */
	public boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task; the result is true only when its package
		// equals the app's package string below.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		
		AppLog.e("KYIntentService->currentPackageName:" + currentPackageName);
		
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals("com.beldetro.single")) {
			return true;
		}

		return false;
	}
}
