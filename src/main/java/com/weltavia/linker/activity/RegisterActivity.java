/*
 * Runs phone-number registration: the user picks or types a calling code, requests a verification
 * code, then submits phone, password and code. Each database or network call runs on a worker
 * thread. It posts a message whose what field names the operation and whose arg1 carries the
 * response code: 100 is success, 101 is an error described in errorModel, and -1 is shown as a
 * network error. processHandlerMsg turns these messages into toasts and label changes. A
 * successful registration keeps the returned LoginModel in model and logs in to EMClient with its
 * id and password. On login success the user info is saved and MainActivity opens.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.DBManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.AreaPhoneListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.LoginModel;
import com.weltavia.linker.utils.ActivityUtils;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.ShowTimerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.ClearEditText;
import com.weltavia.linker.view.SecurityEditText;

public class RegisterActivity extends HHBaseActivity implements View.OnClickListener {
    /**
     * Request code for the area list page, checked in onActivityResult.
     */
    private static final int GET_AREA = 0;
    /**
     * Handler message kinds; GET_DATA and ERROR_INFO below share the same what space, so all
     * values must stay distinct.
     */
    private static final int GET_VERIFY_CODE = 1;
    private static final int REGISTER = 2;
    private static final int OTHER_LOGIN = 3;
    private SecurityEditText areaCodeEditText;
    /**
     * Area matched from the typed calling code; null means no match, which the GET_DATA branch
     * turns into a placeholder label.
     */
    private AreaPhoneListModel areaPhoneListModel;
    private TextView areaTextView;
    private ClearEditText nameEditText;
    private ClearEditText pwdEditText;
    private ClearEditText verifyCodeEditView;
    private TextView getCodeTextView;
    private TextView sureTextView;
    private TextView agreeTextView;
    /**
     * Error details from the latest 101 response, written on worker threads and read in
     * processHandlerMsg; it holds whatever the last failing call stored.
     */
    private ErrorModel errorModel;
    /**
     * Parsed result of the register call; emclogin and emcErrorInfo read its id and password, so
     * they depend on a prior register response.
     */
    private LoginModel model;
    /**
     * Countdown length handed to ShowTimerUtils for the get-code button.
     */
    private final int time = 60;
    /**
     * Calling code without its plus sign, sent with register and verify-code requests; it changes
     * when an area is picked or a typed code matches.
     */
    private String phoneCode = "86";
    /**
     * Default area name, replaced by the name the area list page returns.
     */
    private String areaName = "中国";
    /**
     * Starts at 1 and emclogin adds one per attempt, so a first failed chat login (count 2) stays
     * here and a later failed one (count 3 or more) goes to LoginActivity.
     */
    private int count = 1;
    private final int GET_DATA = 4;
    private final int ERROR_INFO = 5;
    /**
     * Starts false so the setText in initValues skips the lookup; onActivityResult clears it again
     * before its own setText for the same reason.
     */
    private boolean isChange = false;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_register, null);
        areaTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_area);
        areaCodeEditText = (SecurityEditText) HHViewHelper.getViewByID(view, R.id.et_area_code);
        nameEditText = (ClearEditText) HHViewHelper.getViewByID(view, R.id.et_phone);
        verifyCodeEditView = (ClearEditText) HHViewHelper.getViewByID(view, R.id.et_verify_code);
        getCodeTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_get_verify_code);
        pwdEditText = (ClearEditText) HHViewHelper.getViewByID(view, R.id.et_log_pwd);
        sureTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_sure);
        agreeTextView = (TextView) getViewByID(view, R.id.tv_register_agree);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.register);
        areaTextView.setText(R.string.china);
        // This first text change arrives while isChange is false, so it is not looked up.
        areaCodeEditText.setText(R.string.china_code_add);
        areaCodeEditText.requestFocus();
    }

    @Override
    public void initListeners() {
        areaTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        agreeTextView.setOnClickListener(this);
        areaCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChange) {
                    HHLog.i("chh", "zhixing2");
                    String areaCodeStr = areaCodeEditText.getText().toString().trim();
                    // Drops the first character, the plus sign, before the lookup, e.g. "+44"
                    // looks up "44"; an empty field looks up an empty code.
                    String areaCode = areaCodeStr.length() > 0 ? areaCodeStr.substring(1, areaCodeStr.length()) : "";
                    getAreaPhoneList(areaCode);
                }

                // Re-arms the lookup after every change, including a skipped one.
                isChange = true;
            }
        });

        // keep the leading "+" from being deleted
        areaCodeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the delete key-down while one character is left keeps that character;
                // every other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (areaCodeEditText.getText().toString().trim().length() == 1) {
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Looks up the area on a worker thread, stores it in areaPhoneListModel and posts GET_DATA so
     * the handler applies it to the views.
     */
    private void getAreaPhoneList(final String phoneCode){
        new Thread(new Runnable() {
            @Override
            public void run() {
                areaPhoneListModel = DBManager.getInstance(getPageContext()).getArea(getPageContext(),phoneCode,true);
                getHandler().sendEmptyMessage(GET_DATA);
                HHLog.i("chh","zhixing3areaPhoneListModel=="+areaPhoneListModel);
            }
        }).start();
    }

    /**
     * Checks the form in order (area, phone, password, password length of at least 6, code) and
     * shows the tip for the first failure; only a complete form starts the request.
     */
    private void register() {
        final String phone = nameEditText.getText().toString().trim();
        final String pwd = pwdEditText.getText().toString().trim();
        final String verifyCode = verifyCodeEditView.getText().toString().trim();
        // GET_DATA sets one of these two placeholders for a bare plus or an unmatched code, so
        // registering stays blocked until a real area name shows.
        if (areaTextView.getText().toString().trim().equals(getString(R.string.area_nouse)) || areaTextView.getText().toString().trim().equals(getString(R.string.select_area_list))) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.select_area);
        } else if (TextUtils.isEmpty(phone)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_tip);
        } else if (TextUtils.isEmpty(pwd)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_login_pwd);
        } else if (pwd.length() < 6) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.pwd_length);
        } else if (TextUtils.isEmpty(verifyCode)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_verify_code_tip);
        } else {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.registering);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The parsed LoginModel is kept in model even for error responses, and
                            // the phone number rides in msg.obj to become the login name.
                            String result = UserDataManager.register(getPageContext(), phoneCode, phone, pwd, verifyCode);
                            int code = JsonParse.getResponceCode(result);
                            model = HHModelUtils.getModel("code", "result", LoginModel.class, result);
                            HHLog.i("chh", "result ===" + result);
                            HHLog.i("chh", "code ===" + code);
                            // Parsing the error before posting ensures errorModel is set when the
                            // handler reads it for code 101.
                            if (code == 101) {
                                errorModel = JsonParse.getErrorModel(result);
                            }
                            Message msg = getHandler().obtainMessage();
                            msg.what = REGISTER;
                            msg.arg1 = code;
                            msg.obj = phone;
                            getHandler().sendMessage(msg);
                        }
                    }).start();
                }
            }).start();
        }
    }

    /**
     * Requests a registration code for the current calling code and phone; the progress dialog
     * stays up until the GET_VERIFY_CODE message dismisses it.
     */
    private void getVerifyCode() {
        final String phone = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_tip);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.geting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = UserDataManager.getRegVerifyCode(getPageContext(), phoneCode, phone, "register");
                    int code = JsonParse.getResponceCode(result);
                    HHLog.i("chh", "result ===" + result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = GET_VERIFY_CODE;
                    msg.arg1 = code;
                    getHandler().sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Sends a failed chat login's error code and description to the server under the registered
     * user id, with 0 given as the fallback for the id conversion, then posts ERROR_INFO.
     */
    private void emcErrorInfo(final int code, final String desc) {
        final int userId = WjhTypeChangeUtils.getInt(model.getId(), 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.emcErrorInfo(getPageContext(), userId, code, desc);
                int code1 = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if (code1 == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = ERROR_INFO;
                msg.arg1 = code1;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Each branch matches a what value posted by one worker method and reads arg1 as that
        // call's response code.
        switch (msg.what) {
            case GET_VERIFY_CODE:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    // Success starts a 60-second countdown on the get-code button.
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.get_verify_su);
                        ShowTimerUtils.getInstence().showTimer(getCodeTextView, time, getPageContext());
                        break;
                    case 101:
                        // Error code "221" opens the go-to-login dialog; any other error code just
                        // shows the server message.
                        if ("221".equals(errorModel.getCode())) {
                            isGoLogin();
                        } else {
                            HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        }
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;

                }
                break;
            case REGISTER:
                switch (msg.arg1) {
                    // Success goes straight to the chat login, with the phone number from msg.obj
                    // as the login name.
                    case 100:
                        String loginName = (String) msg.obj;
                        emclogin(loginName);
                        break;
                    case 101:
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            case GET_DATA:

                String areaCodeStr = areaCodeEditText.getText().toString().trim();
                if (areaPhoneListModel != null) {
                    // A match strips the plus from the typed code into phoneCode, e.g. "+44" sets
                    // phoneCode to "44", and shows the country name.
                    phoneCode = areaCodeStr.substring(1, areaCodeStr.length());
                    areaTextView.setText(areaPhoneListModel.getCountry_name());
                }else {

                    // No match: a bare plus shows the select-area prompt and anything else shows
                    // the unusable-area label, and register() rejects both.
                    if (!TextUtils.isEmpty(areaCodeStr) && areaCodeStr.length() == 1) {
                        areaTextView.setText(R.string.select_area_list);
                    } else {
                        areaTextView.setText(R.string.area_nouse);
                    }
                }

                break;
            // Only failures of the error report are shown; a 100 response stays silent.
            case ERROR_INFO:
                switch (msg.arg1) {
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
        }
    }

    /**
     * Logs in to the chat service with the credentials the server returned at registration; dialog
     * and toast updates in the callbacks are posted through runOnUiThread.
     */
    private void emclogin(final String loginName) {
        count = count + 1;
        EMClient.getInstance().login(model.getId(), model.getPassword(), new EMCallBack() {
            Intent intent = null;
            @Override
            public void onSuccess() {
                HHLog.i("cyb", "onSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.register_su);
                    }
                });
                // Stores the login model and the phone number as login_name before opening
                // MainActivity and closing this page.
                UserInfoUtils.saveUserInfo(getPageContext(), model);
                UserInfoUtils.saveUserInfo(getPageContext(), "login_name", loginName);
                intent = new Intent(getPageContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int i, String s) {
                // Reports the failure to the server and hides the dialog; the user stays here
                // unless this is a repeat attempt.
                emcErrorInfo(i, s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HHTipUtils.getInstance().dismissProgressDialog();
                    }
                });
                // count is 2 on the first attempt, so only a later attempt reaches 3 and leaves
                // for LoginActivity.
                if (count > 2) {
                    intent = new Intent(getPageContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_sure:
                register();
                break;
            case R.id.tv_register_agree:
                String url;
                // "0" in the stored is_chinese flag picks the English license page; any other
                // value, including a missing one, picks the Chinese page.
                if ("0".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_chinese"))) {
                    url = "http://app.example/License?lang=en-us";
                } else {
                    url = "http://app.example/License?lang=cn";
                }
                intent = new Intent();
                intent.setClass(getPageContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.register_p));
                startActivity(intent);
                break;
            case R.id.tv_area:
                intent = new Intent(getPageContext(), AreaPhoneListActivity.class);
                // The picked code and name come back through onActivityResult under GET_AREA.
                startActivityForResult(intent, 0);

                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == GET_AREA) {
            // Clearing isChange first stops the "+code" setText below from starting a database
            // lookup; the returned code and name are used as given.
            isChange = false;
            phoneCode = data.getStringExtra("code");
            areaName = data.getStringExtra("name");
            areaTextView.setText(areaName);
            areaCodeEditText.setText("+" + phoneCode);
            Log.i("chh", "name11==" + areaName);

        }
    }

    /**
     * Confirming clears the stored user info and the tracked activity list, then starts
     * LoginActivity in a fresh task, which clears the current one; cancelling only closes the
     * dialog.
     */
    public void isGoLogin() {
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.go_login), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                UserInfoUtils.resetUserInfo(getPageContext());
                ActivityUtils.getInstance().getAliveActivity().clear();
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);
    }
}
