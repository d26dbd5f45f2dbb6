package app.datastore;

import android.content.Context;

import d1.p_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class PreferencesDataStoreFile extends Lambda implements Function0 {
    public final int mode;
    public final Object source;
    public final Object holder;

    /**
     * The mode decides how source and holder are cast in invoke(); mode 0 expects a Context and a
     * DataStoreHolder.
     */
    public PreferencesDataStoreFile(Object source, Object holder, int mode) {
        super(0);
        this.mode = mode;
        this.source = source;
        this.holder = holder;
    }

    // Modo 0: devuelve el archivo del DataStore; otro modo: aplica la actualización.
    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                Context context = (Context) this.source;
                DataStoreHolder dataStoreHolder = (DataStoreHolder) this.holder;
                dataStoreHolder.getClass();
                // Resolves to <filesDir>/datastore/FlutterSharedPreferences.preferences_pb under
                // the application context, so every caller gets the same file.
                return new File(context.getApplicationContext().getFilesDir(), "datastore/FlutterSharedPreferences.preferences_pb");
            default:
                ((r0.a_2) ((q0.b_2) this.source).h).a((p_2) this.holder);
                return Unit.INSTANCE;
        }
    }
}
