package com.eltaria;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpUtil {

    /**
     * GETs the url and returns the body on HTTP 200. A failed request, or any other status, gives
     * "网络异常".
     * Characters that a URL may not hold, such as the book's title, are sent percent-encoded.
     */
    public static String queryStringForGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "网络异常";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int len; (len = in.read(buf)) != -1;) {
                out.write(buf, 0, len);
            }
            in.close();
            connection.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "网络异常";
        }
    }
}
