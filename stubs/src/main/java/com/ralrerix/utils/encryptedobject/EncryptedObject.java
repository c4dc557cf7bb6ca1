// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.encryptedobject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps a value only in encrypted form in memory: the value is serialized and encrypted with
 * AES-GCM under a random key made once per process, and decrypted again by getObject. Equality and
 * hash code are those of the decrypted values.
 */
public class EncryptedObject<T extends Serializable> {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] iv;
    private final byte[] data;

    public EncryptedObject(T value) throws EncryptedObjectException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            iv = new byte[IV_SIZE];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.ENCRYPT_MODE, KeyHolder.KEY, new GCMParameterSpec(TAG_BITS, iv));
            byte[] plain = bytes.toByteArray();
            data = c.doFinal(plain);
            Arrays.fill(plain, (byte) 0);
        } catch (IOException | GeneralSecurityException e) {
            throw new EncryptedObjectException("Unable to encrypt object: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public T getObject() throws EncryptedObjectException {
        try {
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, KeyHolder.KEY, new GCMParameterSpec(TAG_BITS, iv));
            byte[] plain = c.doFinal(data);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
                return (T) in.readObject();
            } finally {
                Arrays.fill(plain, (byte) 0);
            }
        } catch (IOException | ClassNotFoundException | GeneralSecurityException e) {
            throw new EncryptedObjectException("Unable to decrypt object: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EncryptedObject)) {
            return false;
        }
        try {
            return Objects.equals(getObject(), ((EncryptedObject<?>) o).getObject());
        } catch (EncryptedObjectException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        try {
            return Objects.hashCode(getObject());
        } catch (EncryptedObjectException e) {
            return 0;
        }
    }

    /**
     * The process key, made on first use.
     */
    private static final class KeyHolder {
        private static final SecretKey KEY;

        static {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256, RANDOM);
                KEY = generator.generateKey();
            } catch (GeneralSecurityException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }
}
