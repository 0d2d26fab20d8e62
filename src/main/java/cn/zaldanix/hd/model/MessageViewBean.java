package cn.zaldanix.hd.model;

import java.io.Serializable;

/**
 * Serializable holder for showing one message. Unlike MessageListBean it has no read flag, and it
 * adds summary, updateTime and expireTime. All ids and times are primitive long, so unset ones
 * read as 0.
 */
public class MessageViewBean implements Serializable {
    /**
     * msgId, userId and receiverId are separate fields. No setter copies one into another.
     */
    private long msgId;
    private long userId;
    private String senderName;
    private String title;
    private String content;
    private String link;
    private String avatarUrl;
    private int type;
    private long size;
    private String summary;
    private long sendTime;
    private long receiveTime;
    private long readTime;
    private long receiverId;
    private long createTime;
    private long updateTime;
    /**
     * Only stored and returned. Nothing here compares it with the current time.
     */
    private long expireTime;

    public final long getMsgId() {
        return msgId;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final void setMsgId(final long msgId) {
        this.msgId = msgId;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final long getReceiverId() {
        return receiverId;
    }

    public final void setContent(final String content) {
        this.content = content;
    }

    public final void setReceiverId(final long receiverId) {
        this.receiverId = receiverId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSenderName(final String senderName) {
        this.senderName = senderName;
    }

    public final void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public final String getContent() {
        return content;
    }

    public final void setSummary(final String summary) {
        this.summary = summary;
    }

    public final void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public final String getSenderName() {
        return senderName;
    }

    public final void setLink(final String link) {
        this.link = link;
    }

    public final void setExpireTime(final long expireTime) {
        this.expireTime = expireTime;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final void setAvatarUrl(final String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setSendTime(final long sendTime) {
        this.sendTime = sendTime;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setReceiveTime(final long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setReadTime(final long readTime) {
        this.readTime = readTime;
    }

    public final long getExpireTime() {
        return expireTime;
    }

    public final void setSize(final long size) {
        this.size = size;
    }

    public final long getSendTime() {
        return sendTime;
    }

    public final void setUserId(final long userId) {
        this.userId = userId;
    }

    public final long getReceiveTime() {
        return receiveTime;
    }

    public final String getLink() {
        return link;
    }

    public final long getReadTime() {
        return readTime;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final long getSize() {
        return size;
    }

    public final int getType() {
        return type;
    }

    public final long getUserId() {
        return userId;
    }
}
