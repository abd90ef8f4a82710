/*
 * Creates a group through the app's screens, then checks it on the server and from the invited
 * friend's side. After the creation form closes, the test reads the group back from GET
 * /user/group, taking the last entry as the new one. The friend is invited from the success
 * screen. Logged in as the friend, the test checks that the group is listed and that a keyword
 * matching nothing empties the list.
 */
package com.weltavia.linker.groups;

import android.widget.EditText;

import com.weltavia.linker.activity.AddContactToGroupActivity;
import com.weltavia.linker.activity.ContactGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.GroupCreateInfoActivity;
import com.weltavia.linker.activity.GroupCreateSuccessActivity;
import com.weltavia.linker.activity.KeyWorldActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My groups → add → a category → the group's details → created → invite a friend, who then has it (and can filter it out). */
public class CreateGroupTest extends GroupTest {

    @Test
    public void createGroupAndInviteFriend() {
        User owner = newUser();
        User friend = newUser();
        MainActivity main = loginWithFriend(owner, friend);
        ContactGroupActivity groups = myGroups(main);
        more(groups).performClick();
        final GroupClassListActivity classes = next(groups, GroupClassListActivity.class);
        // Group creation starts by picking the first category once at least one has loaded.
        waitForRows(classes, 1);
        clickRow(classes, 0);
        final GroupCreateInfoActivity info = next(classes, GroupCreateInfoActivity.class);
        String name = "Club " + owner.id;
        ((EditText) info.findViewById(R.id.et_group_name)).setText(name);
        ((EditText) info.findViewById(R.id.et_group_tag)).setText("speaking");
        // With this option chosen, the server is expected to record condition "3" for the group.
        info.findViewById(R.id.rb_verify_add).performClick();
        more(info).performClick();
        // The form finishing is the sign that creation went through; only then is the success
        // screen checked.
        waitFor("the group created", new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        GroupCreateSuccessActivity success = next(info, GroupCreateSuccessActivity.class);
        assertTrue(texts(success).contains(name));

        JSONArray mine = json(http("GET", "/user/group?last_pull=0", owner.token, null)).optJSONArray("groups");
        // With last_pull=0 the whole list comes back, and the new group is expected to be its last
        // entry.
        JSONObject g = mine.optJSONObject(mine.length() - 1);
        assertEquals(name, g.optString("name"));
        assertEquals("3", g.optString("condition"));
        // The creator's own user_type in the group is expected to be "1".
        assertEquals("1", g.optString("user_type"));

        success.findViewById(R.id.tv_group_person_add).performClick();
        final AddContactToGroupActivity add = next(success, AddContactToGroupActivity.class);
        waitForRows(add, 1);
        // The first contact row is the friend, the only contact set up by loginWithFriend.
        row(add.getPageListView(), 0).findViewById(R.id.ll_add_friend_to_grouop).performClick();
        more(add).performClick();
        waitFor("the friend invited", new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // Once invited, the friend holds role "9" in the group, read by its em_id.
        assertEquals("9", role(g.optString("em_id"), friend.id));

        ContactGroupActivity friendsGroups = myGroups(loginAs(friend.phone, PWD));
        assertTrue(names(friendsGroups).contains(name));
        friendsGroups.findViewById(R.id.ll_top_search).performClick();
        KeyWorldActivity key = next(friendsGroups, KeyWorldActivity.class);
        ((EditText) key.findViewById(R.id.et_key_word)).setText("no such club");
        more(key).performClick();
        // The keyword screen's result is handed back to the groups list, which then applies the
        // filter.
        returnResult(key, friendsGroups);
        // A final copy lets the anonymous Callable read the list.
        final ContactGroupActivity filtered = friendsGroups;
        waitFor("the filter", new Callable<Boolean>() {
            public Boolean call() {
                return filtered.getPageDataList().isEmpty();
            }
        });
    }
}
