/*
 * Signs the user in with a third-party account. A QQ tap starts OAuth through the Umeng share SDK,
 * and authListener stores the access token and openid, then asks for the platform profile.
 * infoListener stores the nickname and avatar and calls requestLogin, which posts them, the
 * platform code and the typed code to the server. On success the user goes into AppManager.user,
 * and finishLogin reports a pending share record, starts the commission and account loads, opens
 * phone binding when no phone is set, and closes the screen.
 */
package com.mivimex.yoquan.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig.LoginPlatform;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserModel;
import com.google.inject.Inject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 第三方登录界面
 */
public class UserLoginActivity extends SlidingBaseUIActivity implements
		OnClickListener {
	/**
	 * Injected by RoboGuice; finishLogin checks it for null before reporting a share.
	 */
	@Inject
	ShareHelper shareRecordManager;
	private UserApiClient loginApi;
	private String logTag = "UserLoginActivity";
	/**
	 * Created in onCreate and released and nulled in onDestroy; onActivityResult must hand results
	 * to it so the SDK learns the outcome of its authorization screen.
	 */
	private UMShareAPI shareApi = null;
	/**
	 * Set together with platformCode in onClick: this one picks the SDK target, while platformCode
	 * is the value sent to the server in requestLogin.
	 */
	private SHARE_MEDIA platform = null;
	private int platformCode = 0;
	/**
	 * These four are filled in order by authListener (token, openid) and infoListener (nickname,
	 * avatar), and requestLogin reads all of them.
	 */
	private String accessToken = "";
	private String openId = "";
	private String nickname = "";
	private String avatarUrl = "";
	private Handler handler = null;
	private final int placeholderCode = 0x0;
	/**
	 * Counts failed server logins and is never reset within the activity, so failures accumulate:
	 * failures 1 to 3 each retry, and the fourth (4 > 3) shows the error toast, allowing up to
	 * four requests.
	 */
	private int failCount = 0;

	@InjectView(R.id.left_image_layout)
	View leftImageLayout;
	@InjectView(R.id.txt_code)
	EditText codeInput;
	@InjectView(R.id.layout_wx)
	View wxLayout;
	@InjectView(R.id.layout_qq)
	View qqLayout;
	@InjectView(R.id.layout_loading)
	View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_login);
		this.initViews();
		this.initHandler();
		shareApi = UMShareAPI.get(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareApi != null) {
			shareApi.release();
			shareApi = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_layout:
			this.finish();
			break;
		case R.id.layout_wx:
			platform = SHARE_MEDIA.WEIXIN;
			platformCode = LoginPlatform.WINXIN.getPlatform();
			// The WeChat branch records the platform but starts no authorization; the layout is
			// also hidden in initViews.
			ToastUtils.showToastLongWithGravity(getApplicationContext(),"微信登录正在开发中，敬请关注!",Gravity.CENTER);			
			break;
		case R.id.layout_qq:
			platform = SHARE_MEDIA.QQ;
			platformCode = LoginPlatform.QQ.getPlatform();
			ToastUtils.showToastShort(getApplicationContext(), "正确调起QQ!");
			// Relies on platform having been set just above, since startOauth passes it to the
			// SDK.
			this.startOauth();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareApi.onActivityResult(requestCode, resultCode, data);
		LogUtils.i(logTag, "onActivityResult requestCode:" + requestCode
				+ ";resultCode:" + resultCode + ";data:" + data);
	}

	private void initViews() {
		qqLayout.setOnClickListener(this);
		leftImageLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		// Hides the WeChat entry, so only the QQ and back areas respond to taps.
		wxLayout.setVisibility(View.GONE);
	}

	private void initHandler() {
		// Polling loop: on placeholderCode it calls finishLogin once AppManager.user is set,
		// otherwise it re-posts the same message 200 ms later, checking five times a second until
		// a user appears.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == placeholderCode) {
					if (AppManager.user != null) {
						finishLogin();
					} else {
						handler.sendEmptyMessageDelayed(placeholderCode,
								200);
					}
				}
			}
		};
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	private void startOauth() {
		// The result arrives in authListener, which continues the chain.
		shareApi.doOauthVerify(this, platform, authListener);
	}

	private void fetchPlatformInfo() {
		shareApi.getPlatformInfo(this, platform, infoListener);
	}

	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// Stops the chain if the screen is already closing, so no profile or server request
			// starts after the user has left.
			if (isFinishing()) {
				return;
			}
			// 授权数据含有 access_token，只记录字段名
			LogUtils.i(logTag, "data keys=" + data.keySet() + ";  platform=" + platform);
			// If the SDK map lacks either key, get returns null and that null is what requestLogin
			// sends.
			accessToken = data.get("access_token");
			openId = data.get("openid"); 
			// The profile request comes after authorization because it needs the authorized
			// session for the same platform.
			fetchPlatformInfo();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	private UMAuthListener infoListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			if (isFinishing()) {
				return;
			}
			LogUtils.i(logTag, "userinfo data=" + data + ";  platform="
					+ platform);
			// Avatar and nickname come from the SDK's "profile_image_url" and "screen_name" keys;
			// a missing key yields null.
			avatarUrl = data.get("profile_image_url");
			nickname = data.get("screen_name");
			requestLogin();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 请求第三方登录接口
	 */
	private void requestLogin() {
		// Created lazily and reused by every retry in fail.
		if (loginApi == null) {
			loginApi = new UserApiClient(getApplicationContext());
		}
		// The code typed by the user is read again on each attempt, so a retry sends the field's
		// current text.
		String code = codeInput.getText().toString();
		loginApi.loginThirdParty(openId, accessToken, code, nickname,
				avatarUrl, platformCode, new ProtocolResponse(UserModel.class) {
					@Override
					public void success(final Object data, long requestTime) {
						onUserLoaded((UserModel) data, requestTime);
					}

					@Override
					public void fail(int code, String msg) {
						failCount++;
						if (failCount > 3) {
							ToastUtils.showToastShort(
									getApplicationContext(), "登录失败，请重试!");
							loadingLayout.setVisibility(View.GONE);
						} else {
							requestLogin();
						}
					}

					// Hides the loading overlay, then stores the user before finishLogin, because
					// finishLogin reads AppManager.user for the phone check.
					public void onUserLoaded(UserModel data, long requestTime) {
						LogUtils.i(logTag, "data=" + JsonUtils.toJson(data)
								+ ";  platform=" + platform);
						loadingLayout.setVisibility(View.GONE);
						AppManager.user = data;
						finishLogin();
					}
				});
		// Shown once the request is issued; success hides it, and only the fourth failure hides
		// it.
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 完成登录任务<br/>
	 * 1.检测分享记录<br/>
	 * 2.加载用户佣金与账户信息<br/>
	 * 3.未绑定手机号时跳转绑定页面
	 */
	private void finishLogin() {
		// The stored value comes back as an Object and is cast to Boolean, with false as the
		// default when the key was never set.
		boolean isSharedRecordUsed = (Boolean) SharedPreferencesUtil.getParam(
				getApplicationContext(),
				"app_share_record_key", false);
		if (shareRecordManager != null && isSharedRecordUsed) {
			shareRecordManager.reportShare(1, 0L);
		}
		// The flag is cleared whether or not a report was sent, so a stored record is reported at
		// most once.
		SharedPreferencesUtil.setParam(getApplicationContext(),
				"app_share_record_key", false);
		AppManager.loadUserCommission();
		AppManager.loadUserCommissionOrderReward();
		AppManager.loadUserCommissionInviteReward();
		AppManager.loadUserAccount();
		// 请求绑定手机号码
		if (AppManager.user != null && TextUtils.isEmpty(AppManager.user.phone)) {
			Intent bindIntent = new Intent(getActivity(),
					UserSmsLoginActivity.class);
			bindIntent.putExtra("extra_key", "绑定手机号码");
			bindIntent.putExtra("page_index", 1);
			startActivity(bindIntent);
			ToastUtils.showToastShort(getApplicationContext(), "登录成功，马上绑定手机号码，开启您的购物之旅!");
		}
		// Finishes in both cases; the binding screen, when started, replaces this one.
		finish();
	}
}
