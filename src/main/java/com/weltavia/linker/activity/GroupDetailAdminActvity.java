/*
 * Admin screen for one group chat: it shows the group's cover, avatar, name, id, do-not-disturb
 * switch and member grid, and lets the admin edit, add members or dismiss the group. The group
 * record is read once from GroupDao using the "userId" extra, kept in the model field, and handed
 * to the parent class through getGroupInfo. Each server edit runs on a new worker thread and posts
 * a Message whose what field names the action and whose arg1 carries the response code.
 * processHandlerMsg then updates the views, the local GroupDao row and the model, and sends a
 * transmitted message for the change. Results from the notice, add-member and settings screens
 * come back through onActivityResult.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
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
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.DisturbModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.model.UserAvatarModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.HHAtMostGridView;
import com.weltavia.linker.view.ShowPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupDetailAdminActvity extends GroupShareActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Circular group avatar; tapping it starts a one-image pick with is_cover cleared, so the
     * chosen image goes to editGroupImg.
     */
    private CircleImageView imageView;
    private TextView nameTextView, idTextView;
    private TextView noticeTextView, disturbTextView, memberTextView, dataTextView, delTextView, setTextView;
    /**
     * Member tiles shown in the grid: the members from getUsers() plus one trailing placeholder
     * whose avatar is "add", which onItemClick treats as the add-member button.
     */
    private List<GroupMemberModel> list;
    private HHAtMostGridView gridView;
    private LinearLayout layout;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they are kept apart
     * from the handler message codes 1 to 4 below.
     */
    private final int UPDATA_NOTICE = 9;
    private final int ADD_CONTACT_TO_GROUP = 10;
    private final int STATRT_TO_SET = 11;
    /**
     * Handler message codes (msg.what) posted by the worker threads and dispatched in
     * processHandlerMsg.
     */
    private final int EDIT_GROUP_NAME = 1;
    private final int DISMISS_GROUP = 2;
    private final int EDIT_GROUP_AVATAR = 3;
    private final int EDIT_GROUP_COVER = 4;
    /**
     * Written by a worker thread when the server answers 101, and read on the handler thread when
     * that message arrives; the write always happens before sendMessage, so the handler sees the
     * error for that request.
     */
    private ErrorModel errorModel;
    private GroupListModel model;
    /**
     * Local do-not-disturb state for this group, loaded in setVasuleByModel and flipped on each
     * tap of the switch row.
     */
    private boolean disturb_on = false;
    private NoDisturbDao noDisturbDao;
    private ImageView coverImageView;
    /**
     * Upper bound on the number of tiles in the grid list, counting the "add" placeholder, applied
     * when new members return from AddContactToGroupActivity.
     */
    private final int maxCount = 5;
    /**
     * Set by the cover popup before image picking, so onImageSelectFinish can tell a cover pick
     * from an avatar pick.
     */
    private boolean is_cover = false;

    @Override
    public View initView() {
        // Inflates the admin layout without a parent and caches each view the handlers below
        // touch.
        View view = View.inflate(getPageContext(), R.layout.activity_group_info_admin, null);
        imageView = (CircleImageView) HHViewHelper.getViewByID(view, R.id.img_group_detail);
        nameTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_geoup_detail_name);
        idTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_id);
        noticeTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_notice);
        disturbTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_no_disturb);
        memberTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_all_member);
        gridView = (HHAtMostGridView) HHViewHelper.getViewByID(view, R.id.gv_group_detail);
        dataTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_data);
        setTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_set);
        delTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_del);
        layout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_group_member);
        coverImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.img_group_detail_admin_cover);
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
        noDisturbDao = new NoDisturbDao(this);
        GroupDao groupDao = new GroupDao(getPageContext());
        // The group is looked up by the "userId" extra, which carries the group's chat id; every
        // later request and DAO call uses model.getEm_id().
        model = groupDao.getGroupDetail(getIntent().getStringExtra("userId"));
        noDisturbDao = new NoDisturbDao(this);
        // The cover is sized to the full screen width with a 5:3 aspect; for a 1080 px wide screen
        // the height is 1080 * 3 / 5 = 648 px.
        int width = HHScreenUtils.getScreenWidth(getPageContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width * 3 / 5);
        coverImageView.setLayoutParams(ll);
        // Must run after model is loaded and after the no-disturb DAO exists, because it reads
        // both.
        setVasuleByModel();
    }


    @Override
    public void initListeners() {
        gridView.setOnItemClickListener(this);
        imageView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        noticeTextView.setOnClickListener(this);
        disturbTextView.setOnClickListener(this);
        memberTextView.setOnClickListener(this);
        dataTextView.setOnClickListener(this);
        setTextView.setOnClickListener(this);
        delTextView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The parent handles its own messages first; the cases here only match codes 1 to 4 posted
        // by this class's worker threads.
        super.processHandlerMsg(msg);
        switch (msg.what) {
            case EDIT_GROUP_NAME:
                HHTipUtils.getInstance().dismissProgressDialog();
                // arg1 holds the parsed response code: -1 shows a network error toast, 100 means
                // success and 101 shows the server message that the worker stored in errorModel;
                // any other code only closes the progress dialog.
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // On success msg.obj is the name the user typed, so the view, the
                        // in-memory model and the local row all get the same value before the
                        // change is broadcast to the group.
                        nameTextView.setText("" + msg.obj);
                        model.setName("" + msg.obj);
                        GroupDao groupDao = new GroupDao(getPageContext());
                        groupDao.editGroupName(model.getEm_id(), "" + msg.obj);
                        // The GROUP_NAME transmitted message goes to the group's chat id, carrying
                        // the new name.
                        SendTransmittedMessage.sendMessage(model.getEm_id(), getPageContext(), GetTransmittedMessage.Action.GROUP_NAME, "" + msg.obj);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case DISMISS_GROUP:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.dismiss_group_su);
                        // The result is set before finish() so the caller learns the group is
                        // gone. The group row, the conversation and its stored messages are removed locally.
                        setResult(RESULT_OK);
                        // The conversation is deleted with true as its second argument, so its
                        // stored messages go with it.
                        new GroupDao(getPageContext()).delGroup(model.getEm_id());
                        EMClient.getInstance().chatManager().deleteConversation(model.getEm_id(), true);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case EDIT_GROUP_AVATAR:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // On success msg.obj is the avatar URL taken from the server reply; the
                        // image loads with the default group icon as the placeholder.
                        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.mipmap.group_default, "" + msg.obj, imageView);
                        GroupDao groupDao = new GroupDao(getPageContext());
                        Log.i("cyb", "group aavtar==" + msg.obj);
                        groupDao.editGroupAvatar(model.getEm_id(), "" + msg.obj);
                        // The new avatar is saved locally first, then sent to the group as a
                        // GROUP_AVATAR action.
                        SendTransmittedMessage.sendMessage(model.getEm_id(), getPageContext(), GetTransmittedMessage.Action.GROUP_AVATAR, "" + msg.obj);

                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case EDIT_GROUP_COVER:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // Same flow as the avatar case, but the URL comes from the reply's cover
                        // field and loads into the wide cover image.
                        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_img, "" + msg.obj, coverImageView);
                        GroupDao groupDao = new GroupDao(getPageContext());
                        Log.i("cyb", "group aavtar==" + msg.obj);
                        groupDao.editGroupCover(model.getEm_id(), "" + msg.obj);
                        // The new cover is sent to the group as a GROUP_COVER action.
                        SendTransmittedMessage.sendMessage(model.getEm_id(), getPageContext(), GetTransmittedMessage.Action.GROUP_COVER, "" + msg.obj);

                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;

        }
    }

    @Override
    protected void showGridView() {
        Log.i("cyb", "showGridView");
        // The old list is cleared before the field is replaced with the list returned by
        // getUsers().
        if (list != null) list.clear();
        list = getUsers();
        if (list == null || list.size() == 0) {
            layout.setVisibility(View.GONE);
        } else {
            // The "add" placeholder is appended last, so for 3 members the list becomes [m0, m1,
            // m2, add] and tapping index 3 opens the add-member screen.
            list.add(list.size(), new GroupMemberModel("", "", "", "add", ""));
            Log.i("cyb", "showGridView list" + list.size());
            GroupMemberAdaper adaper = new GroupMemberAdaper(getPageContext(), list, true);
            // The member label shows the parent's count over the group's maximum, for example
            // "3/50".
            memberTextView.setText(getcount() + "/" + model.getMax());
            gridView.setAdapter(adaper);
        }
    }

    @Override
    protected GroupListModel getGroupInfo() {
        return model;
    }

    /**
     * Copies the stored group record into the views: cover, do-not-disturb switch, avatar, name
     * and formatted id.
     */
    private void setVasuleByModel() {
        Log.i("cyb", "group_cover==" + model.getCover());
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_img, model.getCover(), coverImageView);
        String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        // Do-not-disturb entries are keyed by the current user's id, the group's chat id and the
        // GroupChat enum's string form; only a stored type of "1" counts as on.
        disturb_on = noDisturbDao.getDisturbType(user_id, model.getEm_id(), EMMessage.ChatType.GroupChat + "").equals("1");
        int disturbIcon = disturb_on ? R.drawable.switch_on : R.drawable.switch_off;
        disturbTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, disturbIcon, 0);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.mipmap.group_default, model.getAvatar(), imageView);
        nameTextView.setText(model.getName());
        // The group's numeric id is put into the group_detail_id format string, which is separate
        // from the chat id used for requests.
        String group_id = String.format(getString(R.string.group_detail_id), model.getId());
        idTextView.setText(group_id);
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {
        String path = photoList.get(0);
        if (is_cover) {
            editGroupCover(path);
            // The flag is cleared after a cover upload starts, so a later avatar pick is not sent
            // as a cover.
            is_cover = false;
        } else {
            editGroupImg(path);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("add".equals(list.get(position).getAvatar())) {
            Intent intent = new Intent();
            intent.setClass(getPageContext(), AddContactToGroupActivity.class);
            intent.putExtra("userId", model.getEm_id());
            // Passes refresh=false to the add screen; its chosen members come back as a
            // serializable "list" extra and are merged in onActivityResult.
            intent.putExtra("refresh", false);
            startActivityForResult(intent, ADD_CONTACT_TO_GROUP);
        } else {
            Intent intent = new Intent();
            intent.setClass(getPageContext(), AnswerPraiseDetailActivity.class);
            // The member's id is read from a fresh getUsers() list at the same position, so it
            // relies on that list matching the grid's order.
            intent.putExtra("id", getUsers().get(position).getUser_id());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GroupDao groupDao = new GroupDao(getPageContext());
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATA_NOTICE:
                    // The edited notice comes back in the "notice" extra and is applied to the
                    // view, the local row and the model, then broadcast as a GROUP_NOTICE action.
                    String notice = data.getStringExtra("notice");
                    noticeTextView.setText(notice);
                    groupDao.editGroupNotice(model.getEm_id(), notice);
                    model.setNotice(notice);
                    SendTransmittedMessage.sendMessage(model.getEm_id(), getPageContext(), GetTransmittedMessage.Action.GROUP_NOTICE, data.getStringExtra("notice"));
                    break;
                case ADD_CONTACT_TO_GROUP:
                    List<GroupMemberModel> addList = (List<GroupMemberModel>) data.getSerializableExtra("list");
                    // New members only go into the grid while it holds fewer than 5 tiles; a grid
                    // already at 5 keeps its tiles, and only the count label changes.
                    if (list.size() < maxCount) {
                        // New members are put at the front and then the oldest front entries are
                        // trimmed, which keeps the "add" tile last: [a, b, add] plus [w, x, y, z]
                        // gives 7 entries, two removals from index 0 leave [y, z, a, b, add].
                        list.addAll(0, addList);
                        while (list.size() > maxCount) {
                            list.remove(0);
                        }
                        // A new adapter is made over the trimmed list so the grid redraws with the
                        // merged tiles.
                        GroupMemberAdaper adaper1 = new GroupMemberAdaper(getPageContext(), list, true);
                        gridView.setAdapter(adaper1);
                    }
                    // getcount() goes through WjhTypeChangeUtils.getInt with 0 as its second
                    // argument, then the added size is summed before any text is joined, because
                    // evaluation runs left to right: a count of 8 plus 3 added members with a
                    // maximum of 50 gives "11/50".
                    memberTextView.setText(WjhTypeChangeUtils.getInt(getcount(), 0) + addList.size() + "/" + model.getMax());
                    break;
                case STATRT_TO_SET:
                    // On OK from settings this screen is replaced by GroupDetailActvity for the
                    // same group, and finish() removes the admin view from the back stack.
                    Intent intent = new Intent();
                    intent.setClass(getPageContext(), GroupDetailActvity.class);
                    intent.putExtra("userId", model.getEm_id());
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }


    /**
     * Shows the rename dialog with the current name filled in; the dialog cannot be closed by
     * touching outside it.
     */
    private void showOptionDialog() {
        final Dialog dialog = new Dialog(getPageContext(), R.style.huahan_dialog);
        View view = View.inflate(getPageContext(), R.layout.dialog_edit_group_name, null);
        final EditText nameEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_edit_group_name);
        nameEditText.setText(model.getName());
        TextView delTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_edit_group_name_del);
        TextView cancelTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_dialog_cancel);
        TextView sureTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_dialog_sure);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取对话框当前的参值
        // The dialog spans the screen width minus 30 dp, leaving a margin on the sides.
        params.width = HHScreenUtils.getScreenWidth(getPageContext()) - HHDensityUtils.dip2px(getPageContext(), 30);
        dialog.getWindow().setAttributes(params);
        delTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-dialog clear button only empties the field; nothing is sent until the
                // confirm button is pressed.
                nameEditText.setText("");
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so an empty name shows a toast
                // and the user must reopen the dialog to try again.
                dialog.dismiss();
                final String group_name = nameEditText.getText().toString();
                if (TextUtils.isEmpty(group_name)) {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_input_group_name);
                    return;
                } else {
                    editGroupName(group_name);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the rename request on a worker thread while a non-cancelable progress dialog blocks
     * input; the result returns through the handler as EDIT_GROUP_NAME.
     */
    private void editGroupName(final String name) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.editing_group_name, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GroupDataManager.editGroupName(getPageContext(), model.getEm_id(), name);
                int code = JsonParse.getResponceCode(result);
                if (code == 101)
                    errorModel = JsonParse.getErrorModel(result);
                Message msg = getHandler().obtainMessage();
                msg.what = EDIT_GROUP_NAME;
                msg.arg1 = code;
                // The typed name travels in msg.obj so the handler can apply it on success without
                // reading the dialog again.
                msg.obj = name;
                getHandler().sendMessage(msg);
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        // Used only by the do-not-disturb case, where disturb_on ? false : on flips the switch:
        // true becomes false and false becomes true.
        boolean on = true;
        switch (v.getId()) {
            case R.id.img_group_detail:
                // is_cover is cleared here so a cover popup that was opened and then left without
                // a pick cannot turn this avatar pick into a cover upload.
                is_cover = false;
                getImage(1);
                break;
            case R.id.tv_geoup_detail_name:
                showOptionDialog();
                break;
            case R.id.tv_group_notice:
                Intent intent = new Intent();
                intent.setClass(getPageContext(), GroupEditNoticeActivity.class);
                intent.putExtra("userId", model.getEm_id());
                // The current notice is passed along so the editor opens with it filled in; the
                // edited text returns under UPDATA_NOTICE.
                intent.putExtra("notice", model.getNotice());
                startActivityForResult(intent, UPDATA_NOTICE);
                break;
            case R.id.tv_group_detail_no_disturb:
                disturb_on = disturb_on ? false : on;
                // The switch is stored as "1" for on and "0" for off, the same values
                // setVasuleByModel compares against.
                String noDistur = disturb_on ? "1" : "0";
                int iconRes = disturb_on ? R.drawable.switch_on : R.drawable.switch_off;
                disturbTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
                DisturbModel disturbModel = new DisturbModel();
                String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                disturbModel.setUser_id(user_id);
                disturbModel.setFrom(model.getEm_id());
                disturbModel.setChat_type(EMMessage.ChatType.GroupChat + "");
                disturbModel.setType(noDistur);
                Log.i("cyb", "个人勿扰 user_id==" + user_id + "message.getFrom()==" + model.getEm_id());
                // The change is saved only in the local no-disturb table, keyed like the lookup in
                // setVasuleByModel; no server call is made.
                noDisturbDao.addDisturbType(disturbModel);
                break;
            case R.id.tv_group_detail_all_member:
                Intent intent1 = new Intent();
                intent1.setClass(getPageContext(), GroupMemberListActivity.class);
                intent1.putExtra("userId", model.getEm_id());
                // The member list screen is started with request code 12 and receives the current
                // count.
                intent1.putExtra("count", getcount());
                startActivityForResult(intent1, 12);
                break;
            case R.id.tv_group_detail_del:
                showDismissDialog(getString(R.string.hint_dismiss_group));
                break;
            case R.id.img_group_detail_admin_cover:
                showPopuWindows();
                break;
            case R.id.tv_group_detail_data:
                Intent intent3 = new Intent();
                intent3.setClass(getPageContext(), GroupDataActivity.class);
                intent3.putExtra("userId", model.getEm_id());
                startActivity(intent3);
                break;
            case R.id.tv_group_detail_set:
                Intent intent2 = new Intent();
                intent2.setClass(getPageContext(), GroupSettingActivity.class);
                intent2.putExtra("userId", model.getEm_id());
                // Settings gets the group's join condition and tourist flag; an OK result swaps
                // this screen for the non-admin detail screen.
                intent2.putExtra("condition", model.getCondition());
                intent2.putExtra("allowTourist", model.getAllow_tourist());
                startActivityForResult(intent2, STATRT_TO_SET);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before dismissing: the first listener closes the dialog and starts
     * dismissGroup, the second only closes it.
     */
    private void showDismissDialog(String msg) {
        DialogUtils.showOptionDialog(getPageContext(), msg, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog paramDialog, View paramView) {
                paramDialog.dismiss();
                dismissGroup();
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog paramDialog, View paramView) {
                paramDialog.dismiss();
            }
        }, true);
    }

    /**
     * Sends the dismiss request on a worker thread; on code 100 the handler deletes the group
     * locally, sets RESULT_OK and finishes.
     */
    private void dismissGroup() {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.dismissing_group, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GroupDataManager.dismissGroup(getPageContext(), model.getEm_id());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if (code == 101)
                    errorModel = JsonParse.getErrorModel(result);
                Message msg = getHandler().obtainMessage();
                msg.what = DISMISS_GROUP;
                msg.arg1 = code;
                // The DISMISS_GROUP handler case reads no obj; it only uses arg1 and, for 101,
                // errorModel.
                msg.obj = getString(R.string.dismiss_group_su);
                getHandler().sendMessage(msg);
            }
        }).start();

    }

    /**
     * Uploads the picked file as the new cover on a worker thread and posts EDIT_GROUP_COVER with
     * the returned cover URL.
     */
    private void editGroupCover(final String path) {
        HHLog.i("chh", "editGroupCover  path ===" + path);
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.editing_group_cover, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GroupDataManager.updateCover(getPageContext(), model.getEm_id(), path);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                // The reply is parsed by HHModelUtils.getModel with the "code" and "result" keys
                // into a UserAvatarModel; when that gives null, msg.obj stays unset.
                UserAvatarModel avatarModel = (UserAvatarModel) HHModelUtils.getModel("code", "result", UserAvatarModel.class, result);
                if (code == 101)
                    errorModel = JsonParse.getErrorModel(result);
                Message msg = getHandler().obtainMessage();
                msg.what = EDIT_GROUP_COVER;
                msg.arg1 = code;
                if (avatarModel != null)
                    msg.obj = avatarModel.getCover();
                getHandler().sendMessage(msg);
            }
        }).start();

    }

    /**
     * Same flow as editGroupCover, but calls updatePhoto and posts the reply's avatar URL under
     * EDIT_GROUP_AVATAR.
     */
    private void editGroupImg(final String path) {
        HHLog.i("chh", "editGroupImg  path ===" + path);
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.editing_group_ing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GroupDataManager.updatePhoto(getPageContext(), model.getEm_id(), path);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                UserAvatarModel avatarModel = (UserAvatarModel) HHModelUtils.getModel("code", "result", UserAvatarModel.class, result);
                if (code == 101)
                    errorModel = JsonParse.getErrorModel(result);
                Message msg = getHandler().obtainMessage();
                msg.what = EDIT_GROUP_AVATAR;
                msg.arg1 = code;
                if (avatarModel != null)
                    msg.obj = avatarModel.getAvatar();
                getHandler().sendMessage(msg);
            }
        }).start();

    }

    /**
     * Lists the changer_group_cover entries in a bottom popup; whichever entry is tapped, is_cover
     * is set and a one-image pick starts, so the pick ends in editGroupCover.
     */
    private void showPopuWindows() {
        String[] typeArray = getPageContext().getResources().getStringArray(R.array.changer_group_cover);
        List<String> clearList = Arrays.asList(typeArray);
        ShowPopupWindow showPopupWindow = new ShowPopupWindow(getPageContext(),
                clearList, new OnItemClickListenerForPop() {
            @Override
            public void onItemClicked(int position) {
                is_cover = true;
                getImage(1);
            }
        });
        // The popup is anchored to the parent's base layout at the bottom center of the screen,
        // with no offset.
        showPopupWindow.showAtLocation(getBaseParentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
