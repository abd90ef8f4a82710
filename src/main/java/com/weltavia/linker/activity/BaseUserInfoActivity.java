/*
 * Shows a user's profile header above a content view that each subclass supplies, and lets the
 * viewer set a memo name for that user. The page load starts a worker thread that fetches the user
 * named by the intent's "id" extra, keeps the parsed model, saves the user as a chat contact on
 * success, and posts the response code to the handler. On the UI thread, processHandlerMsg sets
 * the load state and, for code 100 only, calls setValue to fill the header. getData exposes the
 * loaded model to subclasses; it is only filled once the fetch has run.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.UserInfoModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.Calendar;

/**
 *         <p>
 *         描述：用户基本信息
 */

public abstract class BaseUserInfoActivity extends HHBaseDataActivity implements View.OnClickListener {
    private CircleImageView photoImageView;
    private TextView nameTextView, updateMemoTextView, sexAgeTextView, linkerNumTextView;
    private LinearLayout contentLayout;
    private UserInfoModel userInfoModel;

    /**
     * Request code for the memo editor. onActivityResult matches on it to know which result
     * arrived.
     */
    private final int UPDATE_MEMO = 1;
    /**
     * Message code the worker thread posts so that processHandlerMsg can recognise the fetch
     * result.
     */
    private final int GET_USER_INFO = 2;

    public BaseUserInfoActivity() {

    }

    @Override
    public View initView() {

        View view = View.inflate(getPageContext(), R.layout.include_layout_info_top, null);
        photoImageView = HHViewHelper.getViewByID(view, R.id.iv_photo);
        nameTextView = HHViewHelper.getViewByID(view, R.id.tv_nick_name);
        updateMemoTextView = HHViewHelper.getViewByID(view, R.id.tv_update_memo);
        sexAgeTextView = HHViewHelper.getViewByID(view, R.id.tv_sex_age);
        linkerNumTextView = HHViewHelper.getViewByID(view, R.id.tv_linker_num);

        contentLayout = HHViewHelper.getViewByID(view, R.id.ll_content);

        // The subclass view goes inside the header's content area, so getContentView is called
        // once while the view is being built, before any user data is loaded.
        contentLayout.addView(getContentView());
        return view;
    }

    protected abstract View getContentView();

    @Override
    public void onPageLoad() {
        getUserInfo();
    }

    protected UserInfoModel getData() {
        return userInfoModel;
    }

    @Override
    public void initListeners() {
        updateMemoTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update_memo:
                Intent intent = new Intent(getPageContext(), WjhUpdateCommonActivity.class);
                // The memo editor is reused for several purposes and reads "mark" to choose this
                // one. "fid" tells it whose memo is being changed, so userInfoModel must already
                // be loaded before the button can be used.
                intent.putExtra("mark", 6);
                intent.putExtra("title", getString(R.string.update_memo));
                intent.putExtra("hint", getString(R.string.input_memo));
                intent.putExtra("fid", userInfoModel.getId());
                intent.putExtra("sure", getString(R.string.sure));
                startActivityForResult(intent, UPDATE_MEMO);
                break;
        }
    }

    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the intent and does the network call and parsing off the UI
                // thread. It writes userInfoModel, which the UI thread reads only after the
                // handler message arrives.
                String id = getIntent().getStringExtra("id");
                String result = UserDataManager.getUserInfo(getPageContext(), id);
                userInfoModel = HHModelUtils.getModel("code", "result",
                        UserInfoModel.class, result);
                int code = JsonParse.getResponceCode(result);
                // A contact is saved only for a successful response that carries a non-empty id.
                // Failures and id-less results skip it, but the code is still posted below.
                if (code == 100 && !TextUtils.isEmpty(userInfoModel.getId())) {
                    EaseUser user = new EaseUser(userInfoModel.getId());
                    user.setAvatar(userInfoModel.getAvatar());
                    user.setNick(userInfoModel.getNickname());
                    DemoHelper.getInstance().saveContact(user);
                }

                Message msg = getHandler().obtainMessage();
                msg.what = GET_USER_INFO;
                // arg1 carries the raw response code, and processHandlerMsg branches on it: -1 and
                // 101 both show the failed state, and 100 fills the header.
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_MEMO:
                    // An empty memo falls back to the nickname, so clearing the memo restores the
                    // plain name on screen. The same memo value, empty or not, is then stored
                    // locally through ContactsDao.
                    nameTextView.setText(TextUtils.isEmpty(data.getStringExtra("memo")) ? userInfoModel.getNickname() : data.getStringExtra("memo"));
                    ContactsDao contactsDao = new ContactsDao(getPageContext());
                    contactsDao.editMark(userInfoModel.getId(), data.getStringExtra("memo"));
                    break;
            }
        }
    }

    private void setValue() {
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head,
                userInfoModel.getAvatar(), photoImageView, true);
        // A friend memo takes priority over the nickname. For example, memo "Sam" with nickname
        // "samuel99" shows "Sam".
        if (TextUtils.isEmpty(userInfoModel.getFriend_mark())) {
            nameTextView.setText(userInfoModel.getNickname());
        } else {
            nameTextView.setText(userInfoModel.getFriend_mark());
        }
        EaseUser user = new EaseUser(userInfoModel.getId());
        user.setAvatar(userInfoModel.getAvatar());
        user.setNick(userInfoModel.getNickname());
        DemoHelper.getInstance().saveContact(user);

        // The memo button is shown only when friend_type is "1" or "2"; any other value, including
        // null, hides it.
        if ("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type())) {
            updateMemoTextView.setVisibility(View.VISIBLE);
        } else {
            updateMemoTextView.setVisibility(View.GONE);
        }

        String sex;
        // Only gender "1" gets the male label and blue badge. Every other value, including a
        // missing one, gets the female label and pink badge.
        if ("1".equals(userInfoModel.getProfile().getGender())) {
            sex = getString(R.string.man);
            sexAgeTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_blue_solid);
        } else {
            sex = getString(R.string.women);
            sexAgeTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_pink_solid);
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int birthdayYear = WjhTypeChangeUtils.getInt(userInfoModel.getProfile().getBirthday_year(), 0);
        // Age is the current calendar year minus the birth year, ignoring month and day. A birth
        // year ten years before the current year shows 10.
        int age = year - birthdayYear;
        sexAgeTextView.setText(String.format(getString(R.string.sex_age_format), sex, age + ""));
        // The line is shown only when "from" is non-empty, but the text placed in it is the
        // profile's country.
        if (TextUtils.isEmpty(userInfoModel.getFrom())) {
            linkerNumTextView.setVisibility(View.GONE);
        } else {
            linkerNumTextView.setVisibility(View.VISIBLE);
            linkerNumTextView.setText(userInfoModel.getProfile().getCountry());
        }

        if ("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type())) {
            updateMemoTextView.setVisibility(View.VISIBLE);
        } else {
            updateMemoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_USER_INFO:
                // Dismisses any progress dialog before the load state changes, whatever the
                // response code turned out to be.
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        setValue();
                        break;
                    case 101:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                }
                break;

        }
    }
}
