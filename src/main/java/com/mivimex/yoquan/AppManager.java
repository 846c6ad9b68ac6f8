/*
 * Holds app-wide state in static fields: the application context, a background looper thread, the
 * image loader, weak references to live activities, and server data such as config, user, banners,
 * commission figures and mall item lists. init must run first, because getContext feeds every API
 * client and SharedPreferences write in this class. loadConfig and loadAppData fire asynchronous
 * requests. Their callbacks overwrite the static fields and, in several cases, also save the JSON
 * to SharedPreferences under fixed keys. Readers see null until a response arrives. Activity
 * tracking prunes dead or finishing entries on every add, remove, count or top lookup, and reports
 * the new count to registered listeners.
 */
package com.mivimex.yoquan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bin.common.imageloader.IImageLoader;
import com.bin.common.imageloader.uil.UILImageLoaderImpl;
import com.bin.common.okhttp.OkHttpClientManager;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.adapter.HomePddAdapter;
import com.mivimex.yoquan.api.AppApiClient;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.api.BannerApiClient;
import com.mivimex.yoquan.api.JDItemsClient;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.model.App;
import com.mivimex.yoquan.model.BannerModel;
import com.mivimex.yoquan.model.BannerResponseModel;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.ConfigModel;
import com.mivimex.yoquan.model.GoodsModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.model.UserAccount;
import com.mivimex.yoquan.model.UserCommission;
import com.mivimex.yoquan.model.UserCommissionInviteReward;
import com.mivimex.yoquan.model.UserCommissionOrderReward;
import com.mivimex.yoquan.model.UserModel;
import com.mivimex.yoquan.model.banner.BannerResponse;
import com.tencent.android.tpush.XGPushClickedResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 项目中的全局变量等，需要跟随App初始化的，均在这里管理
 */
public final class AppManager {

    /**
     * The private constructor prevents instances; everything is used through static members.
     */
    private AppManager(){

    }

    /**
     * Set once by init. Until then it is null, and that null is what getImageLoader and the API
     * clients here receive.
     */
    private static Context appContext;
    /**
     * Once this is true, a repeated init call keeps the first context and does not start a second
     * thread.
     */
    private static boolean initialized;

    private static IImageLoader imageLoader;
    /**
     * releaseResources sets the thread and handler to null; getBackgroundHandler then builds them
     * again on demand.
     */
    private static HandlerThread backgroundThread;
    private static Handler backgroundHandler;
    /**
     * Created on the first addActivityCountListener call. As a HashSet, it registers a listener
     * added twice only once.
     */
    private static HashSet<ActivityCountListener> activityCountListeners;

    /**
     * Set on each loadConfig call, retries included. It is only used to log how long the config
     * took to arrive.
     */
    private static long lastConfigRequestTime = 0;
    /**
     * Counts config failures since the last success and is reset to 0 in onConfigLoaded. It is not
     * reset when loadConfig starts.
     */
    private static int configRetryCount = 0;

    public static String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_LOGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    //渠道
    public static String channel = "default";

    public static boolean isStartNotify = false;
    public static boolean isKeepMain = false;

    /**
     * These three fields stay null until their requests in loadConfig or loadAppData succeed. A
     * later failure leaves the previous value in place.
     */
    public static ConfigModel config;
    public static UserModel user;
    public static BannerResponseModel banners;

    public static UserCommission userCommission;//用户自购佣金
    public static UserCommissionOrderReward userCommissionOrderReward;
    public static UserCommissionInviteReward userCommissionInviteReward;//用户邀请收益
    public static UserAccount userAccount;//用户账户金额

    public static List<Items> items;
    public static List<CommonWebModel> commonWebModels;

    public static BannerResponse bannerResponse;

    /**
     * Filled by loadMallItems. A non-empty list gets one extra sentinel entry at its end.
     */
    public static List<JDItems> pddItems;
    public static List<JDItems> jdItems;

    public static XGPushClickedResult pushClickedResult;
    public static boolean isPushEnabled;
    public static boolean isMainPaused;

