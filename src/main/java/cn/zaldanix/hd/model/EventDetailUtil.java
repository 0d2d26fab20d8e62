/*
 * Turns event data into UI decisions: whether a user may apply, what a button shows and what
 * message to display. Two paths run through it. A Response goes through resolveStatusOrError or
 * resolveApplyStatus into matchApplyStatus, which yields an ApplyStatus carrying messages and
 * flags. An LvyeHdDetail goes through getEventState, which runs ordered checks against
 * GlobalContext's login and current user, into toButtonStatus, whose BtnStatus supplies the label,
 * visibility and click flags. The class keeps no state of its own, so each public call recomputes
 * its answer from the detail and GlobalContext.
 */
package cn.zaldanix.hd.model;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailUtil {

  /**
   * HTTP-style error codes are checked before the apply status is read. SERVER_ERROR has an empty
   * key that matchApplyStatus never matches, because blank input returns TRUE first, so this
   * method is the only way to get SERVER_ERROR.
   */
  public static ApplyStatus resolveStatusOrError(Response response) {
    String statusCode = response.getErrorCode();
    if (statusCode.equals("401") || statusCode.equals("403") || statusCode.equals("403")) {
      return ApplyStatus.SERVER_ERROR;
    }
    return matchApplyStatus(response.getApplyStatus());
  }

  /**
   * Parses the status out of the response JSON only while the event status is still empty, and
   * stores it back with setEventStatus, so a later call on the same response skips the parsing. A
   * JSON error or a nonzero "code" leaves the status empty, and matchApplyStatus then maps it to
   * TRUE.
   */
  public static ApplyStatus resolveApplyStatus(Response response) {
    if (response.getEventStatus().equals("")) {
      JSONObject object = response.getData();
      try {
        if (object.getInt("code") == 0) {
          JSONObject data = object.getJSONObject("data");
          response.setEventStatus(data.getString("status"));
        }
      } catch (JSONException e) {
      }
    }
    return matchApplyStatus(response.getEventStatus());
  }

  /**
   * Blank input, "404" and any key no constant owns all map to TRUE, the one constant whose
   * applicable flag is set. For example, "full" gives FULL, while "unknown" or "" gives TRUE, so
   * the caller falls back to treating the event as applicable.
   */
  private static ApplyStatus matchApplyStatus(String info) {
    String message = "getApplyStatus  info>>>" + info + "<<";
    LogAbout.debug(message);
    if (StringUtils.isBlank(info)) {
      return ApplyStatus.TRUE;
    }
    if (info.equals("404")) {
      return ApplyStatus.TRUE;
    }
    // The constants' keys are all distinct, so the declaration order does not change the result.
    // The server key "applyed" matches the constant APPLIED.
    for (ApplyStatus sta : ApplyStatus.values()) {
      if (info.equals(sta.getKey())) {
        return sta;
      }
    }
    return ApplyStatus.TRUE;
  }

  /**
   * This is true only for ApplyStatus.TRUE, since every other constant is built with applicable
   * false.
   */
  public static boolean canApply(ApplyStatus status) {
    return status.isApplicable();
  }

  /**
   * Checking getCurrentUser() for null first avoids calling getUid() with no user, and yields false
   * in that case.
   */
  private static boolean isCurrentUser(long id) {
    return GlobalContext.getCurrentUser() != null && id == GlobalContext.getCurrentUser().getUid();
  }

  /**
   * LEADER_CONFIRMED is the only button with leaderConfirmed set, and only VERIFIED maps to it, so
   * this is true exactly when the user's apply status is "verified" and no earlier check in
   * getEventState matched.
   */
  public static boolean isLeaderConfirmed(LvyeHdDetail detail) {
    return toButtonStatus(getEventState(detail)).isLeaderConfirmed();
  }

  public static String getButtonLabel(LvyeHdDetail detail) {
    return toButtonStatus(getEventState(detail)).getLabel();
  }

  /**
   * This is visible for VERIFIED, APPLYED, DISSATISFY, NOT_LOGIN and IS_LEADER. Every other state
   * maps to NOT_SHOW.
   */
  public static boolean isButtonVisible(LvyeHdDetail detail) {
    BtnStatus status = toButtonStatus(getEventState(detail));
    switch (status) {
      case NOT_SHOW:
        return false;
      default:
        return true;
    }
  }

  /**
   * The mapping collapses every closed, ended, full or restricted state to NOT_SHOW. IS_LEADER has
   * no case, so it falls through to APPLY_NOW.
   */
  private static BtnStatus toButtonStatus(EventSta sta) {
    String message = "event status" + sta;
    LogAbout.debug(message);
    switch (sta) {
      case CANCEL:
      case CLOSED:
      case ENDED:
      case IS_BLACKLIST:
      case IS_FRIEND_LIMIT:
      case BLOCK:
        return BtnStatus.NOT_SHOW;
      case VERIFIED:
        return BtnStatus.LEADER_CONFIRMED;
      case APPLYED:
        return BtnStatus.CANCLE_APPLY;
      case DISSATISFY:
      case NOT_LOGIN:
        return BtnStatus.APPLY_NOW;
      case SUBLEADER_NOT_CONFIRM:
      case EVENTEND:
      case ENDAPPLY:
      case FULL:
        return BtnStatus.NOT_SHOW;
      case UPCOMING:
        return BtnStatus.NOT_SHOW;
      case EVENTUNDERWAY:
        return BtnStatus.NOT_SHOW;
      default:
        return BtnStatus.APPLY_NOW;
    }
  }

  /**
   * First match wins, so the order is the rule. The login check comes before everything, so a
   * logged-out user always gets NOT_LOGIN. Event-level keys are read from getEventStatus() and the
   * user's enrollment keys from getApplyStatus(). A cancelled event the user has applied to
   * therefore yields CANCEL, not APPLYED. detail, its event status and its apply status must be
   * non-null.
   */
  private static EventSta getEventState(LvyeHdDetail detail) {
    if (!GlobalContext.isLoggedIn()) {
      return EventSta.NOT_LOGIN;
    }
    if (detail.getEventStatus().equals(EventSta.CANCEL.getKey())) {
      return EventSta.CANCEL;
    }
    if (detail.getEventStatus().equals(EventSta.CLOSED.getKey())) {
      return EventSta.CLOSED;
    }
    if (detail.getEventStatus().equals(EventSta.BLOCK.getKey())) {
      return EventSta.BLOCK;
    }
    if (detail.getEventStatus().equals(EventSta.ENDED.getKey())) {
      return EventSta.ENDED;
    }
    if (detail.getEventStatus().equals(EventSta.EVENTEND.getKey())) {
      return EventSta.EVENTEND;
    } else if (detail.getEventStatus().equals(EventSta.SUBLEADER_NOT_CONFIRM.getKey())) {
      return EventSta.SUBLEADER_NOT_CONFIRM;
    } else if (detail.getApplyStatus().equals(EventSta.VERIFIED.getKey())) {
      return EventSta.VERIFIED;
    } else if (detail.getApplyStatus().equals(EventSta.APPLYED.getKey())) {
      return EventSta.APPLYED;
    } else if (detail.getEventStatus().equals(EventSta.ENDAPPLY.getKey())) {
      return EventSta.ENDAPPLY;
    } else if (detail.getEventStatus().equals(ApplyStatus.UPCOMING.getKey())) {
      return EventSta.ENDAPPLY;
    } else if (detail.getEventStatus().equals(EventSta.UPCOMING.getKey())) {
      return EventSta.UPCOMING;
    } else if (detail.getEventStatus().equals(EventSta.EVENTUNDERWAY.getKey())) {
      return EventSta.EVENTUNDERWAY;
    } else if (detail.getRemainNum() <= 0) {
      return EventSta.FULL;
    } else if (detail.isBlacklist()) {
      return EventSta.IS_BLACKLIST;
    } else if (detail.isFriendLimit()) {
      return EventSta.IS_FRIEND_LIMIT;
    } else if (detail.getLeaderInfo() != null && isCurrentUser(detail.getLeaderInfo().id)) {
      if (isCurrentUser(detail.getLeaderInfo().id)) {
        return EventSta.IS_LEADER;
      } else {
        return EventSta.DISSATISFY;
      }
    }
    // DISSATISFY is the ordinary case for an open event with free places, and toButtonStatus turns
    // it into APPLY_NOW.
    return EventSta.DISSATISFY;
  }

  /**
   * A null detail gives false. Unlike getEventState, this ignores the login state and the
   * event-status states, so a logged-out or cancelled detail can still count as joined.
   */
  public static boolean isJoined(LvyeHdDetail detail) {
    boolean ret = false;
    if (detail != null) {
      if (detail.getApplyStatus().equals(EventSta.VERIFIED.getKey())) {
        ret = true;
      } else if (detail.getApplyStatus().equals(EventSta.APPLYED.getKey())) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * The default text joins the applied and the remaining places. For example, 12 and 3 give
   * "已报名12，剩余3".
   */
  public static String getStatusText(LvyeHdDetail detail) {
    switch (getEventState(detail)) {
      case CANCEL:
      case CLOSED:
        return "活动已经取消";
      case APPLYED:
      case VERIFIED:
        return "您已报名";
      // Every other state shows the counts, including BLOCK, ENDED, FULL and NOT_LOGIN.
      default:
        return "已报名" + detail.getApplyNumber() + "，剩余" + detail.getRemainNum();
    }
  }

  /**
   * This returns the constant's toString override, which is a user-facing message. IS_LEADER has
   * no override, so it yields the enum name. NOT_LOGIN and DISSATISFY yield an empty string.
   */
  public static String getEventStateName(LvyeHdDetail detail) {
    return getEventState(detail).toString();
  }

  /**
   * Only CANCLE_APPLY and APPLY_NOW are clickable. LEADER_CONFIRMED is shown but cannot be
   * clicked.
   */
  public static boolean isClickable(LvyeHdDetail detail) {
    return toButtonStatus(getEventState(detail)).isClickable();
  }

  /**
   * A null detail counts as not hidden, and getEventState is never reached for it.
   */
  public static boolean isHidden(LvyeHdDetail detail) {
    if (detail != null) {
      BtnStatus status = toButtonStatus(getEventState(detail));
      switch (status) {
        case NOT_SHOW:
          return true;
        default:
          return false;
      }
    }
    return false;
  }

  /**
   * Keys are compared with the detail's event status or apply status. FULL, IS_LEADER, NOT_LOGIN and
   * DISSATISFY are reached only through the other checks in getEventState.
   */
  private enum EventSta {
    /**
     * Most constants override toString to hold the message shown to the user. getEventStateName
     * relies on this, so changing a text here changes what that method returns.
     */
    CANCEL(1, "cancel") {
      @Override
      public final String toString() {
        return "该活动已被取消，不可报名";
      }
    },
    ENDED(2, "ended") {
      @Override
      public final String toString() {
        return "该活动已结束";
      }
    },
    SUBLEADER_NOT_CONFIRM(3, "subleader not confirm") {
      @Override
      public final String toString() {
        return "副领队的报名信息尚未确认，暂时不可报名";
      }
    },
    /**
     * EVENTEND and ENDED carry the same message but are separate keys, and each is checked
     * separately in getEventState.
     */
    EVENTEND(14, "eventend") {
      @Override
      public final String toString() {
        return "该活动已结束";
      }
    },
    ENDAPPLY(4, "endapply") {
      @Override
      public final String toString() {
        return "该活动报名已结束";
      }
    },
    /**
     * This shares the message of ENDAPPLY, so the displayed text does not tell the two apart.
     */
    UPCOMING(15, "upcoming") {
      @Override
      public final String toString() {
        return "该活动报名已结束";
      }
    },
    CLOSED(0, "closed") {
      @Override
      public final String toString() {
        return "活动已经关闭";
      }
    },
    FULL(5, "") {
      @Override
      public final String toString() {
        return "该活动报名人数已满，不可报名";
      }
    },
    IS_BLACKLIST(6, "is_blacklist") {
      @Override
      public final String toString() {
        return "您已被领队加入黑名单，无法报名该活动；如需参加，请联系领队";
      }
    },
    IS_FRIEND_LIMIT(7, "is_friend_limit") {
      @Override
      public final String toString() {
        return "该活动仅领队好友可报名；如需参加，请联系领队";
      }
    },
    VERIFIED(8, "verified") {
      @Override
      public final String toString() {
        return "verified";
      }
    },
    /**
     * IS_LEADER has no key match and no toString override. It is produced only by the leader check
     * in getEventState.
     */
    IS_LEADER(12, ""),
    APPLYED(9, "applyed") {
      @Override
      public final String toString() {
        return "applyed";
      }
    },
    NOT_LOGIN(10, "") {
      @Override
      public final String toString() {
        return "";
      }
    },
    DISSATISFY(11, "") {
      @Override
      public final String toString() {
        return "";
      }
    },
    BLOCK(13, "block") {
      @Override
      public final String toString() {
        return "活动已经关闭";
      }
    },
    EVENTUNDERWAY(16, "eventunderway") {
      @Override
      public final String toString() {
        return "活动正在进行，无法报名";
      }
    };

    private int code;
    private String key;

    private EventSta(int code, String key) {
      this.code = code;
      this.key = key;
    }

    public final String getKey() {
      return key;
    }
  }

  /**
   * Each button state bundles its label with two flags. NOT_SHOW carries a failure text as its
   * label, so getButtonLabel returns that text for every hidden state.
   */
  private enum BtnStatus {
    /**
     * NOT_SHOW is neither leader-confirmed nor clickable. Callers decide visibility from the
     * constant itself, not from these flags.
     */
    NOT_SHOW("操作失败!", false, false),
    LEADER_CONFIRMED("领队已确认", true, false),
    CANCLE_APPLY("取消报名", false, true),
    APPLY_NOW("立即报名", false, true);

    private String label;
    private boolean leaderConfirmed;
    private boolean clickable;

    BtnStatus(String label, boolean leaderConfirmed, boolean clickable) {
      this.label = label;
      this.leaderConfirmed = leaderConfirmed;
      this.clickable = clickable;
    }

    public final String getLabel() {
      return label;
    }

    public final boolean isLeaderConfirmed() {
      return leaderConfirmed;
    }

    public final boolean isClickable() {
      return clickable;
    }
  }

  /**
   * Each constant pairs a server key with three flags, and each overrides both message methods.
   * Only TRUE is applicable. SUB_LEADER_NOT_CONFIRM, BLACKLIST, NOT_COMPLETE, APPLYED_OTHER and
   * NOT_FRIEND are not viewable. refreshRequired is set for the states where the event has moved
   * on, such as closed, ended, full, cancelled or verified.
   */
  public enum ApplyStatus {
    SERVER_ERROR("", false, true, false) {
      @Override
      public final String getRefreshMessage() {
        return "服务器错误";
      }

      @Override
      public final String getViewMessage() {
        return "服务器错误";
      }
    },
    CLOSED("closed", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动已结束，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动已结束，您可查看该活动最新状态。";
      }
    },
    BLOCK("block", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动已结束，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动已结束，您可查看该活动最新状态。";
      }
    },
    CANCEL("cancel", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动已取消，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动已取消，您可查看该活动最新状态。";
      }
    },
    UPCOMING("upcoming", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动报名已结束，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动报名已结束，您可查看该活动最新状态。";
      }
    },
    ENDED("ended", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动已结束，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动已结束，您可查看该活动最新状态。";
      }
    },
    ENDAPPLY("endapply", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动报名已结束，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动报名已结束，您可查看该活动最新状态。";
      }
    },
    SUB_LEADER_NOT_CONFIRM("sub leader not confirm", false, false, true) {
      @Override
      public final String getRefreshMessage() {
        return "抱歉，该活动暂时无法报名。";
      }

      @Override
      public final String getViewMessage() {
        return "抱歉，该活动暂时无法报名。";
      }
    },
    FULL("full", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动报名人数已满，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动报名人数已满，您可查看该活动最新状态。";
      }
    },
    BLACKLIST("blacklist", false, false, false) {
      @Override
      public final String getRefreshMessage() {
        return "您已被领队加入黑名单，无法报名该活动；如需参加，请联系领队。";
      }

      @Override
      public final String getViewMessage() {
        return "您已被领队加入黑名单，无法报名该活动；如需参加，请联系领队。";
      }
    },
    APPLIED("applyed", false, true, false) {
      @Override
      public final String getRefreshMessage() {
        return "您已报名了该活动，不可重复报名。谢谢！";
      }

      @Override
      public final String getViewMessage() {
        return "您已报名了该活动，不可重复报名。谢谢！";
      }
    },
    VERIFIED("verified", false, true, true) {
      @Override
      public final String getRefreshMessage() {
        return "该活动报名已被领队确认，请您刷新页面查看活动最新状态。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动报名已被领队确认，您可查看该活动最新状态。";
      }
    },
    NOT_COMPLETE("not complete", false, false, false) {
      @Override
      public final String getRefreshMessage() {
        return "抱歉，该活动暂时无法报名。";
      }

      @Override
      public final String getViewMessage() {
        return "抱歉，该活动暂时无法报名。";
      }
    },
    APPLYED_OTHER("applyed other", false, false, false) {
      @Override
      public final String getRefreshMessage() {
        return "抱歉，由于您报名了相同时段的其他活动，故无法报名该活动。";
      }

      @Override
      public final String getViewMessage() {
        return "抱歉，由于您报名了相同时段的其他活动，故无法报名该活动。";
      }
    },
    NOT_FRIEND("not friend", false, false, false) {
      @Override
      public final String getRefreshMessage() {
        return "该活动仅领队好友可报名；如需参加，请联系领队。";
      }

      @Override
      public final String getViewMessage() {
        return "该活动仅领队好友可报名；如需参加，请联系领队。";
      }
    },
    /**
     * TRUE is also what matchApplyStatus returns for blank, "404" or unknown input. Its refresh
     * and view texts therefore appear whenever the server status is missing or unrecognized.
     */
    TRUE("true", true, true, false) {
      @Override
      public final String getRefreshMessage() {
        return "您已取消过报名，不可重复操作。谢谢";
      }

      @Override
      public final String getViewMessage() {
        return "操作失败!";
      }
    };

    /**
     * The constructor may appear before the field declarations. Java allows this, and the fields
     * are still assigned before any constant is used.
     */
    private ApplyStatus(String key, boolean applicable, boolean viewable, boolean refreshRequired) {
      this.key = key;
      this.applicable = applicable;
      this.viewable = viewable;
      this.refreshRequired = refreshRequired;
    }

    private String key;
    private boolean applicable;
    private boolean viewable;
    private boolean refreshRequired;

    /**
     * Because these two methods are abstract, every constant must supply both its refresh text and
     * its view text. A new constant without both will not compile.
     */
    public abstract String getRefreshMessage();

    public abstract String getViewMessage();

    /**
     * @return {@linkplain #viewable}
     */
    public final boolean isViewable() {
      return viewable;
    }

    /**
     * @return {@linkplain #key}
     */
    public final String getKey() {
      return key;
    }

    /** @return {@link #applicable} */
    public final boolean isApplicable() {
      return applicable;
    }

    /**
     * @return {@link #refreshRequired}
     */
    public final boolean isRefreshRequired() {
      return refreshRequired;
    }

  }
}
