/*
 * Holds the details of one activity as a serializable bean: its id, title, times, gathering point,
 * sign-up counts, route, fees, insurance and the people leading it. Values enter only through the
 * setters and leave through the getters unchanged, with no checks or derived values in between, so
 * readers see exactly what the last caller stored. The nested holder classes carry fee lines, the
 * leader, deputy leaders, images and the commercial fee text. Their fields are public and written
 * directly. Lists and nested objects are kept by reference, so they stay shared with whoever
 * passed them in.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;
import java.util.List;

public class LvyeHdDetail implements Serializable {

    /**
     * Boxed, so it is null until setHdId is called, and getHdId can return null.
     */
    private Long hdId; // 活动ID
    private String title; // 活动标题
    private String startCity; // 出发城市
    private String description; // 活动特色
    /**
     * startTime, endTime, applyNumber and remainNum are boxed Long and stay null until set.
     * Unboxing a getter result into a long throws NullPointerException when the field is unset.
     */
    private Long startTime; // 活动开始时间
    private Long endTime; // 活动结束时间
    private String gatherTime; // 集合时间
    private String gatherPlace; // 集合地点
    private Long applyNumber; // 报名人数
    private Long remainNum; // 剩余名额
    /**
     * Money amounts are kept as text, as are prepaid and the nested fee prices, so this class does
     * no arithmetic or number parsing on them.
     */
    private String cost; // 费用
    private String prepaid; // 预付款
    private String destProvince; // 目的地省份
    private String leaderPhone; // 领队电话
    private String destCity; // 目的地城市
    private String eventStatus; // 活动状态
    private String applyStatus; // 报名状态
    /**
     * Plain ints with no range check in either setter.
     */
    private int insuranceRequired; // 是否必须保险
    private int commercialFeeType; // 商业活动费用类型
    /**
     * Primitive boolean fields such as this one, blacklist and cancelable read false on a new
     * instance until a setter changes them.
     */
    private boolean friendLimit; // 是否仅限好友报名
    private boolean blacklist;  // 是否在黑名单
    private String level;
    private String summary;
    private String precautions;
    private String ufield;
    private boolean cancelable; // 是否可取消报名
    private boolean ended;
    /**
     * Held as text, unlike the numeric mileage. No conversion happens here.
     */
    private String transport; // 交通方式
    /**
     * Primitive long, so an unset mileage reads as 0 and can't be told from a real zero;
     * expiration behaves the same way.
     */
    private long mileage; // 里程（公里）
    private long expiration; // 过期时间
    private String startProvince; // 出发省份
    private String destPlace; // 目的地
    private String scheduling; // 活动日程
    private String insure;
    /**
     * The list given to setImages is stored as the same reference, so later changes through either
     * reference show up in both.
     */
    private List<Images> images; // 活动图片
    private Leader_info leaderInfo;
    private List<Deputy_leaders> deputyLeaders;
    private String nature; // 活动性质
    private String insurePlan; // 保险方案
    private List<Cost_detail> costDetails; // 费用明细
    private CommercialFee commercialFee; // 商业活动费用说明

    public final String getGatherTime() {
        return gatherTime;
    }

    public final String getGatherPlace() {
        return gatherPlace;
    }

    public final Long getApplyNumber() {
        return applyNumber;
    }

    public final Long getRemainNum() {
        return remainNum;
    }

    public final String getCost() {
        return cost;
    }

    public final String getPrepaid() {
        return prepaid;
    }

    public final String getLevel() {
        return level;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing LvyeHdDetail and is built
     * from outside as detail.new Cost_detail(). mandatory reads false unless it is assigned.
     */
    public class Cost_detail implements Serializable {
        public long id; // 费用明细ID
        public String type; // 费用名称
        public String price; // 费用金额
        public boolean mandatory; // 是否必付
        public String description; // 费用说明
    }

    /**
     * Returns the stored list itself, or null if none was set, so a caller that adds or removes
     * entries changes this object's fee lines.
     */
    public final List<Cost_detail> getCostDetails() {
        return costDetails;
    }

    /**
     * id is boxed and stays null until assigned. Instances are filled by writing the public fields
     * directly, since there are no setters.
     */
    public class Leader_info implements Serializable {
        public Long id; // 活动负责人ID
        public String name; // 活动负责人名称
        public String avatarUrl; // 活动负责人头像
    }

    public final Leader_info getLeaderInfo() {
        return leaderInfo;
    }

    /**
     * Same shape as Leader_info, one element per deputy in the deputyLeaders list; deputyId is
     * boxed and may be null.
     */
    public class Deputy_leaders implements Serializable {
        public Long deputyId; // 副负责人ID
        public String deputyName; // 副负责人名称
        public String leaderAvatar; // 副负责人头像
    }

    public final List<Deputy_leaders> getDeputyLeaders() {
        return deputyLeaders;
    }

    /**
     * Wraps a single image URL string, so the images list holds one URL per element.
     */
    public class Images implements Serializable {
        public String imageUrl; // 图片URL
    }

    public final List<Images> getImages() {
        return images;
    }

    public final String getApplyStatus() {
        return applyStatus;
    }

    public final void setInsuranceRequired(final int insuranceRequired) {
        this.insuranceRequired = insuranceRequired;
    }

    public final void setExpiration(final long expiration) {
        this.expiration = expiration;
    }

    /**
     * insureCost holds a single Cost_detail, separate from the costDetails list. Setting one never
     * touches the other.
     */
    public final void setInsureCost(final Cost_detail insureCost) {
        this.insureCost = insureCost;
    }

    public final void setLeaderInfo(final Leader_info leaderInfo) {
        this.leaderInfo = leaderInfo;
    }

    public final void setHdId(final Long hdId) {
        this.hdId = hdId;
    }

    public final void setApplyStatus(final String applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * Stores the reference as given, including null, after which getCostDetails returns null and
     * callers must check before iterating.
     */
    public final void setCostDetails(final List<Cost_detail> costDetails) {
        this.costDetails = costDetails;
    }

    public final void setFriendLimit(final boolean friendLimit) {
        this.friendLimit = friendLimit;
    }

    public final void setCommercialFeeType(final int commercialFeeType) {
        this.commercialFeeType = commercialFeeType;
    }

    public final void setMileage(final long mileage) {
        this.mileage = mileage;
    }

    /**
     * Stored as given, including null, which returns the start time to unset; it is not compared
     * with endTime here.
     */
    public final void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public final void setStartProvince(final String startProvince) {
        this.startProvince = startProvince;
    }

    public final void setDeputyLeaders(final List<Deputy_leaders> deputyLeaders) {
        this.deputyLeaders = deputyLeaders;
    }

    public final void setBlacklist(final boolean blacklist) {
        this.blacklist = blacklist;
    }

    public final boolean isFriendLimit() {
        return friendLimit;
    }

    public final void setEndTime(final Long endTime) {
        this.endTime = endTime;
    }

    public final void setStartCity(final String startCity) {
        this.startCity = startCity;
    }

    public final void setImages(final List<Images> images) {
        this.images = images;
    }

    public final void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final boolean isBlacklist() {
        return blacklist;
    }

    public final String getStartProvince() {
        return startProvince;
    }

    public final void setApplyNumber(final Long applyNumber) {
        this.applyNumber = applyNumber;
    }

    public final void setDestProvince(final String destProvince) {
        this.destProvince = destProvince;
    }

    public final String getStartCity() {
        return startCity;
    }

    public final void setRemainNum(final Long remainNum) {
        this.remainNum = remainNum;
    }

    public final void setDestCity(final String destCity) {
        this.destCity = destCity;
    }

    public final String getDestProvince() {
        return destProvince;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final String getDestCity() {
        return destCity;
    }

    public final void setTransport(final String transport) {
        this.transport = transport;
    }

    public final int getInsuranceRequired() {
        return insuranceRequired;
    }

    public final void setDestPlace(final String destPlace) {
        this.destPlace = destPlace;
    }

    public final int getCommercialFeeType() {
        return commercialFeeType;
    }

    public final void setScheduling(final String scheduling) {
        this.scheduling = scheduling;
    }

    public final String getDescription() {
        return description;
    }

    public final void setInsure(final String insure) {
        this.insure = insure;
    }

    /**
     * Only way ended changes, and only toward true. Nothing in this class sets it back to false.
     */
    public final void markEnded() {
        ended = true;
    }

    public final void setNature(final String nature) {
        this.nature = nature;
    }

    public final long getMileage() {
        return mileage;
    }

    public final void setInsurePlan(final String insurePlan) {
        this.insurePlan = insurePlan;
    }

    public final String getTransport() {
        return transport;
    }

    public final void setEventStatus(final String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public final String getDestPlace() {
        return destPlace;
    }

    public final void setLeaderPhone(final String leaderPhone) {
        this.leaderPhone = leaderPhone;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final boolean isCancelable() {
        return cancelable;
    }

    public final Cost_detail getInsureCost() {
        return insureCost;
    }

    public final void setGatherTime(final String gatherTime) {
        this.gatherTime = gatherTime;
    }

    public final String getScheduling() {
        return scheduling;
    }

    public final void setGatherPlace(final String gatherPlace) {
        this.gatherPlace = gatherPlace;
    }

    public final String getInsure() {
        return insure;
    }

    public final void setCost(final String cost) {
        this.cost = cost;
    }

    public final String getNature() {
        return nature;
    }

    public final void setPrepaid(final String prepaid) {
        this.prepaid = prepaid;
    }

    public final String getInsurePlan() {
        return insurePlan;
    }

    public final void setLevel(final String level) {
        this.level = level;
    }

    public final String getEventStatus() {
        return eventStatus;
    }

    public final void setSummary(final String summary) {
        this.summary = summary;
    }

    public final String getLeaderPhone() {
        return leaderPhone;
    }

    public final void setPrecautions(final String precautions) {
        this.precautions = precautions;
    }

    public final Long getHdId() {
        return hdId;
    }

    public final void setUfield(final String ufield) {
        this.ufield = ufield;
    }

    public final String getTitle() {
        return title;
    }

    public final Long getStartTime() {
        return startTime;
    }

    public final Long getEndTime() {
        return endTime;
    }

    /**
     * Three free-text parts of the commercial fee explanation, reaching the outer object through
     * setCommercialFee.
     */
    public class CommercialFee implements Serializable {
        public String feeInclude; // 费用包含
        public String feeExclude; // 费用不含
        public String feeNote; // 费用说明
    }

    public final CommercialFee getCommercialFee() {
        return commercialFee;
    }

    public final void setCommercialFee(final CommercialFee commercialFee) {
        this.commercialFee = commercialFee;
    }

    /**
     * An ordinary instance field even though it is declared after the methods. It is null until
     * setInsureCost stores a value.
     */
    private Cost_detail insureCost;
}
