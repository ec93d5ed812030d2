/*
 * Bridges RxJava Maybe, Single and Observable callbacks onto one SimpleNetSubscriber, so callers
 * write a single onNext/onError/onCompleted handler for any source type. Each factory returns an
 * anonymous observer that forwards every event to the subscriber only when it is not null, and
 * drops the event otherwise. onSubscribe discards the Disposable, so the returned observers keep
 * no handle for cancelling the stream.
 */
package com.soldaren.view.imageselector;

import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 将多种观察着统一为一种观察着
 */
public class ObserverCreaterHelper {

    /**
     * In RxJava a Maybe ends with exactly one of onSuccess, onError or onComplete, so here a value
     * arrives as onNext without a following onCompleted, and an empty Maybe gives onCompleted with
     * no onNext.
     */
    public static <T> MaybeObserver<T> createMaybeObserver(final SimpleNetSubscriber<T> simpleObserver) {
        return new MaybeObserver<T>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onSuccess(@NonNull T o) {
                if (simpleObserver != null) {
                    simpleObserver.onNext(o);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (simpleObserver != null) {
                    simpleObserver.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (simpleObserver != null) {
                    simpleObserver.onCompleted();
                }
            }
        };
    }

    /**
     * A Single has no onComplete callback, so success is turned into onNext followed by
     * onCompleted, giving the subscriber the same end signal as a finished Observable.
     */
    public static <T> SingleObserver<T> createSingleObserver(final SimpleNetSubscriber<T> simpleObserver) {
        return new SingleObserver<T>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onSuccess(@NonNull T o) {
                if (simpleObserver != null) {
                    // The value is delivered before the completion signal, matching the order an
                    // Observable would produce.
                    simpleObserver.onNext(o);
                    simpleObserver.onCompleted();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (simpleObserver != null) {
                    simpleObserver.onError(e);
                }
            }

        };
    }

    /**
     * An Observable may emit zero or more items, each forwarded as its own onNext, then a single
     * onCompleted or onError at the end.
     */
    public static <T> Observer<T> createObserver(final SimpleNetSubscriber<T> simpleObserver) {
        return new Observer<T>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull T o) {
                if (simpleObserver != null) {
                    simpleObserver.onNext(o);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (simpleObserver != null) {
                    simpleObserver.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (simpleObserver != null) {
                    simpleObserver.onCompleted();
                }
            }
        };
    }
}
