package sdk.task;

import java.util.concurrent.Callable;

public class TaskRunner {
    /** Runs the callable on a new background thread and completes the task with its outcome. */
    public static <T> ResultTask<T> runAsync(Callable<T> callable) {
        ResultTask<T> task = new ResultTask<>();
        // A new thread on every call; listeners added before completion run on it.
        new Thread(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                task.setException(e);
            }
        }).start();
        return task;
    }
}
