/*
 * Lets the user pick a payment channel and an amount, gets a trade number from the server, then
 * starts the matching BeeCloud payment and reports how it ended. The confirm button runs
 * getTradeNo, which checks the amount and fetches the trade number on a worker thread. That thread
 * posts a RECHARGE message to processHandlerMsg, which calls BCPay for Alipay, PayPal or WeChat.
 * MyBCCallback turns each payment result into a tip and posts it as RECHARGE_RESULT; a success tip
 * closes pages. payWay is set by the popup listener and read by the worker thread, the handler and
 * the callback.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beecloud.BCCache;
import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHSystemUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.utils.ActivityUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WjhRechargeActivity extends BasePopuwindowActivity implements View.OnClickListener,
        TextWatcher {
    private LinearLayout chooseRechargeWayLayout;
    private EditText rechargeAmountEditText;
    private ImageView chooseWayImageView;
    private TextView sureTextView, rechargeTypeTextView;
    /**
     * Handler message kinds: RECHARGE carries the server code in arg1, the amount in cents in arg2
     * and the trade number in obj; RECHARGE_RESULT carries a tip string in obj.
     */
    private static final int RECHARGE = 0;
    private static final int RECHARGE_RESULT = 1;

    /**
     * Channel index that matches the popup positions: 0 Alipay, 1 PayPal, 2 WeChat. It starts at
     * 0, so Alipay is used if the popup is never opened.
     */
    private int payWay = 0;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.recharge);

        // The SDK credentials and the WeChat and PayPal channels are set up here, before any BCPay
        // request made later in processHandlerMsg; PayPal runs in LIVE mode.
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID",
                "YOUR_BEECLOUD_APP_SECRET");
        BCPay.initWechatPay(WjhRechargeActivity.this, "YOUR_WECHAT_APP_ID");
        BCPay.initPayPal(
                "YOUR_PAYPAL_CLIENT_ID",
                "YOUR_PAYPAL_SECRET",
                BCPay.PAYPAL_PAY_TYPE.LIVE, false);

        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public View initView() {
        // Inflates the layout and keeps the views that the listeners, the text watcher and the
        // popup callback update later.
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_recharge, null);
        chooseRechargeWayLayout = getViewByID(view, R.id.ll_wjh_ra_choose_way);
        rechargeAmountEditText = getViewByID(view, R.id.et_wjh_ra_recharge_amount);
        chooseWayImageView = getViewByID(view, R.id.img_wjh_ra_choose_way);
        sureTextView = getViewByID(view, R.id.tv_wjh_ra_sure);
        rechargeTypeTextView = getViewByID(view, R.id.tv_wjh_ra_money_type);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.recharge);
    }

    @Override
    public void initListeners() {
        // The amount field gets this activity as its watcher, so onTextChanged trims every edit to
        // two decimals.
        chooseRechargeWayLayout.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        rechargeAmountEditText.addTextChangedListener(this);
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {

    }

    /**
     * Checks the entered amount, then asks the server for a trade number off the main thread; the
     * reply reaches the UI only through the handler, where processHandlerMsg dismisses the
     * progress dialog shown here.
     */
    private void getTradeNo() {
        String numberStr = rechargeAmountEditText.getText().toString().trim();

        // An empty field shows a prompt and returns before any dialog or thread is started.
        if (TextUtils.isEmpty(numberStr)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_recharge_money);
            return;
        }
        final float totalFee = WjhTypeChangeUtils.getFloat(numberStr, 0);

        // Amounts below one cent, such as 0 or 0.001, are rejected, so the cent value sent later
        // is at least 1.
        if (totalFee < 0.01f) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.recharge_money_less);
            return;
        }

        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.getting_trade_no);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps payWay to the platform name sent to the server; payWay is read when the
                // thread runs, not when the button was tapped.
                String paltform = "";
                if (payWay == 0) {
                    paltform = "alipay";
                } else if (payWay == 1) {
                    paltform = "paypal";
                } else if (payWay == 2) {
                    paltform = "weixin";
                }

                String result = WjhDataManager.getTradeNo(getPageContext(), paltform, totalFee);
                // The code decides the branch in processHandlerMsg: 100 starts payment, -1 ends
                // silently, anything else shows a failure toast.
                int code = JsonParse.getResponceCode(result);
                String tradeNo = JsonParse.getSpecifiedPara(result, "result", "trade_no");
                Message msg = getNewHandlerMessage();
                msg.what = RECHARGE;
                msg.arg1 = code;
                // The amount goes over in cents, rounded to the nearest cent, so 12.5
                // becomes 1250.
                msg.arg2 = Math.round(totalFee * 100);
                msg.obj = tradeNo;
                // The message is delivered to the main thread, where the BCPay calls and toasts
                // happen.
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wjh_ra_choose_way:
                // The keyboard is hidden so it does not cover the popup.
                HHSystemUtils.hideSystemKeyBoard(getPageContext(), v);

                // The label order must match the positions handled in MyPopupWindowListener,
                // because the chosen index becomes payWay.
                List<String> list = new ArrayList<String>();
                list.add(0, getString(R.string.pay_alipay));
                list.add(1, getString(R.string.pay_paypal));
                list.add(2, getString(R.string.pay_wx));
                showPopupWindow(getPageContext(), list, new MyPopupWindowListener(), v);
                break;
            case R.id.tv_wjh_ra_sure:
                // The confirm button only starts the trade-number request; payment itself begins
                // when the reply arrives.
                getTradeNo();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Keeps at most two digits after the point. For "12.345" the point is at index 2, and 2 + 3 =
     * 5 < 6, so the text becomes "12.34". setText runs this watcher again, but then the length
     * check fails, which ends the loop. The cursor is moved to the end because setText resets it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        if (text.contains(".")) {
            int index = text.indexOf(".");
            if (index + 3 < text.length()) {
                text = text.substring(0, index + 3);
                rechargeAmountEditText.setText(text);
                rechargeAmountEditText.setSelection(text.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Runs on the main thread for both message kinds and first dismisses any progress dialog.
     */
    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case RECHARGE:
                switch (msg.arg1) {
                    case -1:
                        break;
                    // Code 100 means a trade number was issued; payWay picks the channel, and
                    // every channel gets the amount in cents from arg2.
                    case 100:
                        switch (payWay) {
                            case 0:
                                Map<String, String> mapOptional = new HashMap<String, String>();
                                // The trade number goes into the optional map under "trad_no".
                                // Alipay and WeChat also take it as the bill number argument.
                                mapOptional.put("trad_no", (String) msg.obj);

                                BCPay.getInstance(WjhRechargeActivity.this).reqAliPaymentAsync(
                                        "支付宝充值", msg.arg2, (String) msg.obj, mapOptional,
                                        new MyBCCallback());
                                break;
                            case 1:
                                HashMap<String, String> hashMapOptional = new HashMap<String, String>();
                                hashMapOptional.put("trad_no", (String) msg.obj);
                                // The PayPal request passes the currency "USD" in place of a bill
                                // number; the popup shows the dollar label for this channel.
                                BCPay.getInstance(WjhRechargeActivity.this).reqPayPalPaymentAsync(
                                        "paypal充值", msg.arg2, "USD", hashMapOptional,
                                        new MyBCCallback());

                                break;
                            case 2:
                                // WeChat is requested only when the app is installed and supports
                                // payment; otherwise a toast explains why.
                                if (BCPay.isWXAppInstalledAndSupported()
                                        && BCPay.isWXPaySupported()) {
                                    BCPay.getInstance(WjhRechargeActivity.this).reqWXPaymentAsync(
                                            "微信充值", msg.arg2, (String) msg.obj, null,
                                            new MyBCCallback());
                                } else {
                                    HHTipUtils.getInstance().showToast(
                                            getPageContext(),
                                            "您尚未安装微信或者安装的微信版本不支持");
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // Any code other than -1 or 100 shows a generic recharge failure toast.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.recharge_fa);
                        break;
                }
                break;
            case RECHARGE_RESULT:
                // The tip is always shown. The page closes only when the tip equals the
                // pay-success string, so it must be the same resource that MyBCCallback uses.
                HHTipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                if (((String) msg.obj).equals(getString(R.string.pay_success))) {
                    ActivityUtils.getInstance().closeActivity(2);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 异步回调函数
     */
    private class MyBCCallback implements BCCallback {

        /**
         * Turns the BeeCloud result into a localized tip and posts it as RECHARGE_RESULT; a result
         * other than SUCCESS, CANCEL or FAIL leaves the tip empty, and nothing is posted.
         */
        @Override
        public void done(BCResult bcResult) {

            final BCPayResult bcPayResult = (BCPayResult) bcResult;

            String tip = "";
            String result = bcPayResult.getResult();
            if (result.equals("SUCCESS")) {
                tip = getPageContext().getString(R.string.pay_success);

                // On the first PayPal success, the payment detail is synced once. The flag is
                // cleared before the sync starts, so later successes in the same activity skip it.
                if (payWay == 1 && isSynchrPaypal) {
                    isSynchrPaypal = false;

                    // 同步paypal状态
                    final String syncStr = bcPayResult.getDetailInfo();
                    // Runs on BeeCloud's executor, tries up to three times and stops at the first
                    // SUCCESS; the outcome is not reported to the UI.
                    BCCache.executorService.execute(new Runnable() {
                        public void run() {

                            // 最多循环3次同步请求，成功即停止
                            for (int i = 0; i < 3; ++i) {

                                BCPayResult syncResult = BCPay.getInstance(
                                        WjhRechargeActivity.this).syncPayPalPayment(syncStr);

                                if (syncResult.getResult().equals("SUCCESS")) {
                                    // 同步成功处理
                                    break;
                                }
                            }
                        }
                    });
                }
            } else if (result.equals("CANCEL")) {
                tip = getPageContext().getString(R.string.pay_cancel);
            } else if (result.equals("FAIL")) {
                tip = getPageContext().getString(R.string.pay_failed);
            }
            // Only a recognised result produces a handler message.
            if (!TextUtils.isEmpty(tip)) {
                Message msg = getNewHandlerMessage();
                msg.what = RECHARGE_RESULT;
                msg.obj = tip;
                sendHandlerMessage(msg);
            }
        }
    }

    /**
     * Stays true until the first successful PayPal payment starts the sync in MyBCCallback.
     */
    private boolean isSynchrPaypal = true;

    /**
     * Sets payWay, the channel icon and the currency label from the popup position; positions 0 to
     * 2 match the list built in onClick.
     */
    private class MyPopupWindowListener implements OnItemClickListenerForPop {

        @Override
        public void onItemClicked(int position) {
            switch (position) {
                case 0:
                    payWay = 0;
                    chooseWayImageView.setImageResource(R.mipmap.pay_alipay);
                    rechargeTypeTextView.setText(R.string.recharge_money);
                    break;
                case 1:
                    payWay = 1;
                    chooseWayImageView.setImageResource(R.mipmap.pay_paypal);
                    // The PayPal choice shows the dollar label, which matches the USD currency
                    // passed to the PayPal request.
                    rechargeTypeTextView.setText(R.string.recharge_dollar);
                    break;
                case 2:
                    payWay = 2;
                    chooseWayImageView.setImageResource(R.mipmap.pay_wx);
                    rechargeTypeTextView.setText(R.string.recharge_money);
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageLoad() {

    }

    /**
     * Share callbacks required by the base class; they do nothing here.
     */
    @Override
    public void shareCommplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void shareFaild(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void shareCancel(Platform platform, int i) {

    }
}
