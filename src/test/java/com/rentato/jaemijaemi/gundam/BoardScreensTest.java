/*
 * Drives the list and detail screens end to end under Robolectric against a local HTTP server,
 * which is started before each test and stopped after it. The app reaches that server because the
 * JVM's HTTP proxy settings point at it. Each test builds its activity from an intent carrying a
 * category or a post index. It then waits with Wait.until, which idles the main looper, because
 * the data arrives from background work. The helpers read rows straight from the list's adapter,
 * so assertions see the adapter's content even before the list lays it out.
 */
package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.Wait;
import com.rentato.jaemijaemi.gundam3.R;
import com.sun.net.httpserver.HttpServer;

import example.board.BoardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The list and detail screens against the board API's replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class BoardScreensTest {
    /**
     * Every failure case in serverTroubleShowsTheToastAndCloses is expected to end with this one
     * toast text.
     */
    private static final String SERVER_TROUBLE = "서버가 응답하지 않습니다. 나중에 다시 시도해 주세요.";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The port actually bound is read back from the server's address, so the proxy settings
        // follow whatever port it got.
        server = BoardServer.start(0);
        // With http.proxyHost and http.proxyPort set, plain-http connections made through the JDK
        // go to the local server whatever host their URL names, so the app's own URLs need no
        // change.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * setup() runs the activity through create, start and resume, so it comes back visible with
     * the category extra already in its intent.
     */
    private static MenuActivity menu(int category) {
        return Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("category", category)).setup().get();
    }

    private static DetailActivity detail(String postIdx) {
        return Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("post_idx", postIdx)).setup().get();
    }

    private static ListView list(MenuActivity menu) {
        return menu.findViewById(R.id.listItems);
    }

    private static View row(MenuActivity menu, int position) {
        // A fresh row view is requested with no view to recycle, so it reflects the adapter's
        // current data whether or not the list has laid it out.
        return list(menu).getAdapter().getView(position, null, list(menu));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Checking the first title as well as the count tells the awaited data apart from earlier data
     * of the same size, as when switching categories.
     */
    private static void waitForRows(MenuActivity menu, String firstTitle, int count) {
        Wait.until(() -> list(menu).getAdapter().getCount() == count
                && firstTitle.equals(text(row(menu, 0), R.id.listRowTitle)));
    }

    @Test
    public void listShowsItsCategoryNewestFirstInStripes() {
        MenuActivity menu = menu(1);
        // Category 1 is expected to yield three posts, with the newest on top.
        waitForRows(menu, "자쿠 II", 3);

        View first = row(menu, 0), second = row(menu, 1), third = row(menu, 2);
        assertEquals("건담 Mk-II", text(second, R.id.listRowTitle));
        // Angle brackets stay as literal text, and the third row below keeps its line breaks.
        assertEquals("양산형 <샤아 전용> 자쿠", text(first, R.id.listRowDesc));
        assertEquals("티탄즈 컬러 작업 중", text(second, R.id.listRowDesc));
        assertEquals("퍼스트 건담\n1/144 HG\n도색 완성 & 데칼", text(third, R.id.listRowDesc));
        // Row backgrounds alternate between two colours, starting with the darker one at position
        // 0.
        assertEquals(Color.parseColor("#edece5"), ((ColorDrawable) first.findViewById(R.id.listRowLay).getBackground()).getColor());
        assertEquals(Color.parseColor("#f5f5f1"), ((ColorDrawable) second.findViewById(R.id.listRowLay).getBackground()).getColor());
        // Thumbnails load separately from the text, so they need their own wait.
        Wait.until(() -> ((ImageView) first.findViewById(R.id.listRowImage)).getDrawable() != null);
        // When every post fits on one page, no footer view is attached to the list.
        assertEquals(0, list(menu).getFooterViewsCount());
    }

    @Test
    public void scrollingToTheBottomAppendsPagesUntilNoneAreLeft() {
        MenuActivity menu = menu(2);
        // Category 2 fills a first page with 30 posts, newest (numbered 35) first, and the adapter
        // adds one loading row at position 30, which makes 31.
        waitForRows(menu, "갤러리 35", 31);
        assertEquals("불러오는 중…", ((TextView) row(menu, 30)).getText().toString());

        ListView list = list(menu);
        // Robolectric does not scroll by itself, so the test selects the last row, lays out the
        // items and delivers an idle scroll state by hand; that idle state is what makes the list
        // ask for the next page.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        list.setSelection(30);
        shadowOf(list).populateItems();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the remaining five posts, so 35 posts plus the loading row make
        // 36, and the post numbered 1 sits at position 34.
        waitForRows(menu, "갤러리 35", 36);
        assertEquals("갤러리 1", text(row(menu, 34), R.id.listRowTitle));

        list.setSelection(35);
        shadowOf(list).populateItems();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Reaching the end again finds nothing more, and the loading row is gone at once without
        // any wait, which leaves exactly the 35 posts.
        assertEquals(35, list.getAdapter().getCount());
    }

    @Test
    public void tabsAndArrowsSwitchCategoryAndAnEmptyOneShowsTheEmptyFooter() {
        MenuActivity menu = menu(1);
        waitForRows(menu, "자쿠 II", 3);
        // The left arrow on the first category stays on category 1 instead of wrapping around.
        menu.findViewById(R.id.btn_bot_left).performClick();
        assertEquals(1, menu.idxCategory);

        // Tab 6 switches to category 6 and its single post is awaited; that tab then shows its
        // pressed image while tab 1 returns to its normal one.
        menu.findViewById(R.id.btn_top_sub6).performClick();
        waitForRows(menu, "디오라마", 1);
        assertEquals(R.drawable.top_sub_06_over, shadowOf(((ImageButton) menu.findViewById(R.id.btn_top_sub6)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_top_sub1, shadowOf(((ImageButton) menu.findViewById(R.id.btn_top_sub1)).getDrawable()).getCreatedFromResId());
        // The right arrow on the last category leaves it at 6.
        menu.findViewById(R.id.btn_bot_right).performClick();
        assertEquals(6, menu.idxCategory);

        // Going left from 6 lands on category 5, which has no posts, so the adapter holds a single
        // TextView row carrying the empty message and tab 5 is highlighted.
        menu.findViewById(R.id.btn_bot_left).performClick();
        Wait.until(() -> row(menu, 0) instanceof TextView);
        assertEquals(1, list(menu).getAdapter().getCount());
        assertEquals("게시물이 없습니다.", ((TextView) row(menu, 0)).getText().toString());
        assertEquals(R.drawable.top_sub_05_over, shadowOf(((ImageButton) menu.findViewById(R.id.btn_top_sub5)).getDrawable()).getCreatedFromResId());

        menu.findViewById(R.id.btn_bot_home).performClick();
        // Home closes the menu screen.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void rowTapOpensDetailWithItsPost() {
        MenuActivity menu = menu(1);
        waitForRows(menu, "자쿠 II", 3);
        // Tapping row 1 starts the detail screen with that row's post index passed as a string
        // extra, and 103 is expected here.
        list(menu).performItemClick(row(menu, 1), 1, 1);
        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("post_idx"));
    }

    /**
     * The width of the shown bitmap tells the post's images apart; it is 0 while nothing is shown
     * yet.
     */
    private static int shownWidth(DetailActivity detail) {
        BitmapDrawable shown = (BitmapDrawable) detail.imgDetail.getDrawable();
        return shown == null ? 0 : shown.getBitmap().getWidth();
    }

    @Test
    public void detailStepsThroughThePostsImages() {
        // Post 101 is expected to have three images of widths 160, 120 and 200, in that order.
        DetailActivity detail = detail("101");
        Wait.until(() -> shownWidth(detail) == 160);

        // Left on the first image loads nothing and shows a toast; right past the last image does
        // the same further down.
        detail.findViewById(R.id.btn_bot_left).performClick();
        assertEquals("첫번째 이미지 입니다.", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_bot_right).performClick();
        Wait.until(() -> shownWidth(detail) == 120);
        detail.findViewById(R.id.btn_bot_right).performClick();
        Wait.until(() -> shownWidth(detail) == 200);
        detail.findViewById(R.id.btn_bot_right).performClick();
        assertEquals("마지막 이미지 입니다.", ShadowToast.getTextOfLatestToast());

        // Home on the detail screen is expected to create the interstitial before the screen
        // finishes.
        detail.findViewById(R.id.btn_bot_home).performClick();
        assertNotNull(detail.interstitial);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void serverTroubleShowsTheToastAndCloses() {
        // A post without images and an unknown post both close the detail screen with the same
        // server-trouble toast.
        DetailActivity noImages = detail("103");
        Wait.until(noImages::isFinishing);
        assertEquals(SERVER_TROUBLE, ShadowToast.getTextOfLatestToast());

        // Resetting the toasts makes each case prove its own toast, not the one left over from the
        // case before.
        ShadowToast.reset();
        DetailActivity noSuchPost = detail("999");
        Wait.until(noSuchPost::isFinishing);
        assertEquals(SERVER_TROUBLE, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With the server stopped, the menu's first request fails, and the menu also closes with
        // that toast.
        server.stop(0);
        MenuActivity noAnswer = menu(1);
        Wait.until(noAnswer::isFinishing);
        assertEquals(SERVER_TROUBLE, ShadowToast.getTextOfLatestToast());
    }
}
