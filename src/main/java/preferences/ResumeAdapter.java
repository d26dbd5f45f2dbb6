package preferences;

import continuation.Continuation;
import coroutine.ContinuationBase;

public final class ResumeAdapter extends ContinuationBase {
   public final ContinuationRunner owner;
   public Object result;
   public int label;

   public ResumeAdapter(ContinuationRunner runner, Continuation completion) {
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
