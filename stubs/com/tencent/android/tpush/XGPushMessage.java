/* Part of the Tencent XG push stand-in (not served by any registry here): the fields a push carries. */
package com.tencent.android.tpush;

import android.content.Intent;

abstract class XGPushMessage {
    long msgId;
    String title, content, customContent, activity;

    XGPushMessage(Intent intent) {
        msgId = intent.getLongExtra("msgId", 0);
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("custom_content");
        activity = intent.getStringExtra("activity");
    }

    public long getMsgId() { return msgId; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getCustomContent() { return customContent; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
