/*
 * Shows the signed-in user's name, avatar, invite code and earnings on the "me" tab, and turns
 * taps on its rows into navigation to other screens. Actions that need an account send signed-out
 * users to SMS login instead. User, commission and account data come from static caches on
 * AppManager, which loadCachedUserData fills from shared preferences when they are empty.
 * updateViews(true) wires the click handlers and fills the labels from those values. It runs on
 * resume when the page is visible, and whenever onResult reports focus. The activity key listener
 * is registered in onResume and removed in onPause, so the two calls must stay paired.
 */
package com.mivimex.yoquan.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.SystemUtils;
import com.bin.common.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.TaobaoAuthHelper;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.UserAccount;
import com.mivimex.yoquan.model.UserCommission;
import com.mivimex.yoquan.model.UserModel;
import com.mivimex.yoquan.module.MainActivity;
import com.mivimex.yoquan.module.user.ChannelWebActivity;
import com.mivimex.yoquan.module.user.UserAliPayAccountActivity;
import com.mivimex.yoquan.module.user.UserBillsActivity;
import com.mivimex.yoquan.module.user.UserEarningsActivity;
import com.mivimex.yoquan.module.user.UserEarningsInviteRewardActivity;
import com.mivimex.yoquan.module.user.UserEarningsOrderRewardActivity;
import com.mivimex.yoquan.module.user.UserGoodsFootActivity;
import com.mivimex.yoquan.module.user.UserInviteRewardActivity;
import com.mivimex.yoquan.module.user.UserMoneyGuideActivity;
import com.mivimex.yoquan.module.user.UserOrderActivity;
import com.mivimex.yoquan.module.user.UserOrderRewardActivity;
import com.mivimex.yoquan.module.user.UserPrivacyPolicyActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;
import com.mivimex.yoquan.module.user.UserTeamActivity;
import com.mivimex.yoquan.refresh.ActionCallback;

import roboguice.inject.InjectView;

public class MainTabHomeMeFragment extends CommonTabFragment implements View.OnClickListener, ActionCallback {

    private String logTag = "MainTabHomeMeFragment";
    /**
     * These view fields are set by RoboGuice view injection, not by findViewById, and onCreateView
     * only inflates the layout. So they can be used only after injection has run.
     */
    @InjectView(R.id.layout_update) View layoutUpdate;
    @InjectView(R.id.layout_share) View layoutShare;
    @InjectView(R.id.layout_share_friend) View layoutShareFriend;
    @InjectView(R.id.layout_money) View layoutMoney;
    @InjectView(R.id.layout_weixin) View layoutWeixin;
    @InjectView(R.id.layout_foot) View layoutFoot;
    @InjectView(R.id.layout_taobao) View layoutTaobao;
    @InjectView(R.id.layout_bind_taobao) View layoutBindTaobao;
    @InjectView(R.id.layout_payaccount) View layoutPayaccount;
    @InjectView(R.id.layout_user_account) View layoutUserAccount;
    @InjectView(R.id.layout_feedback) View layoutFeedback;
    @InjectView(R.id.layout_privacy_policy) View layoutPrivacyPolicy;

    @InjectView(R.id.txt_update) TextView updateText;

    /**
     * Holds the signed-in user, or null when signed out. loadCachedUserData copies it from
     * AppManager.user, and the click handlers that require login test it.
     */
    private UserModel userModel = null;

    // 引导
    @InjectView(R.id.layout_user_guide) View layoutUserGuide;
    @InjectView(R.id.layout_money_guide) View layoutMoneyGuide;

    // 用户信息
    @InjectView(R.id.img_user) CircleImageView userAvatar;
    @InjectView(R.id.txt_nick) TextView nickText;
    @InjectView(R.id.txt_total) TextView totalText;
    @InjectView(R.id.txt_today) TextView todayText;
    @InjectView(R.id.txt_today_forecast) TextView todayForecastText;
    @InjectView(R.id.txt_month_forecast) TextView monthForecastText;
    @InjectView(R.id.txt_code) TextView codeText;
    @InjectView(R.id.txt_all_earnings) TextView allEarningsText;

