package com.veltezo.operation.platform.base.codec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 *      DES 工具类，实现DES加解密
 *      DES Tool, implementation for DES algorithm encrypt and dectypt
 */
public class DesEncodeHelper implements Encoder {
    /**
     *      DES构造密钥
     *      DES generate key
     */
    private SecretKey secretKey = null;
    /**
     *      DES初始化向量
     *      DES init vector
     */
    private IvParameterSpec ivParam = null;
    /**
     *      DES加解密算法
     *      DES encrypt algorithms
     */
    private String transformation = null;

    /** 
     *      函数说明: 生成DES密钥
     *      function description: generate DES key
     * @param key 加解密密钥  encrypt or decrypt key
     * @param iv 向量,没有传null 
     *              DES ivParam CBC; without it CBC takes a random vector at the first encrypt,
     *              which this helper keeps for decrypt
     * @param transformation DES算法，可以加模式,填充方式
     *                          DES encrypt or decrypt algorithms
     * @throws DesEncodeException key算法抛出的异常
     *                          key generate exception
     */
    public void generateKey(String key, String iv, String transformation) throws DesEncodeException {
        // A null key throws NullPointerException, which this method does not wrap.
        try {
            /** 根据密钥材料生成密钥 */
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            /** 密钥材料转换 */
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            /** 将DESKeySpec对象转换成SecretKey对象 */
            secretKey = keyFactory.generateSecret(dks);
            /** 初始化向量，非必填，没有传null */
            if (null != iv && 0 < iv.length()) {
                // DES blocks are 8 bytes, so a vector of any other byte length fails later, when
                // the cipher is initialised. An empty or null iv keeps any vector from an earlier
                // call.
                ivParam = new IvParameterSpec(iv.getBytes());
            }
            /** 加密方式 */
            if (null != transformation && 0 < transformation.length()) {
                // An empty or null transformation keeps the previous value. On a fresh instance,
                // encrypt and decrypt then reject the call.
                this.transformation = transformation;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (InvalidKeyException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (InvalidKeySpecException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        }
    }
    /** 
     *      函数说明: DES加密算法，以byte[]形式返回结果
     *      function description: encrypt input bytes with DES
     * @param input 需要被加密的byte
     *                  bytes which will be encrypted
     * @return 经过加密结果
     *              result after encrypt
     * @throws DesEncodeException 加密过程异常
     *                              exception while bytes encrypted
     */
    public byte[] encrypt(byte[] input) throws DesEncodeException {
        /** 检查key是否为空 */
        if (null == secretKey) {
            throw new DesEncodeException("key is invalid");
        }
        /** 检查加密方式是否为空 */
        if (null == transformation) {
            throw new DesEncodeException("transformation is invalid");
        }

        try {
            /**
             * 实例化Cipher, transformation may include mode and padding,
             * for example: "DES/ECB/PKCS5Padding"
             */
            Cipher cipher = Cipher.getInstance(transformation);
            // The mode test is a case-sensitive substring match on "CBC". Other modes never
            // receive the vector.
            if (null != ivParam && transformation.contains("CBC")) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParam);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                /** CBC without a given vector: keep the random one for decrypt */
                if (transformation.contains("CBC")) {
                    // This is the first encrypt without a given vector. Every later encrypt or
                    // decrypt on this instance then reuses this random vector, because ivParam is
                    // no longer null.
                    ivParam = new IvParameterSpec(cipher.getIV());
                }
            }
            // With PKCS5Padding the output grows to the next multiple of 8, for example 5 bytes to
            // 8 and 8 bytes to 16. With NoPadding the input length must already be a multiple of
            // 8.
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (NoSuchPaddingException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (InvalidKeyException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (InvalidAlgorithmParameterException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (IllegalBlockSizeException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (BadPaddingException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        }
    }
    /** 
     *      函数说明: DES加密算法，以16进制的形式返回结果
     *      function description: DES encrypt bytes and convert result to hex string
     * @param input 需要被加密的byte
     *                  bytes which will be encrypted
     * @return 经过加密结果
     *              result after encrypt
     * @throws DesEncodeException 加密过程异常
     *                              exception while bytes encrypted
     */
    public String encryptHex(byte[] input) throws DesEncodeException {
        // Each byte becomes two lowercase hex characters, so 16 bytes give 32 characters.
        return Hex.encodeHexString(encrypt(input));
    }

    /** 
     *      函数说明: DES解密算法，以byte[]形式返回结果
     *    function description: Decrypt input bytes with DES
     * @param input 需要被解密的byte
     *                  bytes which will be decrypted
     * @return 经过解密结果
     *              result after decrypt
     * @throws DesEncodeException 解密过程异常
     *                              exception while bytes decrypted
     */
    public byte[] decrypt(byte[] input) throws DesEncodeException {
        /** 检查key是否为空 */
        if (null == secretKey) {
            throw new DesEncodeException("key is invalid");
        }
        /** 检查加密方式是否为空 */
        if (null == transformation) {
            throw new DesEncodeException("transformation is invalid");
        }

        try {
            /**
             * 实例化Cipher, transformation may include mode and padding,
             * for example: "DES/ECB/PKCS5Padding"
             */
            Cipher cipher = Cipher.getInstance(transformation);
            if (null != ivParam && transformation.contains("CBC")) {
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParam);
            } else {
                // In CBC mode with no vector yet, because nothing was given and nothing was
                // encrypted, init for decryption fails with InvalidKeyException.
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            }
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (NoSuchPaddingException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (InvalidKeyException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (InvalidAlgorithmParameterException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (IllegalBlockSizeException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        } catch (BadPaddingException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        }
    }
    /** 
     *      函数说明: DES解密16进制字符串，以byte[]形式返回结果
     *      function description: convert hex string to bytes and DES decrypt them
     * @param input 需要被解密的16进制String
     *                  hex string which will be decrypted
     * @return 经过解密结果
     *              result after decrypt
     * @throws DesEncodeException 解密过程异常
     *                              exception while bytes decrypted
     */
    public byte[] decryptHex(String input) throws DesEncodeException {
        try {
            // Odd-length input or a non-hex character raises DecoderException. A null input throws
            // NullPointerException here.
            return decrypt(Hex.decodeHex(input.toCharArray()));
        } catch (DecoderException e) {
            throw new DesEncodeException(e.getMessage(), e.getCause());
        }
    }
}
