/*
 * Builds the GET URL for an ad request from an entity. Subclasses supply the base URL, wrap the
 * URL into a request, and merge the JSON reply back into the entity. `buildParams` collects the
 * shared query parameters from the injected `AppUtils`, `Build` and the last known location.
 * `buildUrl` URL-encodes them into one string. `setAppUtils` has to be called before either method
 * runs.
 */
package com.taobao.munion.controller;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.munion.base.AppUtils;
import com.taobao.munion.controller.net.JsonCallback;
import com.taobao.munion.controller.net.MunionRequest;
import com.taobao.munion.exception.MunionException;
import com.taobao.munion.models.MunionEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class MunionProvider<T extends MunionEntity> {

    protected abstract String getBaseUrl();

    public abstract MunionRequest createRequest(T entity, JsonCallback callback) throws MunionException;

    /**
     * `MunionSSPApi` calls this with the whole JSON reply, and only when its "code" field is 200.
     */
    public abstract T updateEntity(T entity, JSONObject data);

    private AppUtils appUtils;

    /**
     * 公共参数
     *
     * @throws MunionException
     */
    protected Map<String, Object> buildParams(T entity) throws MunionException {
        // A null entity or an empty slot id is rejected before any `AppUtils` call is made.
        if (entity == null || TextUtils.isEmpty(entity.getSlotId())) {
            throw new MunionException("Bad MunionEntity.");
        }

        // A `HashMap` is used, so the order of the pairs in the built URL is unspecified.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("slot_id", entity.getSlotId());
        params.put("utdid", appUtils.getUtdid());
        // "chl" is always sent empty, which comes out as "chl=&" in the URL.
        params.put("chl", "");
        params.put("apnm", appUtils.getAppPackageName());
        params.put("adnm", appUtils.getAppName());
        params.put("apvn", appUtils.getAppVersionName());
        params.put("apvc", appUtils.getAppVersionCode());
        params.put("sdkv", "7.0.0.20140603");
        params.put("os", "android");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("cn", appUtils.getCountry());
        params.put("lang", appUtils.getLanguage());
        params.put("lc", appUtils.getLocale());
        params.put("tz", appUtils.getTimeZone());
        params.put("ts", System.currentTimeMillis());

        // net
        String[] netInfo = appUtils.getNetworkInfo();
        params.put("net", netInfo[0]);
        params.put("netp", netInfo[1]);

        params.put("nop", appUtils.getNetworkOperator());

        Location location = appUtils.getLocation();
        // Without a location the six location keys are left out of the map entirely rather than
        // sent empty.
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lng", location.getLongitude());
            params.put("alt", location.getAltitude());
            params.put("pt", location.getProvider());
            params.put("pts", location.getTime());
            params.put("pac", location.getAccuracy());
        }

        params.put("br", Build.MANUFACTURER);
        params.put("mac", appUtils.getMacAddress());
        params.put("dm", Build.MODEL);

        params.put("rs", appUtils.getResolution());
        params.put("imei", appUtils.getImei());
        params.put("dpr", appUtils.getPixelRatio());

        return params;
    }

    /**
     * 生成url
     *
     * @param entity
     * @throws MunionException
     */
    protected final String buildUrl(T entity) throws MunionException {
        Map<String, Object> params = buildParams(entity);

        // The base URL is copied verbatim and the pairs are appended straight after it, so any "?"
        // separator has to come from `getBaseUrl`.
        StringBuilder sb = new StringBuilder(getBaseUrl());

        for (String key : params.keySet()) {
            try {
                // A null value is encoded as an empty string. For example, the value "a b" becomes
                // "a+b", giving "key=a+b&".
                sb.append(key).append("=")
                        .append(URLEncoder.encode((params.get(key) == null ? "" : params.get(key).toString()), "utf-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                Log.e("Munion", "", e);
            }
        }

        // This drops the single trailing separator, e.g. "x=1&y=2&" becomes "x=1&y=2".
        if (sb.toString().endsWith("&")) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // `URLEncoder` already turned spaces inside values into "+", so this only strips spaces
        // left in the base URL or the keys.
        String url = sb.toString().replaceAll(" ", "");
        return url;
    }

    public void setAppUtils(AppUtils appUtils) {
        this.appUtils = appUtils;
    }

}
