// Stand-in for the Umeng analytics SDK: every call is kept as an event in the log (tag MobclickAgent).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType { E_UM_NORMAL }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "setScenarioType " + type);
    }

    public static void openActivityDurationTrack(boolean open) {
        Log.i(TAG, "openActivityDurationTrack " + open);
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess " + context.getPackageName());
    }
}
