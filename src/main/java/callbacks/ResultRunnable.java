/*
 * Holds a channel result together with either a value or an error code and its Throwable, and
 * delivers exactly one of them when it is run on the thread it was posted to.
 */
package callbacks;

import n1.j_2;

/** Answers a channel result on the thread it is posted to: kind 4 success with the value, kind 1 an error. */
public final class ResultRunnable implements Runnable {
    public final j_2 result;
    public final Object value;
    public final Throwable error;
    public final int kind;

    public ResultRunnable(j_2 result, Object value, int kind) {
        this.result = result;
        this.value = value;
        this.error = null;
        this.kind = kind;
    }

    public ResultRunnable(j_2 result, String errorCode, Throwable error, int kind) {
        this.result = result;
        this.value = errorCode;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 4 takes the value path. Any other kind takes the error path, which casts value
        // to String as the code and reads the Throwable's message, so it needs the second
        // constructor.
        if (kind == 4) {
            result.d(value);
        } else {
            result.a((String) value, error.getMessage(), null);
        }
    }
}
