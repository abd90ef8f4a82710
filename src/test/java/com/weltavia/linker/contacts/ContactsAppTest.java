package com.weltavia.linker.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.FindStrangerActivity;
import com.weltavia.linker.activity.LinkerChatSetingActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhSearchStrangerActivity;
import com.weltavia.linker.fragment.ContactFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the contacts tests: the contacts tab, finding a user and opening their profile. */
abstract class ContactsAppTest extends AppTest {

    /** The id in a register or login reply. */
    static String idOf(String reply) {
        return reply.replaceAll("(?s).*\"id\":\"?(\\d+).*", "$1");
    }

    /** Shows the contacts tab and waits until its list has loaded. */
    static ContactFragment contacts(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.main_rg_tabs)).check(R.id.main_rb_contact);
        final ContactFragment c = (ContactFragment) main.getSupportFragmentManager().findFragmentByTag("contact");
        waitFor("contact list", new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) c.getView().findViewById(R.id.expandlist);
                return list != null && list.getExpandableListAdapter() != null;
            }
        });
        return c;
    }

    /** The contact names the contacts tab lists (both groups opened). */
    static String contactNames(MainActivity main) {
        ExpandableListView list = (ExpandableListView) contacts(main).getView().findViewById(R.id.expandlist);
        StringBuilder b = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int k = 0; k < list.getExpandableListAdapter().getChildrenCount(g); k++) {
                b.append(texts(list.getExpandableListAdapter().getChildView(g, k, false, null, list)));
            }
        }
        return b.toString();
    }

    /** The bearer token in a register or login reply. */
    static String tokenOf(String reply) {
        return reply.replaceAll("(?s).*\"token\":\"([^\"]*)\".*", "$1");
    }

    /** Registers two users and makes them friends on the server; returns both register replies. */
    static String[] friends(String a, String b) {
        String[] r = {registerUser(a, "secret1"), registerUser(b, "secret1")};
        http("POST", "/user/friend", tokenOf(r[0]), "{\"friend_id\":" + idOf(r[1]) + "}");
        return r;
    }

    /** Taps a contact of the contacts tab and returns their profile. */
    static LinkerUserDetailActivity openContact(MainActivity main, String name) {
        ContactFragment c = contacts(main);
        ExpandableListView list = (ExpandableListView) c.getView().findViewById(R.id.expandlist);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int k = 0; k < list.getExpandableListAdapter().getChildrenCount(g); k++) {
                if (texts(list.getExpandableListAdapter().getChildView(g, k, false, null, list)).contains(name)) {
                    c.onChildClick(list, null, g, k, 0);
                    return loaded(next(main, LinkerUserDetailActivity.class));
                }
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /** The chat settings a profile's top-bar "more" opens. */
    static LinkerChatSetingActivity settings(LinkerUserDetailActivity profile) {
        profile.findViewById(R.id.hh_ll_top_more).performClick();
        return loaded(next(profile, LinkerChatSetingActivity.class));
    }

    /** Back on the main screen from the pages opened over it: the contacts tab reloads its list. */
    static String contactsOnReturn(MainActivity main) {
        final boolean[] reloaded = {false};
        ExpandableListView list = (ExpandableListView) contacts(main).getView().findViewById(R.id.expandlist);
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onInvalidated() {
                reloaded[0] = true;
            }
        });
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("the contacts reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return reloaded[0];
            }
        });
        return contactNames(main);
    }

    /** Hands a page the result the page it opened for a result has set. */
    static void result(Activity page, Activity opened) {
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Contacts tab, its "+", "add friend", then "find strangers". */
    static FindStrangerActivity findStranger(MainActivity main) {
        contacts(main).getView().findViewById(R.id.tv_user_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top).performClick();
        FindFriendAndGroupActivity find = next(main, FindFriendAndGroupActivity.class);
        find.findViewById(R.id.ll_find_stranger).performClick();
        return next(find, FindStrangerActivity.class);
    }

    /** Searches strangers with the form as filled and waits for the results. */
    static WjhSearchStrangerActivity search(FindStrangerActivity find, String keyword) {
        ((EditText) find.findViewById(R.id.et_search)).setText(keyword);
        find.findViewById(R.id.tv_find).performClick();
        final WjhSearchStrangerActivity list = next(find, WjhSearchStrangerActivity.class);
        waitFor("strangers", new Callable<Boolean>() {
            public Boolean call() {
                return list.getLoadViewManager().getLoadState() != HHLoadState.LOADING;
            }
        });
        return list;
    }

    /** Finds a user by keyword among strangers and opens their profile. */
    static LinkerUserDetailActivity profileOf(MainActivity main, String keyword) {
        WjhSearchStrangerActivity list = search(findStranger(main), keyword);
        list.getPageListView().performItemClick(null, list.getPageListView().getHeaderViewsCount(), 0);
        return loaded(next(list, LinkerUserDetailActivity.class));
    }

    /** Waits until a page has shown the user it loads. */
    static <T extends Activity> T loaded(final T page) {
        waitFor("user info", new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) page.findViewById(R.id.tv_nick_name);
                return name != null && name.getText().length() > 0;
            }
        });
        return page;
    }

    /** The texts of a list's rows, made by its adapter (the test host lays out no list). */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /** Confirms the dialog shown last. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_dialog_sure).performClick();
    }

    /** Waits until a page has closed itself. */
    static void waitClosed(final Activity page) {
        waitFor(page.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
    }
}
