/*
 * Continuation for StateHolder.run. Resuming it saves the incoming result, sets the flag bit in
 * label and calls run again with a null first argument and itself, passing run's return value
 * back.
 */
package preferences;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import state.StateHolder;

public final class ResumeWithState extends ContinuationImpl {
   public final StateHolder owner;
   public Object result;
   public int label;

   public ResumeWithState(StateHolder holder, Continuation completion) {
      super(completion);
      this.owner = holder;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Mark the continuation as resumed before re-entering the suspend function.
      this.label |= Integer.MIN_VALUE;
      return this.owner.run(null, this);
   }
}
