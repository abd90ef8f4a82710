/*
 * Drives a friend's or stranger's profile and its chat settings through Robolectric, each test
 * registering fresh phone numbers so its users are new. The usual path is friends() to register
 * two users and befriend them over HTTP, loginAs to reach MainActivity, openContact or profileOf
 * to reach LinkerUserDetailActivity, and settings() to open LinkerChatSetingActivity. Then comes a
 * click, confirm() on the latest dialog, and waitFor until a view or a toast shows the outcome.
 * When a page was opened for a result, result() hands that result back to the opener.
 * contactsOnReturn pauses and resumes main so the contacts tab reloads before its names are read.
 */
package com.weltavia.linker.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.ComplainActivity;
import com.weltavia.linker.activity.LinkerChatSetingActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhBlackListActivity;
import com.weltavia.linker.activity.WjhSettingActivity;
import com.weltavia.linker.activity.WjhUpdateCommonActivity;
import com.weltavia.linker.fragment.ConversationFragement;
import com.weltavia.linker.fragment.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A friend's profile and chat settings: memo, pin, blacklist, shield, delete, complain. */
public class ChatSettingsTest extends ContactsAppTest {

    @Test
    public void memoShowsInsteadOfTheNickname() {
        // a is the phone number that logs in; element 1 of friends() is the friend's register
        // reply, and its id forms the default nickname "Linker" plus id.
        String a = newPhone();
        String bName = "Linker" + idOf(friends(a, newPhone())[1]);
        MainActivity main = loginAs(a, "secret1");
        LinkerUserDetailActivity profile = openContact(main, bName);
        // The memo link starts WjhUpdateCommonActivity for a result, and next() returns that page.
        profile.findViewById(R.id.tv_update_memo).performClick();
        WjhUpdateCommonActivity edit = next(profile, WjhUpdateCommonActivity.class);
        ((EditText) edit.findViewById(R.id.et_wjh_uc)).setText("Bob the tutor");
        // tv_wjh_uc submits the typed memo; the editor finishes itself afterwards, which is what
        // waitClosed waits for.
        edit.findViewById(R.id.tv_wjh_uc).performClick();
        waitClosed(edit);
        // The profile only refreshes its title once it receives the editor's result, so the result
        // is passed back before the title is read.
        result(profile, edit);
        assertEquals("Bob the tutor", ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());
        // The memo is checked in three places: the profile title, the contacts tab after returning
        // to main, and a fresh login that reloads the contacts.
        assertTrue(contactsOnReturn(main).contains("Bob the tutor"));
        assertTrue(contactNames(loginAs(a, "secret1")).contains("Bob the tutor"));
    }

    @Test
    public void clearedMemoShowsTheNicknameAgain() {
        String a = newPhone();
        String[] r = friends(a, newPhone());
        String bName = "Linker" + idOf(r[1]);
        // The memo is set directly through the REST API with a's token, so the contact is already
        // listed as "Bob" before the UI clears it.
        http("PUT", "/user/friend/" + idOf(r[1]) + "/mark", tokenOf(r[0]), "{\"mark\":\"Bob\"}");
        MainActivity main = loginAs(a, "secret1");
        // openContact matches rows by substring, so "Bob" finds the row that shows the memo rather
        // than the nickname.
        LinkerUserDetailActivity profile = openContact(main, "Bob");
        profile.findViewById(R.id.tv_update_memo).performClick();
        WjhUpdateCommonActivity edit = next(profile, WjhUpdateCommonActivity.class);
        ((EditText) edit.findViewById(R.id.et_wjh_uc)).setText("");
        edit.findViewById(R.id.tv_wjh_uc).performClick();
        waitClosed(edit);
        result(profile, edit);
        // With an empty memo, the title falls back to the default nickname "Linker" plus id.
        assertEquals(bName, ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());
        assertTrue(contactsOnReturn(main).contains(bName));
    }

