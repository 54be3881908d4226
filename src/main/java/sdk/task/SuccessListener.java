/*
 * Callback given the value a ResultTask succeeded with.
 */
package sdk.task;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
