/*
 * Sends one request to a fixed HTTPS public API path and interprets its JSON reply. Callers set
 * apiPath and optionally httpMethod, add parameters with addQueryParam, then call execute. execute
 * opens the connection through openConnection and fills success, response, errorCode and
 * errorNumber. For POST the accumulated query becomes a form body; for other methods it is
 * appended to the URL.
 */
package com.garbelio.webcam.utils;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import io.util.StreamUtils;

/**
 * Calls the Zentarix public API and records success, the response object and an error code or
 * number.
 */
public final class ZentarixApiClient {
	public JSONObject response;
	public HttpsURLConnection connection;
	public String query = "";
	public String apiPath;
	public String errorCode = "";
	public int errorNumber = 0;
	public String httpMethod = "POST";
	public boolean success;

	/**
	 * Assembles the agent string from the app tag, the VM version and the Android release. Before
	 * API 30 the codename is used instead, with 1.0 if it is empty. The model is added only on
	 * release builds, and the build ID only when present.
	 */
	public static String buildUserAgent() {
		StringBuilder sb = new StringBuilder(64);
		sb.append("IPWebcam/");
		sb.append(8854);
		sb.append("(Apache");
		sb.append(" ");
		sb.append("4.5.13");
		sb.append(")");

		sb.append(" ");
		sb.append("Dalvik/");
		sb.append(System.getProperty("java.vm.version"));

		sb.append(" (Linux; U; Android ");
		String ver = Build.VERSION.SDK_INT >= 30 ? Build.VERSION.RELEASE_OR_CODENAME : Build.VERSION.CODENAME;
		if (ver.length() <= 0)
			ver = "1.0";
		sb.append(ver);
		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				sb.append("; ");
				sb.append(model);
			}
		}
		String id = Build.ID;
		if (id.length() > 0) {
			sb.append(" Build/");
			sb.append(id);
		}
		sb.append(")");

		return sb.toString();
	}

	/**
	 * The first parameter starts with ? and later ones with &. Only values are UTF-8 URL-encoded,
	 * so addQueryParam("a", "b c") then ("d", "e") gives ?a=b+c&d=e. Returns this for chaining.
	 */
	public final ZentarixApiClient addQueryParam(String key, String value) {
		if ("".equals(query))
			query += "?";
		else
			query += "&";
		try {
			query += key + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.wtf("IPWebcam", "Also never happens");
		}
		return this;
	}

	public final HttpsURLConnection openConnection() throws IOException {
		URL u;
		boolean needPost = "POST".equals(httpMethod);
		if (needPost)
			u = new URL("https://api.zentarix.com/3.1/public/" + apiPath);
		else
			u = new URL("https://api.zentarix.com/3.1/public/" + apiPath + query);

		// Makes up to six requests, following a 3xx reply to its Location header each time. A bad
		// Location URL leaves the method as an IOException.
		for (int i = 0; i < 6; i++) {
			try {
				connection = (HttpsURLConnection) u.openConnection();
				connection.setInstanceFollowRedirects(true);
				
				connection.setRequestProperty("User-Agent", buildUserAgent());
				connection.setRequestMethod(httpMethod);
				if (needPost) {
					connection.setDoOutput(true);
					String data = "";
					// Drops the leading ? so the form body holds only key=value pairs.
					if (query.length() != 0)
						data = query.substring(1);
					byte[] body = data.getBytes();
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", String.valueOf(body.length));
					OutputStream requestStream = connection.getOutputStream();
					requestStream.write(body);
					requestStream.flush();
					requestStream.close();
				}
			} catch (MalformedURLException ex) {
				Log.e("IPWebcam", "Bad URL", ex);
				break;
			}

			if (connection.getResponseCode() / 100 == 3)
				u = new URL(connection.getHeaderField("location"));
			else {
				if (i == 5) {
					errorCode = "REDIRECT_LOOP";
					errorNumber = 669;
					return null;
				}
				break;
			}
		}
		
		return connection;
	}

	/**
	 * Any I/O failure, including an HTTP error reply whose input stream throws, returns false with
	 * CONN_ERROR and 667. The body is read in the platform default charset.
	 */
	public final boolean execute() {
		String responseText = "";
		try {
			HttpsURLConnection connection = openConnection();
			// A null connection carries the error fields already set by openConnection.
			if (null == connection)
				return false;
			InputStream inStream = connection.getInputStream();
			responseText = StreamUtils.readString(inStream, Charset.defaultCharset());
			inStream.close();
			connection.disconnect();
		} catch (IOException e) {
			errorNumber = 667;
			errorCode = "CONN_ERROR";
			return false;
		}
		// success is reset before parsing. A top-level value that is not an object gives BAD_DATA
		// and 668. A malformed document gives BAD_JSON and 666 and keeps whatever success value
		// was read before the failure.
		success = false;
		try {
			Object parsed = new JSONTokener(responseText).nextValue();
			if (!JSONObject.class.isAssignableFrom(parsed.getClass())) {
				errorNumber = 668;
				errorCode = "BAD_DATA";
				return false;
			}
			JSONObject json = (JSONObject) parsed;
			success = json.getBoolean("success");
			if (json.has("response")) {
				response = json.getJSONObject("response");
				// A numeric code sets errorNumber and puts its decimal text in errorCode;
				// code_alias, when present, then replaces only the text.
				if (response.has("code"))
					errorCode = Integer.toString(errorNumber = response.getInt("code"));
				if (response.has("code_alias"))
					errorCode = response.getString("code_alias");
			}
		} catch (JSONException e1) {
			errorCode = "BAD_JSON";
			errorNumber = 666;
		}
		return success;
	}
}
