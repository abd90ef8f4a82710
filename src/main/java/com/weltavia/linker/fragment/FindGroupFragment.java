/*
 * Lists group classes and leads to group search from them. initValues hides the top bar and calls
 * getClazz, which fetches and parses the class list on a worker thread. The worker then posts
 * GET_GROUP_CLAZZ, and processHandlerMsg binds the list to the ListView. Tapping a row opens
 * WjhFindGroupResultActivity with that class's id, and the keyword row opens the person and
 * classroom search.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhFindGroupResultActivity;
import com.weltavia.linker.activity.WjhSearchPersonAndClassroomActivity;
import com.weltavia.linker.adapter.GroupClassListAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.GroupClassListModel;

import java.util.List;

/**
 * 查找群
 * 
 * 
 */
public class FindGroupFragment extends HHBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Posted by the worker in getClazz once list has been assigned.
	 */
	private static final int GET_GROUP_CLAZZ = 0;

	private LinearLayout searchByKeyWordsLayout;

	private ListView listView;

	/**
	 * Written by the worker thread, then read by processHandlerMsg and onItemClick.
	 */
	private List<GroupClassListModel> list;

	private GroupClassListAdapter adapter;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.fragment_find_group, null);
		searchByKeyWordsLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_find_by_keywords);
		listView = (ListView) HHViewHelper.getViewByID(view, R.id.lv_find_group_clazz);
		return view;
	}

	@Override
	public void initValues() {
		getBaseTopLayout().setVisibility(View.GONE);
		getClazz();
	}

	@Override
	public void initListeners() {

		searchByKeyWordsLayout.setOnClickListener(this);

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.ll_find_by_keywords:// 关键字搜索
			startActivity(new Intent(getPageContext(), WjhSearchPersonAndClassroomActivity.class));
			break;
		}
	}

	/**
	 * 获取班级列表
	 */
	private void getClazz() {
		// The fetch runs off the calling thread. The response is parsed with "code" and "result"
		// as keys; a failed parse leaves list as whatever getModelList returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = UserDataManager.getGroupClassList(getPageContext());
				list = HHModelUtils.getModelList("code", "result", GroupClassListModel.class, content);
				sendHandlerMessage(GET_GROUP_CLAZZ);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case GET_GROUP_CLAZZ:
			// A null or empty result sets no adapter, so the list stays blank and has no rows to
			// tap.
			if (list != null && list.size() != 0) {
				adapter = new GroupClassListAdapter(getPageContext(), list);
				listView.setAdapter(adapter);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		Intent intent = new Intent(getPageContext(), WjhFindGroupResultActivity.class);
		// paramInt indexes list directly because the adapter was built from this same list and
		// this fragment adds no header rows.
		intent.putExtra("id", list.get(paramInt).getId());
		startActivity(intent);
	}
}
