/*
 * Follows one user from registration to sharing their own group. It registers, creates a group
 * through POST /group with the token from the registration reply, and logs in. It then goes
 * contacts, my groups, the group's chat and the group page, waiting at each step for its data.
 * Finally it opens the share grid from the page's top bar, taps the Wechat cell and checks the
 * ShareParams that the Wechat Platform recorded, as well as the popup having closed.
 */
package com.weltavia.linker.share;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.activity.ContactGroupActivity;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A group's page shares the group through a platform of the share grid. */
public class ShareGroupTest extends AppTest {

    @Test
    public void shareGroupThroughWechat() throws Exception {
        String phone = newPhone();
        // registerUser hands back the server's JSON reply, and its token authorises the group
        // creation below.
        String token = new JSONObject(registerUser(phone, "secret1")).getString("token");
        // Including the phone makes the name unique per run, so the page wait and the share's
        // title can only match this group.
        final String name = "Share club " + phone;
        http("POST", "/group", token, "{\"name\":\"" + name + "\",\"category\":1,\"condition\":1,"
                + "\"description\":\"We talk every day\",\"allow_tourist\":1}");
        final MainActivity main = loginAs(phone, "secret1");

        // Contacts → my groups → the group's chat → its page.
        main.findViewById(R.id.main_rb_contact).performClick();
        waitFor("the contacts tab", new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("contact");
                return f != null && f.getView() != null && f.getView().findViewById(R.id.tv_class_room) != null;
            }
        });
        main.getSupportFragmentManager().findFragmentByTag("contact").getView().findViewById(R.id.tv_class_room).performClick();
        final ContactGroupActivity groups = next(main, ContactGroupActivity.class);
        waitFor("my groups", new Callable<Boolean>() {
            public Boolean call() {
                return groups.getPageDataList() != null && groups.getPageDataList().size() > 0;
            }
        });
        // The position skips the list's header views, so the first group row is clicked; the new
        // group is expected to be that row.
        groups.getPageListView().performItemClick(null, groups.getPageListView().getHeaderViewsCount(), 0);
        Activity chat = next(groups, ChatActivity.class);
        chat.findViewById(R.id.chat_tv_more).performClick();
        final GroupDetailAdminActvity page = next(chat, GroupDetailAdminActvity.class);
        waitFor("the group's page", new Callable<Boolean>() {
            public Boolean call() {
                return texts(page).contains(name);
            }
        });

        // The top bar's share button opens the grid; Wechat gets what the page built.
        page.findViewById(R.id.hh_tv_top_more).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) window.getContentView().findViewById(R.id.gv_share);
        // Position 2 must be the Wechat cell, since every check below reads the Wechat Platform.
        grid.performItemClick(null, 2, 2);
        // Matching the title guards against an older share, because ShareSDK.getPlatform keeps one
        // static Platform per name for the whole run.
        waitFor("the share", new Callable<Boolean>() {
            public Boolean call() {
                Platform.ShareParams sp = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
                return sp != null && name.equals(sp.getTitle());
            }
        });
        Platform.ShareParams sp = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
        assertEquals("We talk every day", sp.getText());
        assertEquals(Platform.SHARE_WEBPAGE, sp.getShareType());
        assertEquals("http://class.example/share/app?from=linker", sp.getUrl());
        // Picking a platform must also dismiss the grid's popup.
        assertFalse(window.isShowing());
    }
}
