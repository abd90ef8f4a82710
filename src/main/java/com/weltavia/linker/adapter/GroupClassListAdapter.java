/*
 * Lists group classes as rows of a rounded icon and a name, reusing the item_answer_praise_list
 * layout. getView inflates that layout only for a new row, keeps the icon and name views in a
 * holder set as the row's tag, and rebinds both from the model at the given position on each call.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.GroupClassListModel;

import java.util.List;

public class GroupClassListAdapter extends HHBaseAdapter<GroupClassListModel> {

    public GroupClassListAdapter(Context context, List<GroupClassListModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_answer_praise_list, null);
            viewHolder.imageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupClassListModel model = getList().get(position);
        // The icon is reloaded on each bind, with default_img first as the placeholder, so a
        // recycled row never shows the previous class's picture.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_img, model.getIcon(), viewHolder.imageView,true);

        // The name is likewise set on every bind so recycled rows take the current model's text.
        viewHolder.nameTextView.setText(model.getName());
        return convertView;
    }

    private class ViewHolder {

        RoundedImageView imageView;
        TextView         nameTextView;
    }
}
