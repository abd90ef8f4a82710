/*
 * Lists withdrawal accounts, one row per WjhTiXianAccountModel, showing the platform name, its
 * icon and whether the account is bound. The icon is loaded through the shared image cache with
 * default_head as the placeholder. A row is inflated only when no recycled view is available, and
 * each bind rewrites all three views from the model.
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

public class WjhAddAccountAdapter extends HHBaseAdapter<WjhTiXianAccountModel> {

    public WjhAddAccountAdapter(Context context, List<WjhTiXianAccountModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The view lookups are cached in a ViewHolder stored as the view's tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_add_account, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) HHViewHelper.getViewByID(convertView,
                    R.id.img_wjh_iaa_pay_way);
            viewHolder.payWayTextView = (TextView) HHViewHelper.getViewByID(convertView,
                    R.id.tv_wjh_iaa_pay_way);
            viewHolder.isBindTextView = (TextView) HHViewHelper.getViewByID(convertView,
                    R.id.tv_wjh_iaa_is_bind);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhTiXianAccountModel model = getList().get(position);
        viewHolder.payWayTextView.setText(model.getPlatform());
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).
                loadImage(R.drawable.default_head, model.getAvatar(), viewHolder.imageView);
        // Only the exact string "1" counts as bound. null, "0" and any other value show the
        // not-bound label.
        if ("1".equals(model.getIs_bind())) {
            viewHolder.isBindTextView.setText(getContext().getString(R.string.bind));
        } else {
            viewHolder.isBindTextView.setText(getContext().getString(R.string.not_bind));
        }
        return convertView;
    }

    private class ViewHolder {
        /**
         * Shows the payment platform's icon.
         */
        ImageView imageView;
        /**
         * Shows the platform name.
         */
        TextView payWayTextView;
        /**
         * Shows whether the account is bound.
         */
        TextView isBindTextView;
    }
}
