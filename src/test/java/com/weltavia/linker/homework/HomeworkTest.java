/*
 * Runs homework tests end to end: logs in through MainActivity and drives the screens, while other
 * users, homeworks, answers and comments are set up directly. Users come from the server's data
 * store, content from multipart uploads and plain HTTP reads. record fakes voice input: it presses
 * the record button, writes a short file where the button expects its recording, and releases
 * after a second. upload sends those same bytes as its audio part, so fetching a published
 * recording must return them. row lays each ListView out by hand so that its row views exist,
 * while list, shown and fragment find lists inside activities, fragments and nested fragments.
 */
package com.weltavia.linker.homework;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.IndexInformateListActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.StuMyWorkListActivity;
import com.weltavia.linker.activity.TeacherPublishWorkActivity;
import com.weltavia.linker.activity.TeacherStuWorkCommListActivity;
import com.weltavia.linker.activity.TeacherStuWorkListActivity;
import com.weltavia.linker.activity.WjhAnswerActivity;
import com.weltavia.linker.activity.WjhCommentActivity;
import com.weltavia.linker.fragment.IndexTeacherStuNoCommListFragment;
import com.weltavia.linker.fragment.TeacherStuCommListFragment;
import com.weltavia.linker.fragment.WjhCommentFragment;
import com.weltavia.linker.fragment.WjhFindHomeworkParentFragment;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.RecordButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework: publishing, answering, commenting, stars and notices, from the app's start. */
public class HomeworkTest extends AppTest {

