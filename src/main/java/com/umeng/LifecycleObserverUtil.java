/*
 * Static helpers that take a lifecycle observer and its owner. Every method body is empty, so a
 * call, in any order, leaves both the observer and the owner's lifecycle unchanged.
 */
package com.umeng;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleObserverUtil {
    /**
     * Passing null for either argument has no effect, since neither is dereferenced.
     */
    public static void registerObserver(final DefaultLifecycleObserver observer, final LifecycleOwner owner) {}

    public static void unregisterObserver(final DefaultLifecycleObserver observer, final LifecycleOwner owner) {}

    public static void attachObserver(final DefaultLifecycleObserver observer, final LifecycleOwner owner) {
    }
    
    public static void detachObserver(final DefaultLifecycleObserver observer, final LifecycleOwner owner) {
    }
    
    public static void bindObserver(final DefaultLifecycleObserver observer, final LifecycleOwner owner) {
    }
    
    public static void unbindObserver(final DefaultLifecycleObserver observer, final LifecycleOwner owner) {
    }
}
