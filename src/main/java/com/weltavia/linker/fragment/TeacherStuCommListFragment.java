/*
 * Shows a paged, pull-to-refresh list of homework comment rows for the id in the host activity's
 * intent, and lets the user add a voice comment to a row or delete one. Each server call runs on a
 * new Thread. The thread stores its parsed result in a field (tempList, pageCount, model or
 * errorModel) and posts a Message whose what is GET_COMM_LIST, COMMENT or DEL_COMMENT, which
 * processHandlerMsg applies to the list and adapter. Loading restarts at page 1 on resume, on
 * becoming visible and on pull-down. Further 15-row pages are appended when scrolling stops at the
 * end, and row positions travel in Message.arg2 as indexes into the shared list.
 */
package com.weltavia.linker.fragment;

import android.os.Message;
import android.view.Gravity;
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
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.imp.RecordButtonClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.TeacherStuNoCommListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.ShowPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own pull-to-refresh, scroll, record-button and row-click listener, so every callback
 * below reads and writes the same paging fields.
 */
public class TeacherStuCommListFragment extends HHBaseDataFragment implements HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener, RecordButtonClickListener, AdapterViewClickListener {

    private HHRefreshListView listView;
    /**
     * Recreated on each page-1 load around a fresh list; later pages reuse it and only call
     * notifyDataSetChanged.
     */
    private TeacherStuNoCommListAdapter adapter;
    private View view;
    /**
     * Inflated once in initView and attached to the list only while the latest page came back
     * full, as a sign that more rows can be loaded.
     */
    private View footerView;

    //进去后从第一页开始请求服务器数据
    private int pageIndex = 1;
    //当前页的数据有多少条
    private int pageCount = 0;
    //可以见的Item总数
    private int visibleCount = 0;
    /**
     * Rows shown by the adapter; positions from the record and row-click callbacks and from
     * Message.arg2 all index into it.
     */
    private List<TeacherStuNoCommListModel> list;
    /**
     * Latest page parsed by the worker thread in getCommList, null when parsing fails;
     * processHandlerMsg reads it afterwards.
     */
    private List<TeacherStuNoCommListModel> tempList;

    /**
     * Values for Message.what that tell processHandlerMsg which request finished; the server
     * result code travels in arg1.
     */
    private static final int GET_COMM_LIST = 0;
    private static final int COMMENT = 1;
    private static final int DEL_COMMENT = 2;

    /**
     * Filled only when a response carries code 101; the handler shows its message as a toast for
     * that code.
     */
    private ErrorModel errorModel;
    /**
     * Parsed from the last comment response; its audio and audio time become the commented row's
     * replay fields.
     */
    private TeacherStuNoCommListModel model;

    //弹框
    private ShowPopupWindow showPopupWindow;


    @Override
    public boolean initOnCreate() {
        //自定义状态栏的GONE或者VISIBLE
        getBaseTopLayout().setVisibility(View.GONE);
        return false;
    }

    @Override
    public View initView() {
        view = View.inflate(getPageContext(), R.layout.fragment_teacher_stu_work_comm_list, null);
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
        // Reloads from page 1 so the handler rebuilds the list instead of appending to it.
        pageIndex = 1;
        getCommList();

    }

