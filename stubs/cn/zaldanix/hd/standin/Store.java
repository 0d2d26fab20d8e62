/*
 * Stand-in for the app's HTTP servers: their data, held in memory and seeded from
 * stubs/server-data.json (users, events with leaders, applicants and cost lines, private
 * messages, chat rooms, teammate positions, the newest app version). Seed times are relative
 * ("start_day" days from today, "ago" minutes before now), so the data stays current. Every
 * request runs under this object's lock (StandInServer.serve).
 */
package cn.zaldanix.hd.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Store {

    public static final class User {
        public final long uid;
        public final String username, session, password, phone, email;

        User(JSONObject o) {
            uid = o.getLongValue("uid");
            username = o.getString("username");
            session = o.getString("session");
            password = o.getString("password");
            phone = o.getString("phone");
            email = o.getString("email");
        }
    }

    /** One person's enrolment; status is "applyed", "verified" or "cancel". */
    public static final class Applicant {
        public final long uid;
        public final int nusers;
        public String status, cause = "";

        Applicant(long uid, int nusers, String status) {
            this.uid = uid;
            this.nusers = nusers;
            this.status = status;
        }

        public boolean active() {
            return !"cancel".equals(status);
        }
    }

    public static final class Event {
        /** The seed record: read-only fields such as title, nature, cost, places and texts. */
        public final JSONObject src;
        public final long tid, leader, start, end, deadline;
        public final List<Long> deputies = new ArrayList<>(), blacklist = new ArrayList<>();
        public final List<Applicant> applicants = new ArrayList<>();

        Event(JSONObject o, long today) {
            src = o;
            tid = o.getLongValue("tid");
            leader = o.getLongValue("leader");
            long day = today + o.getLongValue("start_day") * 86400;
            start = day + 8 * 3600;
            end = day + (o.getIntValue("days") - 1) * 86400L + 18 * 3600;
            deadline = day - 4 * 3600;
            deputies.addAll(o.getJSONArray("deputies") == null ? List.of() : o.getJSONArray("deputies").toJavaList(Long.class));
            blacklist.addAll(o.getJSONArray("blacklist") == null ? List.of() : o.getJSONArray("blacklist").toJavaList(Long.class));
            JSONArray apps = o.getJSONArray("applicants");
            for (int i = 0; apps != null && i < apps.size(); i++) {
                JSONObject a = apps.getJSONObject(i);
                applicants.add(new Applicant(a.getLongValue("uid"), a.getIntValue("nusers"), a.getString("status")));
            }
        }

        /** A text field of the seed record; summary, scheduling and precautions have defaults. */
        public String s(String key) {
            String v = src.getString(key);
            return v != null ? v : "summary".equals(key) ? s("title")
                    : "scheduling".equals(key) ? "07:30 " + s("gather_place") + "集合出发；18:00 返回解散"
                    : "precautions".equals(key) ? "请穿登山鞋，带足饮水和午餐，听从领队安排" : "";
        }

        public boolean cancelled() {
            return src.getBooleanValue("cancelled");
        }

        /** cancel, eventend, eventunderway, endapply or applying, by the stand-in's clock. */
        public String status() {
            long now = StandInServer.now() / 1000;
            return cancelled() ? "cancel" : now >= end ? "eventend" : now >= start ? "eventunderway"
                    : now >= deadline ? "endapply" : "applying";
        }

        /** Places taken: the people of every active enrolment. */
        public long taken() {
            return applicants.stream().filter(Applicant::active).mapToLong(a -> a.nusers).sum();
        }

        public long remain() {
            return src.getLongValue("need") - taken();
        }

        public Applicant applicant(long uid) {
            return applicants.stream().filter(a -> a.uid == uid).findFirst().orElse(null);
        }

        /** Leader, deputies and active applicants: who may use the chat room and positions. */
        public boolean isMember(long uid) {
            Applicant a = applicant(uid);
            return uid == leader || deputies.contains(uid) || (a != null && a.active());
        }

        /** The caller's enrolment as the detail reports it: applyed/verified, "true" after a cancel, else "". */
        public String applyStatus(User u) {
            Applicant a = u == null ? null : applicant(u.uid);
            return a == null ? "" : a.active() ? a.status : "true";
        }

        public String imageUrl() {
            JSONArray images = src.getJSONArray("images");
            return images == null || images.isEmpty() ? "" : Store.imageUrl(images.getString(0));
        }

        public String gatherTime() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((start - 1800) * 1000);
        }
    }

    /** A private message; plid names the two-person conversation it belongs to. */
    public static final class Pm {
        public final long pmid, plid, from, to, dateline;
        public final String text;

        Pm(long pmid, long plid, long from, long to, String text, long dateline) {
            this.pmid = pmid;
            this.plid = plid;
            this.from = from;
            this.to = to;
            this.text = text;
            this.dateline = dateline;
        }

        public long other(long uid) {
            return from == uid ? to : from;
        }
    }

    /** A chat-room message; pk grows with every message, timestamp is in ms. */
    public static final class Chat {
        public final long pk, tid, uid, timestamp;
        public final String msg;

        Chat(long pk, long tid, long uid, String msg, long timestamp) {
            this.pk = pk;
            this.tid = tid;
            this.uid = uid;
            this.msg = msg;
            this.timestamp = timestamp;
        }
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final TreeMap<Long, Event> events = new TreeMap<>();
    final Set<String> images = new HashSet<>();
    final JSONObject app;
    final JSONArray banners;
    final List<Pm> pms = new ArrayList<>();
    /** Who has read a conversation up to which pmid, by "plid:uid". */
    final Map<String, Long> readUpTo = new HashMap<>();
    final List<Chat> chat = new ArrayList<>();
    /** Last position per event and user: {uid, nickname, lat, lng (micro-degrees), timestamp (ms)}. */
    final Map<Long, Map<Long, JSONObject>> positions = new HashMap<>();

    Store(JSONObject seed) {
        long now = StandInServer.now();
        ZoneId zone = ZoneId.systemDefault();
        long today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
        app = seed.getJSONObject("app");
        banners = seed.getJSONArray("banners");
        for (Object o : seed.getJSONArray("users")) {
            User u = new User((JSONObject) o);
            users.put(u.uid, u);
        }
        for (Object o : seed.getJSONArray("events")) {
            Event e = new Event((JSONObject) o, today);
            events.put(e.tid, e);
            JSONArray imgs = e.src.getJSONArray("images");
            images.addAll(imgs == null ? List.of() : imgs.toJavaList(String.class));
        }
        for (Object o : seed.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            sendPm(user(m.getLongValue("from")), user(m.getLongValue("to")), m.getString("text"),
                    now / 1000 - m.getLongValue("ago") * 60);
        }
        for (Object o : seed.getJSONArray("chat")) {
            JSONObject m = (JSONObject) o;
            say(event(m.getLongValue("tid")), user(m.getLongValue("uid")), m.getString("msg"), now - m.getLongValue("ago") * 60000);
        }
        for (Object o : seed.getJSONArray("positions")) {
            JSONObject p = (JSONObject) o;
            place(event(p.getLongValue("tid")), user(p.getLongValue("uid")), p.getIntValue("lat"), p.getIntValue("lng"),
                    now - p.getLongValue("ago") * 60000);
        }
    }

    static String imageUrl(String name) {
        return "http://www.hiking.example/img/" + name + ".png";
    }

    public User bySession(String session) {
        return users.values().stream().filter(u -> session.equals(u.session)).findFirst().orElse(null);
    }

    public User user(long uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new StandInServer.Fail(404, "用户不存在: " + uid);
        }
        return u;
    }

    public Event event(long tid) {
        Event e = events.get(tid);
        if (e == null) {
            throw new StandInServer.Fail(404, "活动不存在: " + tid);
        }
        return e;
    }

    public String name(long uid) {
        User u = users.get(uid);
        return u == null ? "" : u.username;
    }

    /** Stores a private message in the pair's conversation (started if new); the sender has read it. */
    public Pm sendPm(User from, User to, String text, long dateline) {
        long plid = pms.stream().filter(p -> p.other(from.uid) == to.uid && (p.from == from.uid || p.to == from.uid))
                .mapToLong(p -> p.plid).findFirst().orElse(pms.stream().mapToLong(p -> p.plid).max().orElse(0) + 1);
        Pm pm = new Pm(pms.size() + 1, plid, from.uid, to.uid, text, dateline);
        pms.add(pm);
        readUpTo.put(plid + ":" + from.uid, pm.pmid);
        return pm;
    }

    public Chat say(Event room, User from, String msg, long timestamp) {
        Chat c = new Chat(chat.size() + 1, room.tid, from.uid, msg, timestamp);
        chat.add(c);
        return c;
    }

    public JSONObject place(Event e, User u, int lat, int lng, long timestamp) {
        JSONObject p = new JSONObject(true);
        p.put("uid", u.uid);
        p.put("nickname", u.username);
        p.put("lat", lat);
        p.put("lng", lng);
        p.put("timestamp", String.valueOf(timestamp));
        positions.computeIfAbsent(e.tid, k -> new LinkedHashMap<>()).put(u.uid, p);
        return p;
    }
}
