/*
 * Exercises ListViewWithWebApi without a server, using TaskData pages built by hand. Each item
 * carries an id and its index within its page, so a row string such as c3 shows which copy of a
 * duplicate survived. One test checks that duplicates by key keep their first occurrence across
 * setData and addMoreData. The other checks that reaching the bottom asks for the next page once,
 * and does not ask again until that page has been added.
 */
package com.rentato.view.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rentato.util.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListViewWithWebApiTest {

    private static WebApi.TaskData page(String... ids) {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("id", ids[i]);
            // n is the item's index within its own page, which is what reveals the kept duplicate.
            item.put("n", "" + i);
            items.add(item);
        }
        WebApi.TaskData taskData = new WebApi.TaskData();
        taskData.arrResultData.put("items", items);
        return taskData;
    }

    private static List<String> rows(WebApi.TaskData taskData) {
        List<String> rows = new ArrayList<>();
        // Reads the items list of the TaskData given to setData; the test shows that later pages
        // are appended to that same list.
        for (HashMap<String, String> item : taskData.items) rows.add(item.get("id") + item.get("n"));
        return rows;
    }

    @Test
    public void duplicatesByKeyKeepTheFirstInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ListViewWithWebApi list = new ListViewWithWebApi(new ListView(context),
                new ListViewWithWebApi.ListAdapterWithTaskData(context, android.R.layout.simple_list_item_1));
        WebApi.TaskData first = page("a", "b", "a", "c");
        list.setData(first, true, "id");
        // The a at index 2 duplicates index 0 and is dropped, so c keeps its page index 3.
        assertEquals(List.of("a0", "b1", "c3"), rows(first));

        list.addMoreData(page("c", "d", "b", "d"), true, "id");
        // From the second page, c and b already exist and the second d is dropped, so only d from
        // index 1 is added, which leaves four rows.
        assertEquals(List.of("a0", "b1", "c3", "d1"), rows(first));
        assertEquals(4, list.listAdapter.getCount());
    }

    @Test
    public void theNextPageIsAskedForOnceUntilItArrives() {
        Context context = RuntimeEnvironment.getApplication();
        ListView listView = new ListView(context);
        ListViewWithWebApi list = new ListViewWithWebApi(listView,
                new ListViewWithWebApi.ListAdapterWithTaskData(context, android.R.layout.simple_list_item_1));
        List<Integer> requestedPages = new ArrayList<>();
        list.setListener(new ListViewWithWebApi.ListViewWithTaskDataListener() {
            @Override public void onItemClick(WebApi.TaskData taskData, int position) { }
            @Override public void onScrollToBottom() { requestedPages.add(list.page); }
        });
        // With two items per page and 10 in the result's count, more pages remain after the first,
        // so reaching the bottom should request one.
        list.length = 2;
        WebApi.TaskData first = page("a", "b");
        first.arrResultData.put("count", 10);
        list.setData(first);
        AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();

        shadowOf(listView).populateItems();
        // These scroll states end at idle with the bottom in view, and together they must produce
        // just one request for page 2.
        for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            scroll.onScrollStateChanged(listView, state);
        }
        // Adding the awaited page allows the next idle at the bottom to ask again; list.page is
        // read inside the callback, so the recorded values are the pages being requested.
        list.addMoreData(page("c", "d"));
        shadowOf(listView).populateItems();
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of(2, 3), requestedPages);
    }
}
