/*
 * Walks the search screens reached from the home tab and from the contacts popup. The first test
 * keeps one WjhSearchActivity open and sets its key before each search button, then checks the
 * detail or web page that a found row opens. The second test seeds a friend and a group over HTTP
 * before logging in. The third searches people by keyword, including a name that contains "&". The
 * two waitForRow helpers poll until DiscoverTest.rows of a list contains a given text.
 */
package com.weltavia.linker.discover;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WebViewActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.activity.WjhSearchArticleActivity;
import com.weltavia.linker.activity.WjhSearchPersonAndClassroomActivity;
import com.weltavia.linker.activity.WjhSearchPersonByKeyWordsActivity;
import com.weltavia.linker.activity.WjhSearchTeacherByKeyWordsActivity;
import com.weltavia.linker.activity.WjhTeacherDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.Store;

import static com.weltavia.linker.discover.DiscoverTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, from the home tab's search button. */
public class SearchTest extends AppTest {

    @Test
    public void findsATeacherAnArticleAndADirectLink() {
        MainActivity main = (MainActivity) startApp();
        main.findViewById(R.id.img_wjh_hms_search).performClick();
        WjhSearchActivity search = next(main, WjhSearchActivity.class);
        TextView key = (TextView) search.findViewById(R.id.et_base_search_key);

        // The same key field serves every search below; its text is set just before the button
        // that starts each one.
        key.setText("sophia");
        search.findViewById(R.id.tv_wjh_s_teacher).performClick();
        HHBaseListViewActivity<?> teachers = next(search, WjhSearchTeacherByKeyWordsActivity.class);
        ListView list = teachers.getPageListView();
        waitForRow(list, "Sophia Brown");
        // The position passed is the header count, which is the first data row after any header
        // views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The detail screen is expected to carry the teacher's name as its "name" extra.
        assertEquals("Sophia Brown", next(teachers, WjhTeacherDetailsActivity.class).getIntent().getStringExtra("name"));

        key.setText("IELTS");
        search.findViewById(R.id.tv_wjh_s_article).performClick();
        WjhSearchArticleActivity articles = next(search, WjhSearchArticleActivity.class);
        // The article list is looked up by id inside the poll, because it may not exist until the
        // page has loaded.
        list = waitForRow(articles, R.id.lv_wjh_cl, "IELTS speaking: ten common questions");
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intent the article row started off the shadow's queue.
        Intent page = shadowOf(articles).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("http://community.example/"));

        // The direct-link button is expected to open a web page with the same url as the article
        // just found.
        search.findViewById(R.id.tv_wjh_s_direct).performClick();
        Intent direct = ClassroomTest.started(search);
        assertEquals(WebViewActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(page.getStringExtra("url"), direct.getStringExtra("url"));
    }

