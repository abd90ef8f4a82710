/*
 * Shows one page-by-page list of comments on an answer, fetching 15 rows per request on a
 * background thread and applying each result in processHandlerMsg, keyed by the GET_COMMENT_LIST,
 * ZAN, CANCEL_ZAN and DEL_COMMENT codes. Scrolling to the end of a full page asks for the next
 * page, while pull-to-refresh and any "refreshComment" local broadcast reload page 1. Row taps
 * arrive through adapterViewClick and start praise, unpraise or delete requests. Their workers
 * post back the response code in arg1 and the row position in arg2. The arguments "id",
 * "isTeacher", "isHot" and "posi" must be set before the page loads.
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
import com.weltavia.linker.activity.WjhCommentActivity;
import com.weltavia.linker.adapter.WjhCommentAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回答评论内层Fragment
 */
public class WjhCommentFragment extends HHBaseDataFragment implements AbsListView.OnScrollListener, HHRefreshListView.OnRefreshListener, AdapterViewClickListener {

    /**
     * Message codes that route worker results to their branch in processHandlerMsg.
     */
    private static final int GET_COMMENT_LIST = 0;
    private static final int ZAN = 1;
    private static final int CANCEL_ZAN = 2;
    private static final int DEL_COMMENT = 3;
    private View footerView;
    private HHRefreshListView listView;
    private WjhCommentAdapter adapter;
    private ErrorModel errorModel;
    /**
     * Rows backing the adapter. They are replaced on page 1, appended to on later pages, and
     * indexed by the positions carried in handler messages.
     */
    private List<WjhAnswerModel> list;
    /**
     * Last page parsed by the worker thread; null is treated as a failed request and an empty list
     * as no more data.
     */
    private List<WjhAnswerModel> tempList;
    /**
     * One-based page number sent as "page"; reset to 1 by refresh and broadcasts, and raised by
     * one on each scroll-triggered load.
     */
    private int pageIndex = 1;
    /**
     * Row count of the last fetched page; 15, the requested size, means more may follow, and
     * anything less means the end was reached.
     */
    private int pageCount = 0;
    /**
     * Number of data rows up to the last visible one, excluding header and footer views, compared
     * with the adapter count to detect the end of the list.
     */
    private int visibleCount = 0;
    /**
     * Set while a praise or unpraise request runs so repeated taps start no second request;
     * cleared in the matching handler branch whatever the outcome.
     */
    private boolean isZaning = false;
    private boolean isCancelZaning = false;
    /**
     * Praise view of the most recently tapped row; the ZAN and CANCEL_ZAN branches update its
     * count and icon.
     */
    private TextView agreeTextView;

    @Override
    public void onPageLoad() {
        this.getCommentList();
    }

