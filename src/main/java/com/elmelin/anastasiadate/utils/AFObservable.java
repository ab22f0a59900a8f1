package com.elmelin.anastasiadate.utils;

import rx.Observer;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Hands each posted value to the observers subscribed at that moment.
 */
public class AFObservable<T> {
    /**
     * Late subscribers miss earlier values; nothing is replayed.
     */
    private final PublishSubject<T> _subject = PublishSubject.create();

    public Subscription subscribe(Observer<T> observer) {
        return _subject.subscribe(observer);
    }

    /**
     * Only subclasses post.
     */
    protected void post(T value) {
        _subject.onNext(value);
    }
}
