/*
 * Encrypts the string's UTF-8 bytes with the Constant.AESKEY key and Base64-encodes the result on
 * one line. Any failure, such as a key that is not a valid AES length, is printed and yields null,
 * so callers must handle null.
 */
package com.beldetro.single.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密：AES/ECB/PKCS5Padding，密钥为 Constant.AESKEY 的 UTF-8 字节，输出不换行的 Base64。
 */
public class AESHelper {

    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constant.AESKEY.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
