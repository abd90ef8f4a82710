/*
 * Tests that drive the app's screens under Robolectric and check both the shown text and the user
 * records in Store, for collecting a teacher, paying for a lesson and the lesson history. Each
 * test makes fresh users with the helpers, logs the student in and walks from the main screen
 * through the user centre to a teacher's profile. The payment tests never run the call service:
 * they take the model from the intent the profile page started, set the money spent and the
 * duration, and start the end-of-lesson page themselves. The four helpers at the end change Store
 * records directly or send requests through http, and reach the profile through the
 * collected-teacher list.
 */
package com.weltavia.linker.homework;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.CourseHistoryListActivity;
import com.weltavia.linker.activity.HintTeachTimeActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.StuCollectTeacherListActivity;
import com.weltavia.linker.activity.WjhAnswerActivity;
import com.weltavia.linker.activity.WjhRechargeActivity;
import com.weltavia.linker.activity.WjhScoreActivity;
import com.weltavia.linker.activity.WjhTeacherDetailsActivity;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.service.VoiceCallSerVice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.Store;

import static com.weltavia.linker.homework.HomeworkTest.clickRow;
import static com.weltavia.linker.homework.HomeworkTest.idOf;
import static com.weltavia.linker.homework.HomeworkTest.newStudent;
import static com.weltavia.linker.homework.HomeworkTest.newTeacher;
import static com.weltavia.linker.homework.HomeworkTest.nicknameOf;
import static com.weltavia.linker.homework.HomeworkTest.openNewestHomework;
import static com.weltavia.linker.homework.HomeworkTest.publish;
import static com.weltavia.linker.homework.HomeworkTest.shown;
import static com.weltavia.linker.homework.HomeworkTest.tap;
import static com.weltavia.linker.homework.HomeworkTest.tokenOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teachers and lessons: collecting a teacher, paying for a lesson, the lesson history. */
public class LessonTest extends AppTest {

    @Test
    public void collectAndUncollectATeacher() {
        String teacher = newTeacher();
        publish(teacher);
        String student = newStudent();
        MainActivity main = loginAs(student, "secret1");
        final WjhAnswerActivity homework = openNewestHomework(main);
        // The result is checked on the button text, which must change to already_collect; the
        // server side is checked only after the uncollect.
        homework.findViewById(R.id.tv_wjh_answer_collect).performClick();
        final String collected = homework.getString(R.string.already_collect);
        waitFor("the teacher collected", new Callable<Boolean>() {
            public Boolean call() {
                return collected.equals(((TextView) homework.findViewById(R.id.tv_wjh_answer_collect)).getText().toString());
            }
        });
        // The user-centre tab must be selected before tv_collect_teacher is tapped on main, so
        // this order matters.
        homework.finish();
        main.findViewById(R.id.main_rb_user_center).performClick();
        tap(main, R.id.tv_collect_teacher);
        final WjhTeacherDetailsActivity details = openCollectedTeacher(main, teacher);
        waitFor("the collected state", new Callable<Boolean>() {
            public Boolean call() {
                shown(details, R.id.lv_td_comment);
                return collected.equals(((TextView) details.findViewById(R.id.tv_wjh_td_collect)).getText().toString());
            }
        });
        details.findViewById(R.id.tv_wjh_td_collect).performClick();
        final String notCollected = details.getString(R.string.not_collect);
        waitFor("the teacher uncollected", new Callable<Boolean>() {
            public Boolean call() {
                return notCollected.equals(((TextView) details.findViewById(R.id.tv_wjh_td_collect)).getText().toString());
            }
        });
        // An empty first page of favourites shows the uncollect reached the server, not just the
        // label.
        assertEquals("[]", http("GET", "/favorite-teacher?page=1&size=15", tokenOf(student), null));
    }

