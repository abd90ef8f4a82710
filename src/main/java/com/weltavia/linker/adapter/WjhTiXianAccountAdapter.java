/*
 * Binds each WjhTiXianAccountModel to a row inflated from item_wjh_add_account, showing its
 * platform, account and avatar. Rows are reused through a ViewHolder kept in the view's tag, so
 * the three child views are looked up only when a row is first inflated. Avatars load through
 * HHImageUtils, which gets the ConstantParam image cache folder and default_head.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.WjhTiXianAccountModel;

import java.util.List;

/**
 * Lists withdrawal accounts: platform icon, platform name and the bound account.
 */
public class WjhTiXianAccountAdapter extends HHBaseAdapter<WjhTiXianAccountModel> {

    public WjhTiXianAccountAdapter(Context context, List<WjhTiXianAccountModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_add_account, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_wjh_iaa_pay_way);
            viewHolder.platformTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_iaa_pay_way);
            viewHolder.accountTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_iaa_is_bind);
            convertView.setTag(viewHolder);
        } else {
            // Only views made in the branch above carry a ViewHolder tag, so this cast holds for
            // views this adapter created.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is bound again on each call, because a recycled row still shows the previous
        // model's text and image.
        WjhTiXianAccountModel model = getList().get(position);
        viewHolder.platformTextView.setText(model.getPlatform());
        viewHolder.accountTextView.setText(model.getAccount());
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                .loadImage(R.drawable.default_head, model.getAvatar(), viewHolder.imageView);
        return convertView;
    }

    /**
     * Caches the three child views of one row so getView does not look them up again.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView platformTextView;
        TextView accountTextView;
    }
}
