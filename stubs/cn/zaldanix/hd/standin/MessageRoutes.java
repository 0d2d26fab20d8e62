/*
 * Stand-in for the app's HTTP servers: private messages (list, newest, view on api.example and
 * eventapi.example, send), event chat rooms (get by pk/isnew/limit, send) and teammate positions
 * (send, get), with the keys JsonUtils reads; a message sent is pushed to its recipient or room
 * (Push). Numbers in message rows go as strings, as the parsers expect; message times are epoch
 * seconds, chat and position times epoch milliseconds.
 */
package cn.zaldanix.hd.standin;

import static cn.zaldanix.hd.standin.StandInServer.ok;
import static cn.zaldanix.hd.standin.StandInServer.route;

import cn.zaldanix.hd.standin.StandInServer.Call;
import cn.zaldanix.hd.standin.StandInServer.Fail;
import cn.zaldanix.hd.standin.Store.Chat;
import cn.zaldanix.hd.standin.Store.Event;
import cn.zaldanix.hd.standin.Store.Pm;
import cn.zaldanix.hd.standin.Store.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register() {
        route("/index.php/message/list", MessageRoutes::list);
        route("/index.php/message/newestlist", MessageRoutes::list);
        route("/index.php/message/view", MessageRoutes::view);
        route("/index.php/message/sendmsg", MessageRoutes::send);
        route("/index.php/chatroom/getmsg", MessageRoutes::chatGet);
        route("/index.php/chatroom/sendmsg", MessageRoutes::chatSend);
        route("/index.php/position/sendposition", MessageRoutes::positionSend);
        route("/index.php/position/getposition", MessageRoutes::positionGet);
    }

    static Store store() {
        return StandInServer.store;
    }

    private static <T> List<T> page(Call c, List<T> all, int fallback) {
        int size = (int) Math.max(1, Math.min(100, c.num("pagesize", fallback)));
        long page = Math.max(1, c.num("page", 1));
        return all.stream().skip((page - 1) * size).limit(size).collect(Collectors.toList());
    }

    /** Has uid unread messages in the conversation whose newest message is last? */
    private static boolean isNew(Pm last, long uid) {
        return store().readUpTo.getOrDefault(last.plid + ":" + uid, 0L) < last.pmid;
    }

    /**
     * The caller's conversations, newest first, one row each (its last message) with its unread
     * flag; newestlist is the same list (the app asks it for its first 10 rows on a push).
     */
    static Object list(Call c) {
        User u = c.login("uid");
        Map<Long, Pm> last = new LinkedHashMap<>();
        for (Pm pm : store().pms) {
            if (pm.from == u.uid || pm.to == u.uid) {
                last.put(pm.plid, pm);
            }
        }
        List<Pm> rows = last.values().stream()
                .sorted(Comparator.comparingLong((Pm pm) -> pm.pmid).reversed()).collect(Collectors.toList());
        JSONArray data = new JSONArray();
        for (Pm pm : page(c, rows, 20)) {
            long other = pm.other(u.uid);
            Pm first = store().pms.stream().filter(p -> p.plid == pm.plid).findFirst().get();
            JSONObject o = new JSONObject(true);
            put(o, "plid", pm.plid, "uid", u.uid, "isnew", isNew(pm, u.uid) ? 1 : 0, "authorid", first.from,
                    "subject", subject(first), "dateline", pm.dateline, "lastupdate", pm.dateline, "touid", other,
                    "lastauthorid", pm.from, "lastauthor", store().name(pm.from), "pmid", pm.pmid, "msgfromid", pm.from,
                    "msgfrom", store().name(pm.from), "message", pm.text, "msgtoid", pm.to,
                    "tousername", store().name(other), "founddateline", first.dateline,
                    "pmnum", store().pms.stream().filter(p -> p.plid == pm.plid).count());
            data.add(o);
        }
        JSONObject list = new JSONObject(true);
        list.put("count", rows.size());
        list.put("data", data);
        return ok("messagelist", list);
    }

    private static String subject(Pm first) {
        return first.text.length() > 20 ? first.text.substring(0, 20) : first.text;
    }

    /** Puts key/value pairs, every value as a string (the parsers read them with getString). */
    private static void put(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
    }

    /**
     * The conversation of uid with touid, newest first, paged by page/pagesize (page 0 counts as
     * 1); pmid > 0 keeps only later messages. Reading marks the conversation read for the caller.
     */
    static Object view(Call c) {
        User u = c.login("uid");
        User other = store().user(c.need("touid"));
        if (other.uid == u.uid) {
            throw new Fail(400, "不能给自己发私信");
        }
        long after = c.num("pmid", 0);
        List<Pm> conv = store().pms.stream().filter(p -> p.from == u.uid && p.to == other.uid || p.from == other.uid && p.to == u.uid)
                .collect(Collectors.toList());
        List<Pm> rows = new ArrayList<>(conv);
        rows.removeIf(p -> p.pmid <= after);
        rows.sort(Comparator.comparingLong((Pm p) -> p.pmid).reversed());
        JSONArray view = new JSONArray();
        for (Pm pm : page(c, rows, 20)) {
            Pm first = conv.get(0);
            JSONObject o = new JSONObject(true);
            put(o, "plid", pm.plid, "authorid", pm.from, "pmtype", 1, "subject", subject(first), "members", 2,
                    "dateline", pm.dateline, "pmid", pm.pmid, "message", pm.text, "founderuid", first.from,
                    "founddateline", first.dateline, "touid", other.uid, "author", store().name(pm.from),
                    "msgfromid", pm.from, "msgfrom", store().name(pm.from), "msgtoid", pm.to);
            view.add(o);
        }
        if (!conv.isEmpty()) {
            store().readUpTo.put(conv.get(0).plid + ":" + u.uid, conv.get(conv.size() - 1).pmid);
        }
        return ok("messageview", view, "count", rows.size());
    }

    /** fromuid (the caller) sends message to msgto, who is told by a push. */
    static Object send(Call c) {
        User from = c.login("fromuid");
        User to = store().user(c.need("msgto"));
        if (to.uid == from.uid) {
            throw new Fail(400, "不能给自己发私信");
        }
        if (c.str("message").isEmpty()) {
            throw new Fail(400, "消息内容不能为空");
        }
        Pm pm = store().sendPm(from, to, c.str("message"), StandInServer.now() / 1000);
        Push.needUpdate("eventapi_usermessage_" + to.uid, "message", "fromuid", from.uid, "fromuser", from.username);
        return ok("pmid", String.valueOf(pm.pmid), "plid", String.valueOf(pm.plid), "dateline", String.valueOf(pm.dateline));
    }

    /** The event's room; a caller who is known must be one of its members. */
    private static Event room(Call c, User u) {
        Event e = store().event(c.need("tid"));
        if (u != null && !e.isMember(u.uid)) {
            throw new Fail(403, "您不是该活动的成员");
        }
        return e;
    }

    /**
     * isnew=1: the first limit messages after pk (oldest first, so a client catches up without
     * gaps); isnew=0: the last limit messages before pk (pk 0: the newest), for history. Answered
     * in pk order.
     */
    static Object chatGet(Call c) {
        Event e = room(c, c.caller(null));
        long pk = c.num("pk", 0);
        boolean newer = "1".equals(c.str("isnew"));
        int limit = (int) Math.max(1, Math.min(100, c.num("limit", 30)));
        List<Chat> rows = store().chat.stream().filter(m -> m.tid == e.tid && (newer ? m.pk > pk : pk <= 0 || m.pk < pk))
                .collect(Collectors.toList());
        rows = newer ? rows.subList(0, Math.min(limit, rows.size())) : rows.subList(Math.max(0, rows.size() - limit), rows.size());
        JSONArray list = new JSONArray();
        for (Chat m : rows) {
            list.add(chat(m));
        }
        return ok("msg_list", list, "tid", e.tid);
    }

    private static JSONObject chat(Chat m) {
        JSONObject o = new JSONObject(true);
        o.put("pk", m.pk);
        o.put("uid", m.uid);
        o.put("tid", m.tid);
        o.put("nickname", store().name(m.uid));
        o.put("msg", m.msg);
        o.put("timestamp", String.valueOf(m.timestamp));
        return o;
    }

    /** uid (the caller, a member) says msg in room tid, pushed to the room; answers the stored message with its pk. */
    static Object chatSend(Call c) {
        User u = c.login("uid");
        Event e = room(c, u);
        if (c.str("msg").isEmpty()) {
            throw new Fail(400, "消息内容不能为空");
        }
        JSONObject sent = chat(store().say(e, u, c.str("msg"), StandInServer.now()));
        Push.needUpdate("eventapi_chatroom_" + e.tid, "chatroom", "fromuid", u.uid, "fromuser", u.username, "tid", e.tid,
                "subject", e.s("title"));
        JSONObject answer = ok();
        answer.putAll(sent);
        return answer;
    }

    /** uid (the caller, a member) is at lat/lng (micro-degrees) in event tid. */
    static Object positionSend(Call c) {
        User u = c.login("uid");
        Event e = room(c, u);
        long lat = c.need("lat"), lng = c.need("lng");
        if (Math.abs(lat) > 90_000_000 || Math.abs(lng) > 180_000_000) {
            throw new Fail(400, "位置无效");
        }
        JSONObject p = store().place(e, u, (int) lat, (int) lng, StandInServer.now());
        return ok("timestamp", p.get("timestamp"));
    }

    /** The last position of each member of event tid, newest first. */
    static Object positionGet(Call c) {
        Event e = room(c, c.caller(null));
        List<JSONObject> rows = new ArrayList<>(store().positions.getOrDefault(e.tid, Map.of()).values());
        rows.sort(Comparator.comparingLong((JSONObject p) -> Long.parseLong(p.getString("timestamp"))).reversed());
        return ok("location_list", new JSONArray(new ArrayList<>(rows)), "tid", e.tid);
    }
}
