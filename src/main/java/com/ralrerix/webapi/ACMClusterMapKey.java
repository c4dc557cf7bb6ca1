package com.ralrerix.webapi;

import com.ralrerix.webapi.ACMLocalIps.IP_FORMAT;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Static comparison helpers for cluster map keys. Operands may be Key objects or plain host
 * strings. Two keys are equal when their ports match (if the port is significant) and any of their
 * names or addresses match.
 */
class ACMClusterMapKey {

    /**
     * A key holds a host name, an optional ip address, an optional local flag and a port.
     * doResolutions may fill in the address and the local flag later, so the result of comparing
     * two keys can change after it runs.
     */
    interface Key extends Comparable<Object> {

        Optional<String> getIpAddressFromKey();
        Optional<Boolean> getIsLocalIpFromKey();
        String getHostNameFromKey();
        ACMLocalIps.IP_FORMAT getHostNameIpFormatFromKey();
        Optional<String> getServerReportedNameFromKey();
        Optional<String> getCanonicalNameFromKey();
        int getPortFromKey();

        boolean doResolutions();
        void setIpAddressToKey(String ipAddress);
        void setIsLocalIpToKey(boolean isLocalIp);

    }

    /**
     * Pairs a name with whether it is an ip address; the flag is passed to stripFQ as its address
     * hint.
     */
    private static class NameIsAddressBundle {

        NameIsAddressBundle(String hostName, boolean isIpAddress) {
            mHostName = hostName;
            mIsIpAddress = isIpAddress;
        }

        String mHostName;
        boolean mIsIpAddress;
    }

    /**
     * Key operands pass through unchanged. String operands become a ConnectivityKey with no port
     * and DNS lookups disallowed. Anything else yields empty.
     */
    private static Optional<Key> getKey(Object object) {
        if (object instanceof Key) {
            return Optional.of((Key)object);
        }

        if (object instanceof String) {
            return Optional.of(new ConnectivityKey((String)object));
        }

        return Optional.empty();
    }

    /**
     * Builds one key's candidate names in preference order: ip address, host name, server reported
     * name, canonical name. Absent optional names are left out, so the list always holds at least
     * the host name.
     */
    private static List<NameIsAddressBundle> getList(Optional<String> ipAddress,
                                                     String hostName,
                                                     boolean hostNameIsAddress,
                                                     Optional<String> serverReportedName,
                                                     Optional<String> canonicalName) {
        List<NameIsAddressBundle> namesToTest = new ArrayList<NameIsAddressBundle>();
        // The first name in the list is the highest preference.
        if (ipAddress.isPresent()) {
            namesToTest.add(new NameIsAddressBundle(ipAddress.get(),
                                                    true));  // isIpAddress
        }
        namesToTest.add(new NameIsAddressBundle(hostName,
                                                hostNameIsAddress));
        // These names may be address literals too (e.g. a REST URL with an IP); stripFQ would cut
        // those to their first part, making 10.0.0.5 and 10.0.0.6 the same host.
        if (serverReportedName.isPresent()) {
            namesToTest.add(new NameIsAddressBundle(serverReportedName.get(),
                                                    ACMLocalIps.checkIPAddressFormat(serverReportedName.get()) != IP_FORMAT.NOT_AN_IP));
        }
        if (canonicalName.isPresent()) {
            namesToTest.add(new NameIsAddressBundle(canonicalName.get(),
                                                    ACMLocalIps.checkIPAddressFormat(canonicalName.get()) != IP_FORMAT.NOT_AN_IP));
        }

        return namesToTest;
    }