    /**
     * 必须重写该方法，Fragment重用时需要重新刷新数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getCommList reads the activity's intent, so the reload is skipped while there is no
        // activity.
        if (isVisibleToUser && getActivity() != null) {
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
        // A next page is requested only if the last page was full, the last data row is in view
        // and scrolling has stopped. E.g. after a full first page the adapter holds 15 rows; with
        // firstVisibleItem 5, visibleItemCount 11, one footer and no header, visibleCount is
        // 5+11-1-0=15, so page 2 loads. A short page leaves pageCount below 15 and ends paging.
        if (pageCount == 15 && visibleCount == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Cleared before the request so repeated idle events cannot bump pageIndex again until
            // the worker thread sets pageCount from the new page.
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
        pageIndex = 1;
        getCommList();
    }

    //录音结束后进行评论
    @Override
    public void onRecordButtonClick(String audioPath, int time, int position, View view) {
        // position is the row index in list, so the voice comment targets that row.
        comment(position, audioPath, time);
    }

    @Override
    public void adapterViewClick(final int position, View view) {
        // Every entry of the del_comment_window array leads to the same action, because
        // onItemClicked ignores which entry was tapped.
        String[] typeArray = getResources().getStringArray(R.array.del_comment_window);
        List<String> list = Arrays.asList(typeArray);
        showPopupWindow = new ShowPopupWindow(getPageContext(), list, new OnItemClickListenerForPop() {
            @Override
            public void onItemClicked(int posi) {
                // Uses the row position from adapterViewClick, not the popup entry index posi.
                delComment(position);
            }
        });
        showPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Deletes the row's comment by its getReplay_id on a worker thread. The progress dialog shown
     * here is dismissed in processHandlerMsg, which removes the row on code 100.
     */
    private void delComment(final int posi) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.deleting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.delComment(getPageContext(), list.get(posi).getReplay_id());
                HHLog.i("chh", "del result==" + result);
                int code = JsonParse.getResponceCode(result);
                // 101 marks a server error that carries a message, so errorModel is parsed only
                // then; codes 100 and -1 are handled from the code alone.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = DEL_COMMENT;
                msg.arg1 = code;
                // The row index rides along so the handler knows which entry to remove.
                msg.arg2 = posi;
                sendHandlerMessage(msg);
            }
        }).start();
    }


    /**
     * 老师或者学生对作业进行语音评论
     */
    private void comment(final int posi, final String audio, final int audioTime) {
        // The comment targets the row's own id, with the row author's user id as parent; the
        // is_teacher flag is read here on the calling thread.
        final String to;
        final String parentId;
        to = list.get(posi).getId();
        parentId = list.get(posi).getFrom().getUser_id();
        final String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.commenting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.comment(getPageContext(), parentId, to, isTeacher, audio, audioTime + "");
                // Parsed before the code is checked, so model is null when parsing fails.
                model = HHModelUtils.getModel("code", "result", TeacherStuNoCommListModel.class, result);
                HHLog.i("chh", "comment result==" + result);
                if (model != null)
                    HHLog.i("chh", "audio=" + model.getAudio() + "time=" + model.getAudio_time() + "num=" + model.getComment_num());
                int code = JsonParse.getResponceCode(result);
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
     * The intent id is read on the calling thread, and the page number is sent as a string.
     * pageCount becomes the page size, or 0 when parsing fails, and that value decides in
     * onScrollStateChanged whether paging continues.
     */
    private void getCommList() {
        final String id = getActivity().getIntent().getStringExtra("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.getTeacherStuWorkCommList(getPageContext(), id, pageIndex + "");
                tempList = HHModelUtils.getModelList("code", "result", TeacherStuNoCommListModel.class, result);
                HHLog.i("chh", "result==" + result);
                pageCount = tempList == null ? 0 : tempList.size();

                Message msg = getHandler().obtainMessage();
                msg.what = GET_COMM_LIST;
                sendHandlerMessage(msg);
            }
        }).start();
    }


    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed for every message, including list loads that never showed a dialog.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_COMM_LIST:
                // On a parse failure for page 1 the whole page switches to the FAILED state; for
                // later pages only a toast appears and the rows already loaded stay.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.FAILED);
                    } else {
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                    }
                } else if (tempList.size() == 0) {
                    if (pageIndex == 1) {
                        getLoadViewManager().setLoaddingViewInfo(HHLoadState.NODATA, R.drawable.hh_loadding_no_data, getString(R.string.work_already_comm));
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
                    // Page 1 builds a new list and adapter and drops earlier rows; the footer is
                    // added only when this first page holds exactly 15 rows.
                    if (pageIndex == 1) {
                        if (pageCount == 15 && listView.getFooterViewsCount() == 0)
                            listView.addFooterView(footerView);
                        list = new ArrayList<>();
                        list.addAll(tempList);
                        // true sets the adapter's mode for this list, and this instance fills each
                        // listener slot the adapter takes.
                        adapter = new TeacherStuNoCommListAdapter(getPageContext(), list, true, this, this, this);
                        listView.setAdapter(adapter);
                    } else {
                        // Later pages append to the same list, so the existing adapter only needs
                        // notifyDataSetChanged.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case COMMENT:
                switch (msg.arg1) {
                    case 100:
                        // Counts are stored as strings; a value that is not a number counts as 0
                        // through the default.
                        int commNum = WjhTypeChangeUtils.getInt(list.get(msg.arg2).getComment_num(), 0);
                        int teacherCommNum = WjhTypeChangeUtils.getInt(list.get(msg.arg2).getTeacher_comment_num(), 0);
                        int stuCommNum = WjhTypeChangeUtils.getInt(list.get(msg.arg2).getStudent_comment_num(), 0);
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_su);
                        HHLog.i("chh", "audio=" + model.getAudio() + "time=" + model.getAudio_time() + "num=" + model.getComment_num());
                        // Updates the row in place instead of reloading: comment_num "4" becomes
                        // "5", and the teacher count rises when the stored is_teacher flag is "1",
                        // otherwise the student count.
                        list.get(msg.arg2).setComment_num((commNum + 1) + "");
                        if ("1".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"))) {
                            list.get(msg.arg2).setTeacher_comment_num((teacherCommNum + 1) + "");
                        } else {
                            list.get(msg.arg2).setStudent_comment_num((stuCommNum + 1) + "");
                        }
                        // The audio and duration returned by the comment request replace the row's
                        // replay fields.
                        list.get(msg.arg2).setReplay(model.getAudio());
                        list.get(msg.arg2).setReplay_audio_time(model.getAudio_time());
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        // errorModel was set by the worker thread for this same code.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        // -1 is shown as a network error; any other code gives no feedback.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            case DEL_COMMENT:
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.del_su);
                        // Removes the row at the index captured when the delete started.
                        list.remove(msg.arg2);
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
        }
    }
}
