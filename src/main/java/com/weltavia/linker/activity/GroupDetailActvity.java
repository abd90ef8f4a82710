package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GroupMemberAdaper;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.db.NoDisturbDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.DisturbModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.HHAtMostGridView;

import java.util.List;

/**
 * Description: 群的详情及成员列表
 */
public class GroupDetailActvity extends GroupShareActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Full-width cover image; initValues sets its height to three fifths of the screen width.
     */
    private ImageView coverImageView;
    private TextView delTextView;
    private TextView disturbTextView;
    private HHAtMostGridView gridView;
    private TextView idTextView;
    private CircleImageView imageView;
    private TextView introduceTextView;
    private LinearLayout layout;
    /**
     * Members shown in the grid. For user type "2" it ends with an "add" placeholder;
     * onActivityResult caps it at maxCount entries.
     */
    private List<GroupMemberModel> list;
    private TextView memberTextView;
    /**
     * Group loaded from GroupDao using the "userId" intent extra. Most handlers read it, so it
     * must be set in initValues before they run.
     */
    private GroupListModel model;
    private TextView nameTextView;
    private NoDisturbDao noDisturbDao;
    private TextView noticeTextView;
    /**
     * Mirrors the stored no-disturb flag, "1" meaning on. setVasuleByModel sets it from
     * NoDisturbDao and onClick flips it.
     */
    private boolean disturb_on = false;
    /**
     * Same value as the request code 100 passed to startActivityForResult in onItemClick and
     * matched in onActivityResult.
     */
    private final int ADD_CONTACT_TO_GROUP = 100;
    private final int EXIT_GROUP_NAME = 1;
    /**
     * Upper bound on grid entries after new members are merged in onActivityResult.
     */
    private final int maxCount = 5;

    @Override
    public View initView() {
        // Binds every view once here so the later init and handler methods can use the fields
        // directly.
        View view = View.inflate(getPageContext(), R.layout.activity_group_info, null);
        imageView = (CircleImageView) HHViewHelper.getViewByID(view, R.id.img_group_detail);
        nameTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_geoup_detail_name);
        idTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_geoup_detail_id);
        noticeTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_notice);
        disturbTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_no_disturb);
        memberTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_all_member);
        gridView = (HHAtMostGridView) HHViewHelper.getViewByID(view, R.id.gv_group_detail);
        introduceTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_introduce);
        delTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_del);
        layout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_group_member);
        coverImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.img_group_detail_cover);
        return view;
    }

    @Override
    protected void initOther() {
        super.initOther();
        setPageTitle(R.string.group_info);
    }

    @Override
    public void initValues() {
        super.initValues();
        // noDisturbDao must exist before setVasuleByModel runs, because that method reads the
        // no-disturb flag from it.
        noDisturbDao = new NoDisturbDao(this);
        GroupDao groupDao=new GroupDao(getPageContext());
        model=groupDao.getGroupDetail(getIntent().getStringExtra("userId"));
        // The cover keeps a 5:3 ratio, e.g. a 1080 px wide screen gives a 1080 x 648 cover.
        int width = HHScreenUtils.getScreenWidth(getPageContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width * 3 / 5);
        coverImageView.setLayoutParams(ll);
        setVasuleByModel();
    }

    @Override
    public void initListeners() {
        gridView.setOnItemClickListener(this);
        disturbTextView.setOnClickListener(this);
        memberTextView.setOnClickListener(this);
        delTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // what 1 is posted by the worker thread in exitGroup, with the server response code in
        // arg1.
        switch (msg.what) {
            case 1:
                // The progress dialog opened by exitGroup is closed for every response code. A
                // code not listed below only closes it.
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100://退出群成功
                        // msg.obj always carries the success string; it is only shown here, for
                        // code 100.
                        HHTipUtils.getInstance().showToast(getPageContext(), msg.obj + "");
                        setResult(RESULT_OK);
                        // Broadcasts "group_change" locally so other screens listening for it can
                        // refresh their group data.
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getPageContext());
                        Intent intent = new Intent();
                        intent.setAction("group_change");
                        lbm.sendBroadcast(intent);
                        // Tells the group that the count dropped by one, e.g. count "8" sends "7".
                        // A count that cannot be parsed falls back to 1 and sends "0".
                        SendTransmittedMessage.sendMessage(model.getEm_id(), getPageContext(), GetTransmittedMessage.Action.GROUP_COUNT, (WjhTypeChangeUtils.getInt(model.getCount(), 1) - 1) + "");//发送群人数改变的扩展消息
                        // The local group row and the chat conversation are removed only after the
                        // server confirms, then the screen closes.
                        GroupDao groupDao=new GroupDao(getPageContext());
                        groupDao.delGroup(model.getEm_id());
                        EMClient.getInstance().chatManager().deleteConversation(model.getEm_id(), true);
                        finish();
                        break;
                    case 101:
                        // errorModel was filled by the worker thread before it sent this message,
                        // so it is set when code 101 arrives.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
        }
    }

    @Override
    protected void showGridView() {
        // Empties the old list before getUsers replaces it.
        if (list != null) {
            list.clear();
        }
        list = getUsers();
        // With no members, the whole member section is hidden and no adapter is set.
        if (list == null||list.size()==0) {
            layout.setVisibility(View.GONE);
        } else {
            // Only user type "2" gets the trailing placeholder. onItemClick recognises it by the
            // "add" avatar value and opens the add-contact screen.
            if("2".equals(model.getUser_type())) {
                list.add(list.size(), new GroupMemberModel("", "", "", "add", ""));
            }

            GroupMemberAdaper adaper = new GroupMemberAdaper(getPageContext(), list, true);
            // The header shows current count over maximum, e.g. "8/50".
            memberTextView.setText(getcount() + "/" + model.getMax() + "");
            gridView.setAdapter(adaper);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled, so data is non-null when read below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    List<GroupMemberModel> groupMemberModels = (List<GroupMemberModel>) data.getSerializableExtra("list");
                    // New members are only merged into the grid while it has fewer than 5 entries.
                    // The trim then removes from the front. For example, 3 + 4 gives 7, and the
                    // first two are dropped to leave 5.
                    if(list.size()<5) {
                        list.addAll(0, groupMemberModels);
                        while (list.size() > maxCount) {
                            list.remove(0);
                        }
                        GroupMemberAdaper adaper = new GroupMemberAdaper(getPageContext(), list, true);
                        gridView.setAdapter(adaper);
                    }
                    // The header count is updated even when the grid is not. The stored count is
                    // parsed with 0 as fallback and the added count is added, e.g. "8" + 3 shows
                    // "11/max".
                    memberTextView.setText(WjhTypeChangeUtils.getInt(getcount(), 0) + groupMemberModels.size() + "/"
                            + model.getMax() + "");
                    break;
            }
        }
    }

    @Override
    protected GroupListModel getGroupInfo() {
        return model;
    }
    /**
     * Fills the header, no-disturb switch and text fields from model; called once from initValues.
     */
    private void setVasuleByModel() {
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage
                (R.drawable.default_img, model.getCover(), coverImageView);
        String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        // The flag is looked up by current user id, group id from the intent and the group chat
        // type. Anything other than "1", including no stored value, shows the switch off.
        String noDistur = noDisturbDao.getDisturbType(user_id, getIntent().getStringExtra("userId"), EMMessage.ChatType.GroupChat + "");
        if ("1".equals(noDistur)) {
            disturb_on = true;
            disturbTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
        } else {
            disturb_on = false;
            disturbTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
        }
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage
                (R.mipmap.group_default, model.getAvatar(), imageView);
        nameTextView.setText(model.getName());
       String group_id = String.format(getString(R.string.group_detail_id), model.getId());
        idTextView.setText(group_id);
        // An empty notice falls back to a fixed "no notice" string.
        String s=TextUtils.isEmpty(model.getNotice()) ? getString(R.string.group_no_notice) : model.getNotice();
        noticeTextView.setText(s);
        introduceTextView.setText(model.getDescription());
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes list, so the trailing placeholder is reachable only when showGridView
        // added it.
        if ("add".equals(list.get(position).getAvatar())) {
            Intent intent = new Intent();
            intent.setClass(getPageContext(), AddContactToGroupActivity.class);
            intent.putExtra("refresh", false);
            intent.putExtra("userId", model.getEm_id());
            // Request code 100 is what onActivityResult handles to merge the chosen members.
            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent();
            intent.setClass(getPageContext(), AnswerPraiseDetailActivity.class);
            // The member id is taken from getUsers() at the same position, not from list.
            intent.putExtra("id", getUsers().get(position).getUser_id());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group_detail_no_disturb:
                // The switch icon changes immediately. The new state is written with the same
                // user, group and chat-type keys that setVasuleByModel reads.
                disturb_on = !disturb_on;
                String noDistur = disturb_on ? "1" : "0";
                int i = disturb_on ? R.drawable.switch_on : R.drawable.switch_off;
                disturbTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, i, 0);
                DisturbModel disturbModel = new DisturbModel();
                disturbModel.setUser_id(UserInfoUtils.getUserInfo(getPageContext(), "id"));
                disturbModel.setFrom(getIntent().getStringExtra("userId"));
                disturbModel.setChat_type(EMMessage.ChatType.GroupChat + "");
                disturbModel.setType(noDistur);
                noDisturbDao.addDisturbType(disturbModel);
                break;
            case R.id.tv_group_detail_all_member:
                Intent intent = new Intent();
                intent.setClass(getPageContext(), GroupMemberListActivity.class);
                intent.putExtra("userId",  model.getEm_id());
                // Passes the stored member count string on to the full member list.
                intent.putExtra("count",getcount());
                startActivityForResult(intent, 12);
                break;
            case R.id.tv_group_detail_del:
                showDismissDialog();
                break;
        }
    }
    private void showDismissDialog() {
        // The confirm button dismisses the dialog and starts exitGroup; the cancel button only
        // dismisses it.
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.hint_exit_group), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                exitGroup();
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);

    }
    /**
     * Filled only when the exit request returns code 101; read by processHandlerMsg.
     */
    private ErrorModel errorModel;
    private void exitGroup() {
        // The progress dialog stays up until processHandlerMsg handles the what-1 message sent
        // below.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.exiting_group);
        // The request runs off the main thread. All UI work goes back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GroupDataManager.existGroup(getPageContext(), model.getEm_id(),
                        UserInfoUtils.getUserInfo(getPageContext(), "id"));
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh","result ==="+result);
                if(code==101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                // One message is sent whatever the code, so the progress dialog is always
                // dismissed. errorModel is assigned before sending.
                Message msg = getHandler().obtainMessage();
                msg.what = 1;
                msg.arg1 = code;
                msg.obj = getString(R.string.exit_group_su);
                getHandler().sendMessage(msg);
            }

        }).start();
    }

}
