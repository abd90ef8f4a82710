/*
 * Lists group search results with each group's name and avatar, using the praise-list row layout
 * and a tagged ViewHolder for recycled rows.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.SimpleGroupModel;

import java.util.List;

/**
 * 搜索群组适配器
 */
public class WjhSearchGroupAdapter extends HHBaseAdapter<SimpleGroupModel> {
    public WjhSearchGroupAdapter(Context context, List<SimpleGroupModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up, while recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_answer_praise_list, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
            viewHolder.photoImageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SimpleGroupModel groupListModel = getList().get(position);

        // Logs a fixed message under the "wu" tag on every bind.
        Log.i("wu","zhixing");

        viewHolder.nameTextView.setText(groupListModel.getName());
        // Group avatars use default_img as their placeholder, unlike the people adapters, which
        // use default_head.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_img, groupListModel.getAvatar(), viewHolder.photoImageView);
        return convertView;
    }

    private class ViewHolder {
        TextView nameTextView;
        ImageView photoImageView;
    }

}
