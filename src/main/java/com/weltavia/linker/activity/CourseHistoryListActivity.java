/*
 * Shows a paged list of past classes, 15 per page. It loads either the student or the teacher
 * history, depending on two values saved in user info. Tapping a row opens
 * LinkerUserDetailActivity for the teacher on that record, or for the user when no teacher id is
 * set.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CourseHistoryListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.CourseHistoryListModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

/**
 * 课程
 *
 */
public class CourseHistoryListActivity extends HHBaseListViewActivity<CourseHistoryListModel> {
    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.class_record);
    }

    @Override
    protected List<CourseHistoryListModel> getListDataInThread(int pageIndex) {
        String result = null;
        // Any value other than "1" goes straight to the student history. For "1", the "last_ui "
        // value decides: "0" loads the student history and anything else, including a missing
        // value, loads the teacher history.
        String type = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        if ("1".equals(type)) {
            String last_ui = UserInfoUtils.getUserInfo(getPageContext(), "last_ui ");
            //stu
            if ("0".equals(last_ui)) {
                // The page index is sent to the server as a string.
                result = UserDataManager.getStuCourseHistoryList(getPageContext(), pageIndex + "");
            } else {
                result = UserDataManager.getTeacherCourseHistoryList(getPageContext(), pageIndex + "");
            }
        } else {
            result = UserDataManager.getStuCourseHistoryList(getPageContext(), pageIndex + "");
        }

        // Reads the "result" list from the response using the "code" field.
        List<CourseHistoryListModel> list = HHModelUtils.getModelList("code", "result", CourseHistoryListModel.class, result);
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<CourseHistoryListModel> list) {
        CourseHistoryListAdapter adapter = new CourseHistoryListAdapter(getPageContext(), list);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows or on rows past the data, such as a footer, only finish the refresh.
        // With 1 header and 15 items, positions 1 to 15 are valid.
        if (position < getPageListView().getHeaderViewsCount() || position > getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount()) {
            getPageListView().onRefreshComplete();
        } else {
            int posi = position - getPageListView().getHeaderViewsCount();
            Intent intent = new Intent(getPageContext(), LinkerUserDetailActivity.class);
            CourseHistoryListModel courseHistoryListModel = getPageDataList().get(posi);
            // teacher_id wins when it is non-empty; a null or empty teacher_id falls back to
            // user_id.
            intent.putExtra("id", TextUtils.isEmpty(courseHistoryListModel.getTeacher_id()) ? courseHistoryListModel.getUser_id() : courseHistoryListModel.getTeacher_id());
            startActivity(intent);
        }
    }
}
