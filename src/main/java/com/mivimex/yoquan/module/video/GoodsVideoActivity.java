/*
 * Plays short goods videos in a vertical pager that starts at the "page_index" extra and takes its
 * items from VideoItemCache. While the screen is in front it keeps the display on and holds a full
 * wake lock, which is acquired in onResume and released in onPause.
 */
package com.mivimex.yoquan.module.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;

import com.bin.common.widget.VerticalViewPager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.VerticalViewPagerAdapter;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.Items;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 短视频播放界面
 */
public class GoodsVideoActivity extends SlidingBaseUIActivity {

    @InjectView(R.id.vvp_back_play)
    VerticalViewPager viewPager;
    @InjectView(R.id.srl_page)
    SmartRefreshLayout refreshLayout;

    private List<Items> items;
    private VerticalViewPagerAdapter adapter;
    private int pageIndex = 0;

    PowerManager.WakeLock wakeLock = null;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added to the window before super.onCreate.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_video);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // wakeLock stays null if the power service is unavailable, and onResume and onPause
            // check for that.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
        }

        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    private void initViewPager() {
        pageIndex = getIntent().getIntExtra("page_index", 0);
        items = VideoItemCache.getInstance().getItems();
        adapter = new VerticalViewPagerAdapter(getSupportFragmentManager());
        viewPager.setVertical(true);
        // Keeps up to ten pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(10);
        // The adapter is given the same list object that onPageSelected later measures.
        adapter.setItems(items);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both refreshLayout calls get true only on the last page and false on every other
                // page.
                if (position == items.size() - 1) {
                    refreshLayout.e(true);
                    refreshLayout.a(true);
                } else {
                    refreshLayout.e(false);
                    refreshLayout.a(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is registered before this call, so jumping to a start index other than the
        // current one runs the last-page check.
        viewPager.setCurrentItem(pageIndex);
    }

}
