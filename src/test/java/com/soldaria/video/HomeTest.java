package com.soldaria.video;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.video.EditorVideoActivity_;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's class tabs, the recommended and per-class/per-address grids with their
 * paging (the server pages 4 a page), each cell's title, class and cost badge, a tap opening the editor.
 */
public class HomeTest extends AppTestSupport {

    @Test
    public void homeShowsRecommendThenClassTabsPagesAndOpensEditor() {
        MainActivity_ main = login("13800000001", "123456");
        final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_tabs);
        waitFor("class tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getChildCount() == 5;
            }
        });
        assertEquals("[推荐] [北京] [搞笑] [电影] [动漫]", screenText(tabs));

        // recommended: 1 2 4 5 on page 1, then 7 10
        PullToRefreshGridView grid = shownGrid(main);
        waitCells(grid, 4);
        assertEquals("[搞笑配音一] [搞笑] [搞笑配音二] [搞笑] [经典电影片段] [电影] [电影对白] [电影]", screenText(grid));
        pages(grid, 6);
        failedPullThenRetry(grid, 6);

        // 北京 is an address (type_id 1): 1 2 4 7 on page 1
        grid = openTab(main, 1, grid);
        waitCells(grid, 4);
        assertEquals("[搞笑配音一] [搞笑] [搞笑配音二] [搞笑] [经典电影片段] [电影] [动漫配音] [动漫]", screenText(grid));
        pages(grid, 6);
        failedPullThenRetry(grid, 6);

        // 搞笑 is a class: 1 2 3 9; only cost "1" gets the k123 badge
        grid = openTab(main, 2, grid);
        waitCells(grid, 4);
        GridView cells = grid.getRefreshableView();
        int[] badges = new int[4];
        for (int i = 0; i < 4; i++) {
            badges[i] = shadowOf(((ImageView) cells.getChildAt(i).findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(new int[]{R.mipmap.zhan111116, R.mipmap.zhan111116, R.mipmap.k123, R.mipmap.zhan111116}, badges);

        cells.getChildAt(2).findViewById(R.id.ll_item_video).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorVideoActivity_.class.getName(), intent.getComponent().getClassName());
        VideoListVo.DataBean video = (VideoListVo.DataBean) intent.getSerializableExtra("videoListVoData");
        assertEquals(3, video.getId());
        assertEquals("搞笑配音三", video.getTitle());
    }

    /** Pull up appends page 2 (all cells), pull down goes back to page 1 (4 cells). */
    static void pages(PullToRefreshGridView grid, int all) {
        pullTwice(grid, -300, all);
        pullTwice(grid, 300, 4);
    }

    /**
     * Two drags as a user makes them, the second once the first one's answer is on screen: a drag
     * scrolls the grid to its end (dy < 0) or top, or pulls when the grid is there already.
     */
    static void pullTwice(PullToRefreshGridView grid, float dy, int cells) {
        pull(grid, dy);
        waitReal(1000);
        pull(grid, dy);
        waitCells(grid, cells);
    }

    /**
     * Once the last drag's answer is in, two drags up (to the end, then a pull) while the network
     * is down say "网络出错"; the next pull up loads the page that failed.
     */
    static void failedPullThenRetry(final PullToRefreshGridView grid, int cells) {
        waitReal(1000);
        offline("网络出错", new Runnable() {
            @Override
            public void run() {
                pull(grid, -300);
                waitReal(1000);
                pull(grid, -300);
            }
        });
        waitReal(1000);
        pull(grid, -300);
        waitCells(grid, cells);
    }

    /** Taps class tab i and returns the grid it shows in place of the one shown before. */
    private static PullToRefreshGridView openTab(final Activity main, int i, final View before) {
        ((LinearLayout) main.findViewById(R.id.ll_tabs)).getChildAt(i).performClick();
        waitFor("tab " + i, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownGrid(main) != before;
            }
        });
        return shownGrid(main);
    }

    private static PullToRefreshGridView shownGrid(Activity activity) {
        return shownGrid(activity.getWindow().getDecorView());
    }

    private static PullToRefreshGridView shownGrid(View view) {
        if (view instanceof PullToRefreshGridView && view.isShown()) {
            return (PullToRefreshGridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PullToRefreshGridView grid = shownGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    static void waitCells(final PullToRefreshGridView grid, final int count) {
        waitFor(count + " cells", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getRefreshableView().getCount() == count;
            }
        });
        idle(Duration.ofMillis(100));
    }

    /** A finger drag over the view: dy > 0 pulls down, dy < 0 pulls up. */
    static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
