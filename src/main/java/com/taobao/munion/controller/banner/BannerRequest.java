/*
 * Turns a raw banner HTTP reply into a JSON result: the body bytes are decoded with the charset
 * named in the response headers, parsed as a JSON object and paired with cache data read from the
 * same response.
 */
package com.taobao.munion.controller.banner;

import com.taobao.munion.base.http.HttpResponse;
import com.taobao.munion.base.http.HttpResult;
import com.taobao.munion.base.http.ResponseParseError;
import com.taobao.munion.base.http.util.HeaderParser;
import com.taobao.munion.controller.net.JsonCallback;
import com.taobao.munion.controller.net.MunionRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest extends MunionRequest {

    public BannerRequest(String url, JsonCallback listener) {
        super(url, listener);
    }

    @Override
    protected HttpResult<JSONObject> parseNetworkResponse(HttpResponse response) {
        HttpResult<JSONObject> result = null;
        try {
            String jsonString =
                    new String(response.data, HeaderParser.parseCharset(response.headers));
            result = HttpResult.success(new JSONObject(jsonString), HeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and a body that is not a JSON object both become a
            // ResponseParseError result rather than a thrown exception, so result is assigned on
            // every path.
            result = HttpResult.error(new ResponseParseError(e));
        } catch (JSONException je) {
            result = HttpResult.error(new ResponseParseError(je));
        }
        return result;
    }
}