    @Test
    public void pinnedChatComesFirst() {
        String a = newPhone();
        // b is a friend of a, while c is only registered; a sends a message to both of them.
        String bId = idOf(friends(a, newPhone())[1]);
        String cId = idOf(registerUser(newPhone(), "secret1"));
        MainActivity main = loginAs(a, "secret1");
        // b's message goes first and c's second, so c's chat is the newer one; the pin is what has
        // to place b's chat above it.
        send(bId, "to b");
        send(cId, "to c");
        LinkerChatSetingActivity settings = settings(openContact(main, "Linker" + bId));
        // cb_top_chat is the pin switch of the chat with b.
        settings.findViewById(R.id.cb_top_chat).performClick();
        main.findViewById(R.id.main_rb_msg).performClick();
        // The conversation list belongs to the fragment tagged "msg", which is shown after
        // switching to the messages tab.
        final ListView chats = ((ConversationFragement) main.getSupportFragmentManager().findFragmentByTag("msg")).getPageListView();
        // The list counts as loaded only once it holds the later message to c, so both
        // conversations are present before the order is checked.
        waitFor("the chats", new Callable<Boolean>() {
            public Boolean call() {
                return chats.getAdapter() != null && rows(chats).contains("to c");
            }
        });
        // Rows start after the header views, so getHeaderViewsCount() is the position of the first
        // conversation, and its texts must hold b's message.
        String first = texts(chats.getAdapter().getView(chats.getHeaderViewsCount(), null, chats));
        assertTrue(first, first.contains("to b"));
    }

