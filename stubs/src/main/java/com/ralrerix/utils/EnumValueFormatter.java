// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Renders int values of the constant classes (classes or interfaces of public static int fields)
 * by their constant names, for logging.
 */
public final class EnumValueFormatter {

    private static final Map<String, List<Field>> CONSTANTS = new ConcurrentHashMap<>();

    private EnumValueFormatter() {
    }

    /**
     * Returns the name of the constant of the class with this value, for example
     * "DssXmlTypeReport(3)"; else, if the value is a combination of single-bit constants, their
     * names joined by "|" ("A|B(5)"); else the value alone. A class that cannot be loaded gives
     * the value alone.
     */
    public static String getString(int value, String enumClassName) {
        List<Field> fields = CONSTANTS.computeIfAbsent(enumClassName, EnumValueFormatter::constantsOf);
        try {
            for (Field f : fields) {
                if (f.getInt(null) == value) {
                    return f.getName() + "(" + value + ")";
                }
            }
            if (value != 0) {
                StringBuilder names = new StringBuilder();
                int covered = 0;
                for (Field f : fields) {
                    int flag = f.getInt(null);
                    if (Integer.bitCount(flag) == 1 && (value & flag) != 0 && (covered & flag) == 0) {
                        names.append(names.length() > 0 ? "|" : "").append(f.getName());
                        covered |= flag;
                    }
                }
                if (covered == value) {
                    return names + "(" + value + ")";
                }
            }
        } catch (IllegalAccessException e) {
            // fall through to the plain value
        }
        return String.valueOf(value);
    }

    private static List<Field> constantsOf(String className) {
        List<Field> result = new ArrayList<>();
        try {
            Class<?> c = Class.forName(className, true, EnumValueFormatter.class.getClassLoader());
            for (Field f : c.getFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && f.getType() == int.class) {
                    result.add(f);
                }
            }
        } catch (ClassNotFoundException | LinkageError | SecurityException e) {
            // no names for this class
        }
        return result;
    }
}
