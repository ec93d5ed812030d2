/*
 * A process-wide event bus backed by one serialized publish processor. post pushes any object into
 * it, and register returns a stream filtered to one type, so the String results from RecordDialog
 * reach String subscribers. Subscribers receive only items posted after they subscribe.
 */
package com.ralveno.sunshineshop.update;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public class RxEvent {

    private final FlowableProcessor<Object> mBus;

    private RxEvent() {
        mBus = PublishProcessor.create().toSerialized();
    }

    public static RxEvent getInstance() {
        return RxEvent.Holder.instance;
    }

    public void post(@NonNull Object o) {
        mBus.onNext(o);
    }

    public <T> Flowable<T> register(Class<T> clazz) {
        return mBus.ofType(clazz);
    }

    public void unregisterAll() {
        mBus.onComplete();
    }

    public boolean hasSubscribers() {
        return mBus.hasSubscribers();
    }

    private static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        private static RxEvent instance = new RxEvent();
    }
}
