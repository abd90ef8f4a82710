/*
 * Lists strangers matching search criteria passed in as a bundle, 15 per page. For each page,
 * getListDataInThread rebuilds a string map from the "map" bundle extra and sends it with the page
 * index to the data manager. It then parses the reply into models. Tapping a row opens the
 * own-profile screen for the signed-in user or a detail screen for anyone else.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchStrangerAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhSearchStrangerModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WjhSearchStrangerActivity extends HHBaseListViewActivity<WjhSearchStrangerModel>{

    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.search);
    }

    @Override
    protected List<WjhSearchStrangerModel> getListDataInThread(int pageIndex) {
        // The map is rebuilt from the intent on every page request, so each page is queried with
        // the same criteria.
        Map<String,String> map = new HashMap<>();
        Bundle bundle = getIntent().getBundleExtra("map");
        // Each bundle entry holds a String array and only its first element is kept, so {k:
        // ["a","b"]} becomes {k: "a"}.
        Iterator iter = bundle.keySet().iterator();
        while (iter.hasNext()){
            String keyName = (String)iter.next();
            String keyValue = bundle.getStringArray(keyName)[0];
            map.put(keyName,keyValue);
        }

        String result = WjhDataManager.getStrangerList(getPageContext(),pageIndex,map);

        List<WjhSearchStrangerModel> strangerList = HHModelUtils.getModelList("code","result",WjhSearchStrangerModel.class,result);

        return strangerList;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<WjhSearchStrangerModel> list) {
        return new WjhSearchStrangerAdapter(getPageContext(),list);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by the header rows; taps on a header or past the last item only end
        // the refresh indicator.
        if(position >= getPageListView().getHeaderViewsCount() && position <= getPageDataList().size()-1+getPageListView().getHeaderViewsCount()){
            int posi = position - getPageListView().getHeaderViewsCount();
            Intent intent;
            if(UserInfoUtils.getUserInfo(getPageContext(),"id").equals(getPageDataList().get(posi).getId())){
                intent = new Intent(getPageContext(),UserInfoActivity.class);
            }else{
                // Only the id is passed, whereas the keyword searches also send the nickname.
                intent = new Intent(getPageContext(), LinkerUserDetailActivity.class);
                intent.putExtra("id",getPageDataList().get(posi).getId());
            }
            startActivity(intent);
        }else{
            getPageListView().onRefreshComplete();
        }
    }
}
