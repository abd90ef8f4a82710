/*
 * Edits one user or contact field, chosen by the integer "mark" intent extra, whose values are the
 * UPDATE_* constants below. initValues fills the input from intent extras and adjusts the memo
 * line or the input type for the chosen mode. A tap on the confirm view runs the matching update
 * method, which validates the text on the UI thread and then sends the request from a new thread.
 * That thread puts the response code into a handler message whose what is the same UPDATE_*
 * constant. processHandlerMsg then shows the outcome, stores some values locally and returns the
 * new value to the caller as an activity result.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHFormatUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************
 * 昵称 1 邮箱 0 邀请码 2 教学背景 3 教学经验 4 备注 6 课程价格 7
 ***************************************************************************/
public class WjhUpdateCommonActivity extends HHBaseActivity implements View.OnClickListener, TextWatcher {


    /**
     * Each constant is both the intent "mark" value that picks the mode and the msg.what of that
     * mode's reply; the values are distinct, so one switch can tell the replies apart.
     */
    public static final int UPDATE_EMAIL = 0;
    public static final int UPDATE_NICK_NAME = 1;
    public static final int UPDATE_LINKER = 2;
    public static final int UPDATE_EDUCATION = 3;
    public static final int UPDATE_TEACHER = 4;
    public static final int UPDATE_MEMO = 6;                        //备注
    public static final int UPDATE_COURSE_PRICE = 7;                //课程价格



    /**
     * The single input shared by every mode; each update method reads its trimmed text when the
     * confirm view is tapped.
     */
    private EditText contentEditText;
    private TextView sureTextView;
    /**
     * Shown with a mode-specific note in linker and nickname modes and hidden in the default
     * branch; course price mode leaves it as inflated.
     */
    private TextView memoTextView;

