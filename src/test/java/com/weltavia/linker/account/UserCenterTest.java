/*
 * Drives the me tab and the profile screens of logged-in users, checking the app's stored user
 * info against the server's view through http. Several helpers here are shared with AccountTest
 * and SettingsTest. userCenter shows the tab, returnTo carries a finished child screen's result
 * back to its parent, find searches a view tree, firstItem waits for a list row, and text reads a
 * TextView. Pickers get their photo and video from DeviceMedia, which the tests install first.
 */
package com.weltavia.linker.account;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHSelectPhotoActivity;
import com.weltavia.chat.activity.ImageGridActivity;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.UserInfoActivity;
import com.weltavia.linker.activity.WjhIntroduceSelfActivity;
import com.weltavia.linker.activity.WjhUpdateCommonActivity;
import com.weltavia.linker.activity.WjhVideoIntroduceActivity;
import com.weltavia.linker.fragment.WjhStudyFragment;
import com.weltavia.linker.fragment.WjhTeachParentFragment;
import com.weltavia.linker.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab, my profile and its editors, the teacher/student switch. */
public class UserCenterTest extends AppTest {

    @Test
    public void editNicknameAndSignatureShowOnProfile() {
        // The nickname editor returns its text as a result, so returnTo must hand it over before
        // the profile row and the stored nickname show Lily Wu.
        MainActivity main = newUserLoggedIn();
        UserInfoActivity info = profile(main, R.id.ll_user_info);
        info.findViewById(R.id.tv_nick_name).performClick();
        WjhUpdateCommonActivity nick = next(info, WjhUpdateCommonActivity.class);
        ((TextView) nick.findViewById(R.id.et_wjh_uc)).setText("Lily Wu");
        nick.findViewById(R.id.tv_wjh_uc).performClick();
        returnTo(info, nick);
        assertEquals("Lily Wu", text(info, R.id.tv_nick_name));
        assertEquals("Lily Wu", UserInfoUtils.getUserInfo(main, "nickname"));

        // A signature is not echoed on its row, which shows the more label instead. The server's
        // profile, read without a token, must hold both new values.
        writeText(info, R.id.tv_student_signature, "I like tea");
        assertEquals(info.getString(R.string.more), text(info, R.id.tv_student_signature));
        String shown = http("GET", "/users/" + UserInfoUtils.getUserInfo(main, "id"), null, null);
        assertTrue(shown, shown.contains("\"nickname\":\"Lily Wu\"") && shown.contains("\"signature\":\"I like tea\""));
    }

    @Test
    public void uploadPhoto() {
        // The uploaded avatar URL must appear in the profile, and its download must equal the PNG
        // bytes DeviceMedia put on the device.
        MainActivity main = newUserLoggedIn();
        String avatar = pickPhoto(profile(main, R.id.iv_photo));
        assertTrue(http("GET", "/users/" + UserInfoUtils.getUserInfo(main, "id"), null, null).contains(avatar));
        assertArrayEquals(Base64.getDecoder().decode(DeviceMedia.PNG), download(avatar));
    }

