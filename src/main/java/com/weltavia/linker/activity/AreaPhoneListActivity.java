/*
 * Lets the user pick a country or area with its dialing code. The choice is either returned to the
 * caller or saved as the user's profile country. A header of fixed common entries sits above an
 * indexed list that is loaded from the local database on a worker thread, then sorted and bound
 * when the handler receives GET_DATA. A header tap (onClick) and a list tap (onItemClick) end in
 * the same choice. When the launching intent's "is_update_country" flag is set, updateCountry
 * sends the index name to the profile service and finishes on code 100. Otherwise the code, name
 * and index name go back as the result at once.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.AreaPhoneListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.DBManager;
import com.weltavia.linker.imp.Indexables;
import com.weltavia.linker.model.AreaPhoneListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.HHIndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户区号，地区列表
 * 
 * @Title: AreaPhoneListActivity.java
 */

public class AreaPhoneListActivity extends HHBaseDataActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Handler what code for the outcome of updateCountry; it differs from GET_DATA, which is 0.
	 */
	private static final int UPDATE_COUNTRY = 1;
	private HHIndexListView listView;
	private View headerView;
	private LinearLayout chinaTextView;
	private LinearLayout usaTextView;
	private LinearLayout canadaTextView;
	private LinearLayout britainTextView;
	private LinearLayout hongkongTextView;
	private LinearLayout taiwanTextView;
	private LinearLayout singaporeTextView;
	private LinearLayout australiaTextView;
	/** 从本地数据库读取的地区数据 **/
	private List<AreaPhoneListModel> list;
	private final int GET_DATA = 0;
	/**
	 * Set by the worker thread only when the response code is 101, and read by the handler only in
	 * that same case.
	 */
	private ErrorModel errorModel;

	@Override
	public boolean initOnCreate() {
		return false;
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_area_phone_list, null);
		headerView = View.inflate(getPageContext(),
				R.layout.item_area_phone_header, null);
		chinaTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_china);
		usaTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_usa);
		canadaTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_canada);
		britainTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_britain);
		hongkongTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_hongkong);
		taiwanTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_taiwan);
		singaporeTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_singapore);
		australiaTextView = (LinearLayout) HHViewHelper.getViewByID(headerView,
				R.id.tv_ap_australia);
		listView = (HHIndexListView) HHViewHelper.getViewByID(view,
				R.id.listview);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.title_area_phone);
		// The header is added before processHandlerMsg sets the adapter, so list positions count
		// the header rows first.
		listView.addHeaderView(headerView);
		listView.setTextSelectBgColor(getResources().getColor(
				R.color.area_select_text));
		listView.setTextColor(getResources().getColor(R.color.area_index_text));
		getAreaPhoneList();
	}

	@Override
	public void onPageLoad() {
		// Runs the same database load as initValues.
		getAreaPhoneList();
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
		chinaTextView.setOnClickListener(this);
		australiaTextView.setOnClickListener(this);
		usaTextView.setOnClickListener(this);
		canadaTextView.setOnClickListener(this);
		britainTextView.setOnClickListener(this);
		hongkongTextView.setOnClickListener(this);
		taiwanTextView.setOnClickListener(this);
		singaporeTextView.setOnClickListener(this);
	}

	private void getAreaPhoneList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// list is assigned on the worker thread and read only after the GET_DATA message
				// reaches the handler.
				list = DBManager.getInstance(getPageContext()).getAreaPhoneList(
						getPageContext(), true);
				getHandler().sendEmptyMessage(GET_DATA);
			}
		}).start();
	}

	private void updateCountry(final String indexName,
			final String countryName) {
		final String id = UserInfoUtils.getUserInfo(getPageContext(),
				"id");
		HHTipUtils.getInstance().showProgressDialog(getPageContext(),
				R.string.updating);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cname=indexName;
				// Only the index name is sent to the server, as {"country":"<indexName>"}; the
				// display name travels in msg.obj for the result.
				String params = "{\"country\":\"" + cname + "\"}";

				String result = UserDataManager.updateProfile(
						getPageContext(), id, params);
				HHLog.i("chh", "result ==" + result);
				// The code picks the handler branch. 101 carries an error model, -1 shows a
				// network error toast and 100 means success; any other code only closes the
				// dialog.
				int code = JsonParse.getResponceCode(result);
				if (code == 101) {
					errorModel = JsonParse.getErrorModel(result);
				}
				Message msgMessage = getNewHandlerMessage();
				msgMessage.what = UPDATE_COUNTRY;
				msgMessage.arg1 = code;
				msgMessage.obj = countryName;
				sendHandlerMessage(msgMessage);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case GET_DATA:
			// null means the load failed and an empty list means there is no data; only a
			// non-empty list is sorted and bound.
			if (list == null) {
				changeLoadState(HHLoadState.FAILED);
			} else if (list.size() == 0) {
				changeLoadState(HHLoadState.NODATA);
			} else {
				changeLoadState(HHLoadState.SUCCESS);
				// Sorting happens before the adapter is built from the same list in the same
				// order, so adapter rows line up with list indices for onItemClick.
				Collections.sort(list);
				List<Indexables> indexables = new ArrayList<Indexables>();
				for (AreaPhoneListModel areaPhoneListModel : list) {
					indexables.add(areaPhoneListModel);
				}
				listView.setAdapter(new AreaPhoneListAdapter(getPageContext(),
						indexables));
			}
			break;
		case UPDATE_COUNTRY:
			switch (msg.arg1) {
			case 101:
				HHTipUtils.getInstance().showToast(getPageContext(),
						errorModel.getMessage());
				break;
			case -1:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.hh_net_error);
				break;
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.update_su);
				Intent intent = new Intent();
				// The chosen display name goes back to the caller as the "country" extra.
				intent.putExtra("country", (String) msg.obj);
				setResult(Activity.RESULT_OK, intent);
				finish();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HHLog.i("chh", "is_update=="
				+ getIntent().getBooleanExtra(
						"is_update_country", false));
		// Taps on header rows are ignored here because the header entries have their own click
		// listeners.
		if (position < listView.getHeaderViewsCount()) {
			return;
		}
		// Subtracting the header count maps the row to the sorted list; with one header, position
		// 3 is list index 2.
		String code = list.get(position - listView.getHeaderViewsCount())
				.getPhone_code();
		String countryName = list.get(position - listView.getHeaderViewsCount())
				.getCountry_name();
		String indexName = list.get(position - listView.getHeaderViewsCount())
				.getIndexName();
		if (getIntent().getBooleanExtra(
				"is_update_country", false)) {
			updateCountry(indexName, countryName);
		} else {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			intent.putExtra("name", countryName);
			intent.putExtra("indexName", indexName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The defaults match the first case, so a view id that matches no case still yields that
		// first entry.
		String code = "86";
		String name = getString(R.string.china);
		String indexName = "CN";
		switch (v.getId()) {
		case R.id.tv_ap_china:
			code = "86";
			name = getString(R.string.china);
			indexName = "CN";
			break;
		// This entry and the next one share the code "1" and differ only in name and index name.
		case R.id.tv_ap_usa:
			code = "1";
			name = getString(R.string.usa);
			indexName = "US";
			break;
		case R.id.tv_ap_canada:
			code = "1";
			name = getString(R.string.canada);
			indexName = "CA";
			break;
		case R.id.tv_ap_britain:
			code = "44";
			name = getString(R.string.britain);
			indexName = "GB";
			break;
		case R.id.tv_ap_hongkong:
			code = "852";
			name = getString(R.string.hongkong);
			indexName = "HK";
			break;
		case R.id.tv_ap_taiwan:
			code = "886";
			name = getString(R.string.taiwan);
			indexName = "TW";
			break;
		case R.id.tv_ap_singapore:
			code = "65";
			name = getString(R.string.singapore);
			indexName = "SG";
			break;
		case R.id.tv_ap_australia:
			code = "61";
			name = getString(R.string.australia);
			indexName = "AU";
			break;
		default:
			break;
		}
		// Same branch as in onItemClick: either update the profile or return the code, name and
		// index name.
		if (getIntent().getBooleanExtra(
				"is_update_country", false)) {
			updateCountry(indexName, name);
		} else {
			intent.putExtra("code", code);
			intent.putExtra("name", name);
			intent.putExtra("indexName", indexName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
