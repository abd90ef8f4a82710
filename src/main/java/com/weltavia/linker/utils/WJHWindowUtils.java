/*
 * Shows the names of a WjhNodeModel list as a drop-down under a PagerSlidingTabStrip. Choosing an
 * item closes the popup, writes the name onto the tapped tab and passes the item's index to the
 * FilterItemClickListener.
 */
package com.weltavia.linker.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.linker.imp.FilterItemClickListener;
import com.weltavia.linker.model.WjhNodeModel;
import com.weltavia.linker.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class WJHWindowUtils {

    /**
     * 在筛选栏 pst 下方弹出筛选项列表（宽度同 parent），选中后把名称显示在所点的筛选 tab 上并回调其位置
     */
    public static void showListViewFilterPopupWindow(final View tab, PagerSlidingTabStrip pst, LinearLayout parent,
                                                     final List<WjhNodeModel> nodes, final FilterItemClickListener listener) {
        // null or empty nodes show nothing, and the listener is never called.
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        // Names keep the node order, so an adapter position maps straight to nodes.get(position).
        List<String> names = new ArrayList<String>();
        for (WjhNodeModel node : nodes) {
            names.add(node.getName());
        }
        ListView listView = new ListView(pst.getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(pst.getContext(), android.R.layout.simple_list_item_1, names));
        // Before layout, parent.getWidth() is 0, so the popup falls back to MATCH_PARENT. The last
        // argument makes the popup focusable, so it takes touches and the back key.
        final PopupWindow window = new PopupWindow(listView, parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a touch outside the list
        // dismiss the popup.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup is closed before the callback. The tab text changes only when the tab
                // is a TextView. listener must not be null.
                window.dismiss();
                if (tab instanceof TextView) {
                    ((TextView) tab).setText(nodes.get(position).getName());
                }
                listener.onFilterItemClick(position);
            }
        });
        // Anchored below pst, aligned to its left edge.
        window.showAsDropDown(pst);
    }
}
