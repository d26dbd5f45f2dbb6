package o1;

import b1.b_2;

import n1.j_2;

/** Stand-in for Flutter's method call handler. */
public interface n_2 {
    void u(b_2 call, j_2 result);
}
