package com.alibaba.wxlib.util.https;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens an HTTP or HTTPS connection for a URL (an HTTPS URL gives an HttpsURLConnection).
 */
public class CreateHttpOrHtppsUtil {

    public static HttpURLConnection create(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
