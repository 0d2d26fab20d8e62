package com.taobao.munion.controller.net;

import org.json.JSONObject;

/**
 * Callback for delivering parsed responses as JSON objects.
 */
public abstract class JsonCallback extends ResponseCallback<JSONObject> {
}
