/*
 * Search screen where a typed, passed-in or pasted keyword is handed to a SearchGoodsFragment
 * together with a sort order chosen from tabs. At start, the keyword from the intent, or else the
 * clipboard text, is searched automatically after half a second, and the clipboard is then
 * emptied. doSearch allows at most one search per 1.5 seconds and passes the keyword to the
 * fragment. It also keeps the last nine distinct keywords in SharedPreferences, newest first. Sort
 * tabs copy their ChoiceState value into the fragment's sortType and reset the throttle so that
 * each tab change searches at once.
 */
package com.mivimex.yoquan.module.search;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bin.common.utils.DensityUtil;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.module.ChoiceState;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SearchActivity extends SlidingBaseUIActivity implements View.OnClickListener, SearchBaseFragment.SearchWordListener {

    /**
     * 返回
     */
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    /**
     * 搜索框
     */
    @InjectView(R.id.title_text)
    EditText searchInput;
    /**
     * 搜索按钮点击
     */
    @InjectView(R.id.txt_search)
    TextView searchButton;
    /**
     * Hidden in initViews, but its checked state still switches the fragment's searchType, and
     * onSearchReset checks it.
     */
    @InjectView(R.id.box)
    CheckBox filterBox;
    @InjectView(R.id.tl_tab)
    TabLayout tabLayout;

    private FragmentManager fragmentManager;
    private SearchBaseFragment searchFragment;

    /**
     * One ChoiceState per sort tab, indexed by the tab's tag.
     */
    private ArrayList<ChoiceState> sortTabs = new ArrayList<>();
    private int selectedTabIndex = 0;
    /**
     * Time in ms of the last accepted search; 0 lets the next doSearch through at once.
     */
    long lastSearchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        fragmentManager = getSupportFragmentManager();
        // The fragment is created before initViews so the listeners set up there find
        // searchFragment already assigned.
        addSearchFragment();
        initViews();

        String _text = getIntent().getStringExtra("extra_key");
        if (TextUtils.isEmpty(_text)) {
            _text = getClipboardText();
        }
        if (!TextUtils.isEmpty(_text)) {
            searchInput.setText(_text);
            // The search runs 500 ms later, after the asynchronous fragment commit from
            // addSearchFragment has had a chance to run.
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSearch();
                }
            }, 500);
        }
        // Cleared whether or not the clipboard text was used, so the same copied text is not
        // searched again on the next start.
        clearClipboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_layout:
                finish();
                break;
            case R.id.txt_search:
                doSearch();
                break;
        }
    }

    /**
     * Returns the first clip item's text, or an empty string when there is no clip or the clip has
     * no item.
     */
    public String getClipboardText() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null && cmb.hasPrimaryClip()) {
            if (cmb.getPrimaryClip().getItemCount() > 0) {
                CharSequence text = cmb.getPrimaryClip().getItemAt(0).getText();
                String _text = String.valueOf(text);
                if (!TextUtils.isEmpty(_text)) {
                    return _text;
                }
            }
        }
        return "";
    }

    /**
     * Replaces the primary clip with empty text; any exception from the clipboard service is
     * ignored.
     */
    public void clearClipboard() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            try {
                cmb.setPrimaryClip(cmb.getPrimaryClip());
                cmb.setText("");
            } catch (Exception e) {

            }
        }
    }

    private void initViews() {

        leftImageLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        leftImageLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.right_image).setVisibility(View.GONE);

        // Only tabs built with true get a visible sort icon in setupTabs.
        sortTabs.add(new ChoiceState("综合", false, "0", "0"));
        sortTabs.add(new ChoiceState("价格", true, "4", "5"));
        sortTabs.add(new ChoiceState("销量", true, "2", "3"));

        setupTabs(tabLayout);

        // Enter fires on both key down and key up; the second call falls inside doSearch's 1.5 s
        // throttle and returns at once.
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        filterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (searchFragment != null) {
                    // Checked selects SEARCH_TYPE_ALT and unchecked selects SEARCH_TYPE_DEFAULT.
                    searchFragment.searchType = isChecked ? searchFragment.SEARCH_TYPE_ALT : searchFragment.SEARCH_TYPE_DEFAULT;
                }
            }
        });
        filterBox.setVisibility(View.GONE);
    }

    private void addSearchFragment() {
        searchFragment = new SearchGoodsFragment();
        searchFragment.setListener(this);
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.add(R.id.fragment_content, searchFragment);
        t.commit();
    }

    private void setupTabs(final TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The same colour is used for normal and selected text, and the indicator height is 0 dp,
        // so only the sort icon marks the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_666666), getResources().getColor(R.color.color_666666));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.top_head));
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dip2px(this, 0));

        for (int i = 0; i < sortTabs.size(); i++) {
            ChoiceState _choiceState = sortTabs.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.tablayout_donw_up_item_tv);

            View rootView = tab.getCustomView();
            TextView class_tv = ((TextView) rootView.findViewById(R.id.class_tv));
            class_tv.setText(_choiceState.name);

            // The tag stores the index into sortTabs for the listeners below.
            tab.setTag(i);
            tabLayout.addTab(tab);
            LinearLayout class_icon_ly = (LinearLayout) rootView.findViewById(R.id.class_icon_ly);
            if (_choiceState.checked) {
                class_icon_ly.setVisibility(View.VISIBLE);
                // Tabs with a sort option start with the neutral icon.
                updateTabIcon(tabLayout, i, _choiceState, true);
            } else {
                class_icon_ly.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is attached after all tabs are added, so the automatic selection of the
        // first added tab does not start a search.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The new tab toggles its ChoiceState, shows the matching icon and copies current
                // into sortType. Setting lastSearchTime to 0 lets the search pass the throttle.
                selectedTabIndex = (int) tab.getTag();
                ChoiceState _choiceState = sortTabs.get(selectedTabIndex);
                _choiceState.toggle(true);
                updateTabIcon(tabLayout, selectedTabIndex, _choiceState, false);
                if (searchFragment != null && !TextUtils.isEmpty(_choiceState.current)) {
                    searchFragment.sortType = Integer.valueOf(_choiceState.current);
                }
                LogUtils.i("SearchActivity", "" + JsonUtils.toJson(_choiceState));
                lastSearchTime = 0;
                doSearch();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab left behind toggles its state and returns to the neutral icon.
                int pos = (int) tab.getTag();
                ChoiceState _choiceState = sortTabs.get(pos);
                _choiceState.toggle(true);
                updateTabIcon(tabLayout, pos, _choiceState, true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int pos = (int) tab.getTag();
                ChoiceState _choiceState = sortTabs.get(pos);

                // A second tap on the selected tab flips the direction and searches again. It acts
                // only when checked is set, which starts false for the first tab.
                if (_choiceState.checked) {
                    _choiceState.toggle(false);
                    updateTabIcon(tabLayout, pos, _choiceState, false);
                    if (searchFragment != null && !TextUtils.isEmpty(_choiceState.current)) {
                        searchFragment.sortType = Integer.valueOf(_choiceState.current);
                    }
                    LogUtils.i("SearchActivity", "" + JsonUtils.toJson(_choiceState));
                    lastSearchTime = 0;
                    doSearch();
                }
            }
        });
    }

    /**
     * When checked is set the icon is neutral. Otherwise current equal to first shows ascending,
     * equal to second shows descending, and anything else shows neutral.
     */
    private void updateTabIcon(TabLayout tabLayout, int index, ChoiceState choiceState, boolean checked) {
        View rootView = tabLayout.getTabAt(index).getCustomView();
        ImageView class_icon_sort = (ImageView) rootView.findViewById(R.id.class_icon_sort);

        if (checked) {
            class_icon_sort.setImageResource(R.drawable.icon_leaderboard_default);
        } else if (choiceState.current.equals(choiceState.first)) {
            class_icon_sort.setImageResource(R.drawable.icon_leaderboard_ascending_red);
        } else if (choiceState.current.equals(choiceState.second)) {
            class_icon_sort.setImageResource(R.drawable.icon_leaderboard_descending_red);
        } else {
            class_icon_sort.setImageResource(R.drawable.icon_leaderboard_default);
        }
    }

    /**
     * A call within 1500 ms of the last accepted search is dropped; for example, a call 800 ms
     * later returns at once.
     */
    private void doSearch() {
        long curTime = System.currentTimeMillis() - lastSearchTime;
        if (curTime < 1500) {
            return;
        }
        if (null != searchFragment) {
            String key = searchInput.getText().toString();
            if (TextUtils.isEmpty(key)) {
                ToastUtils.showToastShort(getApplicationContext(), "请输入搜索关键字");
            } else {
                lastSearchTime = System.currentTimeMillis();
                searchFragment.search(key);
                hideKeyboard(searchInput);

                String _desKey = "goods_search_record_key";
                String _cacheText = (String) SharedPreferencesUtil.getParam(getApplicationContext(), _desKey, "");
                // History is stored as a JSON list under goods_search_record_key, and a null parse
                // result starts a new empty list.
                List<String> mRecordList = JsonUtils.parse(_cacheText, List.class);
                if (mRecordList == null) {
                    mRecordList = new ArrayList<>();
                }
                LogUtils.i("SearchActivity", "mRecordList->" + mRecordList);
                //非重复数据才添加到本地
                if (!mRecordList.contains(key)) {
                    // A new keyword goes to the front; a keyword already present keeps its place
                    // and nothing is written.
                    mRecordList.add(0, key);
                    List _cacheList = mRecordList;
                    // Only the first nine entries are saved, so with ten entries after adding, the
                    // oldest is dropped.
                    if (mRecordList.size() > 9) {
                        _cacheList = mRecordList.subList(0, 9);
                    }
                    // 把搜索关键字按顺序从上到下记录到本地
                    SharedPreferencesUtil.setParam(getApplicationContext(), _desKey, JsonUtils.toJson(_cacheList));
                }
            }
        }
    }

    @Override
    public void onWordSelected(String word) {
        // Fills the input only; the search still has to be started.
        searchInput.setText(word);
    }

    @Override
    public void onSearchReset() {
        // setChecked(true) fires the filter listener only if the box was unchecked, switching
        // searchType to SEARCH_TYPE_ALT before doSearch applies its throttle.
        filterBox.setChecked(true);
        doSearch();
    }
}
