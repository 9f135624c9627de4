package com.tellalio.android.argus.utils;

/** Gets the values a {@link LooperAwareObservable} hands out. */
public interface Observer<T> {
    void update(LooperAwareObservable<T> observable, T data);
}