    /**
     * Runs only once. It stores the context, starts a dedicated looper thread and posts creation
     * of the image loader to that thread. As a result, the loader is built off the caller's
     * thread.
     */
    public static void init(Context context){
        if (initialized) {
            return;
        }

        initialized = true;
        appContext = context;
        backgroundThread = new HandlerThread("yulehao-backthread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // appContext is assigned before this post because getImageLoader passes it to the loader's
        // init.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getImageLoader();
            }
        });
        LogUtils.i("BtcNewsApplication","context="+appContext);
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Builds a new thread and handler if init never ran or releaseResources cleared them. Callers
     * therefore always get a usable handler.
     */
    public static Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundThread = new HandlerThread("yulehao-backthread");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Ordered by add time; the last live entry is treated as the top activity. Weak references
     * keep destroyed activities collectable, and stale entries are removed lazily during each
     * traversal.
     */
    private static List<WeakReference<Activity>> activityRefs = new ArrayList<>();

    /**
     * Prunes collected or finishing entries, appends the new activity, and then notifies listeners
     * with added=true.
     */
    public static void addActivity(Activity activity) {
        {
            Iterator<WeakReference<Activity>> iter = activityRefs.iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> ref= iter.next();
                if (ref == null || ref.get() == null || ref.get().isFinishing()) {
                    iter.remove();
                }
            }
        }
        // No duplicate check is made: adding the same activity twice yields two entries, and
        // getActivityCount counts both.
        activityRefs.add(new WeakReference<Activity>(activity));
        notifyActivityCountChanged(true);
    }

    /**
     * Removes every reference to the given activity together with any stale entries, so a doubled
     * entry is dropped as well. Listeners are notified with added=false even if the activity was
     * never in the list.
     */
    public static void removeActivity(Activity activity) {
        {
            Iterator<WeakReference<Activity>> iter = activityRefs.iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> ref= iter.next();
                // The comparison is by identity (==), not by equals.
                if (ref == null || ref.get() == null || ref.get().isFinishing() || ref.get() == activity) {
                    iter.remove();
                }
            }
        }
        notifyActivityCountChanged(false);
    }

    /**
     * Returns the most recently added activity that is still alive and not finishing, or null.
     * Example: with [A, B] where B is finishing, B is pruned and A is returned.
     */
    public static Activity getTopActivity() {
        if (activityRefs.isEmpty()) {
            return null;
        }
        {
            Iterator<WeakReference<Activity>> iter = activityRefs.iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> ref= iter.next();
                if (ref == null || ref.get() == null || ref.get().isFinishing()) {
                    iter.remove();
                }
            }
        }
        // This is checked a second time because pruning may have emptied a list that was non-empty
        // at entry.
        if (activityRefs.isEmpty()) {
            return null;
        }
        return activityRefs.get(activityRefs.size() - 1).get();
    }

    /**
     * The count is taken after pruning, so finishing activities are not counted. Example: three
     * entries, one of them finishing, gives 2.
     */
    public static int getActivityCount() {
        Iterator<WeakReference<Activity>> iter = activityRefs.iterator();
        while (iter.hasNext()) {
            WeakReference<Activity> ref= iter.next();
            if (ref == null || ref.get() == null || ref.get().isFinishing()) {
                iter.remove();
            }
        }
        return activityRefs.size();
    }


    /**
     * The count is computed once before the loop, so every listener receives the same value. If no
     * listener was ever added, nothing is computed.
     */
    private static void notifyActivityCountChanged(boolean added) {
        if (activityCountListeners == null) return;
        int count = getActivityCount();
        for (ActivityCountListener listener : activityCountListeners) {
            if (listener != null) {
                listener.onCountChanged(added, count);
            }
        }
    };

    /**
     * The set is created lazily, so removeActivityCountListener and notifyActivityCountChanged
     * must tolerate null.
     */
    public static void addActivityCountListener(ActivityCountListener listener) {
        if (activityCountListeners == null) {
            activityCountListeners = new HashSet<ActivityCountListener>();
        }
        activityCountListeners.add(listener);
    }

    public static void removeActivityCountListener(ActivityCountListener listener) {
        if (activityCountListeners == null) return;
        activityCountListeners.remove(listener);
    }

    public interface ActivityCountListener {
        public void onCountChanged(boolean added, int count);
    }

    /**
     * Creates the loader lazily on first use and initialises it with appContext. A call made
     * before init therefore passes a null context.
     */
    public static IImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new UILImageLoaderImpl();
            imageLoader.init(appContext);
        }
        return imageLoader;
    }
    /**
     * The five getters below return 0 or an empty string when user or config is not loaded. That
     * fallback is the "no data" value callers see.
     */
    public static long  getUserId() {
        if (AppManager.user != null) {
            return AppManager.user.id;
        } else {
            return 0;
        }
    }
    //用户关系ID
    public static long  getRelationId() {
        if (AppManager.user != null) {
            return AppManager.user.relation_id;
        } else {
            return 0;
        }
    }

    public static String  getUserGuideUrl() {
        if (AppManager.config != null) {
            return AppManager.config.userGuideUrl;
        } else {
            return "";
        }
    }

    public static int getUserType() {
        if (AppManager.user != null) {
            return AppManager.user.userType;
        } else {
            return 0;
        }
    }

    public static String getInviteCode() {
        if (AppManager.user != null) {
            return AppManager.user.invite_code;
        } else {
            return "";
        }
    }


    /**
     * Clears the loader's memory cache and stops its queue, but keeps the loader instance. Pending
     * background work is dropped before the thread quits. After this, getBackgroundHandler starts
     * a new thread.
     */
    public static void releaseResources(){

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stopProcessingQueue();
        }
        if (backgroundHandler !=null){
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler = null;
        }
        if (backgroundThread!=null){
            backgroundThread.quit();
            backgroundThread = null;
        }
    }

    //清理App图片内存缓存
    public static void clearImageMemoryCache(){
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Always returns a new list, which is empty if banners are not loaded. Example: modules [1, 2,
     * 1] with module 1 give the two matching banners in their original order.
     */
    public static List<BannerModel> getBannersByModule(int module){
        List<BannerModel> bannerModels  = new ArrayList<>();
        if (banners!=null){
            List<BannerModel>  bannerModelList = banners.banners;
            if (bannerModelList!=null && !bannerModelList.isEmpty()){
                for (BannerModel bannerModel :bannerModelList ){
                    if (bannerModel.module == module){
                        bannerModels.add(bannerModel);
                    }
                }
            }
        }

        return bannerModels;
    }

    /**
     * Does a linear scan of banners.goods and returns the first goods entry with the id. It
     * returns null if banners are not loaded or no entry matches.
     */
    public static GoodsModel getGoodsById(long id ){
        if (banners!=null){
            List<GoodsModel>  goodsModelList = banners.goods;
            if (goodsModelList!=null && !goodsModelList.isEmpty()){
                for (GoodsModel goodsModel :goodsModelList ){
                    if (goodsModel.id == id){
                        return goodsModel;
                    }
                }
            }
        }
        return null;

    }



    /**
     * Sets the host only when it is empty. loadConfig, by contrast, always overwrites it.
     */
    public static void ensureApiHost() {
        if (TextUtils.isEmpty(OkHttpClientManager.getInstance().getApiHost())) {
            OkHttpClientManager.getInstance().setApiHost(ApiUrls.fullBaseUrl);
        }
    }

    /**
     * Sends the config and common-web requests in parallel. A config failure calls loadConfig
     * again at once, which resends both requests.
     */
    public static void loadConfig(){
        AppApiClient appApiClient = new AppApiClient(getContext());
        OkHttpClientManager.getInstance().setApiHost(ApiUrls.fullBaseUrl);
        lastConfigRequestTime = System.currentTimeMillis();
        appApiClient.getConfig(new ProtocolResponse<ConfigModel>(ConfigModel.class) {
            @Override
            public void success(ConfigModel configModel, long id) {
               onConfigLoaded(configModel, id);
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.i("YoQuanApplication","code="+code+";msg="+msg);
                configRetryCount ++;

                // Retrying stops on a 404 or once five failures have been counted. Example:
                // starting from 0, failures 1 to 4 each retry and the fifth stops, so there are at
                // most five attempts. A later loadConfig starting at count 5 gets a single
                // attempt.
                if (code == 404 || configRetryCount >= 5) {

                } else { //重试
                    loadConfig();
                }
                LogUtils.i("YoQuanApplication","changeHttpBase HTTP_BASE="+ApiUrls.fullBaseUrl);
            }


            // Resets the retry count and stores the config, even when it is null. Each part is
            // saved only when non-null, so a config missing tabs keeps the previously saved tabs.
            public void onConfigLoaded(ConfigModel configModel, long id) {
                configRetryCount = 0;
                OkHttpClientManager.getInstance().setApiHost(ApiUrls.fullBaseUrl);
                AppManager.config = configModel;

                LogUtils.i("YoQuanApplication","object=" +JsonUtils.toJson(configModel));

                if (configModel!=null){

                    if (configModel.tabs!=null)
                        SharedPreferencesUtil.setParam(getContext(),"categorys_tab_key",JsonUtils.toJson(configModel.tabs));

                    if (configModel.categorys!=null)
                        SharedPreferencesUtil.setParam(getContext(),"categorys_key",JsonUtils.toJson(configModel.categorys));

                    if (configModel.items!=null)
                        SharedPreferencesUtil.setParam(getContext(),"goods_open_screen_key",JsonUtils.toJson(configModel.items));
                }

                LogUtils.i("YoQuanApplication","time="+(System.currentTimeMillis()-lastConfigRequestTime)+";ConfigModel="+JsonUtils.toJson(configModel));
            }
        });

        // A failure here is ignored, and commonWebModels keeps its previous value.
        appApiClient.getCommonWebsSecond(new ProtocolResponse<List<CommonWebModel>>() {
            @Override
            public void success(List<CommonWebModel> commonWebModelList, long id) {
                onCommonWebsLoaded(commonWebModelList,id);
            }

            @Override
            public void fail(int code, String msg) {

            }
            public void onCommonWebsLoaded(List<CommonWebModel> commonWebModelList, long id) {

                commonWebModels = commonWebModelList;

            }
        });

    }

    /**
     * First restores user synchronously from the saved JSON. This matters because refreshUser and
     * the four fetch methods below do nothing while user is null. A parse exception is swallowed
     * and leaves user unchanged.
     */
    public static void loadAppData(){

        try {
            String data = (String) SharedPreferencesUtil.getParam(getContext(),"user_data_key","");
            LogUtils.i("YoQuanApplication","mUserModel data->"+data);
            user = JsonUtils.parse(data,UserModel.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        BannerApiClient bannerApiClient = new BannerApiClient(getContext());

        // Fills banners, which getBannersByModule and getGoodsById read. A failure leaves the old
        // value in place.
        bannerApiClient.getBannerModel(new ProtocolResponse<BannerResponseModel>() {
            @Override
            public void success(BannerResponseModel bannerResponseModel, long id) {
                onBannerModelLoaded(bannerResponseModel,id);
            }

            @Override
            public void fail(int code, String msg) {

            }

            public void onBannerModelLoaded(BannerResponseModel bannerResponseModel, long id) {

                banners = bannerResponseModel;

            }
        });
        bannerApiClient.getBannerResponse( new ProtocolResponse<BannerResponse>(){

            @Override
            public void success(BannerResponse bannerResponse, long id){
                onBannerResponseLoaded(bannerResponse, id);
            }

            @Override
            public void fail(int code, String msg){

            }

            public void onBannerResponseLoaded(BannerResponse bannerResponse, long id) {

                AppManager.bannerResponse = bannerResponse;

            }
        });

        // These calls run without waiting for each other. The user-dependent ones check the
        // restored user, not the refreshed one.
        checkAppUpdate();

        refreshUser();
        loadUserCommission();
        loadUserCommissionOrderReward();
        loadUserCommissionInviteReward();
        loadUserAccount();
        loadMallItems();



    }

    /**
     * Only saves the app info JSON under a fixed key when the response is non-null. No version
     * comparison is done here.
     */
    public static void checkAppUpdate(){
        try {
            AppApiClient appApiClient = new AppApiClient(getContext());

            appApiClient.getAppInfo(new ProtocolResponse<App>(){

                @Override
                public void success(App object, long id){
                    onAppUpdateLoaded(object,id);
                }

                @Override
                public void fail(int code, String msg){

                }

                public void onAppUpdateLoaded(App app, long id) {

                    if (app!=null){
                        SharedPreferencesUtil.setParam(getContext(),"app_update_data_key",JsonUtils.toJson(app));
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when a user is already known. On success it replaces user with the response, even
     * a null one; a failure keeps the current user.
     */
    public static void refreshUser() {
        if (user != null) {
            UserApiClient userApiClient = new UserApiClient(AppManager.getContext());
            userApiClient.getUserInfo(new ProtocolResponse<UserModel>(UserModel.class) {

                @Override
                public void success(UserModel object, long id) {
                    onUserLoaded(object,id);
                }

                @Override
                public void fail(int code, String msg) {

                }

                public void onUserLoaded(UserModel userModel, long id) {
                    user = userModel;
                }
            });
        }

    }

    /**
     * The load methods pass a null listener, so the result is only cached and saved.
     */
    public static void loadUserCommission() {
        fetchUserCommission(null);
    }

    /**
     * When user is null, no request is sent and the listener is never called. On success the value
     * is cached, saved when non-null and forwarded with id 0. On failure the code and message are
     * passed through.
     */
    public static void fetchUserCommission(final ProtocolResponse<UserCommission> listener) {
        if (user != null) {
            new UserApiClient(AppManager.getContext()).getUserCommission(new ProtocolResponse<UserCommission>(UserCommission.class) {

                @Override
                public void success(UserCommission object, long id) {
                    onUserCommissionLoaded(object, id);
                }

                public void onUserCommissionLoaded(UserCommission userCommission, long id){
                    AppManager.userCommission = userCommission;

                    LogUtils.i("YoQuanApplication","userCommission->"+ JsonUtils.toJson(userCommission));
                    if (userCommission!=null){
                        SharedPreferencesUtil.setParam(getContext(),"user_commission_data_key",JsonUtils.toJson(userCommission));
                    }

                    if (listener != null) {
                        // The listener receives the cached field with 0 as the id, not the id from
                        // the response.
                        listener.success(AppManager.userCommission, 0);
                    }
                }

                @Override
                public void fail(int code, String msg){
                    if (listener != null) {
                        listener.fail(code, msg);
                    }
                }
            });
        }
    }

    public static void loadUserCommissionOrderReward() {
        fetchUserCommissionOrderReward(null);
    }

    /**
     * Follows the same pattern as fetchUserCommission and saves the reward under its own key.
     */
    public static void fetchUserCommissionOrderReward(final ProtocolResponse<UserCommissionOrderReward> listener) {
        if (user != null) {
            new UserApiClient(AppManager.getContext()).getUserCommissionOrderReward(new ProtocolResponse<UserCommissionOrderReward>(UserCommissionOrderReward.class) {

                @Override
                public void success(UserCommissionOrderReward object, long id) {
                    onOrderRewardLoaded(object, id);
                }

                public void onOrderRewardLoaded(UserCommissionOrderReward userCommissionOrderReward, long id){
                    AppManager.userCommissionOrderReward = userCommissionOrderReward;

                    LogUtils.i("YoQuanApplication","userCommission->"+ JsonUtils.toJson(userCommissionOrderReward));
                    if (userCommissionOrderReward!=null){
                        SharedPreferencesUtil.setParam(getContext(),"user_commission_order_reward_data_key",JsonUtils.toJson(userCommissionOrderReward));
                    }

                    if (listener != null) {
                        listener.success(AppManager.userCommissionOrderReward, 0);
                    }
                }

                @Override
                public void fail(int code, String msg){
                    if (listener != null) {
                        listener.fail(code, msg);
                    }
                }

            });
        }
    }

    public static void loadUserCommissionInviteReward() {
        fetchUserCommissionInviteReward(null);
    }


    /**
     * Follows the same pattern as fetchUserCommission: no callback without a user, and id 0 is
     * forwarded on success.
     */
    public static void fetchUserCommissionInviteReward(final ProtocolResponse<UserCommissionInviteReward> listener) {
        if (user != null) {
            new UserApiClient(AppManager.getContext()).getUserCommissionInviteReward(new ProtocolResponse<UserCommissionInviteReward>(UserCommissionInviteReward.class) {

                @Override
                public void success(UserCommissionInviteReward object, long id) {
                    onInviteRewardLoaded(object, id);
                }

                public void onInviteRewardLoaded(UserCommissionInviteReward userCommissionInviteReward, long id){
                    AppManager.userCommissionInviteReward = userCommissionInviteReward;

                    LogUtils.i("YoQuanApplication","userCommission->"+ JsonUtils.toJson(userCommissionInviteReward));
                    if (userCommissionInviteReward!=null){
                        SharedPreferencesUtil.setParam(getContext(),"user_commission_invite_reward_data_key",JsonUtils.toJson(userCommissionInviteReward));
                    }

                    if (listener != null) {
                        listener.success(AppManager.userCommissionInviteReward, 0);
                    }
                }

                @Override
                public void fail(int code, String msg){
                    if (listener != null) {
                        listener.fail(code, msg);
                    }
                }

            });
        }
    }

    public static void loadUserAccount() {
        fetchUserAccount(null);
    }

    /**
     * Follows the same pattern as fetchUserCommission. The account is saved under its own key when
     * non-null.
     */
    public static void fetchUserAccount(final ProtocolResponse<UserAccount> listener) {
        if (user != null) {
            new UserApiClient(AppManager.getContext()).getUserAccount(new ProtocolResponse<UserAccount>(UserAccount.class) {

                @Override
                public void success(UserAccount object, long id) {
                    onUserAccountLoaded(object, id);
                }

                public void onUserAccountLoaded(UserAccount userAccount, long id){
                    AppManager.userAccount = userAccount;

                    LogUtils.i("YoQuanApplication","userCommission->"+ JsonUtils.toJson(userAccount));
                    if (userAccount!=null){
                        SharedPreferencesUtil.setParam(getContext(),"user_account_data_key",JsonUtils.toJson(userAccount));
                    }

                    if (listener != null) {
                        listener.success(AppManager.userAccount, 0);
                    }
                }

                @Override
                public void fail(int code, String msg){
                    if (listener != null) {
                        listener.fail(code, msg);
                    }
                }

            });
        }
    }

    //安装已下载的App
    public static void installApk(Context context,File file){
        // Returns silently if the file is missing. Exceptions, for example from startActivity or
        // FileProvider, are printed and swallowed.
        try {
            if(!file.exists()) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N on, file URIs cannot be passed to other apps, so a FileProvider
            // content URI with a read grant is used. The authority must match the provider
            // declared in the manifest.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri uri = FileProvider.getUriForFile(context, "com.mivimex.yoquan.fileprovider", file);
                // NEW_TASK allows starting the installer from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }else{
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //加载商城分类商品
    public static void loadMallItems(){

        // Requests items for two platforms, both with argument 0. The responses arrive
        // independently and fill jdItems and pddItems.
        JDItemsClient jdItemsClient = new JDItemsClient(getContext());

        jdItemsClient.loadJDCategoryItems(EnumConfig.MallPlatform.JINGDONG.getPlatform(), 0, new ProtocolResponse<List<JDItems>>() {
            @Override
            public void success(List<JDItems> jdItemsList, long id) {
                onJdItemsLoaded(jdItemsList,id);
            }

            @Override
            public void fail(int code, String msg) {

            }
            public void onJdItemsLoaded(List<JDItems> jdItemsList, long id){
                jdItems = jdItemsList;
                // Appends a sentinel item named HomePddAdapter.MORE_MARKER and tagged with the
                // platform. Example: 8 returned items become 9, with the sentinel last. A null or
                // empty result gets no sentinel, and the returned list must be mutable.
                if (jdItems != null && jdItems.size() > 0){
                    JDItems temp = new JDItems();
                    temp.itemName = HomePddAdapter.MORE_MARKER;
                    temp.platform = EnumConfig.MallPlatform.JINGDONG.getPlatform();
                    jdItems.add(temp);
                }
            }
        });

        jdItemsClient.loadJDCategoryItems(EnumConfig.MallPlatform.PDD.getPlatform(), 0, new ProtocolResponse<List<JDItems>>() {
            @Override
            public void success(List<JDItems> jdItemsList, long id) {
                onPddItemsLoaded(jdItemsList,id);
            }

            @Override
            public void fail(int code, String msg) {

            }
            public void onPddItemsLoaded(List<JDItems> jdItemsList, long id){
                pddItems = jdItemsList;
                if (pddItems != null && pddItems.size() > 0){
                    JDItems temp = new JDItems();
                    temp.itemName = HomePddAdapter.MORE_MARKER;
                    temp.platform = EnumConfig.MallPlatform.PDD.getPlatform();
                    pddItems.add(temp);
                }
            }
        });
    }

}
