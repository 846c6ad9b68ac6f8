/*
 * Shows a two-pane category browser: a list of top-level tabs and a grid of the level-3 categories
 * under the selected tab. When the page resumes while user-visible, or when onResult reports
 * focus, loadTabs fills tabs once and setupViews wires both adapters once, then shows the first
 * tab's categories. Tabs come from AppManager.config, else from JSON saved in shared preferences,
 * else from EnumConfig.GoodsCategory. Picking a tab rebuilds the shared categories list that both
 * the grid adapter and the grid click handler read. Tapping a grid cell opens
 * GoodsFromCategoryActivity with that CategoryModel.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.CategoryGridAdapter;
import com.mivimex.yoquan.adapter.CategoryListAdapter;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.CategoryModel;
import com.mivimex.yoquan.refresh.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类Fragment
 *
 */
@SuppressWarnings("unused")
public class MainTabHomeCategoryFragment extends CommonTabFragment implements View.OnClickListener,ActionCallback {

    /**
     * Tab models shown in the list view. Once this holds at least one entry, later loadTabs calls
     * keep it as is.
     */
    private List<CategoryModel> tabs;
    /**
     * Level-3 categories of the selected tab. It stays null until showCategories finds a non-empty
     * source, and the grid click handler indexes it by the clicked position.
     */
    private List<CategoryModel> categories;
    /**
     * Non-null once setupViews has run. setupViews checks it to wire the views only once.
     */
    private CategoryListAdapter tabAdapter;
    private CategoryGridAdapter gridAdapter;

    private ListView listView;
    private GridView gridView;

    private String TAG = "MainTabHomeCategoryFragment";

    public MainTabHomeCategoryFragment() {
        userVisible = true;
    }

    /**
     * The index goes into the arguments under "page_index"; nothing in this class reads it back.
     */
    public static MainTabHomeCategoryFragment newInstance(int pageIndex) {
        MainTabHomeCategoryFragment fragment = new MainTabHomeCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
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
        // Registered here and unregistered in onPause, so key events reach this page only while it
        // is resumed.
        registerActivityKeyListener();
        if (isUserVisible()) {
            // loadTabs must come first, because setupViews hands tabs to the list adapter. Both
            // methods return early after their first success, so later resumes do no reloading.
            loadTabs();
            setupViews();
            setPageFocus(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterActivityKeyListener();
        if (isUserVisible()) {
            setPageFocus(false);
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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_tab_category_fragment, container, false);
        // These views are cached for setupViews, which needs them and runs from onResume or
        // onResult after the view exists.
        listView = (ListView) view.findViewById(R.id.listview);
        gridView = (GridView) view.findViewById(R.id.gridview);
        return view;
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
     * With focus true this runs the same lazy load and setup as onResume. With false it only
     * passes the flag to setPageFocus.
     */
    @Override
    public void onResult(boolean focus) {
        super.onResult(focus);
        setPageFocus(focus);
        if (focus) {
            loadTabs();
            setupViews();
        }
    }

    @SuppressWarnings("unchecked")
    private void loadTabs() {
        // An empty list is not kept: a failed or empty earlier load is retried on the next call.
        if (tabs != null && !tabs.isEmpty()) {
            return;
        }

        tabs = new ArrayList<>();
        // Config tabs are copied except entries whose id is 0.
        if (AppManager.config != null && AppManager.config.tabs != null && !AppManager.config.tabs.isEmpty()) {
            List<CategoryModel> list = AppManager.config.tabs;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id != 0) {
                    tabs.add(list.get(i));
                }
            }
        }
        else {
            String data = (String) SharedPreferencesUtil.getParam(AppManager.getContext(), "categorys_tab_key", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    // The stored value is parsed as a JSON array. Each element is turned back into
                    // JSON and parsed again as a CategoryModel, which gives typed models.
                    List<Object> list = JsonUtils.parse(data, List.class);
                    for (Object obj : list) {
                        String json = JsonUtils.toJson(obj);
                        CategoryModel model = JsonUtils.parse(json, CategoryModel.class);
                        if (model.id != 0) {
                            if (model != null) {
                                tabs.add(model);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // A parse error keeps any tabs already added. The enum default below is used
                    // only if none were added.
                    e.printStackTrace();
                }
            }
        }

        // Last fallback: one tab per GoodsCategory value, with id and parent_id both set to the
        // value's index. For example, a value with index 3 becomes a tab with id 3, and the value
        // with index 0 is dropped.
        if (tabs == null || tabs.isEmpty()) {
            tabs = new ArrayList<>();
            EnumConfig.GoodsCategory[] categories = EnumConfig.GoodsCategory.values();
            for (int i = 0; i < categories.length; i++) {
                CategoryModel model = new CategoryModel();
                model.parent_id = categories[i].getIndex();
                model.id = categories[i].getIndex();
                model.name = categories[i].getName();
                if (model.parent_id != 0) {
                    tabs.add(model);
                }
            }
        }
    }

    private void setupViews() {
        // Adapters and listeners are created only on the first call.
        if (tabAdapter != null) {
            return;
        }

        //分类GridView
        gridAdapter = new CategoryGridAdapter(getActivity());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If categories is null or shorter than position, the exception is caught and
                    // nothing opens.
                    CategoryModel model = categories.get(position);
                    if (model != null) {
                        Intent intent = new Intent(getActivity(), GoodsFromCategoryActivity.class);
                        intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model);
                        startActivity(intent);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //分类tabs
        tabAdapter = new CategoryListAdapter(getActivity());
        listView.setAdapter(tabAdapter);
        tabAdapter.setCategories(tabs);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the clicked tab as selected, then refills the grid with that tab's
                // categories.
                tabAdapter.setSelectedPosition(position);
                showCategories(position);
            }
        });

        // The grid first shows the categories of tab 0.
        showCategories(0);
    }

