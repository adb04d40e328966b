// Stand-in for the Getui push SDK: the result of setting tags (sequence number and code).
package com.igexin.sdk.message;

import com.igexin.sdk.PushConsts;

public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn, code;

    public SetTagCmdMessage(String appid, String clientId, String sn, String code) {
        super(PushConsts.SETTAG_RESULT, appid, clientId);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() { return sn; }
    public String getCode() { return code; }
}
