/*
 * Implements the per-contact chat settings screen: pinning the chat, muting notifications, viewing
 * or clearing history, blacklisting or shielding, complaining, and deleting or adding the contact.
 * Views are inflated and cached in getContentView, filled from local DAOs and the loaded user data
 * in initValues, then wired to onClick in initListeners. Server-side changes run on background
 * threads that post a Message whose what selects the action group and whose arg1 carries the
 * response code. processHandlerMsg applies the matching local DAO and UI change only after a code
 * of 100, with option_mark shared between the click, dialog and handler paths to decide which of
 * the four block actions is meant.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.FriendsDataManager;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.db.NoDisturbDao;
import com.weltavia.linker.db.ShieldDao;
import com.weltavia.linker.db.ToTopDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.DisturbModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.ShiledModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

/**
 * Settings screen for one-to-one chat with the contact whose id arrives in the intent extra "id";
 * contact details come from getData() supplied by the base class.
 */
public class LinkerChatSetingActivity extends BaseUserInfoActivity implements View.OnClickListener {
    private CheckBox topChatBox;
    private CheckBox noMsgChatBox;
    private TextView findTextView;
    private TextView clearTextView;
    private TextView blockTextView;
    private TextView complainTextView;
    private TextView deleteTextView;
    private ToTopDao toTopDao;
    /**
     * Holds the intent's "id" extra once initValues runs and keys the pin, mute and shield
     * lookups, while server calls use getData().getId() instead.
     */
    private String friend_id = "";
    private NoDisturbDao noDisturbDao;
    private ShieldDao shieldDao;
    private ContactsDao contactsDao;
    // 0: friend, can be blacklisted; 1: blacklisted; 2: stranger, can be shielded; 3: shielded
    private int option_mark = 0;
    /**
     * Message.what used for delete results, kept apart from the value 1 that all four block and
     * shield actions share.
     */
    private static final int DEL_FRIEND = 3;
    /**
     * Written by a worker thread when the server returns 101 and read by processHandlerMsg
     * afterwards; it is assigned before the message is sent, so the handler sees the parsed error
     * for that response.
     */
    private ErrorModel errorModel;

