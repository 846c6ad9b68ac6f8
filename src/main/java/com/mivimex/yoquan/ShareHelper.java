/*
 * Opens a share panel for a web link, with a title, a description and an optional thumbnail. It
 * also reports a share to the server for the logged-in user, showing a toast on success. The two
 * methods are independent, so calling reportShare is up to the caller.
 */
package com.mivimex.yoquan;

import android.app.Activity;
import android.text.TextUtils;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.api.UserApiClient;
import com.google.inject.Singleton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * With Guice injection this annotation yields one shared instance; a plain new still creates a
 * separate one.
 */
@Singleton
public class ShareHelper {

    public String appSharedUrl =  "http://203.0.113.10:9000/btnews/webpage/mobile/appshared.jsp";
    public String newsUrl =  "http://203.0.113.10:9000/btnews/webpage/mobile/news.jsp";
    public String videoUrl =  "http://203.0.113.10:9000/btnews/webpage/mobile/video.jsp";
    public String newsDetailUrl = "http://203.0.113.11:8080/btnews/webpage/mobile/news.html?id=8151530830302392";

    public ShareHelper(){

    }

    /**
     * A thumbnail is attached only when imageUrl is non-empty. An empty or null title falls back
     * to a fixed promotional title. The panel offers four targets, and shareListener receives the
     * platform callbacks.
     */
    public void share(Activity activity, String description, String title, String imageUrl, String targetUrl, UMShareListener shareListener) {

        UMWeb web = new UMWeb(targetUrl);
        web.setDescription(description);
        if (!TextUtils.isEmpty(imageUrl)) {
            UMImage thumb = new UMImage(activity, imageUrl);
            web.setThumb(thumb);
        }

        String shareTitle = "";
        if (TextUtils.isEmpty(title)){
            shareTitle = "优券购物随时随地为你精选物美价廉的商品!";
        }else {
            shareTitle = title;
        }

        web.setTitle(shareTitle);
        ShareAction shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(shareListener);
        shareAction.withMedia(web);
        shareAction.open();
    }


    /**
     * Does nothing when no user is loaded. It sends the user id, type and id; a failure is silent.
     */
    public void reportShare(int type,long id){

        if (AppManager.user != null) {
            UserApiClient userApiClient = new UserApiClient(AppManager.getContext());
            userApiClient.submitUserShare(AppManager.user.id, type, id, new ProtocolResponse() {

                // Here id is the callback's own parameter, which shadows the method's id argument.
                @Override
                public void success(Object object, long id) {
                    try {

                        ToastUtils.showToastShort(AppManager.getContext(), "分享成功，越多人购买您的收益越多，加油吧!");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        }

    }



}
