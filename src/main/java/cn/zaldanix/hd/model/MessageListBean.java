package cn.zaldanix.hd.model;

import java.io.Serializable;

/**
 * Serializable row for a message list. Every id and time is a primitive long, so an unset one
 * reads as 0 rather than null.
 */
public class MessageListBean implements Serializable {

    private long id;        // 主键
    private long ownerId;   // 所属用户ID
    private long senderId;  // 发送者ID
    private long receiverId; // 接收者ID

    /**
     * Plain int codes. No values are defined or checked in this class.
     */
    private int type;       // 消息类型
    private int status;     // 状态

    private String link;    // 跳转链接
    private String title;   // 消息标题
    private String content; // 消息内容
    private long size;      // 消息大小

    private long relatedId; // 关联对象ID
    private String senderName; // 发送者名称
    private String avatarUrl; // 发送者头像地址
    private long targetId;  // 目标ID

    private long createTime; // 创建时间
    private long sendTime;   // 发送时间
    private long receiveTime; // 接收时间
    private long readTime;   // 阅读时间
    /**
     * Starts false and changes only through markRead. There is no setter for it.
     */
    private boolean read;

    private long groupId;   // 消息分组ID

    public final int getStatus() {
        return status;
    }

    public final void setStatus(final int status) {
        this.status = status;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final long getSendTime() {
        return sendTime;
    }

    public final void setContent(final String content) {
        this.content = content;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final void setSendTime(final long sendTime) {
        this.sendTime = sendTime;
    }

    public final void setSenderName(final String senderName) {
        this.senderName = senderName;
    }

    public final void setSenderId(final long senderId) {
        this.senderId = senderId;
    }

    public final long getSenderId() {
        return senderId;
    }

    public final void setAvatarUrl(final String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setReceiverId(final long receiverId) {
        this.receiverId = receiverId;
    }

    public final long getReceiverId() {
        return receiverId;
    }

    public final void setLink(final String link) {
        this.link = link;
    }

    public final void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final void setRelatedId(final long relatedId) {
        this.relatedId = relatedId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setGroupId(final long groupId) {
        this.groupId = groupId;
    }

    public final long getRelatedId() {
        return relatedId;
    }

    public final void setOwnerId(final long ownerId) {
        this.ownerId = ownerId;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final void setTargetId(final long targetId) {
        this.targetId = targetId;
    }

    public final long getOwnerId() {
        return ownerId;
    }

    public final void setReceiveTime(final long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public final long getTargetId() {
        return targetId;
    }

    public final void setReadTime(final long readTime) {
        this.readTime = readTime;
    }

    public final long getReceiveTime() {
        return receiveTime;
    }

    public final void setSize(final long size) {
        this.size = size;
    }

    public final String getContent() {
        return content;
    }

    public final long getReadTime() {
        return readTime;
    }

    public final String getSenderName() {
        return senderName;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final long getSize() {
        return size;
    }

    public final String getLink() {
        return link;
    }

    public final int getType() {
        return type;
    }

    public final boolean isRead() {
        return read;
    }

    public final long getId() {
        return id;
    }

    /**
     * One-way: sets read to true but leaves readTime unchanged, so a caller that needs readTime
     * must set it separately. Calling this again has no further effect.
     */
    public final void markRead() {
        read = true;
    }
}