    @Test
    public void payForALessonWithEnoughBalance() {
        // With price 2 a minute and a balance of 10.00, one minute should leave the student 8.00
        // and give the teacher 2.00.
        String teacher = onlineTeacher("2");
        String student = studentWithBalance("10.00", teacher);
        MainActivity main = loginAs(student, "secret1");
        main.findViewById(R.id.main_rb_user_center).performClick();
        tap(main, R.id.tv_collect_teacher);
        WjhTeacherDetailsActivity details = openCollectedTeacher(main, teacher);
        callByVoice(details);
        // Only the intent is read; the service itself is never run in this test.
        Intent call = shadowOf(details).getNextStartedService();
        assertEquals(VoiceCallSerVice.class.getName(), call.getComponent().getClassName());
        // The call service ends a one-minute lesson with the rating page, as doAfterHangUp does.
        WjhTeacherDetailsModel model = (WjhTeacherDetailsModel) call.getSerializableExtra("model");
        // Sixty thousand milliseconds is one minute, so 2.0 is one minute at price 2.
        model.setExpenditure("2.0");
        model.setLast_time("60000");
        Intent end = new Intent(RuntimeEnvironment.getApplication(), WjhScoreActivity.class).putExtra("model", model);
        // setup runs the page's start-up, and the wait below shows that start-up is what charges
        // the student: 10.00 minus 2.0 gives 8.00.
        ActivityController<WjhScoreActivity> rating = Robolectric.buildActivity(WjhScoreActivity.class, end).setup();
        final String studentId = idOf(student);
        waitFor("the lesson paid", new Callable<Boolean>() {
            public Boolean call() {
                return "8.00".equals(Store.user(studentId).get("account"));
            }
        });
        // Turning the device builds the rating page again; the lesson is not charged twice.
        final WjhScoreActivity score = rating.recreate().get();
        assertEquals("2.00", Store.user(idOf(teacher)).get("account"));
        // The student's payment history must hold the lesson as a negative fee of 2.00.
        assertTrue(http("GET", "/payment/history?page=1&size=15", tokenOf(student), null).contains("\"total_fee\":\"-2.00\""));
        ((RatingBar) score.findViewById(R.id.rat_quality)).setRating(4);
        ((RatingBar) score.findViewById(R.id.rat_score)).setRating(5);
        // The stored score then matches the rat_score value 5, not the rat_quality value 4.
        score.findViewById(R.id.tv_sure).performClick();
        waitFor("the rating sent", new Callable<Boolean>() {
            public Boolean call() {
                return score.isFinishing();
            }
        });
        assertEquals("5.0", Store.user(idOf(teacher)).get("score"));
        // main is still alive under the finished pages, so its lesson-record button can be clicked
        // directly.
        main.findViewById(R.id.tv_stu_class_record).performClick();
        final CourseHistoryListActivity history = next(main, CourseHistoryListActivity.class);
        waitFor("the lesson in my history", new Callable<Boolean>() {
            public Boolean call() {
                // One row, showing 01:00, matches the 60000 milliseconds set on the model.
                return history.getPageDataList().size() == 1 && shown(history, 0).contains("01:00");
            }
        });
        // Rating and opening the history leave the balance where the charge put it.
        assertEquals("8.00", Store.user(studentId).get("account"));
    }

