package b1;

import java.util.Map;

/** Stand-in for Flutter's method call: a method name and its arguments. */
public final class b_2 {
    public final String h;
    public final Object arguments;

    public b_2(String method, Object arguments) {
        this.h = method;
        this.arguments = arguments;
    }

    /** That argument of a Map, else null. */
    public final Object y(String key) {
        // Non-null, non-Map arguments give null here. Flutter's MethodCall.argument reads a
        // JSONObject and throws ClassCastException for anything else.
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
