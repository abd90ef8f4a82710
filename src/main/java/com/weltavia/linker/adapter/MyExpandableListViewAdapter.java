/*
 * Feeds a two-level contact list. Each ContactsGroupModel is a header whose title is picked from
 * two fixed strings by its type, and its contact list supplies the child rows. Headers show an
 * arrow that follows the expanded state. Children show the contact's mark when set, otherwise the
 * friend nickname, next to the friend avatar. Both levels reuse recycled views through a holder
 * kept in the view tag.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ContactsGroupModel;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ContactsGroupModel> groupList;
    /**
     * Holds the two header titles, teacher at index 0 and classmate at index 1, indexed by the
     * group's type.
     */
    private String[] group;

    public MyExpandableListViewAdapter(Context context,
                                       List<ContactsGroupModel> goodList) {
        this.context = context;
        groupList = goodList;
        group = new String[]{context.getString(R.string.contact_my_teacher),
                context.getString(R.string.my_class_mate)};
    }

    @Override
    public int getGroupCount() {
        // Counts come straight from the lists, so each group's contact list must be non-null or
        // getChildrenCount throws.
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getContactList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getContactList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions even though hasStableIds reports true.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its child position, so the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact_group_list, null);
            groupHolder = new GroupHolder();
            groupHolder.nameGroupTextView = (TextView) convertView.findViewById(R.id.tv_group_name);
            groupHolder.changImageView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // The type is turned into an int with 0 as the fallback argument; type "1" picks the
        // classmate title. A result outside 0 to 1 would throw ArrayIndexOutOfBoundsException.
        groupHolder.nameGroupTextView.setText(group[WjhTypeChangeUtils.getInt(groupList.get(groupPosition).getType(), 0)]);
        // The arrow background is set on every bind because a recycled header keeps the previous
        // icon.
        if (isExpanded) {
            groupHolder.changImageView.setBackgroundResource(R.mipmap.arrow_b);
        } else {
            groupHolder.changImageView.setBackgroundResource(R.mipmap.arrow_r);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        if (convertView == null) {
            // Child rows use the item_answer_praise_list layout.
            convertView = View.inflate(context, R.layout.item_answer_praise_list, null);
            itemHolder = new ItemHolder();
            itemHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_nick_name);
            itemHolder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_photo);
            itemHolder.lineTextView = (TextView) convertView.findViewById(R.id.tv_line);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        String mark = groupList.get(groupPosition).getContactList().get(childPosition).getMark();
        Log.i("cyb", "groupList mark==" + mark);
        // TextUtils.isEmpty treats a null mark and an empty mark alike, so either one falls back
        // to the friend nickname.
        if (TextUtils.isEmpty(mark)) {
            itemHolder.nameTextView.setText(groupList.get(groupPosition).getContactList().get(childPosition).getFriend_nickname());
        } else {
            itemHolder.nameTextView.setText(mark);
        }

        if (TextUtils.isEmpty(groupList.get(groupPosition).getContactList().get(childPosition).getMark())) {
            itemHolder.nameTextView.setText(groupList.get(groupPosition).getContactList().get(childPosition).getFriend_nickname());
        } else {
            itemHolder.nameTextView.setText(groupList.get(groupPosition).getContactList().get(childPosition).getMark());
        }

        String imgPath = groupList.get(groupPosition).getContactList().get(childPosition).getFriend_avatar();
        Log.i("cyb", "omgPath==" + imgPath);
        // The friend avatar loads with default_head as the placeholder while the image is fetched.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, imgPath, itemHolder.photoImageView);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks to its click listener.
        return true;
    }

    private class ItemHolder {
        TextView nameTextView;
        ImageView photoImageView;
        TextView lineTextView;
    }

    private class GroupHolder {
        TextView nameGroupTextView;
        ImageView changImageView;
    }
}
