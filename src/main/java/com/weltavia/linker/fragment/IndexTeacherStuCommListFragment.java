/*
 * Lists works that already have comments, in pages of 15, and lets the user add a recorded voice
 * comment to a row. Each network call runs on a new Thread, stores its result in a field
 * (tempList, pageCount, model or errorModel), then posts a Message whose what picks the branch in
 * processHandlerMsg. processHandlerMsg reads those fields back, rebuilds or extends list and
 * adapter, and shows toasts. pageIndex is shared by every loader: refresh, resume and becoming
 * visible reset it to 1, which rebuilds the list, while scrolling to the end raises it, which
 * appends.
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
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.ShowPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class IndexTeacherStuCommListFragment extends HHBaseDataFragment implements HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener,
        RecordButtonClickListener{

    private HHRefreshListView listView;
    private IndexTeacherStuNoCommListAdapter adapter;
    private List<TeacherStuNoCommListModel> list;
    private List<TeacherStuNoCommListModel> tempList;
    /**
     * The 1-based page the next getCommList call fetches; the worker thread reads it when it runs,
     * not when it is started.
     */
    private int pageIndex = 1;
    /**
     * Size of the last fetched page. Only a value of exactly 15 counts as a full page, which
     * allows a next-page load and keeps the footer attached.
     */
    private int pageCount = 0;
    /**
     * Number of data rows up to and including the last visible one, set in onScroll and compared
     * with adapter.getCount() to detect the end of the list.
     */
    private int visibleCount = 0;
    private View footerView;
    /**
     * Values for Message.what, one for each kind of background call.
     */
    private static final int GET_COMM_LIST = 0;
    private static final int COMMENT = 1;
    private static final int DEL_COMMENT = 2;
    /**
     * Parsed body of the last comment response; processHandlerMsg reads its audio and audio time
     * when the comment succeeds.
     */
    private TeacherStuNoCommListModel model;
    private ShowPopupWindow showPopupWindow;
    /**
     * Set only when a response code is 101; processHandlerMsg shows its message for that code.
     */
    private ErrorModel errorModel;
    private View view;

    @Override
    public boolean initOnCreate() {
        getBaseTopLayout().setVisibility(View.GONE);
        return false;
    }

    @Override
    public View initView() {

        view = View.inflate(getPageContext(), R.layout.fragment_teacher_stu_work_comm_list, null);
        listView = (HHRefreshListView) HHViewHelper.getViewByID(view, R.id.listView);
        // Inflated once and reused; processHandlerMsg attaches it only after a full first page and
        // detaches it after a short page.
        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void onPageLoad() {
        // pageIndex still has its initial value of 1 here, so this is a first-page load.
        getCommList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refetches from page 1, so the list is rebuilt rather than appended to.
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
        if (isVisibleToUser) {
            pageIndex = 1;
            getCommList();
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page when a full page was loaded and the list rests at its end
        if (pageCount == 15 && visibleCount == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Zeroing pageCount stops this condition from firing again until the next response
            // sets pageCount again.
            pageCount = 0;
            pageIndex++;
            getCommList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // Excludes header and footer rows so the value is comparable with the adapter count.
        // Example: one header, one footer, firstVisibleItem 6 and 11 visible items give 6 + 11 - 1
        // - 1 = 15, which equals an adapter holding 15 rows.
        visibleCount = firstVisibleItem + visibleItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1; processHandlerMsg calls onRefreshComplete once the
        // rows arrive.
        pageIndex = 1;
        getCommList();
    }

    @Override
    public void onRecordButtonClick(String audioPath, int time, int position, View view) {
        // position is used as an index into list, so the adapter must report row indexes of its
        // own data.
        comment(position, audioPath, time);
    }

    /**
     * Deletes the reply of row posi on a worker thread and reports the result with a DEL_COMMENT
     * message.
     */
    private void delComment(final int posi) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.deleting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // posi must be a valid index into list. On success the handler removes that row.
                String result = UserDataManager.delComment(getPageContext(), list.get(posi).getReplay_id());
                HHLog.i("chh", "del result==" + result);
                // processHandlerMsg treats 100 as success, 101 as an error carrying a message, and
                // -1 as a network failure; any other code is ignored.
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = DEL_COMMENT;
                msg.arg1 = code;
                // arg2 carries the row index, so the handler knows which row to remove.
                msg.arg2 = posi;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    private void comment(final int posi, final String audio, final int audioTime) {
        // Row data is read on the calling thread before the worker starts, and captured as finals
        // for it: the row's id is the target, and its author's user id is the parent.
        final String to = list.get(posi).getId();
        final String parentId = list.get(posi).getFrom().getUser_id();
        final String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.commenting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = UserDataManager.comment(getPageContext(), parentId, to, isTeacher, audio, audioTime + "");
                // Written from the worker thread; only the code-100 branch of processHandlerMsg
                // reads it.
                model = HHModelUtils.getModel("code", "result", TeacherStuNoCommListModel.class, result);
                HHLog.i("chh", "comment result==" + result);
                if (model != null) {
                    HHLog.i("chh", "audio=" + model.getAudio() + "time=" + model.getAudio_time() + "num=" + model.getComment_num());
                }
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
     * Fetches page pageIndex, stores the rows in tempList and pageCount, then posts GET_COMM_LIST.
     */
    private void getCommList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = UserDataManager.getIndexTeacherStuWorkCommList(getPageContext(), pageIndex + "");
                tempList = HHModelUtils.getModelList("code", "result", TeacherStuNoCommListModel.class, result);
                HHLog.i("chh", "result==" + result);
                // A null list counts as zero rows, so a failed fetch never enables the next-page
                // load.
                pageCount = tempList == null ? 0 : tempList.size();
                Message msg = getHandler().obtainMessage();
                msg.what = GET_COMM_LIST;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs for every message, including list loads, and closes the dialog opened by comment or
        // delComment.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
        case GET_COMM_LIST:
                // null means the fetch or the parse failed. On page 1 this shows the failed state;
                // on later pages it only toasts and keeps the rows already shown.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.FAILED);
                        return;
                    }
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                } else if (tempList.size() == 0) {
                    if (pageIndex == 1) {
                        getLoadViewManager().setLoaddingViewInfo(HHLoadState.NODATA, R.drawable.hh_loadding_no_data, getString(R.string.work_already_comm));
                        changeLoadState(HHLoadState.NODATA);
                        return;
                    }
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
                }else {
                    changeLoadState(HHLoadState.SUCCESS);
                    listView.onRefreshComplete();

                    // A short page means there are no more pages, so the footer is taken away.
                    if (pageCount != 15 && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }

                    // Page 1 replaces both list and adapter, so any earlier rows are dropped. The
                    // true flag is what differs from the uncommented-works fragment.
                    if (pageIndex == 1) {
                        if (pageCount == 15 && listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                        list = new ArrayList<TeacherStuNoCommListModel>();
                        list.addAll(tempList);
                        adapter = new IndexTeacherStuNoCommListAdapter(getPageContext(), list, true, this);
                        listView.setAdapter(adapter);
                    } else {
                        // Later pages append to the existing list, so list and adapter must
                        // already exist from a page-1 load.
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
                    // Counts arrive as strings; anything unparseable counts as 0.
                    int commNum = WjhTypeChangeUtils.getInt(list.get(msg.arg2).getComment_num(), 0);
                    int teacherCommNum = WjhTypeChangeUtils.getInt(list.get(msg.arg2).getTeacher_comment_num(), 0);
                    int stuCommNum = WjhTypeChangeUtils.getInt(list.get(msg.arg2).getStudent_comment_num(), 0);
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_su);
                    HHLog.i("chh", "audio=" + model.getAudio() + "time=" + model.getAudio_time() + "num=" + model.getComment_num());
                    // The counts are updated locally instead of reloading. Example: a comment_num
                    // of "3" becomes "4".
                    list.get(msg.arg2).setComment_num((commNum + 1) + "");
                    // Only an is_teacher value of "1" raises the teacher counter; any other value
                    // raises the student counter.
                    if ("1".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"))) {
                        list.get(msg.arg2).setTeacher_comment_num((teacherCommNum + 1) + "");
                    } else {
                        list.get(msg.arg2).setStudent_comment_num((stuCommNum + 1) + "");
                    }
                    // The row's reply audio and duration are replaced with those of the comment
                    // just posted, taken from the parsed response.
                    list.get(msg.arg2).setReplay(model.getAudio());
                    list.get(msg.arg2).setReplay_audio_time(model.getAudio_time());
                    adapter.notifyDataSetChanged();
                    break;
                case 101:
                    HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                    break;
                default:
                    break;
                }
            break;
        case DEL_COMMENT:
                switch (msg.arg1) {
                case -1:
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                    break;
                case 100:
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.del_su);
                    // Removes the row by the index captured when the delete started, so list must
                    // not have been rebuilt since.
                    list.remove(msg.arg2);
                    adapter.notifyDataSetChanged();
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
