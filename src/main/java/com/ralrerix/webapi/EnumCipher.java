/*
 * Defines a fixed set of cipher constants, each identified by an eight-digit version string and a
 * four-byte form. A cipher can be picked by version string, by bytes, by repository setting or by
 * support. Every constant registers itself in a shared map whose comparator orders keys by
 * descending numeric value, so any walk over the map tries the highest version first. Several
 * lookups fall back to AES on unknown or unusable input.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Enum for each supported cipher. Capable of determining the best cipher to use.
 */
public abstract class EnumCipher {
    private static final String CLASSNAME = "com.ralrerix.webapi.EnumCipher";
    /**
     * Declared before the constants so that it already exists when their constructors call put;
     * keys are compared as parsed integers, so 00000010 sorts before 00000001 and 00000000.
     */
    private static Map<String, EnumCipher> ciphers = new TreeMap<>(new EnumCipherComparator());

    public static final int VERSION_SIZE = 8;
    public static final int VERSION_SIZE_BYTES = 4;

    /**
     * Each constant answers both isSupported overloads with a fixed result that ignores the
     * arguments; only AES returns true.
     */
    public static final EnumCipher TEA = new EnumCipher("00000000", new byte[]{0x0, 0x0, 0x0, 0x0}) {
        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public boolean isSupported(final String key, final int value) {
            return false;
        }
    };

    public static final EnumCipher AES = new EnumCipher("00000001", new byte[]{0x1, 0x0, 0x0, 0x0}) {
        @Override
        public boolean isSupported() {
            return true;
        }
        @Override
        public boolean isSupported(final String key, final int value) {
            return true;
        }
    };

    public static final EnumCipher AES_GCM = new EnumCipher("00000010", new byte[]{0x0, 0x1, 0x0, 0x0}) {
        @Override
        public boolean isSupported() {
            return false;
        }
        @Override
        public boolean isSupported(final String key, final int value) {
            return false;
        }
    };

    private final String version;
    private final byte[] versionBytes;

    private EnumCipher(final String version, final byte[] versionBytes) {
        this.version = version;
        this.versionBytes = versionBytes;

        ciphers.put(version, this);
    }

    public String getVersion() {
        return version;
    }

    public byte[] getVersionBytes() {
        return versionBytes;
    }

    public static EnumCipher getEnumCipher(final String version) {
        // Only the first eight characters are looked up, and a shorter string gives AES. An
        // eight-character prefix with no entry gives null, and a non-numeric prefix makes the
        // comparator throw NumberFormatException.
        if (version.length() >= VERSION_SIZE) {
            final String versionParsed = version.substring(0, VERSION_SIZE);
            return ciphers.get(versionParsed);
        } else {
            return AES;
        }
    }

    /**
     * Compares only the four bytes starting at offset. Null, fewer than four bytes from offset or
     * no match all give AES.
     */
    public static EnumCipher getEnumCipher(final byte[] version, final int offset) {
        if (null != version && version.length - offset >= VERSION_SIZE_BYTES) {
            final byte[] versionParsed = Arrays.copyOfRange(version, offset, offset + VERSION_SIZE_BYTES);
            // The byte arrays are compared element by element, so 0x01, 0x00, 0x00, 0x00 at the
            // offset selects AES.
            for (Map.Entry<String, EnumCipher> entry : ciphers.entrySet()) {
                if (Arrays.equals(entry.getValue().getVersionBytes(), versionParsed)) {
                    return entry.getValue();
                }
            }
        }
        return AES;
    }

    public abstract boolean isSupported();

    public abstract boolean isSupported(final String key, final int value);

    public static EnumCipher getBestSupported() {
        // Walks the map in descending version order, so AES_GCM is tried before AES; with the
        // current answers AES is returned, and null comes back only if no constant is supported.
        for (Map.Entry<String, EnumCipher>  entry : ciphers.entrySet()) {
            EnumCipher cipher = entry.getValue();
            if (cipher.isSupported()) {
                return cipher;
            }
        }
        return null;
    }

    public static EnumCipher getCompatible(final String dsn, final int envLevel) {
        try {
            int cipherVersion;
            final Map<?, ?> settings = RepositorySettingsCache.getInstance().getSettings(dsn, envLevel);
            // The repository's enl setting is parsed as an int and matched numerically against
            // each key, so a setting of 1 selects AES through its key 00000001.
            cipherVersion = Integer.parseInt((String) settings.get("enl"));

            for (Map.Entry<String, EnumCipher> entry : ciphers.entrySet()) {
                if (Integer.parseInt(entry.getKey()) == cipherVersion) {
                    return entry.getValue();
                }
            }
        } catch (Exception e) {}

        // Reached when no key matches, or when the setting is missing or cannot be parsed, which
        // the empty catch swallows; in every such case the caller gets AES.
        Log.logger.logp(Level.WARNING, CLASSNAME, "getCompatible", "No compatible cipher found from IServer.");
        return AES;
    }

    @Override
    public String toString() {
        return version;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof EnumCipher) {
            return this.version.equals(((EnumCipher) other).version);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.version.hashCode();
    }

    private static class EnumCipherComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return Integer.parseInt(o2) - Integer.parseInt(o1);
        }
    }
}
