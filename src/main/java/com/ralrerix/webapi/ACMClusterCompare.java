/*
 * Compares cluster map keys with each other and with node-name and port pairs, and checks them for
 * equality. Every pair is wrapped in a ConnectivityKey built with the same ambiguity flag, so
 * every comparison ends in the key-versus-key helper. The package-visible compareTo and equals
 * overloads forward to private helpers. Forms without the flag pass false, and equality always
 * means a comparison result of zero.
 */
package com.ralrerix.webapi;

class ACMClusterCompare {

    /**
     * Only static members exist, so instances are not allowed.
     */
    private ACMClusterCompare() { }

    /**
     * With the flag false the result is exactly o1.compareTo(o2). With the flag true, a nonzero
     * first result where either key reports doResolutions is replaced by the result of a second
     * o1.compareTo(o2) call. In every other case the first result is returned.
     */
    private static int hCompareTo(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        int rc = o1.compareTo(o2);
        if (rc != 0) {
            if (!ifNoPortThenClusterNameMayBeAmbiguous) {
                return rc;
            } else if ((o1.doResolutions() | o2.doResolutions())) {
                return o1.compareTo(o2);
            }
        }
        // Return original rc.
        return rc;
    }

    private static int hCompareTo(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2) {
        return hCompareTo(o1, o2, false);
    }

    private static boolean hEquals(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return 0 == hCompareTo(o1, o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    private static boolean hEquals(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2) {
        return hEquals(o1, o2, false);
    }

    /**
     * The pair is wrapped on the right side, so the sign is from o1's view: negative means o1
     * orders before the pair's key.
     */
    private static int hCompareTo(ACMClusterMapKey.Key o1, String nodeName, int port, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hCompareTo(o1, new ACMClusterMapKey.ConnectivityKey(nodeName, port, ifNoPortThenClusterNameMayBeAmbiguous), ifNoPortThenClusterNameMayBeAmbiguous);
    }

    private static int hCompareTo(ACMClusterMapKey.Key o1, String nodeName, int port) {
        return hCompareTo(o1, nodeName, port, false);
    }

    private static boolean hEquals(ACMClusterMapKey.Key o1, String nodeName, int port, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return 0 == hCompareTo(o1, nodeName, port, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    private static boolean hEquals(ACMClusterMapKey.Key o1, String nodeName, int port) {
        return hEquals(o1, nodeName, port, false);
    }

    /**
     * Mirror of the key-first form, with the pair wrapped as the left operand, so the sign is from
     * the pair's view.
     */
    private static int hCompareTo(String nodeName, int port, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hCompareTo(new ACMClusterMapKey.ConnectivityKey(nodeName, port, ifNoPortThenClusterNameMayBeAmbiguous), o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    private static int hCompareTo(String nodeName, int port, ACMClusterMapKey.Key o2) {
        return hCompareTo(nodeName, port, o2, false);
    }

    private static boolean hEquals(String nodeName, int port, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return 0 == hCompareTo(nodeName, port, o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    private static boolean hEquals(String nodeName, int port, ACMClusterMapKey.Key o2) {
        return hEquals(nodeName, port, o2, false);
    }

    /**
     * Both pairs are wrapped and passed to the package-visible compareTo, which lands back in the
     * key-versus-key helper with the same flag.
     */
    private static int hCompareTo(String nodeName, int port, String nodeName2, int port2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return compareTo(new ACMClusterMapKey.ConnectivityKey(nodeName, port, ifNoPortThenClusterNameMayBeAmbiguous), new ACMClusterMapKey.ConnectivityKey(nodeName2,
                port2, ifNoPortThenClusterNameMayBeAmbiguous), ifNoPortThenClusterNameMayBeAmbiguous);
    }

    private static int hCompareTo(String nodeName, int port, String nodeName2, int port2) {
        return hCompareTo(nodeName, port, nodeName2, port2, false);
    }

    /**
     * Package-visible, unlike the other helpers. It goes through compareTo with four values, which
     * forwards to the private pair-versus-pair helper.
     */
    static boolean hEquals(String nodeName, int port, String nodeName2, int port2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return 0 == compareTo(nodeName, port, nodeName2, port2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static boolean hEquals(String nodeName, int port, String nodeName2, int port2) {
        return hEquals(nodeName, port, nodeName2, port2, false);
    }

    /**
     * Keeps the caller's flag; a flag of true only matters when the keys differ and one of them
     * reports doResolutions.
     */
    static int compareTo(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hCompareTo(o1, o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    /**
     * Without a flag this is plain o1.compareTo(o2), with no second comparison.
     */
    static int compareTo(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2) {
        return hCompareTo(o1, o2);
    }

    static boolean equals(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hEquals(o1, o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static boolean equals(ACMClusterMapKey.Key o1, ACMClusterMapKey.Key o2) {
        return hEquals(o1, o2);
    }

    /**
     * Sign is from the pair's view, because the pair is the left operand.
     */
    static int compareTo(String nodeName, int port, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hCompareTo(nodeName, port, o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static int compareTo(String nodeName, int port, ACMClusterMapKey.Key o2) {
        return hCompareTo(nodeName, port, o2);
    }

    static boolean equals(String nodeName, int port, ACMClusterMapKey.Key o2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hEquals(nodeName, port, o2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static boolean equals(String nodeName, int port, ACMClusterMapKey.Key o2) {
        return hEquals(nodeName, port, o2);
    }

    /**
     * Sign is from o1's view, because the key is the left operand.
     */
    static int compareTo(ACMClusterMapKey.Key o1, String nodeName, int port, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hCompareTo(o1, nodeName, port, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static int compareTo(ACMClusterMapKey.Key o1, String nodeName, int port) {
        return hCompareTo(o1, nodeName, port);
    }

    static boolean equals(ACMClusterMapKey.Key o1, String nodeName, int port, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hEquals(o1, nodeName, port, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static boolean equals(ACMClusterMapKey.Key o1, String nodeName, int port) {
        return hEquals(o1, nodeName, port);
    }

    /**
     * Both pairs are wrapped with the given flag before the comparison.
     */
    static int compareTo(String nodeName, int port, String nodeName2, int port2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hCompareTo(nodeName, port, nodeName2, port2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    static int compareTo(String nodeName, int port, String nodeName2, int port2) {
        return hCompareTo(nodeName, port, nodeName2, port2);
    }

    static boolean equals(String nodeName, int port, String nodeName2, int port2, boolean ifNoPortThenClusterNameMayBeAmbiguous) {
        return hEquals(nodeName, port, nodeName2, port2, ifNoPortThenClusterNameMayBeAmbiguous);
    }

    /**
     * Two pairs are equal when their wrapped keys compare to zero with the flag false.
     */
    static boolean equals(String nodeName, int port, String nodeName2, int port2) {
        return hEquals(nodeName, port, nodeName2, port2);
    }
}
