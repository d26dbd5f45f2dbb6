package app.obrirel.bridge;

import android.os.Handler;

import callbacks.ResultRunnable;

import com.obrirel.obrirel.MainActivity;

import kotlin.jvm.functions.Function0;

import n1.j_2;

/**
 * Runs either a background task whose outcome is posted back to the main thread, or a direct error
 * forward. The constructor used fixes which one.
 */
public final class AsyncResultTask implements Runnable {
    // 0: run a background task and post its outcome; 1: forward an error to a wrapped result
    public final int kind;
    public final Object callback;
    public final Object owner;
    public final Object target;
    public final String errorCode;

    public AsyncResultTask(Function0 task, MainActivity activity, j_2 result, String errorCode) {
        kind = 0;
        this.callback = task;
        this.owner = activity;
        this.target = result;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Function0 task = (Function0) callback;
                Handler mainHandler = ((MainActivity) owner).mainHandler;
                j_2 result = (j_2) target;
                try {
                    // task.invoke() runs on the calling executor thread. Its value or its exception is
                    // posted to mainHandler, so the result is always answered on the main thread.
                    Object value = task.invoke();
                    mainHandler.post(new ResultRunnable(result, value, 4));
                } catch (Throwable e) {
                    // Any Throwable from the task is delivered as an error under errorCode rather
                    // than escaping the executor thread.
                    mainHandler.post(new ResultRunnable(result, errorCode, e, 1));
                }
                return;
            }
            default: {
                j_2 result = (j_2) callback;
                String message = (String) owner;
                result.a(errorCode, message, target);
                return;
            }
        }
    }

    public AsyncResultTask(j_2 result, String errorCode, String message, Object details) {
        kind = 1;
        this.callback = result;
        this.errorCode = errorCode;
        this.owner = message;
        this.target = details;
    }
}
