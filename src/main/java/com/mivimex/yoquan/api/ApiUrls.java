/*
 * Holds the server path constants and base addresses used to build request URLs, and turns
 * relative paths into absolute ones. Paths are kept apart from the host, so resolveUrl and
 * resolveImageUrl can prefix baseUrl when they are called. fullBaseUrl joins baseUrl and appPath
 * once, when the class is initialised. All fields are public, static and non-final, so any code
 * can reassign them, and a later change to baseUrl or appPath does not update fullBaseUrl.
 */
package com.mivimex.yoquan.api;

import android.text.TextUtils;

public class ApiUrls {

    /**
     * Paths under /api/ carry no host and are relative; they become full addresses once joined to
     * a base such as baseUrl or fullBaseUrl.
     */
    public static String videoGoodsPath = "/api/goods/getVideoGoods";
    public static String fastbuyGoodsPath = "/api/goods/getFastbuyGoods";
    public static String itemsRankListPath = "/api/goods/getItemsRankList";
    public static String pushItemsToMarketingPath = "/api/goods/pushItemsToMarketing";
    public static String subjectTopPath = "/api/subject/getSubjectTop";
    public static String subjectItemsPath = "/api/subject/getSubjectItems";
    public static String appUpdatePath = "/api/app/update";
    public static String appConfigPath = "/api/app/config";
    public static String appMoneyMethodsPath = "/api/app/getMoneyMethods";
    public static String appOwnPlateConfigPath = "/api/app/getOwnPlateConfig";
    public static String bannerListPath = "/api/banner/list";
    public static String userLoginPath = "/api/user/login";
    public static String userLoginPhonePath = "/api/user/loginPhone";
    public static String userAccessAliRelationPath = "/api/user/accessAliRelation";
    public static String userCommissionPath = "/api/user/commission";
    public static String userInfoPath = "/api/user/info";
    public static String userTeamPath = "/api/user/getTeam";
    public static String applyWithdrawPath = "/api/user/applyWithdraw";
    public static String userUpdateAccountInfoPath = "/api/user/updateAccountInfo";
    public static String userAccountPath = "/api/user/account";
    public static String userBillsListPath = "/api/user/bills/list";
    public static String userCommissionOrderRewardPath = "/api/user/commissionOrderReward";
    public static String userCommissionInviteRewardPath = "/api/user/commissionInviteReward";
    public static String orderByUserIdPath = "/api/order/getOrderByUserId";
    public static String orderRewardByUserIdPath = "/api/order/getOrderRewardByUserId";
    public static String orderInviteRewardByUserIdPath = "/api/order/getInviteRewardByUserId";
    /**
     * Unlike its neighbours, this path sits under /mobile/v2/ rather than /api/, so it belongs to
     * the mobile route family declared further down.
     */
    public static String serverStatusPath = "/mobile/v2/app/server_status";
    public static String talentListPath = "/api/talent/list";
    public static String talentDetailPath = "/api/talent/detail";
    public static String brandRecommendListPath = "/api/brand/recommend_list";
    public static String brandUnRecommendListPath = "/api/brand/un_recommend_list";
    public static String brandAllListPath = "/api/brand/getAllBrandList";
    public static String brandRecommendListByCountPath = "/api/brand/getRecommendListByCount";
    public static String msgVerificationCodePath = "/api/msg/getVerificationCode";
    public static String msgSubmitVerificationCodePath = "/api/msg/submitVerificationCode";
    public static String itemListPath = "/api/item/list";
    public static String itemOwnItemsPath = "/api/item/getOwnItems";
    public static String itemCouponByItemIdPath = "/api/item/getCouponByItemId";
    public static String itemRelatedByItemIdPath = "/api/item/getRelatedByItemId";
    public static String bannerJdBannerPath = "/api/banner/getJdBanner";
    public static String itemSelectorItemsPath = "/api/item/getSelectorItems";

