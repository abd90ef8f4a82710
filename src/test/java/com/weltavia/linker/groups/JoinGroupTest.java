/*
 * Covers two cases seen from a visitor's login. An open group, created with condition 1, is found
 * by keyword and its not-joined page is opened. Applying then joins the group, finishes the page
 * and opens the chat. A group created with condition 2 answers the same tap with a toast and opens
 * no screen. The server types are read before and after, which shows what each tap changed.
 */
package com.weltavia.linker.groups;

import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupDetailNoJoinActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhFindGroupResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find a group anyone may join: a visitor first, then a member from the group's page; one that takes no one stays shut. */
public class JoinGroupTest extends GroupTest {

    @Test
    public void joinOpenGroup() {
        User owner = newUser();
        final User joiner = newUser();
        final JSONObject g = serverGroup(owner, "Open " + owner.id, 1);
        MainActivity main = loginAs(joiner.phone, PWD);
        WjhFindGroupResultActivity found = findGroups(main, "Open " + owner.id);
        clickRow(found, 0);
        final GroupDetailNoJoinActivity page = started(found, GroupDetailNoJoinActivity.class);
        // Opening the page alone already has the server list the joiner with type 8. Joining below
        // turns that into 9.
        assertEquals("8", role(g.optString("em_id"), joiner.id));
        // "1/500" shows once the member count has loaded. The owner is the only member, since no
        // one was added.
        waitFor("the members", new Callable<Boolean>() {
            public Boolean call() {
                return texts(page).contains("1/500");
            }
        });
        shown(page, R.id.tv_group_detail_apply_join).performClick();
        // A successful join finishes the page; the next activity it started must be the chat
        // screen.
        waitFor("the join", new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals(ChatActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9", role(g.optString("em_id"), joiner.id));
        // The joined group must also appear in the joiner's own group list.
        assertTrue(names(myGroups(main)).contains("Open " + owner.id));
    }

    @Test
    public void groupTakingNoOneCannotBeJoined() {
        User owner = newUser();
        User visitor = newUser();
        JSONObject g = serverGroup(owner, "Closed " + owner.id, 2);
        GroupDetailNoJoinActivity page = groupPage(loginAs(visitor.phone, PWD), "Closed " + owner.id, GroupDetailNoJoinActivity.class);
        // Toast history is cleared, so the wait below can only end on a toast raised by this tap.
        ShadowToast.reset();
        shown(page, R.id.tv_group_detail_apply_join).performClick();
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // No screen was started, and the server still lists the visitor at type 8, so the refusal
        // changed nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("8", role(g.optString("em_id"), visitor.id));
    }
}
