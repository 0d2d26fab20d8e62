/*
 * Stand-in for the app's HTTP servers: what the settings screens and the side menu's forum entry
 * reach besides the update check (StandInServer.appNewest): the recommended apps, the forum's front
 * page and the package the update check announces.
 */
package cn.zaldanix.hd.standin;

import static cn.zaldanix.hd.standin.StandInServer.ok;
import static cn.zaldanix.hd.standin.StandInServer.route;

import cn.zaldanix.hd.standin.StandInServer.Call;
import cn.zaldanix.hd.standin.Store.Event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SettingsRoutes {

    /** The seed's "apps": name, summary, icon (an image name) and download. */
    private static JSONArray apps;

    private SettingsRoutes() {
    }

    static void register() throws IOException {
        apps = JSON.parseObject(new String(Files.readAllBytes(Paths.get(StandInServer.dataFile())), StandardCharsets.UTF_8))
                .getJSONArray("apps");
        for (int i = 0; i < apps.size(); i++) {
            StandInServer.store.images.add(apps.getJSONObject(i).getString("icon"));
        }
        route("/index.php/other/recommendapp", SettingsRoutes::recommended);
        route("/forum.php", SettingsRoutes::forum);
        route("/download/", SettingsRoutes::download);
    }

    /** {"apps":[{img_url, name, summary, download}]}, the keys JsonUtils.parseAppList reads. */
    static Object recommended(Call c) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < apps.size(); i++) {
            JSONObject a = apps.getJSONObject(i), item = new JSONObject(true);
            item.put("img_url", Store.imageUrl(a.getString("icon")));
            item.put("name", a.getString("name"));
            item.put("summary", a.getString("summary"));
            item.put("download", a.getString("download"));
            list.add(item);
        }
        return ok("apps", list);
    }

    /** The forum's front page: every event that is not cancelled is a thread, newest first. */
    static Object forum(Call c) {
        StringBuilder html = new StringBuilder("<html><body><h1>远足社论坛</h1><h2>活动召集</h2><ul>");
        for (Event e : StandInServer.store.events.descendingMap().values()) {
            if (!e.cancelled()) {
                html.append("<li><a href=\"http://www.hiking.example/trip/").append(e.tid).append("/\">").append(e.s("title"))
                        .append("</a> ").append(StandInServer.store.name(e.leader)).append(" · ").append(e.taken()).append("人报名</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    /**
     * The package at the path the newest version's download_url names (any channel): an archive
     * holding that version's code and name. Any other path: 404.
     */
    static Object download(Call c) throws IOException {
        JSONObject app = StandInServer.store.app, urls = app.getJSONObject("download_url");
        for (Object url : urls.values()) {
            if (c.path.equals(URI.create(url.toString()).getPath())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("version"));
                    zip.write((app.getString("version_code") + " " + app.getString("version_name")).getBytes(StandardCharsets.UTF_8));
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }
}