    @SuppressWarnings("unchecked")
    private void showCategories(int position) {
        try {
            // An out-of-range position throws inside this try and is caught by the outer catch.
            if (tabs == null || tabs.isEmpty()) {
                return;
            }

            CategoryModel tabModel = tabs.get(position);
            List<CategoryModel> list = new ArrayList<>();

            if (AppManager.config != null && AppManager.config.categorys != null) {
                // If config.categorys exists but is empty, list refers to that same list, so the
                // preference items parsed below are added into it.
                list = AppManager.config.categorys;
            }

            if (list == null || list.isEmpty()){
                String data = (String) SharedPreferencesUtil.getParam(AppManager.getContext(), "categorys_key", "");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        List<Object> items = JsonUtils.parse(data, List.class);
                        for (Object obj : items) {
                            String json = JsonUtils.toJson(obj);
                            CategoryModel model = JsonUtils.parse(json, CategoryModel.class);
                            if (model != null) {
                                list.add(model);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // categories is cleared only when the source has items. With an empty source the grid
            // keeps the previous tab's items, or gets null before any load.
            if (list != null && !list.isEmpty()) {
                if (categories == null) {
                    categories = new ArrayList<>();
                }
                else {
                    categories.clear();
                }
            }

            for (CategoryModel model : list) {
                // Keeps entries with the tab's category_id at level 3. For a tab with category_id
                // 5, a level-3 entry with category_id 5 is kept, and a level-2 entry with
                // category_id 5 is dropped.
                if (tabModel.category_id == model.category_id && model.level == 3) {
                    categories.add(model);
                }
            }

            // The grid adapter gets the same list object the click handler reads, so grid
            // positions match list indexes.
            gridAdapter.setCategories(categories);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //nothing
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return super.handleKeyEvent(keyCode, event);

    }

    @Override
    public void perform() {

    }

    private void setPageFocus(boolean focus) {
    }
}
