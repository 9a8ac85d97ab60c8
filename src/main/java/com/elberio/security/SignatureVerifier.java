/*
 * Checks that a Base64 signature matches the UTF-8 bytes of the signed data under an RSA public
 * key rebuilt from a Base64 X.509 encoding. Every path that cannot finish the check returns false
 * instead of throwing.
 */
package com.elberio.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: the purchase JSON signed with SHA1withRSA by the key whose
 * X.509 encoding is given in Base64.
 */
public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    /**
     * Any failure, an empty or malformed key or signature included, refuses the purchase.
     */
    public static boolean verify(String base64Key, String signedData, String signature) {
        // A null or empty key, null data or a null signature is refused before any decoding is
        // tried.
        if (base64Key == null || base64Key.isEmpty() || signedData == null || signature == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Catching Exception also covers the unchecked IllegalArgumentException that
            // Base64.decode throws on malformed input.
            return false;
        }
    }
}
