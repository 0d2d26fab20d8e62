package cn.zaldanix.hd.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so any field change alters the derived one and
 * breaks reading stored instances. All string fields default to null.
 */
public class Event implements Serializable {

    /**
     * Constants are lower-case; name() and valueOf() use these exact spellings, so renaming one
     * changes any string built from or matched against it.
     */
    public static enum MY_EVENT_STATUT {ontheway, upcoming, participated, normal}

    private long id;
    private long tid;
    private long createTime;
    private long startTime;
    private long endTime;
    private long signupDeadline;
    private long updateTime;
    private long syncTime;
    private long lastModified;

    /**
     * Both counts default to 0 and are set independently; nothing here keeps currentMembers within
     * maxMembers.
     */
    private int maxMembers;
    private int currentMembers;

    private String tags;
    /**
     * status is a free String, not the enum above, so no value is checked here.
     */
    private String status;
    private String location;
    private String description;
    private String remark;

    private String title;
    private String address;
    private String image;
    private String note;
    /**
     * Unlike the long time fields, gatherTime is kept as a String and is neither converted nor
     * validated here.
     */
    private String gatherTime;
    private String reminder;

    public final String getGatherTime() {
        return gatherTime;
    }

    public final void setMaxMembers(final int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public final void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public final void setGatherTime(final String gatherTime) {
        this.gatherTime = gatherTime;
    }

    public final String getNote() {
        return note;
    }

    public final void setCurrentMembers(final int currentMembers) {
        this.currentMembers = currentMembers;
    }

    public final void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setNote(final String note) {
        this.note = note;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setId(final long id) {
        this.id = id;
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

    public final void setReminder(final String reminder) {
        this.reminder = reminder;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public final void setRemark(final String remark) {
        this.remark = remark;
    }

    public final int getMaxMembers() {
        return maxMembers;
    }

    public final void setSignupDeadline(final long signupDeadline) {
        this.signupDeadline = signupDeadline;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getReminder() {
        return reminder;
    }

    public final void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final int getCurrentMembers() {
        return currentMembers;
    }

    public final void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public final void setLocation(final String location) {
        this.location = location;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSyncTime(final long syncTime) {
        this.syncTime = syncTime;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final long getTid() {
        return tid;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getDescription() {
        return description;
    }

    public final void setTags(final String tags) {
        this.tags = tags;
    }

    public final String getLocation() {
        return location;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getSignupDeadline() {
        return signupDeadline;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final String getStatus() {
        return status;
    }

    public final String getImage() {
        return image;
    }

    public final String getTags() {
        return tags;
    }

    @Override
    public String toString() {
        // Prints only tid, id, title and gatherTime, the last labelled gather_time; null strings
        // print as "null".
        return "Event{" +
                "tid=" + tid +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", gather_time='" + gatherTime + '\'' +
                '}';
    }
}
