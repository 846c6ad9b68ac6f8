/*
 * Logs in through the Alibaba Baichuan SDK. After a successful login it opens an in-app web page
 * at the Taobao OAuth authorize URL built from clientId. It also logs out, showing a short toast
 * on the given activity.
 */
package com.mivimex.yoquan;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.module.user.ChannelWebActivity;

public class TaobaoAuthHelper {
    /**
     * These key strings are static but not final, so they can be reassigned at run time.
     */
    public static String TAOBAO_APP_KEY = "YOUR_TAOBAO_APP_KEY";
    public static String TAOBAO_APP_SECRET = "YOUR_TAOBAO_APP_SECRET";


    /**
     * 淘宝登陆授权
     * 登录成功后打开淘宝授权页
     */
    public static void loginTaobao(final Activity activity,final String clientId){
        // clientId is appended to the query as given, so it must already be URL-safe. A failed
        // login only shows a toast.
        final AlibcLogin login = AlibcLogin.getInstance();
        login.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                //登录成功
                LogUtils.i("TaobaoUtil", "onSuccess: "+login.getSession().toString());
                //跳转淘宝授权

                String authUrl = "https://oauth.taobao.com/authorize?response_type=code&client_id="+clientId
                        +"&redirect_uri=http://127.0.0.1:12345/error&state=1212&view=wap";

                ChannelWebActivity.start(activity, "淘宝授权", false, authUrl);
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(activity,"淘宝授权登录失败",Toast.LENGTH_SHORT).show();
                //登录失败
            }
        });
    }

    /**
     * 淘宝授权登出
     */
    public static void logoutTaobao(final Activity activity,AlibcLoginCallback alibcLoginCallback){
        // The toasts use activity, so it must still be valid when the SDK calls back.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                //退出成功
                Toast.makeText(activity,"登出成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int i, String s) {
                //退出失败
                Toast.makeText(activity,"登出成功",Toast.LENGTH_SHORT).show();
            }
        });

    }
}
