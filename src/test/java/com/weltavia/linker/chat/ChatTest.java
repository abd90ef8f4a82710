package com.weltavia.linker.chat;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.activity.ForwardMessageActivity;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.EaseConstant;
import com.weltavia.easeui.widget.chatrow.EaseChatRow;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.ChatRecordActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.SendToActivity;
import com.weltavia.linker.fragment.ConversationFragement;
import com.weltavia.linker.service.VoiceCallSerVice;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.server.Store;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat jobs. Two users share the IM client, which switches user at each login. */
public class ChatTest extends AppTest {

    /** Registers a user and returns its id. */
    private static String register(String phone) throws Exception {
        return new JSONObject(registerUser(phone, "secret1")).getString("id");
    }

    /** Opens the chat with a user, with the extras the profile page's "send message" gives. */
    private static ChatActivity openChat(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Types and sends a text, and waits until it is shown and the server has taken it. */
    private static void send(final ChatActivity chat, final String text) {
        ((TextView) chat.findViewById(R.id.chat_et_content)).setText(text);
        chat.findViewById(R.id.chat_tv_send).performClick();
        waitFor("sent " + text, new Callable<Boolean>() {
            public Boolean call() {
                EMMessage last = EMClient.getInstance().chatManager().getConversation(chat.getToChatUsername()).getLastMessage();
                return last.status() == EMMessage.Status.SUCCESS && row((ListView) chat.findViewById(R.id.chat_lv_message), text) != null;
            }
        });
    }

    /** The shown message row holding the text, or null. */
    private static EaseChatRow row(ListView messages, String text) {
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (texts(messages.getChildAt(i)).contains(text)) {
                return (EaseChatRow) messages.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of a list's rows as its adapter draws them (the list needs no layout pass). */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /** Calls the IM side of the stand-in server as another device signed in as the user would. */
    private static String im(String user, String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://im.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-IM-User", user);
        c.setRequestProperty("X-IM-Password", Store.imPassword(user));
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    /** Shows the chat tab and waits until its list shows the text. */
    private static ListView chatTab(MainActivity main, final String text) {
        main.findViewById(R.id.main_rb_msg).performClick();
        final ListView list = ((ConversationFragement) main.getSupportFragmentManager().findFragmentByTag("msg")).getPageListView();
        waitFor("conversation with " + text, new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains(text);
            }
        });
        return list;
    }

    /** Long-presses a message and picks an item of its menu. */
    private static void messageMenu(ChatActivity chat, String text, int item) {
        row((ListView) chat.findViewById(R.id.chat_lv_message), text).getBubble().performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(chat.getString(item))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + chat.getString(item));
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sentMessageAppearsInOtherUsersConversations() throws Exception {
        String a = newPhone(), b = newPhone();
        String aId = register(a), bId = register(b);
        loginAs(a, "secret1");
        send(openChat(bId), "hello from a");

        MainActivity main = loginAs(b, "secret1");
        String row = rows(chatTab(main, "hello from a"));
        assertTrue(row, row.contains("Linker" + aId));
        assertEquals("1", ((TextView) main.findViewById(R.id.main_tv_unread)).getText().toString());
    }

    @Test
    public void swipeDeletesConversation() throws Exception {
        String a = newPhone();
        register(a);
        MainActivity main = loginAs(a, "secret1");
        send(openChat(register(newPhone())), "to be deleted");
        main.findViewById(R.id.main_rb_home).performClick();
        final ListView list = chatTab(main, "to be deleted");

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        findText(row, main.getString(R.string.del)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("list emptied", new Callable<Boolean>() {
            public Boolean call() {
                return !rows(list).contains("to be deleted");
            }
        });
        assertFalse(confirm.isShowing());
    }

    @Test
    public void revokeCommandReplacesMessageOnOtherSide() throws Exception {
        String a = newPhone(), b = newPhone();
        String aId = register(a), bId = register(b);
        loginAs(a, "secret1");
        ChatActivity chat = openChat(bId);
        send(chat, "oops wrong chat");
        messageMenu(chat, "oops wrong chat", R.string.chat_revoke);
        String shown = rows((ListView) chat.findViewById(R.id.chat_lv_message));
        assertTrue(shown, shown.contains(chat.getString(R.string.chat_you_revoke)));
        assertFalse(shown.contains("oops wrong chat"));

        MainActivity main = loginAs(b, "secret1");
        String rows = rows(chatTab(main, main.getString(R.string.user_cancel_msg, "Linker" + aId)));
        assertFalse(rows.contains("oops wrong chat"));
    }

    @Test
    public void chatRecordSearchOpensChatAtMessage() throws Exception {
        String a = newPhone();
        register(a);
        loginAs(a, "secret1");
        String bId = register(newPhone());
        ChatActivity chat = openChat(bId);
        send(chat, "apple pie");
        send(chat, "banana split");

        Intent intent = new Intent(chat, ChatRecordActivity.class);
        intent.putExtra("username", bId);
        ChatRecordActivity record = Robolectric.buildActivity(ChatRecordActivity.class, intent).setup().get();
        ((TextView) record.findViewById(R.id.et_base_search_key)).setText("banana");
        record.findViewById(R.id.tv_base_search_search).performClick();
        final ListView list = record.getPageListView();
        waitFor("search result", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("banana split");
            }
        });
        assertFalse(rows(list).contains("apple pie"));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bId, open.getStringExtra("userId"));
        assertEquals(1, open.getIntExtra("position", 0));
    }

