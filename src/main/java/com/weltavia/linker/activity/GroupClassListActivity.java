/*
 * Lists the group categories returned by the server in one request. Tapping a category either
 * returns its id and name to the caller, when the screen was opened with "forResult" set to true,
 * or opens GroupCreateInfoActivity with the same two extras.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GroupClassListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.GroupClassListModel;

import java.util.List;

/**
 * 群分类列表
 *
 */
public class GroupClassListActivity extends HHBaseListViewActivity<GroupClassListModel> implements AdapterView.OnItemClickListener {
    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.group_class);
    }

    @Override
    protected List<GroupClassListModel> getListDataInThread(int pageIndex) {
        // pageIndex is not used, so every load requests the same full list.
        String result = UserDataManager.getGroupClassList(getPageContext());
        List<GroupClassListModel> list = HHModelUtils.getModelList("code", "result", GroupClassListModel.class, result);
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<GroupClassListModel> list) {
        GroupClassListAdapter adapter = new GroupClassListAdapter(getPageContext(), list);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows or on rows past the data do nothing. With 1 header and 3 categories,
        // only positions 1 to 3 are handled.
        if (position < getPageListView().getHeaderViewsCount() || position > getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount()) {
            return;
        }
        int posi = position - getPageListView().getHeaderViewsCount();
        Intent intent = new Intent();
        // Both outcomes carry the same "category" and "category_name" extras, so the caller and
        // GroupCreateInfoActivity read the same keys.
        intent.putExtra("category", getPageDataList().get(posi).getId());
        intent.putExtra("category_name", getPageDataList().get(posi).getName());
        // As a picker, the screen returns RESULT_OK with the category and closes; otherwise it
        // moves on to group creation and stays on the back stack.
        if (getIntent().getBooleanExtra("forResult", false)) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            intent.setClass(getPageContext(), GroupCreateInfoActivity.class);
            startActivity(intent);
        }
    }
}
