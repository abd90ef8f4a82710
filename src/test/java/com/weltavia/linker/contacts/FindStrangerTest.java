/*
 * Checks that the find-stranger form filters by sex, age and country together. Four users are
 * seeded whose nicknames share one tag; Ann matches every filter and each of the other three
 * differs from her in exactly one field. stranger() registers a user and edits its record in Store
 * while holding the Store class lock, and pick() taps a field and then a child of the popup it
 * opens. The search keyword is the tag, so users left by other tests stay out of the results.
 */
package com.weltavia.linker.contacts;

import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.linker.R;
import com.weltavia.linker.activity.AreaPhoneListActivity;
import com.weltavia.linker.activity.FindStrangerActivity;
import com.weltavia.linker.activity.WjhSearchStrangerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding strangers by sex, age and country. */
public class FindStrangerTest extends ContactsAppTest {

    @Test
    public void filterBySexAgeAndCountry() {
        // The tag takes the characters of a fresh phone number from index 5 on, so this test's
        // nicknames are unlikely to clash with other tests.
        String tag = "Pen" + newPhone().substring(5);
        // A birth year 30 years before the current year makes the shown age 30; Cleo's year is 20
        // earlier, so her age is 50.
        int thirty = Calendar.getInstance().get(Calendar.YEAR) - 30;
        stranger(tag + "Ann", "2", thirty, "GB");
        stranger(tag + "Bob", "1", thirty, "GB");
        stranger(tag + "Cleo", "2", thirty - 20, "GB");
        stranger(tag + "Dee", "2", thirty, "CN");

        FindStrangerActivity find = findStranger(newUserLoggedIn());
        // Options are chosen by their position among the popup's children, not by their text.
        pick(find, R.id.tv_sex, 1);
        pick(find, R.id.tv_age, 2);
        find.findViewById(R.id.tv_country).performClick();
        final AreaPhoneListActivity areas = next(find, AreaPhoneListActivity.class);
        chooseCountry(areas, "GB");
        // The country list page returns its choice as a result, which is handed to the form by
        // hand.
        result(find, areas);
        assertEquals("United Kingdom", ((TextView) find.findViewById(R.id.tv_country)).getText().toString());

        WjhSearchStrangerActivity found = search(find, tag);
        String shown = rows(found.getPageListView());
        assertTrue(shown, shown.contains(tag + "Ann"));
        // Ann's row shows the women label and her age joined by " · ", here "· 30".
        assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.women) + " · 30"));
        assertFalse(shown, shown.contains(tag + "Bob") || shown.contains(tag + "Cleo") || shown.contains(tag + "Dee"));
    }

    /** A registered user with the given nickname and profile. */
    private static void stranger(String nickname, String gender, int birthYear, String country) {
        String id = idOf(registerUser(newPhone(), "secret1"));
        // The lock on Store.class keeps these edits from interleaving with other code that locks
        // on the same class.
        synchronized (Store.class) {
            Map<String, Object> u = Store.user(id);
            u.put("nickname", nickname);
            // The profile map is taken from the user map, so gender, birth year and country are
            // written into the user's profile record.
            Map<String, Object> p = Store.profile(u);
            p.put("gender", gender);
            p.put("birthday_year", String.valueOf(birthYear));
            p.put("country", country);
        }
    }

    /** Opens a field's option popup and picks an option. */
    private static void pick(FindStrangerActivity find, int field, int option) {
        find.findViewById(field).performClick();
        ViewGroup options = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.getChildAt(option).performClick();
    }
}
