/*
 * Shows the signed-in member's profile and a grid of goods read from a cached JSON list. The
 * profile fields come from AppManager.user; bindUserInfo restores that user from saved preferences
 * when memory holds none. It runs again on every resume, so a login completed elsewhere is picked
 * up. Without a user, the avatar and nickname open the SMS login screen, and with a user those
 * click actions are removed. The grid is filled once when the view is created, and tapping a cell
 * opens the goods detail screen.
 */
package com.mivimex.yoquan.module.main.menber;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.widget.NoScrollGridView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsAdapter;
import com.mivimex.yoquan.base.CommonADTabFragment;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.UserModel;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MenberFragment extends CommonADTabFragment implements View.OnClickListener {
    /**
     * Filled by RoboGuice view injection from the listed ids.
     */
    @InjectView(R.id.img_user)
    CircleImageView avatarView;
    @InjectView(R.id.txt_nick)
    TextView nickNameView;
    @InjectView(R.id.txt_code)
    TextView inviteCodeView;
    @InjectView(R.id.txt_menber_level)
    TextView levelView;
    @InjectView(R.id.grid_view)
    NoScrollGridView gridView;

    protected GoodsAdapter adapter;
    /**
     * Goods parsed from preferences; null when nothing is cached.
     */
    private List<Items> goodsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menber_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGoodsGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerActivityKeyListener();
        // Rebinding on every resume picks up a user who logged in while this screen was hidden.
        bindUserInfo();
    }

    private void bindUserInfo() {
        try {
            if (AppManager.user == null) {
                // Restores the user from JSON saved in preferences when none is held in memory.
                AppManager.user = JsonUtils.parse((String) SharedPreferencesUtil.getParam(AppManager.getContext(), "user_data_key", ""), UserModel.class);
            }
            if (AppManager.user != null) {
                nickNameView.setText(AppManager.user.nickname);
                // The invite code text is first set with an empty code, then overwritten only when
                // the user has one.
                inviteCodeView.setText(String.format(getResources().getString(R.string.txt_code), ""));
                if (!TextUtils.isEmpty(AppManager.user.invite_code)) {
                    inviteCodeView.setText(String.format(getResources().getString(R.string.txt_code), AppManager.user.invite_code + ""));
                }
                AppManager.getImageLoader().loadImage(AppManager.user.userlogo, avatarView, R.mipmap.logo);
                Drawable logoDrawable = null;
                // userType values 1, 2 and 3 each pick their own badge and label; any other value
                // shows the basic member badge.
                switch (AppManager.user.userType) {
                    case 1:
                        logoDrawable = getResources().getDrawable(R.drawable.hj_ui_badge_4);
                        levelView.setText(" 合伙人");
                        break;
                    case 2:
                        logoDrawable = getResources().getDrawable(R.drawable.hj_ui_badge_6);
                        levelView.setText(" 店主");
                        break;
                    case 3:
                        logoDrawable = getResources().getDrawable(R.drawable.hj_ui_badge_9);
                        levelView.setText(" 城市服务商");
                        break;
                    default:
                        logoDrawable = getResources().getDrawable(R.drawable.hj_ui_badge_1);
                        levelView.setText(" 会员");
                        break;
                }
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its intrinsic size first.
                logoDrawable.setBounds(0, 0, logoDrawable.getIntrinsicWidth(),
                        logoDrawable.getIntrinsicHeight());
                levelView.setCompoundDrawables(logoDrawable, null, null, null);
                // A logged-in user gets no click action on the avatar or the nickname.
                avatarView.setOnClickListener(null);
                nickNameView.setOnClickListener(null);
            } else {
                inviteCodeView.setText(String.format(getResources().getString(R.string.txt_code), ""));
                avatarView.setOnClickListener(this);
                nickNameView.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.img_user:
            case R.id.txt_nick:
                // Clicks lead to login only while no user is known; the next resume after login
                // removes these listeners.
                if (AppManager.user == null) {
                    startLogin();
                }
                break;
        }
    }

    /**
     * 设置商品列表
     */
    private void setupGoodsGrid() {
        adapter = new GoodsAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped index is looked up in goodsList; any failure is printed and the tap
                // does nothing.
                try {
                    Items model = goodsList.get(i);
                    Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String goodsJson = (String) SharedPreferencesUtil.getParam(AppManager.getContext(), "goods_open_screen_key", "");
        if (!TextUtils.isEmpty(goodsJson)) {
            goodsList = new ArrayList<>();
            try {
                // The cached JSON is read as a list of generic objects, and each one is
                // re-serialized and parsed as Items, skipping nulls. A failure stops parsing and
                // keeps the items read so far.
                List<Object> data = JsonUtils.parse(goodsJson, List.class);
                for (Object json : data) {
                    Items item = JsonUtils.parse(JsonUtils.toJson(json), Items.class);
                    if (item != null) {
                        goodsList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (goodsList != null) {
                adapter.setItems(goodsList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void startLogin() {
        Intent intent = new Intent(getActivity(), UserSmsLoginActivity.class);
        // The extras give the login screen its title text and page index 0.
        intent.putExtra("extra_key", "用户登录");
        intent.putExtra("page_index", 0);
        startActivity(intent);
    }
}
