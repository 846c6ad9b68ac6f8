/*
 * Shows every brand in a four-column grid, loaded in pages by the inner BrandListLoader.
 * setupLoader creates the loader, then setupRecyclerView creates the handler, binds the loader to
 * the activity layout, attaches the adapter over the shared brands list, and loads the first page.
 * Each response is merged into brands, and refreshMessage makes the handler give the list to the
 * adapter. Scrolling to the last cell asks for the next page. setupLoader must run first, because
 * setupRecyclerView binds pageLoader without creating it.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.BrandOnlyAdapter;
import com.mivimex.yoquan.api.BrandApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.Brand;

import java.util.ArrayList;
import java.util.List;

public class AllBrandActivity extends SlidingBaseUIActivity
    implements OnClickListener {
	protected BrandApiClient brandApi;

	private RecyclerView recyclerView;
	private BrandListLoader pageLoader;
	
	private GridLayoutManager layoutManager;
	private BrandOnlyAdapter adapter;
	private ArrayList<Brand> brands;
	private Handler handler;
	private final int loadMoreMessage = 1, refreshMessage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_brands_activity);
		setupLoader();
        setupRecyclerView(findViewById(R.id.activity_layout));
	}

	private void setupLoader() {
		// The screen title is shown in the left text view.
		TextView titleView = ((TextView) findViewById(R.id.left_text));
		titleView.setText(getResources().getString(R.string.all_brands));
		// The null check stops a second call from replacing a loader that is already configured.
		if (pageLoader == null) {
			pageLoader = new BrandListLoader(getActivity());
			pageLoader.setLoadingViewId(R.id.common_pulltorefresh_layout);
			pageLoader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
		}
	}
	
	protected void initBrandApi() {
		// The client is built on the first request and reused afterwards.
		if (brandApi == null) {
			brandApi = new BrandApiClient(this);
		}
	}
	
	private void setupRecyclerView(View root) {
		findViewById(R.id.left_image_layout).setOnClickListener(this);
		// The handler is created before the first request, so the response callback can post to
		// it.
		initHandler();
		pageLoader.bindView(root);
		recyclerView = (RecyclerView) pageLoader.getContentView();
		layoutManager = new GridLayoutManager(getActivity(), 4);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
				// An empty list makes scroll events request nothing.
				if (brands.isEmpty()) {
					return;
				}
				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// In the grid, the last cell only has to be visible. For example, with 40 brands,
				// position 39 on screen, and the loader reporting more data, loadPage(true) is
				// called. More than one item is required.
				if (totalItemCount > 1 && pageLoader.hasMoreData() && lastVisibleItem >= totalItemCount - 1 ) {
					pageLoader.loadPage(true);
				}
			}
		});
		brands = new ArrayList<Brand>();
		adapter = new BrandOnlyAdapter(this);
		adapter.setBrands(brands);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// brands was just created empty, so this call starts the first load.
		refreshIfEmpty();
	}
	
	private void refreshIfEmpty() {
		// Only a null or empty list triggers refreshData(false); a filled list is left as it is.
		if (brands == null || brands.isEmpty()) {
			pageLoader.refreshData(false);
		}
	}
	
    private void initHandler() {
        if (handler == null) {
            handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case loadMoreMessage:
                            if (pageLoader != null) {
                                pageLoader.refreshData(true);
                            }
                            break;
                        case refreshMessage:
                        	// The Handler was created on the main thread during onCreate, so the
                        	// adapter is updated there.
                        	adapter.setBrands(brands);
                        	adapter.notifyDataSetChanged();
                        	break;
						default:
							break;
                    }
                }
            };
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageLoader != null) {
            pageLoader.unbindView();
            pageLoader.onDetach();
	    }
	    if (handler != null) {
	        // Pending messages and posts are dropped, and handler is then cleared. Later responses
	        // therefore see a null handler and skip both the refresh and the failure notice.
	        handler.removeCallbacksAndMessages(null);
	    }
	    handler = null;
	}

	@Override
	protected void handlerMessage(Message msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class BrandListLoader extends AbsPageDelegate{
		
		public BrandListLoader(Activity context) {
			super(context, 40);
		}
		
		@Override    
		protected boolean isDataEmpty(){
			return brands == null || brands.isEmpty();
		}

		@Override
		protected void sendRequest(PageRequest page) {
			// Requests the page's number and size from BrandApiClient, creating the client on
			// first use.
			initBrandApi();
			brandApi.getBrandList(page.getPage(),
					page.getPageSize(), new ProtocolResponse() {
						@Override
						public void success(Object obj, long serverTime) {
							handleBrands((List<Brand>) obj, serverTime);
						}

						public void handleBrands(List<Brand> dataList, long serverTime) {
							// getCurrentPage() 0 marks a fresh load, which clears the old brands
							// before adding.
							if (getCurrentPage() == 0) {
								brands.clear();
							}
							// A null list from the server adds no brands.
							if (dataList != null) {
								brands.addAll(dataList);
							}
							if (handler != null) {
								handler.sendEmptyMessage(refreshMessage);
							}
							// The size of this page is reported here, which is
							// what the loader receives to decide on more data.
							pageLoader.onRequestFinished(dataList == null ? 0 : dataList.size(), false, System.currentTimeMillis());
						}
						
						@Override
						public void fail(int code, String errorMsg) {
							if (handler != null) {
								// A failure posts the empty-list notice to the handler's thread.
								// brands is left unchanged and onRequestFinished is not called.
								handler.post(new Runnable() {
									@Override
									public void run() {
										String msg = "当前列表为空哦~";
										showWithKeyword(msg);
									}
								});
							}
						}
			});
		}
	}
	
}
