/*
 * Carries the fields needed to display one private message, moved in and out through plain setters
 * and getters with no conversion or validation.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;

/**
 * Serializable holder for showing one message. Unlike MessageListBean it has no read flag, and it
 * adds the row id, pmType, members, founderUid and author. All ids and times are primitive long, so
 * unset ones read as 0.
 */
public class MessageViewBean implements Serializable {
    private long plid;
    /**
     * Separate from pmId; the two are set and read on their own, and storing one leaves the other
     * unchanged.
     */
    private long id;
    /**
     * Kept as a single string exactly as given; this class does not split, count or check it.
     */
    private String members;
    /**
     * Held as text, and setPmType accepts any value, so no fixed set of types is enforced here.
     */
    private String pmType;
    private String subject;
    private String author;
    private String msgFrom;
    /**
     * Reads 0 on a new instance; setSendStatus stores any int without a range check.
     */
    private int sendStatus;
    private long msgToId;
    private String message;
    private long foundDateline;
    /**
     * Distinct from msgToId. Both are stored independently, so code reading the recipient has to
     * pick the field that was filled.
     */
    private long toUid;
    private long msgFromId;
    private long authorId;
    /**
     * Independent of foundDateline; setting either time leaves the other at its own value, 0 if
     * never set.
     */
    private long createTime;
    private long pmId;
    private long founderUid;

    public final long getPlid() {
        return plid;
    }

    public final void setSendStatus(final int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public final void setPlid(final long plid) {
        this.plid = plid;
    }

    public final void setPmType(final String pmType) {
        this.pmType = pmType;
    }

    public final long getAuthorId() {
        return authorId;
    }

    public final void setSubject(final String subject) {
        this.subject = subject;
    }

    public final void setAuthorId(final long authorId) {
        this.authorId = authorId;
    }

    public final String getPmType() {
        return pmType;
    }

    public final void setMembers(final String members) {
        this.members = members;
    }

    public final void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setPmId(final long pmId) {
        this.pmId = pmId;
    }

    public final String getMembers() {
        return members;
    }

    public final void setAuthor(final String author) {
        this.author = author;
    }

    public final void setFounderUid(final long founderUid) {
        this.founderUid = founderUid;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final void setMsgFrom(final String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public final void setFoundDateline(final long foundDateline) {
        this.foundDateline = foundDateline;
    }

    public final long getPmId() {
        return pmId;
    }

    public final void setToUid(final long toUid) {
        this.toUid = toUid;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMsgFromId(final long msgFromId) {
        this.msgFromId = msgFromId;
    }

    public final long getFounderUid() {
        return founderUid;
    }

    public final void setMsgToId(final long msgToId) {
        this.msgToId = msgToId;
    }

    public final long getFoundDateline() {
        return foundDateline;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final long getToUid() {
        return toUid;
    }

    public final String getAuthor() {
        return author;
    }

    public final long getMsgFromId() {
        return msgFromId;
    }

    public final String getMsgFrom() {
        return msgFrom;
    }

    public final long getMsgToId() {
        return msgToId;
    }

    public final int getSendStatus() {
        return sendStatus;
    }

    public final long getId() {
        return id;
    }
}
