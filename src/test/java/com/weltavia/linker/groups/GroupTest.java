package com.weltavia.linker.groups;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.activity.HHActivity;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.ContactGroupActivity;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.WjhFindGroupResultActivity;
import com.weltavia.linker.activity.WjhSearchPersonAndClassroomActivity;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import org.robolectric.RuntimeEnvironment;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupMemberModel;

import org.json.JSONArray;
import org.json.JSONObject;
import standin.server.Store;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the group tests share: users, friends, and driving lists, menus and dialogs. */
abstract class GroupTest extends AppTest {
    static final String PWD = "secret1";

    /** A registered user: phone, id and token. */
    static final class User {
        final String phone;
        final String id;
        final String token;

        User(String phone, String id, String token) {
            this.phone = phone;
            this.id = id;
            this.token = token;
        }
    }

    static User newUser() {
        String phone = newPhone();
        JSONObject m = json(registerUser(phone, PWD));
        return new User(phone, m.optString("id"), m.optString("token"));
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }

    static JSONArray array(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }

    /** A group made on the server by its owner: {em_id, name, ...}. */
    static JSONObject serverGroup(User owner, String name, int condition) {
        return json(http("POST", "/group", owner.token, "{\"name\":\"" + name + "\",\"category\":1,\"condition\":" + condition
                + ",\"description\":\"tag\",\"allow_tourist\":1}"));
    }

    /** A request to the IM side of the stand-in server as {@code user}'s IM client makes it. */
    static String im(String method, String path, User user, String json) {
        return im(user.id, method, path, json);
    }

