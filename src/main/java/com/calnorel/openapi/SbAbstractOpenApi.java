/*
 * Shared base for the API wrappers, giving them the json format value, the OK response check and
 * two helpers that join values with commas.
 */
package com.calnorel.openapi;

import com.sb.data.client.EntityKey;

import java.util.List;

public abstract class SbAbstractOpenApi {

    protected static final String FORMAT = "json";

    protected static boolean ok(String response) {
        // Success means the body is exactly "OK"; a null response counts as failure.
        return response != null && response.equals("OK");
    }

    protected static String commaString(String... strings) {
        // Null or empty input yields null, not an empty string.
        if (strings == null || strings.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (String string : strings) {
            // A comma is written only once the builder already holds text, so {"a", "b", "c"}
            // becomes "a,b,c".
            if (sb.length() > 0) {
                sb.append(',');
            }

            sb.append(string);
        }

        return sb.toString();
    }

    protected static String commaString(List<? extends EntityKey> keys) {
        if (keys == null || keys.size() == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (EntityKey key : keys) {
            if (sb.length() > 0) {
                sb.append(',');
            }

            // Each key contributes its own toString form.
            sb.append(key.toString());
        }

        return sb.toString();
    }
}
