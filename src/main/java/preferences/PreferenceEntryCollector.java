package preferences;

import coroutine.ContinuationBase;
import prefs.PreferenceKey;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PreferenceEntryCollector extends ContinuationBase {
   public final PreferenceStore owner;
   public Set keys;
   public Map entries;
   public Iterator iterator;
   public PreferenceKey key;
   public int index;
   public Object result;
   public int label;

   public PreferenceEntryCollector(PreferenceStore store, ContinuationBase completion) {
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
