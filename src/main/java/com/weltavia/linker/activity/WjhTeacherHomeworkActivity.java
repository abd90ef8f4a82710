/*
 * Shows a paged list of one teacher's homework items, titled with the teacher name from the
 * intent. The base list activity calls getListDataInThread for each page off the UI thread, wraps
 * the results through instanceAdapter, and pages by getPageSize. Tapping an item combines it with
 * the teacher details passed in as "model" and opens WjhAnswerActivity.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhTeacherHomeworkAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.TeacherStuWorkListModel;
import com.weltavia.linker.model.WjhFindHomeworkModel;
import com.weltavia.linker.model.WjhFromModel;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.utils.MediaPlayerUtils;

import java.util.List;

public class WjhTeacherHomeworkActivity extends HHBaseListViewActivity<TeacherStuWorkListModel> {
    /**
     * Teacher details from the launching intent; onItemClick copies their fields into the
     * WjhFromModel sent with each item.
     */
    private WjhTeacherDetailsModel model;

    @Override
    protected void loadActivityInfo() {
        String teacherName = getIntent().getStringExtra("teacherName");
        model = (WjhTeacherDetailsModel) getIntent().getSerializableExtra("model");
        setPageTitle(String.format(getString(R.string.homework_format), teacherName));
    }

    @Override
    public void initValues() {
        super.initValues();
        getPageListView().setDivider(null);
        getPageListView().setDividerHeight(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice still playing through the shared MediaPlayerUtils instance once this
        // screen is destroyed.
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    protected List<TeacherStuWorkListModel> getListDataInThread(int pageIndex) {
        String id = getIntent().getStringExtra("teacherId");
        // The page index is sent as a string, and the list is read from the response's code and
        // result fields through HHModelUtils.
        String result = UserDataManager.getTeacherStuWorkList(getPageContext(), id, pageIndex + "");
        List<TeacherStuWorkListModel> homeworkList =
                HHModelUtils.getModelList("code", "result",
                        TeacherStuWorkListModel.class, result);
        return homeworkList;

    }

    @Override
    protected BaseAdapter instanceAdapter(List<TeacherStuWorkListModel> list) {
        return new WjhTeacherHomeworkAdapter(getPageContext(), list);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions below the header count are header rows, so a tap there only ends the refresh
        // state.
        if (position < getPageListView().getHeaderViewsCount()) {
            getPageListView().onRefreshComplete();
        } else if (position <= getPageDataList().size() + getPageListView().getHeaderViewsCount() - 1) {
            Intent intent = new Intent();
            // The local model is the tapped homework item, while this.model is the teacher, so the
            // two models below are built from different sources.
            TeacherStuWorkListModel model = getPageDataList().get(position - getPageListView().getHeaderViewsCount());
            intent.setClass(getPageContext(), WjhAnswerActivity.class);
            WjhFromModel fromModel = new WjhFromModel(this.model.getId(), this.model.getNickname(), this.model.getAvatar(), this.model.getCountry(), this.model.getPronunciation(), this.model.getTeaching_time(), this.model.getType(), this.model.getOnline(), this.model.getPrice(), this.model.getScore(), this.model.getTags(), this.model.getIs_favorite());
            WjhFindHomeworkModel homeworkModel = new WjhFindHomeworkModel(model.getId(), model.getTitle(), model.getAudio(), model.getType(), model.getComment_num(), model.getCreate_at(), model.getAudio_time(), fromModel);
            intent.putExtra("model", homeworkModel);
            // posi is the item's index in the data list, not the raw list view position.
            intent.putExtra("posi", position - getPageListView().getHeaderViewsCount());
            startActivity(intent);
        }

    }
}
