/*
 * Hashes the UTF-8 bytes of a string through the payment MD5 helper and returns the digest as
 * text.
 */
package com.beldetro.single.util;

import com.beldetro.single.payment.weixin.MD5;

import java.nio.charset.StandardCharsets;

public class MD5Util {

    /**
     * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String MD5(String str) {
        return MD5.getMessageDigest(str.getBytes(StandardCharsets.UTF_8));
    }
}
