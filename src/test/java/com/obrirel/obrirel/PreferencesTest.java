/*
 * Writes one boolean, one integer and one double through the "preferences" channel, then checks
 * them in two ways. First it parses the DataStore protobuf file the values land in; then it reads
 * them back with getAll, with and without an allowList.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.datastore.preferences.PreferencesProto;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store is one per process: this is the only test class that writes to it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void eachKindIsStoredInTheFileAndReadBackThroughTheAllowList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(Answer.call(activity, "preferences", "setBool", Map.of("key", "visible", "value", true)).value);
        // Integers are passed as Long and stored as a proto long, so getAll gives a Long back. An
        // Integer 53317 would not equal it in the Map comparisons below.
        Answer.call(activity, "preferences", "setInt", Map.of("key", "port", "value", 53317L));
        Answer.call(activity, "preferences", "setDouble", Map.of("key", "scale", "value", 1.5));

        // DataStore keeps preferences under filesDir/datastore, in a file named after the store
        // with the .preferences_pb extension.
        File file = new File(activity.getFilesDir(), "datastore/FlutterSharedPreferences.preferences_pb");
        try (FileInputStream input = new FileInputStream(file)) {
            Map<String, PreferencesProto.Value> stored = PreferencesProto.PreferenceMap.parseFrom(input).getPreferencesMap();
            assertEquals(true, stored.get("visible").getBoolean());
            assertEquals(53317L, stored.get("port").getLong());
            assertEquals(1.5, stored.get("scale").getDouble(), 0);
        }
        assertEquals(Map.of("visible", true, "port", 53317L, "scale", 1.5),
            Answer.call(activity, "preferences", "getAll", null).value);
        // allowList keeps only the listed keys. A listed key that was never stored ("absent") is
        // simply left out, not returned as null.
        assertEquals(Map.of("port", 53317L),
            Answer.call(activity, "preferences", "getAll", Map.of("allowList", Arrays.asList("port", "absent"))).value);
    }
}
