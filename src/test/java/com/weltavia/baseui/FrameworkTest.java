/*
 * Robolectric tests for two framework helpers. The first maps sample JSON replies through
 * HHModelUtils, naming the status key and the data key, and checks the resulting models. The rest
 * drive RowsActivity, a list page that serves the static rows list two rows at a time. Each test
 * goes through open(), which builds the activity and waits out the first load, then checks the
 * load state and the page numbers the activity requested.
 */
package com.weltavia.baseui;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.model.WjhFindClassroomDetailsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The framework's own rules: JSON mapping onto models, and a list page's paging. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void modelsTakeNestedObjectsListsAndNumbersByFieldName() {
        WjhAnswerModel answer = HHModelUtils.getModel("code", "result", WjhAnswerModel.class,
                "{\"code\":100,\"result\":{\"id\":7,\"audio_time\":12,\"from\":{\"nickname\":\"Ann\",\"user_id\":\"3\"}}}");
        // JSON numbers arrive on the model as strings: 7 becomes "7".
        assertEquals("7", answer.getId());
        assertEquals("12", answer.getAudio_time());
        // The nested "from" object is mapped into its own model by field name.
        assertEquals("Ann", answer.getFrom().getNickname());

        List<WjhFindClassroomDetailsModel> types = HHModelUtils.getModelList("code", "result", WjhFindClassroomDetailsModel.class,
                "{\"code\":100,\"result\":[{\"name\":\"English\",\"group\":[{\"name\":\"g1\"},{\"name\":\"g2\"}]}]}");
        assertEquals("g2", types.get(0).getGroup().get(1).getName());

        // A result holding an empty string yields an empty list, not null.
        assertEquals(0, HHModelUtils.getModelList("code", "result", WjhAnswerModel.class, "{\"code\":100,\"result\":\"\"}").size());
        // A code other than 100 yields null, even when result holds an object.
        assertNull(HHModelUtils.getModelList("code", "result", WjhAnswerModel.class, "{\"code\":101,\"result\":{\"code\":5,\"message\":\"x\"}}"));
    }

    /** A list page over a fixed list of rows, pageSize rows a page. */
    public static class RowsActivity extends HHBaseListViewActivity<String> {
        /**
         * Static because Robolectric creates the activity itself, so the test cannot hand it data;
         * open() resets both lists for each test.
         */
        static List<String> rows = new ArrayList<String>();
        static List<Integer> asked = new ArrayList<Integer>();

        @Override
        protected void loadActivityInfo() {
        }

        @Override
        protected List<String> getListDataInThread(int page) {
            asked.add(page);
            // Pages are 1-based. For rows a, b, c, page 1 gives [a, b] and page 2 gives [c]. Page
            // 3 starts at min(4, 3) = 3 and gives [], and the min keeps subList in range.
            int from = Math.min((page - 1) * 2, rows.size());
            return new ArrayList<String>(rows.subList(from, Math.min(from + 2, rows.size())));
        }

        @Override
        protected BaseAdapter instanceAdapter(List<String> list) {
            return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        }

        @Override
        protected int getPageSize() {
            // Must match the two-row chunk above; the test expects a page shorter than this to end
            // loading.
            return 2;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        }
    }

    private static RowsActivity open(String... rows) throws Exception {
        RowsActivity.rows = Arrays.asList(rows);
        RowsActivity.asked.clear();
        RowsActivity page = Robolectric.buildActivity(RowsActivity.class).setup().get();
        // Polls up to 200 rounds of 10 ms: sleeping gives the loader time, and idle() runs what it
        // posted to the main looper.
        for (int i = 0; i < 200 && page.getLoadViewManager().getLoadState() == HHLoadState.LOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void anEmptyFirstPageShowsNoData() throws Exception {
        // No rows, so page 1 comes back empty.
        assertEquals(HHLoadState.NODATA, open().getLoadViewManager().getLoadState());
    }

    @Test
    public void aFullPageLoadsTheNextOneAtTheEndAndAShortOneStops() throws Exception {
        RowsActivity page = open("a", "b", "c");
        assertEquals(HHLoadState.SUCCESS, page.getLoadViewManager().getLoadState());
        for (int i = 0; i < 200 && page.getPageDataList().size() < 3; i++) {
            // Laying out the list brings its end on screen, which the test expects to trigger the
            // next page.
            page.getPageListView().layout(0, 0, 480, 800);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("a", "b", "c"), page.getPageDataList());
        page.getPageListView().layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 held only c, so the final layout must not request page 3.
        assertEquals(Arrays.asList(1, 2), RowsActivity.asked);
    }
}
