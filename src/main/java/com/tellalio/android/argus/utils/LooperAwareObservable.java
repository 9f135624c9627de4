package com.tellalio.android.argus.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each value to its observers; an observer added with a looper gets it on that looper's
 * thread, one added without a looper on the notifying thread.
 */
public class LooperAwareObservable<T> {

    private final Map<Observer<T>, Looper> mObservers = new LinkedHashMap<>();

    public synchronized void addObserver(Observer<T> observer, Looper looper) {
        mObservers.put(observer, looper);
    }

    public synchronized void deleteObserver(Observer<T> observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers(final T data) {
        Map<Observer<T>, Looper> observers;
        synchronized (this) {
            observers = new LinkedHashMap<>(mObservers);
        }
        for (final Map.Entry<Observer<T>, Looper> entry : observers.entrySet()) {
            Looper looper = entry.getValue();
            if (looper == null || looper == Looper.myLooper()) {
                entry.getKey().update(this, data);
            } else {
                new Handler(looper).post(() -> entry.getKey().update(this, data));
            }
        }
    }
}
