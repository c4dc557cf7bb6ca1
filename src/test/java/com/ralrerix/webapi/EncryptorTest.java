package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** J28: the encryption helper a web application gets from the factory. */
class EncryptorTest {

    @Test
    void encryptDecryptSignAndMakeKeys() {
        IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
        String key = encryptor.GenerateRandomKey();
        assertNotEquals(key, encryptor.GenerateRandomKey());

        String cipher = encryptor.Encrypt(key, "s3cret");
        assertNotEquals("s3cret", cipher);
        assertEquals("s3cret", encryptor.Decrypt(key, cipher));
        assertEquals("s3cret", encryptor.Decrypt(key, encryptor.Encrypt(key, "s3cret", "127.0.0.1", 34952)));
        assertEquals("s3cret", encryptor.Decrypt(key, encryptor.Encrypt(key, "s3cret", EnumCipher.AES.getVersion())));
        assertEquals(encryptor.GetSignature("s3cret"), encryptor.GetSignature("s3cret"));
        assertNotEquals(encryptor.GetSignature("s3cret"), encryptor.GetSignature("s3cres"));
    }

    @Test
    void nullsCountAsEmptyButAServerNameIsRequired() {
        IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
        assertEquals("", encryptor.Decrypt("", encryptor.Encrypt(null, null)));
        assertEquals("x", encryptor.Decrypt(null, encryptor.Encrypt("", "x")));
        assertThrows(IllegalArgumentException.class, () -> encryptor.Encrypt("k", "x", "", 34952));
        assertThrows(IllegalArgumentException.class, () -> encryptor.Encrypt("k", "x", null, 34952));
    }
}
