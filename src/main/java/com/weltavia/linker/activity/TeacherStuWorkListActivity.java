/*
 * Lists the current user's student-work entries in a paged, swipe-to-refresh list built on
 * `HHBaseListViewActivity`, 15 per page. The base class calls `getListDataInThread` for each page
 * and `instanceAdapter` to bind rows. Tapping a row opens the comment-list screen with that
 * entry's id, and the top-bar publish button opens the publish screen. Swiping shows a delete
 * item, which opens a confirm dialog. Confirming runs `delWork` on a worker thread, and
 * `processHandlerMsg` removes the row on success or shows an error toast. `onResume` refreshes the
 * list each time the screen returns.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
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
import com.weltavia.linker.adapter.TeacherStuWorkListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.TeacherStuWorkListModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

public class TeacherStuWorkListActivity extends HHBaseListViewActivity<TeacherStuWorkListModel> implements View.OnClickListener,
        AdapterViewClickListener {

    /**
     * Value of `Message.what` for a delete result; `processHandlerMsg` also passes every message
     * to the base class first.
     */
    private static final int DEL_WORK = 1;

    private TeacherStuWorkListAdapter adapter;

    /**
     * Written on the delete worker thread when the code is 101, and read by the handler for that
     * code.
     */
    private ErrorModel errorModel;

    /**
     * Holds only the last page fetched; each call to `getListDataInThread` replaces it.
     */
    private List<TeacherStuWorkListModel> list;

    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.student_work);
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        TextView moreTextView = manager.getMoreTextView();
        moreTextView.setText(R.string.publish);
        moreTextView.setTextColor(Color.WHITE);
        manager.getMoreLayout().setOnClickListener(this);
    }

    @Override
    protected List<TeacherStuWorkListModel> getListDataInThread(int pageIndex) {
        // The user's stored "id" selects whose work to fetch, and the page index is sent as a
        // decimal string.
        String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        String result = UserDataManager.getTeacherStuWorkList(getPageContext(), id, pageIndex + "");
        // Parses the response into models using its "code" and "result" keys.
        list = HHModelUtils.getModelList("code", "result", TeacherStuWorkListModel.class, result);
        HHLog.i("chh", "result ==" + result);
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<TeacherStuWorkListModel> list) {
        adapter = new TeacherStuWorkListAdapter(getPageContext(), list, this);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        // Page size used by the base class for paging.
        return 15;
    }

    @Override
    public void initValues() {
        super.initValues();

        // Every row gets the same single delete item: a red background, 90 dp converted to pixels,
        // and white 18-size title text.
        getPageListView().setMenuCreator(new SwipeMenuCreator() {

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
        });

        getPageListView().setBackgroundResource(R.color.background);
        // A divider height of 0 removes the lines between rows.
        getPageListView().setDividerHeight(0);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        getPageListView().setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                showDeleteDialog(position);
                // Only opens the confirm dialog; the row is removed later, in `processHandlerMsg`,
                // after the server confirms.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so work published from the publish screen appears on return.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped on both pause and destroy, so audio does not keep playing after the
        // screen is left.
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, so only positions that map to a data row pass: with 1
        // header and 3 items, positions 1 to 3 pass and become indices 0 to 2, while position 0
        // (the header) and position 4 are ignored.
        if (position >= getPageListView().getHeaderViewsCount()
                && position <= (getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount())) {
            int posi = position - getPageListView().getHeaderViewsCount();
            Intent intent = new Intent(getPageContext(), TeacherStuWorkCommListActivity.class);
            intent.putExtra("id", getPageDataList().get(posi).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the publish screen whichever registered view was clicked; here that is the top-bar
        // "more" layout.
        Intent intent = new Intent(getPageContext(), TeacherPublishWorkActivity.class);
        startActivity(intent);
    }

    @Override
    public void adapterViewClick(int position, View view) {
    }

    /**
     * The first listener deletes and then dismisses the dialog, and the second only dismisses it.
     */
    private void showDeleteDialog(final int posi) {
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.make_delete),
                new OnOptionDialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View view) {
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

    private void delWork(final int posi) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.deling);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Reads the entry id from the page data list on the worker thread at index `posi`,
                // which is the swipe position passed in.
                String result = UserDataManager.delTeacherStuWork(getPageContext(), getPageDataList().get(posi).getId());
                int code = JsonParse.getResponceCode(result);
                // 101: server reported an error
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }

                Message msg = getHandler().obtainMessage();
                msg.what = DEL_WORK;
                msg.arg1 = code;
                // The index travels in `arg2` so the handler removes the same row it deleted on
                // the server.
                msg.arg2 = posi;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);

        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case DEL_WORK:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.del_su);
                        // `arg2` is an int, so this removes by index; the row is dropped locally
                        // without a refetch, and the screen switches to the no-data state once the
                        // last row is gone.
                        getPageDataList().remove(msg.arg2);
                        int size = getPageDataList().size();
                        if (size > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            changeLoadState(HHLoadState.NODATA);
                        }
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
