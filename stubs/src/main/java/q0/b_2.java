package q0;

/** Stand-in for an engine type that only PreferencesDataStoreFile's second mode names. */
public class b_2 {
    public Object h;
}