    // 收益详情
    @InjectView(R.id.order_earnings) View orderEarnings;
    @InjectView(R.id.order_taobao_detail) View orderTaobaoDetail;
    @InjectView(R.id.order_red_detail) View orderRedDetail;
    @InjectView(R.id.order_red_earnings) View orderRedEarnings;
    @InjectView(R.id.user_invite_order) View userInviteOrder;
    @InjectView(R.id.user_invite_earnings) View userInviteEarnings;
    @InjectView(R.id.my_team) View myTeam;
    @InjectView(R.id.my_bill) View myBill;
    @InjectView(R.id.circle_0) View circle0;
    @InjectView(R.id.circle_1) View circle1;
    @InjectView(R.id.circle_2) View circle2;

    /**
     * Both are copied from AppManager in loadCachedUserData and may be null. With no commission,
     * updateViews leaves the forecast labels as they were; with no account, the total earnings
     * shows 0.0.
     */
    private UserCommission userCommission = null;
    private UserAccount userAccount = null;

    public MainTabHomeMeFragment() {
        userVisible = true;
    }

    public static MainTabHomeMeFragment newInstance(int index) {
        MainTabHomeMeFragment fragment = new MainTabHomeMeFragment();
        Bundle args = new Bundle();
        // The index is stored in the arguments under "page_index", so it survives when the
        // framework recreates the fragment through its no-argument constructor.
        args.putInt("page_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the key listener is active only while
        // this fragment is resumed.
        registerActivityKeyListener();
        // The cache is read before the visibility check, so userModel is current for the login
        // checks in onClick even when the page is not visible.
        loadCachedUserData();
        if(isUserVisible()) {
            refreshData();
            updateViews(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterActivityKeyListener();
        if(isUserVisible()) {
            // With false, updateViews only makes the privacy-policy row visible; listeners and
            // labels set earlier stay as they are.
            updateViews(false);
        }
    }

    /**
     * Fills each AppManager cache only when it is null, then copies it into the matching field.
     * Saved commission and account JSON is parsed only when a user exists, but both fields are
     * copied from AppManager whatever the user state. Any exception is printed and swallowed, and
     * the fields not yet reached keep their previous values.
     */
    private void loadCachedUserData() {
        try {
            if (AppManager.user == null) {
                AppManager.user = JsonUtils.parse((String) SharedPreferencesUtil.getParam(AppManager.getContext(), "user_data_key", ""), UserModel.class);
            }
            this.userModel = AppManager.user;

            if (userModel != null && AppManager.userCommission == null) {
                AppManager.userCommission = JsonUtils.parse((String) SharedPreferencesUtil.getParam(AppManager.getContext(), "user_commission_data_key", ""), UserCommission.class);
            }
            this.userCommission = AppManager.userCommission;

            if (userModel != null && AppManager.userAccount == null) {
                AppManager.userAccount = JsonUtils.parse((String) SharedPreferencesUtil.getParam(AppManager.getContext(), "user_account_data_key", ""), UserAccount.class);
            }
            this.userAccount = AppManager.userAccount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With focusGuide true it attaches this fragment as click listener to the rows, sets the
     * version label, hides the feedback row and fills the user and earnings labels. The
     * privacy-policy row is made visible for either value of the flag.
     */
    private void updateViews(boolean focusGuide) {
        if(focusGuide) {
            layoutUpdate.setOnClickListener(this);
            layoutShare.setOnClickListener(this);
            layoutMoney.setOnClickListener(this);
            layoutFoot.setOnClickListener(this);
            layoutFeedback.setOnClickListener(this);
            layoutTaobao.setOnClickListener(this);
            orderEarnings.setOnClickListener(this);
            orderTaobaoDetail.setOnClickListener(this);
            myTeam.setOnClickListener(this);

            layoutPayaccount.setOnClickListener(this);
            myBill.setOnClickListener(this);
            layoutPrivacyPolicy.setOnClickListener(this);
            // Appends the installed version name to the update label in the form "(vNAME)".
            updateText.setText(getResources().getString(R.string.txt_update) + "(v" + SystemUtils.getVersionName(AppManager.getContext()) + ")");
            layoutFeedback.setVisibility(View.GONE);

            layoutUserGuide.setOnClickListener(this);
            orderRedDetail.setOnClickListener(this);
            userInviteOrder.setOnClickListener(this);
            orderRedEarnings.setOnClickListener(this);
            userInviteEarnings.setOnClickListener(this);
            layoutWeixin.setOnClickListener(this);
            layoutShareFriend.setOnClickListener(this);
            layoutBindTaobao.setOnClickListener(this);
            layoutUserAccount.setOnClickListener(this);
            layoutMoneyGuide.setOnClickListener(this);

            if (this.userModel != null) {
                nickText.setText(userModel.nickname);
                // Invite code and total earnings start from the placeholders "" and "0.0". They
                // are overwritten below only when the invite code is non-empty or an account is
                // cached.
                codeText.setText(String.format(getResources().getString(R.string.txt_code), ""));
                allEarningsText.setText(String.format(getResources().getString(R.string.txt_all_earnings), "0.0"));

                LogUtils.i(logTag, "mUserModel="+ JsonUtils.toJson(userModel));

                if (!TextUtils.isEmpty(userModel.invite_code)) {
                    codeText.setText(String.format(getResources().getString(R.string.txt_code), "" + userModel.invite_code));
                }

                // The avatar falls back to R.mipmap.logo. Avatar and nickname clicks are cleared
                // because their only action is opening login.
                AppManager.getImageLoader().loadImage(userModel.userlogo, userAvatar, R.mipmap.logo);

                userAvatar.setOnClickListener(null);
                nickText.setOnClickListener(null);
            } else {
                codeText.setText(String.format(getResources().getString(R.string.txt_code), ""));
                allEarningsText.setText(String.format(getResources().getString(R.string.txt_all_earnings), "0.0"));

                // When signed out, a tap on the avatar or the nickname reaches onClick, which
                // opens the login screen.
                userAvatar.setOnClickListener(this);
                nickText.setOnClickListener(this);
            }

            // Commission values pass through NumberUtils.changeF2Y before display.
            if(userCommission != null) {
                todayForecastText.setText(NumberUtils.changeF2Y(userCommission.commission_today));
                monthForecastText.setText(NumberUtils.changeF2Y(userCommission.commission_month));
            }

            if(userAccount != null) {
                allEarningsText.setText(String.format(getResources().getString(R.string.txt_all_earnings), NumberUtils.changeF2Y(userAccount.totalAmount)));
            }
        }

        if(layoutPrivacyPolicy != null) {
            layoutPrivacyPolicy.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_home_tab_me_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 刷新操作
     */
    @Override
    public void perform() {}

    /**
     * Calls the base class first, then rebuilds the views for the given flag. Data is refreshed
     * only on gaining focus; on false, updateViews only shows the privacy row.
     */
    @Override
    public void onResult(boolean focus) {
        super.onResult(focus);
        LogUtils.i(logTag, "focus " + focus);
        updateViews(focus);
        if(focus) {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                // A false result from checkAppUpdate is reported as "already up to date" with a
                // short toast.
                if(!((MainActivity)getActivity()).checkAppUpdate()) {
                    ToastUtils.showToastShort(AppManager.getContext(), "已是最新版本!");
                }
                break;
            case R.id.layout_privacy_policy:
                startActivity(new Intent(getActivity(), UserPrivacyPolicyActivity.class));
                break;
            case R.id.layout_share:
            case R.id.layout_share_friend:
                ((MainActivity)getActivity()).shareApp();
                break;
            case R.id.layout_money:
                startActivity(new Intent(getActivity(), UserEarningsActivity.class));
                break;
            case R.id.layout_foot:
            startActivity(new Intent(getActivity(), UserGoodsFootActivity.class));
                break;
            case R.id.layout_taobao:
                // Taobao authorization needs a signed-in user; otherwise the login screen opens
                // instead.
                if (userModel == null) {
                    goToLogin();
                } else {
                    TaobaoAuthHelper.loginTaobao(getActivity(), TaobaoAuthHelper.TAOBAO_APP_KEY);
                }
                break;
            case R.id.order_earnings:
                startActivity(new Intent(getActivity(), UserEarningsActivity.class));
                break;
            case R.id.order_red_earnings:
                startActivity(new Intent(getActivity(), UserEarningsOrderRewardActivity.class));
                break;
            case R.id.order_taobao_detail:
                if (userModel == null) {
                    goToLogin();
                } else {
                    startActivity(new Intent(getActivity(), UserOrderActivity.class));
                }
                break;
            case R.id.order_red_detail:
                startActivity(new Intent(getActivity(), UserOrderRewardActivity.class));
                break;
            case R.id.user_invite_earnings:
                startActivity(new Intent(getActivity(), UserEarningsInviteRewardActivity.class));
                break;
            case R.id.user_invite_order:
                startActivity(new Intent(getActivity(), UserInviteRewardActivity.class));
                break;
            case R.id.my_bill:
                startActivity(new Intent(getActivity(), UserBillsActivity.class));
                break;
            case R.id.my_team:
                if (userModel != null) {
                    startActivity(new Intent(getActivity(), UserTeamActivity.class));
                } else {
                    goToLogin();
                }
                break;
            case R.id.layout_user_guide:
                String url;

                // Uses the guide URL held by AppManager when it is non-empty, otherwise a fixed
                // fallback address.
                if (!TextUtils.isEmpty(AppManager.getUserGuideUrl())) {
                    url = AppManager.getUserGuideUrl();
                } else {
                    url = "http://www.app-host.example:9200/static/news.html";
                }

                ChannelWebActivity.start(getActivity(), "用户新手引导", true, url);
                break;
            case R.id.layout_money_guide:
                startActivity(new Intent(getActivity(), UserMoneyGuideActivity.class));
                break;
            // The layout_payaccount and layout_user_account rows both open
            // UserAliPayAccountActivity, each only after login.
            case R.id.layout_payaccount:
                if (userModel == null) {
                    goToLogin();
                } else {
                    startActivity(new Intent(getActivity(), UserAliPayAccountActivity.class));
                }
                break;
            case R.id.layout_bind_taobao:
                if (userModel == null) {
                    goToLogin();
                } else {
                    TaobaoAuthHelper.loginTaobao(getActivity(), TaobaoAuthHelper.TAOBAO_APP_KEY);
                }
                break;
            case R.id.layout_user_account:
                if (userModel == null) {
                    goToLogin();
                } else {
                    startActivity(new Intent(getActivity(), UserAliPayAccountActivity.class));
                }
                break;
            case R.id.layout_weixin:
                // Builds a dialog that closes on back or on an outside tap. It shows an image
                // loaded from a remote address, with R.drawable.icon_weixin as the placeholder.
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                dialogBuilder.cancelable(true);
                dialogBuilder.canceledOnTouchOutside(true);

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_image_weixin, null);
                final ImageView weixinImage = (ImageView)view.findViewById(R.id.icon_weixin);

                AppManager.getImageLoader().loadImage("https://assets.example/share/icon_weixin.jpg", weixinImage, R.drawable.icon_weixin);

                dialogBuilder.customView(view, false);
                dialogBuilder.build().show();
                break;
            case R.id.txt_nick:
            case R.id.img_user:
                // Does nothing when signed in; in that state updateViews removes these listeners
                // anyway.
                if(userModel == null) {
                    goToLogin();
                }
                break;
        }
    }

    /**
     * Opens SMS login with a title extra and page_index 0, and awaits no result. A new sign-in is
     * picked up on the next onResume, which reloads the cache; onResult does not reload it.
     */
    private void goToLogin() {
        Intent intent = new Intent(getActivity(), UserSmsLoginActivity.class);
        intent.putExtra("extra_key", "用户登录");
        intent.putExtra("page_index", 0);
        startActivity(intent);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Called from onResume while the page is visible, and from onResult when focus is gained.
     */
    private void refreshData() {

    }
}
