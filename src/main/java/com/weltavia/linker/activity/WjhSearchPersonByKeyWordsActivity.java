/*
 * Shows a paged list of people found by a keyword, 15 per page, on top of the base list screen.
 * loadActivityInfo seeds the search bar with the "keyWords" extra and makes the bar's more button
 * switch the page to the loading state. For each page, getListDataInThread reads the bar's current
 * trimmed text, queries the data manager with the teacher flag false, and parses the "result" list
 * keyed by "code". Taps map list positions to people and open either the user's own profile or a
 * detail screen.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.adapter.WjhSearchPersonByKeyWordsAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhSearchPersonModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

public class WjhSearchPersonByKeyWordsActivity extends HHBaseListViewActivity<WjhSearchPersonModel>{

    @Override
    protected void loadActivityInfo() {
        HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
        if(manager instanceof HHSearchTopViewManager){
            HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;
            // Seeds the bar with the keyword from the previous screen; later edits in the bar
            // replace it for subsequent page loads.
            defaultTopViewManager.getKeyEditText().setText(getIntent().getStringExtra("keyWords"));
            defaultTopViewManager.setOnMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeLoadState(HHLoadState.LOADING);
                }
            });
        }
    }

    @Override
    protected void initTopLayout() {
        getTopManager().showTopView(HHUiTopManager.TopMode.SEARCH);
    }

    @Override
    protected List<WjhSearchPersonModel> getListDataInThread(int pageIndex) {
        HHTopViewManagerImp manager = getTopManager().getAvalibleManager();

        // Cast without a type check: it relies on initTopLayout having shown the search top view.
        HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;

        // The keyword is read from the bar on every page request, so a new search after editing
        // uses the edited text.
        String keyWords = defaultTopViewManager.getKeyEditText().getText().toString().trim();

        String result = WjhDataManager.searchPersonByKeyWords(getPageContext(),keyWords,pageIndex,false);

        List<WjhSearchPersonModel> personList = HHModelUtils.getModelList("code","result",WjhSearchPersonModel.class,result);

        return personList;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<WjhSearchPersonModel> list) {
        // The adapter's flag comes from the "isTeacher" extra, false when absent, independent of
        // the false passed to the search.
        return new WjhSearchPersonByKeyWordsAdapter(getPageContext(),list,getIntent().getBooleanExtra("isTeacher",false));
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid rows run from the header count h to h+n-1 for n loaded items; with h=1 and n=15,
        // positions 1 to 15 map to indices 0 to 14, while 0 or 16 fall through to
        // onRefreshComplete.
        if(position >= getPageListView().getHeaderViewsCount() && position <= getPageDataList().size()-1+getPageListView().getHeaderViewsCount()){
            int posi = position - getPageListView().getHeaderViewsCount();
            Intent intent;
            // Tapping oneself opens the own-profile screen with no extras; anyone else opens the
            // detail screen with id and nickname.
            if(UserInfoUtils.getUserInfo(getPageContext(),"id").equals(getPageDataList().get(posi).getId())){
                intent = new Intent(getPageContext(),UserInfoActivity.class);
            }else{
                intent = new Intent(getPageContext(), LinkerUserDetailActivity.class);
                intent.putExtra("id",getPageDataList().get(posi).getId());
                intent.putExtra("name",getPageDataList().get(posi).getNickname());
            }
            startActivity(intent);
        }else{
            getPageListView().onRefreshComplete();
        }
    }
}
