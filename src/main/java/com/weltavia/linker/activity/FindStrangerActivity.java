/*
 * Builds a stranger search from a keyword plus optional gender, age bracket and country filters.
 * Each chosen filter is stored in a string map under its filter name. Gender and age come from
 * popup lists built from string arrays, and country comes from AreaPhoneListActivity as an
 * activity result. The find button copies the map into a Bundle and opens
 * WjhSearchStrangerActivity with it. The share and image callbacks required by the base class have
 * no effect here.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.linker.R;
import com.weltavia.linker.imp.OnItemClickListenerForPop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 找陌生人
 *
 */
public class FindStrangerActivity extends BasePopuwindowActivity implements View.OnClickListener {

    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    private final static int GET_AREA = 1;
    private EditText searchEditText;
    private TextView sexTextView, ageTextView, countryTextView, sureTextView;
    /**
     * Holds only the filters the user has set, keyed by the same names the search screen receives.
     * It is created in initValues, so clicks and results rely on that having run first.
     */
    private Map<String, String> map;
    private String typeArray[];
    /**
     * Holds the items of whichever popup was opened last; AgeItemClickListener reads it to label
     * the age field.
     */
    private List<String> list;
    private View view;

    @Override
    public void onPageLoad() {

    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.find_stranger);
        // Nothing needs loading, so the page goes straight to the success state.
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public View initView() {
        view = View.inflate(getPageContext(), R.layout.activity_find_stranger, null);
        searchEditText = (EditText) getViewByID(view, R.id.et_search);
        sexTextView = (TextView) getViewByID(view, R.id.tv_sex);
        ageTextView = (TextView) getViewByID(view, R.id.tv_age);
        countryTextView = (TextView) getViewByID(view, R.id.tv_country);
        sureTextView = (TextView) getViewByID(view, R.id.tv_find);
        return view;
    }

    @Override
    public void initValues() {
        map = new HashMap<String, String>();
    }

    @Override
    public void initListeners() {
        sexTextView.setOnClickListener(this);
        ageTextView.setOnClickListener(this);
        countryTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_AREA:
                    // The country's "indexName" value is stored as the filter, while its "name" is
                    // only shown in the field.
                    map.put("country", data.getStringExtra("indexName"));
                    countryTextView.setText(data.getStringExtra("name"));
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sex:
                typeArray = getResources().getStringArray(R.array.gender);
                list = Arrays.asList(typeArray);
                showPopupWindow(getPageContext(), list, new SexItemClickListener(), view);
                break;
            case R.id.tv_age:
                typeArray = getResources().getStringArray(R.array.find_age);
                list = Arrays.asList(typeArray);
                showPopupWindow(getPageContext(), list, new AgeItemClickListener(), view);
                break;
            case R.id.tv_country:
                Intent intent = new Intent(getPageContext(), AreaPhoneListActivity.class);
                startActivityForResult(intent, GET_AREA);
                break;
            case R.id.tv_find:
                // The keyword is trimmed. A blank keyword removes any keyword set earlier, so an
                // old search term is not sent again.
                if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    map.put("keyword", searchEditText.getText().toString().trim());
                } else {
                    map.remove("keyword");
                }
                Intent intent1 = new Intent(getPageContext(), WjhSearchStrangerActivity.class);
                Bundle bundle = new Bundle();
                // Each map entry becomes a one-element String array under the same key. For
                // example, gender "1" is stored as "gender" with {"1"}.
                Set<String> keySet = map.keySet();
                Iterator<String> iter = keySet.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String[] values = new String[]{map.get(key)};
                    bundle.putStringArray(key, values);
                }
                // The whole bundle travels under the single extra "map".
                intent1.putExtra("map", bundle);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    public void shareCommplete(Platform plat, int action, HashMap<String, Object> hashMap) {

    }

    @Override
    public void shareFaild(Platform plat, int action, Throwable t) {

    }

    @Override
    public void shareCancel(Platform plat, int action) {

    }

    private class SexItemClickListener implements OnItemClickListenerForPop {
        @Override
        public void onItemClicked(int position) {
            // Position 0 stores "1" and position 1 stores "2". Any other position leaves both the
            // map and the text unchanged.
            switch (position) {
                case 0:
                    map.put("gender", "1");
                    sexTextView.setText(R.string.man);
                    break;
                case 1:
                    map.put("gender", "2");
                    sexTextView.setText(R.string.women);
                    break;
            }
        }
    }

    private class AgeItemClickListener implements OnItemClickListenerForPop {
        @Override
        public void onItemClicked(int position) {
            // Positions 0 to 4 store "1" to "5". For any other position the map is unchanged, but
            // the label is still read from list at that position.
            switch (position) {
                case 0:
                    map.put("age", "1");
                    break;
                case 1:
                    map.put("age", "2");
                    break;
                case 2:
                    map.put("age", "3");
                    break;
                case 3:
                    map.put("age", "4");
                    break;
                case 4:
                    map.put("age", "5");
                    break;
            }
            // The label is the popup item text, taken from list, which the age popup filled when
            // it opened.
            ageTextView.setText(list.get(position));
        }
    }
}
