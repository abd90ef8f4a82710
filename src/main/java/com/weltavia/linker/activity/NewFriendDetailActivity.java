/*
 * Shows a friend or group-join request and lets the user accept it, toggle blocking the requester,
 * or open the complaint screen. The requester comes from the base class via getData(), and the
 * InviteMessage in the "model" extra picks the path: with no group id, acceptance calls the
 * add-friend API; otherwise it adds the applicant to that group. Worker threads post ADD_FRIEND or
 * BLOCK_FRIEND with the server code to processHandlerMsg. There, success marks the local invite
 * AGREED, returns isAgree to the caller, or updates the local block table. option_mark mirrors the
 * block state and changes only after the server answers 100.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.data.FriendsDataManager;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.db.ShieldDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.ShiledModel;
import com.weltavia.linker.model.UserInfoModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

/**
 * 新的朋友申请详情
 */
public class NewFriendDetailActivity extends BaseUserInfoActivity implements View.OnClickListener{

    private TextView agreeTextView; //同意
    private TextView addBlackTextView; //屏蔽该好友
    private TextView complainTextView; //投诉好友
    private TextView signatureTextView; //签名
    private TextView descTextView; //描述
    private UserInfoModel model;
    private ContactsDao contactsDao;
    private ShieldDao shieldDao;
    private static final int ADD_FRIEND = 3; //添加好友
    private static final int BLOCK_FRIEND = 4; //拉黑好友
    /**
     * 0 when the requester is not in the local block table, 1 when they are; it decides both the
     * dialog text and whether blocking or unblocking is called.
     */
    private int option_mark = 0; //标记
    /**
     * Written by worker threads on server code 101, before the handler message is sent.
     */
    private ErrorModel errorModel;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.detail_info);
        return false;
    }

    @Override
    protected View getContentView() {
        View v = View.inflate(getPageContext(), R.layout.activity_friend_detail,null);
        signatureTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_person_signature);
        descTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_person_desc);
        agreeTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_agree);
        addBlackTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_add_black_list);
        complainTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_complain);
        return v;
    }

    @Override
    public void initValues() {
        shieldDao = new ShieldDao(this);
        contactsDao = new ContactsDao(getPageContext());
        model = getData();
        signatureTextView.setText(String.format(getString(R.string.signal_desc),model.getProfile().getSignature()));
        // The request reason travels in the "cause" extra, not in the profile.
        descTextView.setText(getIntent().getStringExtra("cause"));
        // The local ShieldDao table, not the server, sets the initial block state and button text.
        if(shieldDao.isShiled(model.getId())){ //是否在黑名单中
            option_mark = 1;
            addBlackTextView.setText(R.string.cancel_shielding);
        }else{
            option_mark = 0;
            addBlackTextView.setText(R.string.screen_friend);
        }
    }
    @Override
    public void initListeners() {
        super.initListeners();
        agreeTextView.setOnClickListener(this);
        addBlackTextView.setOnClickListener(this);
        complainTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_agree: //同意，然后本地数据库将该条数据状态改为已同意
                addFriend();
                break;
            case R.id.tv_add_black_list: //屏蔽该好友
                String msg = "";
                switch (option_mark){
                    case 0: //未在黑名单中
                        msg = getString(R.string.sure_to_shield);
                        break;
                    case 1: //在黑名单中
                        msg = getString(R.string.sure_to_cancel_shield);
                        break;
                }
                showDialog(msg);
                break;
            case R.id.tv_complain:
                Intent complain = new Intent(getPageContext(),ComplainActivity.class);
                // The profile status is converted with 0 as the fallback argument; a status of "3"
                // or higher sends from=1, anything lower, including a failed conversion, sends
                // from=2.
                int status = WjhTypeChangeUtils.getInt(model.getProfile().getStatus(),0);
                HHLog.i("chh","status ==" + status);
                if(status >= 3){
                    complain.putExtra("from",1);
                }else{
                    complain.putExtra("from",2);
                }
                complain.putExtra("id",getIntent().getStringExtra("id"));
                startActivity(complain);
                break;
        }
    }

    /**
     * Confirming shows a progress dialog and dispatches on option_mark; processHandlerMsg
     * dismisses it when the server answers.
     */
    private void showDialog(String msg){
        DialogUtils.showOptionDialog(getPageContext(), msg,
                new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        HHTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.shielding);
                        switch (option_mark){
                            case 0: //未在黑名单中
                                addShield();
                                break;
                            case 1: //在黑名单中
                                cancelShielding();
                                break;
                        }
                    }
                }, new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * 同意添加好友
     */
    private void addFriend(){
        // The current user's own avatar and nickname are sent alongside the requester's, which the
        // friend path passes to the server.
        final String userAvatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
        final String userNickName = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
        final int friendId = WjhTypeChangeUtils.getInt(model.getId(),0);
        // TextUtils.isEmpty below treats both a null and an empty group id as a friend request.
        final String groupId = ((InviteMessage) getIntent().getSerializableExtra("model")).getGroupId();
        HHTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.shielding);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                if (TextUtils.isEmpty(groupId)) {
                    result = UserDataManager.addFriend(getPageContext(),userNickName,userAvatar,friendId,model.getNickname(),model.getAvatar());
                } else { //入群申请：同意即把申请人加为该群成员
                    result = GroupDataManager.addApplicantToGroup(getPageContext(), groupId, friendId, model.getNickname(), model.getAvatar());
                }
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh","result ==" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = ADD_FRIEND;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 将好友放入黑名单
     */
    private void addShield(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the server is changed here; the local block table is written in the
                // BLOCK_FRIEND branch after code 100.
                String result = FriendsDataManager.addShield(getPageContext(),model.getId(),model.getNickname(),model.getAvatar());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh","setShielding result ===" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = BLOCK_FRIEND;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 取消屏蔽
     */
    private void cancelShielding(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // As with addShield, the local row is removed only once the server answers 100.
                String result = FriendsDataManager.delShield(getPageContext(),model.getId());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh","cancelShielding result ===" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = BLOCK_FRIEND;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Dismissing for every message closes the progress dialogs opened by addFriend and
        // showDialog, whatever the result.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what){
            case ADD_FRIEND:
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.apply_send_su);
                        //本地数据库changge
                        InviteMessgeDao messgeDao = new InviteMessgeDao(getPageContext());
                        InviteMessage inviteMessage = (InviteMessage) getIntent().getSerializableExtra("model");
                        inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                        ContentValues values = new ContentValues();
                        // The status column stores the enum ordinal, so reordering
                        // InviteMesageStatus would change how saved rows read back.
                        values.put("status", inviteMessage.getStatus().ordinal());
                        messgeDao.updateMessage(inviteMessage.getId(), values);
                        // The transmitted notice to the requester is sent only for friend
                        // requests; group approvals skip it.
                        if (TextUtils.isEmpty(inviteMessage.getGroupId())) {
                            /** 发送透传消息 */
                            SendTransmittedMessage.sendMessage(model.getId(), false, getPageContext(), GetTransmittedMessage.Action.AGREE_USER_APPLY.toString());
                        }
                        Intent intent = new Intent();
                        // The caller gets isAgree=true with RESULT_OK, and this screen closes.
                        intent.putExtra("isAgree",true);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),errorModel.getMessage());
                        break;
                }
                break;
            case BLOCK_FRIEND:
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.apply_send_su);
                        switch (option_mark){ //更新本地黑名单
                            case 0: //未在黑名单中
                                addBlackTextView.setText(R.string.cancel_shielding);
                                // The timestamp is in seconds as a string: currentTimeMillis 12345
                                // gives "12".
                                ShiledModel shiledModel = new ShiledModel(getData().getId(),getData().getNickname(),getData().getAvatar(),System.currentTimeMillis()/1000+"");
                                shieldDao.addShield(shiledModel);
                                // The button text, the local table and option_mark change
                                // together, so the next press runs the opposite action.
                                option_mark = 1;
                                break;
                            case 1: //在黑名单中
                                addBlackTextView.setText(R.string.screen_friend);
                                shieldDao.delShiled(getData().getId());
                                option_mark = 0;
                                break;
                        }
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),errorModel.getMessage());
                        break;
                }
                break;
        }
    }
}
