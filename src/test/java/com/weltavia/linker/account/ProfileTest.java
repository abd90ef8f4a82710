package com.weltavia.linker.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHSelectPhotoActivity;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.UserInfoActivity;
import com.weltavia.linker.activity.WjhIntroduceSelfActivity;
import com.weltavia.linker.activity.WjhUpdateCommonActivity;
import com.weltavia.linker.utils.UserInfoUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and my profile. */
public class ProfileTest extends AppTest {

    @Test
    public void editNicknameAndSignatureShowOnProfile() {
        MainActivity main = newUserLoggedIn();
        Fragment me = userCenter(main);
        me.getView().findViewById(R.id.ll_user_info).performClick();
        final UserInfoActivity info = next(main, UserInfoActivity.class);
        waitText(info, R.id.tv_nick_name);

        info.findViewById(R.id.tv_nick_name).performClick();
        WjhUpdateCommonActivity nick = next(info, WjhUpdateCommonActivity.class);
        ((TextView) nick.findViewById(R.id.et_wjh_uc)).setText("Lily Wu");
        nick.findViewById(R.id.tv_wjh_uc).performClick();
        returnTo(info, nick);
        assertEquals("Lily Wu", text(info, R.id.tv_nick_name));

        info.findViewById(R.id.tv_student_signature).performClick();
        WjhIntroduceSelfActivity sign = next(info, WjhIntroduceSelfActivity.class);
        ((TextView) sign.findViewById(R.id.et_content)).setText("I like tea");
        sign.findViewById(R.id.hh_ll_top_more).performClick();
        returnTo(info, sign);
        assertEquals(info.getString(R.string.more), text(info, R.id.tv_student_signature));

        String id = UserInfoUtils.getUserInfo(main, "id");
        String profile = http("GET", "/users/" + id, null, null);
        assertTrue(profile, profile.contains("\"nickname\":\"Lily Wu\"") && profile.contains("\"signature\":\"I like tea\""));
        assertEquals("Lily Wu", UserInfoUtils.getUserInfo(main, "nickname"));
    }

    @Test
    public void uploadPhoto() {
        DeviceMedia.install();
        final MainActivity main = newUserLoggedIn();
        userCenter(main).getView().findViewById(R.id.ll_user_info).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitText(info, R.id.tv_nick_name);
        info.findViewById(R.id.ll_photo).performClick();
        final HHSelectPhotoActivity picker = next(info, HHSelectPhotoActivity.class);
        waitFor("the photos", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame lays out the list
                RecyclerView list = find(picker.getWindow().getDecorView(), RecyclerView.class);
                return list != null && list.getChildCount() > 0;
            }
        });
        find(picker.getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();
        picker.findViewById(R.id.hh_ll_top_more).performClick();
        returnTo(info, picker);
        waitFor("the new photo", new Callable<Boolean>() {
            public Boolean call() {
                return UserInfoUtils.getUserInfo(main, "avatar").length() > 0;
            }
        });
        String avatar = UserInfoUtils.getUserInfo(main, "avatar");
        assertTrue(http("GET", "/users/" + UserInfoUtils.getUserInfo(main, "id"), null, null).contains(avatar));
        assertArrayEquals(Base64.getDecoder().decode(DeviceMedia.PNG), download(avatar));
    }

    /** Shows the "me" tab and waits for its account figures. */
    static Fragment userCenter(MainActivity main) {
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

    /** Waits for a started child screen to finish, then hands its result to the parent. */
    static void returnTo(Activity parent, final Activity child) {
        waitFor("the result of " + child.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        });
        Intent data = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data);
    }

    static void waitText(final Activity a, final int id) {
        waitFor("text in " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id) != null && text(a, id).length() > 0;
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static byte[] download(String url) {
        try {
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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
