/*
 * Lists every group chat passed in the list intent extra by the search page's more-group-chats
 * link, and opens the group chat for a tapped row.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchGroupAdapter;
import com.weltavia.linker.model.SimpleGroupModel;

import java.util.List;

/**
 * 
 * @ClassName: WjhSearchMoreGroupChatActivity
 * @Description: 更多群聊
 */
public class WjhSearchMoreGroupChatActivity extends HHBaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private WjhSearchGroupAdapter adapter;
	private List<SimpleGroupModel> list;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.wjh_common_listview, null);
		listView = (ListView) getViewByID(view, R.id.lv_wjh_cl);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.more_group_chat);
		// Unchecked cast of the serialized extra; a missing or empty list returns early, so the
		// list view stays empty with no adapter.
		list = (List<SimpleGroupModel>) getIntent().getSerializableExtra("list");
		if(list==null||list.size()==0){
			return;
		}
		adapter = new WjhSearchGroupAdapter(getPageContext(), list);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getPageContext(),
				ChatActivity.class);
		// chatType 2 with the group's em id as userId matches the extras the search page sends for
		// its own group rows.
		intent.putExtra("chatType", 2);
		intent.putExtra("userId", list.get(position).getEm_id());
		startActivity(intent);
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}


}
