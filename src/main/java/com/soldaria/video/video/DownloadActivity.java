/*
 * Downloads one fixed video file to the external storage root when the button is pressed, and
 * shows progress in a horizontal progress dialog. The click handler builds the target path and
 * hands it to DownloadFile, which configures an xUtils request and starts an asynchronous GET. The
 * callback creates the dialog in onStarted, updates it from onLoading and dismisses it on success
 * or error. The dialog field is therefore shared between these callbacks and is only assigned once
 * a request has started.
 */
package com.soldaria.video.video;

import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.soldaria.video.R;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

@EActivity(R.layout.activity_download)
public class DownloadActivity extends AppCompatActivity {


    private static final String BASE_URL = "http://192.168.199.188/XSP/Uploads/Video/20170320/58cf87318e8c3.mp4";
    /**
     * Root of external storage with a trailing separator, so a file name can be appended directly.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath()+ File.separator;


    @ViewById(R.id.button)
    Button button;

    private Button buttonDownloadFile;
    private ProgressDialog progressDialog;

    @AfterViews
    void init(){

    }


    @Click(R.id.button)
    public void button(){
        // The file name is fixed, so every press targets the same path.
        String path = BASE_PATH+"12324234242424243.mp4";
        DownloadFile(path);
    }



    /**
     * Assigned in onStarted and then read by the other callbacks; it stays null until the first
     * request has started.
     */
    ProgressDialog dialog = null;

    private void DownloadFile(String path) {

        RequestParams params = new RequestParams(BASE_URL);


        // Resumes a partial download and renames automatically, waits at most 5 s (5 * 1000 ms) to
        // connect, retries up to 3 times, and treats a cached response as valid for 60 s (60*1000
        // ms).
        params.setSaveFilePath(path);
        params.setAutoResume(true);
        params.setConnectTimeout(5 * 1000);
        params.setAutoRename(true);
        params.setMaxRetryCount(3);
        params.setPriority(Priority.BG_TOP);
        params.setCacheMaxAge(60*1000);


        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(DownloadActivity.this,
                        "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u548cSD\u5361",Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // A new dialog is built for every request and replaces any earlier one held in the
                // field.
                dialog = new ProgressDialog(DownloadActivity.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setMessage("\u6b63\u5728\u62fc\u547d\u4e0b\u8f7d.....");
                dialog.setTitle("\u4e0b\u8f7d\u4e2d");
                dialog.setProgress(0);
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Turns bytes into a whole percentage. For example, a total of 2,000,000 and a
                // current of 500,000 give 100*500000/2000000 = 25. The product is taken in long
                // before the cast, and a total of 0 or less yields 0 rather than dividing by zero.
                int percent = total > 0 ? (int) (100 * current / total) : 0;
                Log.d("download", "------------->percent: " + percent);
                dialog.setProgress(percent);

            }
        });
    }
}
