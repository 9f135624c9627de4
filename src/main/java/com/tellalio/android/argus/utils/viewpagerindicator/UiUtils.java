/*
 * Static UI helpers: dip-to-pixel conversion, a title-less fullscreen window setup, and a timed
 * lock that disables a view and re-enables it on the main thread.
 */
package com.tellalio.android.argus.utils.viewpagerindicator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class UiUtils {
    public static float px(Context ctx, float valueInDip) {
        // A null context falls back to the application context, which supplies the display
        // density.
        ctx = null == ctx ? ApplicationContextProvider.getApplicationContext() : ctx;
        // Rounds up to whole pixels, so 3.3 dip at density 1.5 gives 4.95, returned as 5.0.
        return ((int)Math.ceil(valueInDip*ctx.getResources().getDisplayMetrics().density));
    }

    public static void setupFullscreen(Activity activity) {
        // Must run before the activity's content view is set, or the window feature request fails.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void temporaryLockView(final View view) {
        temporaryLockView(view, 1, TimeUnit.SECONDS);
    }

    public static void temporaryLockView(final View view,final int unlock_time, TimeUnit time) {
        view.setEnabled(false);
        // Re-enabling is observed on the main thread because views may only be changed there.
        Observable.just(1)
                .delay(unlock_time, time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(val->{
                    if (null != view) {
                        view.setEnabled(true);
                    }
                });
    }
}
