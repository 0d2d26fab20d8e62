/*
 * Sends one ad request for an entity and reports the outcome to an `AdCallback`. The provider
 * builds the request. The injected `MunionVolley` queues it. The anonymous `JsonCallback` turns
 * HTTP failures, empty bodies and non-200 "code" fields into `MunionError`s, and passes the
 * updated entity along on success.
 */
package com.taobao.munion.controller;

import com.taobao.munion.base.Log;
import com.taobao.munion.base.http.HttpError;
import com.taobao.munion.base.volley.Request;
import com.taobao.munion.controller.net.JsonCallback;
import com.taobao.munion.exception.MunionError;
import com.taobao.munion.exception.MunionException;
import com.taobao.munion.models.MunionEntity;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import java.util.Random;

public class MunionSSPApi<T extends MunionEntity, P extends MunionProvider<T>> {

    protected P       provider;
    protected MunionVolley volley;

    public MunionSSPApi(P provider){
        this.provider = provider;
    }
    protected void doRequest(final T entity, final AdCallback listener) {
        try {
            // The id is a random number from 0 to 99. It only pairs the request log line with its
            // response log line and need not be unique.
            final int id = new Random().nextInt(100);
            JsonCallback callback = new JsonCallback() {

                @Override
                public void onErrorResponse(HttpError error) {
                    Log.i("response [" + id + "]： " + error);
                    if (listener != null) {
                        // Code 3 marks the case where no HTTP response was received at all.
                        // Otherwise the HTTP status code is passed through.
                        if (error == null || error.networkResponse == null) {
                            listener.onErrorResponse(new MunionError(3, "no response."));
                        } else {
                            int code = error.networkResponse.statusCode;
                            listener.onErrorResponse(new MunionError(code, "volley error"));
                        }
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.i("response [" + id + "]： " + response);
                    if (response == null) { // 空的响应
                        if (listener != null) {
                            listener.onErrorResponse(new MunionError(0, "response is null."));
                        }
                    } else {
                        // A reply with no "code" field gets 0 here. Only 200 counts as success, so
                        // such a reply goes to `onErrorResponse`.
                        int code = response.optInt("code", 0);

                        if (HttpStatus.SC_OK == code) {
                            // The provider updates the entity in place, and the listener then
                            // receives that same entity object.
                            provider.updateEntity(entity, response);
                            if (listener != null) {
                                listener.onResponse(entity);
                            }
                        } else {
                            if (listener != null) {
                                String msg = response.optString("msg", "no message.");
                                listener.onErrorResponse(new MunionError(code, msg));
                            }
                        }
                    }
                }
            };
            // A `MunionException` from building the request, or from `addRequest` when the queue
            // was never initialized, is reported to the listener with code 0.
            Request request = provider.createRequest(entity, callback);
            Log.i("request URL[" + id + "]： " + request.getUrl());
            volley.addRequest(request);
        } catch (MunionException e) {
            if (listener != null) {
                listener.onErrorResponse(new MunionError(0, e.toString()));
            }
        }
    }
    
    public void setMunionVolley(MunionVolley volley) {
        this.volley = volley;
    }
}