    //接受邀请码页面地址
    public static String registerInviteUrl = "https://mos.m.taobao.com/inviter/register?inviterCode=INVITER_CODE&src=pub&app=common";
    /**
     * Already absolute, so passing it through resolveUrl returns it unchanged.
     */
    public static String moneyHtmlUrl = "http://www.app.example:9200/static/money.html";
    //基础地址
    public static String baseUrl = "https://www.app.example:9000";

    /**
     * appPath is joined to baseUrl only in fullBaseUrl; resolveUrl and resolveImageUrl prepend
     * baseUrl alone and never add this segment.
     */
    public static String appPath = "/youquan";

    //项目接口完整的地址
    public static String fullBaseUrl = baseUrl + appPath;

    /**
     * The /mobile/ paths are relative like the /api/ ones. For example,
     * resolveUrl(mobileUserInfoPath) yields baseUrl followed by /mobile/user/info.
     */
    public static String mobileAppUpdatePath = "/mobile/app/update";
    public static String mobileGoodsGetPath = "/mobile/v2/goods/getgoods";
    public static String mobileGoodsByCateIdPath = "/mobile/v2/goods/getGoodsByCateId";
    public static String mobileGoodsSearchPath = "/mobile/v2/goods/search";
    public static String mobileGoodsSearchCloudPath = "/mobile/v2/goods/searchcloud";
    public static String mobileGoodsRecommendPath = "/mobile/v2/goods/getGoodsRecommend";
    public static String mobileGoodsSortPath = "/mobile/v2/goods/getgoodsort";
    public static String mobileGoodsByIdsPath = "/mobile/v2/goods/getgoodbyids";
    public static String mobileBannersPath = "/mobile/banner/getbanners";
    public static String mobileUserLoginPath = "/mobile/user/login";
    public static String mobileUserInfoPath = "/mobile/user/info";
    public static String mobileUserSharePath = "/mobile/user/share";
    public static String mobileUserRewardPath = "/mobile/user/getreward";
    public static String mobileUserFeedbackPath = "/mobile/user/feedback";
    public static String mobileHotWordUpdatePath = "/mobile/goods/updateHotWord";

    /**
     * Several of these /api/goods/ paths parallel the /mobile/v2/goods/ set above (search,
     * searchcloud, getGoodsRecommend, getGoodsByCateId), so the constant chosen decides which
     * server route a request reaches.
     */
    public static String goodsListPath = "/api/goods/list";
    public static String goodsListByPricePath = "/api/goods/getListByPrice";
    public static String goodsListBySortPath = "/api/goods/getListBySort";
    public static String goodsByCateIdPath = "/api/goods/getGoodsByCateId";
    public static String goodsByIdsPath = "/api/goods/getGoodsByIds";
    public static String goodByItemIdPath = "/api/goods/getGoodByItemId";
    public static String goodsCouponByItemIdPath = "/api/goods/getCouponByItemId";
    public static String goodsSearchPath = "/api/goods/search";
    public static String goodsSearchCloudPath = "/api/goods/searchcloud";
    public static String goodsRecommendPath = "/api/goods/getGoodsRecommend";

    /**
     * 拼装url
     */
    public static String resolveUrl(String url) {
        // Null and empty input both give an empty string rather than a bare baseUrl, so a caller
        // can detect "no address" with an isEmpty check.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Anything starting with http, including https, counts as absolute. Otherwise baseUrl is
        // prepended with no separator added, so "/a.png" becomes baseUrl + "/a.png"; a relative
        // input is expected to begin with '/'.
        if (!url.startsWith("http")) {
            return baseUrl + url;
        }
        return url;
    }

    /**
     * 拼装url
     */
    public static String resolveImageUrl(String url) {
        // Same empty rule as resolveUrl: null or empty gives an empty string before any stripping
        // is tried.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Every occurrence of "small" anywhere in the string is removed before the absolute check,
        // so "/img/small1.jpg" becomes "/img/1.jpg" and then baseUrl + "/img/1.jpg". Because the
        // removal comes first, absolute URLs are altered the same way.
        url = url.replace("small", "");
        if (!url.startsWith("http")) {
            return baseUrl + url;
        }
        return url;
    }
}
