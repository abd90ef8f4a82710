/*
 * Edits a group's join condition and its allow-tourist flag, and starts the owner handover. Each
 * change is sent on a new thread that posts a message: what 1 for the condition, what 2 for the
 * flag, with the response code in arg1 and the requested value in arg2. processHandlerMsg updates
 * the label or checkbox and the local GroupDao row only on code 100. When the handover screen
 * returns RESULT_OK, this screen passes RESULT_OK on and closes.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GroupSettingActivity extends BasePopuwindowActivity implements View.OnClickListener {

    private TextView nameTextView;
    /**
     * Join condition from the "condition" extra. The values 1, 2 and 3 pick the three labels; any
     * other value leaves the label as laid out.
     */
    private int condition = 1;
    private View view;
    private RadioButton allowButton;
    private LinearLayout allowLayout;
    private TextView turnGroupTextView;
    private ErrorModel errorModel;
    /**
     * Values sent for the allow-tourist flag: 1 when the checkbox is checked, 2 when it is not.
     */
    private static final int ALLOW_ADD = 1;
    private static final int ALLOW_TOURIST = 2;
    /**
     * Request code that onActivityResult uses to recognise the owner-handover reply.
     */
    private final int SATRT_TO_NEW_OWNER = 10;
    /**
     * Last confirmed flag, always 1 or 2 after initValues. Only a 100 reply to a flip changes it.
     */
    private int allowTourist = 1;
    @Override
    protected void onImageSelectFinish(ArrayList<String> images) {

    }

    @Override
    public void onPageLoad() {

    }

    @Override
    public boolean initOnCreate() {
        // Marks the page as loaded at once, since onPageLoad does nothing and there is no fetch to
        // wait for.
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public View initView() {
        view = View.inflate(getPageContext(), R.layout.activity_group_setting, null);
        nameTextView = (TextView) getViewByID(view, R.id.tv_condition);
        allowLayout = (LinearLayout) getViewByID(view, R.id.ll_allow);
        allowButton = (RadioButton) getViewByID(view, R.id.rb_allow_look);
        turnGroupTextView = (TextView) getViewByID(view, R.id.tv_turn_group);
        return view;
    }

    @Override
    public void initValues() {
        // Both extras are read with 0 passed as the fallback to getInt.
        condition = WjhTypeChangeUtils.getInt(getIntent().getStringExtra("condition"), 0);
        allowTourist = WjhTypeChangeUtils.getInt(getIntent().getStringExtra("allowTourist"), 0);
        setPageTitle(R.string.group_set);
        switch (condition) {
            case 1:
                nameTextView.setText(R.string.allow_all_add);
                break;
            case 2:
                nameTextView.setText(R.string.no_allow_all_add);
                break;
            case 3:
                nameTextView.setText(R.string.allow_verify_add);
                break;
            default:
                break;
        }
        // Any value other than 1, including the fallback 0, is normalised to 2, so a click always
        // toggles between 1 and 2.
        if (allowTourist == 1) {
            allowButton.setChecked(true);
            allowTourist = ALLOW_ADD;
        } else {
            allowButton.setChecked(false);
            allowTourist = ALLOW_TOURIST;
        }
    }

    @Override
    public void initListeners() {
        nameTextView.setOnClickListener(this);
        allowLayout.setOnClickListener(this);
        turnGroupTextView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SATRT_TO_NEW_OWNER:
                // Forwards the handover screen's success to this screen's caller and closes as
                // well.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_condition:
                // The popup lists allow-all, verify and no-allow in that order. ItemClickListener
                // maps these rows to the codes 1, 3 and 2.
                String[] conditions = {getString(R.string.allow_all_add), getString(R.string.allow_verify_add), getString(R.string.no_allow_all_add)};
                List<String> nameList = Arrays.asList(conditions);
                showPopupWindow(getPageContext(), nameList, new ItemClickListener(), view);
                break;
            case R.id.ll_allow:
                // Sends the flipped value. The field and the checkbox only follow when the server
                // answers 100.
                if (allowTourist == 1) {
                    isAllowTourist(ALLOW_TOURIST);
                } else {
                    isAllowTourist(ALLOW_ADD);
                }
                break;
            case R.id.tv_turn_group:
                // Opens the owner picker for the same group. Its result arrives under
                // SATRT_TO_NEW_OWNER.
                Intent intent = new Intent();
                intent.setClass(getPageContext(), GroupMemberListIndexActivity.class);
                intent.putExtra("userId", getIntent().getStringExtra("userId"));
                startActivityForResult(intent, SATRT_TO_NEW_OWNER);
            default:
                break;
        }
    }

    /**
     * Sharing callbacks from the superclass. This screen does nothing on completion, failure or
     * cancel.
     */
    @Override
    public void shareCommplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

    }

    @Override
    public void shareFaild(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void shareCancel(Platform platform, int i) {

    }

    /**
     * Translates a popup row into the condition code used by the server and the labels. Row 0
     * sends 1, row 1 sends 3 and row 2 sends 2, matching the label switch in initValues.
     */
    private class ItemClickListener implements OnItemClickListenerForPop {
        public void onItemClicked(int position) {
            switch (position) {
                case 0:
                    groupSetting(1);
                    break;
                case 1:
                    groupSetting(3);
                    break;
                case 2:
                    groupSetting(2);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends the join condition on a new thread and posts message 1 with the response code and the
     * requested condition. The parameter shadows the condition field, which this path leaves
     * unchanged.
     */
    private void groupSetting(final int condition) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonresult = UserDataManager.addGroupVerify(getPageContext(), condition, getIntent().getStringExtra("userId"));
                int code = JsonParse.getResponceCode(jsonresult);
                // errorModel is written before the message is posted, so the 101 branch reads this
                // reply's error.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(jsonresult);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = 1;
                msg.arg1 = code;
                msg.arg2 = condition;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends the requested flag, 1 or 2, on a new thread and posts message 2. The parameter shadows
     * the field, which changes only in the handler.
     */
    private void isAllowTourist(final int allowTourist) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonresult = UserDataManager.isAllowTourist(getPageContext(), allowTourist, getIntent().getStringExtra("userId"));
                int code = JsonParse.getResponceCode(jsonresult);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(jsonresult);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = 2;
                msg.arg1 = code;
                msg.arg2 = allowTourist;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * Handles the replies to both requests on the handler and dismisses the progress dialog first.
     * Code -1 shows a network error and 101 shows the server's message; only 100 applies the
     * requested value.
     */
    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.set_su);
                        switch (msg.arg2) {
                            case 1:
                                nameTextView.setText(R.string.allow_all_add);
                                break;
                            case 2:
                                nameTextView.setText(R.string.no_allow_all_add);
                                break;
                            case 3:
                                nameTextView.setText(R.string.allow_verify_add);
                                break;
                            default:
                                break;
                        }
                        GroupDao groupDao = new GroupDao(getPageContext());
                        // The new condition is stored locally and sent to the group as
                        // GROUP_CONDITION. For example, choosing the verify row stores and sends
                        // "3".
                        groupDao.editGroupCondition(getIntent().getStringExtra("userId"), msg.arg2 + "");
                        Log.i("cyb", "condition==" + msg.arg2);
                        SendTransmittedMessage.sendMessage(getIntent().getStringExtra("userId"),getPageContext(), GetTransmittedMessage.Action.GROUP_CONDITION,  msg.arg2 + "");
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                errorModel.getMessage());
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.update_su);
                        // arg2 is the requested flag. A 100 reply to a flip from 1 arrives here as
                        // 2, which unchecks the box, sets the field to 2 and stores "2".
                        if (msg.arg2 == 1) {
                            allowButton.setChecked(true);
                        } else {
                            allowButton.setChecked(false);
                        }
                        allowTourist = msg.arg2;
                        GroupDao groupDao = new GroupDao(getPageContext());
                        groupDao.editGroupAllowTourist(getIntent().getStringExtra("userId"), "" + msg.arg2);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                errorModel.getMessage());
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