    private static int compareIpHostPort(Key key1, Key key2) {
        // When portSpecified is false, the ports take no part and the keys are compared on names
        // alone.
        if (ACMSDKHelpers.portSpecified(key1.getPortFromKey(),
                                        key2.getPortFromKey())) {
            // Port is significant...
            int portResult = ACMSDKHelpers.portCompareTo(key1.getPortFromKey(),
                                                         key2.getPortFromKey());
            if (portResult != 0) {
                return portResult;
            }
        }
        // Port is the same, or insignificant.  Start doing name comparisons.
        int compareWithoutResolution = compareKeys(key1, key2);
        // A match without resolution returns at once, so equal keys never trigger resolution.
        if (compareWithoutResolution == 0) {
            return 0;
        }
        // Both keys are resolved unconditionally. Each call may update that key's own address and
        // local flag.
        boolean key1DoesResolve = key1.doResolutions();
        boolean key2DoesResolve = key2.doResolutions();
        // If neither key changed, comparing again would give the same result.
        if (!key1DoesResolve && !key2DoesResolve) {
            // Can't find a match.
            return compareWithoutResolution;
        }
        // Resolved addresses may have changed; try again.
        return compareKeys(key1, key2);
    }

    /**
     * First pass: two keys both known to be local are equal, and two keys with known addresses
     * compare by address. Otherwise every name of each key is tried against the other's.
     */
    private static int compareKeys(Key key1, Key key2) {
        // If both ips are local, they are equal.
        Optional<Boolean> optionalIsLocalIp1 = key1.getIsLocalIpFromKey();
        Optional<Boolean> optionalIsLocalIp2 = key2.getIsLocalIpFromKey();
        // An unknown local flag on either side falls through to the address comparison.
        if (optionalIsLocalIp1.isPresent() && optionalIsLocalIp2.isPresent()) {
            boolean isLocalIp1 = optionalIsLocalIp1.get();
            boolean isLocalIp2 = optionalIsLocalIp2.get();
            if (isLocalIp1 && isLocalIp2) {
                return 0;
            }
        }
        // Both are not local.  Compare their non-local ip addresses.
        Optional<String> optionalIpAddress1 = key1.getIpAddressFromKey();
        Optional<String> optionalIpAddress2 = key2.getIpAddressFromKey();
        // Addresses are compared as exact, case-sensitive strings.
        if (optionalIpAddress1.isPresent() && optionalIpAddress2.isPresent()) {
            return optionalIpAddress1.get()
                .compareTo(optionalIpAddress2.get());
        }
        // One of key1 or key2 is missing an ip address.  Walk through its
        // names, matching against the other's names unil we find a match.
        return compareKeysWalk(key1, key2);
    }

    /**
     * Cross-compares every name of key2 with every name of key1, after stripFQ and ignoring case;
     * any pair that matches makes the keys equal. With no match, the result of the first pair
     * compared is returned. Example: key1 names [b], key2 names [a, c]; pairs (b,a) and (b,c)
     * differ, so the result is "b".compareToIgnoreCase("a"), which is 1.
     */
    private static int compareKeysWalk(Key key1, Key key2) {
        // Right now, none of our non-local ip addresses match.  At least one
        // of the objects being compared is missing its ip address.
        // Walk through the various names of each, and compare them to the other.
        List<NameIsAddressBundle> namesArrayList2 = getList(key2.getIpAddressFromKey(),
                                                            key2.getHostNameFromKey(),
                                                            (key2.getHostNameIpFormatFromKey() != IP_FORMAT.NOT_AN_IP),
                                                            key2.getServerReportedNameFromKey(),
                                                            key2.getCanonicalNameFromKey());
        List<NameIsAddressBundle> namesArrayList1 = getList(key1.getIpAddressFromKey(),
                                                            key1.getHostNameFromKey(),
                                                            (key1.getHostNameIpFormatFromKey() != IP_FORMAT.NOT_AN_IP),
                                                            key1.getServerReportedNameFromKey(),
                                                            key1.getCanonicalNameFromKey());
        // We plan on walking down this list until we find a match.
        // If we don't find one, we will use our first comparison as our return value.
        int returnValue = 0;
        // Records only the first pair's result, which compares the most preferred name of each
        // key.
        boolean firstReturnValue = true;
        // key1's name is always on the left, so the sign agrees with compareTo(key1, key2).
        for(NameIsAddressBundle object2 : namesArrayList2) {
            String string2 = ACMLocalIps.stripFQ(object2.mHostName,
                                                 Optional.of(object2.mIsIpAddress));
            for(NameIsAddressBundle object1 : namesArrayList1) {
                String string1 = ACMLocalIps.stripFQ(object1.mHostName,
                                                     Optional.of(object1.mIsIpAddress));
                // Case is ignored because DNS host names are case-insensitive.
                int eachReturnValue = string1.compareToIgnoreCase(string2);
                if (eachReturnValue == 0) {
                    return 0;
                }
                if (firstReturnValue) {
                    firstReturnValue = false;
                    returnValue = eachReturnValue;
                }
            }
        }
        return returnValue;
    }

