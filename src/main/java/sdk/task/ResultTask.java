package sdk.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes once, with a result or an exception. A listener added after completion is called at
 * once, on the adding thread; earlier ones are called on the completing thread.
 */
public class ResultTask<T> {
    private final List<SuccessListener<T>> successListeners = new ArrayList<>();
    private final List<FailureListener> failureListeners = new ArrayList<>();
    /**
     * Guarded by this; result and exception never change once complete is true.
     */
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    /**
     * Only the first call counts; any later result or exception is dropped.
     */
    private void finish(T value, Exception e) {
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
        }
        // The lists no longer change once complete is set.
        if (e == null) {
            // Listeners run outside the lock, so one may add further listeners; those see complete
            // and run at once.
            for (SuccessListener<T> listener : successListeners) {
                listener.onSuccess(value);
            }
        } else {
            for (FailureListener listener : failureListeners) {
                listener.onFailure(e);
            }
        }
    }

    public ResultTask<T> addSuccessListener(SuccessListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        // Read outside the lock: complete was seen true under it, and these fields were set in
        // that same block.
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public ResultTask<T> addFailureListener(FailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
