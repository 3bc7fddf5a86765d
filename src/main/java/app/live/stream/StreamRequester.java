/*
 * Network and crypto helpers for the stream service. get fetches a path resolved against
 * serviceUrl and turns every failure into an empty string, which PromotionManager and StreamRecord
 * rely on to fall back quietly. decryptUrl reverses the encryption of a source URL with a key
 * derived from the channel id. Neither keeps state besides reading serviceUrl, and get blocks, so
 * callers run it off the main thread.
 */
package app.live.stream;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to the stream service and decrypts the source URLs it hands out.
 */
public final class StreamRequester {
    /**
     * The stream service's address, ending with "/". The host sets it.
     */
    public static String serviceUrl = "";

    private StreamRequester() {
    }

    /**
     * The URL is Base64 (NO_WRAP) of AES/ECB/PKCS5Padding ciphertext keyed with the MD5 of the
     * channel id. Bad input throws.
     */
    public static String decryptUrl(String url, String channelId) throws Exception {
        // MD5 yields 16 bytes, exactly an AES-128 key; the channel id is hashed as UTF-8.
        byte[] key = MessageDigest.getInstance("MD5").digest(channelId.getBytes("UTF-8"));
        // ECB takes no IV, so init below needs only the key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // A wrong channel id usually fails the padding check in doFinal and throws rather than
        // returning garbage.
        return new String(cipher.doFinal(Base64.decode(url, Base64.NO_WRAP)), "UTF-8");
    }

    /**
     * GETs a path under the service address. A 200 gives the body as UTF-8 text; any other status
     * or a failure gives "".
     */
    static String get(String path) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url = new URL(new URL(serviceUrl), path);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any other status, e.g. 204 or 404, returns empty without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream, so bodies of any length come back whole.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
