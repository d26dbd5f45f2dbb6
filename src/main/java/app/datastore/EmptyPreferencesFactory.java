/*
 * Kotlin one-argument function whose shared INSTANCE ignores its Context argument and returns an
 * empty list.
 */
package app.datastore;

import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmptyPreferencesFactory extends Lambda implements Function1 {
    public static final EmptyPreferencesFactory INSTANCE = new EmptyPreferencesFactory(1);

    /**
     * The cast and getClass() call make a null or non-Context argument throw before the list is
     * returned.
     */
    @Override
    public final Object invoke(Object obj) {
        ((Context) obj).getClass();
        return CollectionsKt.emptyList();
    }

    public EmptyPreferencesFactory(int arity) {
        super(arity);
    }
}
