/*
 * Runs the group application flow between two users, using the GroupTest helpers. applied logs in
 * the applicant and sends an application from the group's page. It then captures the
 * GROUP_APPLY_JOIN command meant for the owner, logs the owner in, and delivers the command over
 * the IM endpoint. applications then opens the owner's list. Each test ends with the applicant at
 * role "9": one by ending the visitor's entry in the member list and adding them from contacts,
 * the other by agreeing in the application's detail.
 */
package com.weltavia.linker.groups;

import android.widget.EditText;

import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.AddContactToGroupActivity;
import com.weltavia.linker.activity.ApplyJoinGroupActivity;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.GroupDetailNoJoinActivity;
import com.weltavia.linker.activity.GroupMemberListActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.NewFriendDetailActivity;
import com.weltavia.linker.activity.NewFriendListActivity;
import com.weltavia.linker.activity.WjhFindGroupResultActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A group that needs approval: the visitor applies; the owner sees the application and agrees in
 * its detail, or ends the visitor's entry and adds them as a member.
 * The application is held while the owner is offline and handed on once they are online.
 */
public class ApplyJoinGroupTest extends GroupTest {

    @Test
    public void applyAndOwnerAccepts() {
        User owner = newUser();
        User applicant = newUser();
        String name = "Strict " + owner.id;
        JSONObject g = serverGroup(owner, name, 3);
        MainActivity main = applied(owner, applicant, g);
        NewFriendListActivity applications = applications(main);
        // The application row shows both the group's name and the applicant's introduction.
        assertTrue(names(applications).contains(name));
        assertTrue(names(applications).contains("let me in"));

        WjhFindGroupResultActivity found = findGroups(main, name);
        clickRow(found, 0);
        // Opened by its owner, the found group shows the admin detail screen.
        GroupDetailAdminActvity admin = next(found, GroupDetailAdminActvity.class);
        shown(admin, R.id.tv_group_detail_all_member).performClick();
        final GroupMemberListActivity members = next(admin, GroupMemberListActivity.class);
        // Two rows are expected: the owner and the applicant.
        waitForRows(members, 2);
        // The applicant's row is found by id, and its option view opens the menu.
        row(members.getPageListView(), indexOf(members, applicant.id)).findViewById(R.id.tv_group_member_type_for_l_oprion).performClick();
        // The first menu entry ends the visitor's entry, which the poll below sees as the list
        // dropping to one row.
        pickMenu(0);
        waitFor("the visitor's entry ended", new Callable<Boolean>() {
            public Boolean call() {
                return members.getPageDataList().size() == 1;
            }
        });
        more(members).performClick();
        final AddContactToGroupActivity add = next(members, AddContactToGroupActivity.class);
        waitForRows(add, 1);
        // The first contact row is picked; loginWithFriend made the applicant the owner's contact.
        row(add.getPageListView(), 0).findViewById(R.id.ll_add_friend_to_grouop).performClick();
        more(add).performClick();
        waitFor("the applicant added", new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("9", role(g.optString("em_id"), applicant.id));
    }

    @Test
    public void ownerAgreesToTheApplicationInItsDetail() {
        User owner = newUser();
        User applicant = newUser();
        JSONObject g = serverGroup(owner, "Strict " + owner.id, 3);
        NewFriendListActivity applications = applications(applied(owner, applicant, g));
        clickRow(applications, 0);
        final NewFriendDetailActivity detail = next(applications, NewFriendDetailActivity.class);
        shown(detail, R.id.tv_agree).performClick();
        waitFor("the application agreed", new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("9", role(g.optString("em_id"), applicant.id));
    }

    /**
     * The applicant applies from the group's page (joining as a visitor), and the owner, back
     * online, gets the application; returns the owner's main screen.
     */
    private static MainActivity applied(User owner, User applicant, JSONObject g) {
        WjhFindGroupResultActivity found = findGroups(loginAs(applicant.phone, PWD), g.optString("name"));
        clickRow(found, 0);
        // The applicant is not a member, so the row opens the not-joined detail screen.
        GroupDetailNoJoinActivity page = started(found, GroupDetailNoJoinActivity.class);
        shown(page, R.id.tv_group_detail_apply_join).performClick();
        final ApplyJoinGroupActivity apply = next(page, ApplyJoinGroupActivity.class);
        ((EditText) apply.findViewById(R.id.et_apply_join_group_introduce)).setText("let me in");
        more(apply).performClick();
        waitFor("the application sent", new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        });
        // Once the application is sent, the applicant already holds role "8" in the group.
        assertEquals("8", role(g.optString("em_id"), applicant.id));
        // The command meant for the owner is taken before the owner logs in, then posted again
        // below once they are online.
        JSONObject application = takeCmd(owner, "GROUP_APPLY_JOIN");

        final MainActivity main = loginWithFriend(owner, applicant);
        // The captured command is sent again as a message from the applicant.
        im("POST", "/im/messages", applicant, "{\"message\":" + application + "}");
        waitFor("the application", new Callable<Boolean>() {
            public Boolean call() {
                // The poll waits until the local invite message store holds at least one entry.
                return new InviteMessgeDao(main).getMessagesList().size() > 0;
            }
        });
        return main;
    }

    /** The owner's list of applications and friend requests, from the contacts tab. */
    private static NewFriendListActivity applications(MainActivity main) {
        contactsTab(main).findViewById(R.id.tv_new_friend).performClick();
        NewFriendListActivity applications = next(main, NewFriendListActivity.class);
        // At least one row must load before the caller reads the list.
        waitForRows(applications, 1);
        return applications;
    }
}
