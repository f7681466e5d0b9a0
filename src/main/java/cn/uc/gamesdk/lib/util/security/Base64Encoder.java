/*
 * Wraps Android's Base64 using the standard alphabet, with the '=' padding kept.
 */
package cn.uc.gamesdk.lib.util.security;

import android.util.Base64;

/**
 * Base64编码(单行，无换行)
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
