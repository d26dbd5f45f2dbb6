/*
 * Records the answer to one channel call for the tests. call hands a method call to the named
 * channel's handler with this object as the result, and settle then drains the activity's executor
 * and the main looper. That way any answer posted from background work has arrived before the test
 * reads the fields.
 */
package com.obrirel.obrirel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import b1.b_2;

import n1.j_2;

/** Plays the Dart side of one call on a channel of MainActivity, and keeps what came back. */
final class Answer implements j_2 {
    boolean answered;
    boolean notImplemented;
    Object value;
    String code;
    String message;

    @Override public void d(Object value) {
        answered = true;
        this.value = value;
    }

    @Override public void a(String code, String message, Object details) {
        answered = true;
        this.code = code;
        this.message = message;
    }

    @Override public void b() {
        answered = true;
        notImplemented = true;
    }

    /** Calls method on channel obrirel/NAME and waits for the activity's background work and main thread. */
    static Answer call(MainActivity activity, String name, String method, Object arguments) throws Exception {
        Answer answer = new Answer();
        activity.channel("obrirel/" + name).handler.u(new b_2(method, arguments), answer);
        settle(activity);
        return answer;
    }

    /** Waits for the work that the activity's executor holds, then runs what it posted to the main thread. */
    static void settle(MainActivity activity) throws Exception {
        // Waiting on an empty task drains earlier work only if the executor runs its tasks in
        // order. Idling the main looper afterwards runs whatever those tasks posted there.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
