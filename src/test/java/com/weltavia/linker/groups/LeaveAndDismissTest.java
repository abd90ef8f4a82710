/*
 * Covers two ways out of a group, each started from the group page and confirmed in a dialog. The
 * page finishing is the sign that each exit is done. When a member leaves, the server drops their
 * entry, the count falls to the owner alone, and the owner gets a GROUP_COUNT message. When the
 * owner dismisses the group, the server no longer returns it at all. Both tests then check the My
 * Groups list, and the dismissal is checked from the owner's and the member's logins.
 */
package com.weltavia.linker.groups;

import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupDetailActvity;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A member leaves a group from its page; the owner dismisses one. Both drop out of my groups. */
public class LeaveAndDismissTest extends GroupTest {

    @Test
    public void memberLeaves() {
        User owner = newUser();
        final User member = newUser();
        final String em = serverGroup(owner, "Leave " + owner.id, 1).optString("em_id");
        addMember(owner, groupOnServer(em), member);
        MainActivity main = loginAs(member.phone, PWD);
        // The group is checked before leaving. That way its later absence shows the leave removed
        // it, not that it was never listed.
        assertTrue(names(myGroups(main)).contains("Leave " + owner.id));
        final GroupDetailActvity page = groupPage(main, "Leave " + owner.id, GroupDetailActvity.class);
        shown(page, R.id.tv_group_detail_del).performClick();
        confirm();
        waitFor("the group left", new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        // role returns "" when the group's user list has no entry for this id.
        assertEquals("", role(em, member.id));
        // The count is read as a string from the group record; "1" means only the owner is left.
        assertEquals("1", groupOnServer(em).optString("count"));
        assertEquals("1", takeCmd(owner, "GROUP_COUNT").optJSONObject("attrs").optString("group_count"));
        assertFalse(names(myGroups(main)).contains("Leave " + owner.id));
    }

    @Test
    public void ownerDismisses() {
        User owner = newUser();
        User member = newUser();
        String em = serverGroup(owner, "Gone " + owner.id, 1).optString("em_id");
        addMember(owner, groupOnServer(em), member);
        MainActivity main = loginAs(owner.phone, PWD);
        final GroupDetailAdminActvity page = groupPage(main, "Gone " + owner.id, GroupDetailAdminActvity.class);
        shown(page, R.id.tv_group_detail_del).performClick();
        confirm();
        waitFor("the group dismissed", new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        // groupOnServer returns null once no group with this em_id is among the filter results.
        assertNull(groupOnServer(em));
        assertFalse(names(myGroups(main)).contains("Gone " + owner.id));
        // A fresh login as the member shows that the dismissal also reaches the other user's list.
        assertFalse(names(myGroups(loginAs(member.phone, PWD))).contains("Gone " + owner.id));
    }
}
