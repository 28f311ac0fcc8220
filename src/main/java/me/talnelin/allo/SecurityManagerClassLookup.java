/*
 * Finds a caller's class by depth from the class context that a SecurityManager subclass exposes;
 * that array already holds Class objects, so the loader argument goes unused.
 */
package me.talnelin.allo;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
class SecurityManagerClassLookup implements ClassLookup {
    // Reused between calls
    private final SecurityManagerAccess securityManager = new SecurityManagerAccess();
    @Override
    public Class<?> lookup(@Nullable ClassLoader classLoader, int depth) throws ClassNotFoundException {
        depth += 2; // Skip the lookup's own frames
        Class<?>[] context = securityManager.getClassContext();
        // Depths beyond the stack are clamped to the last entry instead of throwing.
        int index = Math.min(depth, context.length - 1);
        return context[index];
    }

    private static class SecurityManagerAccess extends SecurityManager {
        @Override
        public Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }
}
