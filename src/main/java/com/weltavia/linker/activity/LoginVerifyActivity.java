/*
 * Verification-code login: the user chooses or types a dialling code, enters a phone number,
 * requests an SMS code, then submits phone and code; on server code 100 the returned id and
 * password log into the Hyphenate chat client, user info is saved and MainActivity opens. Database
 * and network calls run on background threads and post GET_DATA, GET_VERIFY_CODE, LOGIN_VERIFY or
 * ERROR_INFO to the base class handler, which processHandlerMsg turns into UI updates. Worker
 * threads write model, errorModel and areaPhoneListModel before posting, and the handler reads
 * them. emclogin depends on model, so it only runs after loginVerify has succeeded.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.weltavia.linker.model.AreaPhoneListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.LoginModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.ShowTimerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.ClearEditText;
import com.weltavia.linker.view.SecurityEditText;

/**
 * 验证登录页面
 * 1、获取验证码
 * 2、登录成功直接进入
 */
public class LoginVerifyActivity extends HHBaseActivity implements View.OnClickListener{

    private ClearEditText nameEditText;
    private SecurityEditText areaCodeEditText; //区号输入
    private ClearEditText verifyCodeEditView;
    private ClearEditText pwdEditText;
    private TextView areaTextView; //区域选择
    private TextView getCodeTextView; //获取验证码
    private TextView sureTextView; //登录

