/*
 * Checks a teacher's home tab against seeded data. The test marks a user as a teacher and uses
 * FindHomeworkTest.upload to add a homework and a student's answer to it. It then ends the
 * teacher's HTTP session and logs in through the app. It confirms the online switch through its
 * dialog, waits until both the label and the Store show the change, then polls the pager's first
 * page for the answer and opens the publish screen.
 */
package com.weltavia.linker.discover;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.TeacherPublishWorkActivity;
import com.weltavia.linker.model.TeacherStuNoCommListModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.Store;

import static com.weltavia.linker.discover.FindHomeworkTest.upload;
import static org.junit.Assert.assertEquals;

/** A teacher's home tab: the online switch, publishing homework, the answers waiting for a comment. */
public class TeachTest extends AppTest {

    @Test
    public void teacherGoesOnlineSeesAnswersAndPublishes() throws Exception {
        String phone = newPhone();
        JSONObject teacher = new JSONObject(registerUser(phone, "secret1"));
        final String id = teacher.getString("id");
        String token = teacher.getString("token");
        http("PUT", "/users/" + id, token, "{\"profile\":{\"status\":3,\"is_teacher\":1}}");
        String homework = new JSONObject(upload("/homework", token, "audio_time", "5")).getString("id");
        String student = new JSONObject(registerUser(newPhone(), "secret1")).getString("token");
        final String answer = new JSONObject(upload("/answer", student, "to", id, "parent_id", homework, "is_teacher", "0",
                "level", "1", "audio_time", "3")).getString("id");
        // The HTTP session ends before the app logs in with the same phone and password.
        http("POST", "/users/logout", token, "{\"last_ui\":1}");

        final MainActivity main = loginAs(phone, "secret1");
        final TextView online = (TextView) main.findViewById(R.id.tv_is_online);
        // Before the switch the label reads Online; once it is confirmed it must read Go offline.
        assertEquals("Online", online.getText().toString());
        online.performClick();
        // The switch takes effect only after the latest dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("online", new Callable<Boolean>() {
            public Boolean call() {
                return "Go offline".equals(online.getText().toString());
            }
        });
        // The Store keeps is_online as the string "1", not a number.
        assertEquals("1", Store.user(id).get("is_online"));

        final ViewPager pages = (ViewPager) main.findViewById(R.id.vp_wjh_cv);
        waitFor("the student's answer", new Callable<Boolean>() {
            public Boolean call() {
                // The first fragment's list may not be inflated yet; a null list or adapter makes
                // the poll return false.
                ListView list = (ListView) ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.listView);
                ListAdapter a = list == null ? null : list.getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    // Only TeacherStuNoCommListModel rows are compared, and they must match the
                    // answer by id.
                    if (a.getItem(i) instanceof TeacherStuNoCommListModel && answer.equals(((TeacherStuNoCommListModel) a.getItem(i)).getId())) {
                        return true;
                    }
                }
                return false;
            }
        });
        main.findViewById(R.id.tv_publish_work).performClick();
        // next fails unless pressing publish starts TeacherPublishWorkActivity.
        next(main, TeacherPublishWorkActivity.class);
    }
}
