package cn.zaldanix.hd.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for one activity's detail. All accessors are final, so a subclass can only
 * read and set fields through these methods.
 */
public class LvyeHdDetail implements Serializable {

    private Long hdId; // 活动ID
    private String code; // 活动编码
    private String title; // 活动标题
    private String createdBy; // 创建人
    /**
     * startTime, endTime, signupStart and signupEnd are boxed Long and stay null until set.
     * Unboxing a getter result into a long throws NullPointerException when the field is unset.
     */
    private Long startTime; // 活动开始时间
    private Long endTime; // 活动结束时间
    private String province; // 省份
    private String city; // 城市
    private Long signupStart; // 报名开始时间
    private Long signupEnd; // 报名结束时间
    private String region; // 地区
    private String district; // 区县
    private String address; // 地址
    private String detailAddress; // 详细地址
    private String phone; // 联系方式
    private String coverImage; // 封面图
    private String description; // 活动详情
    /**
     * Plain ints with no range check in either setter. Nothing in this class relates
     * currentParticipants to maxParticipants.
     */
    private int maxParticipants; // 最大参与人数
    private int currentParticipants; // 当前参与人数
    private boolean signedUp; // 是否已报名
    private boolean favorited;  // 是否已收藏
    private String summary;
    private String remark;
    private String note;
    private String tag;
    private boolean published; // 是否发布
    private boolean ended;
    /**
     * Held as text, unlike the numeric lastModified. No conversion between the two happens here.
     */
    private String updateTime; // 更新时间
    private long viewCount; // 查看次数
    private long lastModified; // 最后修改时间
    private String qrCode; // 二维码
    private String organizer; // 主办单位
    private String schedule; // 活动日程
    private String venue;
    private List<Images> images; // 活动图片
    private Leader_info leaderInfo;
    private List<Deputy_leaders> deputyLeaders;
    private String contact; // 联系人
    private String sponsor; // 赞助单位
    private List<Cost_detail> costDetails; // 费用明细

    public final String getProvince() {
        return province;
    }

    public final String getCity() {
        return city;
    }

    public final Long getSignupStart() {
        return signupStart;
    }

    public final Long getSignupEnd() {
        return signupEnd;
    }

    public final String getRegion() {
        return region;
    }

    public final String getDistrict() {
        return district;
    }

    public final String getSummary() {
        return summary;
    }

    /**
     * Non-static inner class. Each instance is created through an enclosing detail (detail.new
     * Cost_detail()) and keeps a reference to it, so serializing one also serializes that whole
     * LvyeHdDetail. The same holds for Leader_info, Deputy_leaders, Images and CommercialFee.
     */
    public class Cost_detail implements Serializable {
        public long costId; // 费用明细ID
        public String costName; // 费用名称
        public String costDesc; // 费用描述
        public boolean included; // 是否包含
        public String costRemark; // 费用备注
    }

    /**
     * Returns the stored list itself, or null if it was never set. Changes made through it alter
     * this object. The other list getters behave the same.
     */
    public final List<Cost_detail> getCostDetails() {
        return costDetails;
    }

    public class Leader_info implements Serializable {
        public Long leaderId; // 活动负责人ID
        public String leaderName; // 活动负责人名称
        public String leaderTitle;
    }

    public final Leader_info getLeaderInfo() {
        return leaderInfo;
    }

    public class Deputy_leaders implements Serializable {
        public Long deputyId; // 副负责人ID
        public String deputyName; // 副负责人名称
        public String deputyTitle;
    }

    public final List<Deputy_leaders> getDeputyLeaders() {
        return deputyLeaders;
    }

    public class Images implements Serializable {
        public String imageUrl; // 图片URL
    }

    public final List<Images> getImages() {
        return images;
    }

    public final String getDescription() {
        return description;
    }

