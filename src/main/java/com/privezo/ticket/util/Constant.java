/*
 * Gathers app-wide constants: base hosts, page addresses built from them, request paths, the
 * character encoding and push-service identifiers.
 */
package com.privezo.ticket.util;

public class Constant {
    public static String HOST = "https://app.example/";
    public static String H5_HOST = "https://app.example/mobile/";
    /**
     * These page addresses are computed from H5_HOST once, when the class initializes, so later
     * assigning a new value to the non-final H5_HOST leaves them unchanged.
     */
    public static final String H5_SHARE = H5_HOST + "h5/#/item/";
    public static final String H5_SIGN_IN = H5_HOST + "sign-in.html";// 签到页面
    public static final String H5_NOTIFY_CONTENT = H5_HOST + "msg.html?id=";
    public static final String H5_SHARE_QRCODE = H5_HOST + "h5/#/share?userid=";

    public static final String CHARACTER_ENCODING = "UTF-8";

    public static final String GET_FILE = "banner/pic";
    public static final String UPLOAD_IMAGE = "banner/upload";
    public static final String APK_DOWNLOAD = "system/apk_v1";
    //小米推送
    public static final String MI_APPID = "YOUR_MI_APP_ID";
    public static final String MI_APPKEY = "YOUR_MI_APP_KEY";
}
