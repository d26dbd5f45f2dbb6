/*
 * Groups two final references for DragAndDropListener's constructor. The tests pass a null
 * eventSink to check that the listener then refuses drags.
 */
package dragdrop;

import android.app.Activity;

import channel.EventSink;

/** What DragAndDropListener needs: the activity that grants drop permissions, and the drop channel. */
public final class DragDropHost {
    public final Activity activity;
    public final EventSink eventSink;

    public DragDropHost(Activity activity, EventSink eventSink) {
        this.activity = activity;
        this.eventSink = eventSink;
    }
}
