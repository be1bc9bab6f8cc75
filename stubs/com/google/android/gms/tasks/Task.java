// Stand-in for Google Play services' Task: every task here is complete when made, holding either a
// result or the exception it failed with.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** Calls the listener on the main thread, posted, as Play services does even for a complete task. */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        // Posted even after the activity stops, whereas Play services drops activity-scoped
        // listeners at onStop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failed task throws its exception wrapped in an IllegalStateException. */
    public TResult getResult() {
        if (exception != null) {
            // Play services throws RuntimeExecutionException here, so code that catches that type
            // misses this exception.
            throw new IllegalStateException("The task failed", exception);
        }
        return result;
    }

    /** The exception the task failed with, or null when it succeeded. */
    public Exception getException() {
        return exception;
    }
}
