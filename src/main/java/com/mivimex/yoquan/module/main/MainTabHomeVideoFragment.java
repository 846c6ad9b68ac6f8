/*
 * Shows short-video goods in a two-column grid that loads 20 items per page. A HomeVideoLoader is
 * made once in onCreate and runs the requests. Its callbacks merge each result into the shared
 * items list and post MSG_UPDATE_LIST, whose handler hands that list to the adapter. The content
 * stub is inflated lazily, at view creation or when the tab gains focus, and the contentInflated
 * flag limits this to once per view. A tap opens either the video player or the goods detail page,
 * depending on whether the item has a video link.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsGridRecyclerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.video.GoodsVideoActivity;
import com.mivimex.yoquan.module.video.VideoItemCache;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.refresh.ViewPagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainTabHomeVideoFragment extends CommonTabFragment implements ItemClickListener {
	/**
	 * Handler message codes: MSG_REFRESH forces a loader refresh, and MSG_UPDATE_LIST redraws the
	 * grid from items.
	 */
	private final int MSG_REFRESH = 1;
	private final int MSG_UPDATE_LIST = 2;
	/**
	 * True once the stub content exists for the current view; onDestroyView resets it so a rebuilt
	 * view is inflated again.
	 */
	private boolean contentInflated;
	/**
	 * Auto-refresh period handed to the loader: 5 * 60 * 1000 = 300000 ms, which is five minutes.
	 */
	private static final int REFRESH_INTERVAL_MS = (5 * 60 * 1000);
	private String logTag = "FrameHomeNewFragment";
	private GoodsGridRecyclerAdapter adapter;
	private RecyclerView recyclerView;
	private GridLayoutManager gridLayoutManager;
	protected GoodsApiClient api;
	/**
	 * Created in setupContent and set to null in onDestroyView; the callbacks check it for null,
	 * so no work is queued while there is no view.
	 */
	private Handler handler;
	/**
	 * Shared by the loader callbacks and the adapter, and replaced by a fresh empty list each time
	 * the content is set up.
	 */
	private List<Items> items;
	private HomeVideoLoader loader;
	private EnumConfig.ModulePriceTab priceTab;


	/**
	 * Stores only KEY_PAGE_INDEX. onCreate reads extra_key_category, and Bundle.getInt returns 0
	 * when that key is absent.
	 */
	public static MainTabHomeVideoFragment newInstance(int pageIndex) {
		MainTabHomeVideoFragment fragment = new MainTabHomeVideoFragment();
		Bundle args = new Bundle();
		args.putInt("KEY_PAGE_INDEX", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(logTag, "onCreate->");
		// The loader outlives view rebuilds, so it is made only on the first onCreate of this
		// instance.
		if (loader == null) {
			loader = new HomeVideoLoader(getActivity());
			loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
			loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
			loader.enableAutoRefresh(REFRESH_INTERVAL_MS);
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			priceTab = EnumConfig.ModulePriceTab.getModulePriceTab(bundle.getInt("extra_key_category"));
		} else {
			priceTab = EnumConfig.ModulePriceTab.PRICE9;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_home_fragment, container, false);
		setRootView(view);
		setTitle(getActivity().getResources().getString(R.string.app_name));
		LogUtils.i(logTag, "isTabFocus->" + isUserVisible() + "; modulePriceTab->" + JsonUtils.toJson(priceTab));
		setupContent(view);
		return view;
	}

	@Override
	public void onResult(boolean isFocus) {
		super.onResult(isFocus);
		LogUtils.i(logTag, "focus->" + isFocus);
		if (isFocus) {
			setupContent(getView());
			refreshIfEmpty();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(logTag, "onDestroy->" + isUserVisible());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing all pending callbacks and messages keeps a queued MSG_UPDATE_LIST or reload
		// from reaching the destroyed views.
		contentInflated = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		LogUtils.i(logTag, "onDestroyView->" + isUserVisible());
	}

	private void setupContent(View view) {
		// Runs at most once per view. A null view, as when focus arrives before onCreateView,
		// leaves the setup to a later call.
		if (contentInflated) {
			return;
		}
		if (view == null) {
			return;
		}
		// The handler must exist before any load starts, because the load callbacks post to it.
		ensureHandler();
		ViewStub stub = (ViewStub) view.findViewById(R.id.viewstub);
		stub.setLayoutResource(R.layout.frame_home_fragment_content);
		// A ViewStub can inflate only once, which the contentInflated guard protects.
		stub.inflate();
		contentInflated = true;
		loader.bindView(view);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (items.isEmpty()) {
					return;
				}
				int visibleItemCount = gridLayoutManager.getItemCount();
				int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
				if (visibleItemCount > 1 && loader.hasMoreData() && lastVisibleItem >= visibleItemCount - 1) {
					loader.loadPage(true);
				}
			}
		});

		// The adapter starts empty; MSG_UPDATE_LIST later hands it the filled list.
		items = new ArrayList<Items>();
		adapter = new GoodsGridRecyclerAdapter(getActivity());
		adapter.setItemClickListener(this);
		adapter.replaceAll(items);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Only page 0 loads at once; other pages load when they gain focus in onResult.
		if (pageIndex == 0) {
			refreshIfEmpty();
		}
	}

	private void refreshIfEmpty() {
		// A null list, left when setup was deferred, also starts a load.
		if (items == null || items.isEmpty()) {
			loader.refreshData(false);
		}
	}


	@Override
	public void onItemClick2(View view, int position, int subPosition) {
		try {
			BaseModel model = items.get(position);
			if (model != null) {
				if (TextUtils.isEmpty(((Items) model).dyVideoUrl)) {
					Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
					intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (Items) model);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), GoodsVideoActivity.class);
					intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (Items) model);
					intent.putExtra("page_index", position);
					startActivity(intent);
				}


			}
		} catch (Exception pe) {
			pe.printStackTrace();
		}
	}


	private void ensureHandler() {
		if (handler == null) {
			// A Handler built with no arguments binds to the looper of the thread running
			// setupContent, so list redraws happen on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_REFRESH:
							if (loader != null) {
								loader.refreshData(true);
							}
							break;
						case MSG_UPDATE_LIST:
							adapter.replaceAll(items);
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
					}
				}
			};
		}
	}



	/**
	 * Finds the fragment shown at the pager's current position by a tag built from the pager id
	 * and that index. It calls perform only when that fragment is attached and is an
	 * ActionCallback; adapter is only checked for null.
	 */
	public static void refreshCurrentPage(Fragment fragment, ViewPager viewPager, PagerAdapter adapter) {
		if (viewPager == null || adapter == null) {
			return;
		}
		int curItem = viewPager.getCurrentItem();
		Fragment subFragment = fragment.getChildFragmentManager().findFragmentByTag(ViewPagerUtils.buildSwitcherTag(viewPager.getId(), curItem));
		if (subFragment != null && !subFragment.isDetached() && subFragment instanceof ActionCallback) {
			((ActionCallback) subFragment).perform();
		}
	}

	/**
	 * Creates the API client lazily on the first request.
	 */
	protected void ensureApi() {
		if (api == null) {
			api = new GoodsApiClient(getContext());
		}
	}


	/**
	 * Page delegate with a page size of 20 that fetches short-video items into the fragment's
	 * items list.
	 */
	private class HomeVideoLoader extends AbsPageDelegate {

		public HomeVideoLoader(Activity activity) {
			super(activity, 20);
		}

		@Override
		protected void sendRequest(final PageRequest pageRequest) {
			ensureApi();
			// Passes on the page number and page size the delegate asks for.
			api.getShortVideoItems(pageRequest.getPage(),pageRequest.getPageSize(), new ProtocolResponse() {
				@Override
				public void success(Object o, long timestamp) {
					onItemsLoaded((List<Items>) o, timestamp);
				}

				@Override
				public void fail(int code, final String msg) {
					// On failure, reloadDefault runs through the handler, so nothing happens once
					// the view is gone.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								reloadDefault();
							}
						});
					}
				}

				public void onItemsLoaded(List<Items> data, long timestamp) {
					if (data != null && !data.isEmpty()) {
						// Each page is shuffled before merging, so items appear in random order
						// within a page.
						Collections.shuffle(data);
						// getCurrentPage 0 replaces the list, as on a refresh; any other value appends
						// the page.
						if (getCurrentPage() == 0) {
							items.clear();
							items.addAll(data);
						} else {
							items.addAll(data);
						}
						// 这个地方设置视频item
						VideoItemCache.getInstance().setItems(items);

					}
					// Null or empty data leaves the list unchanged, but the redraw and the
					// finished report still happen. onRequestFinished gets the total list size,
					// not the page size.
					if (handler != null) {
						handler.sendEmptyMessage(MSG_UPDATE_LIST);
					}
					onRequestFinished(items.size(), false, timestamp);
				}
			});
		}

		@Override
		protected boolean isDataEmpty() {
			return items == null || items.isEmpty();
		}
	}

}
