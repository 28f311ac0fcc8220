package me.talnelin.allo;

import lombok.AccessLevel;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Helper class to retrieve the calling class of a method.
 */
public class Allo {
    /**
     * Lookup implementation, created once
     */
    @Setter(AccessLevel.PROTECTED)
    private static ClassLookup lookupImpl = createLookup();

    /**
     * Customizable class loader used to retrieve {@link Class} objects
     */
    @VisibleForTesting
    @Setter
    static ClassLoader classLoader = Allo.class.getClassLoader();

    /**
     * Retrieves the caller class of the invoker, that is the class that called the current method
     * <p>
     * This is the same as {@link #getCallerClass(int)} with a depth of 2.
     *
     * @throws ClassNotFoundException Thrown if there's an error while loading the caller class
     * @see #getCallerClass(int)
     */
    public static Class<?> getCallerClass() throws ClassNotFoundException {
        // This method's own frame counts as depth 1 below, so 3 reaches what getCallerClass(2)
        // gives when called by the invoker: whoever invoked that method.
        return getCallerClass(3);
    }

    /**
     * Retrieves the caller class at a specified depth
     * <p>
     * Depth specifies the depth of the caller; for example, a depth of 1 would specify the calling method itself.
     * Therefore, depth must be at least 1.
     * <p>
     * For more information, see {@link #getCallerClass()}
     *
     * @param depth Depth to retrieve the caller class from, starting at 1
     * @throws ClassNotFoundException   Thrown if there's an error while loading the caller class
     * @throws IllegalArgumentException Thrown if depth is less than 1
     * @see #getCallerClass()
     */
    public static Class<?> getCallerClass(int depth) throws ClassNotFoundException {
        // A depth of zero or less would resolve to frames of this class or the lookup itself.
        if (depth < 1) throw new IllegalArgumentException("Depth must be at least 1");
        // Only the stack-trace lookup uses classLoader; the SecurityManager one reads Class
        // objects directly and ignores it.
        return lookupImpl.lookup(classLoader, depth);
    }

    @NotNull
    private static ClassLookup createLookup() {
        // Any Throwable while building the SecurityManager-based lookup, errors included, selects
        // the stack-trace fallback, once at class initialization.
        try {
            return new SecurityManagerClassLookup();
        } catch (Throwable t) {
            return new StackTraceClassLookup();
        }
    }
}
