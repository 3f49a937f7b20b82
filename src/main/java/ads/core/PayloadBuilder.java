/*
 * Collects request parameters and builds a signed copy of them: buildSignedBody adds a millisecond
 * ts, hashes the sorted pairs with SHA-256 and stores the hex digest under sign, leaving values
 * itself unchanged.
 */
package ads.core;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters, signed with a SHA-256 of the sorted pairs and a timestamp.
 */
public class PayloadBuilder {
    public final Map<String, Object> values = new TreeMap<>();

    public PayloadBuilder put(String key, Object value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    public Map<String, Object> buildSignedBody() {
        Map<String, Object> body = new TreeMap<>(values);
        body.put("ts", System.currentTimeMillis());
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            // TreeMap keeps keys sorted, so app_id=a, placement_id=p and ts=5 give
            // "app_id=a&placement_id=p&ts=5&", trailing ampersand included; sign is added
            // afterwards and is never part of the hashed text.
            plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plain.toString().getBytes("UTF-8"))) {
                sign.append(String.format("%02x", b));
            }
            body.put("sign", sign.toString());
        } catch (Exception e) {
            AdSdk.getInstance().warn(e);
        }
        return body;
    }
}
