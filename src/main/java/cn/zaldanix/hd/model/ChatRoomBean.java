package cn.zaldanix.hd.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape.
 * Adding or removing fields breaks reading stored instances.
 */
public class ChatRoomBean implements Serializable {
    private long memberCount;
    /**
     * The string fields default to null, unlike App's empty strings, so check them before use.
     */
    private String notice;
    private long updateTime;
    private long id;
    private long userId;
    private long eventId;
    private int type;
    /**
     * Coordinates default to 0.0, which is also a valid position, so an unset location cannot be
     * told apart from one at 0,0.
     */
    private double longitude;
    private double latitude;
    private String name;
    private String avatar;

    public final long getEventId() {
        return eventId;
    }

    public final void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final void setEventId(final long eventId) {
        this.eventId = eventId;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public final void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public final void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public final long getMemberCount() {
        return memberCount;
    }

    public final void setUserId(final long userId) {
        this.userId = userId;
    }

    public final void setNotice(final String notice) {
        this.notice = notice;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final long getUserId() {
        return userId;
    }

    public final long getId() {
        return id;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final String getNotice() {
        return notice;
    }

    public final int getType() {
        return type;
    }
}
