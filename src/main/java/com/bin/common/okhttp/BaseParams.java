/*
 * Holds per-app and per-user values for requests. applicationId and userType have setters but no
 * getters here; userType is also a public field, so it can be read or written directly.
 */
package com.bin.common.okhttp;

/**
 * The request-wide values a client sends with every call (see BaseOkHttpClient).
 */
public class BaseParams {

    private String applicationId;
    private String channel;
    private String uid;
    private String relationId;
    public int userType;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