    /**
     * Assigned by a worker thread only when the server code is 101, before its message is sent;
     * processHandlerMsg reads its message for any code other than -1 and 100. It is not reset
     * between requests, so it keeps the last parsed value.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_update_common, null);
        contentEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_wjh_uc);
        memoTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_nick_name_memo);
        sureTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_uc);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(getIntent().getStringExtra("title"));
        contentEditText.setHint(getIntent().getStringExtra("hint"));
        contentEditText.setText(getIntent().getStringExtra("content"));
        String remark = getIntent().getStringExtra("mark_name");
        // A non-empty "mark_name" extra replaces the "content" text, and the cursor moves to its
        // end so typing continues after it; a 4-character name gives selection 4.
        if (!TextUtils.isEmpty(remark)) {
            contentEditText.setText(remark);
            contentEditText.setSelection(remark.length());
        }
        sureTextView.setText(getIntent().getStringExtra("sure"));

        // A missing "mark" extra yields -1 and takes the default branch, which hides the memo
        // line; the email, education, teaching and memo modes also land there.
        switch (getIntent().getIntExtra("mark", -1)) {
            case UPDATE_LINKER:
                memoTextView.setVisibility(View.VISIBLE);
                memoTextView.setText(R.string.linker_num_memo);
                break;
            case UPDATE_NICK_NAME:
                memoTextView.setVisibility(View.VISIBLE);
                memoTextView.setText(R.string.nick_name_memo);
                break;
            case UPDATE_COURSE_PRICE:
                // Only the soft keyboard type changes here; the one-decimal limit and the 100 cap
                // are applied while typing by onTextChanged.
                contentEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                memoTextView.setVisibility(View.GONE);
                break;
        }
        contentEditText.requestFocus();
    }

    @Override
    public void initListeners() {
        sureTextView.setOnClickListener(this);
        // The text watcher is attached only in course price mode, so the trimming and capping in
        // onTextChanged never touch the other fields.
        if (getIntent().getIntExtra("mark", -1) == UPDATE_COURSE_PRICE)
            contentEditText.addTextChangedListener(this);
    }


    /**
     * Rejects empty text and text that fails WjhTypeChangeUtils.isEnglishRegEX, each with its own
     * toast and no request; otherwise reads the stored user id, shows a progress dialog and sends
     * the value from a new thread.
     */
    private void updateLinker() {
        final String linker = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(linker)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_linker);
        } else if (!WjhTypeChangeUtils.isEnglishRegEX(linker)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.linker_length);
        } else {
            final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The call returns the response string directly, so it blocks and is kept off
                    // the UI thread; the parsed code travels in arg1 and the submitted value in
                    // obj, so the handler can save and return it.
                    String result = UserDataManager.updateLinker(getPageContext(), id, linker);
                    int code = JsonParse.getResponceCode(result);
                    // Only code 101 gets a parsed error model; the handler uses that model for
                    // every code other than -1 and 100.
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = UPDATE_LINKER;
                    msg.arg1 = code;
                    msg.obj = linker;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }


    /**
     * 更新昵称
     */
    private void updateNickName() {
        // A nickname must be non-empty and, by getChineseLength, between 3 and 16 inclusive; a
        // length of 2 or 17 gets the nick_name_length toast and sends nothing.
        final String nickName = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_nick_name);
        } else if (WjhTypeChangeUtils.getChineseLength(nickName) < 3 || WjhTypeChangeUtils.getChineseLength(nickName) > 16) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.nick_name_length);
        } else {
            final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = UserDataManager.updateNickName(getPageContext(), id, nickName);
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = UPDATE_NICK_NAME;
                    msg.arg1 = code;
                    msg.obj = nickName;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }


    /**
     * 更新教学背景
     */
    private void updateEducation() {
        // The user id is read before validation here; empty trimmed text stops with a toast and no
        // request.
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        final String edution = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(edution)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_teach_experience);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text is wrapped in a one-key JSON object under education_experience and
                    // sent whole to updateProfile, so only that field is in the body; toString
                    // escapes quotes and newlines in the text.
                    JSONObject edution1 = new JSONObject();
                    try {
                        edution1.put("education_experience", edution);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String result = UserDataManager.updateProfile(getPageContext(), id, edution1.toString());
                    HHLog.i("chh", "result ==" + result);
                    HHLog.i("chh", "edution ==" + edution1);
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getNewHandlerMessage();
                    msg.what = UPDATE_EDUCATION;
                    msg.arg1 = code;
                    // obj carries the trimmed text rather than the JSON body, so the caller
                    // receives the plain value under the "edution" extra.
                    msg.obj = edution;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 更新教学经历
     */
    private void updateTeaching() {
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        final String teaching = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(teaching)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_teach_experiences);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject teaching1 = new JSONObject();
                    try {
                        // Same pattern as education but with the teaching_experience key; the
                        // reply is tagged UPDATE_TEACHER and returned under "teaching".
                        teaching1.put("teaching_experience", teaching);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String result1 = UserDataManager.updateProfile(getPageContext(), id, teaching1.toString());
                    HHLog.i("chh", "result ==" + result1);
                    HHLog.i("chh", "teaching ==" + teaching1);
                    int code = JsonParse.getResponceCode(result1);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result1);
                    }
                    Message msg = getNewHandlerMessage();
                    msg.what = UPDATE_TEACHER;
                    msg.arg1 = code;
                    msg.obj = teaching;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 更新课程价格
     */
    private void updateCoursePrice() {
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        final String price = contentEditText.getText().toString().trim();
        // Only emptiness is checked here; the one-decimal limit and the 100 maximum were already
        // applied while typing.
        if (TextUtils.isEmpty(price)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_input_course_price);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text is converted with getFloat using 0 as the fallback argument, while
                    // obj keeps the original string: "12.5" is sent as 12.5f and returned as
                    // "12.5".
                    String result = UserDataManager.updatePrice(getPageContext(), id, WjhTypeChangeUtils.getFloat(price, 0));
                    HHLog.i("chh", "result ==" + result);
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getNewHandlerMessage();
                    msg.what = UPDATE_COURSE_PRICE;
                    msg.arg1 = code;
                    msg.obj = price;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 更新邮箱
     */
    private void updateEmail() {
        // Checks that the text is non-empty and passes HHFormatUtils.isEmail before reading the
        // user id; this is the one mode that calls WjhDataManager rather than UserDataManager.
        final String email = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_email);
        } else if (!HHFormatUtils.isEmail(email)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.email_format_error);
        } else {
            final String userId = UserInfoUtils.getUserInfo(getPageContext(), "id");
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = WjhDataManager.updateEmail(getPageContext(), userId, email);
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = UPDATE_EMAIL;
                    msg.arg1 = code;
                    msg.obj = email;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 更新备注
     */
    private void updateMemo() {
        final String memo = contentEditText.getText().toString().trim();
        // Unlike the other modes, an empty memo is accepted and sent, which lets the caller clear
        // a contact's remark; a non-empty memo longer than 16 by getChineseLength is refused.
        if (!TextUtils.isEmpty(memo) && WjhTypeChangeUtils.getChineseLength(memo) > 16) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_memo_length);
        } else {
            // The target is the contact id from the "fid" extra, not the logged-in user's id;
            // processHandlerMsg reads the same extra again to update the local contact.
            final String fid = getIntent().getStringExtra("fid");
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = UserDataManager.updateMemo(getPageContext(), fid, memo);
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = UPDATE_MEMO;
                    msg.arg1 = code;
                    msg.obj = memo;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }



    /**
     * Pushes the new nickname to the chat user profile on its own thread; it is called only after
     * the server accepted the change and it was saved locally, and its outcome is not reported
     * back to this screen.
     */
    private void uploadUserNickName(final String nickName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(nickName);
            }
        }).start();

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Trims the text to one digit after the first dot. For "12.34" the dot is at index 2 and 2 + 2
     * = 4 < 5, so the text becomes "12.3"; "12.3" is kept because 4 < 4 is false. setText fires
     * this listener again on the new text, which then passes the check.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String price = s.toString();
        if (price.contains(".")) {
            int index = price.indexOf(".");
            if (index + 2 < price.length()) {
                price = price.substring(0, index + 2);
                contentEditText.setText(price);
                contentEditText.setSelection(price.length());
            }
        }
        // Any value parsed above 100, such as "150", is replaced by "100" with the cursor after
        // its 3 characters; "100" itself stays because the test is strictly greater than.
        if (WjhTypeChangeUtils.getFloat(s.toString(), 0) > 100f) {
            contentEditText.setText("100");
            contentEditText.setSelection(3);
        }


    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    /**
     * Only the confirm view is handled; the mode is read from the "mark" extra at click time, and
     * a value matching no constant does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wjh_uc:
                switch (getIntent().getIntExtra("mark", -1)) {
                    case UPDATE_LINKER:
                        updateLinker();
                        break;
                    case UPDATE_NICK_NAME:
                        updateNickName();
                        break;
                    case UPDATE_EDUCATION:
                        updateEducation();
                        break;
                    case UPDATE_EMAIL:
                        updateEmail();
                        break;
                    case UPDATE_TEACHER:
                        updateTeaching();
                        break;
                    case UPDATE_MEMO:
                        updateMemo();
                        break;
                    case UPDATE_COURSE_PRICE:
                        updateCoursePrice();
                        break;
                }
                break;
        }
    }

    /**
     * Dismisses the progress dialog first for every reply, then branches by mode and by code: -1
     * shows the network error toast, 100 shows success and finishes with RESULT_OK, and any other
     * code shows errorModel's message and leaves the page open for another try.
     */
    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        // One empty Intent serves all success branches; each branch adds a single extra named for
        // its field.
        Intent intent = new Intent();
        switch (msg.what) {
            case UPDATE_NICK_NAME:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // Nickname, linker and email are also written to local user info before
                        // being returned; education, teaching, memo and price are only returned.
                        UserInfoUtils.saveUserInfo(getPageContext(), "nickname", (String) msg.obj);
                        uploadUserNickName((String) msg.obj);
                        intent.putExtra("nickName", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_TEACHER:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        intent.putExtra("teaching", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_LINKER:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        UserInfoUtils.saveUserInfo(getPageContext(), "linker", (String) msg.obj);
                        intent.putExtra("linker", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_EDUCATION:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        intent.putExtra("edution", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_EMAIL:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        UserInfoUtils.saveUserInfo(getPageContext(), "email", (String) msg.obj);
                        intent.putExtra("email", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;

            case UPDATE_MEMO:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // For a memo, the local contacts table is updated too, keyed by the same
                        // "fid" extra that was sent to the server.
                        ContactsDao contactsDao = new ContactsDao(getPageContext());
                        contactsDao.editMark(getIntent().getStringExtra("fid"), (String) msg.obj);
                        intent.putExtra("memo", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_COURSE_PRICE:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        intent.putExtra("price", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
        }
    }
}
