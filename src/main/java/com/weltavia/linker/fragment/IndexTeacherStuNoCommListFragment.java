/*
 * Lists works that have no comment yet, in pages of 15, and lets the user post a recorded voice
 * comment on a row. Loads and comments run on new Threads and report back through Messages handled
 * in processHandlerMsg. Unlike the commented-works list, each load carries its own page number and
 * rows inside the Message, so responses for a page that is no longer current are dropped. A
 * loading flag also blocks repeated next-page requests. After a successful comment, the whole list
 * is fetched again from page 1 instead of being updated in place.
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
import com.weltavia.linker.adapter.IndexTeacherStuNoCommListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.RecordButtonClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.TeacherStuNoCommListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexTeacherStuNoCommListFragment extends HHBaseDataFragment implements HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener,
        RecordButtonClickListener{

    private HHRefreshListView listView;
    private IndexTeacherStuNoCommListAdapter adapter;
    private List<TeacherStuNoCommListModel> list;
    private List<TeacherStuNoCommListModel> tempList;
    /**
     * The page whose response processHandlerMsg will accept; refresh, resume and becoming visible
     * reset it to 1, and scrolling to the end raises it.
     */
    private int pageIndex = 1;
    /**
     * Size of the last accepted page; only exactly 15 allows a next-page load and keeps the footer
     * attached.
     */
    private int pageCount = 0;
    /**
     * Number of data rows up to and including the last visible one, set in onScroll.
     */
    private int visibleCount = 0;
    /**
     * Set when a scroll starts a next-page load, and cleared only when a response for the current
     * page is handled.
     */
    private boolean loading = false;
    private View footerView;
    private static final int GET_NO_COMM_LIST = 0;
    private static final int COMMENT = 1;
    /**
     * Parsed comment response, written by the comment worker.
     */
    private TeacherStuNoCommListModel model;
    /**
     * Set only for response code 101, and read in the handler to show the server's message.
     */
    private ErrorModel errorModel;
    public String playMsgId = "";

    @Override
    public boolean initOnCreate() {
        getBaseTopLayout().setVisibility(View.GONE);
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_teacher_stu_work_comm_list, null);

        listView = (HHRefreshListView) HHViewHelper.getViewByID(view, R.id.listView);

        // Inflated once and reused; attached only after a full first page.
        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void onPageLoad() {
        // Loads page 1, since pageIndex starts at 1.
        getCommList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refetches from page 1, so the list is rebuilt instead of appended to.
        pageIndex = 1;
        getCommList();
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page when a full page was loaded and the list rests at its end
        if (!loading && pageCount == 15 && visibleCount == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The flag is raised before the fetch starts, so further idle-scroll events at the end
            // of the list do nothing until the response arrives.
            loading = true;
            pageIndex++;
            getCommList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // Excludes header and footer rows. Example: one header, one footer, firstVisibleItem 6 and
        // 11 visible items give 15, which matches an adapter of 15 rows.
        visibleCount = firstVisibleItem + visibleItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getCommList();
    }

    @Override
    public void onRecordButtonClick(String audioPath, int time, int position, View view) {
        // position is used as an index into list.
        comment(position, audioPath, time);
    }

    private void comment(final int posi, final String audio, final int audioTime) {
        // The row's id and its author's user id are read on the calling thread and captured for
        // the worker.
        final String to = list.get(posi).getId();
        final String parentId = list.get(posi).getFrom().getUser_id();
        final String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.commenting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = UserDataManager.comment(getPageContext(), parentId, to, isTeacher, audio, audioTime + "");
                model = HHModelUtils.getModel("code", "result", TeacherStuNoCommListModel.class, result);
                HHLog.i("chh", "comment result==" + result);
                // 100 is success, 101 is an error with a message, and -1 is a network failure;
                // other codes are ignored by the handler.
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

    private void getCommList() {
        // The page number is captured now because pageIndex may change before the response
        // arrives, for example when a refresh resets it to 1.
        final int page = pageIndex;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = UserDataManager.getIndexTeacherStuWorkNoCommList(getPageContext(), page + "");
                List<TeacherStuNoCommListModel> pageList = HHModelUtils.getModelList("code", "result", TeacherStuNoCommListModel.class, result);
                Message msg = getHandler().obtainMessage();
                msg.what = GET_NO_COMM_LIST;
                // arg1 tags the response with the page it was fetched for, and obj carries the
                // rows, so the worker shares no list field with the handler.
                msg.arg1 = page;
                msg.obj = pageList;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
        case GET_NO_COMM_LIST:
                // Responses for a page other than the current one are stale and dropped.
                if (msg.arg1 != pageIndex) {
                    break;
                }
                loading = false;
                tempList = (List<TeacherStuNoCommListModel>) msg.obj;
                // pageCount is set here on the handler side, and only from an accepted response; a
                // null list counts as zero rows.
                pageCount = tempList == null ? 0 : tempList.size();
                // On page 1 a failed fetch shows the failed state; on later pages it only toasts
                // and keeps the existing rows.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.FAILED);
                        return;
                    }
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                } else if (tempList.size() == 0) {
                    if (pageIndex == 1) {
                        getLoadViewManager().setLoaddingViewInfo(HHLoadState.NODATA, R.drawable.hh_loadding_no_data, getString(R.string.work_no_comm));
                        changeLoadState(HHLoadState.NODATA);
                        return;
                    }
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
                }else {
                    changeLoadState(HHLoadState.SUCCESS);
                    listView.onRefreshComplete();

                    // A short page ends the paging, so the footer is removed.
                    if (pageCount != 15 && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }

                    // Page 1 rebuilds list and adapter. The adapter gets false here, whereas the
                    // commented-works fragment passes true.
                    if (pageIndex == 1) {
                        if (pageCount == 15 && listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                        list = new ArrayList<TeacherStuNoCommListModel>();
                        list.addAll(tempList);
                        adapter = new IndexTeacherStuNoCommListAdapter(getPageContext(), list, false, this);
                        listView.setAdapter(adapter);
                    } else {
                        // Later pages append to the list built by page 1.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
            break;
        case COMMENT:
                switch (msg.arg1) {
                case -1:
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                    break;
                case 100:
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_su);
                    // Instead of changing the row in place, the whole list is reloaded from page
                    // 1.
                    onRefresh();
                    break;
                case 101:
                    HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                    break;
                default:
                    break;
                }
            break;
        default:
            break;
        }
    }

}
