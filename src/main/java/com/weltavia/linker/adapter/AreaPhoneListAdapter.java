/*
 * Adapter for an alphabetically indexed list such as area codes. Layout and view ids are resolved
 * by name at runtime. The first position of each index letter is recorded once, so getSelectItem
 * can jump to a letter. A letter header and a divider are shown only on the first row of each
 * group. This assumes the list is sorted so that equal indexes sit next to each other.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHSystemUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.imp.Indexables;

import java.util.HashMap;
import java.util.List;

public class AreaPhoneListAdapter extends HHBaseAdapter<Indexables> {

    private int layoutID = 0;

    private int textID = 0;

    private int indexID = 0;

    private int otherID = 0;


    private HashMap<String, Integer> map = new HashMap<>();

    public AreaPhoneListAdapter(Context context, List<Indexables> lists) {
        super(context, lists);
        init();
    }

    private void init() {
        // The layout and ids are looked up by resource name rather than through R.
        layoutID = HHSystemUtils.getResourceID(getContext(), "item_index", "layout");
        textID = HHSystemUtils.getResourceID(getContext(), "tv_index_name", "id");
        indexID = HHSystemUtils.getResourceID(getContext(), "tv_index_letter", "id");
        otherID = HHSystemUtils.getResourceID(getContext(), "tv_index_other", "id");
        // The letter-to-position map is built only once here; items added to the list later are
        // not indexed.
        for (int i = 0; i < getList().size(); i++) {
            Indexables index = getList().get(i);
            // Keeps the first occurrence only, so indexes A, A, B give A to 0 and B to 2.
            if (!map.containsKey(index.getIndex())) {
                map.put(index.getIndex(), i);
            }
        }


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are always inflated anew; recycled views are not reused
        if (true) {
            holder = new ViewHolder();

            convertView = View.inflate(getContext(), layoutID,
                    null);
            holder.indexNameTextView = (TextView) convertView
                    .findViewById(textID);
            holder.indexTextView = (TextView) convertView
                    .findViewById(indexID);
            holder.otherTextView = (TextView) convertView
                    .findViewById(otherID);
            holder.lineView = HHViewHelper.getViewByID(convertView, R.id.tv_line);
            // The extra text view is hidden on every row.
            holder.otherTextView.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The letter is always set, even when the header is hidden for this row.
        holder.indexTextView.setText(getList().get(position).getIndex());
        if (isShowNextType(position)) {
            holder.indexTextView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.indexTextView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
        holder.indexNameTextView.setText(getList().get(position).getIndexName());
        return convertView;
    }

    /**
     * Compares each row with the previous one; for indexes A, A, B this gives true, false, true,
     * and position 0 always starts a group.
     */
    protected boolean isShowNextType(int position) {
        if (position != 0) {
            String text = getList().get(position).getIndex();
            String lastText = getList().get(position - 1).getIndex();
            return !text.equals(lastText);
        }
        return true;
    }

    /**
     * Returns the first position of the given index letter, or -1 when the letter is not in the
     * list.
     */
    public int getSelectItem(String name) {
        if (map.containsKey(name)) {
            int posi = map.get(name);
            if (posi >= 0 && posi <= getList().size()) {
                return map.get(name);
            }
        }
        return -1;
    }

    private class ViewHolder {
        TextView indexNameTextView;
        TextView indexTextView;
        TextView otherTextView;
        View lineView;
    }
}
