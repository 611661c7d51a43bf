/*
 * A base RxJava observer that passes each emitted value to the overridable onSuccess hook and only
 * logs errors; subscription and completion are ignored.
 */
package crash.report.sdk.core.internal.observer;

import app.config.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each value to onSuccess; errors are logged, not thrown.
 */
public class ResponseObserver<T> implements Observer<T> {

    private static final String TAG = "ResponseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.logger.errorWithThrowable(TAG, "Request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