    /**
     * Equals - implement standard equals operation for sorted structures.
     *
     * @param object1
     * @param object2 - objects to be compared, may be null, may eiher be String,
     *        or a Key object.
     * @return true if equal.
     */
    public static boolean equals(Object object1, Object object2) {
        // Any null operand, or an operand that is neither Key nor String, makes compareTo return
        // -1, so equals is false.
        return compareTo(object1, object2) == 0;
    }

    /**
     * HashCode - implement standard hashCode for sorted structures.
     *
     * @param key - Key object, passed explicitly, or via 'this'.
     * @return hashCode value.
     */
    public static int hashCode(Key key) {
        // Constant hash; equality is decided by compareTo.
        return "".hashCode();
    }

    /**
     * compareTo - used to compare two objects.  Returns int, negative
     * if first arg is less than second, 0 if equal, positive if first is
     * greater than second.  If can't be compared, passes - 1.
     *
     * @param object1
     * @param object2 - objects to be compared, may be null, may either be
     *        String, or a Key object.
     * @return (see above)
     */
    public static int compareTo(Object object1, Object object2) {
        // Null operands report -1 instead of throwing. This check comes before the identity check,
        // so two nulls are also -1.
        if (object1 == null || object2 == null) {
            return -1;
        }
        // The identity shortcut skips all name comparison and resolution.
        if (object1 == object2) {
            return 0;
        }

        Optional<Key> optionalKey1 = getKey(object1);
        Optional<Key> optionalKey2 = getKey(object2);
        // An operand that is neither Key nor String also reports -1.
        if (optionalKey1.isEmpty() || optionalKey2.isEmpty()) {
            return -1;
        }

        // Both are not null, not the same object, and both are non-null keys.
        return compareIpHostPort(optionalKey1.get(), optionalKey2.get());
    }

