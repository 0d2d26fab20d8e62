/*
 * Stand-in for the app's HTTP servers: the event endpoints (hot list, current event, my events,
 * detail, apply pre-checks, cancelling an enrolment), with the keys JsonUtils and
 * EventDetailActivity read. Times in event JSON are epoch seconds.
 */
package cn.zaldanix.hd.standin;

import static cn.zaldanix.hd.standin.StandInServer.ok;
import static cn.zaldanix.hd.standin.StandInServer.route;

import cn.zaldanix.hd.standin.StandInServer.Call;
import cn.zaldanix.hd.standin.StandInServer.Fail;
import cn.zaldanix.hd.standin.Store.Applicant;
import cn.zaldanix.hd.standin.Store.Event;
import cn.zaldanix.hd.standin.Store.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class EventRoutes {

    private static final String[] DETAIL_TEXTS = {"title", "summary", "gather_place", "cost", "prepaid", "level",
        "description", "scheduling", "precautions", "ufield", "nature", "insure", "insureplan", "transport",
        "startprovince", "startcity", "destprovince", "destcity", "dest_place"};
    private static final Pattern ORDER = Pattern.compile("/api/order/status/(\\d+)/(\\d+)\\.shtml");

    private EventRoutes() {
    }

    static void register() {
        route("/index.php/event/hoteventv2", EventRoutes::hot);
        route("/index.php/eventv2/getCurrentEventV2", EventRoutes::current);
        route("/index.php/eventv2/myeventv2", EventRoutes::mine);
        route("/index.php/eventv2/infov2", EventRoutes::info);
        route("/index.php/eventv2/ApplyState", c -> applyState(c.login(null), store().event(c.need("tid")), true));
        route("/api/order/status/", EventRoutes::orderStatus);
        route("/index.php/event/cancel", c -> cancel(c, true));
        route("/index.php/event/cancelcs", c -> cancel(c, false));
        route("/index.php/other/viewpager", EventRoutes::banners);
        route("/index.php/event/list", EventRoutes::listed);
        route("/trip/", EventRoutes::tripPage);
    }

    /** The home banners: {title, image_url, type (HOT, DETAIL, LIST, LINK), content, level}. */
    static Object banners(Call c) {
        JSONArray pages = new JSONArray();
        for (Object o : store().banners) {
            JSONObject b = (JSONObject) o;
            pages.add(new JSONObject(true).fluentPut("title", b.getString("title"))
                    .fluentPut("image_url", Store.imageUrl(b.getString("image"))).fluentPut("type", b.getString("type"))
                    .fluentPut("content", b.getString("content")).fluentPut("level", b.getString("level")));
        }
        return ok("viewpager", pages);
    }

    /** The events a LIST banner names: tids, comma-separated, in that order. */
    static Object listed(Call c) {
        JSONArray list = new JSONArray();
        for (String tid : c.str("tids").split(",")) {
            list.add(listItem(store().event(Long.parseLong(tid.trim()))));
        }
        return ok("hash", 0, "count", list.size(), "event_list", list);
    }

    /** The web page of an event, /trip/<tid>/, as a LINK banner or a share opens it. */
    static Object tripPage(Call c) {
        Event e = store().event(Long.parseLong(c.path.replaceAll("\\D", "")));
        return "<html><body><h1>" + e.s("title") + "</h1><p>" + e.s("summary") + "</p></body></html>";
    }

    static Store store() {
        return StandInServer.store;
    }

    static long nowSec() {
        return StandInServer.now() / 1000;
    }

    /**
     * Newest first (by tid); hash is the cursor (the last tid of the previous page, ""/0 for the
     * first page) and the answer's hash is the cursor for the next page. page (1-based) may be
     * given instead. nature and startpro (a province name) filter when not empty.
     */
    static Object hot(Call c) {
        String nature = c.str("nature"), province = c.str("startpro");
        return page(c, e -> !e.cancelled() && !"eventend".equals(e.status())
                && (nature.isEmpty() || nature.equalsIgnoreCase(e.s("nature")))
                && (province.isEmpty() || province.equals(e.s("startprovince"))),
                EventRoutes::listItem, "event_list");
    }

    /** The user's event that has not ended (led, deputised or enrolled), the earliest first. */
    static Object current(Call c) {
        User u = c.login(null);
        JSONArray mine = new JSONArray();
        store().events.values().stream().filter(e -> !e.cancelled() && e.isMember(u.uid) && e.end > nowSec())
                .min(Comparator.comparingLong(e -> e.start)).ifPresent(e -> {
                    JSONObject o = new JSONObject(true);
                    o.put("tid", e.tid);
                    o.put("title", e.s("title"));
                    o.put("image_url", e.imageUrl());
                    o.put("leaderuname", store().name(e.leader));
                    o.put("leader_uid", e.leader);
                    o.put("leader_phone", store().user(e.leader).phone);
                    o.put("start_time", e.start);
                    o.put("end_time", e.end);
                    mine.add(o);
                });
        return ok("my_events", mine);
    }

    /**
     * The user's events of one kind: upcoming, ontheway, participated (else all), paged like hot.
     * The list goes under both keys: my_events for the my-events screen (JsonUtils.parseMyEvents),
     * events, with gather_time, for the reminders (JsonUtils.parseEventsOrActivities).
     */
    static Object mine(Call c) {
        User u = c.login("uid");
        String type = c.str("type");
        long now = nowSec();
        JSONObject page = page(c, e -> e.isMember(u.uid) && ("upcoming".equals(type) ? now < e.start
                : "ontheway".equals(type) ? e.start <= now && now < e.end
                : "participated".equals(type) ? e.end <= now : true), e -> {
                    JSONObject o = listItem(e);
                    o.put("property", e.s("nature"));
                    o.put("channel", 1);
                    o.put("gather_time", e.gatherTime());
                    o.put("status", e.status());
                    return o;
                }, "my_events");
        page.put("events", page.get("my_events"));
        page.put("hash", String.valueOf(page.get("hash")));
        return page;
    }

    static JSONObject page(Call c, Predicate<Event> filter, Function<Event, JSONObject> item, String key) {
        int size = (int) Math.max(1, Math.min(100, c.num("page_num", c.num("pagesize", 20))));
        long cursor = c.num("hash", 0);
        List<Event> match = store().events.descendingMap().values().stream().filter(filter).collect(Collectors.toList());
        List<Event> page = match.stream().filter(e -> cursor <= 0 || e.tid < cursor)
                .skip(cursor > 0 ? 0 : (Math.max(1, c.num("page", 1)) - 1) * size).limit(size).collect(Collectors.toList());
        JSONArray list = new JSONArray();
        page.forEach(e -> list.add(item.apply(e)));
        return ok("hash", page.isEmpty() ? cursor : page.get(page.size() - 1).tid, "count", match.size(), key, list);
    }

    static JSONObject listItem(Event e) {
        JSONObject o = new JSONObject(true);
        o.put("tid", e.tid);
        o.put("title", e.s("title"));
        o.put("leader_name", store().name(e.leader));
        o.put("image_url", e.imageUrl());
        o.put("start_time", e.start);
        o.put("end_time", e.end);
        o.put("napplied", e.taken());
        o.put("remain_num", e.remain());
        o.put("cost", e.s("cost"));
        o.put("level", e.s("level"));
        o.put("deadline", e.deadline);
        o.put("nature", e.s("nature"));
        o.put("eventstatus", e.status());
        o.put("startprovince", e.s("startprovince"));
        return o;
    }

    /** The detail as parseEventDetail reads it, with the caller's apply_status when known. */
    static Object info(Call c) {
        Event e = store().event(c.need("tid"));
        User u = c.caller("uid");
        JSONObject i = new JSONObject(true);
        i.put("tid", e.tid);
        for (String k : DETAIL_TEXTS) {
            i.put(k, e.s(k));
        }
        i.put("start_time", e.start);
        i.put("end_time", e.end);
        i.put("expiration", e.deadline);
        i.put("gather_time", e.gatherTime());
        i.put("apply_number", e.taken());
        i.put("need_number", e.src.getLongValue("need"));
        i.put("comfirm_number", e.taken());
        i.put("mobile", store().user(e.leader).phone);
        i.put("event_status", e.status());
        i.put("apply_status", e.applyStatus(u));
        Applicant a = u == null ? null : e.applicant(u.uid);
        i.put("cancel_status", a != null && a.active() && !e.cancelled() && nowSec() < e.start);
        i.put("insurance_required", e.src.getIntValue("insurance_required"));
        i.put("mileage", e.src.getLongValue("mileage"));
        i.put("is_friend_limit", false);
        i.put("is_blacklist", u != null && e.blacklist.contains(u.uid));
        JSONArray costs = e.src.getJSONArray("costs");
        if (costs == null) {
            costs = JSONArray.parseArray("[{\"id\":1,\"type\":\"活动费用\",\"ismust\":\"1\",\"description\":\"费用AA\"}]");
            costs.getJSONObject(0).put("price", e.s("cost"));
        }
        i.put("cost_detail", costs);
        i.put("commercialFeeType", e.src.getIntValue("commercialFeeType"));
        i.put("commercialFee", e.src.getJSONObject("commercialFee"));
        i.put("leader_info", leader(e.leader));
        JSONArray deputies = new JSONArray();
        e.deputies.forEach(d -> deputies.add(leader(d)));
        if (!deputies.isEmpty()) { // no deputies: no list (showDetail tests it for null)
            i.put("deputy_leaders", deputies);
        }
        JSONArray images = new JSONArray();
        for (Object name : e.src.getJSONArray("images")) {
            images.add(new JSONObject().fluentPut("thumb", Store.imageUrl((String) name)));
        }
        i.put("images", images);
        return ok("event_info", i);
    }

    private static JSONObject leader(long uid) {
        JSONObject o = new JSONObject(true);
        o.put("uid", uid);
        o.put("leader_name", store().name(uid));
        o.put("leader_avatar", "http://www.forum.example/uc_server/avatar.php?uid=" + uid + "&size=middle");
        return o;
    }

    /** The order pre-check of a commercial event: /api/order/status/<tid>/<uid>.shtml. */
    static Object orderStatus(Call c) {
        Matcher m = ORDER.matcher(c.path);
        if (!m.matches()) {
            return null;
        }
        c.params.put("uid", m.group(2));
        return applyState(c.login("uid"), store().event(Long.parseLong(m.group(1))), false);
    }

    /** May this user apply? {"code":0,"data":{"status":key}}; key "true" means yes (EventDetailUtil.ApplyStatus). */
    static Object applyState(User u, Event e, boolean aa) {
        if (aa != "AA".equalsIgnoreCase(e.s("nature"))) {
            throw new Fail(400, aa ? "该活动不是AA活动" : "该活动没有订单");
        }
        long now = nowSec();
        Applicant a = e.applicant(u.uid);
        String status = e.cancelled() ? "cancel" : now >= e.end ? "ended" : now >= e.deadline ? "endapply"
                : a != null && a.active() ? a.status
                : u.uid == e.leader || e.deputies.contains(u.uid) ? "applyed"
                : e.blacklist.contains(u.uid) ? "blacklist"
                : e.remain() <= 0 ? "full" : "true";
        JSONObject data = new JSONObject(true);
        data.put("status", status);
        data.put("tid", e.tid);
        data.put("remain_num", e.remain());
        return ok("code", 0, "data", data);
    }

    /** event/cancel (AA) and event/cancelcs (others): tid, uid, refundtype, cause. */
    static Object cancel(Call c, boolean aa) {
        User u = c.login("uid");
        Event e = store().event(c.need("tid"));
        if (aa != "AA".equalsIgnoreCase(e.s("nature"))) {
            throw new Fail(400, aa ? "非AA活动请用 event/cancelcs" : "AA活动请用 event/cancel");
        }
        Applicant a = e.applicant(u.uid);
        if (a == null || !a.active()) {
            return ok("code", 1, "msg", "您没有报名该活动");
        }
        if (e.cancelled() || nowSec() >= e.start) {
            return ok("code", 1, "msg", "活动已开始或已取消，不能取消报名");
        }
        if (c.str("cause").isEmpty()) {
            return ok("code", 1, "msg", "取消报名原因不能为空");
        }
        a.status = "cancel";
        a.cause = c.str("cause");
        return ok("code", 0, "msg", "取消报名成功", "tid", e.tid, "apply_status", "true",
                "apply_number", e.taken(), "remain_num", e.remain(), "refundtype", c.str("refundtype"));
    }
}
