/*
 * Lists the current user's own homework, loading 15 per page through the base list activity and
 * reloading on every resume. Each row gets a red swipe delete item, which asks for confirmation
 * before calling the server. The result is posted to the page handler, and the row is removed
 * there on success. Tapping a row builds an answer model from the row, with the logged-in user as
 * its author, and opens the comment page. Any voice playback is stopped when the page pauses or is
 * destroyed.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.swipe.SwipeMenu;
import com.weltavia.baseui.swipe.SwipeMenuCreator;
import com.weltavia.baseui.swipe.SwipeMenuItem;
import com.weltavia.baseui.swipe.SwipeRefreshListView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.StuMyWorkListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.StuMyWorklistModel;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

/**
 * @des 我的作业列表
 */
public class StuMyWorkListActivity extends HHBaseListViewActivity<StuMyWorklistModel> {
    private StuMyWorkListAdapter adapter;
    /**
     * Replaced by every page load, so it holds only the last page fetched, not the full list the
     * base class shows.
     */
    private List<StuMyWorklistModel> list;
    /**
     * Value for Message.what that marks a finished delete request.
     */
    private static final int DEL_WORK = 1;
    private ErrorModel errorModel;
    public String playMsgId = "";

    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.my_work);
    }

    /**
     * 初始化相关数据
     */
    @Override
    public void initValues() {
        super.initValues();
        // A divider height of 0 removes the lines between rows.
        getPageListView().setDividerHeight(0);
        // Every row gets the same single delete item, 90 dp wide, with white 18-size text on the
        // red background.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public boolean create(SwipeMenu menu, int posi) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getPageContext());
                deleteItem.setBackground(R.color.common_red_text);
                deleteItem.setWidth(HHDensityUtils.dip2px(getPageContext(), 90));
                deleteItem.setTitle(R.string.del);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
                return true;
            }
        };
        getPageListView().setMenuCreator(creator);
    }

    /**
     * 初始化相关监听
     */
    @Override
    public void initListeners() {
        super.initListeners();
        // Each row has only one menu item, so any menu click means delete and the index is not
        // checked.
        getPageListView().setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                showDeleteDialog(position);
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on the comment page after the user comes
        // back.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped on pause as well as on destroy, so audio does not continue behind
        // another page.
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    protected List getListDataInThread(int pageIndex) {
        Class<StuMyWorklistModel> modelClass = StuMyWorklistModel.class;
        // The stored user id and the page index, as a string, select which page of this user's
        // homework is returned.
        String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        String result = UserDataManager.getStuMyWorkList(getPageContext(), id, "" + pageIndex);
        list = HHModelUtils.getModelList(
                "code", "result",
                modelClass, result);
        HHLog.i("chh", "result ==" + result);
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<StuMyWorklistModel> list) {
        adapter = new StuMyWorkListAdapter(getPageContext(), list);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are offset out in the same way as other lists. For example, with 1 header,
        // position 3 maps to item 2; header and footer taps are ignored.
        if (position >= getPageListView().getHeaderViewsCount()
                && position <= getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount()) {
            position = position - getPageListView().getHeaderViewsCount();
            StuMyWorklistModel stuModel = getPageDataList().get(position);
            // The comment page takes an answer model, so one is built here by copying the row's
            // fields.
            WjhAnswerModel model = new WjhAnswerModel();
            WjhAnswerFromModel fromModel = new WjhAnswerFromModel();
            model.setId(stuModel.getId());
            model.setAudio(stuModel.getAudio());
            model.setAudio_time(stuModel.getAudio_time());
            model.setComment_num(stuModel.getComment_num());
            model.setStar_num(stuModel.getStar_num());
            model.setCreate_at(stuModel.getCreate_at());
            model.setIs_teacher(stuModel.getIs_teacher());
            model.setTeacher_comment_num(stuModel.getTeacher_comment_num());
            model.setStudent_comment_num(stuModel.getStudent_comment_num());
            // The author fields come from the stored login info, because every row on this page is
            // the current user's own work.
            fromModel.setNickname(UserInfoUtils.getUserInfo(getPageContext(), "nickname"));
            fromModel.setAvatar(UserInfoUtils.getUserInfo(getPageContext(), "avatar"));
            fromModel.setUser_id(UserInfoUtils.getUserInfo(getPageContext(), "id"));
            model.setFrom(fromModel);
            Intent intent = new Intent(getPageContext(), WjhCommentActivity.class);
            // The same id and teacher flag are also sent as separate extras, along with the
            // header-free row position.
            intent.putExtra("id", stuModel.getId());
            intent.putExtra("isTeacher", stuModel.getIs_teacher());
            intent.putExtra("answerModel", model);
            intent.putExtra("posi", position);
            startActivity(intent);
        }
    }

    private void showDeleteDialog(final int posi) {
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.make_delete),
                new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        // The delete runs first; the dialog closes right after, without waiting
                        // for the result.
                        delWork(posi);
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
     * 删除作业
     *
     * @param posi
     */
    private void delWork(final int posi) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.deling);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The work id is looked up by position when the thread runs, not when the dialog
                // was confirmed.
                String result = UserDataManager.delStuWork(getPageContext(), getPageDataList().get(posi).getId());
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                // The row index goes in arg2 so the handler can remove that row once the server
                // confirms.
                Message msg = getHandler().obtainMessage();
                msg.what = DEL_WORK;
                msg.arg1 = code;
                msg.arg2 = posi;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Dismissed before the switch, so the progress dialog closes for every message.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case DEL_WORK:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.del_su);
                        // On code 100 the row is removed locally. If no rows remain, the page
                        // shows the no-data state instead of refreshing the adapter.
                        getPageDataList().remove(msg.arg2);
                        int size = getPageDataList().size();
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
