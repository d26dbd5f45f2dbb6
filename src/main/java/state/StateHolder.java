/*
 * Reads the DataStore's current Preferences as a suspending call by taking the first value of its
 * data flow. It keeps its progress in a ResumeWithState frame so it can be entered again on
 * resume. collect in PreferenceStore calls it and filters what it returns.
 */
package state;

import androidx.datastore.core.DataStore;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowKt;

import preferences.ResumeWithState;

/** Reads the store's current Preferences. */
public final class StateHolder {
    public final DataStore dataStore;

    public StateHolder(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** Suspends until the first value of the store's data, and returns it. */
    public final Object run(Object unused, Continuation completion) {
        ResumeWithState frame;
        // A ResumeWithState whose label has the top bit set is reused with the bit cleared.
        // Otherwise a new frame wraps completion.
        if (completion instanceof ResumeWithState && (((ResumeWithState) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (ResumeWithState) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeWithState(this, completion);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                // first stops collecting after one value, so the caller gets a snapshot and
                // doesn't follow later changes. Label is already 1, so a resume returns that value
                // from case 1.
                result = FlowKt.first(dataStore.getData(), frame);
                if (result == suspended) {
                    return suspended;
                }
                return result;
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
