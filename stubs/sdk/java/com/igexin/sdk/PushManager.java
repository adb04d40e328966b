// Stand-in for the Getui push SDK: gives the install a client id and hands it, and every message
// the API server stand-in queues for that id (polled from meta-data PUSH_SERVER_URL), to the
// app's GTIntentService, found in the manifest by the action PushConsts.ACTION_SERVICE_MESSAGE.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private String clientId;
    private volatile Thread poller;
    private Boolean online;
    private int taskSeq;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
        // The client id is made and stored on the device here, and kept across restarts; the Getui
        // SDK gets its client id from its server.
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).apply();
        }
        deliver(event(PushConsts.GET_SDKSERVICEPID).putExtra("pid", android.os.Process.myPid()));
        deliver(event(PushConsts.GET_CLIENTID));
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    pollLoop();
                }
            }, "getui-stub-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /** Ends the poll thread (it finishes a poll under way); initialize starts a new one. */
    public synchronized void stopService(Context ctx) {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    /**
     * Feedback goes to no server here; it comes straight back to the app's service as a feedback
     * event with the fixed result "ok".
     */
    public boolean sendFeedbackMessage(Context ctx, String taskid, String messageid, int actionid) {
        if (clientId == null || taskid == null || messageid == null) {
            return false;
        }
        Log.d(TAG, "feedback task=" + taskid + " msg=" + messageid + " action=" + actionid);
        return deliver(event(PushConsts.THIRDPART_FEEDBACK).putExtra("taskid", taskid)
                .putExtra("actionid", String.valueOf(actionid)).putExtra("result", "ok")
                .putExtra("timestamp", System.currentTimeMillis()));
    }

    private Intent event(int action) {
        return new Intent(PushConsts.ACTION_SERVICE_MESSAGE).putExtra(PushConsts.CMD_ACTION, action)
                .putExtra("appid", context.getPackageName()).putExtra("clientid", clientId);
    }

    /** Starts the app's GTIntentService subclass with the event; false when none is declared. */
    private boolean deliver(Intent intent) {
        Intent query = new Intent(PushConsts.ACTION_SERVICE_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(query, 0);
        if (found == null || found.isEmpty()) {
            Log.e(TAG, "no service for " + PushConsts.ACTION_SERVICE_MESSAGE + " in the manifest");
            return false;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), found.get(0).serviceInfo.name));
        return context.startService(intent) != null;
    }

    private void pollLoop() {
        while (poller == Thread.currentThread()) {
            try {
                List<String> messages = poll();
                setOnline(true);
                for (String payload : messages) {
                    int seq;
                    synchronized (this) {
                        seq = ++taskSeq;
                    }
                    // Task and message ids are made up locally from a counter, e.g. task3 and the
                    // client id followed by -3; the Getui SDK takes them from the pushed message.
                    deliver(event(PushConsts.GET_MSG_DATA).putExtra("taskid", "task" + seq)
                            .putExtra("messageid", clientId + "-" + seq)
                            .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                Log.w(TAG, "poll failed: " + e);
                setOnline(false);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void setOnline(boolean now) {
        if (online == null || online != now) {
            online = now;
            deliver(event(PushConsts.GET_SDKONLINESTATE).putExtra("onlineState", now));
        }
    }

    private List<String> poll() throws Exception {
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        String base = meta == null ? null : meta.getString("PUSH_SERVER_URL");
        if (base == null) {
            throw new IllegalStateException("meta-data PUSH_SERVER_URL missing");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "poll").openConnection();
        try {
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(new JSONObject().put("cid", clientId).toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONArray arr = new JSONObject(body.toString("UTF-8")).optJSONArray("messages");
            List<String> list = new java.util.ArrayList<String>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
            return list;
        } finally {
            conn.disconnect();
        }
    }
}
