/*
 * Writes one double value under a fixed key as a DataStore preferences edit block. Each invoke
 * makes a copy bound to the given MutablePreferences and runs its body directly, so the value is
 * set before invoke returns Unit and nothing suspends.
 */
package preferences;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DoublePreferenceWriter extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * The MutablePreferences this copy edits, filled in by create.
    */
   public Object scope;
   public final Preferences.Key key;
   public final double amount;

   public DoublePreferenceWriter(Preferences.Key key, double amount, Continuation completion) {
      super(2, completion);
      this.key = key;
      this.amount = amount;
   }

   @Override
   public final Object invoke(Object preferences, Object completion) {
      // A new instance per call keeps the shared key and amount untouched while binding the
      // preferences passed in.
      DoublePreferenceWriter writer = (DoublePreferenceWriter)this.create((MutablePreferences)preferences, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      writer.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      DoublePreferenceWriter writer = new DoublePreferenceWriter(this.key, this.amount, completion);
      writer.scope = value;
      return writer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      MutablePreferences preferences = (MutablePreferences)this.scope;
      // A failed resume value is rethrown here and the key is left unchanged.
      ResultKt.throwOnFailure(result);
      preferences.set(this.key, this.amount);
      return Unit.INSTANCE;
   }
}
