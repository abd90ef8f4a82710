// Stand-in for BeeCloud's cn.beecloud.BCPay: no payment is made; every request answers FAIL (unpaid) unless a test itself calls setStandInResult; a SUCCESS is told to the app's server as BeeCloud's webhook would.
package cn.beecloud;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
    public enum PAYPAL_PAY_TYPE {LIVE, SANDBOX}

    private static final BCPay INSTANCE = new BCPay();
    private static volatile String standInResult = BCPayResult.RESULT_FAIL;

    public static BCPay getInstance(Context context) {
        return INSTANCE;
    }

    /** For tests only: the result the next requests answer ("SUCCESS", "CANCEL" or "FAIL"). */
    public static void setStandInResult(String result) {
        standInResult = result;
    }

    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static void initPayPal(String clientId, String secret, PAYPAL_PAY_TYPE type, Boolean retrieveShippingAddresses) {
    }

    /** No WeChat app is present here. */
    public static boolean isWXAppInstalledAndSupported() {
        return false;
    }

    public static boolean isWXPaySupported() {
        return false;
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional,
                                   BCCallback callback) {
        answer(callback, billNum);
    }

    public void reqPayPalPaymentAsync(String billTitle, Integer billTotalFee, String currency, Map<String, String> optional,
                                      BCCallback callback) {
        answer(callback, optional == null ? "" : String.valueOf(optional.get("trad_no")));
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional,
                                  BCCallback callback) {
        answer(callback, billNum);
    }

    public BCPayResult syncPayPalPayment(String syncInfo) {
        return result(syncInfo);
    }

    /** BeeCloud's webhook: tells the app's server (the stand-in server) that the bill is paid. */
    private static void notifyServer(String billNum) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/v1/payment/notify").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(("{\"trade_no\":\"" + billNum + "\"}").getBytes("UTF-8"));
            out.close();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static BCPayResult result(String detail) {
        String r = standInResult;
        return new BCPayResult(r, BCPayResult.RESULT_SUCCESS.equals(r) ? "" : "payment is not available", detail == null ? "" : detail);
    }

    private static void answer(final BCCallback callback, final String detail) {
        BCCache.executorService.execute(new Runnable() {
            public void run() {
                BCPayResult r = result(detail);
                if (BCPayResult.RESULT_SUCCESS.equals(r.getResult())) {
                    notifyServer(detail);
                }
                callback.done(r);
            }
        });
    }
}
