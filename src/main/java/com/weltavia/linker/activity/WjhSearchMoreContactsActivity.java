/*
 * Lists every contact passed in the list intent extra by the search page's more-contacts link, and
 * opens the user detail page for a tapped contact.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchContactAdapter;
import com.weltavia.linker.model.ContactListModel;

import java.util.List;

/**
 * 
 * @ClassName: WjhSearchMoreContactsActivity
 * @Description: 更多联系人
 */
public class WjhSearchMoreContactsActivity extends HHBaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private WjhSearchContactAdapter adapter;
	private List<ContactListModel> list;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.wjh_common_listview, null);
		listView = (ListView) getViewByID(view, R.id.lv_wjh_cl);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.more_contacts);
		// Unchecked cast of the serialized extra; a missing or empty list returns early and leaves
		// the list view without an adapter.
		list = (List<ContactListModel>) getIntent().getSerializableExtra("list");
		if(list==null||list.size()==0){
			return;
		}
		// This adapter is built without a keyword, unlike the one on the search page.
		adapter = new WjhSearchContactAdapter(getPageContext(), list);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getPageContext(),
				LinkerUserDetailActivity.class);
		// Sends the contact's friend id under id, the same extra the search page uses for its
		// contact rows.
		intent.putExtra("id", list.get(position).getFriend_id());
		startActivity(intent);
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}


}
