package rx.core;

import io.reactivex.disposables.Disposable;

/**
 * Receives the termination signals of a source that emits no items.
 */
public interface CompletableObserver {

    /**
     * Receives the Disposable of the subscription.
     * @param d the Disposable instance
     */
    void onSubscribe(Disposable d);

    /**
     * Called when the computation completes normally.
     */
    void onComplete();

    /**
     * Called when the computation fails.
     * @param throwable the exception
     */
    void onError(Throwable throwable);
}
