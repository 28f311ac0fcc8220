/*
 * Tests Allo's caller lookup with both ClassLookup implementations, which are swapped in through
 * Allo's static setters. Those setters change shared static state, so putBack restores the
 * original implementation and Allo's own loader after each test. Helper adds one known frame:
 * depth 1 names the class calling Allo, and depth 2 names that class's caller.
 */
package me.talnelin.allo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class AlloTest {
    /**
     * Read when the test class initializes, before any test swaps it, so it holds the
     * implementation Allo chose by itself.
     */
    private static final Object BUILT = lookupOf(Allo.class);

    static Stream<ClassLookup> lookups() {
        return Stream.of(new SecurityManagerClassLookup(), new StackTraceClassLookup());
    }

    @AfterEach
    void putBack() {
        Allo.setLookupImpl((ClassLookup) BUILT);
        Allo.setClassLoader(Allo.class.getClassLoader());
    }

    @ParameterizedTest
    @MethodSource("lookups")
    void callerOfTheInvoker(ClassLookup lookup) throws ClassNotFoundException {
        Allo.setLookupImpl(lookup);
        // The no-argument form matches depth 2, so both calls inside Helper report the test class.
        assertArrayEquals(new Class<?>[]{AlloTest.class, AlloTest.class}, Helper.callers());
    }

    @ParameterizedTest
    @MethodSource("lookups")
    void callerAtDepth(ClassLookup lookup) throws Exception {
        Allo.setLookupImpl(lookup);
        assertEquals(Helper.class, Helper.at(1));
        assertEquals(AlloTest.class, Helper.at(2));
        // On a new thread, a depth far beyond the stack's height yields Thread rather than
        // throwing.
        FutureTask<Class<?>> pastTheStack = new FutureTask<>(() -> Helper.at(10_000));
        new Thread(pastTheStack).start();
        assertEquals(Thread.class, pastTheStack.get());
    }

    @Test
    void depthBelowOne() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Allo.getCallerClass(0));
        assertEquals("Depth must be at least 1", e.getMessage());
    }

    @Test
    void classLoaderServesOnlyTheStackTraceLookup() throws ClassNotFoundException {
        // With a null parent and no classes of its own, this loader cannot find AlloTest.
        Allo.setClassLoader(new ClassLoader(null) {
        });
        // The default lookup still succeeds with that loader; only the stack-trace lookup then
        // throws.
        assertEquals(AlloTest.class, Allo.getCallerClass(1));
        Allo.setLookupImpl(new StackTraceClassLookup());
        assertThrows(ClassNotFoundException.class, () -> Allo.getCallerClass(1));
    }

    @Test
    void fallsBackWhenSecurityManagerLookupFails() throws Exception {
        assertInstanceOf(SecurityManagerClassLookup.class, BUILT);
        URL classes = Allo.class.getProtectionDomain().getCodeSource().getLocation();
        // A parentless loader over Allo's code location yields a separate copy of Allo whose
        // static initializer runs anew.
        ClassLoader isolated = new URLClassLoader(new URL[]{classes}, null);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Refusing only createSecurityManager makes constructing any SecurityManager fail,
                // while every other permission passes.
                if (permission.getName().equals("createSecurityManager")) throw new SecurityException();
            }
        });
        Class<?> allo;
        try {
            allo = Class.forName(Allo.class.getName(), true, isolated);
        } finally {
            System.setSecurityManager(null);
        }
        // Names are compared because the copy's classes come from another loader and differ from
        // this test's classes.
        assertEquals(StackTraceClassLookup.class.getName(), lookupOf(allo).getClass().getName());
    }

    private static Object lookupOf(Class<?> allo) {
        try {
            Field field = allo.getDeclaredField("lookupImpl");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static class Helper {
        static Class<?>[] callers() throws ClassNotFoundException {
            return new Class<?>[]{Allo.getCallerClass(), Allo.getCallerClass(2)};
        }

        static Class<?> at(int depth) throws ClassNotFoundException {
            return Allo.getCallerClass(depth);
        }
    }
}
