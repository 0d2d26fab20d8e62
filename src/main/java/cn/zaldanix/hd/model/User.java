/*
 * Holds a signed-in user's id, session, profile text, location and a few counters as a
 * serializable bean. Two notions of identity sit side by side. isSameUser matches on uid alone.
 * equals and hashCode also use latitude and longitude, so the same account at two positions counts
 * as the same user but not as an equal object. hashCode uses exactly the fields that equals
 * compares, so equal users always hash alike.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;

public class User implements Serializable {

    private long uid;                // 用户ID
    private String sessionId;        // 会话ID
    private String username;         // 用户名
    private String level;            // 等级称号（登录返回的 level）
    private String email;            // 邮箱
    private String avatar;           // 头像地址
    /**
     * Part of equals and hashCode, as is longitude, so changing either on a User stored in a
     * HashSet or used as a HashMap key leaves it filed under its old hash.
     */
    private double latitude;         // 纬度
    private double longitude;        // 经度

    /**
     * Plain int stored as given; setRole applies no range check.
     */
    private int role;                // 用户角色
    private int verified;            // 是否已确认
    private long timestamp;          // 时间戳
    private long userCount;          // 报名人数

    /**
     * 获取用户角色
     */
    public final int getRole() {
        return role;
    }

    /**
     * 设置纬度
     */
    public final void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    /**
     * 设置用户角色
     */
    public final void setRole(final int role) {
        this.role = role;
    }

    /**
     * 设置报名人数
     */
    public final void setUserCount(final long userCount) {
        this.userCount = userCount;
    }

    /**
     * 设置会话ID
     */
    public final void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 判断是否为同一个用户（按 uid 比较）
     */
    public final boolean isSameUser(final Object other) {
        boolean same = true;
        if (this == other) {
            same = true;
        } else if (other == null) {
            same = false;
        } else if (getClass() != other.getClass()) {
            same = false;
        } else {
            User that = (User) other;
            if (this.uid != that.uid) {
                same = false;
            }
        }
        return same;
    }

    /**
     * 获取报名人数
     */
    public final long getUserCount() {
        return userCount;
    }

    /**
     * 设置用户名
     */
    public final void setUsername(final String username) {
        this.username = username;
    }

    /**
     * 设置经度
     */
    public final void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    /**
     * 设置是否已确认
     */
    public final void setVerified(final int verified) {
        this.verified = verified;
    }

    /**
     * 设置时间戳
     */
    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 获取时间戳
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * 设置等级称号
     */
    public final void setLevel(final String level) {
        this.level = level;
    }

    /**
     * 设置用户ID
     */
    public final void setUid(final long uid) {
        this.uid = uid;
    }

    /**
     * 获取是否已确认
     */
    public final int getVerified() {
        return verified;
    }

    /**
     * 设置邮箱
     */
    public final void setEmail(final String email) {
        this.email = email;
    }

    /**
     * 获取纬度
     */
    public final double getLatitude() {
        return latitude;
    }

    /**
     * 设置头像
     */
    public final void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    /**
     * 获取经度
     */
    public final double getLongitude() {
        return longitude;
    }

    /**
     * 获取用户ID
     */
    public final long getUid() {
        return uid;
    }

    /**
     * 获取会话ID
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * 获取用户名
     */
    public final String getUsername() {
        return username;
    }

    /**
     * 获取等级称号
     */
    public final String getLevel() {
        return level;
    }

    /**
     * 获取邮箱
     */
    public final String getEmail() {
        return email;
    }

    /**
     * 获取头像地址
     */
    public final String getAvatar() {
        return avatar;
    }

    /**
     * 判断两个用户对象是否相等（按经纬度与 uid 比较）
     */
    @Override
    public boolean equals(final Object other) {
        boolean same = true;

        if (this == other) {
            same = true;
        } else if (other == null) {
            same = false;
        } else if (getClass() != other.getClass()) {
            same = false;
        } else {
            User that = (User) other;

            // doubleToLongBits compares bit patterns: NaN equals NaN here, but 0.0 and -0.0
            // differ, unlike the == operator.
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(that.latitude)) {
                same = false;
            } else if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(that.longitude)) {
                same = false;
            } else if (this.uid != that.uid) {
                same = false;
            }
        }

        return same;
    }

    /**
     * 计算哈希值（按经纬度和 uid 计算）
     */
    @Override
    public int hashCode() {
        int result = 1;

        long latBits = Double.doubleToLongBits(latitude);
        // Folds the 64 bits into 32 by XORing the high half into the low half, the same fold
        // Double.hashCode uses.
        int latHash = (int) (latBits ^ (latBits >>> 32));

        long lngBits = Double.doubleToLongBits(longitude);
        int lngHash = (int) (lngBits ^ (lngBits >>> 32));

        long uidBits = uid;
        // Same fold for uid, so 1 and 4294967296 (1L << 32) both give 1, and those two uids
        // collide unless their coordinates differ.
        int uidHash = (int) (uidBits ^ (uidBits >>> 32));

        result = 31 * result + latHash;
        result = 31 * result + lngHash;
        // Worked case: latitude 0.0, longitude 0.0 and uid 1 give coordinate hashes of 0, so
        // result goes 1, 31, 961, then 961 * 31 + 1 = 29792.
        result = 31 * result + uidHash;

        return result;
    }

    /**
     * 返回用户信息的字符串形式（包含 uid、session_id、username、timestamp、role）
     */
    @Override
    public String toString() {
        // Leaves out level, email, avatar, coordinates, verified and userCount. A null sessionId or
        // username prints as 'null'.
        String text = "User{"
                + "uid=" + uid
                + ", session_id='" + sessionId + "'"
                + ", username='" + username + "'"
                + ", timestamp=" + timestamp
                + ", role=" + role
                + "}";
        return text;
    }
}
