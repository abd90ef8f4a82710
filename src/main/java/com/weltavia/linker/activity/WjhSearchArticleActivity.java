/*
 * Shows article results for a keyword that arrives in the keyWords intent extra; the keyword is
 * placed into the search top bar, and onPageLoad starts the first search. Each search runs the
 * request and parses the model on a worker thread, then sends the response code to
 * processHandlerMsg, which sets the load state and builds the list adapter. The top bar's action
 * button repeats the search with whatever is typed.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchArticleAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhSearchArticleListModel;
import com.weltavia.linker.model.WjhSearchArticleModel;
import com.weltavia.linker.utils.JsonParse;

import java.util.List;

/**
 * @ClassName: WjhSearchArticleActivity
 * @Description: 搜索文章
 */
public class WjhSearchArticleActivity extends HHBaseDataActivity implements
		AdapterView.OnItemClickListener {

	private static final int SEARCH_ARTICLE = 0;
	/**
	 * Parsed result of the latest search; each search replaces it, and onItemClick reads it, so
	 * row positions map to its list.
	 */
	private WjhSearchArticleModel model;
	private ListView listView;
	private WjhSearchArticleAdapter adapter;
	private String keyWords = "";

	@Override
	public void onPageLoad() {
		searchArticle();
	}

	@Override
	public boolean initOnCreate() {
		// getStringExtra gives null when the extra is absent, and that null then replaces the
		// empty default.
		keyWords = getIntent().getStringExtra("keyWords");
		return false;
	}

	@Override
	protected void initTopLayout() {
		getTopManager().showTopView(HHUiTopManager.TopMode.SEARCH);
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.wjh_common_listview, null);
		listView = (ListView) getViewByID(view, R.id.lv_wjh_cl);
		return view;
	}

	@Override
	public void initValues() {	
		final HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
		if (manager instanceof HHSearchTopViewManager) {
			final HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;
			defaultTopViewManager.getKeyEditText().setText(keyWords);
			defaultTopViewManager.setOnMoreClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					keyWords=defaultTopViewManager.getKeyEditText().getText().toString().trim();
					// Switches to the loading state before starting the request; processHandlerMsg
					// then moves it to success, no data or failed.
					changeLoadState(HHLoadState.LOADING);
					searchArticle();
				}
			});
		}
		
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	/**
	 * 
	 * @MethodName: searchArticle
	 * @Description: 搜索文章
	 */
	private void searchArticle() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = WjhDataManager.searchArticle(
						getPageContext(), keyWords);
				// The code and the model both come from the same response string, and model is
				// assigned before the message is sent so processHandlerMsg can read it.
				int code = JsonParse.getResponceCode(result);
				model = HHModelUtils.getModel("code",
						"result", WjhSearchArticleModel.class,
						result);
				Message msg = getNewHandlerMessage();
				msg.what = SEARCH_ARTICLE;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getPageContext(), WebViewActivity.class);
		// The clicked position indexes the model's list, the same list the adapter was built on.
		intent.putExtra("url", model.getList().get(position).getUrl());
		intent.putExtra("title", getString(R.string.article_details));
		startActivity(intent);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case SEARCH_ARTICLE:
			switch (msg.arg1) {
			case 100:
				List<WjhSearchArticleListModel> list = model.getList();
				// A code of 100 with an empty list shows the no-data state and leaves any earlier
				// adapter attached.
				if (list.size() == 0) {
					changeLoadState(HHLoadState.NODATA);
				} else {
					changeLoadState(HHLoadState.SUCCESS);
					adapter = new WjhSearchArticleAdapter(getPageContext(), list);
					listView.setAdapter(adapter);
				}

				break;
			// -1 maps to the failed state; any other code that is not 100 is treated as no data.
			case -1://网络异常
				changeLoadState(HHLoadState.FAILED);
				break;
			default://无数据
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		default:
			break;
		}
	}

}
