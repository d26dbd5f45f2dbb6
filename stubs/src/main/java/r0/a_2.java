package r0;

import d1.p_2;

/** Stand-in for an engine type that only PreferencesDataStoreFile's second mode names. */
public interface a_2 {
    void a(p_2 value);
}