    public final void setMaxParticipants(final int maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    public final void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * fee holds a single Cost_detail, separate from the costDetails list. Setting one never
     * touches the other.
     */
    public final void setFee(final Cost_detail fee) {
        this.fee = fee;
    }

    public final void setLeaderInfo(final Leader_info leaderInfo) {
        this.leaderInfo = leaderInfo;
    }

    public final void setHdId(final Long hdId) {
        this.hdId = hdId;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Stores the caller's list as given, with no copy and no null check. Later changes by the
     * caller show through here.
     */
    public final void setCostDetails(final List<Cost_detail> costDetails) {
        this.costDetails = costDetails;
    }

    public final void setSignedUp(final boolean signedUp) {
        this.signedUp = signedUp;
    }

    public final void setCurrentParticipants(final int currentParticipants) {
        this.currentParticipants = currentParticipants;
    }

    public final void setViewCount(final long viewCount) {
        this.viewCount = viewCount;
    }

    public final void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public final void setQrCode(final String qrCode) {
        this.qrCode = qrCode;
    }

    public final void setDeputyLeaders(final List<Deputy_leaders> deputyLeaders) {
        this.deputyLeaders = deputyLeaders;
    }

    public final void setFavorited(final boolean favorited) {
        this.favorited = favorited;
    }

    public final boolean isSignedUp() {
        return signedUp;
    }

    public final void setEndTime(final Long endTime) {
        this.endTime = endTime;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setImages(final List<Images> images) {
        this.images = images;
    }

    public final void setPublished(final boolean published) {
        this.published = published;
    }

    public final boolean isFavorited() {
        return favorited;
    }

    public final String getQrCode() {
        return qrCode;
    }

    public final void setSignupStart(final Long signupStart) {
        this.signupStart = signupStart;
    }

    public final void setAddress(final String address) {
        this.address = address;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSignupEnd(final Long signupEnd) {
        this.signupEnd = signupEnd;
    }

    public final void setPhone(final String phone) {
        this.phone = phone;
    }

    public final String getAddress() {
        return address;
    }

    public final void setCreatedBy(final String createdBy) {
        this.createdBy = createdBy;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public final int getMaxParticipants() {
        return maxParticipants;
    }

    public final void setOrganizer(final String organizer) {
        this.organizer = organizer;
    }

    public final int getCurrentParticipants() {
        return currentParticipants;
    }

    public final void setSchedule(final String schedule) {
        this.schedule = schedule;
    }

    public final String getCreatedBy() {
        return createdBy;
    }

    public final void setVenue(final String venue) {
        this.venue = venue;
    }

    /**
     * One-way: ended only ever goes from false to true. No method in this class clears it or
     * returns it.
     */
    public final void markEnded() {
        ended = true;
    }

    public final void setContact(final String contact) {
        this.contact = contact;
    }

    public final long getViewCount() {
        return viewCount;
    }

    public final void setSponsor(final String sponsor) {
        this.sponsor = sponsor;
    }

    public final String getUpdateTime() {
        return updateTime;
    }

    public final void setCoverImage(final String coverImage) {
        this.coverImage = coverImage;
    }

    public final String getOrganizer() {
        return organizer;
    }

    public final void setDetailAddress(final String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public final void setCode(final String code) {
        this.code = code;
    }

    public final boolean isPublished() {
        return published;
    }

    public final Cost_detail getFee() {
        return fee;
    }

    public final void setProvince(final String province) {
        this.province = province;
    }

    public final String getSchedule() {
        return schedule;
    }

    public final void setCity(final String city) {
        this.city = city;
    }

    public final String getVenue() {
        return venue;
    }

    public final void setRegion(final String region) {
        this.region = region;
    }

    public final String getContact() {
        return contact;
    }

    public final void setDistrict(final String district) {
        this.district = district;
    }

    public final String getSponsor() {
        return sponsor;
    }

    public final void setSummary(final String summary) {
        this.summary = summary;
    }

    public final String getCoverImage() {
        return coverImage;
    }

    public final void setRemark(final String remark) {
        this.remark = remark;
    }

    public final String getDetailAddress() {
        return detailAddress;
    }

    public final void setNote(final String note) {
        this.note = note;
    }

    public final Long getHdId() {
        return hdId;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final String getCode() {
        return code;
    }

    public final Long getStartTime() {
        return startTime;
    }

    public final Long getEndTime() {
        return endTime;
    }

    public class CommercialFee implements Serializable {
        public String feeName; // 费用名称
        public String feeAmount; // 费用金额
        public String feeRemark; // 费用备注
    }

    /**
     * Declared after the methods that use it. Java allows a field to be referenced anywhere in its
     * class body.
     */
    private Cost_detail fee;
}
