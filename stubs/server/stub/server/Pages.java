/*
 * Stand-in server for the app's tests and start command: the HTML pages of app.example that the
 * app opens in its web view (intro and news items, the baby area, the user's data page, the
 * fetal data page, care centre pages), each made from the stored item.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stub.server.Reply.esc;
import static stub.server.Store.arr;
import static stub.server.Store.str;

final class Pages {
    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    Reply handle(Req req) {
        String rest;
        if ((rest = req.below("/intro/")) != null || (rest = req.below("/sub-intro/")) != null) {
            return introPage(rest);
        }
        if (req.path.equals("/babyArea")) {
            return babyArea(store.user(req.param("token")), store.clinic(req.param("vcode")));
        }
        if ((rest = req.below("/appUserInfo/")) != null) {
            return userInfo(store.user(rest));
        }
        if ((rest = req.below("/babyData/mobile/")) != null) {
            return babyData(store.user(rest));
        }
        if ((rest = req.below("/center/about/")) != null) {
            return centerPage(rest.split("&")[0], "about");
        }
        if ((rest = req.below("/center/photos/")) != null) {
            return centerPage(rest, "photos");
        }
        if ((rest = req.below("/center/contact/")) != null) {
            return centerPage(rest, "contact");
        }
        return null;
    }

    /** The intro or news item with this id, of any clinic and type. */
    private Reply introPage(String id) {
        for (JsonElement c : store.list("clinics")) {
            JsonObject intros = c.getAsJsonObject().getAsJsonObject("intros");
            if (intros == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> type : intros.entrySet()) {
                JsonObject item = Store.find(type.getValue().getAsJsonArray(), "id", id);
                if (item != null) {
                    return Reply.html(str(item, "title"), "<p class=\"date\">" + esc(str(item, "date")) + "</p><p>"
                            + esc(str(item, "content")) + "</p><p class=\"clinic\">" + esc(str(c.getAsJsonObject(), "name")) + "</p>");
                }
            }
        }
        return null;
    }

    private Reply babyArea(JsonObject user, JsonObject clinic) {
        if (user == null) {
            return relogin();
        }
        StringBuilder b = new StringBuilder("<p class=\"clinic\">" + esc(str(clinic, "name")) + "</p><ul>");
        for (JsonElement e : arr(user, "babies")) {
            b.append("<li>").append(esc(str(e.getAsJsonObject(), "name"))).append(" ")
                    .append(esc(str(e.getAsJsonObject(), "birthday"))).append("</li>");
        }
        b.append("</ul>");
        for (JsonElement e : arr(user, "baby_photos")) {
            b.append("<figure><img src=\"").append(esc(str(e.getAsJsonObject(), "url"))).append("\"><figcaption>")
                    .append(esc(str(e.getAsJsonObject(), "title"))).append("</figcaption></figure>");
        }
        return Reply.html("寶寶專區", b.toString());
    }

    private Reply userInfo(JsonObject user) {
        if (user == null) {
            return relogin();
        }
        StringBuilder b = new StringBuilder("<dl><dt>姓名</dt><dd>" + esc(str(user, "name")) + "</dd><dt>身分證字號</dt><dd>"
                + esc(str(user, "sid")) + "</dd><dt>生日</dt><dd>" + esc(str(user, "birthday")) + "</dd><dt>電子郵件</dt><dd>"
                + esc(str(user, "email")) + "</dd><dt>電話</dt><dd>" + esc(str(user, "phone")) + "</dd></dl><h2>寶寶</h2><ul>");
        for (JsonElement e : arr(user, "babies")) {
            b.append("<li>").append(esc(str(e.getAsJsonObject(), "name"))).append(" ")
                    .append(esc(str(e.getAsJsonObject(), "birthday"))).append("</li>");
        }
        if (arr(user, "babies").size() == 0) {
            b.append("<li>尚未登錄寶寶資料</li>");
        }
        return Reply.html("使用者資料", b.append("</ul>").toString());
    }

    private Reply babyData(JsonObject user) {
        if (user == null) {
            return relogin();
        }
        return Reply.html("胎心胎動", "<p>" + esc(str(user, "name")) + " 的胎心胎動紀錄：共 "
                + arr(user, "streams").size() + " 筆超音波紀錄。</p>");
    }

    private Reply centerPage(String id, String part) {
        for (JsonElement c : store.list("clinics")) {
            JsonObject center = Store.find(arr(c.getAsJsonObject(), "centers"), "id", id);
            if (center != null) {
                String body = part.equals("contact") ? esc(str(center, "address")) + "<br>" + esc(str(center, "phone"))
                        : part.equals("about") ? esc(str(center, "about")) : "尚無相片";
                return Reply.html(str(center, "name"), "<p>" + body + "</p>");
            }
        }
        return null;
    }

    private static Reply relogin() {
        Reply page = Reply.html("請重新登入", "<p>登入資訊已失效，請重新登入。</p>");
        return new Reply(401, page.type, page.body);
    }
}
