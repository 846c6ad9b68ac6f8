/*
 * Shows a list of CommonWebModel entries, each opening in ChannelWebActivity. initViews links
 * PullRefreshHelper to the RecyclerView, fills the adapter from items and starts the first load.
 * sendRequest fetches the list through AppApiClient, merges it into items and posts msgUpdateList,
 * so the handler pushes items into the adapter on the main thread. A row tap looks up the same
 * items list by position to get the title and value to open.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.CommonWebModelAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.AppApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.CommonWebModel;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 赚钱攻略
 */
public class UserMoneyGuideActivity extends SlidingBaseUIActivity implements
		OnClickListener ,ItemClickListener {

	@InjectView(R.id.recyclerview)
	RecyclerView recyclerView;
	private CommonWebModelAdapter adapter;
	/**
	 * This one list is shared by the adapter, the scroll listener, the click handler and the
	 * refresh delegate; initViews recreates it.
	 */
	private List<Object> items;
	private PullRefreshHelper refreshHelper;
	private AppApiClient dataApi;
	private LinearLayoutManager layoutManager ;
	private Handler handler;
	private final int msgRefreshEnable = 0x1;
	private final int msgUpdateList = 0x2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_foot);
		this.initViews();
		this.initHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		findViewById(R.id.left_image_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.left_text)).setText("赚钱攻略-如何实现月入万元");
		// The helper and its scroll listener are set up only once, so repeated initViews calls do
		// not stack listeners.
		if(refreshHelper == null){
			refreshHelper = new PullRefreshHelper(this.getActivity());
			refreshHelper
					.setLoadingViewId(R.id.common_pulltorefresh_layout);
			refreshHelper.setPtrLayoutId(R.id.common_pulltorefresh_layout);
			refreshHelper.bindView(findViewById(R.id.layout_root));
			// Replaces the injected RecyclerView with the helper's content view, so the list lives
			// inside the pull-to-refresh layout.
			recyclerView = (RecyclerView) refreshHelper.getContentView();
			layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					// While items is empty, scrolling never triggers paging.
					if(items.isEmpty()){
						return;
					}
					int totalItemCount = layoutManager.getItemCount();
					int lastVi = layoutManager
							.findLastVisibleItemPosition();
					// Loads the next page when the last item is visible and more data is reported;
					// with 20 rows, last visible index 19 >= 19 triggers it, and a single row
					// never does.
					if (totalItemCount > 1
							&& refreshHelper.hasMoreData()
							&& lastVi >= totalItemCount - 1) {
						refreshHelper
								.loadPage(true);
					}
				}
			});
		}	
		// The adapter starts from an empty list before refreshData(false) begins the first load.
		items = new ArrayList<Object>();
		adapter = new CommonWebModelAdapter(this);
		adapter.setItemClickListener(this);
		adapter.replaceAll(items);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		refreshHelper.refreshData(false);
	}
	
	private void initHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case msgRefreshEnable: {
						if(refreshHelper != null){
							// Refreshes again with true when a msgRefreshEnable message arrives.
							refreshHelper.refreshData(true);
						}
						break;
					}
					case msgUpdateList:{
						// The adapter copies the current items, so changes made by the delegate
						// appear only after this message.
						adapter.replaceAll(items);
						adapter.notifyDataSetChanged();
						break;
					}					
					default:
						break;
					}
				};
			};
		}
	}

	@Override
	public void onItemClick2(View v, int position, int action) {
		try {
			// The position indexes items directly; a bad index or a non-CommonWebModel entry
			// throws and is only logged.
			CommonWebModel model = (CommonWebModel)items.get(position);
			if(model != null){
				ChannelWebActivity.open(getActivity(), model.title, true, model.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initApi(){
		if(dataApi == null){
			dataApi = new AppApiClient(this);
		}
	}

	private class PullRefreshHelper extends AbsPageDelegate {
		public PullRefreshHelper(Activity context) {
			// Passes this screen and 20 to the AbsPageDelegate constructor.
			super(context, 20);
		}

		@Override
		protected void sendRequest(PageRequest request) {
			initApi();
			// The PageRequest is not used: every call fetches the same list through
			// getCommonWebsFirst.
			dataApi.getCommonWebsFirst(new ProtocolResponse() {
						@Override
						public void success(Object result, long requestId) {
							onSuccessList((List<CommonWebModel>)result, requestId);
						}

						@Override
						public void fail(int code, String msg) {
							// After the screen closes a failure is ignored; otherwise the base
							// class is told the result was empty.
							if(isFinishing()){
								return;
							}
							onEmptyResult();
						}
						
						public void onSuccessList(List<CommonWebModel> datas,long requestId){
							if(!isFinishing() && datas != null && !datas.isEmpty()){
								// Page 0 replaces the list and later pages append; a null or empty
								// result leaves items unchanged but still posts the update.
								if(getCurrentPage() == 0){
									items.clear();
									items.addAll(datas);
								}else{
									items.addAll(datas);
								}
							}
							handler.sendEmptyMessage(msgUpdateList);
							// Reports the total item count, then clears hasMore so the list is
							// treated as a single page.
							onRequestFinished(items.size(), false, requestId);
							hasMore = false;
						}
					});
		}
		
		@Override
		protected boolean isDataEmpty() {
			return items == null || items.isEmpty();
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		
	}
}
