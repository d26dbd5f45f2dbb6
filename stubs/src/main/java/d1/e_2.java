package d1;

import android.app.Activity;

import channel.EventSink;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter embedding's FlutterActivity: a plain Activity that hands out its method channels. */
public class e_2 extends Activity {
    private final Map<String, EventSink> channels = new HashMap<>();

    /** The one channel of this name, made on first use. */
    public final EventSink channel(String name) {
        EventSink sink = channels.get(name);
        if (sink == null) {
            sink = new EventSink();
            channels.put(name, sink);
        }
        return sink;
    }
}
