/*
 * Shows a paged homework list with pull-to-refresh and load-more when scrolling stops at the
 * bottom, using pages of 15 items. getHomeworkList fetches the current pageIndex on a worker
 * thread into tempList, and processHandlerMsg either replaces the list (page 1) or appends to it,
 * adding or removing a footer depending on whether the page was full. Local broadcasts keep
 * teacher favourite flags and comment counts in step across screens. The receiver is registered in
 * initValues and unregistered in onDestroy. The collect and cancel requests report success by
 * broadcasting, and this fragment's own receiver then applies the change through
 * setCollectByTeacherId.
 */
package com.weltavia.linker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhAnswerActivity;
import com.weltavia.linker.adapter.WjhFindHomeworkAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhFindHomeworkModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现作业列表
 */
public class WjhFindHomeworkFragment extends HHBaseDataFragment implements AdapterView.OnItemClickListener, HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Message.what values; each background request posts one of these to processHandlerMsg.
     */
    private static final int GET_HOMEWORk_LIST = 0;
    private static final int COLLECT_TEACHER = 1;
    private static final int CANCEL_COLLECT_TEACHER = 2;

    private HHRefreshListView listView;
    private View footerView;
    private WjhFindHomeworkAdapter adapter;

    /**
     * 1-based page number; it is decremented again when a later page fails or comes back empty.
     */
    private int pageIndex = 1;
    /**
     * Size of the last page received; 15 means the page was full and more may follow, and 0 blocks
     * further load-more.
     */
    private int pageCount = 0;
    /**
     * Count of data rows up to the end of the visible window, compared with the adapter size to
     * detect reaching the bottom.
     */
    private int visibleCount = 0;

    /**
     * Accumulated rows across pages and the adapter's backing list; indices here are the "posi"
     * values used by clicks and broadcasts.
     */
    private List<WjhFindHomeworkModel> list;

    /**
     * Written by the worker thread and read by the handler after GET_HOMEWORk_LIST arrives.
     */
    private List<WjhFindHomeworkModel> tempList;

    /**
     * Flags that drop repeated collect or cancel taps until the handler receives the pending
     * result.
     */
    private boolean isCollecting=false;
    private boolean isCancelCollecting=false;

    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;

    @Override
    public void onPageLoad() {
        getHomeworkList();
    }

    @Override
    public boolean initOnCreate() {
        getBaseTopLayout().removeAllViews();
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_wjh_find_homework, null);

        listView = (HHRefreshListView) HHViewHelper.getViewByID(view, R.id.lv_wjh_fh);
        int pad = HHDensityUtils.dip2px(getPageContext(), 8);
        // The divider uses the background colour, so rows appear as cards separated by an 8 dp
        // gap.
        listView.setPadding(pad, 0, pad, 0);
        listView.setBackgroundResource(R.color.background);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
        listView.setDividerHeight(pad);

        // Inflated once and then added or removed by the result handler, depending on whether more
        // pages are expected.
        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);

        return view;
    }

    @Override
    public void initValues() {
        registerLocalBroadcastReceiver();
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterLocalBroadcastReceiver();
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 so the handler replaces the list instead of appending to it.
        pageIndex = 1;
        getHomeworkList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when the last page was full, the last data row is visible and scrolling
        // has stopped. Resetting pageCount to 0 blocks a second trigger until the response
        // arrives. E.g. with 30 rows and visibleCount 30, page 3 is requested.
        if (pageCount == 15 && visibleCount == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
            pageCount = 0;
            pageIndex++;
            getHomeworkList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // Header and footer counts are subtracted, e.g. first 20, 8 visible, 1 header and 1 footer
        // give 20 + 8 - 1 - 1 = 26.
        visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows fall outside the data range, e.g. with 1 header and 30 rows only
        // positions 1..30 open an item.
        if (position < listView.getHeaderViewsCount() || position > list.size() - 1 + listView.getHeaderViewsCount()) {
            listView.onRefreshComplete();
        } else {
            int posi = position - listView.getHeaderViewsCount();
            Intent intent = new Intent(getPageContext(), WjhAnswerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", list.get(posi));
            // The data index is passed on; refreshCommentNum broadcasts are handled by indexing
            // list with the "posi" extra.
            bundle.putInt("posi", posi);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 注册本地广播接收器
     */
    private void registerLocalBroadcastReceiver() {
        intentFilter = new IntentFilter();
        // The receiver handles only these two actions, and this fragment also sends the first one
        // itself.
        intentFilter.addAction("refreshTeacherCollectStatus");
        intentFilter.addAction("refreshCommentNum");
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }


    /**
     * 取消注册本地广播接收器
     */
    private void unRegisterLocalBroadcastReceiver() {
        // Guarded so that destroying the fragment before initValues ran does not attempt to
        // unregister.
        if (localBroadcastManager != null && localReceiver != null)
            localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * 获取作业列表
     */
    private void getHomeworkList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "isHot" fragment argument selects which list is requested; getArguments must
                // therefore be set.
                String result = WjhDataManager.getHomeworkList(getPageContext(), pageIndex, getArguments().getBoolean("isHot"));
                // Only code 100 is parsed. Any other code leaves tempList null, which the handler
                // treats as a failure rather than as no data.
                if (JsonParse.getResponceCode(result) == 100) {
                    tempList = HHModelUtils.getModelList("code", "result", WjhFindHomeworkModel.class, result);
                } else {
                    tempList = null;
                }
                pageCount = tempList == null ? 0 : tempList.size();
                sendHandlerMessage(GET_HOMEWORk_LIST);
            }
        }).start();
    }


    /**
     * 收藏老师
     */
    private void collectTeacher(final int posi) {
        if(!isCollecting){
            isCollecting=true;
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.collecting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The teacher's user_id string is converted to int with a default of 0, and
                    // the conversion happens on the worker thread.
                    int teacherId = WjhTypeChangeUtils.getInt(list.get(posi).getFrom().getUser_id(), 0);
                    String result = WjhDataManager.collectTeacher(getPageContext(), teacherId);
                    int code = JsonParse.getResponceCode(result);
                    Message msg = getHandler().obtainMessage();
                    msg.what = COLLECT_TEACHER;
                    msg.arg1 = code;
                    msg.arg2 = posi;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 取消收藏老师
     */
    private void cancelCollectTeacher(final int posi) {
        if(!isCancelCollecting){
            isCancelCollecting=true;
            // Unlike collectTeacher, the id is read on the UI thread before the worker starts.
            final int id = WjhTypeChangeUtils.getInt(list.get(posi).getFrom().getUser_id(), 0);
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.collecting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = WjhDataManager.cancelCollectTeacher(getPageContext(), id);
                    int code = JsonParse.getResponceCode(result);
                    Message msg = getHandler().obtainMessage();
                    msg.what = CANCEL_COLLECT_TEACHER;
                    msg.arg1 = code;
                    msg.arg2 = posi;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 根据老师ID设置收藏状态
     */
    private void setCollectByTeacherId(String teacherId, int type) {
        // Every row by the same teacher is updated, since one teacher can have several homework
        // entries; type 0 stores "0", any other type stores "1".
        for (int i = 0; i < list.size(); i++) {
            if (teacherId.equals(list.get(i).getFrom().getUser_id())) {
                if (type == 0) {
                    list.get(i).getFrom().setIs_favorite("0");
                } else {
                    list.get(i).getFrom().setIs_favorite("1");
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 发送刷新老师收藏状态的广播
     */
    private void sendRefreshTeacherCollectStatusBroadcast(String teacherId, int type) {
        // The broadcast also reaches this fragment's receiver, so the local list is updated
        // through the same path as other screens.
        Intent intent = new Intent("refreshTeacherCollectStatus");
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(getPageContext()).sendBroadcast(intent);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismisses the progress dialog for every message, including list loads that never showed
        // one.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_HOMEWORk_LIST:
                // A null tempList means a failed request. On page 1 this shows FAILED; on a later
                // page it rolls pageIndex back and sets pageCount to 15, so the next idle scroll
                // at the bottom retries the same page.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.FAILED);
                    } else {
                        pageIndex--;
                        pageCount = 15;
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                    }
                } else if (tempList.size() == 0) {
                    // An empty page 1 shows NODATA. A later empty page rolls pageIndex back and
                    // removes the footer, and pageCount stays 0, so load-more stops.
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.NODATA);
                    } else {
                        pageIndex--;
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
                    }
                } else {
                    changeLoadState(HHLoadState.SUCCESS);
                    listView.onRefreshComplete();

                    // A short page, e.g. 9 items, marks the end of the list, so the footer is
                    // dropped.
                    if (pageCount != 15 && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }

                    if (pageIndex == 1) {

                        // The footer is added only when the first page is full and no footer is
                        // attached yet.
                        if (pageCount == 15 && listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                        // A fresh list and adapter replace any rows from before the refresh.
                        list=new ArrayList<>();
                        list.addAll(tempList);
                        adapter = new WjhFindHomeworkAdapter(getContext(), list);
                        listView.setAdapter(adapter);
                    } else {
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case COLLECT_TEACHER:
                isCollecting=false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.collect_success);
                        // The teacher id is looked up by arg2 when the response arrives, so it
                        // depends on the row still being at that index.
                        sendRefreshTeacherCollectStatusBroadcast(list.get(msg.arg2).getFrom().getUser_id(), 1);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.collect_failed);
                        break;
                }
                break;
            case CANCEL_COLLECT_TEACHER:
                isCancelCollecting=false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_collect_success);
                        sendRefreshTeacherCollectStatusBroadcast(list.get(msg.arg2).getFrom().getUser_id(), 0);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_collect_failed);
                        break;
                }
                break;
        }
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("refreshTeacherCollectStatus".equals(intent.getAction())) {
                String teacherId = intent.getStringExtra("teacherId");
                // A broadcast without a "type" extra gets -1 and is ignored.
                int type = intent.getIntExtra("type", -1);
                if (type != -1)
                    setCollectByTeacherId(teacherId, type);
            } else if ("refreshCommentNum".equals(intent.getAction())) {
                // "posi" defaults to -1 when absent and is used directly as the list index.
                int posi = intent.getIntExtra("posi", -1);

                boolean isAdd = intent.getBooleanExtra("isAdd", false);
                if (isAdd) {
                    // The count is stored as a string, so it is parsed, adjusted by one and
                    // written back, e.g. "4" becomes "5" when adding and "3" when removing.
                    list.get(posi).setComment_num((WjhTypeChangeUtils.getInt(list.get(posi).getComment_num(), 0) + 1) + "");
                } else {
                    list.get(posi).setComment_num((WjhTypeChangeUtils.getInt(list.get(posi).getComment_num(), 0) - 1) + "");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
