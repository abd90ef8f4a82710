/*
 * Lists a group's members in an indexed list so that one can be chosen as the new group owner.
 * onPageLoad fetches the members on a new thread and posts GET_DATA, whose handler sorts the list
 * and builds the adapter from it. editGroupOwner sends the ownership change for an index into that
 * sorted list and posts UPDATE_OWNER with the response code. On code 100 the handler updates the
 * locally stored user type, notifies the chosen member and the group, and returns RESULT_OK to the
 * caller.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GroupMemberIndexListAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.imp.Indexables;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.view.HHGroupIndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMemberListIndexActivity extends HHBaseDataActivity implements AdapterView.OnItemClickListener {
    /**
     * Handler message codes: GET_DATA ends the member fetch, and UPDATE_OWNER ends the owner
     * change.
     */
    private final int GET_DATA = 0;
    private static final int UPDATE_OWNER = 1;
    private String group_id = "";
    /**
     * Members, in sorted order once GET_DATA has been handled. Worker threads assign it; the
     * handler and editGroupOwner read it by index.
     */
    private List<GroupMemberModel> list;
    private HHGroupIndexListView listView;
    /**
     * Assigned by the owner-change thread only for response code 101, before the message is
     * posted, so that the 101 branch can read it.
     */
    private ErrorModel errorModel;

    @Override
    public boolean initOnCreate() {

        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_index_list, null);
        listView = (HHGroupIndexListView) HHViewHelper.getViewByID(view, R.id.listview);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void onPageLoad() {
        setPageTitle(R.string.choose_new_group_owner);
        group_id = getIntent().getStringExtra("userId");
        getAreaPhoneList();
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
    }

    /**
     * Fetches the group's members on a new thread and hands over to the handler through GET_DATA.
     * A null parse result is shown as FAILED and an empty one as NODATA.
     */
    private void getAreaPhoneList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonresult = GroupDataManager.getGroupMember(getPageContext(), group_id);
                list = HHModelUtils.getModelList("code", "result", GroupMemberModel.class, jsonresult);
                getHandler().sendEmptyMessage(GET_DATA);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed for every message, which also closes the dialog that editGroupOwner opens.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_DATA:
                if (list == null) {
                    changeLoadState(HHLoadState.FAILED);
                } else if (list.size() == 0) {
                    changeLoadState(HHLoadState.NODATA);
                } else {
                    changeLoadState(HHLoadState.SUCCESS);
                    List<Indexables> indexlist = new ArrayList<Indexables>();
                    // Sorting fixes the order that both the adapter rows and later list.get(posi)
                    // lookups follow, so the two stay aligned.
                    Collections.sort(list);
                    for (Indexables model : list) {
                        indexlist.add(model);
                    }
                    listView.setAdapter(new GroupMemberIndexListAdapter(getPageContext(), indexlist));

                }
                break;
            case UPDATE_OWNER:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.update_su);
                        GroupDao groupDao = new GroupDao(getPageContext());
                        // The locally stored user type for this group becomes "9" once ownership
                        // is handed over.
                        groupDao.editUserType(group_id, "9");
                        // arg2 carries the chosen index. The new owner receives a
                        // GROUP_USERTYPE_CHANGE message with "1", and the group receives a text
                        // naming the new owner by nickname.
                        SendTransmittedMessage.sendMessage(list.get(msg.arg2).getUser_id(), group_id, getPageContext(), GetTransmittedMessage.Action.GROUP_USERTYPE_CHANGE, "1");
                        String newOwner = String.format(getString(R.string.new_owner), list.get(msg.arg2).getNickname());
                        SendTransmittedMessage.sendMessage(group_id, getPageContext(), newOwner);
                        // RESULT_OK lets GroupSettingActivity close in turn.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                errorModel.getMessage());
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Sends the ownership change for the member at index posi, using the group id from the
     * "userId" extra. A progress dialog stays up until the handler dismisses it. posi must be a
     * valid index into the sorted list.
     */
    public void editGroupOwner(final int posi) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.seting_group_owner, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonresult = GroupDataManager.editGroupOwner(getPageContext(),
                        getIntent().getStringExtra("userId"), list.get(posi).getUser_id());
                int code = JsonParse.getResponceCode(jsonresult);
                HHLog.i("chh", "result ===" + jsonresult);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(jsonresult);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = UPDATE_OWNER;
                msg.arg1 = code;
                // posi travels in arg2 so that the handler can look up and name the new owner.
                msg.arg2 = posi;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
