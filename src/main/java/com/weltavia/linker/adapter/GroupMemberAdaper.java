/*
 * Lays out group members as square avatars, sized so five fit across the screen, with an optional
 * role badge and a trailing add-member tile. The needType flag, fixed at construction, decides
 * whether each bind shows the badge. getView inflates item_group_member only for new rows and
 * stores the sized avatar and badge views in a tag holder. Then, per position, it picks the badge
 * and either the add icon or a loaded avatar.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.GroupMemberModel;

import java.util.List;

public class GroupMemberAdaper extends HHBaseAdapter<GroupMemberModel> {

    /**
     * Defaults to false, so the two-argument constructor hides every role badge.
     */
    private boolean needType = false;

    public GroupMemberAdaper(Context context, List<GroupMemberModel> list) {
        super(context, list);
    }

    public GroupMemberAdaper(Context context, List<GroupMemberModel> list, boolean needType) {
        super(context, list);
        this.needType = needType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_group_member, null);
            holder = new ViewHolder();
            holder.imageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.img_group_member);
            holder.layout = (FrameLayout) HHViewHelper.getViewByID(convertView, R.id.fl_group_member);
            holder.typeTextview = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_group_member_type);
            holder.imageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.img_group_member);
            // five avatars per row, minus 60dp of horizontal spacing
            int width = HHScreenUtils.getScreenWidth(getContext()) - HHDensityUtils.dip2px(getContext(), 60);
            // For example, a 1080px-wide screen where 60dp converts to 180px leaves 900px, giving
            // 180px by 180px avatars; the size is set once per inflated row and kept through
            // recycling.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width / 5, width / 5);
            holder.imageView.setLayoutParams(fl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may still carry the state of
        // an earlier item.
        if (needType) {
            holder.typeTextview.setVisibility(View.VISIBLE);
            // Type "1" gets the owner badge, "2" admin and "8" tourist; any other value, including
            // null, falls through to the ordinary-member badge.
            if ("1".equals(getList().get(position).getType())) {
                holder.typeTextview.setBackgroundResource(R.drawable.shape_group_ower_bg);
                holder.typeTextview.setText(R.string.group_member_owner);
            } else if ("2".equals(getList().get(position).getType())) {
                holder.typeTextview.setBackgroundResource(R.drawable.shape_group_admin_bg);
                holder.typeTextview.setText(R.string.group_member_admin);

            } else if ("8".equals(getList().get(position).getType())) {
                holder.typeTextview.setBackgroundResource(R.drawable.shape_group_tourist_bg);
                holder.typeTextview.setText(R.string.group_member_tourist);
            } else {
                holder.typeTextview.setBackgroundResource(R.drawable.shape_group_ordinary_bg);
                holder.typeTextview.setText(R.string.group_member_ordinary);
            }
        } else {
            holder.typeTextview.setVisibility(View.GONE);
        }
        // the last item with avatar "add" is the add-member button
        if (position == (getList().size() - 1) && "add".equals(getList().get(position).getAvatar())) {
            holder.typeTextview.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.mipmap.add);
            Log.i("cyb","添加");
        } else {
            // Every other item loads its avatar with default_head as the placeholder, which also
            // replaces the add icon on a recycled row.
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, getList().get(position).getAvatar(), holder.imageView);
        }
        return convertView;
    }

    private class ViewHolder {

        RoundedImageView imageView;
        FrameLayout      layout;
        TextView         typeTextview;
    }

}
