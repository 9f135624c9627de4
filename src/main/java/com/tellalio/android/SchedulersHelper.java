/*
 * Reusable RxJava transformers for use with compose(). Each one makes the upstream Single,
 * Completable or Maybe subscribe on the io scheduler, and then delivers its result, error or
 * completion on Android's main thread.
 */
package com.tellalio.android;

import io.reactivex.CompletableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Transformers that run work on the io scheduler and deliver on the main thread. */
public final class SchedulersHelper {

    /**
     * A private constructor, so the helpers are only used statically.
     */
    private SchedulersHelper() {
    }

    public static <T> SingleTransformer<T, T> ioSingle() {
        // subscribeOn decides where the source does its work. observeOn moves the downstream
        // callbacks onto the main thread, so subscribers can touch views directly.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer ioCompletable() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> ioMaybe() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