    @Test
    public void findsAContactAndAGroup() throws Exception {
        JSONObject friend = new JSONObject(registerUser(newPhone(), "secret1"));
        String phone = newPhone();
        String token = new JSONObject(registerUser(phone, "secret1")).getString("token");
        // The friendship is made over HTTP before the app logs in, so the contact list is already
        // in place.
        http("POST", "/user/friend", token, "{\"friend_id\":" + friend.getString("id") + "}");
        // The phone number makes the group name unique to this test; the search key below is only
        // the shared prefix.
        String club = "Reading club " + phone;
        String em = new JSONObject(http("POST", "/group", token, "{\"name\":\"" + club
                + "\",\"category\":5,\"condition\":1,\"description\":\"books\",\"allow_tourist\":1}")).getString("em_id");
        MainActivity main = loginAs(phone, "secret1");
        main.findViewById(R.id.img_wjh_hms_search).performClick();
        WjhSearchActivity search = next(main, WjhSearchActivity.class);
        TextView key = (TextView) search.findViewById(R.id.et_base_search_key);

        // Searching by the friend's id should give a row reading "Linker" followed by that id.
        key.setText(friend.getString("id"));
        search.findViewById(R.id.tv_base_search_search).performClick();
        ListView contacts = (ListView) search.findViewById(R.id.lv_wjh_sr_contacts);
        waitForRow(contacts, "Linker" + friend.getString("id"));
        contacts.performItemClick(null, 0, 0);
        assertEquals(friend.getString("id"), next(search, LinkerUserDetailActivity.class).getIntent().getStringExtra("id"));

        key.setText("Reading club");
        search.findViewById(R.id.tv_base_search_search).performClick();
        ListView groups = (ListView) search.findViewById(R.id.lv_wjh_sr_chat_group);
        waitForRow(groups, club);
        // Other groups may also match "Reading club", so the row is found by the full name instead
        // of by position.
        groups.performItemClick(null, DiscoverTest.indexOf(groups.getAdapter(), club), 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Opening the group row starts a chat whose userId extra is the group's em_id.
        assertEquals(em, chat.getStringExtra("userId"));
    }

    @Test
    public void findsAPerson() {
        MainActivity main = newUserLoggedIn();
        main.findViewById(R.id.img_wjh_hms_add).performClick();
        // The add button opens a popup window; its top entry leads to the find-friends screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top).performClick();
        Activity find = next(main, FindFriendAndGroupActivity.class);
        find.findViewById(R.id.ll_find_by_keywords).performClick();
        Activity search = next(find, WjhSearchPersonAndClassroomActivity.class);
        ((TextView) search.findViewById(R.id.et_base_search_key)).setText("mia");
        search.findViewById(R.id.ll_wjh_spac_find_person).performClick();
        HHBaseListViewActivity<?> people = next(search, WjhSearchPersonByKeyWordsActivity.class);
        ListView list = people.getPageListView();
        waitForRow(list, "Mia Chen");
        // The row is looked up by name because other people may match "mia" ahead of it.
        list.performItemClick(null, DiscoverTest.indexOf(list.getAdapter(), "Mia Chen"), 0);
        Intent detail = shadowOf(people).getNextStartedActivity();
        assertEquals(LinkerUserDetailActivity.class.getName(), detail.getComponent().getClassName());

        // A whole name, "&" and all, reaches the server: of two people called Zoe, the one named.
        String zoe = "Zoe & Amy " + newPhone();
        // Both users share the "Zoe & " prefix and differ only after it.
        for (String name : new String[]{zoe, "Zoe & Bo " + newPhone()}) {
            String phone = newPhone();
            registerUser(phone, "secret1");
            // The nickname is written straight into the Store after registration.
            Store.findUser("phone", phone).put("nickname", name);
        }
        ((TextView) search.findViewById(R.id.et_base_search_key)).setText(zoe);
        search.findViewById(R.id.ll_wjh_spac_find_person).performClick();
        people = next(search, WjhSearchPersonByKeyWordsActivity.class);
        waitForRow(people.getPageListView(), zoe);
        // One row means the server matched the whole key; a match on the shared prefix alone would
        // return both users.
        assertEquals(1, people.getPageDataList().size());
    }

    /** Waits for the page's list (built once the page has loaded) to hold the row, and returns it. */
    static ListView waitForRow(final Activity page, final int listId, final String row) {
        waitFor(row, new Callable<Boolean>() {
            public Boolean call() {
                // The view is looked up again on every poll, and a missing list counts as not yet
                // loaded.
                return page.findViewById(listId) != null && rows((ListView) page.findViewById(listId)).contains(row);
            }
        });
        // The list is looked up once more, so the caller gets the view that passed the check.
        return (ListView) page.findViewById(listId);
    }

    static void waitForRow(final ListView list, final String row) {
        waitFor(row, new Callable<Boolean>() {
            public Boolean call() {
                // This variant needs a list that already exists; only its rows are polled.
                return rows(list).contains(row);
            }
        });
    }
}
