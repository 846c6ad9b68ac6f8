/*
 * Holds one shown push notification: message id, title, text, action type, target activity name
 * and time. All of these are filled through setters.
 */
package com.mivimex.yoquan.service.model;

/**
 * A push notification that was shown.
 */
public class NotificationRecord {
    private long msgId;
    private String title;
    private String content;
    private int actionType;
    private String activity;
    /**
     * The time is kept as a String, and no format is enforced here.
     */
    private String time;

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
