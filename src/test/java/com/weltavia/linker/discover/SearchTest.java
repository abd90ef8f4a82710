package com.weltavia.linker.discover;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WebViewActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.activity.WjhSearchArticleActivity;
import com.weltavia.linker.activity.WjhSearchTeacherByKeyWordsActivity;
import com.weltavia.linker.activity.WjhTeacherDetailsActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static com.weltavia.linker.discover.DiscoverTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, from the home tab's search button. */
public class SearchTest extends AppTest {

    @Test
    public void findsATeacherAndAnArticle() {
        MainActivity main = (MainActivity) startApp();
        main.findViewById(R.id.img_wjh_hms_search).performClick();
        WjhSearchActivity search = next(main, WjhSearchActivity.class);
        TextView key = (TextView) search.findViewById(R.id.et_base_search_key);

        key.setText("sophia");
        search.findViewById(R.id.tv_wjh_s_teacher).performClick();
        HHBaseListViewActivity<?> teachers = next(search, WjhSearchTeacherByKeyWordsActivity.class);
        ListView list = teachers.getPageListView();
        waitForRow(list, "Sophia Brown");
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("Sophia Brown", next(teachers, WjhTeacherDetailsActivity.class).getIntent().getStringExtra("name"));

        key.setText("IELTS");
        search.findViewById(R.id.tv_wjh_s_article).performClick();
        WjhSearchArticleActivity articles = next(search, WjhSearchArticleActivity.class);
        list = waitForRow(articles, R.id.lv_wjh_cl, "IELTS speaking: ten common questions");
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(articles).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("http://community.example/"));
    }

    /** Waits for the page's list (built once the page has loaded) to hold the row, and returns it. */
    static ListView waitForRow(final Activity page, final int listId, final String row) {
        waitFor(row, new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(listId) != null && rows((ListView) page.findViewById(listId)).contains(row);
            }
        });
        return (ListView) page.findViewById(listId);
    }

    static void waitForRow(final ListView list, final String row) {
        waitFor(row, new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains(row);
            }
        });
    }
}
