/*
 * Shows each group in a list row as a circular avatar beside its name. getView inflates item_group
 * only when no row is recycled, caches the two child views in a holder stored as the row's tag,
 * and on every call refills them from the list entry at that position.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.SimpleGroupModel;

import java.util.List;

public class GroupAdapter extends HHBaseAdapter<SimpleGroupModel> {

    public GroupAdapter(Context context, List<SimpleGroupModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_group, null);
            holder.imageView = (CircleImageView) HHViewHelper.getViewByID(convertView, R.id.img_group_img);
            holder.textView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_group_name);
            // Recycled rows are recognised by this tag, and the else branch casts it back, so
            // every row inflated here must carry a holder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimpleGroupModel model = getList().get(position);
        // Runs on every bind, so a reused row never keeps the previous group's image;
        // group_default is passed first as the placeholder.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.mipmap.group_default, model.getAvatar(), holder.imageView);
        Log.i("cyb", " model.getName()==" + model.getName());
        Log.i("cyb", "SimpleGroupModel aavtar==" + model.getAvatar());
        holder.textView.setText(model.getName());
        return convertView;
    }

    private class ViewHolder {

        CircleImageView imageView;
        TextView        textView;
    }
}
