// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

import com.ralrerix.webapi.IDSSXMLSessionIdParser;

import java.util.Objects;

/**
 * String helpers.
 */
public final class StringUtils {

    public static final String NEWLINE = System.lineSeparator();

    private static final StackWalker WALKER = StackWalker.getInstance();

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * True when the value is null or its string form is empty.
     */
    public static boolean isEmpty(Object o) {
        return o == null || isEmpty(o.toString());
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotEqual(String a, String b) {
        return !Objects.equals(a, b);
    }

    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }

    /**
     * Returns the class name of the method that called this one.
     */
    public static String getCurrentClassName() {
        return callerFrame().getClassName();
    }

    /**
     * Returns the name of the method that called this one.
     */
    public static String getCurrentMethodName() {
        return callerFrame().getMethodName();
    }

    private static StackWalker.StackFrame callerFrame() {
        return WALKER.walk(frames -> frames
                .filter(f -> !f.getClassName().equals(StringUtils.class.getName()))
                .findFirst()
                .orElseThrow());
    }

    /**
     * Compares two dotted server versions part by part as numbers, so leading zeros do not count
     * ("11.0.0000.0000" equals "11.0.0.0"). A missing part counts as 0 and a null version sorts
     * first. Returns a negative number, zero or a positive number as version is lower than, equal
     * to or higher than reference.
     */
    public static int compareServerVersion(String version, String reference) {
        if (version == null || reference == null) {
            return (version == null ? 0 : 1) - (reference == null ? 0 : 1);
        }
        String[] a = version.trim().split("\\.");
        String[] b = reference.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String pa = i < a.length ? a[i] : "0";
            String pb = i < b.length ? b[i] : "0";
            int c = comparePart(pa, pb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Compares two full four-part server versions (major.minor.build.revision) in the same way as
     * compareServerVersion.
     */
    public static int compareFullServerVersion(String version, String reference) {
        return compareServerVersion(version, reference);
    }

    private static int comparePart(String a, String b) {
        long na = leadingNumber(a);
        long nb = leadingNumber(b);
        if (na != nb) {
            return Long.compare(na, nb);
        }
        return a.substring(digitCount(a)).compareTo(b.substring(digitCount(b)));
    }

    private static int digitCount(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static long leadingNumber(String s) {
        int n = digitCount(s);
        return n == 0 ? 0 : Long.parseLong(s.substring(0, Math.min(n, 18)));
    }

    /**
     * Returns the Intelligence Server node name carried in an augmented session id, or null if it
     * cannot be read.
     */
    public static String getServerNameFromSessionID(String sessionId) {
        return IDSSXMLSessionIdParser.getIServerNodeName(sessionId);
    }
}
