package preferences;

import continuation.Continuation;
import coroutine.ContinuationBase;
import state.StateHolder;

public final class ResumeWithState extends ContinuationBase {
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
