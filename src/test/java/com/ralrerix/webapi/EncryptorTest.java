/*
 * Exercises the encryptor that DSSXMLClassFactory hands out. Random keys must differ between calls
 * and never contain U+FFFD. A round trip through Encrypt and Decrypt must return the plain text.
 * Null keys and texts must behave as empty strings, and the four-argument Encrypt must reject an
 * empty or null server name with IllegalArgumentException.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The encryption helper a web application gets from the factory. */
class EncryptorTest {

    @Test
    void encryptAndDecryptWithANewKey() {
        IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
        String key = encryptor.GenerateRandomKey();
        assertNotEquals(key, encryptor.GenerateRandomKey());
        // every random byte is kept as one character, none is lost to a replacement character
        for (int i = 0; i < 10; i++)
            assertEquals(-1, encryptor.GenerateRandomKey().indexOf('\uFFFD'));

        String cipher = encryptor.Encrypt(key, "s3cret");
        assertNotEquals("s3cret", cipher);
        assertEquals("s3cret", encryptor.Decrypt(key, cipher));
    }

    @Test
    void nullsCountAsEmptyButAServerNameIsRequired() {
        IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
        // Null key and null text encrypt, and decrypt with "", back to "". The next line swaps
        // which side is null and which is empty, so both arguments are covered.
        assertEquals("", encryptor.Decrypt("", encryptor.Encrypt(null, null)));
        assertEquals("x", encryptor.Decrypt(null, encryptor.Encrypt("", "x")));
        assertThrows(IllegalArgumentException.class, () -> encryptor.Encrypt("k", "x", "", 34952));
        assertThrows(IllegalArgumentException.class, () -> encryptor.Encrypt("k", "x", null, 34952));
    }
}
