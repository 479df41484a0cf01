/* Stand-in for the shop's back end: its state (users, products and their periods, buys and lucky codes, draws,
   wins, shares, addresses, recharges, commission) seeded from shop-data.json, and the answer to each app request
   in the JSON shape the app parses. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Shop {
    static final int ROWS = 10, MAX_ADDRESSES = 10, SIGN_SCORE = 10, INVITE_SCORE = 50, SCORE_PER_YUAN = 100;
    static final double COMMISSION_RATE = 0.05;
    static final String UPLOADS = "http://shop.example/statics/uploads/";
    static final String[] ADDRESS = {"sheng", "shi", "xian", "jiedao", "youbian", "shouhuoren", "mobile", "zhifubao", "zhifubaoname", "qq"};

    static class User {
        String uid, username = "", mobile = "", email = "", img = "photo/member.jpg", password, inviter, social;
        double money, commission, withdrawn;
        int score, signDays;
        transient LocalDate lastSign;
        long reg;
        List<Map<String, String>> addresses = new ArrayList<>();
        List<Map<String, Object>> commissions = new ArrayList<>();
    }

    static class Product {
        String sid, title, cateid, thumb, pos, zhigou, content;
        double money, yunjiage;
        List<String> picarr;
        List<List<String>> buys;
        transient int renqi;
        transient Period current;
    }

    static class Period {
        long id, created, soldAt, end, code, sum;
        Product p;
        int qishu, total;
        List<Long> pool = new ArrayList<>();
        List<Buy> buys = new ArrayList<>();
        Buy win;
        Map<String, String> addr = new LinkedHashMap<>();
        String status = "待确认地址", company = "", companyCode = "";
        boolean shared;
    }

    static class Buy {
        User u;
        Period per;
        int num;
        long time;
        String ip;
        List<Long> codes = new ArrayList<>();
    }

    static class Share {
        long id, time;
        Period per;
        String title, content;
        List<String> photos = new ArrayList<>();
        List<Object[]> comments = new ArrayList<>(); // {User, text, time}
    }

    static class Recharge {
        User u;
        String code, type, status;
        double money;
        long time;
    }

    final Gson gson = new Gson();
    final JsonObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Product> products = new ArrayList<>();
    final Map<Long, Period> periods = new LinkedHashMap<>();
    final List<Buy> buys = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    long drawDelay = 3 * 60 * 1000, nextPeriod = 1001, seq = 1;
    String version = "", updateLog = "";
    boolean force;

    Shop(JsonObject data) {
        this.data = data;
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            u.reg = now - 7 * 86400000L;
            users.put(u.uid, u);
        }
        // Seeded buys go through the same path as paid carts: codes, sell-outs, next periods, commission.
        for (JsonElement e : data.getAsJsonArray("products")) {
            Product p = gson.fromJson(e, Product.class);
            products.add(p);
            open(p, 1, now - 7 * 86400000L);
            for (List<String> b : p.buys) {
                buy(users.get(b.get(0)), p.current, Integer.parseInt(b.get(1)), now - Long.parseLong(b.get(2)) * 1000, "");
            }
        }
        tick();
        for (JsonElement e : data.getAsJsonArray("shares")) {
            JsonObject o = e.getAsJsonObject();
            Period per = periods.values().stream().filter(x -> x.p.sid.equals(o.get("sid").getAsString())
                    && x.qishu == o.get("qishu").getAsInt()).findFirst().get();
            deliver(per);
            Share s = share(per, o.get("title").getAsString(), o.get("content").getAsString(), now - o.get("ago").getAsLong() * 1000);
            o.getAsJsonArray("photos").forEach(x -> s.photos.add(x.getAsString()));
            for (JsonElement c : o.getAsJsonArray("comments")) {
                s.comments.add(new Object[]{users.get(c.getAsJsonArray().get(0).getAsString()),
                        c.getAsJsonArray().get(1).getAsString(), now - c.getAsJsonArray().get(2).getAsLong() * 1000});
            }
        }
    }

    // ---- the draw

    void open(Product pr, int qishu, long time) {
        Period p = new Period();
        p.id = nextPeriod++;
        p.p = pr;
        p.qishu = qishu;
        p.created = time;
        p.total = (int) Math.round(pr.money / pr.yunjiage);
        for (long i = 1; i <= p.total; i++) p.pool.add(10000000 + i);
        Collections.shuffle(p.pool, new Random(p.id));
        pr.current = p;
        periods.put(p.id, p);
    }

    /** Issues n lucky codes; a sold-out period counts down to its draw and the product's next period opens. */
    void buy(User u, Period p, int n, long time, String ip) {
        Buy b = new Buy();
        b.u = u;
        b.per = p;
        b.num = n;
        b.time = time;
        b.ip = ip;
        for (int i = 0; i < n; i++) b.codes.add(p.pool.remove(p.pool.size() - 1));
        p.buys.add(b);
        buys.add(b);
        p.p.renqi += n;
        User inviter = users.get(u.inviter);
        if (inviter != null) {
            double c = n * p.p.yunjiage * COMMISSION_RATE;
            inviter.commission += c;
            inviter.commissions.add(m("username", name(u), "mobile", mask(u.mobile), "money", f2(c), "time", "" + time / 1000));
        }
        if (p.pool.isEmpty()) {
            p.soldAt = time;
            p.end = time + drawDelay;
            open(p.p, p.qishu + 1, time);
        }
    }

    /** Draws every period whose countdown has run out. */
    void tick() {
        long now = System.currentTimeMillis();
        for (Period p : periods.values()) {
            if (p.end > 0 && p.win == null && p.end <= now) {
                p.sum = lastBuys(p).stream().mapToLong(b -> Long.parseLong(format("HHmmssSSS", b.time))).sum();
                p.code = 10000001 + p.sum % p.total;
                p.win = p.buys.stream().filter(b -> b.codes.contains(p.code)).findFirst().get();
            }
        }
    }

    /** The last 50 buys of the whole shop up to the period's sell-out: the draw's input. */
    List<Buy> lastBuys(Period p) {
        return buys.stream().filter(b -> b.time <= p.soldAt).sorted((a, b) -> Long.compare(b.time, a.time))
                .limit(50).collect(Collectors.toList());
    }

    void deliver(Period p) {
        p.status = "已完成";
        p.company = "顺丰速运";
        p.companyCode = "SF" + (100000000L + p.id * 7919);
    }

    Share share(Period p, String title, String content, long time) {
        Share s = new Share();
        s.id = seq++;
        s.per = p;
        s.title = title;
        s.content = content;
        s.time = time;
        shares.add(0, s);
        p.shared = true;
        return s;
    }

    // ---- answers; name is the route's last part before its path arguments a, q the query and form fields

    Object call(String name, List<String> a, Map<String, String> q, String ip) {
        User u = users.get(q.get("uid"));
        switch (name) {
            case "slides": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("slides")) {
                    Product pr = product(e.getAsJsonObject().get("sid").getAsString());
                    l.add(m("src", UPLOADS + e.getAsJsonObject().get("img").getAsString(), "shop_id", "" + pr.current.id, "title", pr.title));
                }
                return m("listItems", l);
            }
            case "getDataserver": return detail(period(a.get(0)), a.size() > 1 ? a.get(1) : "");
            case "getcategory": return data.get("categories");
            case "glistajax":
                return goods(open().filter(p -> "0".equals(a.get(0)) || p.p.cateid.equals(a.get(0))), Integer.parseInt(a.get(1)), Integer.parseInt(a.get(2)));
            case "tag": return goods(open().filter(p -> p.p.title.contains(q.get("search"))), 10, num(q.get("p")));
            case "youlike": return open().sorted((x, y) -> y.p.renqi - x.p.renqi).limit(8).map(this::item).collect(Collectors.toList());
            case "lottery_shop_json_4_app": {
                long now = System.currentTimeMillis();
                List<Object> l = new ArrayList<>();
                for (Period p : periods.values()) {
                    if (p.end > 0 && p.win == null) {
                        Map<String, Object> m = item(p);
                        m.put("times", (p.end - now + 999) / 1000);
                        l.add(m);
                    }
                }
                return l.isEmpty() ? m("error", "-1") : l;
            }
            case "getLotteryList": return m("listItems", page(drawn(p -> true), num(a.get(2)) - 1, Integer.parseInt(a.get(1))));
            case "wanqijiexiao": {
                Product pr = period(q.get("shopid")).p;
                return m("listItems", page(drawn(p -> p.p == pr), num(q.get("p")) - 1, ROWS));
            }
            case "buyrecords": {
                List<Object> l = new ArrayList<>();
                for (Buy b : period(q.get("shopid")).buys) {
                    l.add(0, m("uid", b.u.uid, "username", name(b.u), "uphoto", b.u.img, "ip", b.ip, "gonumber", "" + b.num, "time", time(b.time)));
                }
                return m("list", page(l, num(q.get("p")), ROWS));
            }
            // ---- account
            case "checkname": return m("state", byMobile(a.get(0)) == null ? 0 : 1);
            case "userMobileregsn": {
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(a.get(0), code);
                System.out.println("SMS code for " + a.get(0) + ": " + code);
                return m("code", 0);
            }
            case "userMobilesn": {
                if (byMobile(a.get(0)) != null) return m("state", 2);
                Object wrong = checkSms(a.get(0), a.get(2));
                if (wrong != null) return wrong;
                User n = newUser();
                n.mobile = a.get(0);
                n.password = base64(a.get(1));
                User inviter = users.get(a.size() > 3 ? a.get(3) : "");
                if (inviter != null) {
                    n.inviter = inviter.uid;
                    inviter.score += INVITE_SCORE;
                }
                return m("state", 0);
            }
            case "userlogin": {
                User x = byMobile(a.get(0));
                if (x == null) return m("state", 1, "num", -2);
                if (x.password == null || !x.password.equals(base64(a.get(1)))) return m("state", 1, "num", -1);
                return login(x);
            }
            case "userlogin4app": return social("weixin", q);
            case "qqloginAPP": return social("qq", q);
            case "weibologinAPP": return social("weibo", q);
            case "resetpwd": {
                User x = byMobile(a.get(0));
                if (x == null) return m("code", 2);
                Object wrong = checkSms(a.get(0), a.get(2));
                if (wrong != null) return wrong;
                x.password = base64(a.get(1));
                return m("code", 0);
            }
            case "userpassword": {
                String old = base64(q.get("password")), p1 = base64(q.get("userpassword"));
                if (u.password != null && !u.password.equals(old) || !p1.equals(base64(q.get("userpassword2")))) return m("state", 1);
                u.password = p1;
                return m("state", 0);
            }
            case "mobilecheck": {
                User other = byMobile(q.get("mobile"));
                if (other != null && other != u || checkSms(q.get("mobile"), q.get("checkcode")) != null) return m("state", 1);
                u.mobile = q.get("mobile");
                return m("state", 0, "password", u.password == null ? 0 : 1, "userInfo", info(u), "cookie", new ArrayList<>());
            }
            case "information": return m("state", 0, "userInfo", info(u));
            case "usermodify": {
                if (q.get("username").isEmpty()) return m("state", 1);
                u.username = q.get("username");
                return m("state", 0);
            }
            case "photochange": {
                u.img = upload("photo/" + u.uid + "_", q.get("img"));
                return m("state", u.img);
            }
            case "sign_today": {
                LocalDate today = LocalDate.now();
                if (today.equals(u.lastSign)) return m("msg", "今天已经签到过了");
                u.signDays = today.minusDays(1).equals(u.lastSign) ? u.signDays + 1 : 1;
                u.lastSign = today;
                u.score += SIGN_SCORE;
                return m("msg", "签到成功,获得" + SIGN_SCORE + "积分");
            }
            case "sign_total": {
                LocalDate today = LocalDate.now();
                boolean going = today.equals(u.lastSign) || today.minusDays(1).equals(u.lastSign);
                return m("total", going ? u.signDays : 0, "code", today.equals(u.lastSign) ? "1" : "0");
            }
            // ---- addresses; the default one is marked "N"
            case "addresslist": return m("addresslist", u.addresses, "count", MAX_ADDRESSES);
            case "useraddress": {
                if (u.addresses.size() >= MAX_ADDRESSES) return m("state", 1);
                Map<String, String> ad = new LinkedHashMap<>();
                ad.put("id", "" + seq++);
                ad.put("defaultX", u.addresses.isEmpty() ? "N" : "Y");
                copyAddress(q, ad);
                u.addresses.add(ad);
                return m("state", 0);
            }
            case "updateddress": copyAddress(q, address(u, q.get("id"))); return m("state", 0);
            case "morenaddress": {
                Map<String, String> ad = address(u, q.get("id"));
                u.addresses.forEach(x -> x.put("defaultX", "Y"));
                ad.put("defaultX", "N");
                return m("state", 0);
            }
            case "deladdress": {
                Map<String, String> ad = address(u, q.get("id"));
                u.addresses.remove(ad);
                if ("N".equals(ad.get("defaultX")) && !u.addresses.isEmpty()) u.addresses.get(0).put("defaultX", "N");
                return m("state", 0);
            }
            // ---- money
            case "addmoneyforApp": {
                Recharge r = recharge(u, Double.parseDouble(q.get("money")), "微信支付");
                return wxOrder(r);
            }
            case "addmoney4alipay_app": {
                Recharge r = recharge(u, Double.parseDouble(q.get("money")), "支付宝");
                return m("money", r.money, "out_trade_no", r.code);
            }
            case "userbalance": {
                List<Object> l = recharges.stream().filter(r -> r.u == u).map(r -> m("code", r.code, "money", f2(r.money),
                        "pay_type", r.type, "status", r.status, "time", "" + r.time)).collect(Collectors.toList());
                Collections.reverse(l);
                return m("list", page(l, num(q.get("p")), ROWS));
            }
            case "paysubmitforApp": return pay(u, q, ip);
            case "yongjin_detail": {
                List<Object> l = u.commissions.stream().sorted((x, y) -> Long.compare(Long.parseLong((String) y.get("time")),
                        Long.parseLong((String) x.get("time")))).collect(Collectors.toList());
                return m("hongdongyongjin", f2(u.commission - u.withdrawn), "dongjieyongjin", f2(u.withdrawn), "list", page(l, num(q.get("p")) - 1, ROWS));
            }
            case "yongjinchangemoney": {
                double v = Double.parseDouble(q.get("money"));
                if (v <= 0 || v > u.commission - u.withdrawn + 0.001) return m("state", 1, "msg", "可提现佣金不足");
                u.withdrawn += v;
                u.money += v;
                recharge(u, v, "佣金转入").status = "已付款";
                return m("state", 0, "msg", "提现成功,已转入余额");
            }
            case "yaoqinglist": {
                List<Object> l = users.values().stream().filter(x -> u.uid.equals(x.inviter))
                        .map(x -> m("username", name(x), "time", "" + x.reg / 1000)).collect(Collectors.toList());
                return m("list", page(l, num(q.get("p")) - 1, ROWS));
            }
            // ---- records and wins
            case "userbuylist": return records(u, q, p -> true);
            case "userbuylistNo": return records(u, q, p -> p.end == 0);
            case "userbuylistgoing": return records(u, q, p -> p.end > 0 && p.win == null);
            case "userbuylistYes": return records(u, q, p -> p.win != null);
            case "orderlist": {
                List<Object> l = periods.values().stream().filter(p -> p.win != null && p.win.u == u)
                        .sorted((x, y) -> Long.compare(y.end, x.end)).map(this::win).collect(Collectors.toList());
                return page(l, num(q.get("p")) - 1, ROWS);
            }
            case "confirmaddress": {
                Period p = period(q.get("id"));
                if (p.win == null || !"待确认地址".equals(p.status)) return m("state", 1);
                for (String k : ADDRESS) p.addr.put(k, q.getOrDefault(k, ""));
                p.status = "待发货";
                return m("state", 0);
            }
            // ---- shares
            case "shaidan": {
                Product pr = q.containsKey("shopid") ? period(q.get("shopid")).p : null;
                return page(shares.stream().filter(s -> pr == null || s.per.p == pr).map(this::share).collect(Collectors.toList()),
                        num(a.isEmpty() || a.get(0).isEmpty() ? q.get("p") : a.get(0)) - 1, ROWS);
            }
            case "myshaidan":
                return page(shares.stream().filter(s -> s.per.win.u == u).map(this::share).collect(Collectors.toList()), num(q.get("p")) - 1, ROWS);
            case "shaidandetail": {
                Share s = shares.stream().filter(x -> q.get("id").equals("" + x.id)).findFirst().orElse(null);
                if (s == null) return m("error", "-1");
                List<Object> replies = new ArrayList<>();
                for (Object[] c : s.comments) {
                    User w = (User) c[0];
                    replies.add(m("username", name(w), "sdhf_img", w.img, "sdhf_content", c[1], "sdhf_time", "" + (long) c[2] / 1000));
                }
                return m("shaidan", share(s), "benqicangyu", "" + count(s.per, s.per.win.u), "huifu", replies);
            }
            case "pinglun": {
                User w = users.get(q.get("sdhf_userid"));
                Share s = shares.stream().filter(x -> q.get("sdhf_id").equals("" + x.id)).findFirst().orElse(null);
                if (s == null || w == null || q.get("sdhf_content").isEmpty()) return m("state", 1);
                s.comments.add(new Object[]{w, q.get("sdhf_content"), System.currentTimeMillis()});
                return m("state", 0);
            }
            case "singleinsert": {
                Period p = period(q.get("shopid"));
                if (p.win == null || p.win.u != u) return m("state", 1);
                if (p.shared) return m("state", 2);
                Share s = share(p, q.get("title"), q.get("content"), System.currentTimeMillis());
                for (JsonElement e : JsonParser.parseString(q.get("img")).getAsJsonArray()) {
                    s.photos.add(upload("share/" + s.id + "_", e.getAsJsonObject().get("image").getAsString()));
                }
                return m("state", 0);
            }
            case "mobile_article_detail": {
                JsonElement art = data.getAsJsonObject("articles").get(q.get("articleid"));
                return art == null ? m("error", "-1") : art;
            }
            case "update":
                return m("versionName", version, "path", "download/shop-" + version + ".apk", "size", apk().length, "update_log", updateLog, "force", force);
            case "calResult": return calResult(period(a.get(0)));
            case "singlelist": {
                StringBuilder b = new StringBuilder();
                for (Share s : shares) {
                    b.append("<p><b>").append(s.title).append("</b> ").append(name(s.per.win.u)).append("<br>").append(s.content).append("</p>");
                }
                return html("晒单分享", b.toString());
            }
            default: return null;
        }
    }

    /** The cart paid from points (100 a yuan), then the balance; a rest goes to an unpaid third-party order. */
    Object pay(User u, Map<String, String> q, String ip) {
        JsonObject goods = JsonParser.parseString(q.get("goods")).getAsJsonObject();
        Map<Period, Integer> cart = new LinkedHashMap<>();
        double total = 0;
        for (String id : goods.keySet()) {
            Period p = periods.get(Long.parseLong(id));
            int n = goods.getAsJsonObject(id).get("num").getAsInt();
            if (p == null || p.end > 0 || n < 1 || n > p.pool.size() || "1".equals(p.p.pos) && (n > 1 || count(p, u) > 0)) {
                return m("state", 1, "msg", "购物车里商品已经卖完或已下架");
            }
            cart.put(p, n);
            total += n * p.p.yunjiage;
        }
        int points = "true".equals(q.get("shop_score")) ? Math.min(num(q.get("shop_score_num")), u.score) : 0;
        points = (int) Math.min(points, Math.round(total * SCORE_PER_YUAN));
        double rest = total - points / (double) SCORE_PER_YUAN;
        double balance = "true".equals(q.get("moneycheckbox")) ? Math.min(u.money, rest) : 0;
        rest -= balance;
        if (rest > 0.001) {
            String account = q.getOrDefault("account", "");
            if (account.isEmpty()) return m("state", 1, "msg", "余额不足");
            Recharge r = recharge(u, rest, "10".equals(account) ? "微信支付" : "支付宝");
            return "10".equals(account) ? wxOrder(r) : m("money", r.money, "out_trade_no", r.code);
        }
        u.score -= points;
        u.money -= balance;
        long now = System.currentTimeMillis();
        cart.forEach((p, n) -> buy(u, p, n, now, ip));
        return m("state", 0);
    }

    Object social(String platform, Map<String, String> q) {
        String openid = q.getOrDefault("wx_openid", "");
        if (openid.isEmpty()) return m("state", 1, "userInfo", m("uid", ""));
        String key = platform + ":" + openid;
        User u = users.values().stream().filter(x -> key.equals(x.social)).findFirst().orElse(null);
        if (u == null) {
            u = newUser();
            u.social = key;
            u.username = q.getOrDefault("nickname", "");
            u.img = q.getOrDefault("go_user_img", u.img);
        }
        return login(u);
    }

    Object records(User u, Map<String, String> q, Predicate<Period> f) {
        List<Object> l = buys.stream().filter(b -> b.u == u && f.test(b.per)).sorted((x, y) -> Long.compare(y.time, x.time))
                .map(b -> b.per).distinct().map(p -> {
                    Map<String, Object> m = item(p);
                    m.put("shopname", p.p.title);
                    m.put("shopqishu", "" + p.qishu);
                    m.put("moneycount", "" + count(p, u));
                    m.put("username", m.getOrDefault("q_user", ""));
                    return m;
                }).collect(Collectors.toList());
        return m("list", page(l, num(q.get("p")) - 1, ROWS));
    }

    /** Goods list page; an empty page is the app's "no data" marker (sum 0: nothing matches at all). */
    Object goods(Stream<Period> s, int condition, int page) {
        Comparator<Period> c;
        switch (condition) {
            case 20: c = (x, y) -> y.p.renqi - x.p.renqi; break;
            case 30: c = (x, y) -> Long.compare(y.created, x.created); break;
            case 40: c = Comparator.comparingInt(x -> x.pool.size()); break;
            case 50: c = Comparator.comparingDouble(x -> x.p.money); break;
            case 60: c = (x, y) -> Double.compare(y.p.money, x.p.money); break;
            default: c = Comparator.comparingLong(x -> x.id);
        }
        List<Period> all = s.sorted(c).collect(Collectors.toList());
        List<Period> l = page(all, page - 1, ROWS);
        if (l.isEmpty()) return Collections.singletonList(m("sum", all.isEmpty() ? 0 : 1, "picarr", false));
        return l.stream().map(this::item).collect(Collectors.toList());
    }

    Object detail(Period p, String uid) {
        if (p == null) return new ArrayList<>();
        Map<String, Object> m = item(p);
        Period next = p.p.current;
        List<String> codes = p.buys.stream().filter(b -> b.u.uid.equals(uid)).flatMap(b -> b.codes.stream())
                .map(String::valueOf).collect(Collectors.toList());
        m.put("nextQishu", next == p ? "" : "" + next.id);
        m.put("nextQishu_qishu", "" + next.qishu);
        m.put("goucode", String.join(",", codes));
        m.put("gonumber", "" + codes.size());
        return Collections.singletonList(m);
    }

    /** A period in the keys of the goods lists, product detail, newest-open and "you may like" beans. */
    Map<String, Object> item(Period p) {
        Product pr = p.p;
        Map<String, Object> m = m("id", "" + p.id, "sid", pr.sid, "title", pr.title, "money", f2(pr.money), "zhigou", pr.zhigou,
                "yunjiage", f2(pr.yunjiage), "zongrenshu", "" + p.total, "canyurenshu", "" + (p.total - p.pool.size()),
                "shenyurenshu", "" + p.pool.size(), "qishu", "" + p.qishu, "thumb", pr.thumb, "pos", pr.pos, "renqi", "" + pr.renqi,
                "time", "" + p.created / 1000, "cateid", pr.cateid, "picarr", pr.picarr,
                "q_end_time", p.end == 0 ? "" : time(p.end), "q_showtime", p.end > 0 && p.win == null ? "Y" : "N");
        if (p.win != null) {
            m.putAll(m("q_user", name(p.win.u), "q_uid", p.win.u.uid, "userphoto", p.win.u.img, "q_user_code", "" + p.code, "q_counttime", "" + p.sum));
        }
        return m;
    }

    Map<String, Object> win(Period p) {
        Map<String, Object> m = m("id", "" + p.id, "shopid", "" + p.id, "shopname", p.p.title, "thumb", p.p.thumb,
                "gonumber", "" + count(p, p.win.u), "huode", "" + p.code, "time", time(p.end), "status", p.status,
                "company", p.company, "company_code", p.companyCode, "shaidan", p.shared ? 1 : 0);
        for (String k : ADDRESS) m.put(k, p.addr.getOrDefault(k, ""));
        return m;
    }

    Map<String, Object> share(Share s) {
        User u = s.per.win.u;
        return m("id", "" + s.per.id, "sd_id", "" + s.id, "uid", u.uid, "username", name(u), "img", u.img, "title", s.per.p.title,
                "sd_title", s.title, "sd_content", s.content, "sd_time", "" + s.time / 1000, "sd_ping", "" + s.comments.size(),
                "sd_photolist", String.join(";", s.photos), "q_user_code", "" + s.per.code, "q_end_time", time(s.per.end));
    }

    Map<String, Object> login(User u) {
        return m("state", 0, "userInfo", info(u), "cookie", m("uid", u.uid, "ushell", md5(u.uid + u.password)));
    }

    Map<String, Object> info(User u) {
        return m("uid", u.uid, "username", u.username, "mobile", u.mobile, "email", u.email, "img", u.img,
                "money", f2(u.money), "score", "" + u.score);
    }

    Recharge recharge(User u, double money, String type) {
        Recharge r = new Recharge();
        r.u = u;
        r.money = money;
        r.type = type;
        r.status = "未付款";
        r.time = System.currentTimeMillis();
        r.code = format("yyyyMMddHHmmss", r.time) + (seq++);
        recharges.add(r);
        return r;
    }

    /** A WeChat prepay order as the app hands it to the payment SDK; the shop has no merchant account here. */
    Object wxOrder(Recharge r) {
        String nonce = md5(r.code + random.nextLong()).substring(0, 16);
        return m("appid", "", "partnerid", "", "prepayid", r.code, "noncestr", nonce, "timestamp", r.time / 1000,
                "sign", md5(r.code + nonce + r.time / 1000));
    }

    Object checkSms(String mobile, String code) {
        String sent = sms.get(mobile);
        if (sent == null) return m("code", 2);
        if (!sent.equals(code)) return m("code", 1);
        sms.remove(mobile);
        return null;
    }

    User newUser() {
        User u = new User();
        u.uid = "" + (users.keySet().stream().mapToLong(Long::parseLong).max().orElse(0) + 1);
        u.reg = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    String upload(String prefix, String base64) {
        String path = prefix + (seq++) + ".jpg";
        uploads.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    Object calResult(Period p) {
        if (p.win == null) return html("计算结果", "<p>第" + p.qishu + "期尚未揭晓</p>");
        StringBuilder b = new StringBuilder("<p>截止该商品最后购买时间的最后50条全站购买记录时间之和：" + p.sum + "</p><p>幸运号码 = "
                + p.sum + " % " + p.total + " + 10000001 = " + p.code + "</p><table>");
        for (Buy x : lastBuys(p)) {
            b.append("<tr><td>").append(format("yyyy-MM-dd HH:mm:ss.SSS", x.time)).append("</td><td>").append(format("HHmmssSSS", x.time))
                    .append("</td><td>").append(name(x.u)).append("</td><td>").append(x.per.p.title).append("</td></tr>");
        }
        return html("计算结果", b + "</table>");
    }

    /** The web pages the app opens, by file name: product pictures, the invite page, or an article ("set-" dropped). */
    Object webPage(String file, Map<String, String> q) {
        String key = file.replace(".html", "").replace("set-", "");
        if (key.equals("detail-pic")) {
            Product pr = period(q.get("id")).p;
            StringBuilder b = new StringBuilder("<p>" + pr.content + "</p>");
            pr.picarr.forEach(x -> b.append("<img src=\"").append(UPLOADS).append(x).append("\" width=\"100%\">"));
            return html(pr.title, b.toString());
        }
        JsonObject art = data.getAsJsonObject("articles").getAsJsonObject(key);
        if (art == null) return null;
        String body = art.get("content").getAsString();
        if (key.equals("invite1")) body = "<p>" + name(users.get(q.get("uid"))) + " 邀请您加入，邀请码：" + q.get("uid") + "</p>" + body;
        return html(art.get("title").getAsString(), body);
    }

    byte[] apk() {
        return ("stand-in package " + version).getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers

    Stream<Period> open() {
        return products.stream().map(p -> p.current);
    }

    List<Object> drawn(Predicate<Period> f) {
        return periods.values().stream().filter(p -> p.win != null && f.test(p)).sorted((x, y) -> Long.compare(y.end, x.end))
                .map(this::item).collect(Collectors.toList());
    }

    Period period(String id) {
        return periods.get(Long.parseLong(id));
    }

    Product product(String sid) {
        return products.stream().filter(p -> p.sid.equals(sid)).findFirst().get();
    }

    User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    Map<String, String> address(User u, String id) {
        return u.addresses.stream().filter(x -> x.get("id").equals(id)).findFirst().get();
    }

    static void copyAddress(Map<String, String> q, Map<String, String> to) {
        for (String k : ADDRESS) if (q.containsKey(k)) to.put(k, q.get(k));
    }

    static int count(Period p, User u) {
        return p.buys.stream().filter(b -> b.u == u).mapToInt(b -> b.num).sum();
    }

    static <T> List<T> page(List<T> l, int index, int rows) {
        int from = Math.max(0, index) * rows;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + rows)));
    }

    static String name(User u) {
        return u.username.isEmpty() ? mask(u.mobile) : u.username;
    }

    static String mask(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Millisecond time as the app reads it: seconds, a dot, milliseconds. */
    static String time(long t) {
        return String.format("%d.%03d", t / 1000, t % 1000);
    }

    static String f2(double v) {
        return String.format("%.2f", v);
    }

    static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static String format(String pattern, long t) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    /** What CryptoUtils sent: UTF-8 text in Base64, URL-safe alphabet. */
    static String base64(String s) {
        return new String(Base64.getUrlDecoder().decode(s.trim().replace('+', '-').replace('/', '_')), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
