/*
 * Shows article search results as a single title line per row, reusing recycled rows through a
 * tagged ViewHolder.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.model.WjhSearchArticleListModel;

import java.util.List;

public class WjhSearchArticleAdapter extends HHBaseAdapter<WjhSearchArticleListModel> {
    public WjhSearchArticleAdapter(Context context, List<WjhSearchArticleListModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the view lookup happen only for a new row, while recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_search_article, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_isa);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhSearchArticleListModel wjhSearchArticleListModel = getList().get(position);
        // Writes each title to the log under the "wu" tag every time a row is bound, including
        // rebinds while scrolling.
        Log.i("wu","title =="+wjhSearchArticleListModel.getTitle());
        viewHolder.titleTextView.setText(wjhSearchArticleListModel.getTitle());
        return convertView;
    }

    private class ViewHolder {
        TextView titleTextView;
    }

}
