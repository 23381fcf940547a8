/*
 * Runs each GET or POST on one of four shared daemon threads through HttpURLConnection and posts
 * the outcome to the main looper. A 2xx status calls onSuccess with the body, read in the charset
 * set when the request was sent. Any other status calls onFailure with that status and the error
 * body, and an exception calls onFailure with 0.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Afinal FinalHttp: plain HTTP through HttpURLConnection on a few background
 * threads; the reply body (text in the configured charset) or the failure goes to the
 * AjaxCallBack on the main thread.
 */
public class FinalHttp {

	private static final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private String charset = "utf-8";

	public void configCharset(String charSet) {
		this.charset = charSet;
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		get(url, null, null, callBack);
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		get(url, null, params, callBack);
	}

	/** The params go into the query string. */
	public <T> void get(String url, Header[] headers, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		send("GET", url, headers, null, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		post(url, null, params, null, callBack);
	}

	/** The params go as the body, form-encoded, sent with the given content type (form when null). */
	public <T> void post(String url, Header[] headers, AjaxParams params, String contentType, AjaxCallBack<T> callBack) {
		String body = params == null ? "" : params.getParamString();
		send("POST", url, headers, body, contentType == null ? "application/x-www-form-urlencoded" : contentType, callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void send(final String method, final String url, final Header[] headers, final String body, final String contentType, final AjaxCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final String cs = charset;
		executor.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(method);
				if (headers != null) {
					for (Header h : headers) {
						conn.setRequestProperty(h.getName(), h.getValue());
					}
				}
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				final int status = conn.getResponseCode();
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				final String text = in == null ? "" : readText(in, cs);
				conn.disconnect();
				if (status >= 200 && status < 300) {
					handler.post(() -> callBack.onSuccess((T) text));
				} else {
					final IOException e = new IOException("HTTP " + status);
					handler.post(() -> callBack.onFailure(e, status, text));
				}
			} catch (final Exception e) {
				handler.post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
			}
		});
	}

	private static String readText(InputStream in, String charset) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), charset);
		}
	}
}
