/*
 * Sets one boolean key to a fixed value inside a DataStore preferences edit block. invoke binds a
 * fresh copy of this lambda to the MutablePreferences it is handed and runs the body at once. The
 * write therefore completes without suspending, and the call yields Unit.
 */
package preferences;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BooleanPreferenceWriter extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Holds the MutablePreferences being edited; only copies made by create have it set.
    */
   public Object scope;
   public final Preferences.Key key;
   public final boolean flag;

   public BooleanPreferenceWriter(Preferences.Key key, boolean flag, Continuation completion) {
      super(2, completion);
      this.key = key;
      this.flag = flag;
   }

   @Override
   public final Object invoke(Object preferences, Object completion) {
      // Key and flag are carried into the copy, so the same writer can be applied to any number of
      // edits.
      BooleanPreferenceWriter writer = (BooleanPreferenceWriter)this.create((MutablePreferences)preferences, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      writer.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      BooleanPreferenceWriter writer = new BooleanPreferenceWriter(this.key, this.flag, completion);
      writer.scope = value;
      return writer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      MutablePreferences preferences = (MutablePreferences)this.scope;
      // Rethrows if the resume value is a failure, before the preferences are touched.
      ResultKt.throwOnFailure(result);
      preferences.set(this.key, this.flag);
      return Unit.INSTANCE;
   }
}