    /**
     * doResolutions - Unfound or local values will often change.  So if have an
     * unmatch, resolve anything that has not been resolved before, and if something's
     * resolution has changed, try to compare again.
     *
     * @param key - the key object to be resolved
     * @param useDns - if we should try to use DNS to resolve the host names.
     * @return true if anything was resolved.
     */
    static boolean doResolutions(Key key, boolean useDns) {
        // Attempt to resolve our names right away, if we haven't.

        boolean changed = false;
        Optional<String> optionalIpAddress;
        Optional<Boolean> optionalIsLocalIp;
        // With DNS allowed: look up a missing address, fall back to a host name that is a literal
        // non-localhost address, then derive the local flag. Without DNS, only the literal-address
        // fallback applies, and the key's local flag is left untouched.
        if (useDns) {
            optionalIpAddress = key.getIpAddressFromKey();
            if (optionalIpAddress.isEmpty()) {
                optionalIpAddress = ACMLocalIps.resolveIpAddress(key.getHostNameFromKey(), useDns);
                // changed is set after every lookup attempt, whether or not it found an address.
                changed |= true;
            }
            // A localhost literal is never stored as the address; local keys are matched through
            // the local flag instead.
            if (optionalIpAddress.isEmpty()
                && ACMLocalIps.checkIPAddressFormat(key.getHostNameFromKey())
                    != IP_FORMAT.NOT_AN_IP
                && ACMLocalIps.isLocalhostByNameOrIP(key.getHostNameFromKey()) == false) {

                // Attempt to use the name itself, if it is an IP address that is not localhost.
                optionalIpAddress = Optional.of(key.getHostNameFromKey());
                changed |= true;
            }
            optionalIsLocalIp = key.getIsLocalIpFromKey();
            if (optionalIsLocalIp.isEmpty()) {
                if (optionalIpAddress.isPresent()) {
                    optionalIsLocalIp = ACMLocalIps.isLocalIp(optionalIpAddress.get());
                    // Only a flag that was actually determined counts as a change.
                    changed |= optionalIsLocalIp.isPresent();
                }
                // Falls back to the host name when there is no address or the address gave no
                // answer.
                if (optionalIsLocalIp.isEmpty()) {
                    optionalIsLocalIp = ACMLocalIps.isLocalIp(key.getHostNameFromKey());
                    changed |= optionalIsLocalIp.isPresent();
                }
            }
        } else {

            // useDns is false, don't try to resolve these.
            optionalIpAddress = key.getIpAddressFromKey();
            if (optionalIpAddress.isEmpty()
                && ACMLocalIps.checkIPAddressFormat(key.getHostNameFromKey())
                    != IP_FORMAT.NOT_AN_IP
                && ACMLocalIps.isLocalhostByNameOrIP(key.getHostNameFromKey()) == false) {

                // Attempt to use the name itself, if it is an IP address that is not localhost.
                optionalIpAddress = Optional.of(key.getHostNameFromKey());
                changed |= true;
            }
            optionalIsLocalIp = Optional.empty();
        }

        // Only known values are written back; an empty result never clears a value already on the
        // key.
        if (optionalIpAddress.isPresent()) {
            key.setIpAddressToKey(optionalIpAddress.get());
        }
        if (optionalIsLocalIp.isPresent()) {
            key.setIsLocalIpToKey(optionalIsLocalIp.get());
        }
        return changed;
    }

    /**
     * The address and local flag are mutable because doResolutions fills them in after
     * construction. Host name, port and DNS permission are fixed.
     */
    static class ConnectivityKey implements Key {
        private Optional<String> mIpAddress;
        private final String mHostName;
        private final IP_FORMAT mHostNameIpFormat;
        private Optional<Boolean> mIsLocal;
        private final boolean mAllowDNSIPLookup;
        private final int mPort;

        /**
         * Constructor with host; lookups and DNS lookups disallowed.
         * @param hostName - the host name to be resolved.
         */
        ConnectivityKey(String hostName) {
            this(hostName, Optional.empty(), -1, false, Optional.empty());  // port unspecified, lookups disallowed.
        }

        /**
         * Constructor with host and port; DNS lookups allowed if requested.
         * @param hostName - the host name to be resolved.
         * @param port - the port.
         * @param allowDNSIPLookup - true if DNS lookups are allowed.
         */
        ConnectivityKey(String hostName, int port, boolean allowDNSIPLookup) {  // Common "port specified, lookups maybe allowed" constructor.
            this(hostName, Optional.empty(), port, allowDNSIPLookup, Optional.empty());  // lookups conditional here.
        }

        /**
         * Constructor with host and port; DNS lookups disallowed.
         * @param hostName - the host name to be resolved.
         * @param port - the port.
         */
        ConnectivityKey(String hostName, int port) {  // Common "port specified, lookups disallowed" constructor.
            this(hostName, Optional.empty(), port, false, Optional.empty());  // DNS lookups disallowed.
        }

        /**
         * Constructor with ip address, host name and port; DNS lookups disallowed.
         * @param ipAddress - the resolved ip address (if expected to have one).
         * @param isLocal - true if ip address is local (or was locally resolved).
         * @param hostName - the host name to be resolved.
         * @param port - the port.
         */
        ConnectivityKey(String ipAddress, boolean isLocal, String hostName, int port) {  // Common "port specified, lookups off" constructor.
            // The given address is still checked by the main constructor; a localhost or
            // non-address value is dropped. isLocal is kept as given.
            this(hostName, Optional.of(ipAddress), port, false, Optional.of(isLocal));  // DNS lookups disallowed.
        }

