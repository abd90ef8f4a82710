/*
 * Builds a one-screen list whose rows come from a serialized list of WjhTiXianAccountModel in the
 * launching Intent, drawn through WjhAddAccountAdapter. A tap records the row index in
 * clickPosition and sends that row's model to WjhBindAccountActivity under the key "model" with
 * request code 0. When that screen returns RESULT_OK with data, its model is written back into the
 * same index of list and the adapter is told to redraw. The list field is shared by the adapter
 * and the result handler, so it is edited in place rather than replaced.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhAddAccountAdapter;
import com.weltavia.linker.model.WjhTiXianAccountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every withdrawal platform (extra "list") with its binding state. Tapping one opens
 * WjhBindAccountActivity to bind it or cancel its binding; the returned model replaces the row.
 */
public class WjhAddAccountActivity extends HHBaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Backing rows indexed by ListView position; non-null once initValues has run.
     */
    private List<WjhTiXianAccountModel> list;
    private WjhAddAccountAdapter adapter;
    /**
     * Row index of the last tap, read back in onActivityResult to pick which entry to replace; 0
     * until the first tap.
     */
    private int clickPosition;

    @Override
    public View initView() {
        // Created in code with no layout file; initValues and initListeners both use this field,
        // so this method must run before them.
        listView = new ListView(getPageContext());
        return listView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initValues() {
        setPageTitle(R.string.views_add_account);
        // Only the List type is checked by this cast at runtime; each element is cast when it is
        // read.
        list = (List<WjhTiXianAccountModel>) getIntent().getSerializableExtra("list");
        // The account list is null when it failed to load.
        if (list == null) {
            // Keeps list non-null so the adapter, onItemClick and onActivityResult can use it
            // without further checks.
            list = new ArrayList<>();
        }
        adapter = new WjhAddAccountAdapter(getPageContext(), list);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved before launching so the result can be matched to this row; a second tap before a
        // result arrives overwrites it.
        clickPosition = position;
        Intent intent = new Intent(getPageContext(), WjhBindAccountActivity.class);
        intent.putExtra("model", list.get(position));
        // The request code is not checked on return, so any RESULT_OK result with data replaces
        // the row at clickPosition.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return or one without data leaves the row unchanged.
        if (resultCode == RESULT_OK && data != null) {
            // If the returned Intent has no "model" extra, null is stored in that row.
            list.set(clickPosition, (WjhTiXianAccountModel) data.getSerializableExtra("model"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }
}
