/*
 * Drives the settings screen opened from the me tab of a logged-in user and checks what the app
 * stores through UserInfoUtils. The language test runs under a Chinese-locale config and follows
 * the restart into a new MainActivity. The do-not-disturb test sets times on the popup wheels
 * through pickTime and clickText. The update test raises the release version held in Store for one
 * check and puts it back in finally.
 */
package com.weltavia.linker.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import com.weltavia.linker.utils.VersionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.concurrent.Callable;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: language, do-not-disturb, logging out. */
public class SettingsTest extends AppTest {

    /**
     * The zh-rCN qualifier makes the app start in Chinese, so the switch has a language to leave.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void switchToEnglish() {
        MainActivity main = newUserLoggedIn();
        // The four tab labels must appear one per line in the shown text.
        assertTrue(texts(main).contains("消息\n联系人\n发现\n我的"));
        WjhSettingActivity settings = settings(main);
        settings.findViewById(R.id.tv_wjh_setting_switch_language).performClick();
        // Confirming the dialog closes both main and settings. A fresh MainActivity, started from
        // settings, comes up in English with is_chinese stored as "0".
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
        // The time rows stay hidden until the switch is ticked.
        assertEquals(View.GONE, dnd.findViewById(R.id.ll_wjh_dnd_start_time).getVisibility());
        dnd.findViewById(R.id.cb_wjh_dnd_swtich).performClick();
        assertEquals(View.VISIBLE, dnd.findViewById(R.id.ll_wjh_dnd_start_time).getVisibility());
        pickTime(dnd, R.id.tv_start_time, 22, 30);
        pickTime(dnd, R.id.tv_end_time, 23, 15);
        assertEquals("22:30", UserInfoUtils.getUserInfo(dnd, "not_distrub_start_time"));
        assertEquals("23:15", UserInfoUtils.getUserInfo(dnd, "not_distrub_end_time"));
        // Worked case: an end of 07:00 comes before the 22:30 start and is not stored, so the
        // saved end stays 23:15.
        pickTime(dnd, R.id.tv_end_time, 7, 0);
        assertEquals("23:15", UserInfoUtils.getUserInfo(dnd, "not_distrub_end_time"));

        // Reopening the screen must show the saved times, so they are read back from storage
        // rather than kept in the closed screen.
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
        // Logging out ends the login in the background, so the test waits for isLogin to turn
        // false. The "last_ui " key goes back to "0".
        waitFor("logging out", new Callable<Boolean>() {
            public Boolean call() {
                return !UserInfoUtils.isLogin(settings);
            }
        });
        assertEquals("0", UserInfoUtils.getUserInfo(settings, "last_ui "));
        // A new main screen follows, and its me tab shows the hh_login_tip prompt in place of
        // account figures.
        main = next(settings, MainActivity.class);
        main.findViewById(R.id.main_rb_user_center).performClick();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("user_center");
        assertEquals(main.getString(R.string.hh_login_tip), UserCenterTest.text(me, R.id.hh_tv_load));
    }

    @Test
    public void checkForUpdatesDownloadsANewerVersion() {
        MainActivity main = newUserLoggedIn();
        final WjhSettingActivity settings = settings(main);
        View check = settings.findViewById(R.id.tv_wjh_setting_check_new_version);
        check.performClick();
        // With Store's release at its first version, the check only says the app is up to date.
        waitFor("the latest version told", new Callable<Boolean>() {
            public Boolean call() {
                return settings.getString(R.string.new_last_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Store.release is changed under a lock on Store.class. Version 2 makes the next check
        // find a newer release.
        synchronized (Store.class) {
            Store.release.put("version_num", "2");
        }
        try {
            // The update prompt is looked for among the windows the window manager holds, by its
            // tv_update_sure button; the last window that has one is kept.
            final ShadowWindowManagerImpl windows = Shadow.extract(settings.getSystemService(Context.WINDOW_SERVICE));
            final View[] dialog = new View[1];
            check.performClick();
            waitFor("the update dialog", new Callable<Boolean>() {
                public Boolean call() {
                    for (View v : windows.getViews()) {
                        dialog[0] = v.findViewById(R.id.tv_update_sure) != null ? v : dialog[0];
                    }
                    return dialog[0] != null;
                }
            });
            dialog[0].findViewById(R.id.tv_update_sure).performClick();
            final NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
            // The download is done once the notification under VersionUtils.NOTIFY_ID carries the
            // down_finish title. The file must then hold 64 * 1024 = 65536 bytes in the external
            // cache.
            waitFor("the download", new Callable<Boolean>() {
                public Boolean call() {
                    Notification n = shadowOf(notifications).getNotification(VersionUtils.NOTIFY_ID);
                    return n != null && settings.getString(R.string.down_finish).equals(n.extras.getString(Notification.EXTRA_TITLE));
                }
            });
            assertEquals(64 * 1024, new File(settings.getExternalCacheDir(), "linker.apk").length());
        } finally {
            // Putting version 1 back in finally keeps later checks seeing no update, even when
            // this test fails.
            synchronized (Store.class) {
                Store.release.put("version_num", "1");
            }
        }
    }

    /** Opens the settings from the "me" tab. */
    static WjhSettingActivity settings(MainActivity main) {
        // userCenter waits for the me tab's account figures before the setting row is tapped.
        UserCenterTest.userCenter(main).getView().findViewById(R.id.tv_setting).performClick();
        return next(main, WjhSettingActivity.class);
    }

    /** Taps a time, turns the wheels of the picker that opens and confirms. */
    private static void pickTime(WjhDoNotDistrubActivity dnd, int id, int hour, int minute) {
        // The picker is the application's most recent popup window. Its first NumberPicker found
        // depth first is the hour wheel, and the minute wheel is the second child of the same
        // parent.
        dnd.findViewById(id).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();
        NumberPicker hours = UserCenterTest.find(content, NumberPicker.class);
        hours.setValue(hour);
        NumberPicker minutes = (NumberPicker) ((android.view.ViewGroup) hours.getParent()).getChildAt(1);
        minutes.setValue(minute);
        // The confirm button is found by its text, and the popup must be closed afterwards.
        clickText(content, dnd.getString(R.string.sure));
        assertFalse(window.isShowing());
    }

    /**
     * Walks the whole tree depth first and clicks every TextView whose text equals text, not just
     * the first. A tree with no match is left untouched.
     */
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
