/*
 * Binds account records into list rows showing subject, creation time, signed total fee and
 * status, reusing row views through a tagged ViewHolder. The constructor reads the stored
 * "is_chinese" user setting once, and every later getView call uses it to pick both the date
 * pattern and the 12-hour flag. Fee colour follows the fee's leading sign, and status text follows
 * the status's leading character.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.model.WjhMyAccountListModel;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

public class WjhMyAccountAdapter extends HHBaseAdapter<WjhMyAccountListModel> {
    /**
     * True unless the stored "is_chinese" value is exactly "0", so a missing or null value also
     * counts as true and selects the year-first 24-hour pattern.
     */
    private boolean isChanese=true;

    public WjhMyAccountAdapter(Context context, List<WjhMyAccountListModel> list) {
        super(context, list);
        isChanese=!"0".equals(UserInfoUtils.getUserInfo(context,"is_chinese"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when the list has no recycled view; its holder is stored as
        // the tag so later binds skip the view lookups.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_my_account, null);
            viewHolder = new ViewHolder();
            viewHolder.subjectTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ima_subject);
            viewHolder.creatAtTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ima_creat_at);
            viewHolder.totalFeeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ima_total_fee);
            viewHolder.stateTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ima_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WjhMyAccountListModel wjhMyAccountListModel = getList().get(position);

        viewHolder.subjectTextView.setText(wjhMyAccountListModel.getSubject());
        // create_at holds seconds and is scaled to milliseconds, e.g. "1500" becomes 1500000; an
        // unparsable value falls back to 0 before scaling.
        long longTime = WjhTypeChangeUtils.getLong(wjhMyAccountListModel.getCreate_at(), 0) * 1000;
        String date = WjhDateUtils.formateDate12(getContext(), isChanese?"yyyy/MM/dd HH:mm:ss":"MM/dd/yyyy hh:mm:ss aa", longTime,isChanese);
        viewHolder.creatAtTextView.setText(date);
        viewHolder.totalFeeTextView.setText(wjhMyAccountListModel.getTotal_fee());

        // getTotal_fee() must be non-null here. Only a fee written with a leading "+" turns green,
        // e.g. "+5.00"; "-5.00" or "5.00" turn red.
        if (wjhMyAccountListModel.getTotal_fee().startsWith("+")) {
            viewHolder.totalFeeTextView.setTextColor(getContext().getResources().getColor(R.color.common_green));
        } else {
            viewHolder.totalFeeTextView.setTextColor(getContext().getResources().getColor(R.color.common_red_text));
        }

        // Any status starting with "0" (such as "0" or "01") shows free_state1; every other
        // non-null status shows free_state2.
        if (wjhMyAccountListModel.getStatus().startsWith("0")) {
            viewHolder.stateTextView.setText(R.string.free_state1);
        } else {
            viewHolder.stateTextView.setText(R.string.free_state2);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView subjectTextView;
        TextView creatAtTextView;
        TextView totalFeeTextView;
        TextView stateTextView;
    }


}
