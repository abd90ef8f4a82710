/*
 * Collects a new group's name, tag, join condition and guest-viewing flag, then creates the group
 * on the server when the top bar's Create text is tapped. initView binds the form, initValues sets
 * the tag length filter and the starting guest flag and wires the Create text, and onClick keeps
 * condition and allowTourist matched to the user's taps. createGroup checks the input, runs the
 * request on a worker thread that fills model and errorModel, and posts a CREAT_GROUP message.
 * processHandlerMsg then reads those fields to show an error, or to broadcast the change, save the
 * group locally and open the success page.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.LimitCharLengthFilter;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

public class GroupCreateInfoActivity extends HHBaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton addRadioButton;
    private RadioButton verifyRadioButton;
    private RadioButton noAddRadioButton;
    private RadioButton lookRadioButton;
    private EditText nameEditText;
    private LinearLayout allowLayout;
    private EditText tagEditText;
    /**
     * Filled by the worker thread only when the response code is 101; processHandlerMsg reads it
     * for that same code to show the server's message.
     */
    private ErrorModel errorModel;
    private GroupListModel model;//建群完成后返回的model,用于传到下一activity进行页面布局
    /**
     * 接口返回标识
     */
    private static final int CREAT_GROUP = 0x01;
    /**
     * Join condition sent to the server: 1, 3 or 2 for the allow, verify and no-add radio buttons
     * (the codes GroupSettingActivity and GroupDetailNoJoinActivity use).
     * It starts at 1, so the first option applies until another button is clicked.
     */
    private int condition = 1;
    /**
     * Guest-viewing flag sent with the request: 1 when lookRadioButton is checked, 2 when it is
     * not. initValues and the ll_allow click both keep it matched to the checkbox.
     */
    private int allowTourist = 1;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_create_info, null);
        nameEditText = getViewByID(view, R.id.et_group_name);
        radioGroup = getViewByID(view, R.id.rg_verify_reg);
        addRadioButton = getViewByID(view, R.id.rb_allow_add);
        verifyRadioButton = getViewByID(view, R.id.rb_verify_add);
        noAddRadioButton = getViewByID(view, R.id.rb_allow_no_add);
        allowLayout = getViewByID(view, R.id.ll_allow);
        lookRadioButton = getViewByID(view, R.id.rb_allow_look);
        tagEditText = getViewByID(view, R.id.et_group_tag);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.complete_group_info);
        //当输入框输入达到最大字符后停止,中文长度为3
        InputFilter[] filters = {new LimitCharLengthFilter(36 * 3)};
        tagEditText.setFilters(filters);
        // The flag is taken from the checkbox's starting state in the layout, so a request sent
        // without touching the row matches what the user sees.
        if (lookRadioButton.isChecked()) {
            allowTourist = 1;
        } else {
            allowTourist = 2;
        }
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        TextView moreTextView = manager.getMoreTextView();
        moreTextView.setText(R.string.create);
        moreTextView.setTextColor(getResources().getColor(R.color.white));
        // Tapping this top-bar text is the only way createGroup is reached.
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    @Override
    public void initListeners() {
        addRadioButton.setOnClickListener(this);
        verifyRadioButton.setOnClickListener(this);
        noAddRadioButton.setOnClickListener(this);
        allowLayout.setOnClickListener(this);
    }

    /**
     * 发送接口请求
     */
    private void createGroup() {
        // The category comes from the starting intent, while the current user's saved nickname and
        // avatar are sent as groupName and groupAvatar.
        final String category = getIntent().getStringExtra("category");
        final String groupName = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
        final String groupAvatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
        final String name = nameEditText.getText().toString().trim();
        // Checks stop at the first failure with a toast and no request, in this order: empty name,
        // a name whose getChineseLength is over 24, then an empty tag. Because of trim(), a name
        // of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_group_name);
            return;
        }
        if (WjhTypeChangeUtils.getChineseLength(name) > 24) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.group_name_limite);
            return;
        }
        final String tag = tagEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tag)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.intput_group_tag);
            return;
        }
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.group_creating);//提示
        // The network call runs off the main thread. model and errorModel are written before the
        // message is posted, so processHandlerMsg finds them filled when the message arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.createGroup(getPageContext(), groupName, groupAvatar, name, category, condition, tag, allowTourist);

                // model is parsed from the response's result field whatever the code is, but only
                // the 100 branch of processHandlerMsg uses it.
                model = HHModelUtils.getModel("code", "result", GroupListModel.class, result);
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = CREAT_GROUP;
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog from createGroup is closed for every message before the code is
        // checked, so a code other than -1, 100 or 101 ends with no toast.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case CREAT_GROUP:
                switch (msg.arg1) {//判断错误码
                    case -1://网络错误
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100://创建群成功,在数据库中添加数据
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.group_already_create);
                        // A local group_change broadcast tells receivers registered in this
                        // process that the user's groups changed.
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getPageContext());
                        Intent intent = new Intent();
                        intent.setAction("group_change");
                        lbm.sendBroadcast(intent);

                        Intent intent2 = new Intent(getPageContext(), GroupCreateSuccessActivity.class);
                        intent2.putExtra("model", model);
                        startActivity(intent2);
                        // finish() only schedules the close, so the lines after it still run: the
                        // returned model is marked with user type "1" and stored through GroupDao.
                        finish();
                        model.setUser_type("1");
                        GroupDao dao = new GroupDao(getPageContext());
                        dao.addGroup(model);
                        break;
                    case 101:
                        // errorModel was filled by the worker thread for this same code.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each join radio button sets its condition code. The ll_allow row toggles the guest
        // checkbox by hand and sets allowTourist to match: 1 when checked, 2 when unchecked.
        switch (v.getId()) {
            case R.id.rb_allow_add:
                condition = 1;
                break;
            case R.id.rb_verify_add:
                condition = 3;
                break;
            case R.id.rb_allow_no_add:
                condition = 2;
                break;
            case R.id.ll_allow:
                if (lookRadioButton.isChecked()) {//点击设置是否允许游客查看,当前允许改为不允许
                    lookRadioButton.setChecked(false);
                    allowTourist = 2;
                } else {//当前不允许改为允许
                    lookRadioButton.setChecked(true);
                    allowTourist = 1;
                }
                break;
        }
    }
}
