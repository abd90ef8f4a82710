/*
 * Adapter for choosing contacts to add to a group. Contacts whose ids were passed in as existing
 * members show a grey ticked box and cannot be clicked. Every other row flips its model's is_add
 * flag between "1" and "0" when clicked. count and clickedModels together keep track of the rows
 * ticked by clicks in this list. A row already marked "1" when it arrives can be unticked without
 * lowering count.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加群组成员的联系人的展示
 */

public class AddMemberToGroupAdapter extends HHBaseAdapter<ContactListModel> {

    /**
     * Existing member ids, keyed by their int value; the value is the raw id string, so "42" is
     * stored under key 42.
     */
    private SparseArray<String> groupMemberList = new SparseArray<>();
    /**
     * Number of rows currently ticked through clicks here; read through getCheckCount.
     */
    private int count = 0;
    /**
     * Items whose selection was made by clicking a row here and is counted in count.
     */
    private Set<ContactListModel> clickedModels = new HashSet<>();

    public AddMemberToGroupAdapter(Context context, List<ContactListModel> model, List<String> groupMemberlist) {
        super(context, model);
        // A null or empty member list leaves the map empty, so every contact row can be selected.
        if (groupMemberlist != null && groupMemberlist.size() != 0) {
            for (String groupmember : groupMemberlist) {
                Log.i("chenyuan","群组成员的id是==="+  groupmember);
                groupMemberList.put(WjhTypeChangeUtils.getInt(groupmember,0),groupmember);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_add_friend_to_group, null);
            holder = new ViewHolder();
            holder.layout = HHViewHelper.getViewByID(convertView, R.id.ll_add_friend_to_grouop);
            holder.stateTextView = HHViewHelper.getViewByID(convertView, R.id.tv_add_to_join_group_state);
            holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_add_to_join_group);
            holder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_add_to_join_group);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactListModel model = getList().get(position);
        if (TextUtils.isEmpty(model.getMark())) {
            holder.nameTextView.setText(model.getFriend_nickname());
        } else {
            holder.nameTextView.setText(model.getMark());
        }

        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                .loadImage(R.drawable.default_head, model.getFriend_avatar(), holder.imageView);
        // A fresh listener per bind ties the click to this position even when the row view is
        // recycled.
        OnSingleClickListener singleClick = new OnSingleClickListener(position, holder.stateTextView);
        // friend_id must be a decimal integer string, since Integer.valueOf is applied to it
        // directly.
        if (groupMemberList.get(Integer.valueOf(model.getFriend_id()))!=null) {
            Log.i("cyb","设置的是选中的状态");
            holder.stateTextView.setBackgroundResource(R.mipmap.em_dx_checkbox_gray_on);
            // The listener is cleared and the row disabled, because a recycled view may still
            // carry the listener from a selectable row.
            holder.layout.setOnClickListener(null);
            holder.layout.setEnabled(false);
        } else {
            // Re-enabled because this view may have been disabled while showing an existing
            // member.
            holder.layout.setEnabled(true);
            holder.layout.setOnClickListener(singleClick);
            // The box state comes from the model's is_add, so selections survive scrolling and
            // view reuse.
            if ("1".equals(model.getIs_add())) {
                holder.stateTextView.setBackgroundResource(R.mipmap.em_dx_checkbox_on);
            } else {
                holder.stateTextView.setBackgroundResource(R.mipmap.em_dx_checkbox_off);
            }
        }

        return convertView;
    }

    /**
     * Counts only selections made by clicks, for example a preselected row that is unticked and
     * ticked again gives 0 then 1.
     */
    public int getCheckCount(){
        return count;
    }

    private class ViewHolder {
        CircleImageView imageView;
        TextView nameTextView;
        TextView stateTextView;
        LinearLayout layout;

    }

    private class OnSingleClickListener implements View.OnClickListener {
        private int posi = 0;
        TextView textView;

        /**
         * Leaves textView null and posi 0; only the two-argument form is used by getView.
         */
        public OnSingleClickListener() {

        }

        public OnSingleClickListener(int posi, TextView textView) {
            this.posi = posi;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            Log.i("cyb","设置的是选中的状态");
            // Toggles is_add and keeps count in step: +1 when selecting, -1 when deselecting a
            // row that was selected here.
            if (!"1".equals(getList().get(posi).getIs_add())) {
                count++;
                clickedModels.add(getList().get(posi));
                getList().get(posi).setIs_add("1");
                textView.setBackgroundResource(R.mipmap.em_dx_checkbox_on);
            } else {
                getList().get(posi).setIs_add("0");
                if (clickedModels.remove(getList().get(posi))) {
                    count--;
                }
                textView.setBackgroundResource(R.mipmap.em_dx_checkbox_off);
            }
        }
    }


}
