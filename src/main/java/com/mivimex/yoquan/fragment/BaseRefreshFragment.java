/*
 * Base for a tab fragment that shows goods in a two-column grid filled by a page delegate. A
 * subclass calls initPage with its root view and delegate. That binds the delegate to the
 * pull-to-refresh layout, attaches the grid adapter to an empty list and starts the first load.
 * Scrolling to the last item asks the delegate for another page. Handler messages either reload
 * through the delegate or push dataList into the adapter.
 */
package com.mivimex.yoquan.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsGridRecyclerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonTabFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseRefreshFragment extends CommonTabFragment implements ItemClickListener {

	protected AbsPageDelegate pageDelegate;
	protected RecyclerView recyclerView;
	protected GridLayoutManager gridLayoutManager;
	protected GoodsGridRecyclerAdapter gridAdapter;

	protected List<Object> dataList;
	protected Handler handler;
	/**
	 * Both codes are compile-time constants, which the handler's switch needs as case labels.
	 */
	protected final int refreshWhat = 1;
	protected final int updateWhat = 2;

	public BaseRefreshFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pageDelegate != null) {
			pageDelegate.unbindView();
			pageDelegate.onDetach();
		}
	}

	/**
	 * The root view must contain layout_content, and the delegate's content view must be a
	 * RecyclerView or the cast below fails.
	 */
	protected void initPage(View rootView, AbsPageDelegate delegate) {

		ensureHandler();
		pageDelegate = delegate;
		pageDelegate.setLoadingViewId(R.id.common_pulltorefresh_layout);
		pageDelegate.setPtrLayoutId(R.id.common_pulltorefresh_layout);
		pageDelegate.bindView(rootView.findViewById(R.id.layout_content));
		recyclerView = (RecyclerView) pageDelegate.getContentView();
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (dataList.isEmpty()) {
					return;
				}
				// getItemCount is the total item count, not the visible count. With 20 items, a
				// scroll that stops with position 19 visible meets 19 >= 19 and loads the next
				// page.
				int visibleItemCount = gridLayoutManager.getItemCount();
				int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
				if (visibleItemCount > 1 && pageDelegate.hasMoreData() && lastVisibleItem >= visibleItemCount - 1) {
					pageDelegate.loadPage(true);
				}
			}

		});

		// Assigned after the scroll listener is registered. The listener reads it only when a
		// scroll ends, and by then it is set.
		dataList = new ArrayList<>();
		gridAdapter = new GoodsGridRecyclerAdapter(getActivity());
		gridAdapter.setItemClickListener(this);
		gridAdapter.replaceAll(dataList);
		recyclerView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		pageDelegate.refreshData(false);
	}

	private void ensureHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case refreshWhat:
							if (pageDelegate != null) {
								pageDelegate.refreshData(true);
							}
							break;
						case updateWhat:
							gridAdapter.replaceAll(dataList);
							gridAdapter.notifyDataSetChanged();
							break;
					}
				}
			};
		}
	}

	@Override
	public void onItemClick2(View view, int position, int id) {
	}

}
