/*
 * Handles the preferences channel. A set call turns its key and value into a typed writer, and
 * runBlocking runs a Block that applies that writer through ContinuationRunner. getAll runs a
 * Block that reads the store through StateHolder, and collect filters the entries it returns. Both
 * paths block the calling thread until the DataStore finishes, and only then answer the result.
 * Both use the one store from DataStoreHolder, reached with this object's context.
 */
package preferences;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import app.datastore.DataStoreHolder;

import b1.b_2;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import n1.j_2;

import o1.n_2;

import state.StateHolder;

/** The obrirel/preferences channel's handler: writes and reads the DataStore preferences store. */
public final class PreferenceStore implements n_2 {
    public final Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    @Override
    public final void u(b_2 call, j_2 result) {
        try {
            // The key is read before the switch for every method, even getAll. A method name that
            // matches no case falls to default and ends with result.b() without touching the
            // store.
            String key = (String) call.y("key");
            Object writer;
            switch (call.h) {
                case "setBool":
                    writer = new BooleanPreferenceWriter(PreferencesKeys.booleanKey(key), (Boolean) call.y("value"), null);
                    break;
                case "setInt":
                    // setInt writes a long key and widens whatever Number arrives, so 5 is stored
                    // as 5L whether it came in as an Integer or a Long.
                    writer = new LongPreferenceWriter(PreferencesKeys.longKey(key), ((Number) call.y("value")).longValue(), null);
                    break;
                case "setDouble":
                    // Any Number is converted, so an integer 3 sent to setDouble is stored as 3.0.
                    writer = new DoublePreferenceWriter(PreferencesKeys.doubleKey(key), ((Number) call.y("value")).doubleValue(), null);
                    break;
                case "getAll": {
                    // A null allowList returns every entry. Otherwise the list is copied into a
                    // HashSet, so each name check in collect is a hash lookup.
                    Collection allowList = (Collection) call.y("allowList");
                    result.d(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        new Block(this, null, allowList == null ? null : new HashSet(allowList), null)));
                    return;
                }
                default:
                    result.b();
                    return;
            }
            // runBlocking returns only after the edit has completed, so the value is persisted
            // before the result is answered with null.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new Block(this, writer, null, null));
            result.d(null);
        } catch (InterruptedException thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown as it
        // is. The return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

    /** Suspends until the store is read; answers {name: value} for the names in allowList, or all when it is null. */
    public static final Object collect(PreferenceStore store, Set allowList, Continuation completion) {
        PreferenceEntryCollector frame;
        // Frame handling works as in ContinuationRunner: a PreferenceEntryCollector whose label
        // has the top bit set is reused with the bit cleared, and anything else is wrapped in a
        // new frame.
        if (completion instanceof PreferenceEntryCollector && (((PreferenceEntryCollector) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (PreferenceEntryCollector) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new PreferenceEntryCollector(store, (ContinuationImpl) completion);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // allowList and the result map are stored in the frame before the read. After a
                // suspension the method is entered again in case 1, and there it finds them only
                // in the frame.
                frame.keys = allowList;
                frame.entries = new LinkedHashMap();
                frame.label = 1;
                result = new StateHolder(DataStoreHolder.INSTANCE.getValue(store.context)).run(null, frame);
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                allowList = frame.keys;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        Map entries = frame.entries;
        // Example: with the entries dark=true and port=8080 and an allowList of {dark}, the answer
        // is {dark: true}. With a null allowList both entries are kept, in the store's iteration
        // order, because the map is linked.
        for (Map.Entry entry : ((Preferences) result).asMap().entrySet()) {
            String name = ((Preferences.Key) entry.getKey()).getName();
            if (allowList == null || allowList.contains(name)) {
                entries.put(name, entry.getValue());
            }
        }
        return entries;
    }

    /** The coroutine that runBlocking runs: a writer through ContinuationRunner, or else collect. */
    private static final class Block extends SuspendLambda implements Function2<Object, Object, Object> {
        private final PreferenceStore store;
        private final Object writer;
        private final Set allowList;
        private int label;

        Block(PreferenceStore store, Object writer, Set allowList, Continuation completion) {
            super(2, completion);
            this.store = store;
            this.writer = writer;
            this.allowList = allowList;
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            // invoke builds a fresh Block through create on every run, so label starts at 0 each
            // time.
            return ((Block) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new Block(store, writer, allowList, completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            ResultKt.throwOnFailure(result);
            // When the method is entered again with label 1, the child call has finished, and its
            // result is passed straight out as the Block's own result.
            if (label != 0) {
                return result;
            }
            label = 1;
            // Only the set methods supply a writer and only getAll supplies an allowList, so
            // whether writer is null decides which path runs.
            if (writer != null) {
                return new ContinuationRunner(DataStoreHolder.INSTANCE.getValue(store.context)).run(writer, this);
            }
            return collect(store, allowList, this);
        }
    }
}
