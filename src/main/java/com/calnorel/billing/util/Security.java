/*
 * Verifies a store signature over purchase data. Empty inputs are rejected up front. The base64
 * X.509 key is decoded into an RSA public key, and the SHA1withRSA signature is checked against
 * the UTF-8 bytes of the signed data. Any failure is logged and returns false, so callers only
 * ever see a boolean: missing data, a malformed key, bad base64 or a signature that does not
 * match.
 */
package com.calnorel.billing.util;

import android.text.TextUtils;
import android.util.Base64;

import com.calnorel.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store, with the app's public key (X.509, as the
 * store gives it in base64). Anything that cannot be checked counts as not verified.
 */
class Security {
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is why that
            // exception is caught below.
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // These bytes must be exactly the text the store signed, so the signed JSON must not
            // be re-serialized.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException
                | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
