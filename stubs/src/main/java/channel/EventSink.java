package channel;

import b1.b_2;

import n1.j_2;

import o1.n_2;

/** Stand-in for a Flutter method channel: the app's handler on one side, the Dart side's receiver on the other. */
public final class EventSink {
    /** The app's side, called by the Dart side. */
    public n_2 handler;
    /** The Dart side's, called by send. */
    public n_2 receiver;

    /** Hands the call and its callback to the Dart side's receiver, when one is set. */
    public final void send(String method, Object arguments, j_2 callback) {
        // With no receiver the call is dropped and callback never runs. Flutter would instead
        // answer notImplemented when the Dart side has no handler.
        if (receiver != null) {
            receiver.u(new b_2(method, arguments), callback);
        }
    }
}
