// Stand-in for the Getui push SDK: the result of a command, told apart by its action code.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;
    private final String appid, clientId;

    public GTCmdMessage(int action, String appid, String clientId) {
        this.action = action;
        this.appid = appid;
        this.clientId = clientId;
    }

    public int getAction() { return action; }
    public String getAppid() { return appid; }
    public String getClientId() { return clientId; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{action=" + action + ", cid=" + clientId + "}";
    }
}
