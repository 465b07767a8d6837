package com.jalsatix.app.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the portal's servers. Callers run it on worker threads.
 */
public class HttpUtil {

	/**
	 * Returns the body of a GET on url decoded with charset (null means UTF-8, Android's default
	 * charset), or null when the server does not answer 200.
	 */
	public static String getStringFromUrl(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status but 200 gives null rather than an exception; IOExceptions from connecting
			// or reading still reach the caller.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded only once it has been read in full, so a multibyte character
			// split across two buffers stays whole.
			return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
		} finally {
			conn.disconnect();
		}
	}
}
