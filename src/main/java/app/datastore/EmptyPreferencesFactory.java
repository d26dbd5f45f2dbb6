package app.datastore;

import android.content.Context;

import g2.l_2;

import h2.i_2;

public final class EmptyPreferencesFactory extends i_2 implements l_2 {
    public static final EmptyPreferencesFactory INSTANCE = new EmptyPreferencesFactory(1);

    @Override
    public final Object h(Object obj) {
        ((Context) obj).getClass();
        return y1.k_2.g;
    }

    public EmptyPreferencesFactory(int i) {
        super(i);
    }
}
