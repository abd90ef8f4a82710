/*
 * Drives the account screens of a logged-in user by clicking views, then checks both the user info
 * the app stores and the server's replies fetched with http. Top-up goes through BCPay, whose
 * result the test switches between FAIL and SUCCESS. Withdrawal first credits the account on the
 * server, then binds a payout account and draws from it. token and backTo are also used by
 * UserCenterTest. backTo and waitToast idle the main looper in 20 ms steps so that posted UI work
 * gets to run.
 */
package com.weltavia.linker.account;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhAddAccountActivity;
import com.weltavia.linker.activity.WjhBindAccountActivity;
import com.weltavia.linker.activity.WjhMyAccountActivity;
import com.weltavia.linker.activity.WjhRechargeActivity;
import com.weltavia.linker.activity.WjhTiXianAccountActivity;
import com.weltavia.linker.activity.WjhTiXianActivity;
import com.weltavia.linker.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.beecloud.BCPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account: top-up through the payment stand-in, withdrawal to a bound account. */
public class AccountTest extends AppTest {

    @Test
    public void unpaidTopUpLeavesTheBalance() {
        // A new user starts with a balance of "0", which the account screen must show below.
        MainActivity main = newUserLoggedIn();
        Fragment me = UserCenterTest.userCenter(main);
        me.getView().findViewById(R.id.tv_user_account).performClick();
        WjhMyAccountActivity account = next(main, WjhMyAccountActivity.class);
        assertEquals("0", UserCenterTest.text(account, R.id.tv_user_account));
        account.findViewById(R.id.tv_recharge).performClick();
        final WjhRechargeActivity recharge = next(account, WjhRechargeActivity.class);
        ((TextView) recharge.findViewById(R.id.et_wjh_ra_recharge_amount)).setText("10");
        recharge.findViewById(R.id.tv_wjh_ra_sure).performClick();
        // With BCPay at its failing result, the 10 entered above is refused. The screen stays open
        // so the same amount can be paid again, the server balance stays "0", and history still
        // lists the charge as +10.00 with status "0".
        waitToast(recharge.getString(R.string.pay_failed));
        assertFalse(recharge.isFinishing());
        assertTrue(http("GET", "/users/account", token(main), null).contains("\"account\":\"0\""));
        String history = http("GET", "/payment/history?page=1&size=15", token(main), null);
        assertTrue(history, history.contains("\"total_fee\":\"+10.00\",\"status\":\"0\""));

        try {
            // Switching BCPay to SUCCESS makes the second tap pay. The finally block puts FAIL
            // back, so later tests meet the same failing first result as this one.
            BCPay.setStandInResult("SUCCESS");
            recharge.findViewById(R.id.tv_wjh_ra_sure).performClick();
            waitToast(recharge.getString(R.string.pay_success));
        } finally {
            BCPay.setStandInResult("FAIL");
        }
        // A paid top-up closes both the recharge screen and the account screen, which is why main
        // is the screen brought back next.
        assertTrue(recharge.isFinishing() && account.isFinishing());
        // Resuming main makes the me tab read the balance again. The wait accepts any text
        // starting with 10.00, the 10 paid above.
        backTo(main);
        waitFor("the new balance", new Callable<Boolean>() {
            public Boolean call() {
                return UserCenterTest.text(me, R.id.tv_money).startsWith("10.00");
            }
        });
    }

