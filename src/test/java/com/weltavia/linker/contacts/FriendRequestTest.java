/*
 * Follows a friend request from sending to accepting, on both users' screens. a opens b's profile
 * through the stranger search and submits AddFriendActivity. b then logs in, waits for the
 * unread-address count, checks the contacts badge, opens the request list and agrees. Afterwards
 * a's IM poll must carry AGREE_USER_APPLY, and fresh logins of both users must list each other.
 * The second test posts an invite straight to the IM endpoint while b's main screen is open, and
 * waits for the badge to appear without a new login.
 */
package com.weltavia.linker.contacts;

import android.view.View;
import android.widget.EditText;

import com.weltavia.linker.R;
import com.weltavia.linker.activity.AddFriendActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.NewFriendDetailActivity;
import com.weltavia.linker.activity.NewFriendListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A friend request goes through the IM side as an invitation and is accepted through the REST side. */
public class FriendRequestTest extends ContactsAppTest {

    @Test
    public void requestAcceptedPutsEachInTheOthersContacts() {
        String a = newPhone();
        String b = newPhone();
        final String aId = idOf(registerUser(a, "secret1"));
        String aName = "Linker" + aId;
        String bName = "Linker" + idOf(registerUser(b, "secret1"));

        MainActivity main = loginAs(a, "secret1");
        LinkerUserDetailActivity profile = profileOf(main, bName);
        profile.findViewById(R.id.tv_add_friend).performClick();
        // The add-friend button opens AddFriendActivity, where the typed introduction becomes the
        // request's reason.
        AddFriendActivity add = next(profile, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.et_apply_join_group_introduce)).setText("hello from a");
        // hh_tv_top_more sends the request, and the page finishes itself once that is done.
        add.findViewById(R.id.hh_tv_top_more).performClick();
        waitClosed(add);

        final MainActivity mainB = loginAs(b, "secret1");
        // b's unread-address count rises once the invitation arrives, so the checks below start
        // only after that.
        waitFor("the invitation", new Callable<Boolean>() {
            public Boolean call() {
                return mainB.getUnreadAddressCountTotal() > 0;
            }
        });
        // Before b accepts, a is not yet among b's contacts.
        assertFalse(contactNames(mainB).contains(aName));
        View badge = contacts(mainB).getView().findViewById(R.id.tv_msg_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        contacts(mainB).getView().findViewById(R.id.tv_new_friend).performClick();
        // Opening the new-friend list hides the badge at once.
        assertEquals(View.GONE, badge.getVisibility());
        final NewFriendListActivity requests = next(mainB, NewFriendListActivity.class);
        waitFor("requests", new Callable<Boolean>() {
            public Boolean call() {
                // The request row counts as loaded once it shows a's introduction text.
                return rows(requests.getPageListView()).contains("hello from a");
            }
        });
        assertTrue(rows(requests.getPageListView()).contains(aName));
        // The first request sits right after the list's header views.
        requests.getPageListView().performItemClick(null, requests.getPageListView().getHeaderViewsCount(), 0);
        NewFriendDetailActivity detail = loaded(next(requests, NewFriendDetailActivity.class));
        detail.findViewById(R.id.tv_agree).performClick();
        waitClosed(detail);
        waitFor("the requester told", new Callable<Boolean>() {
            public Boolean call() {
                // The poll is read with a's IM identity, so it holds the agreement notice that b's
                // acceptance sends to a.
                return im(aId, "GET", "/im/poll", null).contains("AGREE_USER_APPLY");
            }
        });

        // Fresh logins reload the contacts of each side, so each user must now list the other.
        assertTrue(contactNames(loginAs(a, "secret1")).contains(bName));
        assertTrue(contactNames(loginAs(b, "secret1")).contains(aName));
    }

    @Test
    public void requestShowsTheBadgeOnTheOpenMainScreen() {
        String aId = idOf(registerUser(newPhone(), "secret1"));
        String b = newPhone();
        String bId = idOf(registerUser(b, "secret1"));
        MainActivity main = loginAs(b, "secret1");
        final View badge = contacts(main).getView().findViewById(R.id.tv_msg_num);
        assertEquals(View.GONE, badge.getVisibility());
        // The invite is posted with a's IM identity straight to the contacts endpoint, with action
        // invite, b as target and "hi" as reason.
        im(aId, "POST", "/im/contacts", "{\"action\":\"invite\",\"to\":\"" + bId + "\",\"reason\":\"hi\"}");
        waitFor("the badge", new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
    }
}
