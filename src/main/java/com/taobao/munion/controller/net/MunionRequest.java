/*
 * Base HTTP request for the ad endpoints. It holds the JSON callback and an optional string body,
 * and adds an Accept header and a CS signature header computed from the URL's query string. The
 * body is sent as UTF-8 with a JSON content type unless setContentType changes it. Subclasses
 * supply parseNetworkResponse, and each parsed object reaches the callback through
 * deliverResponse.
 */
package com.taobao.munion.controller.net;

import com.taobao.munion.base.DigestUtil;
import com.taobao.munion.base.Log;
import com.taobao.munion.base.http.AuthFailureException;
import com.taobao.munion.base.http.HttpError;
import com.taobao.munion.base.http.HttpRequest;
import com.taobao.munion.base.http.HttpResponse;
import com.taobao.munion.base.http.HttpResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MunionRequest extends HttpRequest {

    private final JsonCallback listener;
    private final String body;

    /** Charset for request. */
    private static final String ENCODING = "utf-8";
    /** Default content type for request. */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s",
            ENCODING);

    /**
     * Uses method 0 with no body, so getPostBody returns null.
     */
    public MunionRequest(final String url, JsonCallback listener) {
        this(0, url, null, listener);
    }

    public MunionRequest(int method, String url, String body, JsonCallback listener) {
        super(method, url, listener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    protected HttpResult<JSONObject> parseNetworkResponse(HttpResponse response) {
        return null;
    }

    /**
     * A null listener makes delivery a no-op.
     */
    protected void notifyListener(JSONObject data) {
        if (listener != null) {
            listener.onResponse(data);
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast expects the parsed result to be a JSONObject, as the subclasses'
        // parseNetworkResponse produces.
        notifyListener((JSONObject) response);
    }

    private HttpResult.ErrorListener errorListener = new HttpResult.ErrorListener() {

        @Override
        public void onErrorResponse(HttpError error) {}
    };
    private String contentType = CONTENT_TYPE;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        try {
            String url = getUrl();
            // For "h/p?a=1&b=2" the split gives ["h/p", "a=1&b=2"] and only the second part is
            // signed; with no '?' no CS header is added.
            String baseUrl[] = url.split("\\?");
            if (baseUrl != null && baseUrl.length > 1) {
                // CS = digest of the query string plus the signing salt
                String cs = DigestUtil.digest(baseUrl[1] + "YOUR_SIGNING_SALT");
                params.put("CS", cs.toUpperCase());
            }
        } catch (Exception e) {
            // Any failure while signing is logged, and the Accept header is still returned.
            Log.e(e, "");
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        return getPostBodyContentType();
    }

    @Override
    public byte[] getBody() {
        return getPostBody();
    }

    @Override
    public String getPostBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getPostBody() {
        try {
            // The bytes use UTF-8, matching the charset in the default content type.
            return body == null ? null : body.getBytes(ENCODING);
        } catch (UnsupportedEncodingException uee) {
            Log.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body,
                    ENCODING);
            return null;
        }
    }
}
