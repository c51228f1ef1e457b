/*
 * Creates a value once, on the first get, and caches it, using double-checked locking on a
 * volatile field.
 */
package com.jaldavan.npf.sdk.util;

import androidx.annotation.Nullable;

public abstract class Lazy<T> {
    /**
     * A private sentinel, not null, marks the uncreated state, so a null result from create is
     * cached too. If create throws, the sentinel stays and the next get tries again.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile T value = (T) UNINITIALIZED;

    @Nullable
    protected abstract T create();

    public T get() {
        T result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = create();
                    value = result;
                }
            }
        }

        return result;
    }
}
