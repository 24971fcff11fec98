/*
 * Hashes, encodes and checks application signing certificates and RSA signatures.
 * getPackageSignatures turns each signing certificate into a SHA-512 digest in web-safe Base64.
 * matchesSignature compares those digests against the embedded encoded entries after decoding them
 * with decodeReversed. signatureHashes is static state that setSignatureHashes must fill before
 * joinSignatureHashes is called.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Utilities to support application signatures.
 */

public class SignatureUtils {
    /**
     * Stored encoded. Each entry becomes a comparable digest string only through decodeReversed.
     */
    private static String[] encodedSignatures = {
        "PT1RRjRlZXFVNU50bFFCbDFQc2hNQmw3RW5EY0pZUDc1ZjhGdnAzSUxqWkR6bG1Jejh3X1A2a1RCazNiYm9nZjI2Ul9IT01yMU5nUDlWS1hFQjE3dWpZcA",
        "PT13dGV2UVFCNFNON0NJWFJKa0txaEgtRUdEOUZDTkNYZHVRaUFwcDhVd0taTDlLeDl2TjVDVzJnLUZlbnBpYWprc1FyQkhaTWhYT3NLS1J5NUJ5UG84Vw",
        "PT1nWTlfb3FGeTJuTnQzczdDbW1sc1VlaURhdDRuelk4Y090MWh5UlM1Wm1IdmxkR3F5Y24wR1QzbnJReDktNnp6eDhpVUIxd0l2NEgtYS1kazEzcDZwUg"
    };

    /**
     * Null until setSignatureHashes is called.
     */
    private static String[] signatureHashes;

    public static void setSignatureHashes(String[] hashes) {
        signatureHashes = hashes;
    }

    public static String joinSignatureHashes() {
        return TextUtils.join("", signatureHashes);
    }

    public static String encodeBase64(byte[] hash) {
        return Base64Codec.encodeWebSafe(hash, false);
    }

    /**
     * Reads Base64 text as an X.509 RSA public key. Bad Base64 or a bad key spec is logged and
     * rethrown as IllegalArgumentException, and a missing RSA provider as RuntimeException.
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) {
        PublicKey publicKey = null;

        try {
            byte[] decodedKey = Base64Codec.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        catch (CalcException e) {
            Log.e("KeyUtil", "Could not decode from Base64.");
            throw new IllegalArgumentException(e);
        }
        catch (InvalidKeySpecException e) {
            Log.e("KeyUtil", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
        return publicKey;
    }

    /**
     * publicKey is cast to PublicKey. The listed crypto and Base64 failures are logged and give
     * false. The data bytes use the platform default charset.
     */
    public static boolean verifySignature(Object publicKey, String signedData, String signatureString) {
        boolean result = false;

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify((PublicKey) publicKey);
            sig.update(signedData.getBytes());
            if (sig.verify(Base64Codec.decode(signatureString))) {
                result = true;
            }
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("KeyUtil", "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e) {
            Log.e("KeyUtil", "Invalid key specification.");
        }
        catch (SignatureException e) {
            Log.e("KeyUtil", "Signature exception.");
        }
        catch (CalcException e) {
            Log.e("KeyUtil", "Base64 decoding failed.");
        }
        catch (IllegalArgumentException e) {
            Log.e("KeyUtil", "Base64 decoding failed.");
        }
        return result;
    }

    public static byte[] sha512(byte[] bytes) {
        byte[] digest;
        // A null input gives an empty array, not the digest of empty input.
        if (bytes == null) {
            digest = new byte[0]; // empty digest
        }
        else {
            try {
                MessageDigest digester = MessageDigest.getInstance("SHA-512");
                digest = digester.digest(bytes);
            }
            catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return digest;
    }

    public static String hashParams(String... params) {
        byte[] bytes;
        try {
            // Hashes the Arrays.toString form, so hashParams("a", "b") digests the UTF-8 text "[a,
            // b]".
            bytes = Arrays.toString(params).getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
        return encodeBase64(sha512(bytes));
    }

    public static String decodeReversed(String encoded) {
        try {
            // Decodes web-safe Base64 with the default charset, then reverses the characters.
            String sha512 = new String(Base64Codec.decodeWebSafe(encoded));
            return new StringBuilder(sha512).reverse().toString();
        } catch (CalcException e) {
            Log.e("KeyUtil", "Could not decode from Base64.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Treats the joined hashes as a Base64 public key and returns false if they do not decode to
     * one. Otherwise it verifies the Base64 of the fixed text "signature" against the fixed data
     * "data" under that key.
     */
    public static boolean verifyLicense(String hash) {
        PublicKey publicKey;
        try {
            publicKey = decodePublicKey(hash);
        } catch (IllegalArgumentException e) {
            // Digests that are no key give no test flag.
            return false;
        }
        String signedData = "data";
        String signatureString = "signature";
        signatureString = Base64Codec.encode(signatureString.getBytes());
        return verifySignature(publicKey, signedData, signatureString);
    }

    public static String[] getPackageSignatures(Context context, String packageName) {
        PackageInfo pi;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
            // The marker uses the context's own package name, not the packageName argument.
            return new String[] { "NF(" + context.getPackageName() + ")" };
        }
        android.content.pm.Signature[] signatures = pi.signatures;
        if (signatures != null) {
            // Keeps one entry per signature: "NL" for a null entry, otherwise the web-safe Base64
            // of its SHA-512. A missing array gives the single entry "NE".
            String[] result = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                android.content.pm.Signature sig = signatures[i];
                if (sig == null) {
                    result[i] = "NL";
                }
                else {
                    byte[] bytes = sig.toByteArray();
                    byte[] sha512 = sha512(bytes);
                    result[i] = Base64Codec.encodeWebSafe(sha512, true);
                }
            }
            return result;
        }
        else {
            return new String[] { "NE" };
        }
    }

    public static boolean matchesSignature(String[] digests) {
        boolean matches = false;
        // Always false for null input or when DebugFlags.debug is set. Otherwise returns true on
        // the first embedded entry equal to any digest.
        if (digests != null && !DebugFlags.debug) {
            for (int i = 0; i < encodedSignatures.length; i++) {
                for (int j = 0; j < digests.length; j++) {
                    String signature = decodeReversed(encodedSignatures[i]);
                    if (signature.equals(digests[j])) {
                        return true;
                    }
                }
            }
        }
        return matches;
    }
}
