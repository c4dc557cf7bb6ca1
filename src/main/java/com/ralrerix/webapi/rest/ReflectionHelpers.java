package com.ralrerix.webapi.rest;

/**
 * Helpers to reflect on this application.
 */
class ReflectionHelpers {
    /**
     * Returns the canonical name of the given class.
     * 
     * @param staticCallingClass
     *            A reference to the class calling this method.
     */
    public static String getCurrentClassName(Class<?> staticCallingClass) {
        return staticCallingClass.getCanonicalName();
    }

    /** Returns the calling method's name. */
    public static String getCurrentMethodName() {
        // Walk the stack trace to the frame right after getCurrentMethodName.
        // This is the method that called getCurrentMethodName.
        boolean restApiMethod = false;
        StackTraceElement[] now = Thread.currentThread().getStackTrace();
        // Returns the frame after the first frame named getCurrentMethodName, that is, its caller.
        // Any method with that name matches. Returns "" if none is found.
        for (StackTraceElement elem : now) {
            if (restApiMethod) {
                return elem.getMethodName();
            }

            if (elem.getMethodName().equals("getCurrentMethodName")) {
                restApiMethod = true;
            }
        }
        return "";
    }
}
