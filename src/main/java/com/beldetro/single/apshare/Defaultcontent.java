/*
 * Holds the title, text and base link that a share starts from, as public static fields that any
 * code can read or overwrite.
 */
package com.beldetro.single.apshare;

/**
 * 分享的默认内容；url 后接邀请码。
 */
public class Defaultcontent {

    public static String title = "示例快递";

    public static String text = "同城快递，下单即取，邀请您一起来使用示例快递";

    public static String url = "http://127.0.0.1:18080/KYServer/share/";
}
