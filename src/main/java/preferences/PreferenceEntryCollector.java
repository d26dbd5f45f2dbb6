/*
 * Continuation that keeps the local state of PreferenceStore.collect across suspension: the key
 * set, the entries map being filled, the iterator, the current key and an index. On resumption it
 * stores the result and calls collect again, passing itself so those saved fields are available.
 */
package preferences;

import androidx.datastore.preferences.core.Preferences;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PreferenceEntryCollector extends ContinuationImpl {
   public final PreferenceStore owner;
   public Set keys;
   public Map entries;
   public Iterator iterator;
   public Preferences.Key key;
   public int index;
   public Object result;
   public int label;

   public PreferenceEntryCollector(PreferenceStore store, ContinuationImpl completion) {
      super(completion);
      this.owner = store;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Mark the continuation as resumed before re-entering the suspend function.
      this.label |= Integer.MIN_VALUE;
      return PreferenceStore.collect(this.owner, null, this);
   }
}
