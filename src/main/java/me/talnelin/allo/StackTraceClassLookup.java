/*
 * Finds a caller's class by depth from the current thread's stack trace, loading it by name
 * through the given loader.
 */
package me.talnelin.allo;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
class StackTraceClassLookup implements ClassLookup {
    @Override
    public Class<?> lookup(ClassLoader classLoader, int depth) throws ClassNotFoundException {
        depth += 2; // Skip getStackTrace and the lookup's own frame
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = Math.min(depth, stackTrace.length - 1);
        // Passing false loads the class without running its static initializers.
        return Class.forName(stackTrace[index].getClassName(), false, classLoader);
    }
}
