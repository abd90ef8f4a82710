/*
 * Shows a paged, pull-to-refresh list of homework rows fetched with getTeacherStuWorkNoCommList
 * for the id in the host activity's intent, and sends a voice comment on a row when its recording
 * finishes. List loads and comments run on new threads that store results in fields and post a
 * Message, and processHandlerMsg uses that Message to update the list and adapter. Loading
 * restarts at page 1 on resume, on becoming visible and on pull-down, and 15-row pages are
 * appended when scrolling stops at the end. A successful comment reloads from page 1 instead of
 * editing the row.
 */
package com.weltavia.linker.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.TeacherStuNoCommListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.RecordButtonClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.TeacherStuNoCommListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师作业未批改列表
 */
public class TeacherStuNoCommListFragment extends HHBaseDataFragment implements HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener, RecordButtonClickListener {

    private HHRefreshListView listView;
    private TeacherStuNoCommListAdapter adapter;
    /**
     * Attached only while the latest page came back full, to signal that more rows can be loaded.
     */
    private View footerView;

    //进去后从第一页开始请求服务器数据
    private int pageIndex = 1;
    //当前页的数据有多少条
    private int pageCount = 0;
    //可以见的Item总数
    private int visibleCount = 0;
    /**
     * Rows shown by the adapter; record-button positions and Message.arg2 index into it.
     */
    private List<TeacherStuNoCommListModel> list;
    /**
     * Latest page written by the worker thread in getCommList, null when parsing fails, then read
     * by processHandlerMsg.
     */
    private List<TeacherStuNoCommListModel> tempList;

    /**
     * Message.what values; the server result code travels in arg1.
     */
    private static final int GET_NO_COMM_LIST = 0;
    private static final int COMMENT = 1;

    /**
     * Set only for responses with code 101, whose message the handler toasts.
     */
    private ErrorModel errorModel;
    private TeacherStuNoCommListModel model;

    public String playMsgId = "";


    @Override
    public boolean initOnCreate() {
        //自定义状态栏的GONE或者VISIBLE
        getBaseTopLayout().setVisibility(View.GONE);
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_teacher_stu_work_comm_list, null);
        listView = (HHRefreshListView) HHViewHelper.getViewByID(view, R.id.listView);
        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void onPageLoad() {
        getCommList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 so the result replaces the list instead of being appended.
        pageIndex = 1;
        getCommList();
    }

    /**
     * 必须重写该方法，Fragment重用时需要重新刷新数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager makes its first page visible before attaching it; onPageLoad loads that one.
        if (isVisibleToUser && isAdded()) {
            pageIndex = 1;
            getCommList();
        }
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only after a full 15-row page, with the last data row in view and
        // scrolling stopped. E.g. 15 rows, firstVisibleItem 5, visibleItemCount 11, one footer, no
        // header gives 5+11-1-0=15.
        if (pageCount == 15 && visibleCount == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Cleared first so further idle events cannot request another page before the worker
            // thread sets pageCount again.
            pageCount = 0;
            pageIndex++;
            getCommList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        //onScroll方法调用时，footerView已经添加，footerView也会计算在可视Item中，应该去掉
        visibleCount = firstVisibleItem + visibleItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the handler replace the list rather than append.
        pageIndex = 1;
        getCommList();
    }

    //录音结束后进行评论
    @Override
    public void onRecordButtonClick(String audioPath, int time, int position, View view) {
        comment(position, audioPath, time);
    }

    /**
     * 老师或者学生对作业进行语音评论
     */
    private void comment(final int posi, final String audio, final int audioTime) {
        final String to;
        final String parentId;
        // The comment goes to the row's id, with the row author's user id as parent.
        to = list.get(posi).getId();
        parentId = list.get(posi).getFrom().getUser_id();
        final String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.commenting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.comment(getPageContext(), parentId, to, isTeacher, audio, audioTime + "");
                model = HHModelUtils.getModel("code", "result", TeacherStuNoCommListModel.class, result);
                HHLog.i("chh", "comment result==" + result);
                int code = JsonParse.getResponceCode(result);
                // errorModel is parsed only for 101; codes 100 and -1 need no body.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = COMMENT;
                msg.arg1 = code;
                msg.arg2 = posi;
                sendHandlerMessage(msg);
            }
        }).start();

    }


    /**
     * Reads the intent id on the calling thread, then fetches page pageIndex on a new thread.
     * pageCount becomes the page size, or 0 on a parse failure, which ends paging.
     */
    private void getCommList() {
        final String id = getActivity().getIntent().getStringExtra("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.getTeacherStuWorkNoCommList(getPageContext(), id, pageIndex + "");
                tempList = HHModelUtils.getModelList("code", "result", TeacherStuNoCommListModel.class, result);
                pageCount = tempList == null ? 0 : tempList.size();
                Message msg = getHandler().obtainMessage();
                msg.what = GET_NO_COMM_LIST;
                sendHandlerMessage(msg);
            }
        }).start();
    }


    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed for every message, including list loads that showed no dialog.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_NO_COMM_LIST:
                // On a parse failure, page 1 switches to the FAILED state, while later pages only
                // toast and keep the loaded rows.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.FAILED);
                    } else {
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                    }
                } else if (tempList.size() == 0) {
                    // An empty first page shows NODATA with the work_no_comm text; an empty later
                    // page only toasts.
                    if (pageIndex == 1) {
                        getLoadViewManager().setLoaddingViewInfo(HHLoadState.NODATA, R.drawable.hh_loadding_no_data, getString(R.string.work_no_comm));
                        changeLoadState(HHLoadState.NODATA);
                    } else {
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
                    }
                } else {
                    changeLoadState(HHLoadState.SUCCESS);
                    listView.onRefreshComplete();
                    //如果没有数据或者当前页没有满，就删除底部的
                    if (pageCount != 15 && listView.getFooterViewsCount() > 0)
                        listView.removeFooterView(footerView);
                    // Page 1 replaces the list and adapter and adds the footer only when it holds
                    // exactly 15 rows.
                    if (pageIndex == 1) {
                        if (pageCount == 15 && listView.getFooterViewsCount() == 0)
                            listView.addFooterView(footerView);
                        list = new ArrayList<>();
                        list.addAll(tempList);
                        // false selects the adapter's other mode, and this instance is passed for
                        // both listener slots.
                        adapter = new TeacherStuNoCommListAdapter(getPageContext(), list, false, this, this);
                        listView.setAdapter(adapter);
                    } else {
                        // Later pages append to the same list and only notify the existing
                        // adapter.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case COMMENT:
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_su);
                        // Reloads from page 1 instead of updating the row, so the list is rebuilt
                        // from the server's answer.
                        onRefresh();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        // -1 shows a network error; any other code gives no feedback.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
        }
    }
}
