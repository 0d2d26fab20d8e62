/*
 * Stand-in for the app's HTTP servers: the event search that EventSearchResultActivity asks, by
 * title words or by leader name, newest first, paged like the hot list, with the hot list's keys.
 */
package cn.zaldanix.hd.standin;

import static cn.zaldanix.hd.standin.StandInServer.route;

import cn.zaldanix.hd.standin.StandInServer.Call;
import cn.zaldanix.hd.standin.StandInServer.Fail;

import java.util.Arrays;

final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register() {
        route("/index.php/event/search", SearchRoutes::search);
    }

    /**
     * keyword: words that must all occur (case aside) in the title, or with type "1" in the leader's
     * name; page (1-based) and pagesize pick the page.
     */
    static Object search(Call c) {
        if (c.str("keyword").isEmpty()) {
            throw new Fail(400, "请输入搜索条件");
        }
        String[] words = c.str("keyword").toLowerCase().split(" +");
        boolean leader = "1".equals(c.str("type"));
        return EventRoutes.page(c, e -> Arrays.stream(words).allMatch(
                (leader ? EventRoutes.store().name(e.leader) : e.s("title")).toLowerCase()::contains),
                EventRoutes::listItem, "event_list");
    }
}
