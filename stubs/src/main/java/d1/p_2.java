package d1;

/** Stand-in for an engine type that only PreferencesDataStoreFile's second mode names. */
public class p_2 {
}
