/* Replacement for the app's backend server (ApiUrls.fullBaseUrl) for tests and the start command: a MockWebServer on
 * 127.0.0.1 that answers every endpoint the app calls from stubs/backend/data.json and from what the clients send
 * (SMS codes, log-ins, Alipay accounts, withdrawals, share reports are kept in memory while it runs). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivimex.yoquan.api.ApiUrls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendServer extends Dispatcher {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The data set; keys starting with "_" are the server's own and never sent. */
    public final JsonObject data;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final java.util.Set<String> verified = new java.util.HashSet<>(); // phones whose code was submitted correctly
    private final Random random = new Random();
    private String base = "";

    public BackendServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject g : list("goods")) {
            g.addProperty("item_voucher_price", num(g, "item_price") - num(g, "coupon_price"));
            g.addProperty("commission", num(g, "item_voucher_price") * num(g, "commission_rate") / 10000);
            g.add("shop_name", find("shops", "shopId", str(g, "shop_id")).get("shopName"));
            g.add("seller_name", g.get("shop_name"));
        }
        for (JsonObject j : list("jdItems")) {
            j.addProperty("itemEndPrice", num(j, "itemPrice") - num(j, "couponPrice"));
            j.addProperty("commissionTotal", (long) (num(j, "itemEndPrice") * j.get("commissionRate").getAsFloat() / 100));
            j.addProperty("commissionEarn", 0);
            j.addProperty("commissionSubsidy", 0);
        }
        for (JsonObject t : list("talents")) t.addProperty("itemNum", str(t, "itemId").split(",").length);
        for (JsonObject o : list("orders")) {
            JsonObject g = find("goods", "item_source_id", str(o, "num_iid"));
            for (String k : new String[]{"item_title", "item_picture", "item_url"}) o.add(k, g.get(k));
            o.add("price", g.get("item_voucher_price"));
            o.add("order_type", g.get("item_source"));
            o.add("alipay_total_price", o.get("pay_price"));
            o.add("trade_parent_id", o.get("trade_id"));
            stamp(o, "_days", "create_time", "order_date");
            if (o.has("_earned")) stamp(o, "_earned", "earning_time", "earning_date");
        }
        for (JsonObject b : list("bills")) stamp(b, "_days", "createTime", null);
        for (JsonObject r : list("orderRewards")) stamp(r, "_days", "createTime", "createDate");
        for (JsonObject r : list("inviteRewards")) stamp(r, "_days", "createTime", "createDate");
        for (JsonObject s : list("shares")) s.addProperty("addtime", String.valueOf(day(s, "_days").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the base URL, e.g. http://127.0.0.1:40123 */
    public String start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return base = "http://127.0.0.1:" + server.getPort();
    }

    public String start() throws IOException {
        return start(0);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Points the app at a backend through the settings it already has: ApiUrls' base URLs (set before the app starts). */
    public static void pointApp(String baseUrl) {
        ApiUrls.baseUrl = baseUrl;
        ApiUrls.fullBaseUrl = baseUrl + ApiUrls.appPath;
    }

    /** Starts a server and points the app at it. */
    public static BackendServer startForApp() throws IOException {
        BackendServer backend = new BackendServer();
        pointApp(backend.start());
        return backend;
    }

    /** The SMS code last issued to a phone (what the user would read on the phone). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        String url = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("backend at " + url + ApiUrls.appPath + " (set ApiUrls.baseUrl to " + url + ")");
        Thread.currentThread().join();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        Map<String, String> q = new HashMap<>();
        for (String name : url.queryParameterNames()) q.put(name, url.queryParameter(name));
        if ("POST".equals(request.getMethod())) {
            // the app URL-encodes each value before FormBody encodes it again
            for (String pair : request.getBody().readUtf8().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(decode(decode(pair.substring(0, i))), decode(decode(pair.substring(i + 1))));
            }
        }
        String path = url.encodedPath().replaceFirst("^" + ApiUrls.appPath + "/", "/");
        JsonObject u = find("users", "id", q.containsKey("uid") ? q.get("uid") : q.getOrDefault("userId", ""));
        long uid = u == null ? 0 : num(u, "id"), page = p(q, "page", 1), size = p(q, "pageSize", 20);
        switch (path) {
            case "/api/app/update": return ok(out(data.getAsJsonObject("app")));
            case "/api/app/config": {
                JsonObject c = out(data.getAsJsonObject("config"));
                c.add("items", byIds("goods", data.getAsJsonObject("config").getAsJsonArray("_items")));
                return ok(c);
            }
            case "/api/app/getMoneyMethods": return ok(all(list("moneyMethods")));
            case "/api/app/getOwnPlateConfig": return ok(all(list("plates")));
            case "/api/banner/list": {
                JsonObject d = new JsonObject();
                JsonArray goods = new JsonArray();
                for (JsonObject b : list("banners")) {
                    JsonObject g = find("goods", "id", str(b, "gid"));
                    if (num(b, "opentype") == 1 && g != null) goods.add(goodsModel(g));
                }
                d.add("banners", all(list("banners")));
                d.add("goods", goods);
                return ok(d);
            }
            case "/api/banner/getJdBanner": {
                JsonArray banners = all(list("jdBanners"));
                for (int i = 0; i < banners.size(); i++) {
                    JsonObject item = find("jdItems", "id", str(list("jdBanners").get(i), "_item"));
                    if (item != null) banners.get(i).getAsJsonObject().add("item", out(item));
                }
                JsonObject d = new JsonObject();
                d.add("banners", banners);
                return ok(d);
            }
            case "/api/goods/list":
            case "/api/goods/getListByPrice": {
                long platform = p(q, "platform", 0), cate = p(q, "cateId", 0);
                return ok(page(goods(g -> platform(g, platform) && (cate <= 0 || num(g, "category_id") == cate) && priced(num(g, "item_voucher_price"), q)), page, size, false));
            }
            case "/api/goods/getGoodsByCateId": {
                long cate = p(q, "cateId", 0);
                String name = decode(q.getOrDefault("cateName", ""));
                return ok(page(goods(g -> (cate <= 0 || num(g, "category_id") == cate) && str(g, "item_title").contains(name)), page, size, false));
            }
            case "/api/goods/getGoodsByIds": {
                JsonArray ids = new JsonArray();
                for (String id : q.getOrDefault("ids", "").split(",")) ids.add(id.trim());
                return ok(byIds("goods", ids));
            }
            case "/api/goods/search":
            case "/api/goods/searchcloud":
            case "/mobile/goods/search": { // GoodsSearchTester's fixed http://127.0.0.1/youquan/mobile/goods/search
                String[] words = q.getOrDefault("word", "").trim().toLowerCase().split("\\s+");
                return ok(page(sort(goods(g -> { for (String w : words) if (!str(g, "item_title").toLowerCase().contains(w)) return false; return true; }), p(q, "sort", 0)), page, size, true));
            }
            case "/api/goods/getGoodsRecommend": {
                String[] words = q.getOrDefault("word", "").trim().split("\\s+");
                return ok(all(goods(g -> !str(g, "item_source_id").equals(q.get("itemId")) && platform(g, p(q, "platformid", 0))
                        && (str(g, "category_id").equals(q.get("cateId")) || words[0].length() > 0 && shares(str(g, "item_keys"), words)))));
            }
            case "/api/goods/getListBySort": {
                long brand = p(q, "brandId", 0);
                return ok(page(sort(goods(g -> brand <= 0 || num(g, "brand_id") == brand), p(q, "sort", 0)), page, size, false));
            }
            case "/api/goods/getGoodByItemId":
            case "/api/goods/getCouponByItemId": {
                JsonObject g = find("goods", "item_source_id", q.getOrDefault("itemId", ""));
                if (g == null) g = find("goods", "id", q.getOrDefault("itemId", ""));
                return g == null ? fail(1, "宝贝不存在或已下架") : ok(out(g));
            }
            case "/api/goods/getVideoGoods": return ok(page(goods(g -> g.has("dyVideoUrl")), page, size, false));
            case "/api/goods/getFastbuyGoods": {
                int slot = (int) Math.max(0, Math.min(14, p(q, "type", 6) - 1)), hour = new int[]{0, 10, 12, 15, 20}[slot % 5];
                LocalDateTime start = LocalDate.now().plusDays(slot / 5 - 1).atTime(hour, 0);
                JsonArray a = page(goods(g -> g.has("_fastbuy") && num(g, "_fastbuy") == hour), page, size, false);
                for (JsonElement e : a) {
                    // the app reads this time as UTC and adds 8 hours
                    e.getAsJsonObject().addProperty("fastbuyStartTime", start.minusHours(8).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'")));
                    e.getAsJsonObject().addProperty("grabType", start.isAfter(LocalDateTime.now()) ? 1 : slot < 5 ? 2 : 0);
                }
                return ok(a);
            }
            case "/api/goods/getItemsRankList": {
                String key = new String[]{"saleHour", "saleToday", "saleLastday", "saleTotal"}[(int) Math.max(0, Math.min(3, p(q, "type", 1) - 1))];
                List<JsonObject> l = goods(g -> g.has(key));
                l.sort(Comparator.comparingLong(g -> -num(g, key)));
                return ok(all(l));
            }
            case "/api/goods/pushItemsToMarketing": {
                JsonObject r = record("preorders", q, "phone", "itemId", "count", "title");
                r.addProperty("createTime", LocalDateTime.now().format(TIME));
                return ok(r);
            }
            case "/api/item/list":
            case "/api/item/getOwnItems":
                return ok(page(jd(q), page, size, false));
            case "/api/item/getSelectorItems": {
                List<JsonObject> l = jd(q);
                l.sort(Comparator.comparingLong(j -> -num(j, "saleMonth")));
                return ok(page(l, 1, 8, false));
            }
            case "/api/item/getRelatedByItemId": {
                JsonObject item = find("jdItems", "itemId", q.getOrDefault("itemId", ""));
                return ok(all(list("jdItems").stream().filter(j -> item != null && j != item && num(j, "platform") == num(item, "platform") && num(j, "category") == num(item, "category")).collect(Collectors.toList())));
            }
            case "/api/item/getCouponByItemId": {
                JsonObject item = find("jdItems", "itemId", q.getOrDefault("itemId", ""));
                if (item == null || num(item, "platform") != p(q, "platform", 0)) return fail(1, "商品不存在");
                JsonObject c = new JsonObject();
                c.add("itemId", item.get("itemId"));
                c.add("couponLink", item.get("couponLink"));
                return ok(c);
            }
            case "/api/brand/getAllBrandList": return ok(page(list("brands"), page, size, false));
            case "/api/brand/recommend_list": return ok(page(brands(true), page, size, false));
            case "/api/brand/un_recommend_list": {
                JsonArray a = new JsonArray();
                for (JsonElement b : page(brands(false), page, size, false)) {
                    JsonObject w = new JsonObject();
                    w.add("brand", b);
                    w.add("items", all(goods(g -> num(g, "brand_id") == num(b.getAsJsonObject(), "brandId"))));
                    a.add(w);
                }
                return ok(a);
            }
            case "/api/brand/getRecommendListByCount": {
                List<JsonObject> l = list("brands");
                l.sort(Comparator.comparingLong(b -> -goods(g -> num(g, "brand_id") == num(b, "brandId")).size()));
                return ok(page(l, page, size, false));
            }
            case "/api/subject/getSubjectTop": return ok(all(list("subjects")));
            case "/api/subject/getSubjectItems": {
                JsonObject s = find("subjects", "subid", q.getOrDefault("subId", ""));
                return ok(s == null ? new JsonArray() : byIds("goods", s.getAsJsonArray("_items")));
            }
            case "/api/talent/list": {
                long cate = p(q, "cateId", 0);
                List<JsonObject> l = list("talents").stream().filter(t -> cate <= 0 || num(t, "talentCat") == cate).collect(Collectors.toList());
                l.sort(Comparator.comparingLong(t -> -num(t, "articleId")));
                List<JsonObject> top = new ArrayList<>(l);
                top.sort(Comparator.comparingLong(t -> -num(t, "readTimes")));
                JsonObject d = new JsonObject();
                d.add("topData", page(top, 1, 3, false));
                d.add("newData", page(l, 1, 4, false));
                d.add("timeData", page(l, page, size, false));
                for (String k : new String[]{"topData", "newData", "timeData"})
                    for (JsonElement t : d.getAsJsonArray(k)) t.getAsJsonObject().remove("article");
                return ok(d);
            }
            case "/api/talent/detail": {
                JsonObject t = find("talents", "articleId", q.getOrDefault("id", ""));
                if (t == null) return fail(1, "文章不存在");
                t.addProperty("readTimes", num(t, "readTimes") + 1);
                JsonObject d = new JsonObject();
                String[][] keys = {{"id", "articleId"}, {"readtimes", "readTimes"}, {"talent_id", "talentId"}, {"name", "name"}, {"article_banner", "articleBanner"}, {"article", "article"},
                        {"itemid_str", "itemId"}, {"label", "label"}, {"shorttitle", "shortTitle"}, {"app_image", "appImage"}, {"compose_image", "composeImage"}, {"talent_name", "talentName"}};
                for (String[] k : keys) d.add(k[0], t.get(k[1]));
                JsonArray ids = new JsonArray();
                for (String id : str(t, "itemId").split(",")) ids.add(id);
                d.add("list", byIds("goods", ids));
                return ok(d);
            }
            case "/api/msg/getVerificationCode": {
                String phone = q.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return fail(1, "手机号码格式不正确");
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                System.out.println("[backend] SMS to " + phone + ": 验证码 " + smsCodes.get(phone));
                return ok(web("验证码已发送"));
            }
            case "/api/msg/submitVerificationCode":
                if (!q.getOrDefault("code", "").equals(smsCodes.get(q.get("phone")))) return fail(1, "验证码错误");
                verified.add(q.get("phone"));
                return ok(web("验证成功"));
            case "/api/user/accessAliRelation": // is the access code usable: some user holds it as invite code
                return find("users", "invite_code", q.getOrDefault("accessCode", "")) == null ? fail(1, "邀请码不存在") : ok(web("邀请码可用"));
            case "/api/user/loginPhone": { // "code" is the access code; the phone must have passed submitVerificationCode
                String phone = q.getOrDefault("phone", "");
                if (!verified.remove(phone)) return fail(1, "验证码错误");
                smsCodes.remove(phone);
                JsonObject user = find("users", "phone", phone);
                if (user == null && u != null && str(u, "phone").isEmpty()) user = u; // binds the phone to the logged-in user
                if (user == null) user = newUser("有券" + phone.substring(7), p(q, "platform", 0), "", q.getOrDefault("code", ""));
                user.addProperty("phone", phone);
                user.addProperty("username", phone.substring(0, 3) + "****" + phone.substring(7));
                return ok(userOut(user));
            }
            case "/api/user/login": {
                if (q.getOrDefault("openid", "").isEmpty()) return fail(1, "授权失败");
                JsonObject user = list("users").stream().filter(x -> str(x, "openid").equals(q.get("openid")) && str(x, "platform").equals(q.get("platform"))).findFirst().orElse(null);
                if (user == null) {
                    user = newUser(q.getOrDefault("nick", ""), p(q, "platform", 0), q.getOrDefault("image_url", ""), q.getOrDefault("code", ""));
                    user.addProperty("openid", q.get("openid"));
                }
                return ok(userOut(user));
            }
        }
        if (u == null && (path.startsWith("/api/user") || path.startsWith("/api/order") || path.startsWith("/mobile/user"))) return fail(1, "请先登录");
        switch (path) {
            case "/api/user/info": return ok(userOut(u));
            case "/api/user/commission": {
                long[] r = agg(list("orders").stream().filter(o -> share(o, uid) >= 0 && num(o, "tk_status") != 4).collect(Collectors.toList()), o -> share(o, uid), "create_time", o -> num(o, "tk_status") == 3, "earning_time");
                return ok(named(uid, r, "commission_today", "commission_today_num", "commission_yesterday", "commission_yesterday_num", "commission_month", null, "commission_month_last", null,
                        "commission_today_settlement", "commission_yesterday_settlement", "commission_month_settlement", "commission_month_last_settlement"));
            }
            case "/api/user/commissionOrderReward": {
                long[] r = agg(list("orderRewards").stream().filter(o -> num(o, "userId") == uid && num(o, "state") != 4).collect(Collectors.toList()), o -> num(o, "commission"), "createTime", o -> num(o, "state") == 2 || num(o, "state") == 3, "createTime");
                return ok(named(uid, r, "commissionToday", "commissionTodayNum", "commissionYesterday", "commissionYesterdayNum", "commissionMonth", null, "commissionMonthLast", null,
                        "commissionTodaySettlement", "commissionYesterdaySettlement", "commissionMonthSettlement", "commissionMonthLastSettlement"));
            }
            case "/api/user/commissionInviteReward": {
                long[] r = agg(list("inviteRewards").stream().filter(o -> num(o, "userId") == uid).collect(Collectors.toList()), o -> num(o, "commission"), "createTime", o -> false, "createTime");
                return ok(named(uid, r, "commissionToday", "commissionTodayNum", "commissionYesterday", "commissionYesterdayNum", "commissionMonth", "commissionMonthNum", "commissionMonthLast", "commissionMonthLastNum"));
            }
            case "/api/user/account": return ok(account(u));
            case "/api/user/getTeam": return ok(page(list("users").stream().filter(x -> num(x, "_inviter") == uid).map(this::userOut).collect(Collectors.toList()), page, size, false));
            case "/api/user/updateAccountInfo": {
                if (q.getOrDefault("alipay", "").isEmpty() || q.getOrDefault("realName", "").isEmpty()) return fail(1, "请填写支付宝账号和真实姓名");
                for (String k : new String[]{"alipay", "realName", "phone"}) if (!q.getOrDefault(k, "").isEmpty()) u.addProperty(k, q.get(k));
                return ok(userOut(u));
            }
            case "/api/user/applyWithdraw": {
                long amount = p(q, "amount", 0), available = account(u).get("availableAmount").getAsLong();
                if (amount <= 0) return fail(1, "提现金额不正确");
                if (amount > available) return fail(1, "余额不足");
                JsonObject b = record("bills", q);
                b.addProperty("userId", uid);
                b.addProperty("description", "提现到支付宝 " + q.getOrDefault("alipay", str(u, "alipay")));
                b.addProperty("billType", 1);
                b.addProperty("billSource", 0);
                b.addProperty("operateAmount", amount);
                b.addProperty("accountBalance", available - amount);
                b.addProperty("status", 0);
                b.addProperty("createTime", LocalDateTime.now().format(TIME));
                return ok(userOut(u));
            }
            case "/api/user/bills/list": {
                long type = p(q, "type", 0);
                List<JsonObject> l = list("bills").stream().filter(b -> num(b, "userId") == uid && (type == 0 || num(b, "billType") == type)).collect(Collectors.toList());
                l.sort(Comparator.comparing((JsonObject b) -> str(b, "createTime")).reversed());
                return ok(page(l, page, size, true));
            }
            case "/api/order/getOrderByUserId": {
                long status = p(q, "status", 0);
                List<JsonObject> l = list("orders").stream().filter(o -> share(o, uid) >= 0 && (status == 0 || num(o, "tk_status") == status)).collect(Collectors.toList());
                l.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")).reversed());
                return ok(page(l, page, size, false));
            }
            case "/api/order/getOrderRewardByUserId": {
                long state = p(q, "state", 0);
                List<JsonObject> l = list("orderRewards").stream().filter(o -> num(o, "userId") == uid && (state == 0 || num(o, "state") == state)).collect(Collectors.toList());
                l.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed());
                return ok(page(l, page, size, false));
            }
            case "/api/order/getInviteRewardByUserId": {
                List<JsonObject> l = list("inviteRewards").stream().filter(o -> num(o, "userId") == uid).collect(Collectors.toList());
                l.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed());
                return ok(page(l, page, size, false));
            }
            case "/mobile/user/share": {
                JsonObject s = record("shares", q);
                for (String k : new String[]{"uid", "type", "gid"}) s.addProperty(k, p(q, k, 0));
                s.addProperty("reward", 0);
                s.addProperty("addtime", String.valueOf(System.currentTimeMillis()));
                return ok(s);
            }
            case "/mobile/user/getreward": {
                JsonArray a = new JsonArray();
                List<JsonObject> l = list("shares").stream().filter(s -> num(s, "uid") == uid && num(s, "type") == 0).collect(Collectors.toList());
                l.sort(Comparator.comparingLong(s -> -Long.parseLong(str(s, "addtime"))));
                for (JsonElement e : page(l, page, size, false)) {
                    JsonObject s = e.getAsJsonObject(), g = find("goods", "id", str(s, "gid")), j = find("jdItems", "id", str(s, "gid"));
                    s.add("uname", u.get("nickname"));
                    s.add("gname", g != null ? g.get("item_title") : j != null ? j.get("itemName") : null);
                    s.add("img", g != null ? g.get("item_picture") : j != null ? j.get("itemImg") : null);
                    s.add("url", g != null ? g.get("item_url") : j != null ? j.get("itemLink") : null);
                    s.addProperty("price", (g != null ? num(g, "item_voucher_price") : j != null ? num(j, "itemEndPrice") : 0) / 100f);
                    s.addProperty("commission", (g != null ? num(g, "commission") : j != null ? num(j, "commissionTotal") : 0) / 100f);
                    a.add(s);
                }
                JsonObject d = new JsonObject();
                d.add("list", a);
                return ok(d);
            }
            case "/h5/detail": {
                JsonObject g = find("goods", "item_source_id", q.getOrDefault("itemNumId", ""));
                if (g == null) return new MockResponse().setResponseCode(404);
                JsonObject seller = out(find("shops", "shopId", str(g, "shop_id"))), item = new JsonObject(), d = new JsonObject(), body = new JsonObject();
                seller.addProperty("allItemCount", String.valueOf(goods(x -> num(x, "shop_id") == num(g, "shop_id")).size()));
                item.add("itemId", g.get("item_source_id"));
                item.add("title", g.get("item_title"));
                JsonArray images = new JsonArray();
                for (String img : (str(g, "item_picture") + "," + str(g, "item_banner")).split(",")) images.add(img);
                item.add("images", images);
                d.add("seller", seller);
                d.add("item", item);
                body.add("data", d);
                return respond(body);
            }
        }
        if (path.equals(HttpUrl.get(str(data.getAsJsonObject("app"), "url").replace("{base}", base)).encodedPath())) // the update's APK
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody("APK " + str(data.getAsJsonObject("app"), "title"));
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse ok(JsonElement data) {
        return envelope(0, "success", data);
    }

    private MockResponse fail(int code, String message) {
        return envelope(code, message, new JsonObject());
    }

    private MockResponse envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return respond(o);
    }

    private MockResponse respond(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(body.toString().replace("{base}", base).replace("{host}", base.replace("http:", "")));
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(key)) if (str(o, field).equals(value)) return o;
        return null;
    }

    private List<JsonObject> goods(Predicate<JsonObject> filter) {
        return list("goods").stream().filter(filter).collect(Collectors.toList());
    }

    private List<JsonObject> brands(boolean recommended) {
        return list("brands").stream().filter(b -> "1".equals(str(b, "brandRecommend")) == recommended).collect(Collectors.toList());
    }

    private List<JsonObject> jd(Map<String, String> q) {
        long platform = p(q, "platform", 0), cate = p(q, "cateId", 0);
        return list("jdItems").stream().filter(j -> num(j, "platform") == platform && (cate <= 0 || num(j, "category") == cate) && priced(num(j, "itemEndPrice"), q)).collect(Collectors.toList());
    }

    private JsonArray byIds(String key, JsonArray ids) {
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject o = find(key, "id", id.getAsString());
            if (o != null) a.add(out(o));
        }
        return a;
    }

    /** A new record in data[key] with the next id and the named request values. */
    private JsonObject record(String key, Map<String, String> q, String... fields) {
        JsonObject r = new JsonObject();
        r.addProperty("id", list(key).stream().mapToLong(o -> num(o, "id")).max().orElse(0) + 1);
        for (String k : fields) r.addProperty(k, q.getOrDefault(k, ""));
        data.getAsJsonArray(key).add(r);
        return r;
    }

    /** A new user; the owner of the invite code, when there is one, becomes its inviter. */
    private JsonObject newUser(String nickname, long platform, String logo, String inviteCode) {
        JsonObject inviter = find("users", "invite_code", inviteCode);
        JsonObject user = record("users", new HashMap<>());
        if (inviter != null) user.add("_inviter", inviter.get("id"));
        long id = num(user, "id");
        user.addProperty("username", nickname);
        user.addProperty("nickname", nickname);
        user.addProperty("userlogo", logo);
        user.addProperty("invite_code", "YQ" + id);
        user.addProperty("platform", platform);
        user.addProperty("phone", "");
        user.addProperty("alipay", "");
        user.addProperty("realName", "");
        user.addProperty("status", 1);
        user.addProperty("addtime", LocalDate.now().toString());
        return user;
    }

    private JsonObject userOut(JsonObject user) {
        JsonObject o = out(user);
        long id = num(user, "id");
        o.addProperty("money_today", list("orders").stream().filter(x -> share(x, id) >= 0 && num(x, "tk_status") != 4 && (when(str(x, "create_time")) & 1) != 0).mapToLong(x -> share(x, id)).sum());
        o.add("money_total", account(user).get("totalAmount"));
        return o;
    }

    /** Money from the user's bills: income in, withdrawals out unless failed (2, 3); pending ones (0) are frozen. */
    private JsonObject account(JsonObject user) {
        long id = num(user, "id"), total = 0, out = 0, frozen = 0;
        for (JsonObject b : list("bills")) {
            if (num(b, "userId") != id) continue;
            long amount = num(b, "operateAmount"), status = num(b, "status");
            if (num(b, "billType") != 1) total += amount;
            else if (status != 2 && status != 3) {
                out += amount;
                if (status == 0) frozen += amount;
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("userId", id);
        a.addProperty("totalAmount", total);
        a.addProperty("availableAmount", total - out);
        a.addProperty("frozenAmount", frozen);
        a.addProperty("lastYearMonth", Integer.parseInt(YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"))));
        return a;
    }

    /** The user's part of an order, or -1 when the order is not the user's. */
    private static long share(JsonObject order, long uid) {
        for (String role : new String[]{"self", "one", "second"})
            if (uid > 0 && num(order, "commission_" + role + "_uid") == uid) return num(order, "commission_" + role);
        return -1;
    }

    /** Sums and counts for today, yesterday, this month, last month, then the settled sums for the same periods. */
    private static long[] agg(List<JsonObject> records, ToLongFunction<JsonObject> amount, String timeKey, Predicate<JsonObject> settled, String settleKey) {
        long[] r = new long[12];
        for (JsonObject o : records) {
            int created = when(str(o, timeKey)), settledAt = settled.test(o) ? when(str(o, settleKey)) : 0;
            for (int j = 0; j < 4; j++) {
                if ((created & 1 << j) != 0) {
                    r[2 * j] += amount.applyAsLong(o);
                    r[2 * j + 1]++;
                }
                if ((settledAt & 1 << j) != 0) r[8 + j] += amount.applyAsLong(o);
            }
        }
        return r;
    }

    /** Bits: 1 today, 2 yesterday, 4 this month, 8 last month. */
    private static int when(String time) {
        if (time.length() < 10) return 0;
        LocalDate d = LocalDate.parse(time.substring(0, 10)), now = LocalDate.now();
        return (d.equals(now) ? 1 : 0) | (d.equals(now.minusDays(1)) ? 2 : 0) | (YearMonth.from(d).equals(YearMonth.from(now)) ? 4 : 0)
                | (YearMonth.from(d).equals(YearMonth.from(now).minusMonths(1)) ? 8 : 0);
    }

    private static JsonObject named(long uid, long[] values, String... names) {
        JsonObject o = new JsonObject();
        o.addProperty("id", uid);
        o.addProperty("uid", uid);
        for (int i = 0; i < names.length; i++) if (names[i] != null) o.addProperty(names[i], values[i]);
        return o;
    }

    private static JsonObject web(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.addProperty("type", 2);
        o.addProperty("title", title);
        o.addProperty("value", "");
        o.addProperty("platform", 0);
        return o;
    }

    /** Banners' goods in the GoodsModel shape. */
    private static JsonObject goodsModel(JsonObject g) {
        JsonObject m = new JsonObject();
        String[][] keys = {{"id", "id"}, {"gid", "item_source_id"}, {"name", "item_title"}, {"img", "item_picture"}, {"content", "item_desc"}, {"categoryid", "category_id"},
                {"url", "item_url"}, {"urlpub", "item_url"}, {"couponurl", "coupon_url"}, {"couponurlpub", "coupon_url"}, {"couponstime", "coupon_start_time"},
                {"couponetime", "coupon_end_time"}, {"sales", "sale_month"}, {"platformid", "item_source"}, {"sellerid", "shop_id"}, {"sellername", "shop_name"}};
        for (String[] k : keys) m.add(k[0], g.get(k[1]));
        m.addProperty("price", num(g, "item_voucher_price") / 100.0);
        m.addProperty("pricepub", num(g, "item_price") / 100.0);
        m.addProperty("couponprice", String.valueOf(num(g, "coupon_price") / 100));
        return m;
    }

    private static boolean platform(JsonObject g, long platform) {
        long source = num(g, "item_source");
        return platform <= 0 || source == platform || platform == 1 && source == 3; // Tmall goods are on Taobao too
    }

    /** minPrice/maxPrice in fen; "" or a non-positive maxPrice means no bound. */
    private static boolean priced(long price, Map<String, String> q) {
        long min = p(q, "minPrice", -1), max = p(q, "maxPrice", -1);
        return (min < 0 || price > min) && (max <= 0 || price <= max);
    }

    private static boolean shares(String keys, String[] words) {
        for (String w : words) if (keys.contains(w)) return true;
        return false;
    }

    /** Search: 2/3 sales up/down, 4/5 price up/down. Brand list: 1 newest, 2/5 price up/down, 6/3 sales up/down. */
    private static List<JsonObject> sort(List<JsonObject> l, long code) {
        String key = code == 1 ? "id" : code == 4 || code == 5 ? "item_voucher_price" : code == 2 || code == 3 ? "sale_month" : null;
        if (key != null) {
            Comparator<JsonObject> c = Comparator.comparingLong(o -> num(o, key));
            l.sort(code == 1 || code == 3 || code == 5 ? c.reversed() : c);
        }
        return l;
    }

    private static JsonArray page(List<JsonObject> l, long page, long size, boolean zeroBased) {
        JsonArray a = new JsonArray();
        long from = Math.max(0, zeroBased ? page : page - 1) * size;
        for (long i = from; i < Math.min(l.size(), from + size); i++) a.add(out(l.get((int) i)));
        return a;
    }

    private static JsonArray all(List<JsonObject> l) {
        return page(l, 1, l.size(), false);
    }

    private static JsonObject out(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.keySet().removeIf(k -> k.startsWith("_"));
        return c;
    }

    private static LocalDateTime day(JsonObject o, String daysAgo) {
        return LocalDate.now().minusDays(num(o, daysAgo)).atTime(8 + (int) (num(o, "id") % 12), 30);
    }

    private static void stamp(JsonObject o, String daysAgo, String timeKey, String dateKey) {
        LocalDateTime t = day(o, daysAgo);
        o.addProperty(timeKey, t.format(TIME));
        if (dateKey != null) o.addProperty(dateKey, Integer.parseInt(t.format(DateTimeFormatter.BASIC_ISO_DATE)));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        try {
            return (long) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long p(Map<String, String> q, String k, long def) {
        try {
            return Long.parseLong(q.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