    @Override
    public boolean initOnCreate() {
        this.getBaseTopLayout().setVisibility(View.GONE);
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this.getPageContext(), R.layout.fragment_wjh_comment, null);
        listView = (HHRefreshListView) HHViewHelper.getViewByID(view, R.id.lv_wjh_f_comment);
        // Inflated once and attached only while the last page was full, signalling that more rows
        // can load.
        footerView = View.inflate(this.getPageContext(), R.layout.hh_include_footer, null);
        return view;
    }

    @Override
    public void initValues() {
        // Pairs with the unregistration in onDestroy, so the receiver lives as long as the
        // fragment.
        this.registerLocalBroadcastReceiver();
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unRegisterLocalBroadcastReceiver();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_COMMENT_LIST:
                // A null page is a failed load: on page 1 the whole page switches to the failed
                // state, on later pages only a toast shows, so rows already loaded stay.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        this.changeLoadState(HHLoadState.FAILED);
                    } else {
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.hh_net_error);
                    }
                } else if (tempList.size() == 0) {
                    // Empty page: page 1 shows the no-data state, later pages toast that nothing
                    // more exists.
                    if (pageIndex == 1) {
                        this.changeLoadState(HHLoadState.NODATA);
                    } else {
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.hh_no_data);
                    }
                } else {
                    this.changeLoadState(HHLoadState.SUCCESS);
                    listView.onRefreshComplete();
                    // A short last page, e.g. 7 rows, drops the footer because no further page
                    // exists.
                    if (pageCount != 15 && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    if (pageIndex == 1) {
                        // Page 1 builds a new list and adapter so a refresh replaces every old row
                        // instead of appending; the footer is added only when the page held a full
                        // 15 rows.
                        if (pageCount == 15 && listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                        list = new ArrayList<WjhAnswerModel>();
                        list.addAll(tempList);
                        adapter = new WjhCommentAdapter(this.getPageContext(),
                                list, this);
                        listView.setAdapter(adapter);
                    } else {
                        // Later pages append to the existing list, keeping the positions of rows
                        // already shown.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case ZAN:
                HHTipUtils.getInstance().dismissProgressDialog();
                isZaning = false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.hh_net_error);
                        break;
                    // Success marks the row as praised and raises its count by one, parsing the
                    // string with 0 as fallback, e.g. "4" becomes "5". It then updates the tapped
                    // view's text and icon.
                    case 100:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.zan_success);
                        list.get(msg.arg2).setIs_star("1");
                        list.get(msg.arg2).setStar_num(
                                String.valueOf(WjhTypeChangeUtils.getInt(
                                        list.get(msg.arg2).getStar_num(), 0) + 1));
                        agreeTextView
                                .setText(list.get(msg.arg2).getStar_num());
                        agreeTextView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.praise_checked, 0, 0, 0);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.zan_fail);
                        break;
                }
                break;
            case CANCEL_ZAN:
                HHTipUtils.getInstance().dismissProgressDialog();
                isCancelZaning = false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.hh_net_error);
                        break;
                    // Success clears the praised mark and lowers the count by one, e.g. "5"
                    // becomes "4".
                    case 100:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.cancel_zan_success);
                        list.get(msg.arg2).setIs_star("0");
                        list.get(msg.arg2).setStar_num(
                                String.valueOf(WjhTypeChangeUtils.getInt(
                                        list.get(msg.arg2).getStar_num(), 0) - 1));
                        agreeTextView
                                .setText(list.get(msg.arg2).getStar_num());
                        agreeTextView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.praise, 0, 0, 0);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.cancel_zan_fail);
                        break;
                }
                break;
            case DEL_COMMENT:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.hh_net_error);
                        break;
                    // On success the row is removed locally and the new row count goes to the
                    // hosting WjhCommentActivity, through the teacher or student refresh chosen by
                    // the "isTeacher" argument.
                    case 100:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), R.string.del_su);
                        // The broadcast also reaches this fragment's own receiver, which reloads
                        // page 1.
                        this.sendRefreshCommetnBroadcast(false);
                        // arg2 is an int, so remove drops the row at that index rather than a
                        // matching object.
                        list.remove(msg.arg2);
                        int size = list.size();
                        adapter.notifyDataSetChanged();
                        // The cast requires this fragment to be hosted by WjhCommentActivity.
                        WjhCommentActivity wjhCommentActivity = (WjhCommentActivity) this
                                .getActivity();
                        if("1".equals(this.getArguments().getString("isTeacher"))){
                            wjhCommentActivity.refreshTeacher(size);
                        }else{
                            wjhCommentActivity.refreshStudent(size);
                        }
                        break;
                    // 101 shows the server message that delComment parsed into errorModel before
                    // posting.
                    case 101:
                        HHTipUtils.getInstance().showToast(
                                this.getPageContext(), errorModel.getMessage());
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when the last page was full, the last data row is visible and
        // scrolling has stopped; e.g. with 30 rows shown and visibleCount 30, page 3 is requested.
        if (pageCount == 15 && visibleCount == adapter.getCount()
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Clearing pageCount first keeps further idle scroll events from requesting the same
            // page again before the result arrives.
            pageCount = 0;
            pageIndex++;
            this.getCommentList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // E.g. first visible item 20, 11 visible items, one header and one footer gives 29 data
        // rows reached.
        visibleCount = firstVisibleItem + visibleItemCount
                - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        this.getCommentList();
    }

    @Override
    public void adapterViewClick(final int posi, View view) {
        // The praise view is looked up before the login check so the handler can update it when
        // the praise result returns.
        agreeTextView = (TextView) view.findViewById(R.id.tv_wjh_ic_agree);
        // Users who are not logged in get the login prompt instead of any action.
        if (!UserInfoUtils.isLogin(this.getPageContext())) {
            Intent intent = new Intent(this.getPageContext(),
                    LoginTipActivity.class);
            this.startActivity(intent);
        } else {
            switch (view.getId()) {
                case R.id.tv_wjh_ic_agree:// 赞
                    // An "is_star" value of "1" means already praised, so the tap withdraws the
                    // praise; any other value adds one.
                    if ("1".equals(list.get(posi).getIs_star())) {
                        this.cancelZan(posi);
                    } else {
                        this.zan(posi);
                    }
                    break;
                case R.id.tv_del:// 删除回复
                    this.showDeleteDialog(posi);
                    break;
                case R.id.img_wjh_ic:
                    Intent intent = new Intent(getContext(), AnswerPraiseDetailActivity.class);
                    // Opens the detail page for the user who wrote the comment.
                    intent.putExtra("id", list.get(posi).getFrom().getUser_id());
                    getContext().startActivity(intent);

                    break;
            }
        }
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog(final int posi) {
        // The confirming listener starts the deletion and closes the dialog; the other only closes
        // it.
        DialogUtils.showOptionDialog(this.getPageContext(), this.getString(R.string.make_delete),
                new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        delComment(posi);
                        dialog.dismiss();
                    }
                },
                new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * 删除指定回复
     */
    private void delComment(final int posi) {
        // Dismissed by the DEL_COMMENT branch of processHandlerMsg once the worker posts its
        // result.
        HHTipUtils.getInstance().showProgressDialog(this.getPageContext(), R.string.deleting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The comment id is read from the list on the worker thread at the captured
                // position.
                String result = UserDataManager.delComment(
                        WjhCommentFragment.this.getPageContext(), list.get(posi).getId());
                HHLog.i("chh", "del result==" + result);
                int code = JsonParse.getResponceCode(result);
                // Only code 101 fills the error model; its message is what the handler's 101
                // branch shows.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = WjhCommentFragment.this.getHandler().obtainMessage();
                msg.what = DEL_COMMENT;
                msg.arg1 = code;
                msg.arg2 = posi;
                WjhCommentFragment.this.sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 赞
     */
    private void zan(final int posi) {
        if (!isZaning) {
            isZaning = true;
            // The id is read on the UI thread before the worker starts, so the request targets the
            // row that was tapped.
            final String id = list.get(posi).getId();
            HHTipUtils.getInstance().showProgressDialog(this.getPageContext(),
                    R.string.zaning);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String result = WjhDataManager.zan(WjhCommentFragment.this
                            .getPageContext(), id);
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

    /**
     * 取消赞
     */
    private void cancelZan(final int posi) {
        if (!isCancelZaning) {
            isCancelZaning = true;
            // Same in-flight guard and id capture as zan, using isCancelZaning.
            final String id = list.get(posi).getId();
            HHTipUtils.getInstance().showProgressDialog(this.getPageContext(),
                    R.string.cancel_zaning);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String result = WjhDataManager.cancelZan(WjhCommentFragment.this
                            .getPageContext(), id);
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

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Query parameters are the requested page, a page size of 15 that the pageCount checks
        // rely on, "is_teacher" only for the teacher list, and "sort=hot" only for the hot tab.
        final Map<String, String> map = new HashMap<String, String>();
        final String id = this.getArguments().getString("id");
        map.put("page", pageIndex + "");
        map.put("size", "15");
        if ("1".equals(this.getArguments().getString("isTeacher"))) {// 查看老师列表需要参数
            map.put("is_teacher", "1");
        }
        if ("hot".equals(this.getArguments().getString("isHot"))) {
            map.put("sort", "hot");
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = WjhDataManager.getCommentList(WjhCommentFragment.this
                        .getPageContext(), id, map);
                // Parsed rows and their count are stored in fields before the message is sent;
                // processHandlerMsg and onScrollStateChanged read them from there.
                tempList = HHModelUtils.getModelList(
                        "code", "result", WjhAnswerModel.class, result);
                // A failed parse counts as 0 rows, so scrolling triggers no further page.
                pageCount = tempList == null ? 0 : tempList.size();
                WjhCommentFragment.this.sendHandlerMessage(GET_COMMENT_LIST);
            }
        }).start();
    }

    /**
     * 注册本地动态更新广播
     */
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;

    /**
     * Listens for the same "refreshComment" action that sendRefreshCommetnBroadcast sends and the
     * parent fragment also receives.
     */
    private void registerLocalBroadcastReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("refreshComment");
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this
                .getPageContext());
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * 取消注册动态更新广播
     */
    private void unRegisterLocalBroadcastReceiver() {
        // Skips unregistering when registration never happened.
        if (localBroadcastManager != null && localReceiver != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    /**
     * 本地动态更新广播接收者
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refreshComment".equals(intent.getAction())) {
                // Each instance reloads from page 1, so a deletion made in one tab also refreshes
                // the sibling tab listening for the same action.
                pageIndex = 1;
                WjhCommentFragment.this.getCommentList();
            }
        }
    }

    /**
     * 发送刷新评论列表的广播
     */
    private void sendRefreshCommetnBroadcast(boolean isAdd) {
        // Sent after a deletion with isAdd false; the parent's receiver uses that flag to lower
        // the displayed comment count by one.
        Intent intent = new Intent("refreshComment");
        // "posi" comes from the parent's arguments: the answer's row in the caller's list, so the
        // model sent is that answer (as WjhCommentActivity sends it), not a row of this list.
        intent.putExtra("posi", this.getArguments().getInt("posi"));
        intent.putExtra("isAdd", isAdd);
        Bundle bundle = new Bundle();
        bundle.putSerializable("answerModel", this.getActivity().getIntent().getSerializableExtra("answerModel"));
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this.getPageContext()).sendBroadcast(
                intent);
    }
}
