// Stand-in for the Getui push SDK: the result of a receipt sent with sendFeedbackMessage.
package com.igexin.sdk.message;

import com.igexin.sdk.PushConsts;

public class FeedbackCmdMessage extends GTCmdMessage {
    private final String taskId, actionId, result;
    private final long timeStamp;

    public FeedbackCmdMessage(String appid, String clientId, String taskId, String actionId,
                              String result, long timeStamp) {
        super(PushConsts.THIRDPART_FEEDBACK, appid, clientId);
        this.taskId = taskId;
        this.actionId = actionId;
        this.result = result;
        this.timeStamp = timeStamp;
    }

    public String getTaskId() { return taskId; }
    public String getActionId() { return actionId; }
    public String getResult() { return result; }
    public long getTimeStamp() { return timeStamp; }
}
