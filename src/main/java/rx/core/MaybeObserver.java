package rx.core;

import io.reactivex.disposables.Disposable;

/**
 * Receives the completion or error signal of a source.
 *
 * @param <T> the value type
 */
public interface MaybeObserver<T> {

    /**
     * Receives the Disposable of the subscription.
     * @param d the Disposable instance
     */
    void onSubscribe(Disposable d);

    /**
     * Called if the source signals an error.
     * @param e the error
     */
    void onError(Throwable e);

    /**
     * Called when the source completes.
     */
    void onComplete();
}
