/*
 * Finds a caller's class by stack depth; the one-argument form resolves through the class loader
 * that loaded this interface.
 */
package me.talnelin.allo;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
@ApiStatus.Internal
interface ClassLookup {
    default Class<?> lookup(int depth) throws ClassNotFoundException {
        return lookup(ClassLookup.class.getClassLoader(), depth);
    }
    Class<?> lookup(@Nullable ClassLoader classLoader, int depth) throws ClassNotFoundException;
}
