/*
 * Drives the app's chat features end to end under Robolectric against the test server: users are
 * registered over HTTP and logged in, and then they act only through real activities, clicks,
 * menus and dialogs. The helpers above the tests build the usual path. register yields an id,
 * openChat goes from a profile to a ChatActivity, send types a text and waits for delivery, and
 * rows and chatTab read the conversation list through its adapter. Each test sends as one user
 * before logging in as the receiver, because a later loginAs changes whose conversations the IM
 * client holds. Checks poll with waitFor, since sending, delivery and loading finish after the
 * click returns.
 */
package com.weltavia.linker.chat;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.activity.ForwardMessageActivity;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.EaseConstant;
import com.weltavia.easeui.widget.chatrow.EaseChatRow;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.ChatRecordActivity;
import com.weltavia.linker.activity.ContactGroupActivity;
import com.weltavia.linker.activity.GroupDetailNoJoinActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.activity.LinkerChatSetingActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.SendToActivity;
import com.weltavia.linker.activity.WjhTeacherDetailsActivity;
import com.weltavia.linker.fragment.ConversationFragement;
import com.weltavia.linker.service.DelTouristFromGroupService;
import com.weltavia.linker.service.VoiceCallSerVice;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.view.RecordButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.server.Store;

import java.io.File;
import java.io.FileOutputStream;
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
        // registerUser answers with JSON text, and only its "id" is kept. Every loginAs in this
        // class passes the same password, "secret1", so any user made here can log in later.
        return new JSONObject(registerUser(phone, "secret1")).getString("id");
    }

    /** Opens a user's profile (as a contact or search row does) and its "send message": the chat. */
    private static ChatActivity openChat(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkerUserDetailActivity.class);
        intent.putExtra("id", userId);
        // setup() takes the activity through create, start and resume so that its views exist. The
        // send button is then looked up only after the wait below, because findViewById gives null
        // until it is present.
        final LinkerUserDetailActivity profile = Robolectric.buildActivity(LinkerUserDetailActivity.class, intent).setup().get();
        waitFor("profile", new Callable<Boolean>() {
            public Boolean call() {
                return profile.findViewById(R.id.tv_send_msg) != null;
            }
        });
        profile.findViewById(R.id.tv_send_msg).performClick();
        // next, from the base class, returns the ChatActivity that the click on the profile
        // started.
        return next(profile, ChatActivity.class);
    }

    /** Types and sends a text, and waits until it is shown and the server has taken it. */
    private static void send(final ChatActivity chat, final String text) {
        ((TextView) chat.findViewById(R.id.chat_et_content)).setText(text);
        // The click only starts the send. Delivery is confirmed by the wait that follows.
        chat.findViewById(R.id.chat_tv_send).performClick();
        waitFor("sent " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed. SUCCESS is the IM client's status for the
                // conversation's last message, and the row check proves the list drew it. Either
                // one alone could let the caller go on while the message is still in flight or not
                // yet shown.
                EMMessage last = EMClient.getInstance().chatManager().getConversation(chat.getToChatUsername()).getLastMessage();
                return last.status() == EMMessage.Status.SUCCESS && row((ListView) chat.findViewById(R.id.chat_lv_message), text) != null;
            }
        });
    }

    /** The shown message row holding the text, or null. */
    private static EaseChatRow row(ListView messages, String text) {
        // Only child views that are currently laid out are searched, unlike rows, which asks the
        // adapter. A message scrolled out of view gives null here.
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (texts(messages.getChildAt(i)).contains(text)) {
                // The matching child is cast to EaseChatRow, so callers can reach its bubble for
                // clicks and long-presses.
                return (EaseChatRow) messages.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of a list's rows as its adapter draws them (the list needs no layout pass). */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // Checking for a null adapter in the loop condition makes a list with no adapter give "".
        // Passing a null convertView makes getView build a fresh row each time, so no measure or
        // layout is needed. Two rows drawing "a" and "b" give "ab", with no separator.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /** Shows the chat tab and waits until its list shows the text. */
    private static ListView chatTab(MainActivity main, final String text) {
        main.findViewById(R.id.main_rb_msg).performClick();
        // The fragment is found by its tag "msg" only after the click above has shown the tab.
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
        // A long-press on the bubble raises the message menu as an AlertDialog, which the shadow
        // then returns as the latest one.
        row((ListView) chat.findViewById(R.id.chat_lv_message), text).getBubble().performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            // item is a string resource id, and it is matched by its label rather than by
            // position, so a change in menu order does not break callers. If no label matches, an
            // AssertionError is thrown.
            if (items[i].toString().equals(chat.getString(item))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + chat.getString(item));
    }

    /**
     * Searches depth-first, children in order, for the first TextView whose whole text equals
     * text. It returns null if none does. The match is exact, not a contains check.
     */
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
        // A logs in and sends first. Only afterwards does B log in, so the message is already on
        // the server when B's client starts.
        loginAs(a, "secret1");
        send(openChat(bId), "hello from a");

        MainActivity main = loginAs(b, "secret1");
        String row = rows(chatTab(main, "hello from a"));
        // The row must show "Linker" followed by A's id as the sender's name. The unread badge is
        // checked below as "1" for the single message.
        assertTrue(row, row.contains("Linker" + aId));
        assertEquals("1", ((TextView) main.findViewById(R.id.main_tv_unread)).getText().toString());
    }

    @Test
    public void swipeDeletesConversation() throws Exception {
        String a = newPhone();
        register(a);
        MainActivity main = loginAs(a, "secret1");
        send(openChat(register(newPhone())), "to be deleted");
        // Moves off the chat tab so that chatTab's click opens it again.
        main.findViewById(R.id.main_rb_home).performClick();
        final ListView list = chatTab(main, "to be deleted");

        // When a list has headers, its adapter counts them first, so getHeaderViewsCount() is the
        // index of the first data row. With one header, the conversation is at index 1.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row's delete control is found by its label, R.string.del. Clicking it opens the
        // confirm dialog used below.
        findText(row, main.getString(R.string.del)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("list emptied", new Callable<Boolean>() {
            public Boolean call() {
                return !rows(list).contains("to be deleted");
            }
        });
        // Confirming also has to close the dialog, not just empty the list.
        assertFalse(confirm.isShowing());
    }

    @Test
    public void revokeCommandReplacesMessageOnOtherSide() throws Exception {
        String a = newPhone(), b = newPhone();
        String aId = register(a), bId = register(b);
        loginAs(a, "secret1");
        ChatActivity chat = openChat(bId);
        send(chat, "oops wrong chat");
        // Revoke is picked from the message's own long-press menu.
        messageMenu(chat, "oops wrong chat", R.string.chat_revoke);
        String shown = rows((ListView) chat.findViewById(R.id.chat_lv_message));
        // On the sender's side, the row now shows the chat_you_revoke text and no longer shows the
        // original text.
        assertTrue(shown, shown.contains(chat.getString(R.string.chat_you_revoke)));
        assertFalse(shown.contains("oops wrong chat"));

        MainActivity main = loginAs(b, "secret1");
        // B waits for the user_cancel_msg notice formatted with A's shown name, and the revoked
        // text must be gone from B's list.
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
        // The record screen is keyed by the partner's id under "username".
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
        // The search filters as well as finds, so the message without "banana" must not be listed.
        assertFalse(rows(list).contains("apple pie"));

        // Clicks the first data row, after the headers, which is the only result.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bId, open.getStringExtra("userId"));
        // The opened chat is told where the message sits in the conversation. "apple pie" was sent
        // first, at position 0, and "banana split" second, at position 1.
        assertEquals(1, open.getIntExtra("position", 0));
    }

    @Test
    public void forwardSendsMessageToAContact() throws Exception {
        String a = newPhone(), c = newPhone();
        final String aId = register(a), bId = register(newPhone()), cId = register(c);
        // C accepts A's friend request: its command makes C one of A's contacts. The IM client
        // sends in order, so the command is on the server once the text after it is.
        loginAs(c, "secret1");
        SendTransmittedMessage.sendMessage(aId, false, RuntimeEnvironment.getApplication(), GetTransmittedMessage.Action.AGREE_USER_APPLY.toString());
        send(openChat(aId), "hi a");

        final MainActivity main = loginAs(a, "secret1");
        // The command is handled on A's side asynchronously, so the check scans the local contact
        // table until one row has C's id. The |= keeps any earlier hit across the loop.
        waitFor("C among the contacts", new Callable<Boolean>() {
            public Boolean call() {
                boolean has = false;
                for (ContactListModel m : new ContactsDao(main).getContactList()) {
                    has |= cId.equals(m.getFriend_id());
                }
                return has;
            }
        });
        // B's chat is the source of the message that will be forwarded to C.
        ChatActivity chat = openChat(bId);
        send(chat, "pass it on");
        messageMenu(chat, "pass it on", R.string.chat_forward);
        SendToActivity sendTo = next(chat, SendToActivity.class);
        // Picks sending to a contact, which opens the contact picker.
        sendTo.findViewById(R.id.tv_send_to_contact).performClick();
        ForwardMessageActivity contacts = next(sendTo, ForwardMessageActivity.class);
        final ListView list = contacts.getPageListView();
        waitFor("contacts", new Callable<Boolean>() {
            public Boolean call() {
                // Waits only until the list is filled. Any row carries "Linker", and C is A's only
                // contact, so the first data row clicked below is C, as the next assertion checks.
                return rows(list).contains("Linker");
            }
        });
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ChatActivity toC = next(contacts, ChatActivity.class);
        assertEquals(cId, toC.getToChatUsername());
        // The intermediate picker screen must close once the forward opens C's chat.
        assertTrue(sendTo.isFinishing());
        final EMConversation withC = EMClient.getInstance().chatManager().getConversation(cId);
        waitFor("forwarded", new Callable<Boolean>() {
            public Boolean call() {
                // The forward counts as done when the IM client marks the last message in the
                // conversation with C as SUCCESS.
                return withC.getLastMessage() != null && withC.getLastMessage().status() == EMMessage.Status.SUCCESS;
            }
        });

        // C logs in last, so C's own conversation list must show the forwarded text.
        chatTab(loginAs(c, "secret1"), "pass it on");
    }

    @Test
    public void incomingCallStartsCallServiceAndAnswerReachesCaller() throws Exception {
        // Overlay permission is granted so the call service can add its window through the window
        // manager.
        ShadowSettings.setCanDrawOverlays(true);
        String b = newPhone();
        final String aId = register(newPhone()), bId = register(b);
        loginAs(b, "secret1");
        // The im helper sends the call as A to B, and the server's reply has to report "ringing".
        assertTrue(im(aId, "POST", "/im/calls", "{\"call_id\":\"call" + aId + "\",\"to\":\"" + bId + "\",\"type\":\"voice\"}").contains("ringing"));
        final Application app = RuntimeEnvironment.getApplication();
        // The app reacts to the incoming call by starting a service. Robolectric records that
        // start, and the wait peeks at it without taking it off the queue.
        waitFor("call service", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VoiceCallSerVice.class.getName(), started.getComponent().getClassName());
        assertEquals(aId, started.getStringExtra("username"));

        // Robolectric records started services but does not run them, so the recorded intent is
        // run here. startCommand gets flags 0 and start id 1.
        Robolectric.buildService(VoiceCallSerVice.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The most recently added window is taken as the call overlay.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        // This click is the answer on B's side. A's server events are then polled until they
        // report "answered".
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
        // false makes this an outgoing call from A to B, who never logged in.
        call.putExtra("isComingCall", false);
        VoiceCallSerVice service = Robolectric.buildService(VoiceCallSerVice.class, call).create().startCommand(0, 1).get();
        final String notOnline = detail.getString(R.string.friend_not_online);
        waitFor("not online", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(notOnline);
            }
        });
        // Advances the main looper's clock by one second so that work delayed after the dialog can
        // run before the stop is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
        EMMessage record = EMClient.getInstance().chatManager().getConversation(bId).getLastMessage();
        // The call leaves a message in the conversation with B, marked with the voice-call
        // attribute.
        assertTrue(record.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_VOICE_CALL, false));
    }

    @Test
    public void voiceMessageReachesTheOtherUserAndPlays() throws Exception {
        String a = newPhone(), b = newPhone();
        String aId = register(a), bId = register(b);
        loginAs(a, "secret1");
        final ChatActivity chat = openChat(bId);
        // Switches the input from the keyboard to the hold-to-talk button.
        chat.findViewById(R.id.chat_tv_mode).performClick();
        RecordButton button = (RecordButton) chat.findViewById(R.id.chat_rb_voice);
        // The down event starts a recording. The file name read just below comes from the button's
        // private mFileName field.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The device's recorder writes the clip while the button is held; Robolectric's writes none.
        FileOutputStream clip = new FileOutputStream((String) ReflectionHelpers.getField(button, "mFileName"));
        // These exact bytes are compared at the end with the file that B's player downloads.
        clip.write("#!AMR\nclip".getBytes());
        clip.close();
        final long down = System.currentTimeMillis();
        // The wait blocks on real time. The hold lasts just over 1000 ms, so the row B sees is
        // expected to show a length of 1 second.
        waitFor("held a second", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() - down > 1000;
            }
        });
        // Releasing the button ends the recording and sends the voice message.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("voice sent", new Callable<Boolean>() {
            public Boolean call() {
                EMMessage last = EMClient.getInstance().chatManager().getConversation(chat.getToChatUsername()).getLastMessage();
                return last != null && last.getType() == EMMessage.Type.VOICE && last.status() == EMMessage.Status.SUCCESS;
            }
        });

        MainActivity main = loginAs(b, "secret1");
        ListView list = chatTab(main, "Linker" + aId);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ChatActivity toA = next(main, ChatActivity.class);
        ListView messages = (ListView) toA.findViewById(R.id.chat_lv_message);
        // Builds the last row, which is A's voice message, directly from the adapter.
        EaseChatRow row = (EaseChatRow) messages.getAdapter().getView(messages.getCount() - 1, null, messages);
        assertTrue(texts(row), texts(row).contains(toA.getString(R.string.comm_ss, "1")));
        // Every data source is given a duration of 3000 ms, so the shadow player can prepare and
        // start instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        row.getBubble().performClick();
        // After B's login, the client's conversation keyed by A's id holds the received voice
        // message and its remote URL.
        final String url = ((EMVoiceMessageBody) EMClient.getInstance().chatManager().getConversation(aId).getLastMessage().getBody()).getRemoteUrl();
        waitFor("playing", new Callable<Boolean>() {
            public Boolean call() {
                // The player lives in a private field of MediaPlayerUtils and is read by
                // reflection. Play counts as started once its shadow state is STARTED.
                MediaPlayer player = ReflectionHelpers.getField(MediaPlayerUtils.getInstance(chat), "player");
                return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        // The cached file is named by the URL's last path segment. For example, "…/files/abc"
        // becomes VOICE_CACHE_DIR + "abc".
        File played = new File(ConstantParam.VOICE_CACHE_DIR + url.substring(url.lastIndexOf('/') + 1));
        // The bytes must match what A's clip wrote, so B played the very file that A sent.
        assertEquals("#!AMR\nclip", new String(java.nio.file.Files.readAllBytes(played.toPath())));
    }

    /** A group the owner makes on the server with a member added: its IM id. */
    private static String group(JSONObject owner, String name, String memberId) throws Exception {
        // POST /group is sent with the owner's token. The group's IM id comes back as "em_id", and
        // that is the id the chat uses.
        String g = new JSONObject(http("POST", "/group", owner.getString("token"), "{\"name\":\"" + name
                + "\",\"category\":1,\"condition\":1,\"description\":\"tag\",\"allow_tourist\":1}")).getString("em_id");
        // Adds memberId as an ordinary member, with is_tourist set to 0, under the owner's token.
        http("POST", "/group/user", owner.getString("token"), "{\"group_id\":\"" + g + "\",\"group_user\":[{\"group_user_id\":"
                + memberId + ",\"group_user_nickname\":\"\",\"group_user_avatar\":\"\",\"is_tourist\":0}]}");
        return g;
    }

    @Test
    public void groupMessageReachesTheOtherMembers() throws Exception {
        String a = newPhone(), b = newPhone();
        JSONObject owner = new JSONObject(registerUser(a, "secret1"));
        String name = "Talk " + owner.getString("id");
        // B is made a member on the server before A logs in, so only A's sending is done through
        // the UI.
        group(owner, name, register(b));
        MainActivity main = loginAs(a, "secret1");
        main.findViewById(R.id.main_rb_contact).performClick();
        // The contacts tab's fragment is found by its tag "contact" after the click.
        final View contacts = main.getSupportFragmentManager().findFragmentByTag("contact").getView();
        waitFor("contacts tab", new Callable<Boolean>() {
            public Boolean call() {
                return contacts.findViewById(R.id.tv_class_room) != null;
            }
        });
        contacts.findViewById(R.id.tv_class_room).performClick();
        final ContactGroupActivity groups = next(main, ContactGroupActivity.class);
        waitFor("my groups", new Callable<Boolean>() {
            public Boolean call() {
                // The group list loads after the screen opens. The first data row is clicked only
                // once the list is non-empty.
                return groups.getPageDataList().size() > 0;
            }
        });
        groups.getPageListView().performItemClick(null, groups.getPageListView().getHeaderViewsCount(), 0);
        send(next(groups, ChatActivity.class), "hello group");

        String row = rows(chatTab(loginAs(b, "secret1"), "hello group"));
        // B's row for the group shows the group's name.
        assertTrue(row, row.contains(name));
    }

    /** A user's role in a group as the server holds it, "" for none. */
    private static String role(String groupId, String userId) throws Exception {
        // Fetches the member list without a token. A user who is missing makes role return "",
        // which the tests read as "not in the group".
        JSONArray members = new JSONArray(http("GET", "/group/" + groupId + "/user", null, null));
        for (int i = 0; i < members.length(); i++) {
            if (userId.equals(members.getJSONObject(i).getString("user_id"))) {
                return members.getJSONObject(i).getString("type");
            }
        }
        return "";
    }

    /** The home tab's "classroom" joins the Linker group as a tourist and opens its chat. */
    private static ActivityController<ChatActivity> touristChat(final MainActivity main) {
        // This home-tab entry makes the tourist join and starts a chat. The started intent is
        // peeked at first, then built into a real activity.
        main.findViewById(R.id.rb_wjh_hms_classroom).performClick();
        waitFor("the tourist's chat", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // A tourist's chat shows the chat_join_group prompt.
        assertTrue(texts(chat.get()).contains(main.getString(R.string.chat_join_group)));
        return chat;
    }

    @Test
    public void touristLeavingTheGroupChatIsTakenOut() throws Exception {
        MainActivity main = newUserLoggedIn();
        // The logged-in user's id is read from the locally saved user info.
        String me = UserInfoUtils.getUserInfo(main, "id");
        ActivityController<ChatActivity> chat = touristChat(main);
        String groupId = chat.get().getToChatUsername();
        // Right after the tourist join, the server stores "8" as this user's role.
        assertEquals("8", role(groupId, me));

        // Leaving by back and then destroying the activity makes the app start the leave service,
        // whose intent is read next.
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        Intent leave = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(DelTouristFromGroupService.class.getName(), leave.getComponent().getClassName());
        // The recorded service intent is run by hand, since Robolectric does not run started
        // services itself.
        Robolectric.buildService(DelTouristFromGroupService.class, leave).create().startCommand(0, 1);
        final String group = groupId, user = me;
        final MainActivity app = main;
        waitFor("tourist taken out and forgotten", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Leaving has two effects, and both are required: the server drops the membership,
                // and the saved tourist_group_id becomes "".
                return role(group, user).length() == 0 && UserInfoUtils.getUserInfo(app, "tourist_group_id").length() == 0;
            }
        });
    }

    @Test
    public void touristWhoJoinsFromTheChatStaysInTheGroup() throws Exception {
        MainActivity main = newUserLoggedIn();
        ActivityController<ChatActivity> chat = touristChat(main);
        // The tip view in the tourist's chat opens the group's page, which has the apply-to-join
        // button.
        chat.get().findViewById(R.id.chat_tv_tip).performClick();
        final GroupDetailNoJoinActivity page = next(chat.get(), GroupDetailNoJoinActivity.class);
        waitFor("the group page", new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.tv_group_detail_apply_join) != null;
            }
        });
        // Joining finishes the group page, which the wait below treats as done.
        page.findViewById(R.id.tv_group_detail_apply_join).performClick();
        waitFor("joined", new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        // The open chat has to drop its tourist state and its join prompt without being reopened.
        assertFalse(chat.get().is_tourist);
        assertFalse(texts(chat.get()).contains(main.getString(R.string.chat_join_group)));
        chat.pause().stop().destroy();
        // Unlike a tourist who leaves, a member who joined starts no leave service when the chat
        // is destroyed.
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedService());
        // After the join, the server stores "9" as the user's role.
        assertEquals("9", role(chat.get().getToChatUsername(), UserInfoUtils.getUserInfo(main, "id")));
    }

    @Test
    public void groupApplicationWaitsForTheOfflineOwner() throws Exception {
        String a = newPhone(), b = newPhone();
        JSONObject owner = new JSONObject(registerUser(a, "secret1"));
        final String g = new JSONObject(http("POST", "/group", owner.getString("token"), "{\"name\":\"Strict " + owner.getString("id")
                + "\",\"category\":1,\"condition\":3,\"description\":\"tag\",\"allow_tourist\":1}")).getString("em_id");
        register(b);
        loginAs(b, "secret1");
        // Sends the join application to group g as a command message carrying the text "let me
        // in".
        SendTransmittedMessage.sendMessage(g, RuntimeEnvironment.getApplication(), GetTransmittedMessage.Action.GROUP_APPLY_JOIN, "let me in");
        // Waiting for this text to be delivered is what shows the command sent before it has
        // reached the server too.
        send(openChat(owner.getString("id")), "applied");

        final MainActivity main = loginAs(a, "secret1");
        waitFor("the application", new Callable<Boolean>() {
            public Boolean call() {
                // A is offline until this login. The application then arrives and is saved in A's
                // invitation table.
                return new InviteMessgeDao(main).getMessagesList().size() > 0;
            }
        });
        // The saved application has to name the group that B applied to.
        assertEquals(g, new InviteMessgeDao(main).getMessagesList().get(0).getGroupId());
    }

    @Test
    public void clearingTheRecordInChatSettingsEmptiesTheOpenChat() throws Exception {
        String a = newPhone();
        register(a);
        loginAs(a, "secret1");
        ChatActivity chat = openChat(register(newPhone()));
        send(chat, "wipe me");
        // The chat's more button opens the partner's profile. The profile's top more button then
        // opens the chat settings.
        chat.findViewById(R.id.chat_tv_more).performClick();
        final LinkerUserDetailActivity profile = next(chat, LinkerUserDetailActivity.class);
        waitFor("profile", new Callable<Boolean>() {
            public Boolean call() {
                return profile.findViewById(R.id.hh_ll_top_more) != null && profile.findViewById(R.id.tv_send_msg) != null;
            }
        });
        profile.findViewById(R.id.hh_ll_top_more).performClick();
        final LinkerChatSetingActivity settings = next(profile, LinkerChatSetingActivity.class);
        waitFor("chat settings", new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.tv_clear_chat_record) != null;
            }
        });
        settings.findViewById(R.id.tv_clear_chat_record).performClick();
        // Confirms the clear in the dialog that the click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        // Runs the work the clear posted to the main looper, so the still-open chat list is
        // checked after it has been refreshed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", rows((ListView) chat.findViewById(R.id.chat_lv_message)));
    }

    @Test
    public void teacherOnlineNoticeOpensTheTeachersPage() throws Exception {
        String t = newPhone(), s = newPhone();
        final String tId = register(t);
        // Marks the user as a teacher directly in the server's store, with "1" for the is_teacher
        // field.
        Store.user(tId).put("is_teacher", "1");
        // The student follows the teacher with is_notice set to 1, so the teacher coming online
        // sends the student a notice.
        http("PUT", "/favorite-teacher", new JSONObject(registerUser(s, "secret1")).getString("token"), "{\"teacher_id\":" + tId + ",\"is_notice\":1}");
        loginAs(t, "secret1");
        // Starting the app while the teacher is logged in is what sets is_online to "1" on the
        // server.
        startApp();
        waitFor("the teacher online", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(Store.user(tId).get("is_online"));
            }
        });

        MainActivity main = loginAs(s, "secret1");
        // The student's list has a system-notice conversation, and it names the teacher.
        ListView list = chatTab(main, main.getString(R.string.chat_system_notice));
        assertTrue(rows(list).contains("Linker" + tId));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final WjhTeacherDetailsActivity teacher = next(main, WjhTeacherDetailsActivity.class);
        // The teacher's page is opened with the teacher's id under "id" and then waits to show the
        // teacher's name.
        assertEquals(tId, teacher.getIntent().getStringExtra("id"));
        waitFor("the teacher's page", new Callable<Boolean>() {
            public Boolean call() {
                return texts(teacher).contains("Linker" + tId);
            }
        });
    }

    @Test
    public void loginAgainAfterALostConnectionHidesTheBanner() throws Exception {
        String a = newPhone();
        register(a);
        MainActivity main = loginAs(a, "secret1");
        send(openChat(register(newPhone())), "before the connection is lost");
        chatTab(main, "before the connection is lost");
        ConversationFragement chats = (ConversationFragement) main.getSupportFragmentManager().findFragmentByTag("msg");
        // The banner and the connection listener are private fields and are reached by reflection.
        // Calling the listener directly acts as a lost connection.
        final View banner = ReflectionHelpers.getField(chats, "errorView");
        ReflectionHelpers.<EMConnectionListener>getField(chats, "connectionListener").onDisconnected(EMError.SERVER_NOT_REACHABLE);
        waitFor("the banner hidden after the new login", new Callable<Boolean>() {
            public Boolean call() {
                // The fragment logs in again by itself, and the banner is hidden once that login
                // succeeds.
                return banner.getVisibility() == View.GONE;
            }
        });
        // The banner still holds the connection-error text that was set when the connection was
        // lost.
        assertEquals(main.getString(R.string.can_not_connect_chat_server_connection),
                ((TextView) banner.findViewById(R.id.tv_connect_errormsg)).getText().toString());

        // A rejected login is tried once, not again and again at once.
        UserInfoUtils.saveUserInfo(main, "password", "wrong");
        // With a wrong saved password, the re-login is rejected and the banner stays visible.
        ReflectionHelpers.<EMConnectionListener>getField(chats, "connectionListener").onDisconnected(EMError.SERVER_NOT_REACHABLE);
        waitFor("the banner shown", new Callable<Boolean>() {
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        // Ten looks in a row with none running: one look can fall between an attempt's end and the
        // start of the next.
        final int[] quiet = {0};
        waitFor("the login attempts to end", new Callable<Boolean>() {
            public Boolean call() {
                boolean running = false;
                // Scans every live thread for the one with the login thread's name.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    running |= t.getName().equals("im-standin-login");
                }
                // Any sighting of the thread resets the count to 0. Three quiet looks followed by
                // one busy look leave the count at 0, and only ten quiet looks in a row end the
                // wait.
                quiet[0] = running ? 0 : quiet[0] + 1;
                return quiet[0] == 10;
            }
        });
    }
}
