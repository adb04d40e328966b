// Stand-in for the Getui push SDK: the event codes and extra names of the intents it
// delivers (the "action" extra selects the event, as the app's receivers read it).
package com.igexin.sdk;

public class PushConsts {
    public static final String CMD_ACTION = "action";
    public static final String ACTION_SERVICE_MESSAGE = "com.igexin.sdk.action.service.message";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
    public static final int THIRDPART_FEEDBACK = 10006;
    public static final int GET_SDKONLINESTATE = 10007;
    public static final int GET_SDKSERVICEPID = 10008;
    public static final int SETTAG_RESULT = 10009;
}
