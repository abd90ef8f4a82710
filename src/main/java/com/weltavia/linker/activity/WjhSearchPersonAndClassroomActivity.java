/*
 * Offers two search entry points, one for a person and one for a classroom, both driven by the
 * keyword typed into the search top bar. initValues makes this activity the text watcher of that
 * bar's edit text. afterTextChanged then copies the trimmed keyword into both row labels, so they
 * echo the current input. Tapping a row reads a label back and passes it as the "keyWords" extra
 * to the person-search or group-result screen. The watcher is attached only when the top bar is in
 * search mode, which initTopLayout sets.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.linker.R;

public class WjhSearchPersonAndClassroomActivity extends HHBaseActivity implements TextWatcher, View.OnClickListener{

    /**
     * Clickable rows whose view ids select the target screen in onClick.
     */
    private LinearLayout findPersonLayout,findClassroomLayout;
    /**
     * Labels that mirror the trimmed keyword; onClick reads the keyword from them rather than from
     * the edit text.
     */
    private TextView findPersonTextView,findClassroomTextView;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(),R.layout.activity_wjh_search_person_and_classroom,null);
        findClassroomLayout = (LinearLayout)getViewByID(view,R.id.ll_wjh_spac_find_classroom);
        findPersonLayout = (LinearLayout)getViewByID(view,R.id.ll_wjh_spac_find_person);
        findClassroomTextView = (TextView)getViewByID(view,R.id.tv_wjh_spac_find_classroom);
        findPersonTextView = (TextView)getViewByID(view,R.id.tv_wjh_spac_find_person);
        return view;
    }

    @Override
    protected void initTopLayout() {
        getTopManager().showTopView(HHUiTopManager.TopMode.SEARCH);
    }

    @Override
    public void initValues() {
        // Only a search-mode manager exposes the edit text; with any other manager type nothing is
        // wired and the labels never change.
        HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
        if(manager instanceof HHSearchTopViewManager){
            HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;
            defaultTopViewManager.getKeyEditText().addTextChangedListener(this);
            // The bar's own search button is hidden and its listener cleared, so the two rows
            // below are the only way to start a search.
            defaultTopViewManager.getmSearchTextView().setVisibility(View.INVISIBLE);
            defaultTopViewManager.getmSearchTextView().setOnClickListener(null);
            defaultTopViewManager.setTopHint(R.string.input_group_search_hint);
        }
    }

    @Override
    public void initListeners() {
        findPersonLayout.setOnClickListener(this);
        findClassroomLayout.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit: typing "  ab " leaves "ab" in both labels, and clearing the field
        // leaves both empty.
        HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
        if(manager instanceof HHSearchTopViewManager){
            HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;

            findPersonTextView.setText(defaultTopViewManager.getKeyEditText().getText().toString().trim());

            findClassroomTextView.setText(defaultTopViewManager.getKeyEditText().getText().toString().trim());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_wjh_spac_find_person:
                Intent findPersonIntent = new Intent(getPageContext(), WjhSearchPersonByKeyWordsActivity.class);
                // Sends the label text, which afterTextChanged keeps equal to the trimmed input.
                findPersonIntent.putExtra("keyWords",findPersonTextView.getText().toString().trim());
                startActivity(findPersonIntent);
                break;
            case R.id.ll_wjh_spac_find_classroom:
                Intent findClassroomIntent = new Intent(getPageContext(), WjhFindGroupResultActivity.class);
                // Reads the person label, which afterTextChanged fills with the same text as the
                // classroom label.
                findClassroomIntent.putExtra("keyWords",findPersonTextView.getText().toString().trim());
                startActivity(findClassroomIntent);
                break;
            default:break;
        }
    }
}
