/*
 * Checks that after setup MainActivity answers on each of its six channels: an unknown method must
 * come back as not implemented rather than go unanswered. The activity must also still be running
 * afterwards.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersEveryChannel() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : new String[]{"multicast", "clipboard", "folders", "notifications", "battery", "preferences"}) {
            Answer answer = Answer.call(activity, name, "noSuchMethod", null);
            // answered alone would also hold for an error. notImplemented shows the call reached
            // that channel's handler and fell through.
            assertTrue(name, answer.answered && answer.notImplemented);
        }
        assertFalse(activity.isFinishing());
    }
}
