/*
 * Blocking HTTP helpers built on HttpURLConnection: openGetStream issues a GET, openPostStream
 * sends a URL-encoded form over http or https, and readJson drains a stream into a JSONObject.
 * postForJson chains openPostStream and readJson. Failures become null rather than exceptions: a
 * malformed URL, a non-200 status, an error while connecting or text that is not JSON all yield
 * null, so callers must check the result.
 */
package net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Only an HTTP 200 returns the response stream, which the caller must close. Any other status,
	 * a malformed URL or a connection error gives null. The 8000 ms value is the connect timeout.
	 */
	public static InputStream openGetStream(String url) {
		int timeout = 8000;
		boolean doInput = true;
		boolean doOutput = false;
		URL uri = null;
		try {
			uri = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setDoInput(doInput);
			conn.setDoOutput(doOutput);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/json");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Returns null when the POST fails or the body is empty or not JSON, since readJson turns a
	 * null stream into null.
	 */
	public static JSONObject postForJson(final String url,
			final Map<String, String> params) {
		InputStream is = openPostStream(url, params);
		JSONObject serviceData = readJson(is);
		return serviceData;
	}

	public static InputStream openPostStream(final String url,
			final Map<String, String> params) {
		int timeout = 8000;
		boolean doInput = true;
		boolean doOutput = true;
		URL uri = null;
		try {
			uri = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}

		// The body is encoded before connecting. An empty or null map gives an empty body; then no
		// output stream is opened and Content-Length is 0.
		StringBuffer sb = encodeForm(params);

		// getBytes() uses the platform default charset. Values are already percent-encoded, but
		// keys are appended as given.
		byte[] data = sb.toString().getBytes();

		try {
			HttpURLConnection conn = null;
			// The scheme is whatever precedes the first colon, compared case-sensitively. Only
			// "http" and "https" are handled; any other scheme falls through to return null. A
			// non-200 http reply also falls through, because the https test below cannot match.
			if (url.split(":")[0].equals("http")){
				conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(timeout);
				conn.setDoInput(doInput);
				conn.setDoOutput(doOutput);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				if (data.length != 0) {
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.flush();
					out.close();
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return conn.getInputStream();
				}
			}
			
			if (url.split(":")[0].equals("https")){
				// If openTrustedConnection failed it returns null, the next call throws, and the
				// catch below turns that into null.
				HttpsURLConnection httpsConn = openTrustedConnection(url);
				httpsConn.setConnectTimeout(timeout);
				httpsConn.setDoInput(doInput);
				httpsConn.setDoOutput(doOutput);
				httpsConn.setRequestMethod("POST");
				httpsConn.setUseCaches(false);
				httpsConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpsConn.setRequestProperty("Content-Length", String.valueOf(data.length));

				if (data.length != 0) {
					OutputStream out = httpsConn.getOutputStream();
					out.write(data);
					out.flush();
					out.close();
				}
				if (httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return httpsConn.getInputStream();
				}
			}
								
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return null;
	}
	    /** 
	     * 获取可信任链接 
	     */  
	    public static HttpsURLConnection openTrustedConnection(String url) {   
	        // The cast fails for a non-https URL, and any exception is logged. The method then
	        // returns null, so callers must expect that.
	        HttpsURLConnection urlConnection = null;  
	        try {  
	            // 使用系统默认的证书校验和主机名验证  
	            //实例连接对象  
	            urlConnection = (HttpsURLConnection) new URL(url).openConnection();  
	            //可向服务器输出数据  
	            urlConnection.setDoOutput(true);  
	            urlConnection.setDoInput(true);  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }      
	        return urlConnection;  
	    } 

	// 合并form参数
	public static StringBuffer encodeForm(final Map<String, String> map) {
		// Builds key=value pairs joined by '&'; only values are URL-encoded as UTF-8, and a null
		// value becomes empty. Example: {a: "x y", b: null} gives "a=x+y&b=", in the map's
		// iteration order. With no entries, removing the trailing '&' throws; the exception is
		// swallowed and an empty buffer is returned.
		StringBuffer sb = new StringBuffer();
		try {
			Iterator<Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"))
						.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		} catch (Exception ex) {
		}
		return sb;
	}

	/**
	 * Returns null for a null stream, an empty body or text that is not a JSON object. Both
	 * streams are closed before parsing.
	 */
	public static JSONObject readJson(final InputStream is) {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = -1;
		// The 63-byte chunk size only changes how many reads are needed, not the result.
		int bufferSize = 63;
		byte[] buffer = new byte[bufferSize];
		try {
			// An IOException mid-read is logged, and whatever was read so far is still parsed.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoded with the platform default charset.
		String result = new String(out.toByteArray());
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both branches parse the trimmed text the same way, so whether it contains "result" does
		// not change the outcome; only empty text skips parsing.
		if (!TextUtils.isEmpty(result) && result.contains("result")) {
			try {
				JSONObject json = new JSONObject(result.trim());
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (!TextUtils.isEmpty(result) && !result.contains("result")) {
			try {
				JSONObject json = new JSONObject(result.trim());
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
