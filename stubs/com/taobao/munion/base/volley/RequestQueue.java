/*
 * Stand-in for the Munion SDK's copy of Volley's RequestQueue
 * (com.taobao.munion.base.volley.RequestQueue). No ad server is rebuilt: add() answers an ad
 * request in-process from a local ad config (the JSON file the system property munion.ads names,
 * default stubs/munion-ads.json: {"banner"|"interstice": {slot id: {"ru", "ca", "rt"}}}) with the
 * slot's ad under "code":200, or "code":404 for a slot it lacks, parses that body with the
 * request's own parser and delivers the result on the main thread, as Volley does.
 */
package com.taobao.munion.base.volley;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.taobao.munion.base.http.HttpError;
import com.taobao.munion.base.http.HttpResponse;
import com.taobao.munion.base.http.HttpResult;
import com.taobao.munion.base.volley.toolbox.BasicNetwork;
import com.taobao.munion.base.volley.toolbox.DiskBasedCache;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.json.JSONObject;

public class RequestQueue {

	private final Handler main = new Handler(Looper.getMainLooper());

	public RequestQueue(DiskBasedCache cache, BasicNetwork network) {
	}

	public void start() {
	}

	public <T> Request<T> add(final Request<T> request) {
		HttpResult<T> parsed;
		try {
			HttpResponse response = new HttpResponse(200, answer(request.getUrl()).toString().getBytes(StandardCharsets.UTF_8),
					Collections.singletonMap("Content-Type", "application/json; charset=utf-8"));
			parsed = request.parseNetworkResponse(response);
		} catch (Exception e) {
			parsed = HttpResult.error(new HttpError(e));
		}
		final HttpResult<T> result = parsed;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (result.error == null) {
					request.deliverResponse(result.result);
				} else {
					request.deliverError(result.error);
				}
			}
		});
		return request;
	}

	/** The ad config's answer to a request URL ".../sdk/setting/banner?slot_id=..." (or interstice). */
	static JSONObject answer(String url) throws Exception {
		Uri uri = Uri.parse(url);
		String slot = uri.getQueryParameter("slot_id");
		JSONObject config = new JSONObject(new String(Files.readAllBytes(
				Paths.get(System.getProperty("munion.ads", "stubs/munion-ads.json"))), StandardCharsets.UTF_8));
		JSONObject ads = config.optJSONObject(uri.getLastPathSegment());
		JSONObject ad = ads == null || slot == null ? null : ads.optJSONObject(slot);
		if (ad == null) {
			return new JSONObject().put("code", 404).put("msg", "no ad for slot " + slot);
		}
		return new JSONObject(ad.toString()).put("code", 200);
	}
}
