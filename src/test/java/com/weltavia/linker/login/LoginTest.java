/*
 * Drives the app's login-related screens under Robolectric through their real views. Text is set
 * into fields and buttons are clicked, and each step then either takes the activity that was
 * started or polls with waitFor until a condition holds. Tests that need an account first register
 * one under a fresh phone number. SMS codes are read back from AuthRoutes once a get-code click
 * has asked for one. popupItem and waitForNext both end in next, and waitForNext first polls with
 * peekNextStartedActivity because the start comes after an asynchronous reply.
 */
package com.weltavia.linker.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.AreaPhoneListActivity;
import com.weltavia.linker.activity.LoginActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.LoginVerifyActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.RegisterActivity;
import com.weltavia.linker.activity.UpdatePwdPhoneActivity;
import com.weltavia.linker.activity.WebViewActivity;
import com.weltavia.linker.activity.WjhAccountAndSecurityActivity;
import com.weltavia.linker.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.AuthRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in (password, SMS code, WeChat), the login tip, registering, the password and phone changes, the country picker. */
public class LoginTest extends AppTest {

    /**
     * Walks the logged-out path: the user-center tab must show the login tip, its row opens
     * LoginActivity, and a password login must end in a new MainActivity with the phone saved.
     */
    @Test
    public void loggedOutTabOpensLoginWhichReachesMainScreen() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        // first is kept because the login starts a second MainActivity, and the end of the test
        // returns to this original one.
        final MainActivity first = (MainActivity) startApp();
        MainActivity main = first;
        // Showing the contact tab now creates its fragment while still logged out, which is the
        // state the end of the test checks.
        main.findViewById(R.id.main_rb_contact).performClick();
        main.findViewById(R.id.main_rb_user_center).performClick();
        View load = main.getSupportFragmentManager().findFragmentByTag("user_center").getView().findViewById(R.id.hh_tv_load);
        // The tip text is asserted before the click below, which goes to the text's parent row
        // because that row is what leads to LoginActivity here.
        assertEquals(main.getString(R.string.hh_login_tip), ((TextView) load).getText().toString());
        ((View) load.getParent()).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_log_name, phone);
        type(login, R.id.et_log_pwd, "secret1");
        login.findViewById(R.id.tv_login).performClick();
        // The MainActivity start follows the server's reply, so the test polls for it instead of
        // taking it at once as next does.
        main = waitForNext(login, MainActivity.class);
        assertTrue(UserInfoUtils.isLogin(main));
        assertEquals(phone, UserInfoUtils.getUserInfo(main, "phone"));

        // Back on the first main screen, its contacts tab, shown logged out, loads the list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        // Pausing then resuming replays what the first screen goes through when the user comes
        // back to it after logging in.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        final View contacts = first.getSupportFragmentManager().findFragmentByTag("contact").getView();
        // A missing list or adapter means the contacts have not arrived yet, so waitFor keeps
        // polling until both exist.
        waitFor("the contacts", new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.expandlist);
                return list != null && list.getExpandableListAdapter() != null;
            }
        });
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_log_name, phone);
        type(login, R.id.et_log_pwd, "secret2");
        login.findViewById(R.id.tv_login).performClick();
        // Right after the click the latest toast is the logining message, so the wait skips it, as
        // well as null, to reach the reply's own message.
        waitFor("the error", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.logining));
            }
        });
        // The exact text comes from the server's error reply, and the failed attempt must leave
        // nobody logged in.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoUtils.isLogin(login));
    }

    @Test
    public void loginTipOpensLogin() {
        LoginTipActivity tip = Robolectric.buildActivity(LoginTipActivity.class).setup().get();
        View load = tip.findViewById(R.id.hh_tv_load);
        assertEquals(tip.getString(R.string.hh_login_tip), ((TextView) load).getText().toString());
        ((View) load.getParent()).performClick();
        next(tip, LoginActivity.class);
    }

    @Test
    public void weChatLogin() {
        // The second time, WeChat already holds the authorization of the first.
        for (int i = 0; i < 2; i++) {
            // Each pass builds a fresh LoginActivity, but ShareSDK.getPlatform returns the same
            // Wechat Platform both times, so the user id set by the first showUser is still there
            // on the second.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.iv_weixin).performClick();
            MainActivity main = waitForNext(login, MainActivity.class);
            // Wechat user is the name showUser gives this platform: the platform name followed by
            // " user".
            assertEquals("Wechat user", UserInfoUtils.getUserInfo(main, "nickname"));
        }
    }

    @Test
    public void smsCodeLogin() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final LoginVerifyActivity verify = popupItem(login, 1, LoginVerifyActivity.class);
        // Deleting the whole area code marks the area unusable; typing it again finds the area.
        type(verify, R.id.et_area_code, "+8");
        type(verify, R.id.et_area_code, "");
        final String unusable = verify.getString(R.string.area_nouse);
        // This check is immediate, so clearing the code must mark the area unusable at once, while
        // finding the +86 area below is waited for.
        assertEquals(unusable, ((TextView) verify.findViewById(R.id.tv_area)).getText().toString());
        type(verify, R.id.et_area_code, "+86");
        waitFor("the area of +86", new Callable<Boolean>() {
            public Boolean call() {
                return !unusable.equals(((TextView) verify.findViewById(R.id.tv_area)).getText().toString());
            }
        });
        type(verify, R.id.et_phone, phone);
        verify.findViewById(R.id.tv_get_verify_code).performClick();
        // waitForCode needs the get-code click to come first, since it polls until AuthRoutes
        // holds a code for exactly this phone.
        type(verify, R.id.et_verify_code, waitForCode(phone));
        verify.findViewById(R.id.tv_sure).performClick();
        MainActivity main = waitForNext(verify, MainActivity.class);
        // The SMS login stores the phone under login_name, whereas the password login test reads
        // the phone key.
        assertEquals(phone, UserInfoUtils.getUserInfo(main, "login_name"));
    }

    @Test
    public void registerThenLogInWithNewAccount() {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.hh_ll_top_more).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.tv_get_verify_code).performClick();
        type(register, R.id.et_verify_code, waitForCode(phone));
        type(register, R.id.et_log_pwd, "newpass1");
        register.findViewById(R.id.tv_register_agree).performClick();
        // getNextStartedActivity also removes the WebViewActivity start from the queue, so the
        // waitForNext below sees the MainActivity start and not this one.
        assertEquals(WebViewActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        register.findViewById(R.id.tv_sure).performClick();
        waitForNext(register, MainActivity.class);
        // Registration ends logged in, so the user info is cleared first; the isLogin check below
        // then reflects only the login made with newpass1.
        UserInfoUtils.resetUserInfo(register);
        assertTrue(UserInfoUtils.isLogin(loginAs(phone, "newpass1")));
    }

    @Test
    public void resetPasswordThenLogInWithNewOne() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UpdatePwdPhoneActivity reset = popupItem(login, 0, UpdatePwdPhoneActivity.class);
        type(reset, R.id.et_phone, phone);
        reset.findViewById(R.id.tv_get_verify_code).performClick();
        type(reset, R.id.et_verify_code, waitForCode(phone));
        type(reset, R.id.et_log_pwd, "changed1");
        reset.findViewById(R.id.tv_sure).performClick();
        // The reset also ends in MainActivity, so the user info is cleared the same way before the
        // login with changed1.
        waitForNext(reset, MainActivity.class);
        UserInfoUtils.resetUserInfo(reset);
        assertTrue(UserInfoUtils.isLogin(loginAs(phone, "changed1")));
    }

    @Test
    public void changePhoneThenPasswordThenLogInWithBoth() {
        String phone = newPhone();
        String newPhone = newPhone();
        registerUser(phone, "secret1");
        loginAs(phone, "secret1");
        WjhAccountAndSecurityActivity account = Robolectric.buildActivity(WjhAccountAndSecurityActivity.class).setup().get();
        account.findViewById(R.id.ll_wjh_aas_update_tel).performClick();
        UpdatePwdPhoneActivity change = next(account, UpdatePwdPhoneActivity.class);
        type(change, R.id.et_phone, newPhone);
        change.findViewById(R.id.tv_get_verify_code).performClick();
        type(change, R.id.et_verify_code, waitForCode(newPhone));
        change.findViewById(R.id.tv_sure).performClick();
        // change is reassigned below, so the anonymous Callable needs this final copy of the
        // phone-change screen.
        final UpdatePwdPhoneActivity phoneChange = change;
        // The phone change reports success by finishing its screen, so the wait polls isFinishing
        // before the password change starts.
        waitFor("the phone change", new Callable<Boolean>() {
            public Boolean call() {
                return phoneChange.isFinishing();
            }
        });
        account.findViewById(R.id.ll_wjh_aas_update_psw).performClick();
        change = next(account, UpdatePwdPhoneActivity.class);
        // The password screen must come prefilled with the new phone, which shows the phone change
        // reached the stored user.
        assertEquals(newPhone, ((TextView) change.findViewById(R.id.et_phone)).getText().toString());
        change.findViewById(R.id.tv_get_verify_code).performClick();
        type(change, R.id.et_verify_code, waitForCode(newPhone));
        type(change, R.id.et_log_pwd, "changed2");
        change.findViewById(R.id.tv_sure).performClick();
        // Unlike the reset opened from the login popup, a password change from the account screen
        // ends in LoginActivity with the user logged out.
        waitForNext(change, LoginActivity.class);
        assertFalse(UserInfoUtils.isLogin(change));
        assertTrue(UserInfoUtils.isLogin(loginAs(newPhone, "changed2")));
    }

    @Test
    public void pickCountry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.hh_ll_top_more).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        register.findViewById(R.id.tv_area).performClick();
        final AreaPhoneListActivity areas = next(register, AreaPhoneListActivity.class);
        chooseCountry(areas, "GB");
        // A tap on the header row beside its country buttons picks nothing.
        ((ListView) areas.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities by itself, so the request intent
        // that register started is replayed into it with the area screen's result code and intent.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent,
                shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("United Kingdom", ((TextView) register.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("+44", ((TextView) register.findViewById(R.id.et_area_code)).getText().toString());
    }

    /**
     * setText sends no key events but still runs any TextWatcher on the field, which the area-code
     * steps depend on.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the login popup's item (0 reset password, 1 SMS login) and returns the screen it opens. */
    private static <T extends Activity> T popupItem(LoginActivity login, int item, Class<T> cls) {
        login.findViewById(R.id.tv_login_answer).performClick();
        // The newest popup the application shadow has seen is taken to be this one; its content's
        // children are its rows in order, so item indexes them directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        return next(login, cls);
    }

    /** Waits for the SMS code the stand-in server "sent" to the phone. */
    private static String waitForCode(final String phone) {
        // sentCode gives an empty string until a code exists; it is read again after the wait
        // because the Callable only reports whether a code is there.
        waitFor("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return AuthRoutes.sentCode(phone).length() > 0;
            }
        });
        return AuthRoutes.sentCode(phone);
    }

    /**
     * peekNextStartedActivity looks at the intent without taking it, which leaves it for next;
     * polling is needed because the start follows an asynchronous reply.
     */
    private static <T extends Activity> T waitForNext(final Activity from, Class<T> cls) {
        waitFor(cls.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from, cls);
    }
}
