/*
 * Checks the current thread's stack to confirm that a hook factory's methods are entered only as
 * the expected call. verifyInvocation walks every frame and, for each factory method that matches
 * the frame by class and name, accepts the match only if three things hold: the frame also matches
 * the target method, the factory has no same-named methods in one class that a name match could
 * confuse, and that method does not appear twice at one line in the stack. Anything else is logged
 * as an error, with a fresh exception for its trace.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CallerVerifier {

    private static final String TAG = CallerVerifier.class.getSimpleName();
    private static final String[] MESSAGES = {decode(""), decode("")};

    /**
     * Compares names only, so every overload of one method matches the same frame.
     */
    private static boolean matchesFrame(StackTraceElement frame, Method method) {
        return frame.getClassName().equals(method.getDeclaringClass().getName()) && frame.getMethodName().equals(method.getName());
    }

    // True if two different methods share a declaring class and a name.
    private static boolean hasAmbiguousMethods(List<Method> methods) {
        // Compares every pair, so it takes quadratic time. For example, foo(int) and foo(String)
        // in one class return true, while one Method listed twice does not, since equal entries
        // are skipped.
        Iterator<Method> outer = methods.iterator();

        while(outer.hasNext()) {
            Method method = outer.next();
            Iterator<Method> inner = methods.iterator();

            while(inner.hasNext()) {
                Method otherMethod = inner.next();
                if(!method.equals(otherMethod)) {
                    if(method.getDeclaringClass().equals(otherMethod.getDeclaringClass()) && method.getName().equals(otherMethod.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the method shows up in two frames with the same line number, which a
     * recursive or re-entrant call through one call site produces.
     */
    private static boolean isFrameRepeated(StackTraceElement[] stackTrace, Method method) {
        Set<Integer> seenFrames = new HashSet<Integer>();
        StackTraceElement[] frames = stackTrace;
        int length = frames.length;
        int i = 0;

        while(i < length) {
            StackTraceElement frame = frames[i];
            if(matchesFrame(frame, method)) {
                if(seenFrames.contains(frame.getLineNumber())) {
                    return true;
                }

                seenFrames.add(frame.getLineNumber());
            }

            ++i;
        }

        return false;
    }

    // Logs an error when one of the factory's methods is on the call stack
    // other than as an unambiguous, non-recursive call to the given method.
    public static void verifyInvocation(HookFactory factory, Method method) {
        List methods = factory.getMethods();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int length = stackTrace.length;
        int i = 0;

        while(i < length) {
            StackTraceElement frame = stackTrace[i];

            for(Method callerMethod : (List<Method>) methods) {
                if(matchesFrame(frame, callerMethod)) {
                    boolean expected = false;
                    if(matchesFrame(frame, method)) {
                        expected = true;
                        if(hasAmbiguousMethods(methods)) {
                            expected = false;
                        }

                        if(isFrameRepeated(Thread.currentThread().getStackTrace(), callerMethod)) {
                            expected = false;
                        }
                    }

                    if(!expected) {
                        // An error is logged once per offending frame and matching method, so one
                        // stack can produce several entries.
                        ApptimizeLogger.error(TAG, MESSAGES[0] + factory.getName() + MESSAGES[1], new Exception());
                    }
                }
            }

            ++i;
        }

    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