    @Test
    public void switchTeacherAndStudentUi() {
        // A teacher starts on the student UI, with WjhStudyFragment as home.
        String phone = newPhone();
        makeTeacher(registerUser(phone, "secret1"));
        MainActivity main = loginAs(phone, "secret1");
        assertTrue(home(main) instanceof WjhStudyFragment);
        Fragment me = userCenter(main);
        assertEquals(main.getString(R.string.version_student), text(me, R.id.tv_change_version));

        // Each switch restarts the main screen. After the first one, "last_ui " is "1", home is
        // WjhTeachParentFragment and the ll_teacher row is visible.
        main = switchUi(main, me);
        assertEquals("1", UserInfoUtils.getUserInfo(main, "last_ui "));
        assertTrue(home(main) instanceof WjhTeachParentFragment);
        me = userCenter(main);
        assertEquals(main.getString(R.string.version_teacher), text(me, R.id.tv_change_version));
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.ll_teacher).getVisibility());

        // The second switch goes back to the student home.
        main = switchUi(main, me);
        assertTrue(home(main) instanceof WjhStudyFragment);
    }

    @Test
    public void onlineSwitchKeepsTheFlag() {
        String phone = newPhone();
        String token = makeTeacher(registerUser(phone, "secret1"));
        MainActivity main = loginAs(phone, "secret1");
        final Fragment me = userCenter(main);
        // Confirming the prompt sets the flag. The wait ends when the tab reads on_line, and then
        // both the stored is_online and the server must say 1.
        me.getView().findViewById(R.id.ll_is_online).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("going online", new Callable<Boolean>() {
            public Boolean call() {
                return text(me, R.id.tv_line).equals(me.getString(R.string.on_line));
            }
        });
        assertEquals("1", UserInfoUtils.getUserInfo(main, "is_online"));
        assertTrue(http("GET", "/users/account", token, null).contains("\"is_online\":\"1\""));
    }

    /** Back on the tab, the switch shows the server's flag, and toggling it goes the way its prompt says. */
    @Test
    public void onlineSwitchFollowsTheServer() {
        String phone = newPhone();
        String token = makeTeacher(registerUser(phone, "secret1"));
        MainActivity main = loginAs(phone, "secret1");
        final Fragment me = userCenter(main);
        // The flag is set on the server alone. As in makeTeacher, the path uses the token's text
        // before its first dot.
        http("PUT", "/users/" + token.substring(0, token.indexOf('.')) + "/online", token, "{\"online\":1}");
        // Resuming main makes the tab read the server's flag, so the toggle that follows must go
        // offline, to 0 on the server.
        AccountTest.backTo(main);
        waitFor("the flag from the server", new Callable<Boolean>() {
            public Boolean call() {
                return text(me, R.id.tv_line).equals(me.getString(R.string.on_line));
            }
        });
        me.getView().findViewById(R.id.ll_is_online).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("going offline", new Callable<Boolean>() {
            public Boolean call() {
                return text(me, R.id.tv_line).equals(me.getString(R.string.off_line));
            }
        });
        assertTrue(http("GET", "/users/account", token, null).contains("\"is_online\":\"0\""));
    }

    /** A student who taps the switch is offered to apply; with every field filled in, the application makes a teacher. */
    @Test
    public void applyAsTeacherWithVideo() {
        // DeviceMedia supplies the video for the grid picker; pickPhoto installs it again for the
        // photo.
        DeviceMedia.install();
        MainActivity main = newUserLoggedIn();
        userCenter(main).getView().findViewById(R.id.ll_change_version).performClick();
        // For a student the switch offers an application instead of a restart: main stays open,
        // and the profile opens with its submit button shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        assertFalse(main.isFinishing());
        final UserInfoActivity apply = next(main, UserInfoActivity.class);
        waitText(apply, R.id.tv_nick_name);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.tv_wjh_ui_submit).getVisibility());

        apply.findViewById(R.id.tv_vedio_des).performClick();
        final WjhVideoIntroduceActivity video = next(apply, WjhVideoIntroduceActivity.class);
        video.findViewById(R.id.tv_upload_video).performClick();
        final ImageGridActivity grid = next(video, ImageGridActivity.class);
        AdapterView<?> videos = (AdapterView<?>) grid.findViewById(R.id.chat_gv_video);
        // Clicking the first video row returns it to the video screen. The upload is over once
        // that screen has set a result; the test then finishes the screen and passes the result
        // on, after which the profile row reads already_record.
        videos.performItemClick(firstItem(videos), 0, 0);
        returnTo(video, grid);
        waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(video).getResultIntent() != null;
            }
        });
        video.finish();
        returnTo(apply, video);
        assertEquals(apply.getString(R.string.already_record), text(apply, R.id.tv_vedio_des));

        apply.findViewById(R.id.tv_linker_num).performClick();
        // The linker number typed next ends in System.nanoTime() % 100000, a value from 0 to
        // 99999, so runs against the same server seldom reuse one.
        WjhUpdateCommonActivity linker = next(apply, WjhUpdateCommonActivity.class);
        ((TextView) linker.findViewById(R.id.et_wjh_uc)).setText("lily" + System.nanoTime() % 100000);
        linker.findViewById(R.id.tv_wjh_uc).performClick();
        returnTo(apply, linker);
        writeText(apply, R.id.tv_person_signature, "Patient and clear");
        writeText(apply, R.id.tv_teach_introduce_self, "Ten years of teaching");
        pickPhoto(apply);
        // Submitting with every field filled closes the profile, shows apply_su and leaves
        // is_teacher at 1 on the server.
        apply.findViewById(R.id.tv_wjh_ui_submit).performClick();
        waitFor("the application", new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        });
        assertEquals(apply.getString(R.string.apply_su), ShadowToast.getTextOfLatestToast());
        assertTrue(http("GET", "/users/account", AccountTest.token(main), null).contains("\"is_teacher\":\"1\""));
    }

    /** Makes a registered user (the reply of POST /users) a teacher as the application does; returns the token. */
    static String makeTeacher(String registered) {
        // The regex cuts the token value out of the JSON reply, and a reply without one is
        // returned whole. The token's text before its first dot is the path segment, so a token
        // without a dot makes substring throw.
        String token = registered.replaceAll("(?s).*\"token\":\"([^\"]*)\".*", "$1");
        http("PUT", "/users/" + token.substring(0, token.indexOf('.')), token, "{\"profile\":{\"status\":3,\"is_teacher\":1}}");
        return token;
    }

    private static MainActivity switchUi(MainActivity main, Fragment me) {
        // Used here only for teachers: confirming restarts the app, so the old main must be
        // finishing and the new one is returned.
        me.getView().findViewById(R.id.ll_change_version).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        assertTrue(main.isFinishing());
        return next(main, MainActivity.class);
    }

    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("home");
    }

    /** Shows the "me" tab and waits for its account figures. */
    static Fragment userCenter(MainActivity main) {
        // The tab fragment is found by its user_center tag. It counts as ready once tv_money has
        // text, which AccountTest relies on when it reads the balance.
        main.findViewById(R.id.main_rb_user_center).performClick();
        final Fragment me = main.getSupportFragmentManager().findFragmentByTag("user_center");
        waitFor("the account", new Callable<Boolean>() {
            public Boolean call() {
                TextView money = me.getView().findViewById(R.id.tv_money);
                return money != null && money.getText().length() > 0;
            }
        });
        return me;
    }

    /** Opens my profile from the "me" tab by tapping its row or the photo in it. */
    private static UserInfoActivity profile(MainActivity main, int tapped) {
        // tapped is the id of the view clicked on the tab. The profile counts as loaded once the
        // nickname shows.
        userCenter(main).getView().findViewById(tapped).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitText(info, R.id.tv_nick_name);
        return info;
    }

    /** Writes a text in the editor a row of the profile opens. */
    private static void writeText(UserInfoActivity info, int row, String text) {
        // The editor saves from its hh_ll_top_more button and finishes; returnTo then delivers its
        // text to the profile.
        info.findViewById(row).performClick();
        WjhIntroduceSelfActivity editor = next(info, WjhIntroduceSelfActivity.class);
        ((TextView) editor.findViewById(R.id.et_content)).setText(text);
        editor.findViewById(R.id.hh_ll_top_more).performClick();
        returnTo(info, editor);
    }

    /** Taps the photo row, picks the device's photo and waits for its upload; returns its URL. */
    private static String pickPhoto(UserInfoActivity info) {
        DeviceMedia.install();
        // The avatar from before the pick is kept, so the wait can tell when the upload has stored
        // a new one.
        final String before = UserInfoUtils.getUserInfo(info, "avatar");
        info.findViewById(R.id.ll_photo).performClick();
        final HHSelectPhotoActivity picker = next(info, HHSelectPhotoActivity.class);
        // The picker builds its list after opening, so the test searches for the RecyclerView
        // until it exists.
        waitFor("the photos page built", new Callable<Boolean>() {
            public Boolean call() {
                return find(picker.getWindow().getDecorView(), RecyclerView.class) != null;
            }
        });
        // The first row is the DeviceMedia photo; hh_ll_top_more confirms the choice and finishes
        // the picker.
        firstItem(find(picker.getWindow().getDecorView(), RecyclerView.class)).performClick();
        picker.findViewById(R.id.hh_ll_top_more).performClick();
        returnTo(info, picker);
        waitFor("the new photo", new Callable<Boolean>() {
            public Boolean call() {
                return !UserInfoUtils.getUserInfo(picker, "avatar").equals(before);
            }
        });
        // The returned URL is the new avatar, stored after the upload.
        return UserInfoUtils.getUserInfo(info, "avatar");
    }

    /** The first row of a list once it is loaded and drawn. */
    static View firstItem(final ViewGroup list) {
        // The looper is idled 20 ms on every poll so the adapter's rows get laid out. A null list
        // keeps the wait polling.
        waitFor("the list", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return list != null && list.getChildCount() > 0;
            }
        });
        return list.getChildAt(0);
    }

    /** Waits for a started child screen to finish, then hands its result to the parent. */
    static void returnTo(Activity parent, final Activity child) {
        // Passes only once the child is finishing. Its result code and result intent are then
        // given to the parent as the reply to the child's own start intent.
        waitFor("the result of " + child.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        });
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void waitText(final Activity a, final int id) {
        // The resource entry name of id labels the wait, and a missing view counts as not loaded
        // yet.
        waitFor("text in " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id) != null && text(a, id).length() > 0;
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        // Searches depth first in pre-order: the root is tested before its children and the first
        // match wins. null means the tree holds no view of cls.
        if (cls.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] download(String url) {
        try {
            // Reads the URL in 4096-byte chunks until read returns no more. An IO failure fails
            // the test.
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Fragment f, int id) {
        // Both text readers cast to TextView, so an id naming another kind of view throws
        // ClassCastException.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
