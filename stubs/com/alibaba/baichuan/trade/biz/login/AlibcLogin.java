/* Stand-in for Alibaba Baichuan login (not served by any registry here): no Taobao account on this device, so showLogin fails unless a test set a session. */
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static Object session;

    /** A test's own answer: the signed-in Taobao session (null: sign-in fails). */
    public static void setSession(Object s) { session = s; }

    public static AlibcLogin getInstance() { return INSTANCE; }

    public Object getSession() { return session; }

    public void showLogin(AlibcLoginCallback callback) {
        if (session == null) callback.onFailure(-1, "未安装手机淘宝");
        else callback.onSuccess(0, "", String.valueOf(session));
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        callback.onSuccess(0, "", "");
    }
}
