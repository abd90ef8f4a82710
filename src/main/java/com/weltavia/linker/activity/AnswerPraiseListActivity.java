/*
 * Shows the paged list of praises for one answer, whose id comes from the "id" intent extra. Each
 * page is fetched in a background thread through the list base class, and tapping a row opens that
 * user's profile in AnswerPraiseDetailActivity.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.AnswerPraiseListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.WjhAnswerStarModel;

import java.util.List;

public class AnswerPraiseListActivity extends HHBaseListViewActivity<WjhAnswerStarModel> {

	@Override
	protected void loadActivityInfo() {
		setPageTitle(R.string.praise_list);
	}

	@Override
	protected List<WjhAnswerStarModel> getListDataInThread(int newPageIndex) {
		String id = getIntent().getStringExtra("id");
		// The page index is sent as a decimal string together with the answer id; the "result"
		// array in the response becomes the list rows.
		String result = UserDataManager.getStuMyWorkAnswerPraiseList(getPageContext(), id, newPageIndex + "");
		List<WjhAnswerStarModel> list = HHModelUtils.getModelList("code", "result", WjhAnswerStarModel.class, result);
		return list;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<WjhAnswerStarModel> list) {
		return new AnswerPraiseListAdapter(getPageContext(), list);
	}

	@Override
	protected int getPageSize() {
		return 15;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps on header or footer rows. With one header and 15 items, positions 1 to 15
		// are accepted, and position 3 maps to data index 2.
		if(position>=getPageListView().getHeaderViewsCount()&&position<=getPageDataList().size()-1+getPageListView().getHeaderViewsCount()){
			int posi = position-getPageListView().getHeaderViewsCount();
			Intent intent = new Intent(getPageContext(), AnswerPraiseDetailActivity.class);
			intent.putExtra("id", getPageDataList().get(posi).getId());
			startActivity(intent);
		}
	}
}
