/*
 * Checks RSA signatures on text: decodePublicKey turns a Base64 X.509 key into a PublicKey,
 * verifyData checks a Base64 SHA1withRSA signature over the data's bytes, and verifySignedData
 * rejects empty input before chaining the two. Failures inside verifyData come back as false,
 * while key decoding errors propagate as exceptions.
 */
package app.integrity;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public abstract class SignatureVerifier {
    /**
     * A bad key spec becomes an IOException, a missing RSA provider an unchecked RuntimeException,
     * and malformed Base64 makes Base64.decode throw IllegalArgumentException to the caller.
     */
    public static PublicKey decodePublicKey(String publicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String errorMsg = "Invalid key specification: " + e;
            throw new IOException(errorMsg);
        }
    }

    public static boolean verifyData(PublicKey key, String signedData, String signature) {
        try {
            byte[] decodedSignature = Base64.decode(signature, Base64.DEFAULT);
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, so the signer must have encoded the text
            // the same way.
            sig.update(signedData.getBytes());
            if (sig.verify(decodedSignature)) {
                return true;
            }
        } catch (IllegalArgumentException ignored) {

        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        }
        // Malformed signature Base64, a missing algorithm, an unusable key, a signature error or a
        // failed check all end here as false.
        return false;
    }

    public static boolean verifySignedData(String encodedPublicKey, String signedData, String signature) throws IOException {
        // A null or empty key, data or signature returns false without decoding anything.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(encodedPublicKey)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = decodePublicKey(encodedPublicKey);
        return verifyData(key, signedData, signature);
    }
}
