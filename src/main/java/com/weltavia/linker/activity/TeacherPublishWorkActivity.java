/*
 * Lets a teacher record one audio clip and publish it as work. The RecordButton callback puts the
 * clip into `list` and the `model` field, and the adapter shows it. A row click through
 * `adapterViewClick` removes it, and the tip layout and list swap visibility to match. Tapping the
 * top-bar publish area runs `publishWork`, which calls the server on a worker thread and posts a
 * `PUBLISH_WORK` message carrying the response code. `processHandlerMsg` then dismisses the
 * progress dialog, shows a toast and closes the screen on success. The worker thread writes
 * `errorModel` and the handler side reads it.
 */
package com.weltavia.linker.activity;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.TeacherPublishWorkListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.TeacherPublishWorkListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.view.RecordButton;

import java.util.ArrayList;
import java.util.List;

public class TeacherPublishWorkActivity extends HHBaseActivity implements View.OnClickListener, AdapterViewClickListener {

    /**
     * Value of `Message.what` that marks a publish result, so `processHandlerMsg` can tell it from
     * other handler messages.
     */
    private static final int PUBLISH_WORK = 1;

    private ListView listView;

    private LinearLayout tipLayout;

    private RecordButton startRecordButton;

    private List<TeacherPublishWorkListModel> list;

    private TeacherPublishWorkListAdapter adapter;
    /**
     * The most recent recording; `publishWork` sends this clip's duration and path rather than
     * reading from `list`, so only the emptiness check on `list` keeps a removed clip from being
     * sent.
     */
    private TeacherPublishWorkListModel model;

    /**
     * Set on the worker thread only when the server answers with code 101, and read in
     * `processHandlerMsg` for that same code.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_teacher_publish_work, null);
        tipLayout = ((LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_tip));
        listView = ((ListView) HHViewHelper.getViewByID(view, R.id.lv_publish_work));
        startRecordButton = ((RecordButton) HHViewHelper.getViewByID(view, R.id.rb_start_record));
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.publish_work);
        // The cast assumes the default top-bar manager; its "more" area becomes the publish
        // button, and `onClick` only publishes when the clicked view's id is
        // `R.id.hh_ll_top_more`.
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        manager.getMoreTextView().setText(R.string.publish);
        manager.getMoreTextView().setTextColor(Color.WHITE);
        manager.getMoreLayout().setOnClickListener(this);

        // The adapter holds this same list instance, so every change below is followed by
        // `notifyDataSetChanged` to refresh the rows.
        list = new ArrayList<TeacherPublishWorkListModel>();
        adapter = new TeacherPublishWorkListAdapter(getPageContext(), list, this);
        listView.setAdapter(adapter);
        startRecordButton.setText(R.string.start_record);

    }

    @Override
    public void initListeners() {
        startRecordButton.setOnClickListener(this);
        startRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String audioPath, int time) {
                model = new TeacherPublishWorkListModel(time, audioPath);
                // Clearing before adding keeps at most one clip: recording a 12 s clip and then an
                // 8 s clip leaves only the 8 s one listed and in `model`.
                list.clear();
                list.add(0, model);
                adapter.notifyDataSetChanged();

                // Shows the empty-state tip when nothing is recorded and the list otherwise; after
                // a recording the list always holds one entry, so the list is shown.
                if (list == null || list.size() == 0) {
                    tipLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    public void adapterViewClick(int position, View view) {
        // `position` comes from the adapter's row; removing the single clip empties the list,
        // which brings the tip layout back.
        list.remove(position);
        adapter.notifyDataSetChanged();

        if (list == null || list.size() == 0) {
            tipLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void publishWork() {
        // With nothing recorded the user gets a toast asking for content and no request is made.
        if (list == null || list.size() == 0) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_work_content);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.publishing);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the UI thread and sends the recorded duration and local audio path
                    // from `model`.
                    String result = UserDataManager.publishTeacherStuWork(getPageContext(),
                            model.getAudio_ime(), model.getAudio());
                    HHLog.i("chh", "publish result==" + result);
                    // `processHandlerMsg` handles -1 as a network error, 100 as success and 101 as
                    // a server error; any other code only dismisses the dialog.
                    int code = JsonParse.getResponceCode(result);
                    // 101: server reported an error
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }

                    // The result goes back through the handler so the toasts and `finish()` run in
                    // `processHandlerMsg` rather than on this worker thread; `arg1` carries the
                    // code.
                    Message msg = getNewHandlerMessage();
                    msg.what = PUBLISH_WORK;
                    msg.arg1 = code;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed before the switch, so the dialog closes for every message, whatever its code.
        HHTipUtils.getInstance().dismissProgressDialog();

        switch (msg.what) {
            case PUBLISH_WORK:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.publish_su);
                        // Closes the screen only after a successful publish; on errors the user
                        // stays and can retry.
                        finish();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hh_ll_top_more:
                publishWork();
                break;

            default:
                break;
        }
    }

}
