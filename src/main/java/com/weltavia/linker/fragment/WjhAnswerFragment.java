/*
 * Shows a paged, pull-to-refresh list of answers for the id and isHot flag taken from the fragment
 * arguments, and lets a logged-in user open an answer's comments, like or unlike it, open a detail
 * screen for its author, or delete it. Loading, liking, unliking and deleting each run the network
 * call on a new thread, then post a Message tagged with one of four what constants;
 * processHandlerMsg applies the result on the UI thread. Pages hold 15 items, and a full page lets
 * scrolling to the end fetch the next page. Local broadcasts "refreshComment" and "numChange"
 * reload the list or adjust like counts, while a successful delete notifies the hosting
 * WjhAnswerActivity and broadcasts "refreshCommentNum".
 */
package com.weltavia.linker.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.AnswerPraiseDetailActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.WjhAnswerActivity;
import com.weltavia.linker.activity.WjhCommentActivity;
import com.weltavia.linker.adapter.WjhAnswerAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.List;

public class WjhAnswerFragment extends HHBaseDataFragment implements
		AdapterViewClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		HHRefreshListView.OnRefreshListener {

	/**
	 * Values for Message.what, so that processHandlerMsg can route each background result to its
	 * branch.
	 */
	private static final int GET_ANSWER = 0;
	private static final int ZAN = 1;
	private static final int CANCEL_ZAN = 2;
	private static final int DEL_COMMENT = 3;
	private HHRefreshListView listView;

	/**
	 * Set from the row view of the latest adapterViewClick; the like and unlike result branches
	 * update this view.
	 */
	private TextView agreeTextView;
	/**
	 * Written by the delete thread when the server returns code 101, then read by the handler's
	 * 101 branch to show the message.
	 */
	private ErrorModel errorModel;

	private WjhAnswerAdapter adapter;
	private List<WjhAnswerModel> list;
	private List<WjhAnswerModel> tempList;
	private View footerView;

	/**
	 * pageIndex is the 1-based page to request; pageCount is the size of the last page received,
	 * where 15 means more may follow; visibleCount counts data rows up to the last visible one.
	 */
	private int pageIndex = 1;
	private int pageCount = 0;
	private int visibleCount = 0;

	/**
	 * These flags block a second like or unlike request while one is in flight; the handler clears
	 * them when the result arrives.
	 */
	private boolean isZaning = false;
	private boolean isCancelZaning = false;
	/** 注册广播 */
	private IntentFilter intentFilter;
	private LocalBroadcastManager localBroadcastManager;
	private LocalReceiver localReceiver;

	@Override
	public void onPageLoad() {
		getAnswer();
	}

	@Override
	public boolean initOnCreate() {
		getBaseTopLayout().setVisibility(View.GONE);
		return false;
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.fragment_wjh_answer, null);
		listView = (HHRefreshListView) HHViewHelper.getViewByID(view, R.id.lv_wjh_fa);
		// Inflated once; it is added when the first page is full and removed when any page comes
		// back with fewer than 15 items.
		footerView = View.inflate(getPageContext(), R.layout.hh_include_footer,
				null);

		return view;
	}

	@Override
	public void initValues() {
		// 注册广播
		registerLocalBroadcastReceiver();
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		unRegisterLocalBroadcastReceiver();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With one header and three answers, positions 1 to 3 map to list indexes 0 to 2; position
		// 0, the refresh header, or the footer falls to the else branch.
		if (position >= listView.getHeaderViewsCount()
				&& position <= list.size() - 1 + listView.getHeaderViewsCount()) {// 避免点击下拉刷新控件触发事件
			int posi = position - listView.getHeaderViewsCount();
			Intent intent = new Intent(getPageContext(),
					WjhCommentActivity.class);
			// The comment screen receives both the row index and the serialized answer model.
			intent.putExtra("posi", posi);
			Bundle bundle = new Bundle();
			bundle.putSerializable("answerModel", list.get(posi));
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void adapterViewClick(final int position, View view) {
		agreeTextView = (TextView) view
				.findViewById(R.id.tv_wjh_ia_agree);
		// Without a login, any row control opens the login prompt and nothing else happens.
		if (!UserInfoUtils.isLogin(getPageContext())) {
			Intent intent = new Intent(getPageContext(),
					LoginTipActivity.class);
			startActivity(intent);
		} else {
			switch (view.getId()) {
			case R.id.img_wjh_ia:
				Intent intent = new Intent(getContext(),
						AnswerPraiseDetailActivity.class);
				intent.putExtra("id", list.get(position).getFrom().getUser_id());
				getContext().startActivity(intent);
				break;
			case R.id.tv_wjh_ia_agree:
				// An is_star value of "1" means the user already likes the answer, so the click
				// toggles the like off.
				if ("1".equals(list.get(position).getIs_star())) {
					cancelZan(position);// 取消赞
				} else {
					zan(position);
				}
				break;
			case R.id.tv_del:
				showDeleteDialog(position);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the first page returns 15 items and the user scrolls to the 15th row, stopping the
		// scroll sets pageIndex to 2. Resetting pageCount to 0 stops further idle events from
		// requesting again until page 2 arrives.
		if (pageCount == 15
				&& visibleCount == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			pageCount = 0;
			getAnswer();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// With firstVisibleItem 5, 11 visible items, one header and one footer, this gives 5 + 11
		// - 1 - 1 = 14.
		visibleCount = firstVisibleItem + visibleItemCount
				- listView.getHeaderViewsCount()
				- listView.getFooterViewsCount();
	}

	@Override
	public void onRefresh() {
		// Page 1 makes the handler rebuild the list and adapter instead of appending.
		pageIndex = 1;
		getAnswer();
	}

	/** 刷新回答列表 */
	public void refreshAnswerList() {
		pageIndex = 1;
		getAnswer();
	}

	/** 删除 */
	private void showDeleteDialog(final int posi) {
		DialogUtils.showOptionDialog(getPageContext(),
				getString(R.string.make_delete),
				new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						delComment(posi);
						dialog.dismiss();
					}
				}, new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				}, true);
	}

	/** 删除 ***/
	private void delComment(final int posi) {
		HHTipUtils.getInstance().showProgressDialog(getPageContext(),
				R.string.deleting);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The answer id is read from the list on the worker thread, at the position
				// captured when the dialog was confirmed.
				String result = UserDataManager.delComment(getPageContext(),
						list.get(posi).getId());
				HHLog.i("chh", "del result==" + result);
				int code = JsonParse.getResponceCode(result);
				// Code 101 carries a server error; it is parsed here, before the message is
				// posted, so the handler can show its text.
				if (code == 101) {
					errorModel = JsonParse.getErrorModel(result);
				}
				Message msg = getHandler().obtainMessage();
				msg.what = DEL_COMMENT;
				msg.arg1 = code;
				msg.arg2 = posi;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/** 点赞 **/
	private void zan(final int posi) {
		if (!isZaning) {
			isZaning = true;
			// The id is captured on the UI thread before the worker starts; the position travels
			// in arg2 to the handler.
			final String id = list.get(posi).getId();
			HHTipUtils.getInstance().showProgressDialog(getPageContext(),
					R.string.zaning);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = WjhDataManager.zan(getPageContext(), id);
					int code = JsonParse.getResponceCode(result);
					Message msg = getHandler().obtainMessage();
					msg.what = ZAN;
					msg.arg1 = code;
					msg.arg2 = posi;
					getHandler().sendMessage(msg);
				}
			}).start();
		}

	}

	/** 取消赞 **/
	private void cancelZan(final int posi) {
		if (!isCancelZaning) {
			isCancelZaning = true;
			final String id = list.get(posi).getId();
			HHTipUtils.getInstance().showProgressDialog(getPageContext(),
					R.string.cancel_zaning);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = WjhDataManager.cancelZan(getPageContext(),
							id);
					int code = JsonParse.getResponceCode(result);
					Message msg = getHandler().obtainMessage();
					msg.what = CANCEL_ZAN;
					msg.arg1 = code;
					msg.arg2 = posi;
					getHandler().sendMessage(msg);
				}
			}).start();
		}

	}

	private void getAnswer() {
		// The arguments must hold "id" and "isHot". The page is copied into page so the reply is
		// tagged with the page it was requested for.
		final String id = getArguments().getString("id");
		final boolean isHot = getArguments().getBoolean("isHot");
		final int page = pageIndex;

		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = WjhDataManager.getHomeworkAnswer(
						getPageContext(), id, isHot, page);
				// The parsed list and its page number travel in the message, so the GET_ANSWER
				// handler reads them on the UI thread.
				List<WjhAnswerModel> models = HHModelUtils.getModelList(
						"code",
						"result", WjhAnswerModel.class,
						result);
				// arg1 carries the requested page and obj carries the parsed list; the handler
				// treats a null list on page 1 as a failed load.
				Message msg = getHandler().obtainMessage();
				msg.what = GET_ANSWER;
				msg.arg1 = page;
				msg.obj = models;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/** 启动广播接收 */
	private void registerLocalBroadcastReceiver() {
		intentFilter = new IntentFilter();
		// These two actions are the ones LocalReceiver handles.
		intentFilter.addAction("refreshComment");
		intentFilter.addAction("numChange");
		localReceiver = new LocalReceiver();
		localBroadcastManager = LocalBroadcastManager
				.getInstance(getPageContext());
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
	}

	/** 取消广播接收 */
	private void unRegisterLocalBroadcastReceiver() {
		// The null checks cover a destroy that happens before initValues has registered the
		// receiver.
		if (localBroadcastManager != null && localReceiver != null)
			localBroadcastManager.unregisterReceiver(localReceiver);
	}

	/** 刷新评论个数广播 */
	private void sendRefreshCommentNumBroadcast(boolean isAdd) {
		Intent intent = new Intent("refreshCommentNum");
		// The position comes from this fragment's arguments, not from the answer list. isAdd is
		// false after a deletion.
		intent.putExtra("posi", getArguments().getInt("posi"));// 方便修改list
		intent.putExtra("isAdd", isAdd);
		LocalBroadcastManager.getInstance(getPageContext())
				.sendBroadcast(intent);
	}

	private class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 添加评论或删除评论刷新界面
			if ("refreshComment".equals(intent.getAction())) {
				refreshAnswerList();
			}
			// 赞和取消赞成功后广播
			if ("numChange".equals(intent.getAction())) {
				// A missing position extra defaults to -1.
				int posi = intent.getIntExtra("posi", -1);
				if (intent.getBooleanExtra("isStar", false)) {
					// The like count is stored as a string and parsed with a default of 0, so a
					// non-numeric count becomes 1 here, or -1 in the else branch.
					list.get(posi).setIs_star("1");
					list.get(posi).setStar_num(
							(WjhTypeChangeUtils.getInt(list.get(posi)
									.getStar_num(), 0) + 1)
									+ "");
					adapter.notifyDataSetChanged();
				} else {
					list.get(posi).setIs_star("0");
					list.get(posi).setStar_num(
							(WjhTypeChangeUtils.getInt(list.get(posi)
									.getStar_num(), 0) - 1)
									+ "");
					adapter.notifyDataSetChanged();
				}

			}
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case GET_ANSWER:
			// A response for a page other than the current one is outdated and is dropped.
			if (msg.arg1 != pageIndex) {
				break;
			}
			tempList = (List<WjhAnswerModel>) msg.obj;
			pageCount = tempList == null ? 0 : tempList.size();
			// The failed and empty states apply only to page 1; a null later page still takes the
			// success branch and adds nothing.
			if (pageIndex == 1 && tempList == null) {
				changeLoadState(HHLoadState.FAILED);
			} else if (pageIndex == 1 && tempList.size() == 0) {
				changeLoadState(HHLoadState.NODATA);
			} else {
				changeLoadState(HHLoadState.SUCCESS);
				listView.onRefreshComplete();
				if (pageCount != 15
						&& (listView.getFooterViewsCount() > 0)) {
					listView.removeFooterView(footerView);
				}
				if (pageIndex == 1) {
					if (pageCount == 15
							&& listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
					// Page 1 replaces both the list and the adapter, and passes this fragment to
					// the adapter as its row click listener.
					list = new ArrayList<WjhAnswerModel>();
					list.addAll(tempList);
					adapter = new WjhAnswerAdapter(getPageContext(), list,
							WjhAnswerFragment.this);
					listView.setAdapter(adapter);
				} else {
					if (tempList != null)
						list.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
			}
			break;

		/** 赞 */
		case ZAN:
			HHTipUtils.getInstance().dismissProgressDialog();
			isZaning = false;
			switch (msg.arg1) {
			// Code -1 means a network error, 100 means success, and any other code is a failure.
			case -1:
				HHTipUtils.getInstance()
						.showToast(getPageContext(), R.string.hh_net_error);
				break;
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.zan_success);
				list.get(msg.arg2).setIs_star("1");
				// The model's count and flag are updated locally, without reloading, and the
				// stored row view is then redrawn from them.
				list.get(msg.arg2).setStar_num(
						(WjhTypeChangeUtils.getInt(list.get(msg.arg2)
								.getStar_num(), 0) + 1)
								+ "");
				agreeTextView.setText(list.get(msg.arg2).getStar_num());
				agreeTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.praise_checked, 0, 0, 0);
				break;
			default:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.zan_fail);
				break;
			}
			break;

		/** 取消赞 */
		case CANCEL_ZAN:
			HHTipUtils.getInstance().dismissProgressDialog();
			isCancelZaning = false;
			switch (msg.arg1) {
			case -1:
				HHTipUtils.getInstance()
						.showToast(getPageContext(), R.string.hh_net_error);
				break;
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.cancel_zan_success);
				list.get(msg.arg2).setIs_star("0");
				list.get(msg.arg2).setStar_num(
						(WjhTypeChangeUtils.getInt(list.get(msg.arg2)
								.getStar_num(), 0) - 1)
								+ "");
				agreeTextView.setText(list.get(msg.arg2).getStar_num());
				agreeTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.praise, 0, 0, 0);
				break;
			default:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.cancel_zan_fail);
				break;
			}
			break;

		/** 删除评论 */
		case DEL_COMMENT:
			HHTipUtils.getInstance().dismissProgressDialog();
			switch (msg.arg1) {
			case -1:
				HHTipUtils.getInstance()
						.showToast(getPageContext(),
								R.string.hh_net_error);
				break;

			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.del_su);
				// The deleted row is removed locally, and the host activity receives the new
				// count.
				list.remove(msg.arg2);
				adapter.notifyDataSetChanged();
				int size = list.size();
				WjhAnswerActivity activity = (WjhAnswerActivity) getActivity();
				activity.onRefreshFragment(size);
				sendRefreshCommentNumBroadcast(false);
				break;
			// Code 101 shows the server message parsed by the delete thread; other failure codes
			// only close the progress dialog.
			case 101:
				HHTipUtils.getInstance()
						.showToast(getPageContext(), errorModel.getMessage());
				break;
			}
			break;
		default:
			break;
		}

	}
}
