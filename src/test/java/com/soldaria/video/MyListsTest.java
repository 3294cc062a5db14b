/*
 * Covers two list screens that read folders in external storage: the dubbed list over XiaoShiPin
 * and the made list over the public Downloads folder name. Each test first puts a plain file where
 * the folder should be and expects an empty list. It then builds the folder with a.mp4, B.MP4,
 * notes.txt and a directory named sub.mp4, and expects exactly two rows, so the filter ignores
 * case and skips directories. A long press followed by the dialog's positive button deletes both
 * the file and its row. On the made list the share icon opens the editor with that row's path.
 */
package com.soldaria.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldaria.video.MySetting.CompiledActivity_;
import com.soldaria.video.MySetting.DubbingActivity_;
import com.soldaria.video.bean.DocBeanVo;
import com.soldaria.video.video.EditorVideoActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dubbed list (XiaoShiPin/) and the made list (Download/) of the user's
 * storage: .mp4 files only, each row playable, long press + confirm deletes; a made row's share
 * icon opens the editor on that file.
 */
public class MyListsTest extends AppTestSupport {

    @Test
    public void dubbingListShowsMp4FilesAndLongPressDeletes() throws Exception {
        // With no XiaoShiPin folder yet, setup alone raises the empty-list toast.
        Robolectric.buildActivity(DubbingActivity_.class).setup();
        assertEquals("您还没有录音", ShadowToast.getTextOfLatestToast());
        unlisted(DubbingActivity_.class, "XiaoShiPin");

        File dir = folder("XiaoShiPin");
        Activity dubbing = Robolectric.buildActivity(DubbingActivity_.class).setup().get();
        ListView list = rows(dubbing);
        // Two rows: notes.txt and the sub.mp4 directory are left out, and B.MP4 is kept despite
        // its upper-case extension.
        assertEquals(2, list.getCount());
        // Each row's player is given the file's full path as its URL.
        assertEquals(new File(dir, "a.mp4").getPath(), ((JCVideoPlayerStandard) row(list, "a.mp4").findViewById(R.id.videoplayer)).url);

        // The long press goes to the row's ll_layout, which opens the confirm dialog.
        row(list, "a.mp4").findViewById(R.id.ll_layout).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and the list refresh run before the file and the row count are
        // checked.
        idle(java.time.Duration.ofMillis(100));
        assertFalse(new File(dir, "a.mp4").exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        // After a.mp4 is deleted, B.MP4 moves up to position 0.
        assertEquals("B.MP4", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void compiledListDeletesAndSharesRowToEditor() throws Exception {
        // The made list uses the Downloads folder name under the storage root.
        unlisted(CompiledActivity_.class, Environment.DIRECTORY_DOWNLOADS);
        File dir = folder(Environment.DIRECTORY_DOWNLOADS);
        Activity compiled = Robolectric.buildActivity(CompiledActivity_.class).setup().get();
        ListView list = rows(compiled);
        assertEquals(2, list.getCount());

        // Sharing passes the path twice: inside a DocBeanVo under "dd" and as a plain string under
        // "Compoledpath".
        row(list, "a.mp4").findViewById(R.id.iv_share).performClick();
        Intent editor = shadowOf(compiled).getNextStartedActivity();
        assertEquals(EditorVideoActivity_.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(dir, "a.mp4").getPath(), ((DocBeanVo) editor.getSerializableExtra("dd")).getPath());
        assertEquals(new File(dir, "a.mp4").getPath(), editor.getStringExtra("Compoledpath"));
        // The second row's share must carry its own path, not the first row's.
        row(list, "B.MP4").findViewById(R.id.iv_share).performClick();
        assertEquals(new File(dir, "B.MP4").getPath(), shadowOf(compiled).getNextStartedActivity().getStringExtra("Compoledpath"));

        // The same long press and confirm step deletes on this screen too.
        row(list, "B.MP4").findViewById(R.id.ll_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(java.time.Duration.ofMillis(100));
        assertFalse(new File(dir, "B.MP4").exists());
        assertEquals(1, list.getCount());
    }

    /**
     * Storage whose folder can't be listed opens an empty list. A file stands where the folder
     * should be: the tests run as root, who lists a folder without read permission all the same.
     */
    private static void unlisted(Class<? extends Activity> screen, String name) throws Exception {
        // createNewFile makes a plain file at the folder's path, and listing a plain file yields
        // no entries.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), name);
        notAFolder.createNewFile();
        // Zero rows is expected because the file cannot be listed as a folder.
        assertEquals(0, rows(Robolectric.buildActivity(screen).setup().get()).getCount());
        // The file is removed so that folder() can create the real directory at the same path.
        notAFolder.delete();
    }

    /** The user's folder on external storage holding two videos, a text file and a sub-folder. */
    private static File folder(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs creates the folder and, inside it, a directory named like a video, which the list
        // must skip.
        new File(dir, "sub.mp4").mkdirs();
        for (String file : new String[]{"a.mp4", "B.MP4", "notes.txt"}) {
            new File(dir, file).createNewFile();
        }
        return dir;
    }

    /**
     * Idling first lets the screen finish loading its list.
     */
    private static ListView rows(Activity activity) {
        idle(java.time.Duration.ofMillis(100));
        return ((PullToRefreshListView) activity.findViewById(R.id.pl_tobe_listview)).getRefreshableView();
    }

    /** The shown row with that file name. */
    private static View row(ListView list, String name) {
        // Only the rows currently shown are searched, which is enough for these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing file instead of causing a NullPointerException later.
        throw new AssertionError("no row " + name);
    }
}
