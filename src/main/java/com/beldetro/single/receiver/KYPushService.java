/*
 * Service that, each time it is started, binds KYDefendService with BIND_IMPORTANT. To anything
 * that binds it, it returns a DefendProcess binder that names this service. When the binding to
 * KYDefendService drops, onServiceDisconnected starts that service again and rebinds with the same
 * connection object.
 */
package com.beldetro.single.receiver;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.beldetro.single.DefendProcess;

/**
 * Push service that KYDefendService keeps bound; it binds KYDefendService in turn and restarts it
 * when that connection drops, so the two keep each other alive.
 */
public class KYPushService extends Service {
	private static final String TAG = KYPushService.class.getCanonicalName();
	/**
	 * Both fields are created in onCreate, which runs before any onStartCommand or onBind call
	 * uses them.
	 */
	private MyBinder myBinder;
	private MyServiceConnection myServiceConnection;

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "KYDefendService连接成功");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "KYDefendService服务被干掉");
			// startService is called first so that KYDefendService runs as a started service and
			// does not depend only on this binding.
			startService(new Intent(KYPushService.this, KYDefendService.class));
			bindService(new Intent(KYPushService.this, KYDefendService.class), myServiceConnection, Context.BIND_IMPORTANT);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myBinder = new MyBinder();
		myServiceConnection = new MyServiceConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindService(new Intent(this, KYDefendService.class), myServiceConnection, Context.BIND_IMPORTANT);
		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	class MyBinder extends DefendProcess.Stub {

		@Override
		public String getProName() throws RemoteException {
			// Fixed name that a client of this binder reads through getProName.
			return "KYPushService";
		}
	}
}
