// Stand-in for the Getui push SDK: the service the app extends; each intent that PushManager
// starts it with is handed, synchronously, to the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String appid = intent.getStringExtra("appid");
        String cid = intent.getStringExtra("clientid");
        switch (intent.getIntExtra(PushConsts.CMD_ACTION, 0)) {
            case PushConsts.GET_SDKSERVICEPID:
                onReceiveServicePid(this, intent.getIntExtra("pid", 0));
                break;
            case PushConsts.GET_CLIENTID:
                onReceiveClientId(this, cid);
                break;
            case PushConsts.GET_SDKONLINESTATE:
                onReceiveOnlineState(this, intent.getBooleanExtra("onlineState", false));
                break;
            case PushConsts.GET_MSG_DATA:
                onReceiveMessageData(this, new GTTransmitMessage(appid, intent.getStringExtra("taskid"),
                        intent.getStringExtra("messageid"), intent.getByteArrayExtra("payload"),
                        getPackageName(), cid));
                break;
            case PushConsts.THIRDPART_FEEDBACK:
                onReceiveCommandResult(this, new FeedbackCmdMessage(appid, cid, intent.getStringExtra("taskid"),
                        intent.getStringExtra("actionid"), intent.getStringExtra("result"),
                        intent.getLongExtra("timestamp", 0)));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    public void onReceiveServicePid(Context context, int pid) {
    }

    public void onReceiveClientId(Context context, String clientid) {
    }

    public void onReceiveOnlineState(Context context, boolean online) {
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
