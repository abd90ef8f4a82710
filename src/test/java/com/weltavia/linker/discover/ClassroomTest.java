/*
 * Tests the classroom side of the home tab: its button joins a fixed public group as a tourist,
 * and a category's "more" page opens a group created for the test. Each join is checked three
 * ways: the started ChatActivity intent, its tourist flag, and the user's id among the group's IM
 * members in Store. The group for the second test is created over REST with a category, and that
 * category is then looked for in the "more" page's type extra. started() waits for an activity's
 * next started intent and removes it from the shadow's queue.
 */
package com.weltavia.linker.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.fragment.WjhMoreGroupActivity;
import com.weltavia.linker.utils.UserInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.Store;

import static com.weltavia.linker.discover.DiscoverTest.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classroom page (groups by category), its "more" page, and joining groups as a tourist. */
public class ClassroomTest extends AppTest {
    /**
     * The group id the classroom button opens; it is compared with the chat intent's "userId"
     * extra.
     */
    static final String LINKER_GROUP = "286648159327748636";

    @Test
    public void joinThePublicGroupAsATourist() {
        final MainActivity main = newUserLoggedIn();
        main.findViewById(R.id.rb_wjh_hms_classroom).performClick();
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(LINKER_GROUP, chat.getStringExtra("userId"));
        assertTrue(chat.getBooleanExtra("is_tourist", false));
        // The user is already a member before the chat screen is built, so joining happens on the
        // tap and not inside ChatActivity.
        assertTrue(Store.imMembers(LINKER_GROUP).contains(UserInfoUtils.getUserInfo(main, "id")));
        // Building ChatActivity from the captured intent shows the group's title "Linker".
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Linker", ((TextView) room.findViewById(R.id.chat_tv_title)).getText().toString());
    }

    @Test
    public void aCategoryAndItsMorePage() throws Exception {
        String phone = newPhone();
        String token = new JSONObject(registerUser(phone, "secret1")).getString("token");
        // Adding the phone number makes the group name unique, so indexOf finds exactly this
        // test's group.
        final String name = "Exam corner " + phone;
        String em = new JSONObject(http("POST", "/group", token, "{\"name\":\"" + name
                + "\",\"category\":2,\"condition\":1,\"description\":\"IELTS\",\"allow_tourist\":1}")).getString("em_id");

        MainActivity main = newUserLoggedIn();
        main.findViewById(R.id.img_wjh_hms_add).performClick();
        // tv_bottom is the lower entry of the popup opened by the add button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bottom).performClick();
        final ListView sections = (ListView) main.findViewById(R.id.lv_wjh_ffc);
        // The pager is on page 1, the categories page that holds lv_wjh_ffc.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_wjh_fjs)).getCurrentItem());
        waitFor("the categories", new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(sections.getAdapter(), "Exams") >= 0;
            }
        });
        // The "more" link is clicked on a row view built through the adapter at the "Exams"
        // position.
        sections.getAdapter().getView(indexOf(sections.getAdapter(), "Exams"), null, sections).findViewById(R.id.ll_wjh_ifc_more).performClick();
        final WjhMoreGroupActivity more = next(main, WjhMoreGroupActivity.class);
        // The type extra "2" matches the category 2 sent when the group was created.
        assertEquals("2", more.getIntent().getStringExtra("type"));
        waitFor("the group on the more page", new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) more.findViewById(R.id.gv_wjh_mg);
                return grid != null && indexOf(grid.getAdapter(), name) >= 0;
            }
        });
        GridView grid = (GridView) more.findViewById(R.id.gv_wjh_mg);
        // The grid is clicked at the group's adapter position, which opens its chat.
        grid.performItemClick(null, indexOf(grid.getAdapter(), name), 0);
        Intent chat = started(more);
        assertEquals(em, chat.getStringExtra("userId"));
        assertTrue(chat.getBooleanExtra("is_tourist", false));
        assertTrue(Store.imMembers(em).contains(UserInfoUtils.getUserInfo(main, "id")));
    }

    /** Waits for the activity to start another one, and returns its intent. */
    static Intent started(final Activity from) {
        waitFor("the next screen", new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then
                // takes it, so a later call sees only newer starts.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }
}
