package com.tellalio.android;

import io.reactivex.Scheduler;

/** The schedulers a presenter works on: one for background work, one for the UI. */
public interface BaseScheduler {
    Scheduler backgroundThread();

    Scheduler mainThread();
}
