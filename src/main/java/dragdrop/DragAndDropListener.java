/*
 * Forwards drag events on a view to the host's event sink as named messages. "entered" and
 * "updated" carry the pointer x and y, "exited" carries nothing, and a drop sends the URI strings
 * of the dropped clip items. While the host has no sink, onDrag returns false for every event, so
 * the view declines the drag.
 */
package dragdrop;

import android.content.ClipData;
import android.net.Uri;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import channel.EventSink;

public final class DragAndDropListener implements View.OnDragListener {
   public final DragDropHost owner;

   public DragAndDropListener(DragDropHost host) {
      this.owner = host;
   }

   @Override
   public final boolean onDrag(View view, DragEvent event) {
      EventSink sink = this.owner.eventSink;
      if (sink == null) {
         return false;
      } else {
         int action = event.getAction();
         Float[] position;
         switch (action) {
            case DragEvent.ACTION_DRAG_LOCATION:
               position = new Float[]{event.getX(), event.getY()};
               sink.send("updated", Arrays.asList(position), null);
               break;
            case DragEvent.ACTION_DROP:
               // Access to the dropped URIs is requested from the host activity; when the request
               // yields null the drop is ignored and no message is sent.
               DragAndDropPermissions perms = this.owner.activity.requestDragAndDropPermissions(event);
               if (perms != null) {
                  ArrayList paths = new ArrayList();
                  int count = event.getClipData().getItemCount();

                  for (int index = 0; index < count; ++index) {
                     ClipData.Item item = event.getClipData().getItemAt(index);
                     // Items without a URI, such as plain text, are skipped, so the list can be
                     // shorter than the item count or empty.
                     if (item != null) {
                        Uri uri = item.getUri();
                        if (uri != null) {
                           paths.add(uri.toString());
                        }
                     }
                  }

                  // The grant is released as soon as the URI strings are gathered, before the
                  // message is sent.
                  perms.release();
                  sink.send("performOperation", paths, null);
               }
               break;
            case DragEvent.ACTION_DRAG_ENDED:
            // Drag start lands here and returns true, which keeps the view receiving the later
            // events of this drag.
            default:
               break;
            case DragEvent.ACTION_DRAG_ENTERED:
               position = new Float[]{event.getX(), event.getY()};
               sink.send("entered", Arrays.asList(position), null);
               break;
            case DragEvent.ACTION_DRAG_EXITED:
               sink.send("exited", null, null);
         }

         return true;
      }
   }
}
