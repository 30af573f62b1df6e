/*
 * A base Observer whose only behaviour is logging onError with the throwable's toString.
 * Subscription, items and completion are ignored unless overridden, and no Disposable is kept, so
 * the observer cannot dispose itself.
 */
package com.ci123.babyweekend.async;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An RxJava Observer with empty callbacks, so a subclass overrides only what it needs (usually
 * onNext). Errors are logged.
 */
public abstract class RxObserverImpl<T> implements Observer<T> {

    private static final String TAG = "RxObserverImpl";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
