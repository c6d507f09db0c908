/*
 * Checks that DesEncodeHelper round-trips bytes in ECB mode and in CBC mode, with and without an
 * IV. It also checks that the helper throws DesEncodeException when used before a key or
 * transformation is set.
 */
package com.veltezo.operation.platform.base.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DesEncodeHelperTest {
    /**
     * Encoded with the platform charset; the round trips compare bytes, so any charset works as
     * long as one is used throughout.
     */
    private static final byte[] TEXT = "secret text 密文".getBytes();

    @Test
    public void encryptThenDecryptGivesInputBack() throws Exception {
        DesEncodeHelper ecb = new DesEncodeHelper();
        // An eight-character key, the size DES takes; ECB uses no IV, hence null.
        ecb.generateKey("12345678", null, "DES/ECB/PKCS5Padding");
        byte[] sealed = ecb.encrypt(TEXT);
        assertArrayEquals(TEXT, ecb.decrypt(sealed));
        assertArrayEquals(TEXT, ecb.decryptHex(ecb.encryptHex(TEXT)));

        DesEncodeHelper cbc = new DesEncodeHelper();
        cbc.generateKey("12345678", "abcdefgh", "DES/CBC/PKCS5Padding");
        String hex = cbc.encryptHex(TEXT);
        assertArrayEquals(TEXT, cbc.decryptHex(hex));
        // With the same key and text, CBC with an IV must give different ciphertext from ECB.
        assertNotEquals(ecb.encryptHex(TEXT), hex);
    }

    @Test
    public void cbcWithoutIvDecryptsWhatItEncrypted() throws Exception {
        DesEncodeHelper cbc = new DesEncodeHelper();
        cbc.generateKey("12345678", null, "DES/CBC/PKCS5Padding");
        assertArrayEquals(TEXT, cbc.decryptHex(cbc.encryptHex(TEXT)));
    }

    @Test
    public void missingKeyOrTransformationThrows() throws Exception {
        try {
            new DesEncodeHelper().encrypt(TEXT);
            fail("no key");
        } catch (DesEncodeException expected) {
        }
        DesEncodeHelper noTransformation = new DesEncodeHelper();
        noTransformation.generateKey("12345678", null, null);
        try {
            noTransformation.decrypt(TEXT);
            fail("no transformation");
        } catch (DesEncodeException expected) {
        }
    }
}
