/*
 * Checks the order of homework on the two pages of the Discover tab's homework screen. The test
 * first seeds data over HTTP: a teacher profile, two homework uploads, and a student's answer to
 * the older one. It then opens the app, switches to the find tab and opens the homework screen.
 * assertBefore polls a page's fragment list until both ids appear, then compares where they sit.
 * upload builds the multipart POST that this test and TeachTest use to create homework and
 * answers.
 */
package com.weltavia.linker.discover;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhFindHomeworkActivity;
import com.weltavia.linker.model.WjhFindHomeworkModel;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Newest and hot homework, from the Discover tab. */
public class FindHomeworkTest extends AppTest {

    @Test
    public void newestAndHot() throws Exception {
        JSONObject teacher = new JSONObject(registerUser(newPhone(), "secret1"));
        // The profile update comes before the uploads that follow with the same token.
        http("PUT", "/users/" + teacher.getString("id"), teacher.getString("token"), "{\"profile\":{\"status\":3,\"is_teacher\":1}}");
        // Uploading the older homework first makes creation order the only thing separating the
        // two on the newest page.
        String older = new JSONObject(upload("/homework", teacher.getString("token"), "audio_time", "5")).getString("id");
        String newer = new JSONObject(upload("/homework", teacher.getString("token"), "audio_time", "6")).getString("id");
        JSONObject student = new JSONObject(registerUser(newPhone(), "secret1"));
        // Only the older homework gets an answer, so it is expected first on page 1 even though it
        // is not the newest.
        upload("/answer", student.getString("token"), "to", teacher.getString("id"), "parent_id", older, "is_teacher", "0",
                "level", "1", "audio_time", "3");

        MainActivity main = (MainActivity) startApp();
        ((RadioGroup) main.findViewById(R.id.main_rg_tabs)).check(R.id.main_rb_find);
        main.findViewById(R.id.tv_wjh_find_homework).performClick();
        WjhFindHomeworkActivity homework = next(main, WjhFindHomeworkActivity.class);
        ViewPager pager = (ViewPager) homework.findViewById(R.id.vp_wjh_fh);
        // Page 0 must list the later upload ahead of the earlier one.
        assertBefore(pager, 0, newer, older);
        homework.findViewById(R.id.rb_wjh_sb_two).performClick();
        // Clicking the second radio button must also move the pager itself to page 1.
        assertEquals(1, pager.getCurrentItem());
        assertBefore(pager, 1, older, newer);
    }

    /** Waits for the pager's page to list both homework, and checks their order. */
    private static void assertBefore(final ViewPager pager, final int page, String first, String second) {
        // A one-element array lets the anonymous Callable pass its last list of ids out to the
        // final assertion.
        final String[] ids = new String[1];
        waitFor("the homework of page " + page, new Callable<Boolean>() {
            public Boolean call() {
                // Before the fragment has inflated, the list can be missing; the null check on the
                // next line keeps the poll failing quietly until it appears.
                ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_wjh_fh);
                // Each id is written between newlines, so a lookup of "\n12\n" cannot match inside
                // "\n123\n".
                StringBuilder b = new StringBuilder("\n");
                ListAdapter a = list == null ? null : list.getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    // Rows of any other type are left out of the id list.
                    if (a.getItem(i) instanceof WjhFindHomeworkModel) {
                        b.append(((WjhFindHomeworkModel) a.getItem(i)).getId()).append('\n');
                    }
                }
                ids[0] = b.toString();
                // The poll succeeds only once both ids are present; their order is checked
                // afterwards.
                return ids[0].contains("\n" + first + "\n") && ids[0].contains("\n" + second + "\n");
            }
        });
        // The failure message is the whole id list, so a wrong order shows every row the page
        // held.
        assertTrue(ids[0], ids[0].indexOf("\n" + first + "\n") < ids[0].indexOf("\n" + second + "\n"));
    }

    /** Posts a multipart form with an audio file, as the app's recorder uploads do, and returns the reply. */
    static String upload(String path, String token, String... fields) throws Exception {
        // nanoTime gives each call its own boundary string.
        String boundary = "----discover" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "/v1" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder b = new StringBuilder();
        // Fields come as name/value pairs: ("audio_time", "5") becomes one part named audio_time
        // with body 5. An odd count makes fields[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The audio part named voice.amr always comes last, followed by the closing boundary with
        // its trailing "--".
        b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"voice.amr\"\r\n")
                .append("Content-Type: audio/amr\r\n\r\n#!AMR\n\r\n--").append(boundary).append("--\r\n");
        OutputStream out = c.getOutputStream();
        out.write(b.toString().getBytes("UTF-8"));
        out.close();
        // Below 300 the body comes from the input stream, otherwise from the error stream, so an
        // error reply is returned as text instead of thrown. The "\\A" delimiter makes next() read
        // the whole body, and an empty body gives "".
        Scanner sc = new Scanner(c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
        return sc.hasNext() ? sc.next() : "";
    }
}
