package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes values such as passwords before they go into request URLs.
 */
public class CryptoUtils {

    private static CryptoUtils sInstance;

    /**
     * The instance is created on first use. The method is synchronized so that concurrent first
     * calls share one instance.
     */
    public static synchronized CryptoUtils get() {
        if (sInstance == null) {
            sInstance = new CryptoUtils();
        }
        return sInstance;
    }

    /**
     * UTF-8 bytes as Base64 on one line, in the URL-safe alphabet ('-' and '_' instead of '+' and
     * '/'), because the result is put into URL path segments.
     */
    public String encodeUTFandBase64(String value) {
        // value must not be null. Padding is kept: "a" gives "YQ==", and "??>" gives "Pz8-" where
        // plain Base64 gives "Pz8+".
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
