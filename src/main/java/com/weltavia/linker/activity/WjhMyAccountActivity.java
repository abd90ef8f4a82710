/*
 * Shows the user's balance in a header and a paged list of payment records below it. A fetch runs
 * on a new thread: it loads page pageIndex, parses it into tempList, sets pageCount and posts
 * GET_PAYMENT_RECORD with the response code, and processHandlerMsg then rebuilds or extends the
 * list. onPageLoad, pull-to-refresh and scrolling to the bottom all start fetches, and the
 * isLoading flag keeps paging and refresh from overlapping. A page of 15 rows is taken to mean
 * more may follow, which keeps the footer and allows the next page to load. The header's recharge
 * and deposit entries open their own screens.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhMyAccountAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhMyAccountListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class WjhMyAccountActivity extends HHBaseDataActivity implements View.OnClickListener,HHRefreshListView.OnRefreshListener,AbsListView.OnScrollListener{
	/**
	 * Message code linking the worker thread's result to processHandlerMsg.
	 */
	private static final int GET_PAYMENT_RECORD = 1;
	private HHRefreshListView listView;
	/**
	 * 1-based page number sent with each fetch; refresh resets it to 1 and reaching the bottom
	 * increments it.
	 */
	private int pageIndex = 1;
	/**
	 * Set before a fetch starts and cleared when its message is handled, whatever the response
	 * code.
	 */
	private boolean isLoading = false;
	/**
	 * Row count of the last fetched page, 0 when parsing gave null; 15 means more pages may exist.
	 */
	private int pageCount = 0;
	/**
	 * Data rows up to the last visible one, header and footer excluded; compared with the adapter
	 * count to detect the end.
	 */
	private int visibleCount = 0;
	private View footerView;
	/**
	 * Last page parsed by the worker thread, handed to processHandlerMsg through this field.
	 */
	private List<WjhMyAccountListModel> tempList;
	/**
	 * All rows loaded so far across pages; backs the adapter.
	 */
	private List<WjhMyAccountListModel> list;
	private WjhMyAccountAdapter adapter;
	
	private View headView;
	
	private TextView accountTextView;
	private TextView rechargeTextView;
	private TextView depositTextView;
	
	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.my_account);
		
		headView = View.inflate(getPageContext(), R.layout.header_wjh_my_account, null);
		LinearLayout ll = getBaseTopLayout();
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(headView);
		
		accountTextView = getViewByID(headView, R.id.tv_user_account);
		rechargeTextView = getViewByID(headView, R.id.tv_recharge);
		depositTextView = getViewByID(headView, R.id.tv_deposit);
		
		// Balance comes from stored user info, not from the payment fetch.
		accountTextView.setText(UserInfoUtils.getUserInfo(getPageContext(), "balance"));
		
		rechargeTextView.setOnClickListener(this);
		
		// Deposit entry is shown and clickable only when is_teacher is exactly "1"; any other
		// value, null included, hides it.
		if("1".equals(UserInfoUtils.getUserInfo(this, "is_teacher"))){
			depositTextView.setVisibility(View.VISIBLE);
			depositTextView.setOnClickListener(this);
		}else{
			depositTextView.setVisibility(View.GONE);
		}
		
		return false;
	}

	@Override
	public void onPageLoad() {
		getPaymentHistory();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_wjh_my_account, null);
		listView = getViewByID(view, R.id.listView);
		// Footer is inflated once here and only attached or detached in processHandlerMsg.
		footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
		return view;
	}

	@Override
	public void initValues() {
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
		listView.setDividerHeight(HHDensityUtils.dip2px(getPageContext(), 1));
	}

	@Override
	public void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Example: first visible 5, 10 visible, 1 header and 1 footer give 5 + 10 - 1 - 1 = 13.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// a full page of 15 means more records may follow
		if(pageCount == 15 && !isLoading){
			// The next page loads only when the last data row is on screen and scrolling has come
			// to rest.
			if(visibleCount == adapter.getCount()){
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					pageIndex ++;
					getPaymentHistory();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh during a fetch is dropped, but its spinner is still closed.
		if(isLoading){
			listView.onRefreshComplete();
			return;
		}
		pageIndex = 1;
		getPaymentHistory();
	}
	
	private void getPaymentHistory(){
		// Set before the thread starts so scroll and refresh callbacks see it at once.
		isLoading = true;
		new  Thread(){
			@Override
			public void run() {
				// pageIndex is read when the thread runs, not when it is created.
				String result = WjhDataManager.getPaymentHistory(getPageContext(), pageIndex);
				Log.i("cyb", "getPaymentHistory result=="+result);
				int code = JsonParse.getResponceCode(result);
				tempList = HHModelUtils.getModelList("code", "result", WjhMyAccountListModel.class, result);
				pageCount = tempList == null?0:tempList.size();
				
				Message msg = getHandler().obtainMessage();
				msg.what = GET_PAYMENT_RECORD;
				msg.arg1 = code;
				// The response code rides in arg1; the rows travel through tempList and pageCount.
				sendHandlerMessage(msg);
			};
		}.start();
		
	}
	
	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case GET_PAYMENT_RECORD:
			isLoading = false;
			if(null != listView){
				
				listView.onRefreshComplete();
				// A page shorter than 15, for example 7 rows, means no more pages, so the footer
				// is removed.
				if(footerView != null && listView.getFooterViewsCount()>0 && 15 != pageCount){
					listView.removeFooterView(footerView);
				}
			}
				
			switch (msg.arg1) {
			case 100:
				// Page 1 replaces the list and adapter; later pages append to the existing list.
				if(pageIndex == 1){
					changeLoadState(HHLoadState.SUCCESS);
					if(pageCount == 15){
						if(listView.getFooterViewsCount() == 0){
							listView.addFooterView(footerView);
						}
					}
					// A null parse on page 1 becomes an empty list so the adapter is still set.
					if(null == tempList){
						tempList = new ArrayList<WjhMyAccountListModel>();
					}
					list = new ArrayList<WjhMyAccountListModel>();
					list.addAll(tempList);
					adapter = new WjhMyAccountAdapter(getPageContext(), list);
					listView.setAdapter(adapter);
				}else{
					// An empty later page shows a toast and leaves the list as it is.
					if(tempList.size() == 0){
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
					}else{
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 101:
				// 101 shows the no-data state and -1 the failed state; other codes leave the load
				// state unchanged.
				changeLoadState(HHLoadState.NODATA);
				break;
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_recharge:
			intent = new Intent(getPageContext(), WjhRechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_deposit:
			intent = new Intent(getPageContext(), WjhTiXianActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
