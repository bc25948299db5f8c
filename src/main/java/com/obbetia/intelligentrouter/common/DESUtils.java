/*
 * Encrypts and decrypts strings with DES, deriving a key from a caller-supplied string on each
 * call. encrypt turns the text into UTF-8 bytes, runs them through getEncCode and returns Base64
 * text. decrypt reverses that with Base64 decoding, getDesCode and UTF-8 decoding. Both byte
 * helpers regenerate the shared static key and initialise their cipher while holding the class
 * lock. Failures are printed and swallowed, so encrypt then yields an empty string and decrypt
 * yields null.
 */
package com.obbetia.intelligentrouter.common;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 利用DES算法加密字符串 传入需要加密的字符串和密钥，返回一个String
 */
public class DESUtils {
    /**
     * Shared by all instances and overwritten by every getEncCode or getDesCode call, which is why
     * those calls set it and read it inside one class-level lock.
     */
    private static Key secretkey;

    /**
     * Seeds a DES KeyGenerator with a SecureRandom built from the key string's bytes in the
     * platform default charset; on failure secretkey keeps its previous value.
     */
    private void generateKey(String strKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("DES");
            generator.init(new SecureRandom(strKey.getBytes()));
            secretkey = generator.generateKey();
        } catch (Exception e) {
            // 解决异常信息
            e.printStackTrace();

        }
    }

    /**
     * 加密 数字加字母混合的String加密
     *
     * @param clearText 明文
     * @param key       密钥
     * @return strMi 加密之后的字符串
     */
    public String encrypt(String clearText, String key) {
        String strMi = "";
        try {
            try {
                byte[] byteMing = clearText.getBytes("UTF8");
                byte[] byteMi = getEncCode(byteMing, key);
                // Base64.DEFAULT wraps its output with line breaks, so the result can contain
                // newlines; decrypt decodes with the same flag.
                strMi = Base64.encodeToString(byteMi, Base64.DEFAULT);
            } catch (Exception e) {
                // 解决异常信息
                e.printStackTrace();

            }
            return strMi;
        } finally {

        }
    }

    /**
     * 解密 数字加字母混合的String解密
     *
     * @param clearText 密文
     * @param key       密钥
     * @return strMing 解密之后的字符串, null when decryption fails
     */
    public String decrypt(String clearText, String key) {
        String strMing = null;
        try {
            try {
                byte[] byteMi = Base64.decode(clearText, Base64.DEFAULT);
                byte[] byteMing = null;
                byteMing = getDesCode(byteMi, key);
                strMing = new String(byteMing, "UTF8");
            } catch (Exception e) {
                // 解决异常信息
                e.printStackTrace();

            }
            return strMing;
        } finally {

        }
    }

    /**
     * 加密以byte[]明文输入,byte[]密文输出
     *
     * @param byteS 明文
     * @param key   密钥
     * @return byteFina 加密之后的字符串byte
     */
    private byte[] getEncCode(byte[] byteS, String key) {
        try {
            byte[] byteFina = null;
            Cipher cipher;
            try {
                // A bare "DES" transformation lets the provider choose its default mode and
                // padding, and getDesCode uses the same string so the two sides match.
                cipher = Cipher.getInstance("DES");
                synchronized (DESUtils.class) {
                    generateKey(key);
                    cipher.init(Cipher.ENCRYPT_MODE, secretkey);
                }
                byteFina = cipher.doFinal(byteS);
            } catch (Exception e) {
                // 解决异常信息
                e.printStackTrace();

            }
            return byteFina;
        } finally {

        }
    }

    /**
     * 解密以byte[]密文输入,以byte[]明文输出
     *
     * @param byteD 密文
     * @param key   密钥
     * @return byteFina 解密之后的byte
     */
    private byte[] getDesCode(byte[] byteD, String key) {
        try {
            byte[] byteFina = null;
            Cipher cipher;
            try {
                cipher = Cipher.getInstance("DES");
                synchronized (DESUtils.class) {
                    generateKey(key);
                    cipher.init(Cipher.DECRYPT_MODE, secretkey);
                }
                byteFina = cipher.doFinal(byteD);
            } catch (Exception e) {
                // 解决异常信息
                e.printStackTrace();

            }
            return byteFina;
        } finally {
        }
    }

}