    /**
     * Creates the four DAOs that initValues and onClick rely on, so these fields must be set
     * before either runs.
     */
    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.chat_seting);
        noDisturbDao = new NoDisturbDao(this);
        shieldDao = new ShieldDao(this);
        contactsDao = new ContactsDao(this);
        toTopDao = new ToTopDao(this);
        return false;
    }

    @Override
    protected View getContentView() {
        // Inflates the layout with no parent and caches every view that initValues, initListeners
        // and the handler later update.
        View contentView = View.inflate(getPageContext(), R.layout.activity_linker_chat_seting, null);
        topChatBox = HHViewHelper.getViewByID(contentView, R.id.cb_top_chat);
        noMsgChatBox = HHViewHelper.getViewByID(contentView, R.id.cb_msg_no_notify);
        findTextView = HHViewHelper.getViewByID(contentView, R.id.tv_find_chat_record);
        clearTextView = HHViewHelper.getViewByID(contentView, R.id.tv_clear_chat_record);
        blockTextView = HHViewHelper.getViewByID(contentView, R.id.tv_block);
        complainTextView = HHViewHelper.getViewByID(contentView, R.id.tv_complain);
        deleteTextView = HHViewHelper.getViewByID(contentView, R.id.tv_delete);
        return contentView;
    }

    @Override
    public void initValues() {
        // The signed-in user's id and the friend id together form the key for the pin and mute
        // records, so both settings are stored per account.
        friend_id = getIntent().getStringExtra("id");
        String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        // The mute type is looked up for the single-chat conversation type; only the stored string
        // "1" counts as muted, so a missing or other value leaves the box unchecked.
        String isNotNotify = noDisturbDao.getDisturbType(user_id, friend_id, EMMessage.ChatType.Chat + "");
        boolean is_top = toTopDao.isTop(user_id, friend_id);
        topChatBox.setChecked(is_top);
        if ("1".equals(isNotNotify)) {
            noMsgChatBox.setChecked(true);
        } else {
            noMsgChatBox.setChecked(false);
        }

        // Maps the contact's friend_type to the block toggle's label, icon and option_mark, and to
        // the delete button's text, colour and visibility; a value outside 0 to 3 matches no case,
        // leaving option_mark at 0 and the views as the layout defines them.
        int friend_type = WjhTypeChangeUtils.getInt(getData().getFriend_type(), 0);
        switch (friend_type) {
            // Type 0 is shown as already blacklisted: switch on, option_mark 1 so the next tap
            // offers to cancel, and the delete button hidden.
            case 0:
                blockTextView.setText(R.string.bleck_user);
                blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                option_mark = 1;
                deleteTextView.setVisibility(View.GONE);
                deleteTextView.setText(R.string.add_friend);
                deleteTextView.setBackgroundResource(R.mipmap.sure_green_bg);

                break;
            // Types 1 and 2 are treated as plain friends: switch off, option_mark 0 so the next
            // tap offers to blacklist, and a visible delete button.
            case 1:
            case 2:
                blockTextView.setText(R.string.bleck_user);
                blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                option_mark = 0;
                deleteTextView.setVisibility(View.VISIBLE);
                deleteTextView.setText(R.string.delete_user);
                deleteTextView.setBackgroundResource(R.mipmap.sure_pinker_bg);
                break;
            // Type 3 uses the shield toggle, whose on or off state comes from the local shield
            // table rather than from friend_type; for example, a stranger already stored as
            // shielded gets option_mark 3.
            case 3:
                blockTextView.setText(R.string.shield_user);
                if (shieldDao.isShiled(friend_id)) {
                    blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                    option_mark = 3;
                } else {
                    blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                    option_mark = 2;
                }
                deleteTextView.setVisibility(View.VISIBLE);
                deleteTextView.setText(R.string.add_friend);
                deleteTextView.setBackgroundResource(R.mipmap.sure_green_bg);
                break;

        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        topChatBox.setOnClickListener(this);
        noMsgChatBox.setOnClickListener(this);
        findTextView.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
        blockTextView.setOnClickListener(this);
        complainTextView.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog is dismissed first so it closes for every result, including codes
        // that match no case below and show nothing.
        super.processHandlerMsg(msg);
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            // Result of a block or shield request; the action is read from option_mark as it
            // stands now, which is the mark the confirmation dialog used to choose the request.
            case 1:
                switch (msg.arg1) {
                    // On success the toggle icon, the local table and option_mark flip together,
                    // so the next tap offers the reverse action; e.g. mark 2 adds a shield record
                    // with the current time in seconds and becomes 3.
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.apply_send_su);
                        switch (option_mark) {
                            case 0:
                                blockTextView.setText(R.string.bleck_user);
                                blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                                contactsDao.addBlack(getData().getId());
                                option_mark = 1;
                                deleteTextView.setVisibility(View.GONE);
                                break;
                            case 1:
                                blockTextView.setText(R.string.bleck_user);
                                blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                                contactsDao.blackToFriend(getData().getId());
                                option_mark = 0;
                                deleteTextView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                blockTextView.setText(R.string.shield_user);
                                blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                                ShiledModel shiledModel = new ShiledModel(getData().getId(), getData().getNickname(), getData().getAvatar(), System.currentTimeMillis() / 1000 + "");
                                shieldDao.addShield(shiledModel);
                                option_mark = 3;
                                break;
                            case 3:
                                blockTextView.setText(R.string.shield_user);
                                blockTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                                shieldDao.delShiled(getData().getId());
                                option_mark = 2;
                                break;
                        }
                        break;
                    case 101:
                        // For code 101 the message comes from errorModel, which the worker thread
                        // filled from the same response.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            // A successful delete removes the contact locally and closes the screen with RESULT_OK
            // so the caller can react to the removal.
            case DEL_FRIEND:
                switch (msg.arg1) {
                    case 100:
                        ContactsDao contactsDao = new ContactsDao(getPageContext());
                        contactsDao.delContact(getData().getId());
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on the clicked view id; each checkbox has already toggled by the time this
        // runs, so isChecked gives the new state.
        switch (v.getId()) {
            case R.id.cb_top_chat:
                String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                if (topChatBox.isChecked()) {
                    toTopDao.addTop(user_id,friend_id);
                } else {
                  toTopDao.delTop(user_id,friend_id);
                }
                break;
            case R.id.cb_msg_no_notify:
                // Mute is stored as "1" for on and "0" for off, the same strings initValues checks
                // when it restores the box.
                String type = "0";
                if (noMsgChatBox.isChecked()) {
                    type = "1";
                } else {
                    type = "0";
                }
                DisturbModel model = new DisturbModel();
                model.setUser_id(UserInfoUtils.getUserInfo(getPageContext(), "id"));
                model.setFrom(friend_id);
                model.setChat_type(EMMessage.ChatType.Chat + "");
                model.setType(type);
                noDisturbDao.addDisturbType(model);
                break;
            case R.id.tv_find_chat_record:
                Intent intent = new Intent();
                intent.setClass(getPageContext(), ChatRecordActivity.class);
                // History is opened for getData().getId() with refresh false.
                intent.putExtra("username", getData().getId());
                intent.putExtra("refresh", false);
                startActivity(intent);
                break;
            case R.id.tv_clear_chat_record:
                // Clearing asks for confirmation first; on confirm it deletes the SDK conversation
                // for this contact and sends a local "clean_chat" broadcast so listening screens
                // can update.
                DialogUtils.showOptionDialog(getPageContext(), getString(R.string.Whether_to_empty_all_chats), new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        EMClient.getInstance().chatManager().deleteConversation(getData().getId(), true);
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.clean_su);
                        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
                        Intent intent = new Intent("clean_chat");
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                }, new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
                break;
            case R.id.tv_block:
                // The prompt text follows option_mark, so the dialog always names the action that
                // showDialog will then run.
                String msg = "";
                switch (option_mark) {
                    case 0:
                        msg = getString(R.string.sure_to_black);
                        break;
                    case 1:
                        msg = getString(R.string.sure_to_cancel_black);
                        break;
                    case 2:
                        msg = getString(R.string.sure_to_shield);
                        break;
                    case 3:
                        msg = getString(R.string.sure_to_cancel_shield);
                        break;
                }
                showDialog(msg);
                break;
            case R.id.tv_complain:
                Intent complainIntent = new Intent(getPageContext(), ComplainActivity.class);
                // A profile status of 3 or more sends from=1 to the complaint screen and anything
                // lower sends from=2; e.g. status 4 gives 1 and 0 gives 2.
                int status = WjhTypeChangeUtils.getInt(getData().getProfile().getStatus(), 0);
                HHLog.i("chh", "status ==" + status);
                if (status >= 3) {
                    complainIntent.putExtra("from", 1);
                } else {
                    complainIntent.putExtra("from", 2);
                }
                // The complaint target is the raw intent id rather than getData().getId().
                complainIntent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(complainIntent);
                break;
            case R.id.tv_delete:
                // The branch follows the friend_type loaded with the data, not option_mark, so
                // blacklisting or unblacklisting on this screen does not switch the button between
                // delete and add.
                if ("1".equals(getData().getFriend_type()) || "2".equals(getData().getFriend_type())) {
                    showDelDialog();
                } else {
                    Intent friendIntent = new Intent(getPageContext(), AddFriendActivity.class);
                    friendIntent.putExtra("friend_id", getData().getId());
                    friendIntent.putExtra("reverse_friend_type",getData().getReverse_friend_type());
                    startActivity(friendIntent);
                }
                break;

        }
    }

    /**
     * Shows a confirm dialog for the pending block or shield action; on confirm it opens the
     * progress dialog and starts the request matching the current option_mark.
     */
    private void showDialog(String msg) {
        DialogUtils.showOptionDialog(getPageContext(), msg, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                // The progress dialog opened here stays up until processHandlerMsg dismisses it
                // when the worker posts its result.
                HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.shielding);
                switch (option_mark) {
                    case 0:
                        addBlack();
                        break;
                    case 1:
                        cancelBlack();
                        break;
                    case 2:
                        addShield();
                        break;
                    case 3:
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
     * Only the confirm button starts delFriend; cancel just dismisses the dialog.
     */
    private void showDelDialog() {
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sure_to_del), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                delFriend();
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * Sends the shield request with the contact's id, nickname and avatar off the main thread,
     * then posts what=1 with the response code as arg1.
     */
    private void addShield() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = FriendsDataManager.addShield(getPageContext(), getData().getId(), getData().getNickname(), getData().getAvatar());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "setShielding result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = 1;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();

    }

    /**
     * Removes the server-side shield off the main thread and reports through the same what=1 path
     * that addShield uses.
     */
    private void cancelShielding() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = FriendsDataManager.delShield(getPageContext(), getData().getId());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "cancelShielding result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = 1;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * Blacklists the contact on the server off the main thread; the local blacklist change waits
     * for a 100 code in processHandlerMsg.
     */
    private void addBlack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = FriendsDataManager.addBlack(getPageContext(), getData().getId());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "setShielding result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = 1;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * Undoes the blacklist on the server off the main thread; the local record moves back to
     * friends only after a 100 code.
     */
    private void cancelBlack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = FriendsDataManager.delBlack(getPageContext(), getData().getId());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "cancelShielding result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = 1;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();

    }

    /**
     * Unlike the four block actions, this shows its own progress dialog, because showDelDialog
     * does not open one before calling it.
     */
    private void delFriend() {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.shielding);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.delFriend(getPageContext(), getData().getId());
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "del result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                // Tagged DEL_FRIEND so processHandlerMsg treats success as removing the contact
                // and closing the screen rather than toggling the block state.
                msg.what = DEL_FRIEND;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

}
