/*
 * A serializable value holder for one chat-room entry: numeric ids, a timestamp, a status code, a
 * coordinate pair, and user name, title and message text, with plain getters and setters that
 * check nothing.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;

public class ChatRoomBean implements Serializable {
    private long timestamp;
    private String title;
    private long tid;
    private long id;
    private long pk;
    private long uid;
    /**
     * Unset numeric fields read as zero, so a zero here is indistinguishable from an explicit
     * zero.
     */
    private int status;
    /**
     * The coordinates are plain doubles defaulting to 0.0. Nothing here ties lng and lat together
     * or checks their range.
     */
    private double lng;
    private double lat;
    /**
     * Unlike App's fields, the text fields start as null, so getters return null until a setter
     * runs.
     */
    private String userName;
    private String msg;

    public final long getUid() {
        return uid;
    }

    public final void setLat(final double lat) {
        this.lat = lat;
    }

    public final void setStatus(final int status) {
        this.status = status;
    }

    public final void setUid(final long uid) {
        this.uid = uid;
    }

    public final void setUserName(final String userName) {
        this.userName = userName;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setLng(final double lng) {
        this.lng = lng;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setMsg(final String msg) {
        this.msg = msg;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setPk(final long pk) {
        this.pk = pk;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getMsg() {
        return msg;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final double getLat() {
        return lat;
    }

    public final void setTid(final long tid) {
        this.tid = tid;
    }

    public final double getLng() {
        return lng;
    }

    public final long getPk() {
        return pk;
    }

    public final long getId() {
        return id;
    }

    public final long getTid() {
        return tid;
    }

    public final String getTitle() {
        return title;
    }

    public final int getStatus() {
        return status;
    }
}
