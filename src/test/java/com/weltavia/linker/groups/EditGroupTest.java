/*
 * Runs four edits in a fixed order from one owner's group page: the name in a dialog, the notice
 * and the introduction in editor screens, and the category from a list. After each edit it checks
 * the value the server holds and the CMD message queued for the member. One group and one page
 * serve every step, so each step starts from the state the one before it left. The introduction
 * and category steps share one group data screen. returnResult passes each editor's result to the
 * screen that opened it before that screen is checked.
 */
package com.weltavia.linker.groups;

import android.app.Dialog;
import android.widget.EditText;

import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.GroupDataActivity;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.GroupEditDataActivity;
import com.weltavia.linker.activity.GroupEditNoticeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner edits the group's name, notice, introduction and category; the members are told. */
public class EditGroupTest extends GroupTest {

    @Test
    public void editNameNoticeAndData() {
        User owner = newUser();
        User member = newUser();
        // The name carries the owner's id, so the keyword search inside groupPage matches this
        // group and not groups made by other tests.
        final String em = serverGroup(owner, "Before " + owner.id, 1).optString("em_id");
        addMember(owner, groupOnServer(em), member);
        final GroupDetailAdminActvity page = groupPage(loginAs(owner.phone, PWD), "Before " + owner.id, GroupDetailAdminActvity.class);

        shown(page, R.id.tv_geoup_detail_name).performClick();
        // The new name is typed into the dialog that the click opens, so the dialog is fetched as
        // the latest one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_edit_group_name)).setText("After " + owner.id);
        d.findViewById(R.id.tv_dialog_sure).performClick();
        // The server record is polled until it holds the new name. Only then is the member's
        // GROUP_NAME command checked against the same text.
        waitFor("the new name", new Callable<Boolean>() {
            public Boolean call() {
                return ("After " + owner.id).equals(groupOnServer(em).optString("name"));
            }
        });
        assertEquals("After " + owner.id, takeCmd(member, "GROUP_NAME").optJSONObject("attrs").optString("group_name"));

        shown(page, R.id.tv_group_notice).performClick();
        GroupEditNoticeActivity notice = next(page, GroupEditNoticeActivity.class);
        ((EditText) notice.findViewById(R.id.et_group_notice)).setText("Meet on Friday");
        more(notice).performClick();
        // The notice editor's result is handed to the group page first; only after that is the
        // page expected to show the new notice.
        returnResult(notice, page);
        assertTrue(texts(page).contains("Meet on Friday"));
        assertEquals("Meet on Friday", groupOnServer(em).optString("notice"));
        assertEquals("Meet on Friday", takeCmd(member, "GROUP_NOTICE").optJSONObject("attrs").optString("group_notice"));

        shown(page, R.id.tv_group_detail_data).performClick();
        final GroupDataActivity data = next(page, GroupDataActivity.class);
        shown(data, R.id.tv_group_data_introduce).performClick();
        // The introduction editor opens from the group data screen, not from the group page, so
        // its result goes back to that data screen.
        GroupEditDataActivity intro = next(data, GroupEditDataActivity.class);
        ((EditText) intro.findViewById(R.id.et_group_introduce)).setText("We talk");
        more(intro).performClick();
        returnResult(intro, data);
        assertEquals("We talk", groupOnServer(em).optString("description"));
        assertEquals("We talk", takeCmd(member, "GROUP_DESCRIPTION").optJSONObject("attrs").optString("group_description"));

        shown(data, R.id.tv_group_data_clazz).performClick();
        GroupClassListActivity classes = next(data, GroupClassListActivity.class);
        // waitForRows passes once at least two categories are loaded. This guarantees that row 1,
        // the second category, exists before it is tapped.
        waitForRows(classes, 2);
        // Tapping row 1 is expected to make the server store category "2" and the screen show
        // "Exams".
        clickRow(classes, 1);
        returnResult(classes, data);
        waitFor("the new category", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(groupOnServer(em).optString("category"));
            }
        });
        assertEquals("2", takeCmd(member, "GROUP_CATEGORY").optJSONObject("attrs").optString("group_category"));
        // The label on the data screen updates separately from the server, so it gets its own
        // wait.
        waitFor("the category shown", new Callable<Boolean>() {
            public Boolean call() {
                return texts(data).contains("Exams");
            }
        });
    }
}
