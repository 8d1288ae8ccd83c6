/*
 * Posts a string as a UTF-8 JSON body over HttpURLConnection and reads the whole reply into
 * memory; exceptions are caught and logged under the "Unity" tag instead of being thrown.
 */
package com.syrefen.fps.pixelplatoon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.util.Log;

public class HttpRequest {

	// POST param as the request body to url; returns the reply's body, or what it has on failure
	public static String sendPost(String url, String param) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an HTTP status of 400 or above, so such a reply leaves
			// result empty.
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				result.write(buf, 0, n);
			}
			in.close();
		} catch (Exception e) {
			Log.e("Unity", "sendPost: " + e);
		}
		return result.toString();
	}
}
