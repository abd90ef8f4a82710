package com.weltavia.linker.account;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhDoNotDistrubActivity;
import com.weltavia.linker.activity.WjhSettingActivity;
import com.weltavia.linker.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: language, do-not-disturb, logging out. */
public class SettingsTest extends AppTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void switchToEnglish() {
        MainActivity main = newUserLoggedIn();
        assertTrue(texts(main).contains("消息\n联系人\n发现\n我的"));
        WjhSettingActivity settings = settings(main);
        settings.findViewById(R.id.tv_wjh_setting_switch_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        assertTrue(main.isFinishing() && settings.isFinishing());
        main = next(settings, MainActivity.class);
        assertEquals("0", UserInfoUtils.getUserInfo(main, "is_chinese"));
        String shown = texts(main);
        assertTrue(shown, shown.contains("Chats\nContacts\nDiscover\nMe"));
        settings = settings(main);
        assertTrue(texts(settings), texts(settings).contains("Log out"));
    }

    @Test
    public void doNotDisturbHoursSaved() {
        MainActivity main = newUserLoggedIn();
        WjhSettingActivity settings = settings(main);
        settings.findViewById(R.id.tv_wjh_setting_do_not_disturb).performClick();
        WjhDoNotDistrubActivity dnd = next(settings, WjhDoNotDistrubActivity.class);
        assertEquals(View.GONE, dnd.findViewById(R.id.ll_wjh_dnd_start_time).getVisibility());
        dnd.findViewById(R.id.cb_wjh_dnd_swtich).performClick();
        assertEquals(View.VISIBLE, dnd.findViewById(R.id.ll_wjh_dnd_start_time).getVisibility());
        pickTime(dnd, R.id.tv_start_time, 22, 30);
        pickTime(dnd, R.id.tv_end_time, 23, 15);
        assertEquals("22:30", UserInfoUtils.getUserInfo(dnd, "not_distrub_start_time"));
        assertEquals("23:15", UserInfoUtils.getUserInfo(dnd, "not_distrub_end_time"));
        pickTime(dnd, R.id.tv_end_time, 7, 0);
        assertEquals("23:15", UserInfoUtils.getUserInfo(dnd, "not_distrub_end_time"));

        settings.findViewById(R.id.tv_wjh_setting_do_not_disturb).performClick();
        dnd = next(settings, WjhDoNotDistrubActivity.class);
        assertEquals("22:30", ((TextView) dnd.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("23:15", ((TextView) dnd.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void logOut() {
        MainActivity main = newUserLoggedIn();
        final WjhSettingActivity settings = settings(main);
        settings.findViewById(R.id.tv_wjh_setting_exist_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("logging out", new Callable<Boolean>() {
            public Boolean call() {
                return !UserInfoUtils.isLogin(settings);
            }
        });
        assertEquals("0", UserInfoUtils.getUserInfo(settings, "last_ui "));
        main = next(settings, MainActivity.class);
        main.findViewById(R.id.main_rb_user_center).performClick();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("user_center");
        assertEquals(main.getString(R.string.hh_login_tip), UserCenterTest.text(me, R.id.hh_tv_load));
    }

    /** Opens the settings from the "me" tab. */
    static WjhSettingActivity settings(MainActivity main) {
        UserCenterTest.userCenter(main).getView().findViewById(R.id.tv_setting).performClick();
        return next(main, WjhSettingActivity.class);
    }

    /** Taps a time, turns the wheels of the picker that opens and confirms. */
    private static void pickTime(WjhDoNotDistrubActivity dnd, int id, int hour, int minute) {
        dnd.findViewById(id).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();
        NumberPicker hours = UserCenterTest.find(content, NumberPicker.class);
        hours.setValue(hour);
        NumberPicker minutes = (NumberPicker) ((android.view.ViewGroup) hours.getParent()).getChildAt(1);
        minutes.setValue(minute);
        clickText(content, dnd.getString(R.string.sure));
        assertFalse(window.isShowing());
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
