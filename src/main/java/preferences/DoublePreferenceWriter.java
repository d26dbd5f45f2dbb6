package preferences;

import continuation.Continuation;
import core.Unit;
import coroutine.SuspendLambdaBase;
import functions.SuspendFunction2;
import prefs.MutablePreferences;
import prefs.PreferenceKey;
import stdlib.KotlinExtensions;

public final class DoublePreferenceWriter extends SuspendLambdaBase implements SuspendFunction2 {
   public Object scope;
   public final PreferenceKey key;
   public final double amount;

   public DoublePreferenceWriter(PreferenceKey key, double amount, Continuation completion) {
      super(2, completion);
      this.key = key;
      this.amount = amount;
   }

   @Override
   public final Object invoke(Object preferences, Object completion) {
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
      KotlinExtensions.throwOnFailure(result);
      Double value = new Double(this.amount);
      preferences.set(this.key, value);
      return Unit.INSTANCE;
   }
}
