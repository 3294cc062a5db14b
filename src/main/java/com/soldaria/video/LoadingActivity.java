/*
 * Shows a splash image and decides where the app starts. On a first run it opens the welcome
 * guide. Otherwise it waits one second, zooms the image, and on animation end initialises MyApp on
 * a pool thread. It then posts back to a main-thread Handler that finishes UI-side setup and opens
 * LoginActivity. myApp and handler are set in initData before the background task is queued, which
 * the Runnable and begin depend on.
 */
package com.soldaria.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.soldaria.video.utils.Common.CommonThreadPool;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.SharedPreferencesUtil;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@EActivity(R.layout.activity_loading)
public class LoadingActivity extends CoreActivity {
    private static final float SCALE_END = 1.15f;
    private static final int ANIM_TIME = 2000;
    @ViewById(R.id.iv_entry)
    ImageView mIVEntry;
    private Intent intent;

    private MyApp myApp;
    /**
     * With a single entry, nextInt(1) always returns 0, so the same image is shown each time.
     */
    private static final int[] Imgs = {
            R.mipmap.huan123,
    };
    private  Handler handler;

    /**
     * Runs on a CommonThreadPool thread. The heavy initialise call stays off the UI thread, and
     * begin then hands control back through the handler.
     */
    private Runnable  initialiseThread = new Runnable() {
        @Override
        public void run() {
            myApp.initialise();
            begin();
        }
    } ;

    @AfterViews
    void init() {

        // FIRST_OPEN defaults to true, so a device with no stored value goes to the guide screen.
        boolean isOpen = SharedPreferencesUtil.getBoolean(LoadingActivity.this, SharedPreferencesUtil.FIRST_OPEN, true);
        if (isOpen) {
            WelcomeGuideActivity_.intent(LoadingActivity.this).start();
            finish();
        } else {
            startMainActivity();

        }
    }


    private void startMainActivity() {

        Random rand = new Random(SystemClock.elapsedRealtime());
        int index = rand.nextInt(Imgs.length);

        mIVEntry.setImageResource(Imgs[index]);

        // The one-second timer result is observed on the main thread because startAnim animates a
        // view.
        Observable.timer(1 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        startAnim();
                    }
                });
    }

    private void startAnim() {

        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(mIVEntry, "scaleX", 1f, SCALE_END);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(mIVEntry, "scaleY", 1f, SCALE_END);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME).play(scaleAnimX).with(scaleAnimY);
        set.start();

        // When the 2000 ms zoom ends, background initialisation starts and the splash finishes.
        // The handler message still arrives afterwards and starts LoginActivity.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                initData();
                finish();

            }
        });

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back is consumed so the splash cannot be left before initialisation hands off to login.
        if(keycode == KeyEvent.KEYCODE_BACK){
            return true;
        }

        return super.onKeyDown(keycode,event);
    }

    private void initData() {
        myApp = MyApp.getInstance();

        // Created on the thread running initData, which is the main thread via the animator
        // callback, so handleMessage can touch UI and start activities.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                myApp.initialiseInUIThread();

                LoginActivity_.intent(LoadingActivity.this).start();
                finish();
            }
        };



        // Both myApp and handler are assigned above before the task is queued, because
        // initialiseThread and begin read them.
        CommonThreadPool.getThreadPool().addFixedTask(initialiseThread);

    }

    private void begin() {
        intent = new Intent(this, LoginActivity.class);
        Message.obtain(handler).sendToTarget();

    }

}
