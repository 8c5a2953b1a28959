package com.ellelix.zcgamesdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the game's SDK server, used by the example and the tests. An in-memory HTTP server
 * (MockWebServer with a Dispatcher) on 127.0.0.1 that answers every endpoint the plug-in calls from
 * the public state below, seeded with one demo account. Requests are checked like the real server:
 * SIGN (MD5 of the sorted parameters plus APPID/NONCE/TIMESTAMP and the game key, upper case), then
 * the Authorization token (403) and the account-conflict flag (422). Errors are a non-2xx status
 * with {"error": "..."}. URLs kept relative in the state ("msg/3") are answered against this
 * server's base URL, which also serves small HTML pages for them. All access to the state goes
 * through this object's lock; tests that change it while requests run should synchronize on it.
 */
public class SdkServer {
    public static final int MAX_SUB_ACCOUNTS = 10;
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "auth/config", "auth/send_sms", "user/info", "user/verify_realname",
            "user/create_account", "user/modify_account", "user/account_login", "user/chpwd",
            "user/bind_mobile", "user/pre_change_mobile", "user/change_mobile", "user/msg",
            "user/expense", "user/income", "user/recharge_balance", "user/trade_query",
            "game/signout", "game/notice", "game/recommend", "game/coupons",
            "game/gift_receive", "game/gifts_v1", "game/activity",
            "game/recharge"));
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    public final String gameId;
    public final String gameKey;
    // Session: a null token means signed out; accountConflict makes every signed-in call answer 422.
    public String token = "demo-token-0001";
    public boolean accountConflict = false;
    // The account.
    public String userId = "10001", username = "demo001", nickname = "演示玩家", mobile = "13812345678";
    public String password = "123456", avatar = "avatar.png", inviteUrl = "invite?uid=10001";
    public String realname = "", idcard = "";
    public int verified = 0, lockDeduction = 0;
    public double balance = 30.00;
    public final List<SubAccountRec> accounts = new ArrayList<>();
    public String currentAccountId;
    public long playedSeconds;
    // The game and the config.
    public String gameName = "演示游戏";
    public double discount = 85;
    public int rebateType = 2, verifyRealnameModel = 1;
    public String serviceTel = "400-800-1234", serviceWechat = "zcgame_kefu", serviceQq = "800012345";
    public String downloadUrl = "download?from=sdk", agreementUrl = "agreement";
    public Notice notice;
    // Lists, newest first where the plug-in pages them.
    public final List<Message> messages = new ArrayList<>();
    public final List<Active> activities = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<UserCoupon> userCoupons = new ArrayList<>();
    public final List<GiftType> giftTypes = new ArrayList<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final List<Game> games = new ArrayList<>();
    public final List<Record> expenses = new ArrayList<>(), incomes = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Last SMS code sent to each mobile; a code works once. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public String changeMobileToken;

    private final Set<String> usedCodes = new HashSet<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MockWebServer server = new MockWebServer();
    /** The dispatcher that answers from this state (a test may put another in front of it). */
    public final Dispatcher dispatcher;
    private String base = "";
    private int seq = 100;

    public SdkServer(String gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        long now = now(), day = 86400;
        accounts.add(new SubAccountRec("20001", "小号1"));
        accounts.add(new SubAccountRec("20002", "小号2"));
        for (int i = 12; i >= 1; i--) messages.add(new Message(i, "系统消息" + i, i % 3 == 0 ? 2 : 1, now - (12 - i) * day, i <= 4 ? 1 : 0));
        for (int i = 23; i >= 1; i--) activities.add(new Active(String.valueOf(i), "活动公告" + i, i % 2 == 0 ? "2" : "1", now - (23 - i) * 5 * 3600));
        coupons.add(new Coupon("1", "5", "50", "满50可用", now - day, now + 30 * day));
        coupons.add(new Coupon("2", "10", "100", "满100可用", now - day, now + 30 * day));
        coupons.add(new Coupon("3", "30", "300", "满300可用", now - day, now + 30 * day));
        coupons.add(new Coupon("4", "2", "0", "无门槛", now - day, now + 7 * day));
        userCoupons.add(new UserCoupon("501", coupons.get(0)));
        giftTypes.add(new GiftType("1", "新手礼包", "1"));
        giftTypes.add(new GiftType("2", "VIP礼包", "2"));
        gifts.add(new Gift("1", "1", "新手礼包", "金币x1000，体力x50", now + 30 * day, 3));
        gifts.add(new Gift("2", "1", "每日礼包", "钻石x20", now + 30 * day, 3));
        gifts.add(new Gift("3", "2", "VIP专属礼包", "坐骑x1，钻石x200", now + 30 * day, 2));
        games.add(new Game("31", "星辰传说", "角色扮演", Arrays.asList("热门", "3D"), "S108区", now + 3600));
        games.add(new Game("32", "三国霸业", "策略", Arrays.asList("国战"), "S56区", now + day));
        games.add(new Game("33", "仙侠奇缘", "仙侠", Arrays.asList("新游", "修仙"), null, 0));
        for (int i = 12; i >= 1; i--) expenses.add(new Record(now - (12 - i) * day, money(6 * i), 1, "游戏充值-钻石x" + 60 * i));
        for (int i = 12; i >= 1; i--) incomes.add(new Record(now - (12 - i) * day, money(10 * i), i % 4 == 0 ? 2 : 1, i % 4 == 0 ? "活动赠送" : "平台币充值"));
        notice = new Notice("1", "开服公告", 1, "notice/1", now);
        Order old = new Order("ZC0000000001", "balance", "2", 10, 10, 10, 0, "0", now - day);
        old.paid = true;
        orders.put(old.orderNo, old);
        server.setDispatcher(dispatcher = new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                synchronized (SdkServer.this) {
                    try {
                        return handle(request);
                    } catch (ApiError e) {
                        return json(e.code, m("error", e.getMessage()));
                    } catch (RuntimeException e) {
                        return json(500, m("error", String.valueOf(e)));
                    }
                }
            }
        });
    }

    /** Binds 127.0.0.1 on the port (0: a free one) and returns the base URL, ending in "/". */
    public String start(int port) {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (this) {
            base = "http://127.0.0.1:" + server.getPort() + "/";
            return base;
        }
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MockWebServer getMockWebServer() { return server; }

    public synchronized String baseUrl() { return base; }

    public synchronized String lastSmsCode(String mobile) { return smsCodes.get(mobile); }

    /** Marks an order paid (at once when the balance covers it, or on the payment provider's notice); applies its effects once. */
    public synchronized boolean markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || o.paid) return false;
        o.paid = true;
        if ("balance".equals(o.kind)) {
            balance = round(balance + o.amount);
            incomes.add(0, new Record(now(), money(o.amount), 1, "平台币充值"));
            return true;
        }
        balance = round(Math.max(0, balance - o.balanceUsed));
        for (UserCoupon c : userCoupons) if (c.id.equals(o.couponReceiveId)) c.used = true;
        String product = o.form.get("game_product_name");
        expenses.add(0, new Record(now(), money(o.total), 1, "游戏充值-" + (product == null ? "" : product)));
        return true;
    }

    // ---------------------------------------------------------------- request handling

    private MockResponse handle(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath().substring(1);
        Map<String, String> p = new TreeMap<>();
        if ("GET".equals(r.getMethod())) {
            for (String n : url.queryParameterNames()) p.put(n, url.queryParameter(n));
        } else {
            p.putAll(form(r.getBody().clone().readUtf8()));
        }
        MockResponse page = page(path, p);
        if (page != null) return page;
        if (!ROUTES.contains(path)) return json(404, m("error", "not found"));
        checkSign(r, p);
        if (!path.startsWith("auth/")) {
            String auth = r.getHeader("Authorization");
            if (token == null || auth == null || !(auth.equals(token) || auth.equals("Bearer " + token))) {
                throw new ApiError(403, "登录已失效，请重新登录");
            }
            if (accountConflict) throw new ApiError(422, "账号在其他设备登录");
        }
        return json(200, route(path, p));
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "auth/config":
                return m("agreement_url", abs(agreementUrl), "download_url", abs(downloadUrl),
                        "verify_realname_model", verifyRealnameModel, "service_tel", serviceTel,
                        "service_wechat", serviceWechat, "service_qq", serviceQq, "game", gameJson());
            case "auth/send_sms": {
                String mob = nz(p.get("mobile")).trim();
                if (!isMobile(mob)) fail("手机号错误");
                if ("103".equals(p.get("type")) && !mob.equals(mobile)) fail("手机号与绑定的不一致");
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                smsCodes.put(mob, code);
                usedCodes.remove(mob + ":" + code);
                return m("mobile", mob);
            }
            case "user/info": return userInfo();
            case "user/verify_realname": {
                String name = nz(p.get("realname")).trim(), id = nz(p.get("idcard")).trim().toUpperCase(Locale.US);
                if (name.isEmpty()) fail("真实姓名不能为空");
                if (id.isEmpty()) fail("身份证号不能为空");
                if (!id.matches("\\d{17}[\\dX]|\\d{15}")) fail("身份证号格式错误");
                realname = name;
                idcard = id;
                verified = 1;
                return m("is_verify_realname", verified);
            }
            case "user/create_account": {
                String name = nz(p.get("name")).trim();
                if (name.isEmpty()) fail("请输入小号名称");
                if (accounts.size() >= MAX_SUB_ACCOUNTS) fail("小号数量已达上限");
                accounts.add(new SubAccountRec(String.valueOf(20000 + ++seq), name));
                return accountsJson();
            }
            case "user/modify_account": {
                SubAccountRec a = account(p.get("account_id"));
                String name = nz(p.get("name")).trim();
                if (name.isEmpty()) fail("名称不能为空");
                a.name = name;
                return m("id", a.id, "name", a.name);
            }
            case "user/account_login":
                currentAccountId = account(p.get("account_id")).id;
                return m("account_id", currentAccountId);
            case "user/chpwd": {
                if (!password.equals(p.get("oldpwd"))) fail("原密码错误");
                String np = nz(p.get("passwd"));
                if (np.length() < 6 || np.length() > 20) fail("新密码长度需为6-20位");
                if (!np.equals(p.get("repasswd"))) fail("两次输入的密码不一致");
                password = np;
                return m("id", userId);
            }
            case "user/bind_mobile": {
                String mob = nz(p.get("mobile")).trim();
                if (!isMobile(mob)) fail("手机号错误");
                useCode(mob, p.get("code"));
                mobile = mob;
                return m("mobile", mobile);
            }
            case "user/pre_change_mobile": {
                if (mobile == null || !mobile.equals(nz(p.get("mobile")).trim())) fail("手机号与绑定的不一致");
                useCode(mobile, p.get("code"));
                changeMobileToken = "cm-" + UUID.randomUUID();
                return m("token", changeMobileToken);
            }
            case "user/change_mobile": {
                if (changeMobileToken == null || !changeMobileToken.equals(p.get("token"))) fail("请先验证原手机号");
                String mob = nz(p.get("mobile")).trim();
                if (!isMobile(mob)) fail("手机号错误");
                if (mob.equals(mobile)) fail("新手机号不能与原手机号相同");
                useCode(mob, p.get("code"));
                mobile = mob;
                changeMobileToken = null;
                return m("mobile", mobile);
            }
            case "user/msg":
                return page(messages, p, x -> m("id", x.id, "title", x.title, "type", x.type,
                        "addtime", String.valueOf(x.addtime), "is_read", x.isRead, "url", abs(x.url)));
            case "user/expense": return page(expenses, p, x -> recordJson(x, "expense_type"));
            case "user/income": return page(incomes, p, x -> recordJson(x, "income_type"));
            case "game/activity":
                return page(activities, p, x -> m("id", x.id, "title", x.title, "type", x.type,
                        "type_info", activeType(x.type), "game_ids", gameId, "start_time", String.valueOf(x.startTime),
                        "addtime", String.valueOf(x.startTime), "url", abs(x.url)));
            case "game/signout":
                playedSeconds += num(p.get("duration"), 0);
                token = null;
                return m("duration", playedSeconds);
            case "game/notice":
                return notice == null ? m() : m("id", notice.id, "title", notice.title, "type", notice.type,
                        "url", abs(notice.url), "addtime", String.valueOf(notice.addtime));
            case "game/recommend": {
                List<Object> out = new ArrayList<>();
                for (Game g : games) {
                    List<Object> cates = new ArrayList<>();
                    for (int i = 0; i < g.cates.size(); i++) cates.add(m("id", String.valueOf(i + 1), "name", g.cates.get(i)));
                    out.add(m("id", g.id, "name", g.name, "icon", abs("avatar.png"), "type", g.type, "game_type", 1,
                            "title", g.name + "·" + g.type, "cates", cates, "tags", g.tags, "today_server",
                            g.serverName == null ? null : m("name", g.serverName, "start_time", String.valueOf(g.serverStart))));
                }
                return out;
            }
            case "game/coupons": {
                List<Object> out = new ArrayList<>();
                for (Coupon c : coupons) out.add(couponJson(c, c.id, received(c) ? 1 : 0));
                return out;
            }
            case "game/gifts_v1": {
                List<Object> out = new ArrayList<>();
                for (GiftType t : giftTypes) {
                    for (Gift g : gifts) {
                        if (!g.typeId.equals(t.id)) continue;
                        out.add(m("id", g.id, "name", g.name, "des", g.des, "end_time", String.valueOf(g.endTime),
                                "total", g.codes.size(), "receive_count", g.given, "received", g.myCode == null ? 0 : 1,
                                "gift_type", m("id", t.id, "name", t.name, "sort", t.sort, "enable_app", 1),
                                "gift_code", g.myCode == null ? null : giftCodeJson(g)));
                    }
                }
                return out;
            }
            case "game/gift_receive": {
                Gift g = null;
                for (Gift x : gifts) if (x.id.equals(p.get("gift_id"))) g = x;
                if (g == null) fail("礼包不存在");
                if (g.myCode != null) fail("已领取过该礼包");
                if (g.given >= g.codes.size()) fail("礼包已领完");
                g.myCodeId = String.valueOf(++seq);
                g.myCode = g.codes.get(g.given++);
                return giftCodeJson(g);
            }
            case "game/recharge": return gameOrder(p);
            case "user/recharge_balance": {
                String type = p.get("pay_type");
                if (!"1".equals(type) && !"2".equals(type)) fail("支付方式错误");
                double amount = dbl(p.get("amount"));
                if (!(amount > 0 && amount <= 100000)) fail("充值金额错误");
                amount = round(amount);
                Order o = new Order(newOrderNo(), "balance", type, amount, amount, amount, 0, "0", now());
                orders.put(o.orderNo, o);
                return m("need_pay", 1, "order_no", o.orderNo, "signature", signature(o, "平台币充值"));
            }
            case "user/trade_query": {
                Order o = orders.get(p.get("order_no"));
                if (o == null) fail("订单不存在");
                if (!o.paid) fail("订单未支付");
                return m("order_no", o.orderNo, "status", 1);
            }
            default: throw new ApiError(404, "not found");
        }
    }

    /** The order form of the game checkout: (amount - coupon) × discount, balance pays total - online_pay. */
    private Object gameOrder(Map<String, String> p) {
        SubAccountRec account = account(p.get("account_id"));
        String type = p.get("pay_type");
        if (!"1".equals(type) && !"2".equals(type)) fail("支付方式错误");
        double amount = dbl(p.get("amount"));
        if (!(amount > 0)) fail("订单金额错误");
        String receiveId = nz(p.get("coupon_receive_id"));
        double couponValue = 0;
        if (!receiveId.isEmpty() && !"0".equals(receiveId)) {
            UserCoupon u = null;
            for (UserCoupon x : userCoupons) if (x.id.equals(receiveId) && !x.used) u = x;
            if (u == null) fail("优惠券不可用");
            if (lockDeduction == 1) fail("当前不可使用抵扣");
            if (dbl(u.coupon.condition) > amount) fail("未满足优惠券使用条件");
            if (u.coupon.endTime < now()) fail("优惠券已过期");
            couponValue = dbl(u.coupon.value);
        } else {
            receiveId = "0";
        }
        double total = Math.max(0, amount - couponValue);
        if (discount > 0) total = total * discount / 100;
        total = round(total);
        double online = dbl(p.get("online_pay"));
        if (Double.isNaN(online) || online < 0 || online > total + 0.011) fail("支付金额错误");
        double fromBalance = round(Math.max(0, total - online));
        if (fromBalance > 0.005 && lockDeduction == 1) fail("当前不可使用余额抵扣");
        if (fromBalance > balance + 0.005) fail("余额不足");
        Order o = new Order(newOrderNo(), "game", type, amount, total, round(online), fromBalance, receiveId, now());
        o.form.putAll(p);
        o.form.put("account_id", account.id);
        orders.put(o.orderNo, o);
        if (online < 0.005) {
            markPaid(o.orderNo);
            return m("need_pay", 0, "order_no", o.orderNo, "signature", "");
        }
        return m("need_pay", 1, "order_no", o.orderNo, "signature", signature(o, nz(p.get("game_product_name"))));
    }

    /** WeChat: JSON whose mweb_url is this server's pay page. Alipay: an order string. */
    private String signature(Order o, String subject) {
        if ("2".equals(o.payType)) return gson.toJson(m("mweb_url", abs("pay/wx?order_no=" + o.orderNo)));
        String s = "app_id=" + gameId + "&out_trade_no=" + o.orderNo + "&total_amount=" + money(o.onlinePay)
                + "&subject=" + enc(subject);
        return s + "&sign_type=MD5&sign=" + md5(s + gameKey);
    }

    /** HTML pages (and the avatar) the plug-in opens by URL; these need no signature. */
    private MockResponse page(String path, Map<String, String> p) {
        String title, body;
        if (path.equals("avatar.png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
        } else if (path.startsWith("msg/")) {
            Message msg = null;
            for (Message x : messages) if (path.equals(x.url)) msg = x;
            if (msg == null) return null;
            msg.isRead = 1;
            title = msg.title;
            body = msg.title + "：感谢您的支持。";
        } else if (path.startsWith("activity/")) {
            Active a = null;
            for (Active x : activities) if (path.equals(x.url)) a = x;
            if (a == null) return null;
            title = a.title;
            body = a.title + "，详情请留意游戏内公告。";
        } else if (notice != null && path.equals(notice.url)) {
            title = notice.title;
            body = notice.title;
        } else if (path.equals("pay/wx")) {
            Order o = orders.get(p.get("order_no"));
            if (o == null) return null;
            title = "收银台";
            body = "订单 " + o.orderNo + " 应付 ¥" + money(o.onlinePay) + (o.paid ? " 已支付" : " 待支付");
        } else if (path.equals(agreementUrl)) {
            title = "用户协议";
            body = gameName + "用户协议与隐私政策";
        } else if (path.equals(downloadUrl.split("\\?")[0]) || path.equals(nz(inviteUrl).split("\\?")[0])) {
            title = gameName;
            body = "下载" + gameName + (p.containsKey("uid") ? "，邀请人 " + p.get("uid") : "");
        } else {
            return null;
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                        + "</h3><p>" + body + "</p></body></html>");
    }

    private void checkSign(RecordedRequest r, Map<String, String> p) {
        String appid = r.getHeader("APPID"), nonce = r.getHeader("NONCE"), ts = r.getHeader("TIMESTAMP"), sign = r.getHeader("SIGN");
        if (appid == null || nonce == null || ts == null || sign == null || !appid.equals(gameId)) throw new ApiError(400, "签名错误");
        TreeMap<String, String> all = new TreeMap<>(p);
        all.put("APPID", appid);
        all.put("NONCE", nonce);
        all.put("TIMESTAMP", ts);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        if (!md5(sb + gameKey).equalsIgnoreCase(sign)) throw new ApiError(400, "签名错误");
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> userInfo() {
        int unread = 0, couponsLeft = 0, giftsLeft = 0;
        for (Message x : messages) if (x.isRead == 0) unread++;
        for (Coupon c : coupons) if (!received(c) && c.endTime >= now()) couponsLeft++;
        for (Gift g : gifts) if (g.myCode == null && g.given < g.codes.size()) giftsLeft++;
        List<Object> mine = new ArrayList<>();
        for (UserCoupon u : userCoupons) if (!u.used) mine.add(couponJson(u.coupon, u.id, 1));
        return m("id", userId, "username", username, "nickname", nickname, "mobile", mobile, "avatar", abs(avatar),
                "balance", money(balance), "realname", realname, "idcard", idcard, "invite_url", abs(inviteUrl),
                "is_verify_realname", verified, "is_lock_user_payment_deduction", lockDeduction, "unread_msg", unread,
                "unreceived_coupon_count", couponsLeft, "unreceived_gift_count", giftsLeft, "game", gameJson(),
                "accounts", accountsJson(), "coupons", mine);
    }

    private Object gameJson() { return m("id", gameId, "name", gameName, "discount", discount, "rebate_type", rebateType); }

    private List<Object> accountsJson() {
        List<Object> out = new ArrayList<>();
        for (SubAccountRec a : accounts) out.add(m("id", a.id, "name", a.name));
        return out;
    }

    private Object couponJson(Coupon c, String id, int received) {
        return m("id", id, "coupon_id", c.id, "value", c.value, "condition", c.condition, "des", c.des,
                "received", received, "start_time", String.valueOf(c.startTime), "end_time", String.valueOf(c.endTime));
    }

    private Object giftCodeJson(Gift g) { return m("id", g.myCodeId, "gift_id", g.id, "code", g.myCode, "used", 0); }

    private Object recordJson(Record x, String typeKey) {
        return m("addtime", String.valueOf(x.addtime), "amount", x.amount, typeKey, x.type, "remarks", x.remarks);
    }

    private static Object activeType(String type) {
        return "2".equals(type) ? m("id", "2", "name", "公告", "color", "#3f8cff", "addtime", "")
                : m("id", "1", "name", "活动", "color", "#ff5d5d", "addtime", "");
    }

    private <T> List<Object> page(List<T> all, Map<String, String> p, Function<T, Object> f) {
        int off = (int) Math.max(0, num(p.get("offset"), 0)), lim = (int) Math.min(100, Math.max(0, num(p.get("limit"), 10)));
        List<Object> out = new ArrayList<>();
        for (int i = off; i < all.size() && i < off + lim; i++) out.add(f.apply(all.get(i)));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private SubAccountRec account(String id) {
        for (SubAccountRec a : accounts) if (a.id.equals(id)) return a;
        throw new ApiError(400, "小号不存在");
    }

    private boolean received(Coupon c) {
        for (UserCoupon u : userCoupons) if (u.coupon == c) return true;
        return false;
    }

    private void useCode(String mob, String code) {
        String sent = smsCodes.get(mob);
        if (sent == null || !sent.equals(code) || !usedCodes.add(mob + ":" + sent)) fail("验证码错误");
    }

    private String newOrderNo() { return "ZC" + System.currentTimeMillis() + (++seq); }

    private String abs(String u) { return u == null || u.startsWith("http") ? u : base + u; }

    private MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isMobile(String s) { return s.matches("1\\d{10}"); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static long num(String s, long def) {
        try { return Long.parseLong(nz(s).trim()); } catch (NumberFormatException e) { return def; }
    }

    private static double dbl(String s) {
        try { return Double.parseDouble(nz(s).trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static double round(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_EVEN).doubleValue(); }

    private static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static void fail(String msg) { throw new ApiError(400, msg); }

    private static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    // ---------------------------------------------------------------- state records (times in seconds)

    public static class SubAccountRec {
        public String id, name;
        public SubAccountRec(String id, String name) { this.id = id; this.name = name; }
    }

    public static class Message {
        public int id, type, isRead;
        public String title, url;
        public long addtime;
        public Message(int id, String title, int type, long addtime, int isRead) {
            this.id = id; this.title = title; this.type = type; this.addtime = addtime; this.isRead = isRead; this.url = "msg/" + id;
        }
    }

    public static class Active {
        public String id, title, type, url;
        public long startTime;
        public Active(String id, String title, String type, long startTime) {
            this.id = id; this.title = title; this.type = type; this.startTime = startTime; this.url = "activity/" + id;
        }
    }

    public static class Coupon {
        public String id, value, condition, des;
        public long startTime, endTime;
        public Coupon(String id, String value, String condition, String des, long startTime, long endTime) {
            this.id = id; this.value = value; this.condition = condition; this.des = des; this.startTime = startTime; this.endTime = endTime;
        }
    }

    /** A coupon the user received; id is the receive id the checkout sends as coupon_receive_id. */
    public static class UserCoupon {
        public String id;
        public Coupon coupon;
        public boolean used;
        public UserCoupon(String id, Coupon coupon) { this.id = id; this.coupon = coupon; }
    }

    public static class GiftType {
        public String id, name, sort;
        public GiftType(String id, String name, String sort) { this.id = id; this.name = name; this.sort = sort; }
    }

    /** codes is the pool; given counts the codes handed out; myCode is the user's claimed code. */
    public static class Gift {
        public String id, typeId, name, des, myCode, myCodeId;
        public long endTime;
        public final List<String> codes = new ArrayList<>();
        public int given;
        public Gift(String id, String typeId, String name, String des, long endTime, int count) {
            this.id = id; this.typeId = typeId; this.name = name; this.des = des; this.endTime = endTime;
            for (int i = 1; i <= count; i++) codes.add("GIFT" + id + "-" + (1000 + i * 37));
        }
    }

    /** A recommended game; serverName null means no server opens today. */
    public static class Game {
        public String id, name, type, serverName;
        public List<String> tags, cates;
        public long serverStart;
        public Game(String id, String name, String type, List<String> tags, String serverName, long serverStart) {
            this.id = id; this.name = name; this.type = type; this.tags = tags; this.cates = Arrays.asList(type);
            this.serverName = serverName; this.serverStart = serverStart;
        }
    }

    public static class Record {
        public long addtime;
        public String amount, remarks;
        public int type;
        public Record(long addtime, String amount, int type, String remarks) {
            this.addtime = addtime; this.amount = amount; this.type = type; this.remarks = remarks;
        }
    }

    public static class Notice {
        public String id, title, url;
        public int type;
        public long addtime;
        public Notice(String id, String title, int type, String url, long addtime) {
            this.id = id; this.title = title; this.type = type; this.url = url; this.addtime = addtime;
        }
    }

    /** kind "game" (game/recharge) or "balance" (user/recharge_balance); payType "1" Alipay, "2" WeChat. */
    public static class Order {
        public String orderNo, kind, payType, couponReceiveId;
        public double amount, total, onlinePay, balanceUsed;
        public boolean paid;
        public long created;
        public final Map<String, String> form = new TreeMap<>();
        public Order(String orderNo, String kind, String payType, double amount, double total, double onlinePay,
                     double balanceUsed, String couponReceiveId, long created) {
            this.orderNo = orderNo; this.kind = kind; this.payType = payType; this.amount = amount; this.total = total;
            this.onlinePay = onlinePay; this.balanceUsed = balanceUsed; this.couponReceiveId = couponReceiveId; this.created = created;
        }
    }
}