    @Test
    public void blacklistedFriendLeavesContactsUntilTakenOff() {
        String a = newPhone();
        String bName = "Linker" + idOf(friends(a, newPhone())[1]);
        MainActivity main = loginAs(a, "secret1");
        final LinkerChatSetingActivity settings = settings(openContact(main, bName));
        settings.findViewById(R.id.tv_block).performClick();
        confirm();
        // The settings page hides tv_delete once blacklisting has taken effect, so the wait keys
        // on that visibility.
        waitFor("blacklisted", new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.tv_delete).getVisibility() == View.GONE;
            }
        });
        assertFalse(contactsOnReturn(main).contains(bName));

        main.findViewById(R.id.main_rb_user_center).performClick();
        final UserCenterFragment me = (UserCenterFragment) main.getSupportFragmentManager().findFragmentByTag("user_center");
        // A non-empty tv_money shows that the user centre has loaded, which is needed before its
        // settings link is tapped.
        waitFor("the user centre", new Callable<Boolean>() {
            public Boolean call() {
                TextView money = me.getView().findViewById(R.id.tv_money);
                return money != null && money.getText().length() > 0;
            }
        });
        me.getView().findViewById(R.id.tv_setting).performClick();
        WjhSettingActivity setting = next(main, WjhSettingActivity.class);
        setting.findViewById(R.id.tv_wjh_setting_black).performClick();
        final WjhBlackListActivity black = next(setting, WjhBlackListActivity.class);
        waitFor("the blacklist", new Callable<Boolean>() {
            public Boolean call() {
                return black.findViewById(R.id.lv_wjh_bl) != null;
            }
        });
        final ListView list = (ListView) black.findViewById(R.id.lv_wjh_bl);
        assertTrue(rows(list).contains(bName));
        // The row is built through the adapter because the test host lays out no list; b is the
        // only user this fresh account has blacklisted, so row 0 is b's.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_wjh_ibl_remove).performClick();
        confirm();
        waitFor("taken off the blacklist", new Callable<Boolean>() {
            public Boolean call() {
                // The list empties once b is taken off, since b was its only row.
                return list.getAdapter().getCount() == 0;
            }
        });
        assertTrue(contactsOnReturn(main).contains(bName));
    }

    @Test
    public void shieldedStrangerIsStillShieldedAfterLogin() {
        String a = newPhone();
        // a and c are only registered and not friends, so c is reached through the stranger search
        // and not through the contacts.
        registerUser(a, "secret1");
        String cName = "Linker" + idOf(registerUser(newPhone(), "secret1"));
        LinkerChatSetingActivity settings = settings(profileOf(loginAs(a, "secret1"), cName));
        // For a stranger, the block button reads shield_user rather than a blacklist label.
        assertEquals(settings.getString(R.string.shield_user), ((TextView) settings.findViewById(R.id.tv_block)).getText().toString());
        settings.findViewById(R.id.tv_block).performClick();
        confirm();
        waitFor("shielded", new Callable<Boolean>() {
            public Boolean call() {
                // A successful shield shows the apply_send_su toast, and the wait keys on that
                // string.
                return RuntimeEnvironment.getApplication().getString(R.string.apply_send_su).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A new login and a fresh search rebuild the settings page, so the state it shows comes
        // from what was stored and not from the earlier page.
        settings = settings(profileOf(loginAs(a, "secret1"), cName));
        settings.findViewById(R.id.tv_block).performClick();
        // Tapping the button on a shielded user asks whether to cancel the shield, which shows the
        // shield survived the new login.
        assertEquals(settings.getString(R.string.sure_to_cancel_shield),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
    }

    @Test
    public void deletedFriendBecomesAStranger() {
        String a = newPhone();
        String bName = "Linker" + idOf(friends(a, newPhone())[1]);
        MainActivity main = loginAs(a, "secret1");
        final LinkerUserDetailActivity profile = openContact(main, bName);
        // For a friend, the profile hides the add-friend button.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_add_friend).getVisibility());
        LinkerChatSetingActivity settings = settings(profile);
        settings.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitClosed(settings);
        // Deleting closes the settings page with a result, and the profile switches to its
        // stranger view only after that result is handed back.
        result(profile, settings);
        waitFor("the profile of a stranger", new Callable<Boolean>() {
            public Boolean call() {
                return profile.findViewById(R.id.tv_add_friend).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(contactsOnReturn(main).contains(bName));

        // they still have me as a friend, so adding them again needs no request
        profile.findViewById(R.id.tv_add_friend).performClick();
        // Adding the friend again reports success with the same apply_send_su toast as shielding.
        waitFor("added again", new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.apply_send_su).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(contactsOnReturn(main).contains(bName));
    }

    @Test
    public void complaintIsSent() throws Exception {
        String a = newPhone();
        String bId = idOf(friends(a, newPhone())[1]);
        LinkerChatSetingActivity settings = settings(openContact(loginAs(a, "secret1"), "Linker" + bId));
        settings.findViewById(R.id.tv_complain).performClick();
        ComplainActivity complain = next(settings, ComplainActivity.class);
        // Two reasons are tapped in turn, yet the recorded content at the end holds a single
        // entry, so only the last tap counts.
        complain.findViewById(R.id.rb_pretend).performClick();
        complain.findViewById(R.id.rb_other).performClick();
        // Submitting with an empty description leaves the page open, which is checked through
        // isFinishing.
        complain.findViewById(R.id.hh_ll_top_more).performClick();
        assertFalse(complain.isFinishing());
        ((EditText) complain.findViewById(R.id.et_complain_add_desc)).setText("rude in chat");
        complain.findViewById(R.id.hh_ll_top_more).performClick();
        waitClosed(complain);
        // With a description, the submit closes the page and shows the submiting_su toast.
        assertEquals(complain.getString(R.string.submiting_su), ShadowToast.getTextOfLatestToast());
        // reasons are numbered in the order shown: "other" is the sixth of the student's six
        List<Map<String, Object>> sent = ReflectionHelpers.getStaticField(Class.forName("standin.server.FriendRoutes"), "complaints");
        String content = "";
        // This keeps the content of the last complaint whose defendant is b; if none matches,
        // content stays empty and the assertion fails.
        for (Map<String, Object> c : sent) {
            content = bId.equals(c.get("defendant")) ? (String) c.get("content") : content;
        }
        assertEquals("[\"16\"]", content);
    }

    /** Sends a text from the chat with a user, as the profile's "send message" opens it. */
    private static void send(final String userId, String text) {
        // The chat with a user is opened with the same "userId" extra the profile uses, without
        // going through the profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userId);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((TextView) chat.findViewById(R.id.chat_et_content)).setText(text);
        chat.findViewById(R.id.chat_tv_send).performClick();
        waitFor("sent " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Hyphenate's chat manager holds the conversation; a send has finished once its
                // last message has reached status SUCCESS.
                EMMessage last = EMClient.getInstance().chatManager().getConversation(userId).getLastMessage();
                return last != null && last.status() == EMMessage.Status.SUCCESS;
            }
        });
    }
}
