/*
 * Covers admin types in two ways. The first test opens the owner's member list, taps the type
 * option on the member's row and picks menu entry 1 twice. The first pick has the server give the
 * member type 2 and the second returns it to 9. Each change sends the member a
 * GROUP_USERTYPE_CHANGE message carrying the new type. The second test sets the admin type
 * directly on the server, then checks that the group page's member grid shows the admin label for
 * that member.
 */
package com.weltavia.linker.groups;

import android.widget.GridView;
import android.widget.TextView;

import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.GroupMemberListActivity;
import com.weltavia.linker.model.GroupMemberModel;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The owner makes a member an admin and back, from the member list; the member is told. The group
 * page shows an admin's badge.
 */
public class MemberRoleTest extends GroupTest {

    @Test
    public void promoteAndDemote() {
        User owner = newUser();
        final User member = newUser();
        final String em = serverGroup(owner, "Roles " + owner.id, 1).optString("em_id");
        addMember(owner, groupOnServer(em), member);
        GroupDetailAdminActvity page = groupPage(loginAs(owner.phone, PWD), "Roles " + owner.id, GroupDetailAdminActvity.class);
        shown(page, R.id.tv_group_detail_all_member).performClick();
        GroupMemberListActivity members = next(page, GroupMemberListActivity.class);
        // At least two rows must be loaded, the owner and the added member, before the member's
        // row is looked up.
        waitForRows(members, 2);

        // indexOf finds the member's row by user id, so the tap does not depend on where the list
        // places the member.
        row(members.getPageListView(), indexOf(members, member.id)).findViewById(R.id.tv_group_member_type_for_l_oprion).performClick();
        pickMenu(1);
        // The server is polled for the new type, because the menu pick returns before the change
        // is stored.
        waitFor("the admin", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(role(em, member.id));
            }
        });
        assertEquals("2", takeCmd(member, "GROUP_USERTYPE_CHANGE").optJSONObject("attrs").optString("group_usertype_change"));

        // The row is rebuilt from the current list data, and the same menu entry 1 picked for an
        // admin is expected to demote back to type 9.
        row(members.getPageListView(), indexOf(members, member.id)).findViewById(R.id.tv_group_member_type_for_l_oprion).performClick();
        pickMenu(1);
        waitFor("a member again", new Callable<Boolean>() {
            public Boolean call() {
                return "9".equals(role(em, member.id));
            }
        });
        assertEquals("9", takeCmd(member, "GROUP_USERTYPE_CHANGE").optJSONObject("attrs").optString("group_usertype_change"));
    }

    @Test
    public void adminHasTheAdminBadgeOnTheGroupPage() {
        User owner = newUser();
        User member = newUser();
        String em = serverGroup(owner, "Badge " + owner.id, 1).optString("em_id");
        addMember(owner, groupOnServer(em), member);
        // The member is made an admin directly on the server before the owner logs in, so the page
        // loads with the admin already set.
        http("PUT", "/group/" + em + "/admin/" + member.id, owner.token, null);
        final GroupDetailAdminActvity page = groupPage(loginAs(owner.phone, PWD), "Badge " + owner.id, GroupDetailAdminActvity.class);
        final GridView grid = (GridView) shown(page, R.id.gv_group_detail);
        waitFor("the member grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // Grid items are matched by user id. The test returns on the first match, so reaching the
        // throw below means the member was never in the grid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (member.id.equals(((GroupMemberModel) grid.getAdapter().getItem(i)).getUser_id())) {
                TextView badge = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_group_member_type);
                assertEquals(page.getString(R.string.group_member_admin), badge.getText().toString());
                return;
            }
        }
        throw new AssertionError("no member " + member.id);
    }
}
