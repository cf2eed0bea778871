package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the host platform: a real HTTP GET, the body sent as query parameters. The system
 * property httpclient.host (for example http://127.0.0.1:8080) replaces the scheme and host of
 * every URL.
 */
public class HttpClientUtils {
    /** The response text, or null when the server answers with an error status. */
    public static String get(String url, Map<String, String> header, Map<String, Object> body, int connectTimeout,
            int readTimeout) throws IOException {
        String host = System.getProperty("httpclient.host");
        StringBuilder target = new StringBuilder(host == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", host));
        char separator = target.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> parameter : body.entrySet()) {
            target.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        header.forEach(connection::setRequestProperty);
        try {
            if (connection.getResponseCode() >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
