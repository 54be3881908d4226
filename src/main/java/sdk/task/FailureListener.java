/*
 * Callback given the exception a failed ResultTask finished with.
 */
package sdk.task;

public interface FailureListener {
    void onFailure(Exception e);
}