    @Test
    public void payForALessonWithTooLittleBalance() {
        String teacher = onlineTeacher("2");
        // At price 2, a balance of 3.00 covers one minute but not a second one begun.
        String student = studentWithBalance("3.00", teacher);
        MainActivity main = loginAs(student, "secret1");
        main.findViewById(R.id.main_rb_user_center).performClick();
        tap(main, R.id.tv_collect_teacher);
        WjhTeacherDetailsActivity details = openCollectedTeacher(main, teacher);
        callByVoice(details);
        Intent call = shadowOf(details).getNextStartedService();
        // The call service cuts the call when the balance no longer covers the minute begun, and
        // bills what is left with the hint page, as doAfterHangUp does.
        WjhTeacherDetailsModel model = (WjhTeacherDetailsModel) call.getSerializableExtra("model");
        // Expenditure 3.0 is the whole balance, and 61000 milliseconds is just over one minute.
        model.setExpenditure("3.0");
        model.setLast_time("61000");
        Intent end = new Intent(RuntimeEnvironment.getApplication(), HintTeachTimeActivity.class)
                .putExtra("msg", details.getString(R.string.account_not_enougth)).putExtra("model", model);
        // Building the hint page is what bills the rest here: the student drops from 3.00 to 0.00
        // and the teacher gets 3.00.
        HintTeachTimeActivity hint = Robolectric.buildActivity(HintTeachTimeActivity.class, end).setup().get();
        final String studentId = idOf(student);
        waitFor("the rest of the balance paid", new Callable<Boolean>() {
            public Boolean call() {
                return "0.00".equals(Store.user(studentId).get("account"));
            }
        });
        assertEquals("3.00", Store.user(idOf(teacher)).get("account"));
        hint.findViewById(R.id.tv_teach_time_sure).performClick();
        next(hint, WjhRechargeActivity.class);
        // A further charge of 2.0 sent directly with a zero balance is expected to answer with
        // code 301.
        assertTrue(http("POST", "/payment/course/cost", tokenOf(student),
                "{\"total_fee\":2.0,\"teacher_id\":" + idOf(teacher) + ",\"teaching_time\":60}").contains("\"code\":301"));
        details.finish();
        // main is still on the user centre, so no tab click is needed before the tap.
        tap(main, R.id.tv_collect_teacher);
        WjhTeacherDetailsActivity again = openCollectedTeacher(main, teacher);
        callByVoice(again);
        // With no balance, calling again starts no service and shows a dialog whose confirm button
        // leads to recharging.
        assertNull(shadowOf(again).getNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        next(again, WjhRechargeActivity.class);
    }

    // ---- helpers ----

    /** A teacher who is online and asks the given price a minute. */
    static String onlineTeacher(String price) {
        String phone = newTeacher();
        Map<String, Object> u = Store.findUser("phone", phone);
        // The profile map replaces any profile the user had, not merged into it, and the price
        // stays a string.
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        profile.put("price", price);
        u.put("profile", profile);
        u.put("is_online", "1");
        return phone;
    }

    /** A student with this balance who has collected the teacher. */
    static String studentWithBalance(String balance, String teacherPhone) {
        String phone = newStudent();
        Store.findUser("phone", phone).put("account", balance);
        // The response is ignored; openCollectedTeacher's wait for exactly one row checks that the
        // favourite was stored.
        http("POST", "/favorite-teacher", tokenOf(phone), "{\"teacher_id\":" + idOf(teacherPhone) + "}");
        return phone;
    }

    /** "My teachers" (opened from the user centre) and the teacher's profile from there. */
    static WjhTeacherDetailsActivity openCollectedTeacher(MainActivity main, String teacherPhone) {
        // next is given main because the tap on tv_collect_teacher was made there.
        final StuCollectTeacherListActivity mine = next(main, StuCollectTeacherListActivity.class);
        waitFor("my teachers", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row is required, so row 0 is the teacher; a student with two
                // collected teachers would never pass this wait.
                return mine.getPageDataList().size() == 1;
            }
        });
        clickRow(mine.getPageListView(), 0);
        final WjhTeacherDetailsActivity details = next(mine, WjhTeacherDetailsActivity.class);
        final String name = nicknameOf(teacherPhone);
        waitFor("the teacher's profile", new Callable<Boolean>() {
            public Boolean call() {
                // The teacher's nickname in the comment list's text shows the profile has loaded.
                return shown(details, R.id.lv_td_comment).contains(name);
            }
        });
        return details;
    }

    /** "Start the lesson", then the voice call in the popup. */
    static void callByVoice(WjhTeacherDetailsActivity details) {
        details.findViewById(R.id.tv_wjh_td_call_status).performClick();
        // The click opens a popup, and the newest popup in the app is taken as the one just shown.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 is taken as the voice choice; changing the popup's layout order would click
        // another option.
        View voice = popup.getChildAt(1);
        voice.performClick();
    }
}
