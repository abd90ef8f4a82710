/*
 * Lists account settings and opens the screen that edits each one. Password and phone both use
 * UpdatePwdPhoneActivity with different "mark" values, and email uses WjhUpdateCommonActivity.
 * Phone and email are started for a result so their labels can be updated on return, and onResume
 * also reloads both labels from stored user info.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.UserInfoUtils;

/**
 * 账号管理和安全
 */

public class WjhAccountAndSecurityActivity extends HHBaseActivity implements View.OnClickListener {

    //Views
    private LinearLayout updatePswLayout;
    private LinearLayout updateTelLayout;
    private LinearLayout updateEmailLayout;
    private TextView updateTelTextView;
    private TextView updateEmailTextView;
    //Data
    private static final int UPDATE_TEL=0;
    private static final int UPDATE_EMAIL=1;
    @Override
    public View initView() {
        View view = View.inflate(getPageContext(),R.layout.activity_wjh_account_and_security,null);
        updatePswLayout = (LinearLayout) HHViewHelper.getViewByID(view,R.id.ll_wjh_aas_update_psw);
        updateTelLayout = (LinearLayout) HHViewHelper.getViewByID(view,R.id.ll_wjh_aas_update_tel);
        updateEmailLayout = (LinearLayout) HHViewHelper.getViewByID(view,R.id.ll_wjh_aas_email_address);
        updateTelTextView = (TextView) HHViewHelper.getViewByID(view,R.id.tv_wjh_aas_update_tel);
        updateEmailTextView = (TextView) HHViewHelper.getViewByID(view,R.id.tv_wjh_aas_email_address);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.account_and_security);
    }

    @Override
    public void initListeners() {
        updatePswLayout.setOnClickListener(this);
        updateTelLayout.setOnClickListener(this);
        updateEmailLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so values saved elsewhere appear. An empty email
        // shows the not-bound text, and the phone is shown as stored.
        if (!TextUtils.isEmpty(UserInfoUtils.getUserInfo(getPageContext(),"email"))){
            updateEmailTextView.setText(UserInfoUtils.getUserInfo(getPageContext(),"email"));
        }else {
            updateEmailTextView.setText(getString(R.string.no_binder));
        }
        updateTelTextView.setText(UserInfoUtils.getUserInfo(getPageContext(),"phone"));
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_wjh_aas_update_psw: //修改密码
                Intent updatePswInent = new Intent(getPageContext(),UpdatePwdPhoneActivity.class);
                // "1" selects the change-password mode, which locks the phone to the stored
                // number; no result is needed.
                updatePswInent.putExtra("mark", "1");
                startActivity(updatePswInent);
                break;
            case R.id.ll_wjh_aas_update_tel: //修改手机号
                Intent telIntent = new Intent(getPageContext(),UpdatePwdPhoneActivity.class);
                // "2" selects the change-phone mode; the new number returns under "phone".
                telIntent.putExtra("mark", "2");
                startActivityForResult(telIntent,UPDATE_TEL);
                break;
            case R.id.ll_wjh_aas_email_address://绑定或修改邮箱
                Intent emailIntent = new Intent(getPageContext(),WjhUpdateCommonActivity.class);
                // Here mark is an int, not a string, and the title, hint and button text are
                // passed to set up the shared edit screen.
                emailIntent.putExtra("mark",0);
                emailIntent.putExtra("title",getString(R.string.bind_email));
                emailIntent.putExtra("hint",getString(R.string.input_email));
                emailIntent.putExtra("sure",getString(R.string.bind));
                startActivityForResult(emailIntent,UPDATE_EMAIL);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results change a label; the email screen's reply is read under "email".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_TEL:
                    updateTelTextView.setText(data.getStringExtra("phone"));
                    break;
                case UPDATE_EMAIL:
                    updateEmailTextView.setText(data.getStringExtra("email"));
                    break;
            }
        }
    }
}
