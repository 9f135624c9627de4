package com.tellalio.android.argus;

import io.reactivex.CompletableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Transformers that run work on the computation scheduler and deliver on the main thread. */
public final class SchedulersHelper {

    private SchedulersHelper() {
    }

    public static CompletableTransformer computingCompletable() {
        return upstream -> upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> computingSingle() {
        return upstream -> upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }
}
