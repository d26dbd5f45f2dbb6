/*
 * Resumption continuation for ContinuationRunner.run; it keeps the delivered result, sets the flag
 * bit in label and re-enters run with a null first argument and itself as continuation.
 */
package preferences;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeRelay extends ContinuationImpl {
   public final ContinuationRunner owner;
   public Object result;
   public int label;

   public ResumeRelay(ContinuationRunner runner, Continuation completion) {
      super(completion);
      this.owner = runner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Mark the continuation as resumed before re-entering the suspend function.
      this.label |= Integer.MIN_VALUE;
      return this.owner.run(null, this);
   }
}
