/*
 * Lists the items of one category, which comes from the CommonWebModel in the launching intent.
 * The items appear in a RecyclerView paged by the inner PlateListLoader. setupViews binds the
 * loader to the layout, wires the scroll listener and adapter, and starts the first load.
 * sendRequest asks JDItemsClient for a page, and its callback merges the result into the shared
 * items list, then posts refreshMessage so the handler gives that list to the adapter. A click on
 * a row opens ItemActivity for that JDItems. initHandler runs before setupViews, so the handler
 * exists before the first request is sent.
 */
package com.mivimex.yoquan.module.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.a.a.b;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.JDItemsClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.ItemActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

public class PlateItemsActivity extends SlidingBaseUIActivity
implements OnClickListener,ItemClickListener {
	@InjectView(R.id.left_image_layout) View backLayout;
	@InjectView(R.id.title_text) TextView titleText;
	
	private RecyclerView recyclerView;
	private PlateListLoader pageLoader;
	
	protected GoodsPanicBuyRecylerAdapter goodsAdapter;
	private List<Object> items;
	private JDItemsClient itemsApi;
	private Handler handler;
	protected LinearLayoutManager layoutManager;
	/**
	 * These are the handler's message codes. refreshMessage is sent after each response is merged
	 * into items.
	 */
	private final int loadMoreMessage = 1, refreshMessage = 2;
	CommonWebModel category = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_from_category_activity);
		
		category = (CommonWebModel) getIntent()
				.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
		initHandler();
		setupViews();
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
		// The loader is created only in setupViews, so this check covers a destroy that happens
		// before the loader exists.
		if (pageLoader != null) {
			pageLoader.unbindView();
			pageLoader.onDetach();
		}
		
		category = null;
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
	
	/**
	 * 初始化标题，商品适配器，并请求首页数据
	 */
	private void setupViews() {
		category = (CommonWebModel) getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
		if (category != null) {
			// The title becomes the plate string, a dash, and the category title. With no
			// category, the title keeps its layout visibility and no properties are sent.
			titleText.setText(getString(R.string.txt_plate)+"-"+category.title);
			titleText.setVisibility(View.VISIBLE);
			
			// The user id, category id and category name are collected here and handed, with the
			// key "12", to the call below.
			Properties properties = new Properties();
			properties.put("userId", AppManager.getUserId());
			properties.put("cateId", category.id);
			properties.put("cateName", category.title);
			b.a(getApplicationContext()).a(String.valueOf(12), properties);
		}
		backLayout.setOnClickListener(this);
		findViewById(R.id.left_text).setVisibility(View.INVISIBLE);
		// The loader must be bound to the layout before getContentView returns the RecyclerView used
		// below.
		pageLoader = new PlateListLoader(this);
		pageLoader.setLoadingViewId(R.id.common_pulltorefresh_layout);
		pageLoader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
		pageLoader.bindView(findViewById(R.id.layout_content));
		recyclerView = (RecyclerView) pageLoader.getContentView();
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
				// An empty list makes scroll events request nothing.
				if (items.isEmpty()) {
					return;
				}
				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				LogUtils.i("PlateItemsActivity","totalItemCount="+totalItemCount+"; hasNextPage="+pageLoader.hasMoreData());
				// A further page is requested only when more than five rows exist, the loader
				// reports more data, and the last row is visible. For example, with 20 rows,
				// scrolling until position 19 shows calls loadPage(true).
				if (totalItemCount > 5
						&& pageLoader.hasMoreData()
						&& lastVisibleItem >= totalItemCount - 1) {
					pageLoader.loadPage(true);
				}
			}
		});
		// This list starts empty. It is the single list that the response callback fills and that
		// the handler hands to the adapter on each refresh.
		items = new ArrayList<Object>();
		goodsAdapter = new GoodsPanicBuyRecylerAdapter(getActivity());
		goodsAdapter.setItemClickListener(this);
		goodsAdapter.replaceAll(items);
		recyclerView.setAdapter(goodsAdapter);
		goodsAdapter.notifyDataSetChanged();
		// Starts the first page request once the adapter is attached.
		pageLoader.refreshData(false);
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
						// The Handler was created on the main thread during onCreate, so responses
						// reach the adapter through it on that thread.
						goodsAdapter.replaceAll(items);
						goodsAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			};
		}
	}
	
	private class PlateListLoader extends AbsPageDelegate{
		
		public PlateListLoader(Activity context) {
			super(context, 20);
		}
		
		@Override    
		protected boolean isDataEmpty(){
			// Counts a null list as empty, the same as a list with no entries.
			return items == null || items.isEmpty();
		}

		@Override
		protected void sendRequest(PageRequest request) {
			// No request is sent, and no callback is set up, when the activity is gone or
			// finishing, or when there is no category.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (category == null) return;
			initItemsApi();
			// Asks for the category's platform and id at the request's page and page size; the two
			// zero arguments are fixed.
			itemsApi.loadJDItemsPage(category.platform, category.id,
					request.getPage(), request.getPageSize(), 0, 0, 
					new ProtocolResponse(){
						@Override
						public void success(Object obj, long serverTime) {
							handleItems((List<JDItems>) obj, serverTime);
						}

						@Override
						public void fail(int code, String errorMsg) {
							// A failed request is reported as an empty result and leaves items
							// untouched.
							onEmptyResult();
						}
						
						public void handleItems(List<JDItems> dataList, long serverTime) {
							// A response that arrives after the activity starts finishing is
							// dropped, so neither the list nor the handler is touched.
							if (PlateListLoader.this.activity == null || PlateListLoader.this.activity.isFinishing()) {
								return;
							}
							// An empty or null page leaves the list unchanged; getCurrentPage() 0
							// means a fresh load, so the list is replaced, otherwise appended.
							if (dataList != null && !dataList.isEmpty()) {
								if (getCurrentPage() == 0) {
									items.clear();
									items.addAll(dataList);
								} else {
									items.addAll(dataList);
								}
							}
							// The refresh is posted even for an empty page. onRequestFinished then
							// gets the page size (0 for a null list) along with the server's time.
							handler.sendEmptyMessage(refreshMessage);
							onRequestFinished(dataList == null ? 0 : dataList.size(), false, serverTime);
						}
					});
		}
	
	}
	
	protected void initItemsApi() {
		// The client is built on the first request and reused afterwards.
		if (itemsApi == null) {
			itemsApi = new JDItemsClient(getApplicationContext());
		}
	}
	
	@Override
	public void onItemClick2(View view, int position, int tag) {
		try{
			// position indexes the shared items list. An entry that is not a JDItems opens
			// nothing, and an index out of range is caught and printed below.
			Object obj = items.get(position);
			if (obj instanceof JDItems){				
				Intent it = new Intent(getActivity(), ItemActivity.class);
				// The clicked JDItems is passed to ItemActivity under the shared serializable key.
				it.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (JDItems)obj);
				startActivity(it);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void handlerMessage(Message msg) {
		
	}
	
}