    @Test
    public void forwardSendsMessageToAContact() throws Exception {
        String a = newPhone(), c = newPhone();
        String aId = register(a), bId = register(newPhone()), cId = register(c);
        // C accepts A's friend request: its command makes C one of A's contacts. The IM client
        // sends in order, so the command is on the server once the text after it is.
        loginAs(c, "secret1");
        SendTransmittedMessage.sendMessage(aId, false, RuntimeEnvironment.getApplication(), GetTransmittedMessage.Action.AGREE_USER_APPLY.toString());
        send(openChat(aId), "hi a");

        loginAs(a, "secret1");
        ChatActivity chat = openChat(bId);
        send(chat, "pass it on");
        messageMenu(chat, "pass it on", R.string.chat_forward);
        SendToActivity sendTo = next(chat, SendToActivity.class);
        sendTo.findViewById(R.id.tv_send_to_contact).performClick();
        ForwardMessageActivity contacts = next(sendTo, ForwardMessageActivity.class);
        final ListView list = contacts.getPageListView();
        waitFor("contacts", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Linker");
            }
        });
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ChatActivity toC = next(contacts, ChatActivity.class);
        assertEquals(cId, toC.getToChatUsername());
        assertTrue(sendTo.isFinishing());
        final EMConversation withC = EMClient.getInstance().chatManager().getConversation(cId);
        waitFor("forwarded", new Callable<Boolean>() {
            public Boolean call() {
                return withC.getLastMessage() != null && withC.getLastMessage().status() == EMMessage.Status.SUCCESS;
            }
        });

        chatTab(loginAs(c, "secret1"), "pass it on");
    }

    @Test
    public void incomingCallStartsCallServiceAndAnswerReachesCaller() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        String b = newPhone();
        final String aId = register(newPhone()), bId = register(b);
        loginAs(b, "secret1");
        assertTrue(im(aId, "POST", "/im/calls", "{\"call_id\":\"call" + aId + "\",\"to\":\"" + bId + "\",\"type\":\"voice\"}").contains("ringing"));
        final Application app = RuntimeEnvironment.getApplication();
        waitFor("call service", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VoiceCallSerVice.class.getName(), started.getComponent().getClassName());
        assertEquals(aId, started.getStringExtra("username"));

        Robolectric.buildService(VoiceCallSerVice.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        overlay.findViewById(R.id.img_voice_call_from_up).performClick();
        waitFor("answer at the caller", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return im(aId, "GET", "/im/poll", null).contains("answered");
            }
        });
    }

    @Test
    public void callToOfflineUserEndsInNotOnline() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        String a = newPhone();
        register(a);
        loginAs(a, "secret1");
        String bId = register(newPhone());
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), LinkerUserDetailActivity.class);
        profile.putExtra("id", bId);
        LinkerUserDetailActivity detail = Robolectric.buildActivity(LinkerUserDetailActivity.class, profile).setup().get();

        Intent call = new Intent(detail, VoiceCallSerVice.class);
        call.putExtra("username", bId);
        call.putExtra("isComingCall", false);
        VoiceCallSerVice service = Robolectric.buildService(VoiceCallSerVice.class, call).create().startCommand(0, 1).get();
        final String notOnline = detail.getString(R.string.friend_not_online);
        waitFor("not online", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(notOnline);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
        EMMessage record = EMClient.getInstance().chatManager().getConversation(bId).getLastMessage();
        assertTrue(record.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_VOICE_CALL, false));
    }
}
