/*
 * Lists the teachers the student has collected, loading 15 per page through the base list activity
 * and reloading on every resume. Tapping a row opens that teacher's detail page. The adapter
 * reports a separate click back through adapterViewClick, which asks for confirmation and then
 * cancels the collection on a worker thread. Worker threads post their outcome to the page handler
 * as a message: what gives the action, arg1 the response code and arg2 the row. processHandlerMsg
 * then updates the list on the main thread. errorModel carries the server's error message from the
 * worker thread to the handler.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.StuCollectTeacherListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.StuCollectTeacherListModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

/**
 * @des 学生收藏教师列表
 */
public class StuCollectTeacherListActivity extends HHBaseListViewActivity<StuCollectTeacherListModel> implements AdapterViewClickListener {
    private StuCollectTeacherListAdapter adapter;
    /**
     * Values for Message.what, so processHandlerMsg can tell which background action finished.
     */
    private static final int IS_NOTIFY_ONLINE = 1;
    private static final int CANCLE_COLLECT = 2;
    /**
     * Written by worker threads only when the code is 101, and read by the handler only in its 101
     * branches.
     */
    private ErrorModel errorModel;

    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.my_teacher);
    }

    /**
     * 初始化相关数据
     */
    @Override
    public void initValues() {
        super.initValues();
    }

    /**
     * 初始化相关监听事件
     */
    @Override
    public void initListeners() {
        super.initListeners();
        getPageListView().setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume brings the list up to date after the user comes back from a
        // teacher's detail page.
        onRefresh();
    }

    @Override
    protected List<StuCollectTeacherListModel> getListDataInThread(int pageIndex) {
        Class<StuCollectTeacherListModel> modelClass = StuCollectTeacherListModel.class;
        String result = UserDataManager.getStuCollectTeacherList(getPageContext(), "" + pageIndex);
        List<StuCollectTeacherListModel> list = HHModelUtils.getModelList(
                "code", "result",
                modelClass, result);
        HHLog.i("chh", "result ==" + result);
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<StuCollectTeacherListModel> list) {
        // Passing this activity as the listener routes the adapter's button clicks to
        // adapterViewClick.
        adapter = new StuCollectTeacherListAdapter(getPageContext(), list, this);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are offset out. For example, with 1 header and 3 items, positions 1 to 3 map
        // to items 0 to 2; position 0 and anything past the last item are ignored.
        if (position >= getPageListView().getHeaderViewsCount()
                && position <= getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount()) {
            position = position - getPageListView().getHeaderViewsCount();
            Intent intent = new Intent(getPageContext(), WjhTeacherDetailsActivity.class);
            intent.putExtra("id", getPageDataList().get(position).getTeacher_id());
            intent.putExtra("name", getPageDataList().get(position).getNickname());
            startActivity(intent);
        }
    }

    /**
     * Called by the adapter with the row position, already free of the header offset, when its
     * cancel control is pressed.
     */
    @Override
    public void adapterViewClick(int position, View view) {
        // 取消收藏
        showDeleteDialog(position);
    }

    private void showDeleteDialog(final int posi) {
        // The first listener confirms and runs the cancel request; the second only closes the
        // dialog.
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.make_delete),
                new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        cancleCollect(posi);
                        dialog.dismiss();
                    }
                }, new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * 取消收藏
     *
     * @param posi
     */
    private void cancleCollect(final int posi) {
        // A teacher id that cannot be read as a number becomes 0 and is still sent.
        final int teacherId = WjhTypeChangeUtils.getInt(getPageDataList().get(posi).getTeacher_id(), 0);
        // The progress dialog shown here is dismissed in processHandlerMsg, whatever the outcome.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.deling);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = WjhDataManager.cancelCollectTeacher(getPageContext(), teacherId);
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                // The row index goes in arg2 so the handler can remove the right row once the
                // server confirms.
                Message msg = getHandler().obtainMessage();
                msg.what = CANCLE_COLLECT;
                msg.arg1 = code;
                msg.arg2 = posi;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * 设置接收在线提问
     *
     * @param posi
     */
    private void isNotifyOnline(final int posi) {
        final int teacherId = WjhTypeChangeUtils.getInt(getPageDataList().get(posi).getTeacher_id(), 0);
        // Toggles the stored flag: it sends 0 when is_notice is "1", and 1 for any other value,
        // including null.
        final int isNotify = !"1".equals(getPageDataList().get(posi).getIs_notice()) ? 1 : 0;
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.setting_notify);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.isNotifyOnline(getPageContext(), teacherId, isNotify);
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = IS_NOTIFY_ONLINE;
                msg.arg1 = code;
                msg.arg2 = posi;
                getHandler().sendMessage(msg);
            }
        }).start();

    }

    private void changeState(int position) {
    }

    /**
     * 信息显示
     *
     * @param msg
     */
    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Dismissed before the switch, so the progress dialog closes for every message, including
        // unknown codes.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case IS_NOTIFY_ONLINE:
                switch (msg.arg1) {
                    // -1 is treated as a network failure.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.set_su);
                        // The local flag is flipped only after the server reports success, so the
                        // row matches the value that was sent.
                        if ("1".equals(getPageDataList().get(msg.arg2).getIs_notice())) {
                            getPageDataList().get(msg.arg2).setIs_notice("0");
                        } else {
                            getPageDataList().get(msg.arg2).setIs_notice("1");
                        }
                        changeState(msg.arg2);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case CANCLE_COLLECT:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.del_su);
                        // Removes the row at the position captured when the dialog was confirmed.
                        getPageDataList().remove(msg.arg2);
                        int size = getPageDataList().size();
                        // When the last row is removed, the page switches to the no-data state
                        // instead of showing an empty list.
                        if (size > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            changeLoadState(HHLoadState.NODATA);
                        }
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
        }
    }
}
