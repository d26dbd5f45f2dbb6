package preferences;

import continuation.Continuation;
import core.Unit;
import coroutine.SuspendLambdaBase;
import functions.SuspendFunction2;
import prefs.MutablePreferences;
import prefs.PreferenceKey;
import stdlib.KotlinExtensions;

public final class BooleanPreferenceWriter extends SuspendLambdaBase implements SuspendFunction2 {
   public Object scope;
   public final PreferenceKey key;
   public final boolean flag;

   public BooleanPreferenceWriter(PreferenceKey key, boolean flag, Continuation completion) {
      super(2, completion);
      this.key = key;
      this.flag = flag;
   }

   @Override
   public final Object invoke(Object preferences, Object completion) {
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
      KotlinExtensions.throwOnFailure(result);
      Boolean value = this.flag;
      preferences.set(this.key, value);
      return Unit.INSTANCE;
   }
}
