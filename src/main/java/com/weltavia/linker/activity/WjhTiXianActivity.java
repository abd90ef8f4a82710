/*
 * Runs the withdrawal screen: it shows the stored balance and the chosen payout method, takes an
 * amount limited to two decimals, and sends the request off the UI thread. Each onResume reloads
 * the balance and, when a method is stored, fills platform and account. The confirm button calls
 * tiXian, which validates the input, calls WjhDataManager on a worker thread and posts a TI_XIAN
 * message with the response code in arg1. processHandlerMsg then reports the outcome, and it reads
 * errorModel, which the worker thread fills on failure.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.ActivityUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.math.BigDecimal;

public class WjhTiXianActivity extends HHBaseActivity implements View.OnClickListener, TextWatcher {

    private final static int CHOOSE_TI_XIAN_WAY = 0;
    private final static int TI_XIAN = 1;

    /**
     * Empty until onResume finds a stored method; an empty platform blocks tiXian. The account
     * value is kept but not sent with the request.
     */
    private String platform = "";
    private String account = "";

    private TextView balanceTextView;
    private LinearLayout chooseWayLayout;
    private EditText tiXianMoneyEditText;
    private TextView sureTextView;
    private ImageView txWayImageView;
    private TextView chooseWayTextView;
    /**
     * Written by the worker thread just before it posts the message, and read only in the default
     * branch of processHandlerMsg.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(),R.layout.activity_wjh_ti_xian,null);
        chooseWayLayout = (LinearLayout)getViewByID(view,R.id.ll_wjh_tx_way);
        txWayImageView = (ImageView)getViewByID(view,R.id.img_wjh_tx_way);
        chooseWayTextView = (TextView)getViewByID(view,R.id.tv_wjh_tx_way);
        tiXianMoneyEditText = (EditText)getViewByID(view,R.id.et_wjh_tx_money);
        balanceTextView = (TextView)getViewByID(view,R.id.tv_wjh_tx_balance);
        sureTextView = (TextView)getViewByID(view,R.id.tv_wjh_tx_sure);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.ti_xian);
    }

    @Override
    public void initListeners() {
        chooseWayLayout.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        tiXianMoneyEditText.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a balance lowered by a withdrawal or changed elsewhere is shown
        // when the screen returns.
        String balanceStr = String.format(getString(R.string.formate_balance),UserInfoUtils.getUserInfo(getPageContext(),"balance"));
        balanceTextView.setText(balanceStr);
        // A non-empty TX_WAY value is used as the image source for the method icon. Returning from
        // the account screen triggers this check again and picks up a new choice.
        if(!TextUtils.isEmpty(UserInfoUtils.getUserInfo(getPageContext(),"TX_WAY"))){
            txWayImageView.setVisibility(View.VISIBLE);
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage
                    (R.drawable.default_head, UserInfoUtils.getUserInfo(getPageContext(), "TX_WAY"), txWayImageView);
            platform = UserInfoUtils.getUserInfo(getPageContext(),"tx_platform");
            account = UserInfoUtils.getUserInfo(getPageContext(),"tx_account");
        }else{
            txWayImageView.setVisibility(View.GONE);
        }
    }

    private void tiXian(){
        if(TextUtils.isEmpty(platform)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.choose_ti_xian_way);
            return;
        }
        String totalFeeStr = tiXianMoneyEditText.getText().toString().trim();
        if(TextUtils.isEmpty(totalFeeStr)){
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_ti_xian_money);
            return;
        }
        // Text that cannot be parsed becomes 0 and is rejected by the check below, as is "0.00".
        final float totalFee = WjhTypeChangeUtils.getFloat(totalFeeStr, 0f);
        if(totalFee<0.01f){
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.ti_xian_money_less);
            return;
        }

        HHTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.applying_ti_xian);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, kept off the UI thread; the amount goes as a float.
                String result = WjhDataManager.tiXian(getPageContext(),WjhTiXianActivity.this.platform,totalFee);
                // Code 100 means success and -1 means a network error; any other code is handled
                // through errorModel.
                int code = JsonParse.getResponceCode(result);
                Message msg = getNewHandlerMessage();
                msg.what = TI_XIAN;
                msg.arg1 = code;
                if(code != 100){
                    errorModel = JsonParse.getErrorModel(result);
                }else{
                    // Store the remaining balance locally after a successful withdrawal
                    float allfee = WjhTypeChangeUtils.getFloat(UserInfoUtils.getUserInfo(getPageContext(), "balance"), 0.0f);
                    // The subtraction uses BigDecimal built from the float strings, so a balance
                    // of 10.3 minus 0.1 is saved as exactly "10.2" and not with a float rounding
                    // tail.
                    BigDecimal haveFee = new BigDecimal(Float.toString(allfee)).subtract(new BigDecimal(Float.toString(totalFee)));
                    UserInfoUtils.saveUserInfo(getPageContext(),"balance",haveFee.toPlainString());
                }
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keep at most two digits after the decimal point
        String text = s.toString();
        if (text.contains(".")) {
            int index = text.indexOf(".");
            // For "12.345" the index is 2 and 5 < 6, so the text becomes "12.34". Because setText
            // calls this method again, the shorter text must fail this check, or the call would
            // never end.
            if (index + 3 < text.length()) {
                text = text.substring(0, index + 3);
                tiXianMoneyEditText.setText(text);
                // Puts the cursor back at the end, because setText would otherwise move it.
                tiXianMoneyEditText.setSelection(text.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_wjh_tx_way:
                // Only opens the account screen; the choice made there is read back in onResume.
                Intent intent = new Intent(getPageContext(),WjhTiXianAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wjh_tx_sure:
                tiXian();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed first, whatever the result, so the dialog from tiXian never stays open.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what){
            case TI_XIAN:
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.ti_xian_su);
                        // On success it closes activities through ActivityUtils with argument 2,
                        // then finishes this screen.
                        ActivityUtils.getInstance().closeActivity(2);
                        finish();
                        break;
                    default:
                        // Relies on errorModel, which the worker sets for any code other than 100
                        // before it posts the message.
                        HHTipUtils.getInstance().showToast(getPageContext(),errorModel.getMessage());
                        break;
                }
                break;
        }
    }
}
