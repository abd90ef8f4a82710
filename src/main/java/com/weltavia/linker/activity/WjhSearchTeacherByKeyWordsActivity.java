/*
 * Pages through teachers found by the "keyWords" extra, 15 at a time. Each page request sends that
 * intent keyword with the teacher flag true to the same person search used by the keyword person
 * screen. It also shares that screen's model and adapter. Tapping a teacher opens the teacher
 * detail screen, or the own-profile screen when the row is the signed-in user.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchPersonByKeyWordsAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhSearchPersonModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

public class WjhSearchTeacherByKeyWordsActivity extends HHBaseListViewActivity<WjhSearchPersonModel>{

    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.find_teacher);
    }

    @Override
    protected List<WjhSearchPersonModel> getListDataInThread(int pageIndex) {
        // Read from the intent on each page request, so every page uses the same keyword.
        String keyWords = getIntent().getStringExtra("keyWords");

        String result = WjhDataManager.searchPersonByKeyWords(getPageContext(),keyWords,pageIndex,true);

        List<WjhSearchPersonModel> personList = HHModelUtils.getModelList("code","result",WjhSearchPersonModel.class,result);

        return personList;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<WjhSearchPersonModel> list) {
        // The adapter's flag comes from the "isTeacher" extra, false when absent, independent of
        // the true passed to the search.
        return new WjhSearchPersonByKeyWordsAdapter(getPageContext(),list,getIntent().getBooleanExtra("isTeacher",false));
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With header count h and n loaded rows, positions h to h+n-1 are valid; any other tap
        // only completes the refresh.
        if(position >= getPageListView().getHeaderViewsCount() && position <= getPageDataList().size()-1+getPageListView().getHeaderViewsCount()){
            int posi = position - getPageListView().getHeaderViewsCount();
            Intent intent;
            // The signed-in user's own row opens the own-profile screen; other rows open teacher
            // details with id and nickname.
            if(UserInfoUtils.getUserInfo(getPageContext(),"id").equals(getPageDataList().get(posi).getId())){
                intent = new Intent(getPageContext(),UserInfoActivity.class);
            }else{
                intent = new Intent(getPageContext(), WjhTeacherDetailsActivity.class);
                intent.putExtra("id",getPageDataList().get(posi).getId());
                intent.putExtra("name",getPageDataList().get(posi).getNickname());
            }
            startActivity(intent);
        }else{
            getPageListView().onRefreshComplete();
        }
    }
}
