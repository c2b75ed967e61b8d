/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and returns the response
 * body as UTF-8 text. Calls from get and postJson go to request, which opens the connection with
 * openConnection. It gives the body or query bytes to the native encode, sends the returned value
 * as the s-req-time header, reads the reply with readStream, and passes the same value to the
 * native decode before building the string. The static block loads the channel library that
 * supplies encode and decode. getInstance hands out one shared object, and its timeout applies to
 * every connection it opens.
 */
package com.lordazo.xturbovpn.securevpn.utils.net;

import android.accounts.AuthenticatorException;
import android.util.Base64;

import app.task.net.AppException;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class HttpClients {
	/**
	 * Milliseconds, used for both the connect and read timeouts, so 12 * 1000 is 12 seconds; a
	 * change affects only connections opened afterwards.
	 */
	public int timeout = 12 * 1000;

	public static HttpClients instance;

	/**
	 * Creates the shared instance lazily and checks again inside the class lock, so two threads
	 * that both pass the first null check still build only one object.
	 */
	public static HttpClients getInstance() {
		if (instance == null) {
			synchronized (HttpClients.class) {
				if (instance == null) {
					instance = new HttpClients();
				}
			}
		}

		return instance;
	}

	/**
	 * With a null body, request stays a GET, and any query string in url is moved into the
	 * s-req-param header instead.
	 */
	public String get(String url, Map<String, String> properties) throws Exception {
		return request(url, properties, null, null);
	}

	/**
	 * Applies the shared timeout to both connect and read, and copies each entry of properties as
	 * a request header; headers that request sets later under the same name replace these.
	 */
	public final HttpURLConnection openConnection(String url, Map<String, String> properties) {
		URL parsedUrl = null;
		URLConnection connection = null;
		try {
			parsedUrl = new URL(url);
			connection = parsedUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only HTTPS connections get NonNullHostnameVerifier; plain HTTP connections keep what
		// openConnection returned.
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new NonNullHostnameVerifier());
		}

		HttpURLConnection httpURLConnection = ((HttpURLConnection) connection);
		httpURLConnection.setReadTimeout(timeout);
		httpURLConnection.setConnectTimeout(timeout);

		if (properties != null) {
			for (String key : properties.keySet()) {
				httpURLConnection.setRequestProperty(key, properties.get(key));
			}
		}

		return httpURLConnection;
	}

	/**
	 * A null json is sent as an empty object, so every call has a non-null body and becomes a POST
	 * with a JSON content type.
	 */
	public String postJson(String url, Map<String, String> properties, JSONObject json) throws Exception {
		if (json == null) {
			json = new JSONObject();
		}

		String response = null;
		try {
			response = request(url, properties, json.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

	// On failure the exception is logged with the request url and thrown on to the caller.
	public final String request(String url, Map<String, String> properties, byte[] postParams, String contentType) throws Exception {
		HttpURLConnection httpConnection = null;
		String response = null;
		DataOutputStream dataOutputStream = null;
		long requestTime = 0;

		try {
			InputStream inputStream;

			// Splits at the first '?' only: for example, a?b=1&c=2 gives url a and parameters
			// b=1&c=2, so the query never stays in the url. A url without '?' gives one element
			// and no parameters.
			String[] urls = url.split("\\?", 2);

			byte[] parameters = null;
			if (urls.length == 2) {
				url = urls[0];
				parameters = urls[1].getBytes();
			}

			httpConnection = openConnection(url, properties);

			if (postParams != null) {
				// The value from encode is sent as s-req-time and later passed to decode, so both
				// must see the same requestTime.
				requestTime = encode(postParams);
				httpConnection.setRequestProperty("s-req-time", String.valueOf(requestTime));
				// The value 65535 is sent as is, and the query-parameter branch below sends the
				// same value.
				httpConnection.setRequestProperty("s-auth-method", String.valueOf(65535));

				httpConnection.setDoOutput(true);
				httpConnection.setDoInput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");

				// postJson always passes a type; a body passed with no type is sent as
				// form-encoded.
				if (contentType == null) {
					contentType = "application/x-www-form-urlencoded";
				}
				httpConnection.setRequestProperty("Content-Type", contentType);

				// Opening the output stream connects the request, so every header and the method
				// must be set before this line, or they can no longer be changed.
				dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
				dataOutputStream.write(postParams);
				dataOutputStream.flush();
			} else if (parameters != null) {
				// encode gets the query bytes before they are Base64-encoded into the header.
				requestTime = encode(parameters);

				// Query parameters travel encoded in a header instead of the url
				httpConnection.setRequestProperty("s-req-param", Base64.encodeToString(parameters, Base64.NO_WRAP));
				httpConnection.setRequestProperty("s-req-time", String.valueOf(requestTime));
				httpConnection.setRequestProperty("s-auth-method", String.valueOf(65535));
			}

			// Only 200 counts as success; 400, 401 and any other code, including other 2xx, fall
			// to the catch and are thrown with the code as message.
			int responseCode = httpConnection.getResponseCode();

			if (400 == responseCode) {
				throw new AppException(responseCode + "");
			} else if (401 == responseCode) {
				throw new AuthenticatorException(responseCode + "");
			} else if (200 != responseCode) {
				throw new IOException(responseCode + "");
			}

			// Reached only for status 200, so only a successful body is read.
			inputStream = new BufferedInputStream(httpConnection.getInputStream());

			try {
				// if gzip
				if ("gzip".equalsIgnoreCase(httpConnection.getContentEncoding())) {
					// The buffered stream is wrapped rather than replaced, so closing inputStream
					// in the finally block also closes the streams beneath it.
					inputStream = new GZIPInputStream(inputStream);
				}

				byte[] data = readStream(inputStream);

				// requestTime stays 0 for plain GET without a query string, so such responses are returned
				// undecoded.
				if (requestTime != 0) {
					// decode returns nothing, so any change it makes can reach the caller only
					// through data, which becomes the string on the next line.
					decode(data, requestTime);
				}
				response = new String(data, "UTF-8");
			} finally {
				try {
					inputStream.close();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		} catch(Exception exception) {
			try {
				throw new IOException("Request url:" + url + " Exception:\r\n" + exception.getLocalizedMessage());
			} catch(IOException exception2) {
				try {
					throw exception2;
				} catch(IOException exception3) {
					exception3.printStackTrace();
				}
			}
			// The caught exception itself is rethrown, so callers still see AppException or
			// AuthenticatorException with their own types.
			throw exception;
		} catch(Throwable throwable) {
			throwable.printStackTrace();
			return url;
		} finally {
			// Runs on success and failure alike; the input stream is closed in its own finally
			// block above.
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				} catch(Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}

		return response;
	}

	// Implemented in the "channel" native library
	public final native long encode(byte[] data);

	public final native void decode(byte[] data, long requestTime);

	/**
	 * Reads to end of stream. When the buffer is full, it grows to twice its size plus 1024, and
	 * at the end it is trimmed to the bytes read. Example with 3000 bytes: the size goes 0 to
	 * 1024, then 3072, and after -1 is read it is cut to 3000.
	 */
	public final byte[] readStream(InputStream inputStream) throws IOException {
		byte[] byteBuffer = new byte[0];
		int maxReadBytes = Integer.MAX_VALUE;
		int length = 1024;
		int offset = 0;

		while (offset < maxReadBytes) {
			int toRead;
			if (offset >= byteBuffer.length) {
				int oldCapacity = byteBuffer.length;
				// Never asks for more than remains below Integer.MAX_VALUE, so offset cannot overflow.
				int bytesToRead = Math.min(maxReadBytes - offset, oldCapacity + length);
				if (oldCapacity < offset + bytesToRead) {
					byteBuffer = Arrays.copyOf(byteBuffer, offset + bytesToRead);
				}
				toRead = bytesToRead;
			} else {
				// A short read leaves room in the buffer, so the next read asks only for the space
				// left.
				toRead = byteBuffer.length - offset;
			}

			int bytesRead = inputStream.read(byteBuffer, offset, toRead);

			if (bytesRead < 0) {
				if (byteBuffer.length != offset) {
					byteBuffer = Arrays.copyOf(byteBuffer, offset);
				}
				break;
			}

			offset += bytesRead;
		}

		return byteBuffer;
	}

	/**
	 * A null hostname is rejected here; every other case is decided by the platform's default
	 * verifier.
	 */
	public static class NonNullHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return hostname != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	static {
		// Runs when the class is initialized, before any instance can call encode or decode.
		System.loadLibrary("channel");
	}
}
