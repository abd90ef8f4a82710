/*
 * Tests the discover pages of the home and find tabs: teacher filtering, listing oneself as a
 * study buddy, the find tab's add popup, and the study-buddy shortcut. Rows are read from adapter
 * items rather than views: rows() and indexOf() name each item through nickname(), which calls the
 * first of several getters the item has. Filter tabs are reached by walking the view tree: near()
 * climbs from a list to the closest ancestor holding a PagerSlidingTabStrip, find() searches that
 * subtree depth-first for a visible view with the given text, and pick() taps the tab and clicks
 * the matching item of the popup list.
 */
package com.weltavia.linker.discover;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's discover pages: teachers, classrooms, homework, study companions. */
public class DiscoverTest extends AppTest {

    @Test
    public void filterTeachersByGender() {
        final MainActivity main = (MainActivity) startApp();
        final ListView list = (ListView) main.findViewById(R.id.lv_wjh_f_ft);
        waitFor("the teachers", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Oliver Smith");
            }
        });
        // The tab strip is looked up next to the list and not by id.
        PagerSlidingTabStrip filters = near(list, PagerSlidingTabStrip.class);
        pick(find(filters, TextView.class, "Gender"), "Female");
        waitFor("the female teachers", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once "Oliver Smith" has left the list, which shows that the gender
                // filter was applied.
                return !rows(list).contains("Oliver Smith");
            }
        });
        String shown = rows(list);
        assertTrue(shown, shown.contains("Emma Lee") && shown.contains("Sophia Brown"));
        assertFalse(shown, shown.contains("Liam Johnson"));
        // After the pick, the strip shows the chosen value "Female".
        assertTrue(texts(filters).contains("Female"));
    }

    @Test
    public void showAndHideMyselfAsStudyBuddy() {
        MainActivity main = newUserLoggedIn();
        String me = UserInfoUtils.getUserInfo(main, "id");
        main.findViewById(R.id.rb_wjh_hms_study).performClick();
        final ListView list = (ListView) main.findViewById(R.id.lv_wjh_lwo);
        waitFor("the study buddies", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Mia Chen");
            }
        });
        final TextView status = (TextView) main.findViewById(R.id.tv_wjh_lwo_statu);
        status.performClick();
        // Tapping the status opens a confirm dialog, and the change takes effect only after its
        // sure button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("listed", new Callable<Boolean>() {
            public Boolean call() {
                return status.getText().toString().equals("Stop study buddy");
            }
        });
        // The gender filter is set to "Any" so the user's own entry is not filtered out before its
        // nickname is looked for.
        pick(find(near(list, PagerSlidingTabStrip.class), TextView.class, "Gender"), "Any");
        final String name = UserInfoUtils.getUserInfo(main, "nickname");
        waitFor("myself among the study buddies", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains(name);
            }
        });

        status.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("unlisted", new Callable<Boolean>() {
            public Boolean call() {
                return status.getText().toString().equals("Start study buddy");
            }
        });
        // Unlisting is also checked on the server, where is_companion of the user's record must be
        // "0".
        assertEquals("0", Store.user(me).get("is_companion"));
    }

    @Test
    public void discoverAddPopupOpensWhatItsEntriesSay() {
        MainActivity main = newUserLoggedIn();
        ((RadioGroup) main.findViewById(R.id.main_rg_tabs)).check(R.id.main_rb_find);
        // The add button belongs to the fragment tagged "find", reached after checking the find
        // tab.
        View add = main.getSupportFragmentManager().findFragmentByTag("find").getView().findViewById(R.id.hh_tv_top_more);
        add.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(main.getString(R.string.link_add_friend), ((TextView) popup.findViewById(R.id.tv_top)).getText().toString());
        popup.findViewById(R.id.tv_top).performClick();
        next(main, FindFriendAndGroupActivity.class);
        // After the first entry opened its page, the add button is tapped again before the middle
        // entry is clicked.
        add.performClick();
        popup.findViewById(R.id.tv_middle).performClick();
        next(main, GroupClassListActivity.class);
    }

    @Test
    public void discoverStudyBuddyShowsTheHomeTabsStudyBuddyPage() {
        MainActivity main = (MainActivity) startApp();
        ((RadioGroup) main.findViewById(R.id.main_rg_tabs)).check(R.id.main_rb_find);
        main.getSupportFragmentManager().findFragmentByTag("find").getView().findViewById(R.id.tv_wjh_find_learn).performClick();
        // The shortcut switches to the home tab and moves its pager to page 3.
        assertEquals(R.id.main_rb_home, ((RadioGroup) main.findViewById(R.id.main_rg_tabs)).getCheckedRadioButtonId());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_wjh_fjs)).getCurrentItem());
    }

    /** Taps a filter tab and picks a choice in the list it drops down. */
    static void pick(View tab, String choice) {
        tab.performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < options.getCount(); i++) {
            // Popup items are compared with the choice through equals, so an item matches only
            // when its getItemAtPosition value equals that string; position and id are both passed
            // as i.
            if (choice.equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** The rows of a list's adapter, by their nicknames, names or titles, one a line. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        // A missing adapter gives an empty string, and a null item gives an empty line.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object row = a.getItem(i);
            b.append(row == null ? "" : nickname(row)).append('\n');
        }
        return b.toString();
    }

    /** The position of the adapter's row with that nickname, name or title, or -1. */
    static int indexOf(Adapter a, String name) {
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null && name.equals(nickname(a.getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static String nickname(Object row) {
        // The getters are tried in order and the first one the item has gives the name; a missing
        // method throws and the next getter is tried; a getter returning null gives "null".
        for (String getter : new String[]{"getNickname", "getFriend_nickname", "getName", "getTitle"}) {
            try {
                return String.valueOf(row.getClass().getMethod(getter).invoke(row));
            } catch (Exception ignored) {
            }
        }
        // An item with none of the getters is named by its toString.
        return row.toString();
    }

    /** The view of the class nearest to v: under v's closest ancestor that holds one. */
    static <T extends View> T near(View v, Class<T> cls) {
        T found = null;
        // The search starts at v itself and then tries each parent until some subtree holds a view
        // of the class.
        for (View p = v; found == null; p = (View) p.getParent()) {
            found = find(p, cls);
        }
        return found;
    }

    /** The first shown view of the class under root (with the text, if given). */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls, String... text) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // When a text is given, it is compared exactly with the view's text, so text matching
        // applies only to TextView classes.
        if (cls.isInstance(root) && (text.length == 0 || text[0].equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched depth-first in child order, and the first match wins.
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
