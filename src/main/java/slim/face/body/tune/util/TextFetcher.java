/*
 * Downloads a text resource over HTTP and returns its body, turning every failure into null.
 */
package slim.face.body.tune.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextFetcher {

    /**
     * HTTP GET of url. Returns the body as UTF-8 text, or null on any failure.
     */
    public String fetchText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read wait at most 15 s, so a stalled host ends in null rather
            // than a hang.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, even another 2xx, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding the whole byte buffer at once keeps a multi-byte character intact when it
            // is split across two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
