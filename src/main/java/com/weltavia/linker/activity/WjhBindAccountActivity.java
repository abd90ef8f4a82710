/*
 * Lets the user bind a withdrawal account to a platform, or cancel an existing binding, depending
 * on the model passed in the starting intent under "model". A tap on the confirm text starts
 * either bindAccount or cancelBind. Each one shows a progress dialog, makes its network call on a
 * new thread, then posts a handler message: its what says which request ran and its arg1 carries
 * the parsed response code. processHandlerMsg dismisses the dialog and acts on that code; on
 * success it updates the same model, returns it with RESULT_OK and finishes. bindSuccessModel and
 * errorModel are written by the worker thread before the message is sent and read only in the
 * handler.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.WjhTiXianAccountModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

public class WjhBindAccountActivity extends HHBaseActivity implements View.OnClickListener {
    /**
     * model is the account being edited and is what gets returned to the caller; bindSuccessModel
     * holds the result parsed from the bind response and supplies the new account and id.
     */
    private WjhTiXianAccountModel model, bindSuccessModel;
    private EditText accountEditText;
    private TextView sureTextView;
    /**
     * Set on the worker thread only when the response code is 101, and read only by the 101
     * branches of processHandlerMsg.
     */
    private ErrorModel errorModel;

    /**
     * Values for Message.what that tell processHandlerMsg which request produced the response.
     */
    private static final int BIND_ACCOUNT = 0, CANCEL_BIND_ACCOUNT = 1;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_bind_account, null);
        accountEditText = (EditText) getViewByID(view, R.id.et_wjh_ba_account);
        sureTextView = (TextView) getViewByID(view, R.id.tv_wjh_ba_sure);
        return view;
    }

    @Override
    public void initValues() {
        model = (WjhTiXianAccountModel) getIntent().getSerializableExtra("model");
        // An is_bind of "1" puts the page in cancel mode, and the account field is made
        // non-focusable so the bound account is shown but cannot be edited.
        if ("1".equals(model.getIs_bind())) {
            accountEditText.setFocusable(false);
            setPageTitle(R.string.cancel_bind);
            sureTextView.setText(R.string.cancel_bind);
        } else {
            setPageTitle(R.string.bind_account);
            sureTextView.setText(R.string.sure);
        }
        accountEditText.setText(model.getAccount());
    }

    @Override
    public void initListeners() {
        sureTextView.setOnClickListener(this);
    }

    private void bindAccount() {
        // Trimmed so that input made only of spaces counts as empty and brings up the prompt
        // instead of a request.
        final String account = accountEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_account);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.binding);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The account is captured as a final local, so the worker thread does not read
                    // the view.
                    String postBinding = WjhDataManager.bindAccount(getPageContext(), model.getPlatform(), account);
                    int order = JsonParse.getResponceCode(postBinding);
                    // Parsed before the code is checked, so it may hold nothing usable unless the
                    // code is 100, the only case that reads it.
                    bindSuccessModel = HHModelUtils.getModel("code", "result", WjhTiXianAccountModel.class, postBinding);
                    if (order == 101) {
                        errorModel = JsonParse.getErrorModel(postBinding);

                    }
                    // The code travels in arg1; for example a reply parsed as 101 reaches the
                    // BIND_ACCOUNT 101 branch and shows errorModel's message.
                    Message msg = getNewHandlerMessage();
                    msg.what = BIND_ACCOUNT;
                    msg.arg1 = order;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    private void cancelBind() {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.cancel_binding);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletion goes by the model's id rather than the account text, so it depends on
                // the id stored after a bind.
                String cancelBinding = WjhDataManager.deleteAccount(getPageContext(), model.getId());
                int order = JsonParse.getResponceCode(cancelBinding);
                Message message = getNewHandlerMessage();
                message.what = CANCEL_BIND_ACCOUNT;
                message.arg1 = order;
                // errorModel is assigned before sendHandlerMessage so the handler can read it in
                // the 101 case.
                if (order == 101) {
                    errorModel = JsonParse.getErrorModel(cancelBinding);

                }
                sendHandlerMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wjh_ba_sure:
                // The same button does both actions, and is_bind decides which request is sent.
                if ("1".equals(model.getIs_bind())) {
                    cancelBind();
                } else {
                    bindAccount();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed first for every message, so the dialog closes whatever the outcome.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case BIND_ACCOUNT:
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.bind_su);
                        Intent intent = new Intent();
                        // The caller's model is updated in place with the server's account and id
                        // and sent back as the result, so the caller can refresh without
                        // reloading.
                        model.setIs_bind("1");
                        model.setAccount(bindSuccessModel.getAccount());
                        model.setId(bindSuccessModel.getId());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", model);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    // Only 100, 101 and -1 are handled; any other code just closes the dialog and
                    // leaves the page open.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;

                    default:
                        break;
                }
                break;
            case CANCEL_BIND_ACCOUNT:
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_bind_su);

                        // If the unbound platform matches the stored tx_platform, the stored
                        // tx_account, TX_WAY and tx_platform values are cleared so the saved
                        // choice no longer points at the removed account.
                        if (UserInfoUtils.getUserInfo(getPageContext(), "tx_platform").equals(model.getPlatform())) {
                            UserInfoUtils.saveUserInfo(getPageContext(), "tx_account", "");
                            UserInfoUtils.saveUserInfo(getPageContext(), "TX_WAY", "");
                            UserInfoUtils.saveUserInfo(getPageContext(), "tx_platform", "");
                        }

                        Intent intent = new Intent();
                        // Resets the model to the unbound state: is_bind "0", an empty account and
                        // id "0".
                        model.setIs_bind("0");
                        model.setAccount("");
                        model.setId("0");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", model);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;

                    // This switch has no default case, so any other cancel code also just closes
                    // the dialog.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;

            default:
                break;
        }
    }

}