        private ConnectivityKey(String hostName,
                                Optional<String> ipAddress,
                                int port,
                                boolean allowDNSIPLookup,
                                Optional<Boolean> isLocalIp) {

            // Complete our object when it is built, and not on first use.
            mHostName = hostName;
            // Computed once. compareKeysWalk reads it to tell stripFQ whether the host name is an
            // address.
            mHostNameIpFormat = ACMLocalIps.checkIPAddressFormat(mHostName);
            mIpAddress = Optional.empty();  // Start off empty, let the following validate it.
            // A supplied address is kept only if it is well-formed and not localhost.
            if (ipAddress.isPresent()
                    && ACMLocalIps.checkIPAddressFormat(ipAddress.get())
                    != IP_FORMAT.NOT_AN_IP
                && ACMLocalIps.isLocalhostByNameOrIP(ipAddress.get()) == false) {

                // If the provided ip address is a valid non-localhost address,
                // let's use it.
                mIpAddress = ipAddress;
            }

            if (mIpAddress.isEmpty()
                && mHostNameIpFormat
                    != IP_FORMAT.NOT_AN_IP
                && ACMLocalIps.isLocalhostByNameOrIP(mHostName) == false) {

                // If the host name provided was itself an ip address, 
                // let's use it.
                mIpAddress = Optional.of(mHostName);
            } 

            mPort = port;
            mAllowDNSIPLookup = allowDNSIPLookup;
            mIsLocal = isLocalIp;
            // Only a positive local result is recorded. A non-local result stays empty, so
            // doResolutions may decide it later.
            if (mIsLocal.isEmpty()) {
                // Derive whether this is a local context or not.
                boolean isLocal;
                isLocal = ACMLocalIps.isLocalhostByNameOrIP(hostName);
                if (isLocal == false && mIpAddress.isPresent()) {
                    isLocal = ACMLocalIps.isLocalhostByNameOrIP(mIpAddress.get());
                }
                if (isLocal == true) {
                    mIsLocal = Optional.of(isLocal);
                }
            }
        }

        /**
         * doResolutions - A shortcut to a static helper.
         */
        public boolean doResolutions() {
            // Resolves with this key's own DNS permission.
            return ACMClusterMapKey.doResolutions(this, mAllowDNSIPLookup);
        }

        /**
         * equals, hashCode and compareTo all go through the static helpers. A String operand
         * therefore compares the same as a key built from that string.
         */
        public boolean equals(Object object) {
            return ACMClusterMapKey.equals(this, object);
        }

        public int hashCode() {
            return ACMClusterMapKey.hashCode(this);
        }

        public int compareTo(Object object) {
            return ACMClusterMapKey.compareTo(this,
                                              object);
        }

        // These exist to keep the static helpers private but
        // accessible to the class.
        public Optional<String> getIpAddressFromKey() {
            return mIpAddress;
        }

        public Optional<Boolean> getIsLocalIpFromKey() {
            return mIsLocal;
        }

        public String getHostNameFromKey() {
            return mHostName;
        }
    
        public IP_FORMAT getHostNameIpFormatFromKey() {
            return mHostNameIpFormat;
        }

        public Optional<String> getServerReportedNameFromKey() {
            return Optional.empty();  // Not yet implemented
        }

        public Optional<String> getCanonicalNameFromKey() {
            return Optional.empty();  // Not yet implemented
        }

        public int getPortFromKey() {
            return mPort;
        }

        /**
         * Called by doResolutions; changes what compareTo returns for this key.
         */
        public void setIpAddressToKey(String ipAddress) {
            mIpAddress = Optional.of(ipAddress);
        }

        public void setIsLocalIpToKey(boolean isLocalIp) {
            mIsLocal = Optional.of(isLocalIp);
        }

    }

    /**
     * Holds static helpers only; never instantiated.
     */
    private ACMClusterMapKey() { }

}
