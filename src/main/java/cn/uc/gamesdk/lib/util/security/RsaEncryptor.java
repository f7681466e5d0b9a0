/*
 * Encrypts strings with an RSA public key kept in one static field that all callers share. When
 * the field is null, isLoaded fetches the key through updateKey; clearKey drops it so the next
 * encrypt fetches again. These methods, and the key read in encrypt, all lock the class.
 */
package cn.uc.gamesdk.lib.util.security;

import android.util.Base64;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 密码的RSA加密，公钥由服务器的sys.rsa.key接口下发。
 * 格式1: 密文的Base64；格式2: 密文的十六进制串。
 */
public class RsaEncryptor {

    private static final String TAG = "RsaEncryptor";
    public static final String KEY_SERVICE = "sys.rsa.key";

    private static PublicKey publicKey;

    /**
     * 公钥是否可用，尚未加载时从服务器获取
     */
    public static synchronized boolean isLoaded() {
        return publicKey != null || updateKey();
    }

    /**
     * 从服务器重新获取公钥
     */
    public static synchronized boolean updateKey() {
        ApiResult result = ApiClient.call(KEY_SERVICE, null, "core_4.3.4");
        if (!result.isSuccess() || result.getData() == null) {
            Logger.warn(TAG, "updateKey", "获取RSA公钥失败:" + result.getMessage());
            return false;
        }
        // The field is written only after the "key" value decodes from Base64 into an X.509 public
        // key, so any failure keeps the previous key.
        try {
            byte[] der = Base64.decode(result.getData().getString("key"), Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "updateKey", "RSA公钥无效", e);
            return false;
        }
    }

    /**
     * 服务器拒绝了当前公钥加密的数据(133)，丢弃公钥
     */
    public static synchronized void clearKey() {
        publicKey = null;
    }

    public static String encrypt(int format, String plain) throws Exception {
        PublicKey key;
        // The check, any fetch and the read happen as one step against clearKey; the cipher then
        // works on the local copy outside the lock.
        synchronized (RsaEncryptor.class) {
            if (!isLoaded()) {
                throw new IllegalStateException("RSA公钥未加载");
            }
            key = publicKey;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With PKCS#1 v1.5 padding the UTF-8 plaintext must fit in the key size in bytes minus 11,
        // e.g. 117 bytes for a 1024-bit key, or doFinal throws.
        byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
        switch (format) {
            case 1:
                return Base64Encoder.encode(out);
            case 2:
                StringBuilder sb = new StringBuilder();
                for (byte b : out) {
                    // The mask gives 0 to 255, so each byte prints as two lowercase digits and -1
                    // becomes "ff"; the result is twice the ciphertext length.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            default:
                throw new IllegalArgumentException("不支持的加密格式:" + format);
        }
    }
}