    @Test
    public void teacherPublishesHomework() {
        // newTeacher marks the user as a teacher in the store before login, so the app opens as a
        // teacher and offers the publish button.
        String phone = newTeacher();
        MainActivity main = loginAs(phone, "secret1");
        main.findViewById(R.id.tv_publish_work).performClick();
        final TeacherPublishWorkActivity publish = next(main, TeacherPublishWorkActivity.class);
        // A voice homework is recorded first; the top bar's right button then publishes it and the
        // screen finishes.
        record((RecordButton) publish.findViewById(R.id.rb_start_record));
        publish.findViewById(R.id.hh_ll_top_more).performClick();
        waitFor("publish", new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        String list = http("GET", "/teacher/" + idOf(phone) + "/homework?page=1&size=15", null, null);
        // The greedy regex keeps the last "audio" value in the list JSON. With this teacher's
        // single homework that is its recording's URL.
        String audio = list.replaceAll(".*\"audio\":\"([^\"]*)\".*", "$1");
        // The fetched file must hold exactly the bytes that record wrote.
        assertEquals("#!AMR\n", fetch(audio));
    }

    @Test
    public void studentAnswersHomework() {
        String teacher = newTeacher();
        // The homework is uploaded directly, so it is the most recent one, and openNewestHomework
        // opens it from the first row.
        String homeworkId = publish(teacher);
        MainActivity main = newUserLoggedIn();
        final WjhAnswerActivity answer = openNewestHomework(main);
        record((RecordButton) answer.findViewById(R.id.record_wjh_answering));
        // The logged-in student's nickname, as the app stored it; the answer row is expected to
        // show it.
        final String me = nickname();
        waitFor("my answer in the newest answers", new Callable<Boolean>() {
            public Boolean call() {
                return shown(answer, R.id.lv_wjh_fa).contains(me);
            }
        });
        assertTrue(http("GET", "/homework/" + homeworkId + "/answer?page=1&size=15", null, null).contains(me));

        // The answer's own delete button takes it off the list shown.
        row((ListView) answer.findViewById(R.id.lv_wjh_fa), 0).findViewById(R.id.tv_del).performClick();
        // Deleting asks for confirmation, and the sure button of that dialog carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("my answer deleted", new Callable<Boolean>() {
            public Boolean call() {
                return !shown(answer, R.id.lv_wjh_fa).contains(me);
            }
        });
        // An empty JSON array means the server holds no answer to this homework any more.
        assertEquals("[]", http("GET", "/homework/" + homeworkId + "/answer?page=1&size=15", null, null));
    }

    @Test
    public void teacherCommentsAnswer() {
        String teacher = newTeacher();
        String homeworkId = publish(teacher);
        String student = newStudent();
        String answerId = answer(student, homeworkId);
        final MainActivity main = loginAs(teacher, "secret1");
        final String studentName = nicknameOf(student);
        // The list of answers awaiting a comment sits in a fragment, possibly nested; fragment
        // searches child managers too.
        final Fragment toComment = fragment(main.getSupportFragmentManager(), IndexTeacherStuNoCommListFragment.class);
        waitFor("the answer awaiting my comment", new Callable<Boolean>() {
            public Boolean call() {
                return shown(toComment.getView()).contains(studentName);
            }
        });
        // Recording on the first row's comment button sends a voice comment on that answer.
        record((RecordButton) row(list(toComment.getView()), 0).findViewById(R.id.rb_comm));
        // work_no_comm is the text the list shows when no answers are left to comment.
        final String none = main.getString(R.string.work_no_comm);
        waitFor("no answers left awaiting a comment", new Callable<Boolean>() {
            public Boolean call() {
                return texts(toComment.getView()).contains(none);
            }
        });
        // The teacher's list with is_comment=1 must include this answer, and its "replay" field
        // must hold an http URL.
        String commented = http("GET", "/teacher/answer?page=1&size=15&is_comment=1", tokenOf(teacher), null);
        assertTrue(commented.contains("\"id\":\"" + answerId + "\"") && commented.contains("\"replay\":\"http"));
    }

    @Test
    public void studentSeesCommentAndItsNotice() {
        String teacher = newTeacher();
        String student = newStudent();
        String answerId = answer(student, publish(teacher));
        // The comment is uploaded before the student logs in, so the homework tab has an unread
        // notice to badge.
        comment(teacher, student, answerId);
        MainActivity main = loginAs(student, "secret1");
        main.findViewById(R.id.rb_wjh_hms_homework).performClick();
        final View badge = main.findViewById(R.id.img_wjh_fhp_count);
        waitFor("the new-notice badge", new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.tv_informate).performClick();
        final Activity notices = next(main, IndexInformateListActivity.class);
        final String teacherName = nicknameOf(teacher);
        waitFor("the comment notice", new Callable<Boolean>() {
            public Boolean call() {
                // Listing 0 means the first list with an adapter anywhere in the notices window.
                return shown(notices, 0).contains(teacherName);
            }
        });
        // ShadowMediaPlayer needs media info for every source it is given. This supplies 3000 ms
        // of length and no preparation delay for any source.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // Tapping the notice's voice is expected to mark the notice read on the server; the next
        // wait polls for is_read "1".
        row(list(notices), 0).findViewById(R.id.ll_to_voice).findViewById(R.id.ll_voice_msg).performClick();
        final String token = tokenOf(student);
        waitFor("the notice marked read", new Callable<Boolean>() {
            public Boolean call() {
                return http("GET", "/homework/comment/notice?page=1&size=15", token, null).contains("\"is_read\":\"1\"");
            }
        });
        // Tapping the notice row opens the comments of the answer the notice is about.
        clickRow(list(notices), 0);
        final WjhCommentActivity comments = next(notices, WjhCommentActivity.class);
        waitFor("the teacher's comment", new Callable<Boolean>() {
            public Boolean call() {
                return shown(comments, R.id.lv_wjh_f_comment).contains(teacherName);
            }
        });
    }

    @Test
    public void starAndUnstarAnAnswer() {
        String student = newStudent();
        final String answerId = answer(student, publish(newTeacher()));
        MainActivity main = newUserLoggedIn();
        final String me = nickname();
        final WjhAnswerActivity page = openNewestHomework(main);
        final String author = nicknameOf(student);
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return shown(page, R.id.lv_wjh_fa).contains(author);
            }
        });
        // The agree view is kept from the laid-out row, so its count can be polled after each tap.
        final TextView agree = row((ListView) page.findViewById(R.id.lv_wjh_fa), 0).findViewById(R.id.tv_wjh_ia_agree);
        agree.performClick();
        waitFor("one star", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(agree.getText().toString());
            }
        });
        // A star is listed under the answer and is also sent to the answer's author as a star
        // notice.
        assertTrue(http("GET", "/answer/" + answerId + "/star?page=1&size=15", null, null).contains(me));
        assertTrue(http("GET", "/homework/star/notice?page=1&size=15", tokenOf(student), null).contains(me));
        agree.performClick();
        waitFor("no star", new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(agree.getText().toString());
            }
        });
        // Removing the star clears both lists, which the empty arrays show.
        assertEquals("[]", http("GET", "/answer/" + answerId + "/star?page=1&size=15", null, null));
        assertEquals("[]", http("GET", "/homework/star/notice?page=1&size=15", tokenOf(student), null));
    }

    @Test
    public void hotShowsTheMostStarredAnswerFirstAndNewestTheLatest() {
        String homeworkId = publish(newTeacher());
        String starred = newStudent();
        String starredAnswer = answer(starred, homeworkId);
        String latest = newStudent();
        answer(latest, homeworkId);
        // A third student stars the earlier answer directly. Hot order then puts that answer
        // first, while newest order puts the later answer first.
        http("POST", "/answer/" + starredAnswer + "/star", tokenOf(newStudent()), null);
        MainActivity main = newUserLoggedIn();
        final WjhAnswerActivity page = openNewestHomework(main);
        final ViewPager pager = page.findViewById(R.id.vp_wjh_answer);
        final String starredName = nicknameOf(starred);
        final String latestName = nicknameOf(latest);
        page.findViewById(R.id.rb_wjh_answer_hot).performClick();
        waitFor("the hot answers", new Callable<Boolean>() {
            public Boolean call() {
                return firstRowOfPage(pager).contains(starredName);
            }
        });
        page.findViewById(R.id.rb_wjh_answer_time).performClick();
        waitFor("the newest answers", new Callable<Boolean>() {
            public Boolean call() {
                return firstRowOfPage(pager).contains(latestName);
            }
        });
    }

    /** The texts of the first row of the list on the pager's current page. */
    static String firstRowOfPage(ViewPager pager) {
        // Reads the fragment the adapter gives for the current position. Before that fragment has
        // a view or a list, "" is returned so the caller's wait keeps polling.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ListView list = page.getView() == null ? null : list(page.getView());
        return list == null ? "" : texts(row(list, 0));
    }

    @Test
    public void studentCommentsOnAnAnswerAndDeletesTheComment() {
        String homeworkId = publish(newTeacher());
        String older = newStudent();
        String olderAnswer = answer(older, homeworkId);
        answer(newStudent(), homeworkId);
        MainActivity main = newUserLoggedIn();
        final String me = nickname();
        final WjhAnswerActivity page = openNewestHomework(main);
        final String olderName = nicknameOf(older);
        waitFor("the answers", new Callable<Boolean>() {
            public Boolean call() {
                return shown(page, R.id.lv_wjh_fa).contains(olderName);
            }
        });
        // Row 1 is the older answer, because the newest list puts the later answer first.
        clickRow((ListView) page.findViewById(R.id.lv_wjh_fa), 1);
        final WjhCommentActivity comments = next(page, WjhCommentActivity.class);
        record((RecordButton) comments.findViewById(R.id.record_wjh_comment_comment));
        // Fragment index 1 of the comment screen is taken as the students' comments, whose count
        // label is checked.
        final Fragment students = comments.getSupportFragmentManager().getFragments().get(1);
        final TextView count = (TextView) students.getView().findViewById(R.id.tv_wjh_fcp_who);
        // stu_comm_num is a format string filled with the count: 1 here, and 0 after the delete.
        final String one = String.format(comments.getString(R.string.stu_comm_num), 1);
        waitFor("my comment among the students' comments", new Callable<Boolean>() {
            public Boolean call() {
                return shown(students.getView()).contains(me) && count.getText().toString().equals(one);
            }
        });
        row(list(students.getView()), 0).findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        final String deleted = comments.getString(R.string.del_su);
        final String none = String.format(comments.getString(R.string.stu_comm_num), 0);
        waitFor("the comment deleted", new Callable<Boolean>() {
            public Boolean call() {
                // The delete counts as done only when the del_su toast shows and the label reads
                // the zero-comment text.
                return deleted.equals(ShadowToast.getTextOfLatestToast()) && count.getText().toString().equals(none);
            }
        });
        assertEquals("[]", http("GET", "/answer/" + olderAnswer + "/comment", null, null));
    }

    @Test
    public void commentsLoadOnePageAtATime() {
        String homeworkId = publish(newTeacher());
        String student = newStudent();
        String answerId = answer(student, homeworkId);
        // Fifteen comments are made, and the end of the test expects all of them in the first page
        // with nothing left for a second one.
        for (int i = 0; i < 15; i++) {
            comment(student, student, answerId);
        }
        final WjhAnswerActivity page = openNewestHomework(newUserLoggedIn());
        final String name = nicknameOf(student);
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return shown(page, R.id.lv_wjh_fa).contains(name);
            }
        });
        clickRow((ListView) page.findViewById(R.id.lv_wjh_fa), 0);
        WjhCommentActivity comments = next(page, WjhCommentActivity.class);
        Fragment students = comments.getSupportFragmentManager().getFragments().get(1);
        final WjhCommentFragment newest = (WjhCommentFragment) fragment(students.getChildFragmentManager(), WjhCommentFragment.class);
        waitFor("the first page", new Callable<Boolean>() {
            public Boolean call() {
                // The fragment's private list field is filled once the first page arrives, so it
                // is read by reflection.
                return ReflectionHelpers.getField(newest, "list") != null;
            }
        });
        ListView list = list(newest.getView());
        // Reports a scroll that shows every item, first 0 and visible count equal to the total,
        // and then an idle state. The fragment is expected to ask for the next page, which gives
        // the no-data toast.
        newest.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        newest.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        final String none = comments.getString(R.string.hh_no_data);
        waitFor("no second page", new Callable<Boolean>() {
            public Boolean call() {
                return none.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the empty second page, the list still holds exactly the first 15 comments.
        assertEquals(15, ReflectionHelpers.<List<?>>getField(newest, "list").size());
    }

    @Test
    public void studentDeletesAnAnswer() {
        String student = newStudent();
        String homeworkId = publish(newTeacher());
        answer(student, homeworkId);
        MainActivity main = loginAs(student, "secret1");
        main.findViewById(R.id.main_rb_user_center).performClick();
        // The user centre builds its views after its data loads, so tap waits until the entry is
        // shown.
        tap(main, R.id.tv_my_work);
        final StuMyWorkListActivity mine = next(main, StuMyWorkListActivity.class);
        waitFor("my answer", new Callable<Boolean>() {
            public Boolean call() {
                // The student answered one homework, so the list is ready when it holds exactly
                // one row.
                return mine.getPageDataList().size() == 1;
            }
        });
        // The row's second child holds its action menu. Child 0 of that menu is the delete action,
        // which asks for confirmation.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(mine.getPageListView(), 0)).getChildAt(1);
        menu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        waitFor("the answer deleted", new Callable<Boolean>() {
            public Boolean call() {
                return mine.getPageDataList().isEmpty();
            }
        });
        assertEquals("[]", http("GET", "/homework/" + homeworkId + "/answer?page=1&size=15", null, null));
    }

    @Test
    public void teacherDeletesAComment() {
        String teacher = newTeacher();
        String homeworkId = publish(teacher);
        String first = newStudent();
        String firstAnswer = answer(first, homeworkId);
        String second = newStudent();
        String secondAnswer = answer(second, homeworkId);
        comment(teacher, first, firstAnswer);
        // Two commented answers let the test show that deleting one comment leaves the other.
        comment(teacher, second, secondAnswer);
        MainActivity main = loginAs(teacher, "secret1");
        main.findViewById(R.id.main_rb_user_center).performClick();
        tap(main, R.id.tv_student_work);
        final TeacherStuWorkListActivity works = next(main, TeacherStuWorkListActivity.class);
        waitFor("my homework", new Callable<Boolean>() {
            public Boolean call() {
                return works.getPageDataList().size() == 1;
            }
        });
        clickRow(works.getPageListView(), 0);
        TeacherStuWorkCommListActivity answers = next(works, TeacherStuWorkCommListActivity.class);
        // Switches the answers screen to its commented tab before the fragment is looked up.
        answers.findViewById(R.id.rb_comm).performClick();
        final Fragment commented = fragment(answers.getSupportFragmentManager(), TeacherStuCommListFragment.class);
        final String firstName = nicknameOf(first);
        waitFor("the commented answers", new Callable<Boolean>() {
            public Boolean call() {
                return shown(commented.getView()).contains(firstName);
            }
        });
        // Newest first: the first student's answer is the second row. Its comment count opens
        // the answer's comments with that student as the answer's author.
        row(list(commented.getView()), 1).findViewById(R.id.tv_all_comm_num).performClick();
        WjhCommentActivity comments = next(answers, WjhCommentActivity.class);
        // The comments screen receives the answer as a serializable extra. Its author being the
        // first student confirms that row 1 is that answer.
        assertEquals(idOf(first), ((WjhAnswerModel) comments.getIntent().getSerializableExtra("answerModel")).getFrom().getUser_id());
        // A long press on the row's comment area opens a popup, and its first entry must read the
        // first del_comment_window string.
        row(list(commented.getView()), 1).findViewById(R.id.ll_already_comm).performLongClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(answers.getResources().getStringArray(R.array.del_comment_window)[0], ((TextView) popup.getChildAt(0)).getText().toString());
        popup.getChildAt(0).performClick();
        final String path = "/answer/" + firstAnswer + "/comment?is_teacher=1";
        waitFor("the comment deleted", new Callable<Boolean>() {
            public Boolean call() {
                // Done only when the server returns no teacher comment for the first answer and
                // the list no longer shows the first student.
                return http("GET", path, null, null).equals("[]") && !shown(commented.getView()).contains(firstName);
            }
        });
        // The second student's teacher comment is still there, so the delete touched one answer
        // only.
        assertTrue(http("GET", "/answer/" + secondAnswer + "/comment?is_teacher=1", null, null).contains("audio"));
    }

    // ---- helpers ----

    /** The student's home: the homework page, its newest list, the first (newest) homework. */
    static WjhAnswerActivity openNewestHomework(MainActivity main) {
        main.findViewById(R.id.rb_wjh_hms_homework).performClick();
        // The homework tab's parent fragment holds the lists as child fragments, and index 0 is
        // taken as the newest list.
        final Fragment newest = ((WjhFindHomeworkParentFragment) fragment(main.getSupportFragmentManager(),
                WjhFindHomeworkParentFragment.class)).getChildFragmentManager().getFragments().get(0);
        waitFor("the newest homework", new Callable<Boolean>() {
            public Boolean call() {
                // Both the fragment's view and a list with an adapter inside it must exist before
                // a row can be clicked.
                return newest.getView() != null && list(newest.getView()) != null;
            }
        });
        clickRow(list(newest.getView()), 0);
        // The answer screen is started from MainActivity, which hosts the fragment whose row was
        // clicked.
        return next(main, WjhAnswerActivity.class);
    }

    /** Taps a view once the screen shows it (a page builds its view when its data has loaded). */
    static void tap(final Activity a, final int id) {
        waitFor("the view to tap", new Callable<Boolean>() {
            public Boolean call() {
                View v = a.findViewById(id);
                // isShown also requires every ancestor to be visible, so a view that is built but
                // still hidden is not tapped yet.
                return v != null && v.isShown();
            }
        });
        a.findViewById(id).performClick();
    }

    /** The texts the first list with rows under a view shows, laid out first; "" while there is none. */
    static String shown(View root) {
        ListView list = list(root);
        if (list == null) {
            return "";
        }
        // row lays the list out so that its child views exist before texts reads them; the view it
        // returns is not needed here.
        row(list, 0);
        return texts(list);
    }

    /** The fragment of a class, searched through the child fragments too. */
    static Fragment fragment(FragmentManager manager, Class<?> cls) {
        for (Fragment f : manager.getFragments()) {
            // Searches depth first: each fragment is checked and then its children, before the
            // next sibling. null comes back when nothing matches.
            Fragment found = cls.isInstance(f) ? f : fragment(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first list view with rows on the screen, or null. */
    static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    static ListView list(View v) {
        // A ListView counts only once it has an adapter. One without an adapter is passed over and
        // the search goes on through later views.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            return (ListView) v;
        }
        // The loop condition ends at once for a view that is not a ViewGroup, and null is
        // returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String newStudent() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        return phone;
    }

    static String nicknameOf(String phone) {
        // Reads the nickname straight from the server's data store, not through the app.
        return (String) Store.findUser("phone", phone).get("nickname");
    }

    /** A student's spoken answer to a homework, as WjhAnswerActivity uploads it; returns its id. */
    static String answer(String studentPhone, String homeworkId) {
        // Names and values alternate in the field list. The lazy regex keeps the first all-digit
        // "id" in the reply, and if none matches the whole reply is returned unchanged.
        return upload("/answer", tokenOf(studentPhone), "to", "0", "parent_id", homeworkId, "is_teacher", "0", "level", "1",
                "audio_time", "2").replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
    }

    /** A voice comment on an answer, as the teacher's lists upload it; returns its id. */
    static String comment(String phone, String answerAuthorPhone, String answerId) {
        // is_teacher is copied from the commenter's stored record, so a teacher's and a student's
        // comment are sent differently. Level is 2 here, where answers send 1.
        return upload("/comment", tokenOf(phone), "to", idOf(answerAuthorPhone), "parent_id", answerId, "is_teacher",
                (String) Store.findUser("phone", phone).get("is_teacher"), "level", "2", "audio_time", "2")
                .replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
    }

    static String nickname() {
        return UserInfoUtils.getUserInfo(RuntimeEnvironment.getApplication(), "nickname");
    }

    /** Taps the data row at index (headers skipped), as the list view reports it. */
    static void clickRow(ListView list, int index) {
        // performItemClick takes the adapter position, so the header count is added to the data
        // index. With one header, data row 0 is position 1.
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
    }

    /** The texts the (first) list with this id (0: any list) shows, laid out first; "" while there is none. */
    static String shown(Activity a, int listId) {
        // listId 0 means the first list with an adapter anywhere in the window; otherwise the list
        // with that id.
        ListView list = listId == 0 ? list(a) : (ListView) a.findViewById(listId);
        if (list == null) {
            return "";
        }
        row(list, 0);
        return texts(list);
    }

    /** The shown view of a data row (the list is laid out first). */
    static View row(ListView list, int index) {
        // Measures and lays out at a fixed 1080 by 4000 pixels, so the list creates child views
        // for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child views exist only for rows that fit. With one header and the first visible position
        // at 0, data row 0 is child 1; a row past the laid-out ones gives null.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    /** Registers a user the server makes a teacher (applying to teach is the user centre's job). */
    static String newTeacher() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        Map<String, Object> u = Store.findUser("phone", phone);
        // Both values are set on the stored user before any login, so the first login already sees
        // a teacher.
        u.put("is_teacher", "1");
        u.put("last_ui", "1");
        return phone;
    }

    static String idOf(String phone) {
        return (String) Store.findUser("phone", phone).get("id");
    }

    static String tokenOf(String phone) {
        // The token comes from the store for the user's id, with no login through the app.
        return Store.token(idOf(phone));
    }

    /** Publishes a homework as the teacher would (a recording uploaded to POST /homework); returns its id. */
    static String publish(String teacherPhone) {
        // Besides the audio part, only audio_time is sent.
        return upload("/homework", tokenOf(teacherPhone), "audio_time", "3").replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
    }

    /** A multipart POST with an "audio" file part, as the app's uploads are made. */
    static String upload(String path, String token, String... fields) {
        try {
            // nanoTime gives each request a fresh boundary, which is unlikely to occur inside the
            // body.
            String b = "----hw" + System.nanoTime();
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "/v1" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + token);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            StringBuilder body = new StringBuilder();
            // Fields come in name and value pairs. An odd count fails at fields[k + 1], and the
            // catch below turns that into an AssertionError.
            for (int k = 0; k < fields.length; k += 2) {
                body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(fields[k])
                        .append("\"\r\n\r\n").append(fields[k + 1]).append("\r\n");
            }
            // The audio part always carries the same six bytes that record writes, under the file
            // name a.amr.
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"a.amr\"\r\n\r\n#!AMR\n\r\n--")
                    .append(b).append("--\r\n");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Error statuses are read from the error stream, so the server's reply is still
            // returned rather than thrown.
            InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
            // With \A as the delimiter, next() returns the whole stream; an empty body gives "".
            Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return sc.hasNext() ? sc.next() : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String fetch(String url) {
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies chunks of up to 1024 bytes until read stops returning data.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Holds the record button for a second, as a finger would; the device's recorder writes the file. */
    static void record(RecordButton button) {
        // The file name is read right after the press, because the test expects the press to set
        // it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String file = ReflectionHelpers.getField(button, "mFileName");
        try {
            // Writes the file that the device's recorder would have produced, so the later upload
            // has content.
            FileOutputStream out = new FileOutputStream(file);
            out.write("#!AMR\n".getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final long start = System.currentTimeMillis();
        // Waits until more than 1000 ms have passed between the press and the release.
        waitFor("a second of recording", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() - start > 1000;
            }
        });
        // The release ends the press; each test then waits for what its screen does with the
        // recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