    @Test
    public void withdrawToBoundAccount() {
        String phone = newPhone();
        String token = UserCenterTest.makeTeacher(registerUser(phone, "secret1"));
        // Registers a teacher and charges 20 on the server. The regex cuts the trade_no out of the
        // charge reply, and notifying it marks the charge paid, so the account opens at 20.00
        // before any screen is touched.
        String trade = http("POST", "/payment/charge", token, "{\"platform\":\"alipay\",\"total_fee\":20}");
        http("POST", "/payment/notify", null, "{\"trade_no\":\"" + trade.replaceAll("(?s).*\"trade_no\":\"([^\"]*)\".*", "$1") + "\"}");
        final MainActivity main = loginAs(phone, "secret1");
        UserCenterTest.userCenter(main).getView().findViewById(R.id.tv_user_account).performClick();
        WjhMyAccountActivity account = next(main, WjhMyAccountActivity.class);
        assertEquals("20.00", UserCenterTest.text(account, R.id.tv_user_account));
        account.findViewById(R.id.tv_deposit).performClick();
        WjhTiXianActivity tiXian = next(account, WjhTiXianActivity.class);
        tiXian.findViewById(R.id.ll_wjh_tx_way).performClick();
        final WjhTiXianAccountActivity ways = next(tiXian, WjhTiXianAccountActivity.class);
        // A fresh user has no payout account, so the list settles on the hh_no_data text. Waiting
        // for it keeps the add tap below from racing the load.
        waitFor("the accounts", new Callable<Boolean>() {
            public Boolean call() {
                return UserCenterTest.text(ways, R.id.hh_tv_load).equals(ways.getString(R.string.hh_no_data));
            }
        });

        ways.findViewById(R.id.hh_ll_top_more).performClick();
        WjhAddAccountActivity add = next(ways, WjhAddAccountActivity.class);
        ListView platforms = UserCenterTest.find(add.getWindow().getDecorView(), ListView.class);
        // Item 0 with a null view picks the first platform offered by WjhAddAccountActivity.
        platforms.performItemClick(null, 0, 0);
        WjhBindAccountActivity bind = next(add, WjhBindAccountActivity.class);
        ((TextView) bind.findViewById(R.id.et_wjh_ba_account)).setText("lily@pay.example");
        bind.findViewById(R.id.tv_wjh_ba_sure).performClick();
        // Binding finishes the bind screen and its result goes back to the add screen. One 20 ms
        // idle lets that screen redraw before its texts are checked for the bind label.
        UserCenterTest.returnTo(add, bind);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(texts(add), texts(add).contains(add.getString(R.string.bind)));

        // Closing the add screen and resuming ways reloads the list, which must now show the bound
        // address.
        add.finish();
        backTo(ways);
        waitFor("the bound account", new Callable<Boolean>() {
            public Boolean call() {
                return texts(ways).contains("lily@pay.example");
            }
        });
        // Tapping the first and only account picks it for the withdrawal and closes the list.
        UserCenterTest.find(ways.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertTrue(ways.isFinishing());
        backTo(tiXian);
        ((TextView) tiXian.findViewById(R.id.et_wjh_tx_money)).setText("5");
        tiXian.findViewById(R.id.tv_wjh_tx_sure).performClick();
        // Worked case: 20.00 minus 5 leaves "15.0" in the stored user info and "15.00" on the
        // server, the two formats the asserts expect. History records the withdrawal as -5.00.
        waitToast(tiXian.getString(R.string.ti_xian_su));
        assertEquals("15.0", UserInfoUtils.getUserInfo(main, "balance"));
        assertTrue(http("GET", "/users/account", token, null).contains("\"account\":\"15.00\""));
        assertTrue(http("GET", "/payment/history?page=1&size=15", token, null).contains("\"total_fee\":\"-5.00\""));
        ((TextView) tiXian.findViewById(R.id.et_wjh_tx_money)).setText("9.9");
        tiXian.findViewById(R.id.tv_wjh_tx_sure).performClick();
        // The second withdrawal is awaited by no toast, so the test polls until the stored balance
        // moves off 15.0. 15.0 minus 9.9 gives the 5.1 checked next.
        waitFor("the second withdrawal", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return !"15.0".equals(UserInfoUtils.getUserInfo(main, "balance"));
            }
        });
        assertEquals("5.1", UserInfoUtils.getUserInfo(main, "balance"));

        ((TextView) tiXian.findViewById(R.id.et_wjh_tx_money)).setText("50");
        // 50 is more than the 5.1 left, so the screen answers with the Not enough balance toast.
        tiXian.findViewById(R.id.tv_wjh_tx_sure).performClick();
        waitToast("Not enough balance");
    }

    /**
     * Reads the login token the app stored for the user; http calls pass it to act as that user.
     */
    static String token(Activity a) {
        return UserInfoUtils.getUserInfo(a, "token");
    }

    /** The user comes back to a screen: it pauses and resumes, and a frame is drawn. */
    static void backTo(Activity a) {
        // Pause then resume is the order a screen goes through when one opened over it closes. The
        // 20 ms idle runs what onResume posts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Passes once the most recent toast carries exactly text. Each poll first idles the main
     * looper 20 ms, so toasts posted from callbacks get shown.
     */
    static void waitToast(final String text) {
        waitFor("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
