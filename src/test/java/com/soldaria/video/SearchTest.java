/*
 * Logs in, opens search from the home screen and pages through the unfiltered grid with HomeTest's
 * helpers. It then submits a keyword by the keyboard's send action and an empty box by the Enter
 * key, checking cell counts and screen text after each. It ends by tapping a cell and reading the
 * editor Intent Robolectric recorded, including the serialized video it carries.
 */
package com.soldaria.video;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.soldaria.video.MySetting.SearchActivity_;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.video.EditorVideoActivity_;

import org.junit.Test;

import static com.soldaria.video.HomeTest.failedPullThenRetry;
import static com.soldaria.video.HomeTest.pages;
import static com.soldaria.video.HomeTest.pullTwice;
import static com.soldaria.video.HomeTest.waitCells;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the home tab, by the keyboard's send or enter, with paging, a cell opening
 * the editor.
 */
public class SearchTest extends AppTestSupport {

    @Test
    public void searchListsAllThenKeywordPagesAndOpensEditor() {
        MainActivity_ main = login("13800000001", "123456");
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity_ search = next(main, SearchActivity_.class);
        PullToRefreshGridView grid = (PullToRefreshGridView) search.findViewById(R.id.pl_audit_listview);
        EditText box = (EditText) search.findViewById(R.id.et_sousuo);

        // the empty box lists all 10 videos, 4 a page; page 2 is on screen when the user searches
        waitCells(grid, 4);
        pages(grid, 8);
        pullTwice(grid, -300, 8);
        failedPullThenRetry(grid, 10);

        box.setText("电影");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The expected text has six bracketed strings for three cells, two per cell, with the
        // keyword in each pair.
        waitCells(grid, 3);
        assertEquals("[电影] [经典电影片段] [电影] [电影对白] [电影] [电影预告]", screenText(grid.getRefreshableView()));

        box.setText("");
        // Both the DOWN and UP events are sent, so a listener acting on either half of the key
        // press sees it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // An empty search lists everything again, so only the first page of 4 cells is back.
        waitCells(grid, 4);

        // Child 3 is the fourth cell laid out; the asserts below expect it to hold the video with
        // id 4.
        grid.getRefreshableView().getChildAt(3).findViewById(R.id.ll_item_video).performClick();
        // The start is only recorded, so the editor activity is never created here.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(EditorVideoActivity_.class.getName(), intent.getComponent().getClassName());
        VideoListVo.DataBean video = (VideoListVo.DataBean) intent.getSerializableExtra("videoListVoData");
        assertEquals(4, video.getId());
        assertEquals("经典电影片段", video.getTitle());
    }
}
