package app.datastore;

import android.content.Context;

import d1.p_2;

import h2.i_2;

import java.io.File;

public final class PreferencesDataStoreFile extends i_2 implements g2.a_2 {
    public final int mode;
    public final Object source;
    public final Object holder;

    /**
     * The mode decides how source and holder are cast in d(); mode 0 expects a Context and a
     * DataStoreHolder.
     */
    public PreferencesDataStoreFile(Object sharedPreferences, Object packageName, int i) {
        super(0);
        this.mode = i;
        this.source = sharedPreferences;
        this.holder = packageName;
    }

    // Modo 0: devuelve el archivo del DataStore; otro modo: aplica la actualización.
    @Override
    public final Object d() {
        int i = this.mode;
        Object obj = this.source;
        switch (i) {
            case 0:
                Context context = (Context) obj;
                DataStoreHolder dataStoreHolder = (DataStoreHolder) this.holder;
                dataStoreHolder.getClass();
                // Resolves to <filesDir>/datastore/FlutterSharedPreferences.preferences_pb under
                // the application context, so every caller gets the same file.
                return new File(context.getApplicationContext().getFilesDir(), "datastore/" + "FlutterSharedPreferences".concat(".preferences_pb"));
            default:
                ((r0.a_2) ((q0.b_2) obj).h).a((p_2) this.holder);
                return x1.g_2.a;
        }
    }
}
