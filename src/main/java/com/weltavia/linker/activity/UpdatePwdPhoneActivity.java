/*
 * Drives one screen that resets the login password, changes it for the signed-in user, or changes
 * the bound phone number, chosen by the "mark" intent extra. Each action checks the form, then
 * calls UserDataManager on a worker thread, reads the response code with JsonParse and posts a
 * Message: its what names the action and its arg1 carries the code, and processHandlerMsg reacts
 * on the handler. The calling code lives in phoneCode and is set either by a pick from
 * AreaPhoneListActivity or by typing, which triggers a database lookup. A successful reset signs
 * in to the Hyphenate chat client.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.DBManager;
import com.weltavia.linker.model.AreaPhoneListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.LoginModel;
import com.weltavia.linker.utils.ActivityUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.ShowTimerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.SecurityEditText;

/**
 * 设置\修改登录密码、修改手机号码
 */
public class UpdatePwdPhoneActivity extends HHBaseActivity implements View.OnClickListener {

    // Views
    private TextView areaTextView;
    private SecurityEditText areaCodeEditText;
    private EditText nameEditText;
    private EditText verifyCodeEditView;
    private TextView getCodeTextView;
    private EditText pwdEditText;
    private TextView sureTextView;

    // Data
    private final int time = 60;
    /**
     * Calling code without the leading '+', sent with every request. It starts as "86" to match
     * the default text that initValues puts in the area field, and it is replaced by a matching
     * lookup or by a pick from the area list.
     */
    private String phoneCode = "86";
    private String areaName = "中国";
    /**
     * Filled on a worker thread when a response code is 101, before the message is sent, and read
     * by processHandlerMsg to show the server's message.
     */
    private ErrorModel errorModel;
    /**
     * Account parsed from the password response; emclogin and emcErrorInfo read its id and
     * password.
     */
    private LoginModel model;
    /**
     * "0" means reset password, "1" means change password, and anything else means change phone;
     * it also picks the purpose sent when asking for a verify code.
     */
    private String mark = "";
    /**
     * Attempt counter for emclogin: it is raised before each attempt, and retries stop once it
     * passes 2.
     */
    private int count = 1;
    private static final int GET_VERIFY_CODE = 1;
    private static final int UPDATE_PWD = 2;
    private static final int UPDATE_PHONE = 3;
    /**
     * Request code for AreaPhoneListActivity; onActivityResult matches it as the literal 0.
     */
    private static int GET_AREA = 0;
    private AreaPhoneListModel areaPhoneListModel;
    private final int GET_DATA = 4;
    private final int ERROR_INFO = 5;
    /**
     * When false, the next text change in the area field is skipped instead of looked up, and the
     * flag then becomes true; onActivityResult clears it before writing a picked code.
     */
    private boolean isChange = false;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_update_pwd_phone, null);

        areaTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_area);
        areaCodeEditText = (SecurityEditText) HHViewHelper.getViewByID(view, R.id.et_area_code);
        nameEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_phone);
        verifyCodeEditView = (EditText) HHViewHelper.getViewByID(view, R.id.et_verify_code);
        getCodeTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_get_verify_code);
        pwdEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_log_pwd);
        sureTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_sure);
        return view;
    }

    @Override
    public void initValues() {
        mark = getIntent().getStringExtra("mark");
        if ("0".equals(mark)) {
            setPageTitle(R.string.reset_pwd);
            pwdEditText.setVisibility(View.VISIBLE);
        } else if ("1".equals(mark)) {
            setPageTitle(R.string.update_psw);
            // Changing the password is only allowed for the stored phone, so the number is filled
            // in and locked.
            nameEditText.setText(UserInfoUtils.getUserInfo(getPageContext(), "phone"));
            nameEditText.setEnabled(false);
            pwdEditText.setVisibility(View.VISIBLE);
        } else {
            setPageTitle(R.string.update_tel);
            pwdEditText.setVisibility(View.GONE);
        }
        areaTextView.setText(R.string.china);
        areaCodeEditText.setText(R.string.china_code_add);
        areaCodeEditText.requestFocus();
    }

    @Override
    public void initListeners() {
        areaTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        areaCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips empty text and the change right after isChange was cleared. substring(1)
                // drops the first character, the '+', so "+44" is looked up as "44".
                if (isChange && !TextUtils.isEmpty(areaCodeEditText.getText().toString().trim())) {
                    HHLog.i("chh", "zhixing2");
                    String str = areaCodeEditText.getText().toString().trim();
                    String areaCode = str.substring(1, str.length());
                    getAreaPhoneList(areaCode);
                }
                isChange = true;
            }
        });
        areaCodeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallows the delete key when only one character, the '+', is left, so the prefix
                // can't be erased and substring(1) always has a character to drop.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && areaCodeEditText.getText().toString().trim().length() == 1) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Looks the code up in the local database off the main thread and stores the result in
     * areaPhoneListModel, which is null when nothing matches. It then posts GET_DATA for the UI
     * update.
     */
    private void getAreaPhoneList(final String phoneCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                areaPhoneListModel = DBManager.getInstance(getPageContext()).getArea(getPageContext(), phoneCode, true);
                getHandler().sendEmptyMessage(GET_DATA);
                HHLog.i("chh", "zhixing3areaPhoneListModel==" + areaPhoneListModel);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every reply closes any progress dialog first, whichever action it answers.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_VERIFY_CODE:
                // arg1 is the response code: -1 means the request failed, 100 means success and
                // 101 means a server error whose message is in errorModel. Any other code falls
                // through with no feedback.
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.get_verify_su);
                        // Starts a countdown of time (60) seconds on the get-code button.
                        ShowTimerUtils.getInstence().showTimer(getCodeTextView, time, getPageContext());
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_PWD:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        // In change mode the old session ends: stored user info is reset, the chat
                        // client logs out, the tracked activities are cleared, and LoginActivity
                        // starts in a fresh task.
                        if ("1".equals(mark)) {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                            UserInfoUtils.resetUserInfo(getPageContext());
                            DemoHelper.getInstance().logout(true, null);
                            ActivityUtils.getInstance().getAliveActivity().clear();
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // In reset mode the account from the response is used to sign straight
                            // in.
                            emclogin();
                        }
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case UPDATE_PHONE:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // msg.obj holds the submitted number; it is stored as both phone and login
                        // name and returned to the caller under "phone".
                        UserInfoUtils.saveUserInfo(getPageContext(), "phone", (String) msg.obj);
                        UserInfoUtils.saveUserInfo(getPageContext(), "login_name", (String) msg.obj);
                        Intent intent = new Intent();
                        intent.putExtra("phone", (String) msg.obj);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case GET_DATA:
                // The field text is read again here, so phoneCode takes whatever the field holds
                // when the lookup reply arrives. With no match, a lone '+' asks the user to pick
                // an area and any other code is marked unusable; updatePwd refuses to submit in
                // either case.
                String str = areaCodeEditText.getText().toString().trim();
                if (areaPhoneListModel != null) {
                    phoneCode = str.substring(1, str.length());
                    areaTextView.setText(areaPhoneListModel.getCountry_name());
                } else {
                    if (!TextUtils.isEmpty(str) && str.length() == 1) {
                        areaTextView.setText(R.string.select_area_list);
                    } else {
                        areaTextView.setText(R.string.area_nouse);
                    }
                }
                break;
            case ERROR_INFO:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Marks "0" and "1" both go through updatePwd, which tells them apart only on
                // success.
                if ("0".equals(mark)) {
                    updatePwd();
                } else if ("1".equals(mark)) {
                    updatePwd();
                } else {
                    updatePhone();
                }
                break;
            case R.id.tv_area:
                Intent intent = new Intent(getPageContext(), AreaPhoneListActivity.class);
                // The picked code and name come back in onActivityResult.
                startActivityForResult(intent, GET_AREA);
                break;
            case R.id.tv_get_verify_code:
                // Both password modes ask for a "change_password" code; phone mode asks for a
                // "change_phone" code.
                if ("0".equals(mark) || "1".equals(mark)) {
                    getVerifyCode("change_password");
                } else {
                    getVerifyCode("change_phone");
                }

                break;
        }
    }

    //修改电话号码
    private void updatePhone() {
        // Requires a phone and a verify code, because the password field is hidden in this mode.
        // The request runs on a thread started from another thread, and the reply is posted as
        // UPDATE_PHONE with the number in obj.
        final String userId = UserInfoUtils.getUserInfo(getPageContext(), "id");
        final String phone = nameEditText.getText().toString().trim();
        final String verifyCode = verifyCodeEditView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_tip);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_verify_code_tip);
            return;
        }
        HHTipUtils.getInstance().showToast(getPageContext(), R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = UserDataManager.updatePhone(getPageContext(), userId, phoneCode, phone, verifyCode);
                        int code = JsonParse.getResponceCode(result);
                        HHLog.i("chh", "result ===" + result);
                        HHLog.i("chh", "code ===" + code);
                        if (code == 101) {
                            errorModel = JsonParse.getErrorModel(result);
                        }
                        Message message = getHandler().obtainMessage();
                        message.what = UPDATE_PHONE;
                        message.arg1 = code;
                        message.obj = phone;
                        getHandler().sendMessage(message);
                    }
                }).start();
            }
        }).start();
    }

    //重置密码和修改密码
    private void updatePwd() {
        // Checks run in order and stop at the first failure: a usable area, a phone, a new
        // password of at least 6 characters (so "12345" is refused), then a verify code.
        final String phone = nameEditText.getText().toString().trim();
        final String pwd = pwdEditText.getText().toString().trim();
        final String verifyCode = verifyCodeEditView.getText().toString().trim();
        if (areaTextView.getText().toString().trim().equals(getString(R.string.area_nouse)) || areaTextView.getText().toString().trim().equals(getString(R.string.select_area_list))) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.select_area);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_tip);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_new_pwd_tip);

            return;
        }
        if (pwd.length() < 6) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.pwd_length);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_verify_code_tip);
            return;
        }
        HHTipUtils.getInstance().showToast(getPageContext(), R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = UserDataManager.updatePwd(getPageContext(), phoneCode, phone, pwd, verifyCode);
                        int code = JsonParse.getResponceCode(result);
                        // The whole response is also parsed into model, which emclogin needs after
                        // a reset.
                        model = HHModelUtils.getModel("code", "result", LoginModel.class, result);
                        HHLog.i("chh", "result ===" + result);
                        HHLog.i("chh", "code ===" + code);
                        if (code == 101) {
                            errorModel = JsonParse.getErrorModel(result);
                        }
                        Message message = getHandler().obtainMessage();
                        message.what = UPDATE_PWD;
                        message.arg1 = code;
                        getHandler().sendMessage(message);
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Needs only the phone; the progress dialog stays open until processHandlerMsg closes it for
     * the GET_VERIFY_CODE reply.
     */
    private void getVerifyCode(final String purpose) {
        final String phone = nameEditText.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_tip);

            return;
        }
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.geting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.getRegVerifyCode(getPageContext(), phoneCode, phone, purpose);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message message = getHandler().obtainMessage();
                message.what = GET_VERIFY_CODE;
                message.arg1 = code;
                getHandler().sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0, the area picker, is handled; a cancelled pick leaves the current area
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Cleared so the text set just below is not looked up again, since phoneCode
                    // and the name already come from the pick.
                    isChange = false;
                    phoneCode = data.getStringExtra("code");
                    areaName = data.getStringExtra("name");
                    areaTextView.setText(areaName);
                    areaCodeEditText.setText("+" + phoneCode);
                    break;
            }
        }
    }

    /**
     * 登陆环信
     */
    private void emclogin() {
        // count starts at 1 and is raised before each try, so the first call makes it 2. An error
        // then retries and makes it 3, and a second error stops, giving two attempts in all.
        count++;
        // call login method
        EMClient.getInstance().login(model.getId(), model.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                HHLog.i("cyb", "onSuccess");
                // UI work in this callback is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        HHTipUtils.getInstance().dismissProgressDialog();
                    }
                });

                // Stores the signed-in account, then opens MainActivity in a fresh task.
                UserInfoUtils.saveUserInfo(getPageContext(), model);
                Intent intent = new Intent(getPageContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                // Each failure is reported to the server before deciding whether to retry.
                emcErrorInfo(i, s);
                HHLog.i("cyb", "onError  i==" + i + "s==" + s);
                if (count <= 2) {
                    emclogin();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            HHTipUtils.getInstance().dismissProgressDialog();
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.login_fa);
                        }
                    });
                    // After the last failed try the user is sent to LoginActivity in a fresh task.
                    Intent intent = new Intent(UpdatePwdPhoneActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the chat login error code and text to the server with the account id read as an int,
     * or 0 if it does not parse. The reply comes back as ERROR_INFO, which only shows a toast on
     * -1 or 101.
     */
    private void emcErrorInfo(final int code, final String desc) {
        final int userId = WjhTypeChangeUtils.getInt(model.getId(), 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.emcErrorInfo(getPageContext(), userId, code, desc);
                int resultCode = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if (resultCode == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message message = getHandler().obtainMessage();
                message.what = ERROR_INFO;
                message.arg1 = resultCode;
                getHandler().sendMessage(message);
            }
        }).start();
    }
}
