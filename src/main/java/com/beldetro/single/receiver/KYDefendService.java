/*
 * Keeps KYPushService running: each start command binds to it with BIND_IMPORTANT, and when that
 * connection drops the service is started again and rebound with the same connection object.
 * START_STICKY lets the system recreate this service after a kill, clients that bind get a
 * MyBinder, and onDestroy unbinds the connection made in onCreate.
 */
package com.beldetro.single.receiver;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.beldetro.single.DefendProcess;

public class KYDefendService extends Service {
	private static final String TAG=KYDefendService.class.getCanonicalName();
	private PendingIntent pintent;
	MyServiceConnection myServiceConnection;
	MyBinder myBinder ;

	class MyServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "KYPushService本地服务连接成功");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "KYPushService服务被干掉");
			// Starting before binding keeps KYPushService alive on its own, not only for as long
			// as this binding lasts.
			startService(new Intent(KYDefendService.this, KYPushService.class));

			bindService(new Intent(KYDefendService.this, KYPushService.class), myServiceConnection, Context.BIND_IMPORTANT);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (myBinder==null){
			myBinder =new MyBinder();
		}
		myServiceConnection = new MyServiceConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		bindService(new Intent(this, KYPushService.class), myServiceConnection, Context.BIND_IMPORTANT);
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		unbindService(myServiceConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	class MyBinder extends DefendProcess.Stub {

		@Override
		public String getProName() throws RemoteException {

			return " ";

		}
	}

}
