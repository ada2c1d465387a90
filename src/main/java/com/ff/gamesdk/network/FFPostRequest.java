/*
 * Performs one HTTP POST when run. post sends the UTF-8 body as a form with the Config.TOKEN
 * header and returns the text of a 200 reply, and parse turns that JSON object into a map of
 * strings. A parsed map goes to onSuccess. Any exception along the way produces a map with code
 * -1, the exception text as message and empty data, which goes to onFailure. Both hooks run on
 * whatever thread calls run.
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.LogDebugger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST 请求：content 为请求体，回复 {"code","message","data"} 交给 onSuccess，失败交给 onFailure
 */
public class FFPostRequest implements Runnable {
	private static final String TAG = "FFPostRequest";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private final String url;
	private final String content;

	public FFPostRequest(String url, String content) {
		this.url = url;
		this.content = content;
	}

	@Override
	public void run() {
		Map result = null;
		String error = null;
		try {
			LogDebugger.info(TAG, "post " + url + " " + content);
			String reply = post();
			LogDebugger.info(TAG, "reply " + url + " " + reply);
			result = parse(reply);
		} catch (Exception e) {
			// An exception without a message yields the text "null" here.
			error = "" + e.getMessage();
			LogDebugger.info(TAG, "error " + url + " " + error);
		}
		// Any JSON object reply counts as success whatever its code, so callers check code
		// themselves.
		if (result != null) {
			onSuccess(result);
		} else {
			Map fail = new HashMap();
			fail.put("code", "-1");
			fail.put("message", error == null ? "request failed" : error);
			fail.put("data", "");
			onFailure(fail);
		}
	}

	private String post() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The length is counted in UTF-8 bytes for fixed-length streaming; for example, "a=中"
			// is 5 bytes, not 3 characters.
			byte[] body = (content == null ? "" : content).getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("token", Config.TOKEN == null ? "" : Config.TOKEN);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status other than 200, such as 204, throws and so ends in onFailure.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				return FileUtil.readStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static Map parse(String reply) throws Exception {
		JSONObject json = new JSONObject(reply);
		Map map = new HashMap();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns every value into text: {"code":0,"data":{"a":1}} gives code "0" and
			// data {"a":1} as a string, so "0".equals checks also work for numeric codes.
			map.put(key, json.optString(key));
		}
		return map;
	}

	protected void onSuccess(Map result) {
	}

	protected void onFailure(Map result) {
	}
}
