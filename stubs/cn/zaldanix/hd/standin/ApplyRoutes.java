/*
 * Stand-in for the app's HTTP servers: applying to an event (event/apply for AA events,
 * event/applycs for the others, as cancelling has event/cancel and event/cancelcs) and the
 * applicant list (event/applylist), with the keys JsonUtils.parseApplyInfo and parseApplyUsers read.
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

final class ApplyRoutes {

    private static long applyIds;

    private ApplyRoutes() {
    }

    static void register() {
        route("/index.php/event/apply", c -> apply(c, true));
        route("/index.php/event/applycs", c -> apply(c, false));
        route("/index.php/event/applylist", ApplyRoutes::list);
    }

    /**
     * Enrols the caller (tid, uid, nusers, truename, mobile, ...) as "applyed":
     * {"apply":{apply_id, must_pay, cost}}. A commercial event asks its prepaid part (else its
     * cost) per person to be paid; an AA event is paid on the day. Refusals: cancelled, ended,
     * applying closed, a leader, already applied, blacklisted, no name or mobile, not enough places.
     */
    static Object apply(Call c, boolean aa) {
        User u = c.login("uid");
        Event e = StandInServer.store.event(c.need("tid"));
        if (aa != "AA".equalsIgnoreCase(e.s("nature"))) {
            throw new Fail(400, aa ? "非AA活动请用 event/applycs" : "AA活动请用 event/apply");
        }
        long now = StandInServer.now() / 1000, nusers = c.num("nusers", 1);
        Applicant a = e.applicant(u.uid);
        String refused = e.cancelled() ? "该活动已被取消，不可报名" : now >= e.end ? "该活动已结束"
                : now >= e.deadline ? "该活动报名已结束"
                : u.uid == e.leader || e.deputies.contains(u.uid) ? "您是该活动的领队"
                : a != null && a.active() ? "您已报名该活动"
                : e.blacklist.contains(u.uid) ? "您已被领队加入黑名单，无法报名该活动"
                : c.str("truename").isEmpty() || c.str("mobile").isEmpty() ? "请填写真实姓名和手机号"
                : nusers < 1 ? "报名人数不正确" : e.remain() < nusers ? "该活动报名人数已满" : null;
        if (refused != null) {
            throw new Fail(403, refused);
        }
        e.applicants.remove(a);
        e.applicants.add(new Applicant(u.uid, (int) nusers, "applyed"));
        String price = e.s("prepaid").isEmpty() ? e.s("cost") : e.s("prepaid");
        JSONObject apply = new JSONObject(true);
        apply.put("apply_id", String.valueOf(++applyIds));
        apply.put("must_pay", aa ? "0" : "1");
        apply.put("cost", String.valueOf(Long.parseLong(aa ? e.s("cost") : price) * nusers));
        return ok("apply", apply);
    }

    /** The leader (role 1), the deputies (role 2) and the active applicants (role 0, verified 1 once confirmed). */
    static Object list(Call c) {
        Event e = StandInServer.store.event(c.need("tid"));
        JSONArray list = new JSONArray();
        list.add(row(e.leader, 1, 1, 1));
        e.deputies.forEach(d -> list.add(row(d, 1, 1, 2)));
        e.applicants.stream().filter(Applicant::active)
                .forEach(a -> list.add(row(a.uid, a.nusers, "verified".equals(a.status) ? 1 : 0, 0)));
        return ok("apply_list", list);
    }

    private static JSONObject row(long uid, int nusers, int verified, int role) {
        return new JSONObject(true).fluentPut("uid", uid).fluentPut("username", StandInServer.store.name(uid))
                .fluentPut("nusers", nusers).fluentPut("verified", verified).fluentPut("role", role);
    }
}
