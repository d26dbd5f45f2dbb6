/*
 * Runs a preference writer against the DataStore as a suspending call. It keeps its progress in a
 * ResumeAdapter frame so that the same method can be entered again when the edit resumes.
 */
package preferences;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferencesKt;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/** Applies a preference writer to the store. */
public final class ContinuationRunner {
    public final DataStore dataStore;

    public ContinuationRunner(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** Suspends until the writer is applied with the store's edit, and returns the new Preferences. */
    public final Object run(Object writer, Continuation completion) {
        ResumeAdapter frame;
        // A ResumeAdapter whose label has the top bit set is reused as this call's frame, with the
        // bit cleared so that label reads 0 or 1. Any other completion is wrapped in a fresh
        // frame.
        if (completion instanceof ResumeAdapter && (((ResumeAdapter) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (ResumeAdapter) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeAdapter(this, completion);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                // Label is set to 1 before edit runs. If edit suspends and later resumes this
                // frame, the switch then goes straight to case 1 and returns the edit's result
                // instead of editing again.
                result = PreferencesKt.edit(dataStore, (Function2) writer, frame);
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