    /**
     * Request code for the area picker, matched again in onActivityResult.
     */
    private static int GET_AREA = 0; //选择地区
    private final int time = 60; //获取验证码时间60s
    /**
     * Dialling digits without the "+", sent with every request; replaced by the picker result, or
     * by typed digits once the database lookup finds a country.
     */
    private String phoneCode = "86";
    private String areaName = "中国";
    /**
     * Written by the lookup thread and read in the GET_DATA branch; null there means the typed
     * code matched no country.
     */
    private AreaPhoneListModel areaPhoneListModel; //搜索的区号
    /**
     * Login response parsed on the worker thread; emclogin reads its id and password, emcErrorInfo
     * its id.
     */
    private LoginModel model;
    private static final int GET_VERIFY_CODE = 1;
    private static final int LOGIN_VERIFY = 2;
    /**
     * Chat login attempt counter: emclogin raises it before each try, so the first try makes it 2
     * and the single retry makes it 3, after which onError gives up; nothing resets it between
     * button presses.
     */
    private int count = 1;
    private final int GET_DATA = 4; //查询
    private final int ERROR_INFO = 5; //环信登录失败日志上传
    /**
     * Set by worker threads only when the server returns 101, before the message is posted, so the
     * handler's 101 branches can read its message.
     */
    private ErrorModel errorModel;
    @Override
    public View initView() {
        // The layout also holds a password field, which initValues hides because this login uses
        // only phone and code.
        View v = View.inflate(getPageContext(), R.layout.activity_update_pwd_phone, null);
        areaTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_area);
        areaCodeEditText = (SecurityEditText) HHViewHelper.getViewByID(v,R.id.et_area_code);
        nameEditText = (ClearEditText) HHViewHelper.getViewByID(v,R.id.et_phone);
        verifyCodeEditView = (ClearEditText) HHViewHelper.getViewByID(v,R.id.et_verify_code);
        getCodeTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_get_verify_code);
        pwdEditText = (ClearEditText) HHViewHelper.getViewByID(v,R.id.et_log_pwd);
        sureTextView = (TextView) HHViewHelper.getViewByID(v,R.id.tv_sure);
        return v;
    }
    /**
     * While false, afterTextChanged skips exactly one change and then sets it true;
     * onActivityResult clears it right before writing the picked code so that write starts no
     * database lookup.
     */
    private boolean isChange = false;
    @Override
    public void initValues() {
        setPageTitle(R.string.login_verify);
        pwdEditText.setVisibility(View.GONE);
        areaTextView.setText(R.string.china);
        areaCodeEditText.setText(R.string.china_code_add);
        sureTextView.setText(R.string.login);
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
                // For typed text such as "+44", substring(1) drops the leading "+" and "44" is
                // looked up; empty text marks the area unusable without a lookup.
                if(isChange){
                    HHLog.i("chh","zhixing2");
                    String areaCodeStr = areaCodeEditText.getText().toString().trim();
                    if(TextUtils.isEmpty(areaCodeStr)){
                        areaTextView.setText(R.string.area_nouse);
                    }else{
                        String areaCode = areaCodeStr.substring(1, areaCodeStr.length());
                        getAreaPhoneList(areaCode);
                    }
                }
                isChange = true;
            }
        });
        areaCodeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the delete key when only one character is left keeps the "+" prefix
                // that the substring(1) calls rely on.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String areaCodeStr = areaCodeEditText.getText().toString().trim();
                    int l = areaCodeStr.length();
                    if(l == 1){
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * The parameter shadows the phoneCode field; the field is changed only in the GET_DATA branch,
     * and only when a country is found.
     */
    private void getAreaPhoneList(final String phoneCode){
        new Thread(new Runnable() {
            @Override
            public void run() {
                areaPhoneListModel = DBManager.getInstance(getPageContext()).getArea(getPageContext(),phoneCode,true);
                getHandler().sendEmptyMessage(GET_DATA);
                HHLog.i("chh","zhixing3"+"areaPhoneListModel==" + areaPhoneListModel);
            }
        }).start();
    }
    /**
     * Checks run in order: the area label must not show either placeholder (unusable, or select
     * from list), then phone and code must be non-empty; only then does the request start.
     */
    private void loginVerify(){
        final String phone = nameEditText.getText().toString().trim();
        final String verifyCode = verifyCodeEditView.getText().toString().trim();
        if(areaTextView.getText().toString().trim().equals(getString(R.string.area_nouse)) || areaTextView.getText().toString().trim().equals(getString(R.string.select_area_list))){
            HHTipUtils.getInstance().showToast(getPageContext(),R.string.select_area);
            return;
        }
        if(TextUtils.isEmpty(phone)){
            HHTipUtils.getInstance().showToast(getPageContext(),R.string.input_phone_tip);
            return;
        }
        if(TextUtils.isEmpty(verifyCode)){
            HHTipUtils.getInstance().showToast(getPageContext(),R.string.input_verify_code_tip);
            return;
        }
        HHTipUtils.getInstance().showToast(getPageContext(),R.string.logining);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The phone goes back as msg.obj so the handler can pass it to emclogin,
                        // which saves it as the login name.
                        String result = UserDataManager.loginVerify(getPageContext(),phoneCode,phone, verifyCode);
                        int code = JsonParse.getResponceCode(result);
                        // The response is parsed into model whatever the code; only the 100 path
                        // goes on to use it.
                        model = HHModelUtils.getModel("code","result", LoginModel.class, result);
                        HHLog.i("chh","result code ===" + code);
                        if(code == 101){
                            errorModel = JsonParse.getErrorModel(result);
                        }
                        Message msg = getHandler().obtainMessage();
                        msg.what = LOGIN_VERIFY;
                        msg.arg1 = code;
                        msg.obj = phone;
                        getHandler().sendMessage(msg);
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Only the phone is checked here; the area label is not, so the current phoneCode is sent as
     * is.
     */
    private void getVerifyCode(){
        final String phone = nameEditText.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            HHTipUtils.getInstance().showToast(getPageContext(),R.string.input_phone_tip);
            return;
        }
        // This progress dialog is closed at the top of the GET_VERIFY_CODE branch.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.geting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // "verify_login" is passed to the server with the dialling code and phone.
                String result = UserDataManager.getRegVerifyCode(getPageContext(),phoneCode,phone, "verify_login");
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh","result ===" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = GET_VERIFY_CODE;
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reports a failed chat login to the server; the user id is model's id converted by
     * WjhTypeChangeUtils.getInt with 0 as its second argument, so model must already be set.
     */
    private void emcErrorInfo(final int emc_code, final String emc_description){
        final int userId = WjhTypeChangeUtils.getInt(model.getId(),0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.emcErrorInfo(getPageContext(),userId,emc_code,emc_description);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh","result ===" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = ERROR_INFO;
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what){
            // The match check rereads the field text instead of the lookup key, taking the digits
            // after "+" as phoneCode. With no match, a lone "+" asks the user to pick from the
            // list, and any other text, including empty, marks the area unusable.
            case GET_DATA:
                String areaCodeStr = areaCodeEditText.getText().toString().trim();
                if(areaPhoneListModel != null){
                    phoneCode = areaCodeStr.substring(1, areaCodeStr.length());
                    areaTextView.setText(areaPhoneListModel.getCountry_name());
                }else{
                    if(!TextUtils.isEmpty(areaCodeStr)){
                        if(areaCodeStr.length() == 1){
                            areaTextView.setText(R.string.select_area_list);
                        }else{
                            areaTextView.setText(R.string.area_nouse);
                        }
                    }else{
                        areaTextView.setText(R.string.area_nouse);
                    }
                }
                break;
            case GET_VERIFY_CODE:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.get_verify_su);
                        // A successful send starts a 60-second countdown on the get-code button.
                        ShowTimerUtils.getInstence().showTimer(getCodeTextView,time,getPageContext());
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case LOGIN_VERIFY:
                // Code -1 shows a network error, 100 starts the chat login and 101 shows the
                // server's message; other codes do nothing.
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        String name = (String) msg.obj;
                        emclogin(name);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            // A successful error report (100) shows nothing; only failures of the report itself
            // are toasted.
            case ERROR_INFO:
                switch (msg.arg1){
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

    private void emclogin(final String username){
        count++;
        // The chat SDK callbacks below do UI work through runOnUiThread, while saving,
        // startActivity and finish run directly in the callback.
        EMClient.getInstance().login(model.getId(),model.getPassword(),new EMCallBack() {//回调

            @Override
            public void onSuccess() {
                HHLog.i("cyb", "onSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HHTipUtils.getInstance().dismissProgressDialog();
                    }
                });
                // Both the whole login model and the phone as "login_name" are stored before
                // MainActivity starts and this screen finishes.
                UserInfoUtils.saveUserInfo(getPageContext(),model);
                UserInfoUtils.saveUserInfo(getPageContext(),"login_name",username);
                Intent login = new Intent(getPageContext(), MainActivity.class);
                startActivity(login);
                finish();
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, final String s) {
                // Each failed attempt is reported to the server before retrying, so two failures
                // mean two reports.
                emcErrorInfo(i,s);
                HHLog.i("cyb", "onError  i==" + i + "s==" + s);

                if (count <= 2)
                    emclogin(username);
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HHTipUtils.getInstance().dismissProgressDialog();
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.login_fa);
                        }
                    });
                    Intent go2login = new Intent(getPageContext(), LoginActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK; together they replace
                    // the current task with a fresh LoginActivity.
                    go2login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    go2login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(go2login);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_area: //地区
                Intent areaIntent = new Intent(getPageContext(), AreaPhoneListActivity.class);
                startActivityForResult(areaIntent, GET_AREA);
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_sure: //登录
                loginVerify();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return "code" and "name" extras; a code of "44" sets phoneCode to "44"
        // and the field to "+44".
        if(resultCode == RESULT_OK){
            if(requestCode == GET_AREA){
                isChange = false;
                phoneCode = data.getStringExtra("code");
                areaName = data.getStringExtra("name");
                areaTextView.setText(areaName);
                areaCodeEditText.setText("+" + phoneCode);
            }
        }
    }
}
