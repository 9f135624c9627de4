package com.tellalio.android;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Background work on the I/O threads, results on Android's main thread. */
public class NormalScheduler implements BaseScheduler {
    @Override
    public Scheduler backgroundThread() {
        return Schedulers.io();
    }

    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
