// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.crypto;

import com.ralrerix.webapi.EnumCipher;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a key derived from the key string the caller passes: AES-256 in CBC
 * mode with PKCS5 padding, the key being the SHA-256 digest of the key string's UTF-8 bytes.
 * Plain text is UTF-16LE. Binary form: the cipher's four version bytes, a random 16-byte IV, the
 * cipher text. String form: the cipher's eight-character version, then IV and cipher text in
 * upper-case hex. Only EnumCipher.AES is supported. This is this stand-in's own format; it is not
 * known to match any server.
 */
public class CryptoSessionKey {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public CryptoSessionKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts with the best cipher the server and port support, AES otherwise.
     */
    public String encrypt(String text, String serverName, int port) {
        EnumCipher cipher = EnumCipher.getBestSupported();
        if (cipher == null || !cipher.isSupported(serverName, port)) {
            cipher = EnumCipher.AES;
        }
        return encrypt(text, cipher);
    }

    public String encrypt(String text, EnumCipher cipher) {
        byte[] bytes = encrypt2Bytes(text, cipher);
        StringBuilder sb = new StringBuilder(cipher.getVersion());
        for (int i = EnumCipher.VERSION_SIZE_BYTES; i < bytes.length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0xF, 16)));
        }
        return sb.toString();
    }

    public byte[] encrypt2Bytes(String text, EnumCipher cipher) {
        checkSupported(cipher);
        try {
            byte[] iv = new byte[IV_SIZE];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] cipherText = c.doFinal(text.getBytes(StandardCharsets.UTF_16LE));
            ByteArrayOutputStream out = new ByteArrayOutputStream(EnumCipher.VERSION_SIZE_BYTES + IV_SIZE + cipherText.length);
            out.write(cipher.getVersionBytes());
            out.write(iv);
            out.write(cipherText);
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Reverses encrypt(String, ...).
     */
    public String decrypt(String text) {
        if (text.length() < EnumCipher.VERSION_SIZE || (text.length() - EnumCipher.VERSION_SIZE) % 2 != 0) {
            throw new IllegalArgumentException("Not an encrypted string");
        }
        checkSupported(EnumCipher.getEnumCipher(text.substring(0, EnumCipher.VERSION_SIZE)));
        byte[] bytes = new byte[(text.length() - EnumCipher.VERSION_SIZE) / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(text.charAt(EnumCipher.VERSION_SIZE + 2 * i), 16);
            int lo = Character.digit(text.charAt(EnumCipher.VERSION_SIZE + 2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not an encrypted string");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        if (bytes.length < IV_SIZE) {
            throw new IllegalArgumentException("Not an encrypted string");
        }
        try {
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_SIZE));
            return new String(c.doFinal(bytes, IV_SIZE, bytes.length - IV_SIZE), StandardCharsets.UTF_16LE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }

    /**
     * Decrypts the next length bytes of the stream, which hold the binary form; reads no further.
     */
    public InputStream createDecryptionInputStream(InputStream in, int length) throws IOException, GeneralSecurityException {
        byte[] header = in.readNBytes(EnumCipher.VERSION_SIZE_BYTES + IV_SIZE);
        if (header.length < EnumCipher.VERSION_SIZE_BYTES + IV_SIZE || length < header.length) {
            throw new IOException("Encrypted data too short");
        }
        EnumCipher cipher = EnumCipher.getEnumCipher(header, 0);
        if (!EnumCipher.AES.equals(cipher)) {
            throw new NoSuchAlgorithmException("Unsupported cipher " + cipher);
        }
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.DECRYPT_MODE, key,
            new IvParameterSpec(Arrays.copyOfRange(header, EnumCipher.VERSION_SIZE_BYTES, header.length)));
        return new CipherInputStream(new BoundedInputStream(in, length - header.length), c);
    }

    private static void checkSupported(EnumCipher cipher) {
        if (!EnumCipher.AES.equals(cipher)) {
            throw new IllegalArgumentException("Unsupported cipher " + cipher);
        }
    }

    /**
     * Lets at most a given number of bytes through.
     */
    private static final class BoundedInputStream extends FilterInputStream {

        private long remaining;

        BoundedInputStream(InputStream in, long limit) {
            super(in);
            this.remaining = limit;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int b = in.read();
            if (b >= 0) {
                remaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n > 0) {
                remaining -= n;
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = in.skip(Math.min(n, remaining));
            remaining -= skipped;
            return skipped;
        }

        @Override
        public int available() throws IOException {
            return (int) Math.min(in.available(), remaining);
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }
}
