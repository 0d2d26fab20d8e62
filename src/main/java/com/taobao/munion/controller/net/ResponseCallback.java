/*
 * Abstract callback that joins the HTTP layer's success and error listener interfaces, so one
 * object receives both the parsed result and any error.
 */
package com.taobao.munion.controller.net;

import com.taobao.munion.base.http.HttpError;
import com.taobao.munion.base.http.HttpResult;

/**
 * Callback for delivering parsed responses and errors.
 */
public abstract class ResponseCallback<T> implements HttpResult.ErrorListener, HttpResult.Listener<T> {

    @Override
    public abstract void onErrorResponse(HttpError error);

    @Override
    public abstract void onResponse(T response);

}
