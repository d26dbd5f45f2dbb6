package n1;

/** Stand-in for Flutter's method channel result. */
public interface j_2 {
    /** Success. */
    void d(Object value);

    /** Error. */
    void a(String code, String message, Object details);

    /** Not implemented. */
    void b();
}
