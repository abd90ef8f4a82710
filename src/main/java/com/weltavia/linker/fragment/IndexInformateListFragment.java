/*
 * Shows a paged list of notices, either praise notices or comment notices, chosen by the "mark"
 * fragment argument. HHBaseListViewFragement drives the paging: it asks getListDataInThread for
 * each page and wraps the rows with instanceAdapter. The same mark value picks both the endpoint
 * and the adapter's boolean flag, so the two stay in step. Tapping a data row turns the notice
 * into a WjhAnswerModel and opens WjhCommentActivity for the answer it refers to.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.frag.HHBaseListViewFragement;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.activity.WjhCommentActivity;
import com.weltavia.linker.adapter.IndexInformateListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.IndexInformateCommentListModel;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

public class IndexInformateListFragment extends HHBaseListViewFragement<IndexInformateCommentListModel> {

    private IndexInformateListAdapter adapter;
    /**
     * Replaced from the arguments in loadActivityInfo. If the argument is absent, Bundle.getString
     * yields null, and since every check is "1".equals(mark), a null mark takes the comment
     * branch.
     */
    private String mark = "0";

    @Override
    protected void loadActivityInfo() {
        getBaseTopLayout().removeAllViews();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        mark = getArguments().getString("mark");
    }

    @Override
    public void initValues() {
        super.initValues();
    }

    @Override
    protected List<IndexInformateCommentListModel> getListDataInThread(int pageIndex) {
        String result = null;
        // "1" marks the praise list, anything else the comment list
        if ("1".equals(mark)) {
            result = UserDataManager.getIndexInformatePraiseList(getPageContext(),
                    pageIndex);
        } else{
            result = UserDataManager.getIndexInformateCommList(getPageContext(),
                    pageIndex);
        }
        Log.i("chh", "result ==" + result);
        // Parses the response with "code" and "result" as the keys handed to HHModelUtils;
        // whatever list comes back becomes this page's rows.
        List<IndexInformateCommentListModel> list = HHModelUtils.getModelList("code", "result", IndexInformateCommentListModel.class, result);
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<IndexInformateCommentListModel> list) {
        // The flag is false for the praise list and true for the comment list.
        if ("1".equals(mark)) {
            adapter = new IndexInformateListAdapter(getPageContext(), list, false);
        } else {
            adapter = new IndexInformateListAdapter(getPageContext(), list, true);
        }
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Ignores taps on header and footer rows. Example: with one header and 15 rows, positions
        // 1 to 15 pass and map to posi 0 to 14, while position 0 (header) and position 16 (footer)
        // are ignored.
        if (position >= getPageListView().getHeaderViewsCount()
                && position <= getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount()) {
            int posi = position - getPageListView().getHeaderViewsCount();
            IndexInformateCommentListModel indexModel = getPageDataList().get(posi);
            WjhAnswerModel model = new WjhAnswerModel();
            WjhAnswerFromModel fromModel = new WjhAnswerFromModel();
            // The notice's own id only marks it read; the screen opens the answer it is about.
            model.setId(indexModel.getComment_id());
            model.setAudio(indexModel.getAudio());
            model.setAudio_time(indexModel.getAudio_time());
            model.setComment_num(indexModel.getComment_num());
            model.setStar_num(indexModel.getStar_num());
            model.setCreate_at(indexModel.getReplay_create_at());
            model.setTeacher_comment_num(indexModel.getTeacher_comment_num());
            model.setStudent_comment_num(indexModel.getStudent_comment_num());
            // The "from" part is filled with the signed-in user's stored nickname, avatar and id,
            // not with the notice sender's.
            fromModel.setNickname(UserInfoUtils.getUserInfo(getContext(), "nickname"));
            fromModel.setAvatar(UserInfoUtils.getUserInfo(getContext(), "avatar"));
            fromModel.setUser_id(UserInfoUtils.getUserInfo(getContext(), "id"));
            model.setFrom(fromModel);
            Intent intent = new Intent(getContext(), WjhCommentActivity.class);
            intent.putExtra("id", indexModel.getComment_id());
            intent.putExtra("isTeacher", UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"));
            intent.putExtra("answerModel", model);
            // posi is the row's index in the page data list, not its ListView position.
            intent.putExtra("posi", posi);
            getContext().startActivity(intent);
        }
    }
}
