/*
 * Logs in as the owner and goes from the group page to settings, then to the member picker. It
 * taps the member's row and confirms in a dialog. The three screens are then unwound in reverse
 * with returnResult: picker to settings, then settings to page. After that the page is expected to
 * start the ordinary member page. The server types and the member's GROUP_USERTYPE_CHANGE message
 * show the swap.
 */
package com.weltavia.linker.groups;

import android.view.View;
import android.widget.ListView;

import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupDetailActvity;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.GroupMemberListIndexActivity;
import com.weltavia.linker.activity.GroupSettingActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The owner hands the group over to a member from the settings and sees a member's page after. */
public class HandOverTest extends GroupTest {

    @Test
    public void handOverOwnership() {
        User owner = newUser();
        User member = newUser();
        String em = serverGroup(owner, "Hand " + owner.id, 1).optString("em_id");
        addMember(owner, groupOnServer(em), member);
        GroupDetailAdminActvity page = groupPage(loginAs(owner.phone, PWD), "Hand " + owner.id, GroupDetailAdminActvity.class);
        shown(page, R.id.tv_group_detail_set).performClick();
        GroupSettingActivity settings = next(page, GroupSettingActivity.class);
        shown(settings, R.id.tv_turn_group).performClick();
        GroupMemberListIndexActivity pick = next(settings, GroupMemberListIndexActivity.class);
        final ListView list = (ListView) shown(pick, R.id.listview);
        // The picker's adapter appears only once the members have loaded. The rows below are built
        // straight from that adapter, so no layout is needed.
        waitFor("the members", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Each row whose texts contain "Linker" plus the member's id gets its index area tapped;
        // any other row is passed over.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("Linker" + member.id)) {
                row.findViewById(R.id.ll_group_member_index).performClick();
            }
        }
        // The hand-over asks for confirmation; confirm taps the sure button of the latest dialog.
        confirm();
        returnResult(pick, settings);
        returnResult(settings, page);
        assertEquals(GroupDetailActvity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After the hand-over the member holds type 1 and the former owner type 9, the same type
        // MemberRoleTest waits for on a demoted member.
        assertEquals("1", role(em, member.id));
        assertEquals("9", role(em, owner.id));
        assertEquals("1", takeCmd(member, "GROUP_USERTYPE_CHANGE").optJSONObject("attrs").optString("group_usertype_change"));
    }
}
