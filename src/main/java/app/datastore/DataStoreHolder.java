/*
 * Builds the process's one preferences DataStore lazily and hands the same instance to every
 * caller, so PreferenceStore's reads and writes all reach it through INSTANCE.getValue with any
 * context.
 */
package app.datastore;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;

import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/** The one preferences DataStore of the process, made on first use. */
public final class DataStoreHolder {
    public static final DataStoreHolder INSTANCE = new DataStoreHolder();
    private DataStore dataStore;

    private DataStoreHolder() {
    }

    /**
     * Synchronized so that two first calls can't both build a store, since DataStore expects one
     * active instance per file. The store's scope runs on the IO dispatcher under a SupervisorJob,
     * so one failed child doesn't cancel the whole scope.
     */
    public final synchronized DataStore getValue(Context context) {
        if (dataStore == null) {
            dataStore = PreferenceDataStoreFactory.INSTANCE.create(
                null,
                (List) EmptyPreferencesFactory.INSTANCE.invoke(context),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null))),
                new PreferencesDataStoreFile(context, this, 0)
            );
        }
        return dataStore;
    }
}
