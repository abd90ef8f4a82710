/*
 * Shows a group's introduction and category and lets the user change either one. onPageLoad reads
 * the group's id from the "userId" extra and fetches the category list on a worker thread, passing
 * along the locally stored category id. When the reply arrives, processHandlerMsg sets the page's
 * load state and shows the matching category name. A new introduction comes back from
 * GroupEditDataActivity and is shown, saved locally and sent through SendTransmittedMessage
 * straight away. A new category comes back from GroupClassListActivity, goes to the server first,
 * and is saved and sent the same way only when the server reports success.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupClassListModel;
import com.weltavia.linker.utils.JsonParse;

import java.util.List;

/**
 * 群详细资料
 *
 */
public class GroupDataActivity extends HHBaseDataActivity implements View.OnClickListener {
    private TextView introduceTextView;
    private TextView clazzTextView;
    private final int GROUP_EDIT_INTRODUCE = 10;//群介绍返回标识
    private final int GROUP_EDIT_CLAZZ = 11;//群分类返回标识
    /**
     * These two message ids only need to differ from each other. The request codes 10 and 11
     * arrive through onActivityResult, not the handler.
     */
    private final int EDIT_GROUP_CLAZZ = 0x01;//群编辑分类接口标识
    private final int GET_GROUP_CLAZZ = 0x02;//获取群分类列表接口标识
    /**
     * 错误返回的model
     */
    private ErrorModel errorModel;
    /**
     * Group id from the "userId" extra, set in onPageLoad. It keys every GroupDao read and write,
     * both server calls and the transmitted messages.
     */
    private String em_group_id = "";
    private GroupDao groupDao;
    /**
     * 群分类列表
     */
    private List<GroupClassListModel> list;

    @Override
    public boolean initOnCreate() {
        groupDao = new GroupDao(getPageContext());
        return false;
    }

    @Override
    public void onPageLoad() {
        setPageTitle(R.string.group_data);
        em_group_id = getIntent().getStringExtra("userId");
        // The locally stored category id is passed along so the handler can find its display name
        // in the fetched list.
        getGroupClazz(groupDao.getGroupClazz(em_group_id));
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_data, null);
        introduceTextView = HHViewHelper.getViewByID(view, R.id.tv_group_data_introduce);
        clazzTextView = HHViewHelper.getViewByID(view, R.id.tv_group_data_clazz);
        return view;
    }

    @Override
    public void initValues() {
        String loca_introduce = groupDao.getGroupIntroduce(em_group_id);//获取本地群简介
        // An empty or missing local introduction is replaced by the group_no_introduce text. That
        // text is also what GroupEditDataActivity receives as "introduce" when the row is tapped,
        // because the extra is read from this view.
        if (TextUtils.isEmpty(loca_introduce)) {
            loca_introduce = getString(R.string.group_no_introduce);
        }
        introduceTextView.setText(loca_introduce);
        // The first category name shown comes from the "clazz" extra. The GET_GROUP_CLAZZ reply
        // may then replace it with the name that matches the local id.
        clazzTextView.setText(getIntent().getStringExtra("clazz"));
    }

    @Override
    public void initListeners() {
        introduceTextView.setOnClickListener(this);
        clazzTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs for both message kinds. getGroupClazz shows no progress dialog of its own; only
        // editGroupClazz does.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case EDIT_GROUP_CLAZZ:
                switch (msg.arg1) {//判断错误码
                    case -1://网络错误
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);

                        // msg.obj carries the newly chosen id. Its name is looked up in list,
                        // which getGroupClazz filled at page load. If no entry matches, the label
                        // keeps its old text, but the id is still saved and sent.
                        String clazz_id = msg.obj + "";
                        for (GroupClassListModel model : list) {
                            if (clazz_id.equals(model.getId())) {
                                clazzTextView.setText(model.getName());
                                break;
                            }
                        }
                        // Only after the server reports success is the new id stored in GroupDao
                        // and sent under GROUP_CATEGORY.
                        groupDao.editGroupClazz(em_group_id, msg.obj + "");
                        SendTransmittedMessage.sendMessage(em_group_id, getPageContext(), GetTransmittedMessage.Action.GROUP_CATEGORY, msg.obj + "");
                        break;
                    case 101://错误
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case GET_GROUP_CLAZZ:
                switch (msg.arg1) {//判断错误码
                    case -1://网络错误
                        // The category-list reply sets the page's load state: -1 gives FAILED, 100
                        // gives SUCCESS and 101 gives NODATA.
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);

                        // Here msg.obj is the locally stored id. For example, a local id "3" shows
                        // the name of the list entry whose getId() equals "3".
                        String clazz_id = msg.obj + "";
                        for (GroupClassListModel model : list) {
                            if (clazz_id.equals(model.getId())) {
                                clazzTextView.setText(model.getName());
                                break;
                            }
                        }
                        break;
                    case 101://错误
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without RESULT_OK changes nothing; data is read only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /*群简介返回*/
                case GROUP_EDIT_INTRODUCE:
                    // The introduction needs no server request here: it is shown, saved with
                    // editGroupDes, then sent under GROUP_DESCRIPTION.
                    introduceTextView.setText(data.getStringExtra("introduce"));
                    groupDao.editGroupDes(em_group_id, data.getStringExtra("introduce"));
                    SendTransmittedMessage.sendMessage(em_group_id, getPageContext(), GetTransmittedMessage.Action.GROUP_DESCRIPTION, data.getStringExtra("introduce"));
                    break;
                /*群分类返回*/
                case GROUP_EDIT_CLAZZ:
                    // The "category" extra returned by GroupClassListActivity is the new class id,
                    // not its name.
                    editGroupClazz(data.getStringExtra("category"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built and its target is chosen by the tapped row; clicks on any other view
        // start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            /*群介绍*/
            case R.id.tv_group_data_introduce:
                intent.setClass(getPageContext(), GroupEditDataActivity.class);
                intent.putExtra("userId", em_group_id);
                intent.putExtra("introduce", introduceTextView.getText().toString());
                startActivityForResult(intent, GROUP_EDIT_INTRODUCE);
                break;
            /*群分类*/
            case R.id.tv_group_data_clazz:
                intent.setClass(getPageContext(), GroupClassListActivity.class);
                intent.putExtra("forResult", true);
                startActivityForResult(intent, GROUP_EDIT_CLAZZ);
                break;
        }
    }

    /**
     * 修改群分类,发送接口请求返回
     *
     * @param category 新的群分类id
     */
    private void editGroupClazz(final String category) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.editing_group_clazz, false);//提示
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. The requested id travels in msg.obj, so the handler
                // knows which category to show and save without a shared field.
                String result = GroupDataManager.editGroupClazz(getPageContext(), em_group_id, category);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                // errorModel is parsed only for code 101, the only code whose handler branch reads
                // it.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = EDIT_GROUP_CLAZZ;
                msg.arg1 = code;
                msg.obj = category;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取群分类列表,发送接口请求返回
     *
     * @param category 本地保存的群分类id
     */
    private void getGroupClazz(final String category) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.getGroupClassList(getPageContext());
                // list is assigned on this worker thread before the message is posted, so the
                // handler's lookups for either message kind see the fetched entries.
                list = HHModelUtils.getModelList("code", "result", GroupClassListModel.class, result);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = GET_GROUP_CLAZZ;
                msg.arg1 = code;
                msg.obj = category;
                getHandler().sendMessage(msg);
            }
        }).start();
    }
}
