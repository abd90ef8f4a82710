/*
 * Lists contact search results with each contact's avatar and a name whose matches of the search
 * keywords are painted green. It reuses the praise-list row layout and recycles rows through a
 * tagged ViewHolder.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.view.SpecifyTextColorTextView;

import java.util.List;

/**
 * 搜索联系人适配器
 */
public class WjhSearchContactAdapter extends HHBaseAdapter<ContactListModel> {

    /**
     * Keywords handed to every row's highlighting call. The two-argument constructor leaves this
     * at its initial value.
     */
    private String keyWords="";

    public WjhSearchContactAdapter(Context context, List<ContactListModel> list) {
        super(context, list);
    }

    /**
     * Use this constructor to highlight a search term. The same keyword string applies to every
     * row.
     */
    public WjhSearchContactAdapter(Context context, List<ContactListModel> list,String keyWords) {
        super(context, list);
        this.keyWords=keyWords;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_answer_praise_list, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (SpecifyTextColorTextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
            viewHolder.photoImageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContactListModel contactListModel = getList().get(position);

        // TextUtils.isEmpty treats both null and "" as empty, so a contact's remark name wins
        // whenever it has text, and the friend nickname is shown otherwise.
        if(!TextUtils.isEmpty(contactListModel.getMark())){
            viewHolder.nameTextView.setSpecifiedTextsColor(contactListModel.getMark(),keyWords,getContext().getResources().getColor(R.color.common_green));
        }else{
            viewHolder.nameTextView.setSpecifiedTextsColor(contactListModel.getFriend_nickname(), keyWords, getContext().getResources().getColor(R.color.common_green));
        }

        // Loads the avatar through the shared cache instance, with default_head as the placeholder
        // image.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, contactListModel.getFriend_avatar(), viewHolder.photoImageView);
        return convertView;
    }

    private class ViewHolder {
        SpecifyTextColorTextView nameTextView;
        ImageView photoImageView;
    }

}
