package com.naver.api.util;

import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Where the HMAC key comes from: KEY takes the key text itself, FILE reads it from a properties
 * resource on the class path (the first property's value).
 */
public enum Type {
    KEY,
    FILE;

    static final String ALGORITHM = "HmacSHA1";

    public Mac getMac(String property) throws Exception {
        String key = property;
        if (this == FILE) {
            InputStream stream = Type.class.getResourceAsStream(property);
            if (stream == null) {
                throw new IllegalStateException("HMAC key resource not found: " + property);
            }
            Properties properties = new Properties();
            try {
                properties.load(stream);
            } finally {
                stream.close();
            }
            if (properties.isEmpty()) {
                throw new IllegalStateException("HMAC key resource is empty: " + property);
            }
            key = properties.getProperty((String) properties.keys().nextElement());
        }
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return mac;
    }
}
