/*
 * Adapts share-platform entries to rows. Each row is inflated from hh_item_share once and then
 * reused, with its text and top icon reset for the current entry.
 */
package com.weltavia.baseui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.linker.R;

import java.util.List;

/**
 * The platforms of the share window: each shows its icon above its name.
 */
public class HHShareExAdapter extends HHBaseAdapter<HHShareItemInfo> {

    public HHShareExAdapter(Context context, List<HHShareItemInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.hh_item_share, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.hh_tv_share_name);
        HHShareItemInfo info = getItem(position);
        textView.setText(info.getNameRes());
        // The arguments are left, top, right and bottom resource ids; 0 means no drawable, so only
        // the icon above the name shows.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, info.getIconRes(), 0, 0);
        return convertView;
    }
}
