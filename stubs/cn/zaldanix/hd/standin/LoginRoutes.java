/*
 * Stand-in for the site's account API: sign-in and a user's public profile, with the keys
 * login2lvye (JsonUtils.parseUser) and UserProfileActivity read.
 */
package cn.zaldanix.hd.standin;

import static cn.zaldanix.hd.standin.StandInServer.ok;
import static cn.zaldanix.hd.standin.StandInServer.route;
import static cn.zaldanix.hd.standin.StandInServer.store;

import cn.zaldanix.hd.standin.StandInServer.Call;
import cn.zaldanix.hd.standin.StandInServer.Fail;
import cn.zaldanix.hd.standin.Store.User;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register() {
        route("/index.php/account/login", LoginRoutes::login);
        route("/index.php/account/profile", LoginRoutes::profile);
    }

    /**
     * The app encrypts the password with its RSA-1024 public key, whose private key is not ours:
     * this checks what it can, that the user exists and the password is one RSA block (128 bytes).
     */
    static Object login(Call c) {
        String name = c.str("username");
        User u = store.users.values().stream().filter(x -> x.username.equals(name)).findFirst()
                .orElseThrow(() -> new Fail(404, "用户不存在"));
        if (Base64.getMimeDecoder().decode(c.str("password")).length != 128) {
            throw new Fail(400, "密码格式错误");
        }
        JSONObject account = new JSONObject(true);
        account.put("uid", String.valueOf(u.uid));
        account.put("username", u.username);
        account.put("session_id", u.session);
        account.put("email", u.email);
        account.put("avatar", "http://www.forum.example/uc_server/avatar.php?uid=" + u.uid + "&size=middle");
        // The honour shown under the name: whoever leads an event is a leader.
        account.put("level", store.events.values().stream().anyMatch(e -> e.leader == u.uid) ? "领队" : "驴友");
        return ok("account", account);
    }

    static Object profile(Call c) {
        User u = store.user(c.need("uid"));
        JSONObject user = new JSONObject(true);
        user.put("uid", u.uid);
        user.put("username", u.username);
        return ok("user", user);
    }
}
