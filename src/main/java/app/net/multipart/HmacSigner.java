package app.net.multipart;

import com.pax.vas.stackly.sender.HttpReportSender;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: HmacSHA256 of the app key followed by the nonce, keyed with the app secret,
 * in lower-case hex.
 */
public final class HmacSigner {

    private HmacSigner() {}

    public static String signWithNonce(String appKey, String appSecret, long nonce) {
        try {
            // Example: app key "k1" and nonce 42 sign the bytes of "k142"; a null key or secret
            // turns into the text "null".
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(appSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HttpReportSender.bytesToHexString(mac.doFinal((appKey + nonce).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
