/*
 * Asserts nothing. It runs MainActivity, makes a handful of channel calls, and prints one line per
 * call as "obrirel/<channel> <method> -> outcome".
 */
package com.obrirel.obrirel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches MainActivity under Robolectric, plays the Dart side for a few calls and prints the answers. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("battery", "status", null, activity);
        print("multicast", "acquireMulticastLock", null, activity);
        // Reads the activity's multicastLock field directly to show whether acquireMulticastLock
        // left the lock held.
        System.out.println("multicast lock held: " + activity.multicastLock.isHeld());
        print("clipboard", "read", null, activity);
        print("preferences", "setBool", Map.of("key", "darkMode", "value", true), activity);
        print("preferences", "setInt", Map.of("key", "port", "value", 53317L), activity);
        print("preferences", "getAll", null, activity);
        print("folders", "publishFile", Map.of("relativePath", "a.txt"), activity);
    }

    private static void print(String channel, String method, Object arguments, MainActivity activity) throws Exception {
        Answer answer = Answer.call(activity, channel, method, arguments);
        // notImplemented is checked first; a non-null code then marks an error. A success with a
        // null value prints "null" through String.valueOf.
        String said = answer.notImplemented ? "not implemented"
            : answer.code != null ? "error " + answer.code + ": " + answer.message
            : String.valueOf(answer.value);
        System.out.println("obrirel/" + channel + " " + method + " -> " + said);
    }
}