    /**
     * Takes the first message with the given CMD action out of {@code user}'s IM inbox, waiting
     * for it to arrive: the user is offline, so the test holds it to hand on once they are back.
     */
    static JSONObject takeCmd(final User user, final String action) {
        final JSONObject[] found = new JSONObject[1];
        waitFor(action + " for " + user.id, new Callable<Boolean>() {
            public Boolean call() {
                JSONArray events = array(im("GET", "/im/poll", user, null));
                for (int i = 0; i < events.length() && found[0] == null; i++) {
                    JSONObject m = events.optJSONObject(i).optJSONObject("message");
                    if (m != null && action.equals(m.optJSONObject("body").optString("action"))) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Adds a user to a group as a member, on the server, as the owner would. */
    static void addMember(User owner, JSONObject group, User member) {
        http("POST", "/group/user", owner.token, "{\"group_id\":\"" + group.optString("em_id") + "\",\"group_user\":[{\"group_user_id\":"
                + member.id + ",\"group_user_nickname\":\"\",\"group_user_avatar\":\"\",\"is_tourist\":0}]}");
    }

    /** A group as the server holds it, or null. */
    static JSONObject groupOnServer(String emId) {
        JSONArray a = array(http("GET", "/group/filter?keyword=&page=1&size=1000", null, null));
        for (int i = 0; i < a.length(); i++) {
            if (emId.equals(a.optJSONObject(i).optString("em_id"))) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    /** The type (role) the server gives a user in a group, or "" for none. */
    static String role(String emId, String userId) {
        JSONArray a = array(http("GET", "/group/" + emId + "/user", null, null));
        for (int i = 0; i < a.length(); i++) {
            if (userId.equals(a.optJSONObject(i).optString("user_id"))) {
                return a.optJSONObject(i).optString("type");
            }
        }
        return "";
    }

    /**
     * Logs in as {@code me} with {@code friend} among the contacts: asked of the server as the
     * contacts area serves it, else put in the app's own contact table once the contacts tab has
     * loaded.
     */
    static MainActivity loginWithFriend(User me, User friend) {
        http("POST", "/user/friend", me.token, "{\"user_nickname\":\"\",\"user_avatar\":\"\",\"friend_id\":" + friend.id
                + ",\"friend_nickname\":\"Linker" + friend.id + "\",\"friend_avatar\":\"\"}");
        MainActivity main = loginAs(me.phone, PWD);
        contactsTab(main);
        ContactsDao dao = new ContactsDao(main);
        boolean has = false;
        for (ContactListModel c : dao.getContactList()) {
            has |= friend.id.equals(c.getFriend_id());
        }
        if (!has) {
            dao.addContacts(new ContactListModel(friend.id, "Linker" + friend.id, "", "", "0", "1", "L"));
        }
        return main;
    }

    /** Shows the contacts tab once it has loaded. */
    static View contactsTab(MainActivity main) {
        main.findViewById(R.id.main_rb_contact).performClick();
        final View tab = main.getSupportFragmentManager().findFragmentByTag("contact").getView();
        waitFor("the contacts", new Callable<Boolean>() {
            public Boolean call() {
                View list = tab.findViewById(R.id.expandlist);
                return list != null && ((ExpandableListView) list).getExpandableListAdapter() != null;
            }
        });
        return tab;
    }

    /** The contacts tab's "groups" entry: my groups. */
    static ContactGroupActivity myGroups(MainActivity main) {
        contactsTab(main).findViewById(R.id.tv_class_room).performClick();
        ContactGroupActivity groups = next(main, ContactGroupActivity.class);
        waitForRows(groups, 0);
        return groups;
    }

    /** Contacts → add → find friends and groups → the group page's keyword search → the groups found. */
    static WjhFindGroupResultActivity findGroups(MainActivity main, String keyword) {
        contactsTab(main).findViewById(R.id.tv_user_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top).performClick();
        Activity find = next(main, FindFriendAndGroupActivity.class);
        find.findViewById(R.id.ll_find_by_keywords).performClick();
        Activity search = next(find, WjhSearchPersonAndClassroomActivity.class);
        ((HHSearchTopViewManager) ((HHActivity) search).getTopManager().getAvalibleManager()).getKeyEditText().setText(keyword);
        search.findViewById(R.id.ll_wjh_spac_find_classroom).performClick();
        WjhFindGroupResultActivity found = next(search, WjhFindGroupResultActivity.class);
        waitForRows(found, 1);
        return found;
    }

    /** A view of a page, once the page has loaded and shows it. */
    static View shown(final Activity a, final int id) {
        waitFor("the view of " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id) != null;
            }
        });
        return a.findViewById(id);
    }

    /** Waits for {@code from} to start an activity (worker threads first), then shows it. */
    static <T extends Activity> T started(final Activity from, Class<T> cls) {
        waitFor("a screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from, cls);
    }

    /** The page a group's search result opens for me: the owner's, a member's or a visitor's. */
    static <T extends Activity> T groupPage(MainActivity main, String name, Class<T> cls) {
        WjhFindGroupResultActivity found = findGroups(main, name);
        clickRow(found, 0);
        return started(found, cls);
    }

    /** Waits for {@code child} to finish and hands its result to {@code parent}, which started it. */
    static void returnResult(final Activity child, Activity parent) {
        waitFor(child.getClass().getSimpleName() + " done", new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        });
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until a list screen has finished loading at least {@code min} + 1 rows (0: any load). */
    static void waitForRows(final HHBaseListViewActivity<?> a, final int min) {
        waitFor("rows of " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return a.getPageListView().getAdapter() != null && a.getPageDataList().size() >= min;
            }
        });
    }

    /** Taps data row {@code i} of a list screen. */
    static void clickRow(HHBaseListViewActivity<?> a, int i) {
        ListView lv = a.getPageListView();
        ((AdapterView.OnItemClickListener) a).onItemClick(lv, null, i + lv.getHeaderViewsCount(), 0);
    }

    /** The index of a user's row in a member list. */
    static int indexOf(HHBaseListViewActivity<?> members, String userId) {
        for (int i = 0; i < members.getPageDataList().size(); i++) {
            if (userId.equals(((GroupMemberModel) members.getPageDataList().get(i)).getUser_id())) {
                return i;
            }
        }
        throw new AssertionError("no member " + userId);
    }

    /** The view the list's adapter makes for data row {@code i}. */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** The top bar's right-hand button. */
    static TextView more(Activity a) {
        return ((HHDefaultTopViewManager) ((HHActivity) a).getTopManager().getAvalibleManager()).getMoreTextView();
    }

    /** Taps option {@code i} of the bottom menu shown last. */
    static void pickMenu(int i) {
        android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(i).performClick();
    }

    /** Confirms the option dialog shown last. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_dialog_sure).performClick();
    }

    static String names(HHBaseListViewActivity<?> a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.getPageDataList().size(); i++) {
            b.append(texts(row(a.getPageListView(), i)));
        }
        return b.toString();
    }
}
