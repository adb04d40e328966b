/*
 * On an alarm broadcast, posts a status-bar notification about a booked pickup that opens
 * ReceivingActivity with an "index" extra of 1. The tap target depends on whether ViewManager
 * reports MainActivity as present: if it does, only the target screen opens; otherwise
 * MainActivity is started beneath it, so Back leads there.
 */
package com.beldetro.single.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.beldetro.single.R;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("AlarmReceiver", "onReceive");
		Bundle mBundle = new Bundle();
		mBundle.putInt("index", 1);
		sendNoti(context, "您有预约快递", ReceivingActivity.class, mBundle);
	}

	private <T> void sendNoti(Context context, String text, Class<T> target, Bundle bundle) {
		// Truncating the millisecond clock to int gives a notification id that differs between
		// calls, so each alert gets its own entry instead of replacing the previous one.
		int requestCode = (int) System.currentTimeMillis(); // 随机产生通知ID

		Notification myNotify = new Notification();
		myNotify.icon = R.drawable.logo; // 通知的图标
		myNotify.tickerText = text;// 状态栏中的提示
		myNotify.when = System.currentTimeMillis();// 时间
		myNotify.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后，通知消失

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.my_notification);
		rv.setTextViewText(R.id.text_content, text);
		myNotify.contentView = rv;

		// Order matters for getActivities: the last intent is the one shown, and earlier ones form
		// the back stack beneath it.
		Intent[] intents = new Intent[] { new Intent(context, MainActivity.class), new Intent(context, target) };

		if (bundle != null) {
			intents[1].putExtras(bundle);
		}

		PendingIntent contentIntent;
		if (ViewManager.INSTANCE.hasActivity(MainActivity.class)) {
			// Every call uses request code 1 with FLAG_UPDATE_CURRENT, so a later call with an
			// equal intent replaces the extras of the earlier pending notification.
			contentIntent = PendingIntent.getActivity(context, 1, intents[1], PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getActivities(context, 1, intents, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		myNotify.contentIntent = contentIntent; // 通知内容部分

		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		m.notify(requestCode, myNotify);
	}
}
