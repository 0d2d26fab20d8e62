/*
 * Turns a server JSON object into a Response. A missing "success" key counts as success, and
 * apply_status and event_status are copied when present. On success the whole object is kept as
 * data; on failure the code and msg come from a nested "error" object. A JSONException is printed
 * and the defaults stay, so the caller still gets a Response, with success false.
 */
package cn.zaldanix.hd.http;

import cn.zaldanix.hd.utils.LogAbout;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private boolean success = false;
    private String applyStatus = "";
    private String eventStatus = "";
    private String errorCode = "";
    private String errorMsg = "";
    private JSONObject data = null;

    private Response() {
    }

    public static Response parse(JSONObject jsonData) {
        Response response = new Response();
        try {

            // This writes into the caller's object, so the JSON passed in gains a "success" key.
            if (!jsonData.has("success")) {
                jsonData.put("success", true);
            }
            if (jsonData.has("apply_status")) {
                response.applyStatus = jsonData.getString("apply_status");
            }
            if (jsonData.has("event_status")) {
                response.eventStatus = jsonData.getString("event_status");
            }

            // A "success" value that is not a boolean throws a JSONException, and the result keeps
            // success false.
            if (jsonData.getBoolean("success")) {
                response.success = true;
                response.data = jsonData;
                // The early return means only failures and parse errors reach the debug log below.
                return response;
            } else {
                // If "error" or either of its fields is missing, the exception skips the data
                // assignment, so data stays null.
                JSONObject error = jsonData.getJSONObject("error");
                response.errorCode = error.getString("code");
                response.errorMsg = error.getString("msg");
                response.data = jsonData;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = "jsonData" + jsonData;
        LogAbout.debug(message);
        return response;
    }

    public final String getEventStatus() {
        return eventStatus;
    }

    public final void setEventStatus(final String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public final JSONObject getData() {
        return data;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getErrorMsg() {
        return errorMsg;
    }

    public final String getApplyStatus() {
        return applyStatus;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (success) {
            // data is non-null here, because parse sets success and data together.
            sb.append("the request is success, the data is:" + data.toString());
        } else {
            sb.append("the request is Failure,");
            sb.append(" the error code is:" + errorCode);
            sb.append(" the error msg is:" + errorMsg);
        }
        return sb.toString();
    }
}
