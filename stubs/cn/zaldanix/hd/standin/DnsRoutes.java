/*
 * Stand-in for the HTTP DNS service that HttpDns (com.zenrelin.httpdns) asks: POST
 * /multi_dns_resolve with the host names one a line. Each name is answered from this machine's
 * hosts table (the file -Djdk.net.hosts.file names, stubs/hosts), a name the table lacks with no
 * IPs, in the format HttpDns parses: {"dns":"[{\"host\",\"ips\":\"[{\\\"ip\\\",\\\"spdy\\\"}]\",
 * \"ttl\"}]","port":80} ("dns" and each "ips" are JSON text, as HttpDns reads them with getString).
 */
package cn.zaldanix.hd.standin;

import static cn.zaldanix.hd.standin.StandInServer.route;

import cn.zaldanix.hd.standin.StandInServer.Call;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

final class DnsRoutes {

    private DnsRoutes() {
    }

    static void register() {
        route("/multi_dns_resolve", DnsRoutes::resolve);
    }

    static Object resolve(Call c) throws Exception {
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) {
                table.putIfAbsent(f[i].toLowerCase(), f[0]);
            }
        }
        // HttpDns posts the names without a content type, so Call reads the body as one form key.
        JSONArray dns = new JSONArray();
        for (String body : c.params.keySet()) {
            for (String host : body.split("\n")) {
                if (host.trim().isEmpty()) {
                    continue;
                }
                JSONArray ips = new JSONArray();
                String ip = table.get(host.trim().toLowerCase());
                if (ip != null) {
                    JSONObject o = new JSONObject(true);
                    o.put("ip", ip);
                    o.put("spdy", 0);
                    ips.add(o);
                }
                JSONObject answer = new JSONObject(true);
                answer.put("host", host.trim());
                answer.put("ips", ips.toJSONString());
                answer.put("ttl", 300);
                dns.add(answer);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("dns", dns.toJSONString());
        o.put("port", 80);
        return o;
    }
}
