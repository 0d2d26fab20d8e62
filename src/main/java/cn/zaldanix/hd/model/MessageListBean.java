/*
 * Holds one row of a private-message list as a serializable bean: the conversation id, the two
 * parties, the latest author and times, the message text and counters. Each field goes in through
 * its setter and comes out through its getter unchanged. markRead is the only other state change;
 * it sets the local read flag. read and isNew are separate, so marking a row read leaves isNew as
 * it was, and setting isNew never touches read.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;

public class MessageListBean implements Serializable {

    /**
     * Primitive long like the other ids here, so an id that was never set reads as 0 rather than
     * null.
     */
    private long plid;        // 会话ID
    private long uid;   // 所属用户ID
    private long msgFromId;  // 发送者ID
    private long authorId; // 作者ID

    /**
     * An int, not a boolean: setIsNew stores any value, and nothing in this class maps it to or
     * from the read flag.
     */
    private int isNew;       // 是否新消息 (1 = new)
    private int pmNum;     // 消息数

    private String toUsername;    // 对方用户名
    private String lastAuthor;   // 最后发言者
    private String subject; // 主题
    private long msgToId;      // 接收者ID

    /**
     * Seconds, so building a java.util.Date needs the value times 1000. For example, 1500000000
     * becomes 1500000000000.
     */
    private long dateline; // 时间（秒）
    private String msgFrom; // 发送者名称
    private String message; // 消息内容
    private long pmId;  // 消息ID

    private long foundDateline; // 会话创建时间
    private long lastDateline;   // 最后时间
    private long lastUpdate; // 最后更新时间
    private long lastAuthorId;   // 最后发言者ID
    /**
     * False on a new instance and changed only by markRead, which never sets it back to false.
     */
    private boolean read;

    /**
     * Primitive long, so an unset id reads as 0. The getter returns the stored number with no hint
     * of which kind of row it came from.
     */
    private long groupId;   // 对方用户ID (touid; a chat-room row holds the room tid)

    public final int getPmNum() {
        return pmNum;
    }

    public final void setPmNum(final int pmNum) {
        this.pmNum = pmNum;
    }

    public final void setPlid(final long plid) {
        this.plid = plid;
    }

    public final void setLastAuthor(final String lastAuthor) {
        this.lastAuthor = lastAuthor;
    }

    public final long getLastDateline() {
        return lastDateline;
    }

    public final void setSubject(final String subject) {
        this.subject = subject;
    }

    public final void setIsNew(final int isNew) {
        this.isNew = isNew;
    }

    public final void setLastDateline(final long lastDateline) {
        this.lastDateline = lastDateline;
    }

    public final void setMsgFrom(final String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public final void setMsgFromId(final long msgFromId) {
        this.msgFromId = msgFromId;
    }

    public final long getMsgFromId() {
        return msgFromId;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setAuthorId(final long authorId) {
        this.authorId = authorId;
    }

    public final long getAuthorId() {
        return authorId;
    }

    public final void setToUsername(final String toUsername) {
        this.toUsername = toUsername;
    }

    public final void setFoundDateline(final long foundDateline) {
        this.foundDateline = foundDateline;
    }

    public final long getFoundDateline() {
        return foundDateline;
    }

    public final void setDateline(final long dateline) {
        this.dateline = dateline;
    }

    public final String getLastAuthor() {
        return lastAuthor;
    }

    public final void setGroupId(final long groupId) {
        this.groupId = groupId;
    }

    public final long getDateline() {
        return dateline;
    }

    public final void setUid(final long uid) {
        this.uid = uid;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final void setPmId(final long pmId) {
        this.pmId = pmId;
    }

    public final long getUid() {
        return uid;
    }

    public final void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final long getPmId() {
        return pmId;
    }

    public final void setLastAuthorId(final long lastAuthorId) {
        this.lastAuthorId = lastAuthorId;
    }

    public final long getLastUpdate() {
        return lastUpdate;
    }

    public final void setMsgToId(final long msgToId) {
        this.msgToId = msgToId;
    }

    public final String getSubject() {
        return subject;
    }

    public final long getLastAuthorId() {
        return lastAuthorId;
    }

    public final String getMsgFrom() {
        return msgFrom;
    }

    public final String getMessage() {
        return message;
    }

    public final long getMsgToId() {
        return msgToId;
    }

    public final String getToUsername() {
        return toUsername;
    }

    public final int getIsNew() {
        return isNew;
    }

    public final boolean isRead() {
        return read;
    }

    public final long getPlid() {
        return plid;
    }

    /**
     * One-way: sets read to true. Calling this again has no further effect.
     */
    public final void markRead() {
        read = true;
    }
}
