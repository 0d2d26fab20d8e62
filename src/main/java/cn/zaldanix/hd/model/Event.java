/*
 * A serializable record of one event: ids, counts and times as longs, small codes as ints, and
 * descriptive text as strings. Each member is a plain accessor that stores or returns its field
 * without any checks or conversion. toString reports only a few identifying fields.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;

public class Event implements Serializable {

    /**
     * myEventStatus is stored as a String. Turning it into this enum with valueOf needs an exact,
     * case-sensitive constant name, or it throws IllegalArgumentException.
     */
    public static enum MY_EVENT_STATUT {ontheway, upcoming, participated, normal}

    private long id;
    private long tid;
    private long appliedCount;
    /**
     * All three time fields default to 0 and are set independently; nothing orders start, end and
     * signup deadline.
     */
    private long startTime;
    private long endTime;
    private long signupDeadline;
    /**
     * The counts are plain stored values; nothing keeps remainNum consistent with appliedCount.
     */
    private long remainNum;
    private long leaderUid;
    private long channel;

    /**
     * Both flags default to 0 and are set independently; currentMembers holds the collect flag
     * (column isCollect).
     */
    private int isMine;
    private int currentMembers;
    private int type;

    private String nature;
    private String cost;
    private String status;
    private String imageUrl;
    private String leaderName;
    private String level;

    private String title;
    private String address;
    private String leaderPhone;
    /**
     * myEventStatus and eventStatus are separate fields with separate setters, so setting one
     * leaves the other unchanged.
     */
    private String myEventStatus;
    /**
     * gatherTime is kept as text, unlike the long start and end times.
     */
    private String gatherTime;
    private String eventStatus;

    public final String getGatherTime() {
        return gatherTime;
    }

    /**
     * Any int is accepted; the setter does not limit the value to 0 or 1.
     */
    public final void setIsMine(final int isMine) {
        this.isMine = isMine;
    }

    public final void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public final void setGatherTime(final String gatherTime) {
        this.gatherTime = gatherTime;
    }

    public final String getMyEventStatus() {
        return myEventStatus;
    }

    /**
     * Stores the value exactly as given.
     */
    public final void setCurrentMembers(final int currentMembers) {
        this.currentMembers = currentMembers;
    }

    public final void setChannel(final long channel) {
        this.channel = channel;
    }

    public final void setMyEventStatus(final String myEventStatus) {
        this.myEventStatus = myEventStatus;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    public final void setAddress(final String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final void setTid(final long tid) {
        this.tid = tid;
    }

    public final void setEventStatus(final String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public final String getLevel() {
        return level;
    }

    public final void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public final void setLevel(final String level) {
        this.level = level;
    }

    public final int getIsMine() {
        return isMine;
    }

    public final void setSignupDeadline(final long signupDeadline) {
        this.signupDeadline = signupDeadline;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getEventStatus() {
        return eventStatus;
    }

    public final void setAppliedCount(final long appliedCount) {
        this.appliedCount = appliedCount;
    }

    public final void setLeaderName(final String leaderName) {
        this.leaderName = leaderName;
    }

    public final int getCurrentMembers() {
        return currentMembers;
    }

    public final void setRemainNum(final long remainNum) {
        this.remainNum = remainNum;
    }

    public final void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getTitle() {
        return title;
    }

    public final void setLeaderUid(final long leaderUid) {
        this.leaderUid = leaderUid;
    }

    /**
     * String setters accept null, and the matching getters then return null.
     */
    public final void setCost(String cost) {
        this.cost = cost;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final long getTid() {
        return tid;
    }

    public final void setLeaderPhone(String leaderPhone) {
        this.leaderPhone = leaderPhone;
    }

    public final String getLeaderName() {
        return leaderName;
    }

    public final void setNature(final String nature) {
        this.nature = nature;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getSignupDeadline() {
        return signupDeadline;
    }

    public final long getAppliedCount() {
        return appliedCount;
    }

    public final long getRemainNum() {
        return remainNum;
    }

    public final String getCost() {
        return cost;
    }

    public final String getLeaderPhone() {
        return leaderPhone;
    }

    public final String getNature() {
        return nature;
    }

    @Override
    public String toString() {
        // Only tid, id, title and gatherTime appear, the latter labelled gather_time. A null title
        // or gather time prints as the text null inside the quotes.
        return "Event{" +
                "tid=" + tid +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", gather_time='" + gatherTime + '\'' +
                '}';
    }
}
