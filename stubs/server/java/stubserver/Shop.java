/* Replacement for the shop's back end: its state (users, products and their periods, buys and lucky codes, draws,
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
    /**
     * Page size that page() uses for most list routes.
     */
    static final int ROWS = 10;
    /**
     * Limit checked by useraddress; addresslist also reports it as "count".
     */
    static final int MAX_ADDRESSES = 10;
    /**
     * Points added by each day's first sign_today.
     */
    static final int SIGN_SCORE = 10;
    /**
     * Points added to the inviter when an invited mobile account registers.
     */
    static final int INVITE_SCORE = 50;
    /**
     * Rate pay uses to turn points into yuan: 250 points cover 2.50.
     */
    static final int SCORE_PER_YUAN = 100;
    /**
     * Share of each buy's price credited to the buyer's inviter: 3 codes at 1.00 give 0.15.
     */
    static final double COMMISSION_RATE = 0.05;
    /**
     * Prefix for slide images and product pictures, which the data file gives as relative paths.
     */
    static final String UPLOADS = "http://shop.example/statics/uploads/";
    /**
     * Form fields of an address, copied into saved addresses and a won period's delivery address,
     * and echoed in win beans.
     */
    static final String[] ADDRESS = {"sheng", "shi", "xian", "jiedao", "youbian", "shouhuoren", "mobile", "zhifubao", "zhifubaoname", "qq"};

    /**
     * Gson fills users from the data file; lastSign is transient, so Gson skips it and every
     * seeded user starts with no sign-in.
     */
    static class User {
        String uid;
        String username = "";
        String mobile = "";
        String email = "";
        String photo = "photo/member.jpg";
        String password;
        /**
         * Uid of the user who invited this one; buy looks it up to pay commission.
         */
        String inviter;
        /**
         * "platform:openid" key that social() matches to find a returning sign-in.
         */
        String social;
        double money;
        /**
         * Total commission earned; what can still be moved to the balance is commission minus
         * withdrawn.
         */
        double commission;
        double withdrawn;
        int score;
        int signDays;
        transient LocalDate lastSign;
        long registered;
        /**
         * Each address is a map with "id", "defaultX" and the ADDRESS fields.
         */
        List<Map<String, String>> addresses = new ArrayList<>();
        List<Map<String, Object>> commissions = new ArrayList<>();
    }

    /**
     * buys is read from the data file as [uid, number of codes, seconds ago] triples; renqi and
     * current are built at run time.
     */
    static class Product {
        String sid;
        String title;
        String cateid;
        String thumb;
        String pos;
        String zhigou;
        String content;
        double money;
        double yunjiage;
        List<String> picarr;
        List<List<String>> buys;
        /**
         * Codes sold across all of this product's periods; the "youlike" and condition-20 orders
         * sort on it.
         */
        transient int renqi;
        /**
         * The period now on sale; open() replaces it when the previous one sells out.
         */
        transient Period current;
    }

    /**
     * One round of a product: total codes, the unsold pool, and, once sold out, a countdown end
     * and a drawn code.
     */
    static class Period {
        long id;
        long created;
        long soldAt;
        /**
         * Zero until sell-out, then soldAt plus drawDelay; tick draws once it has passed.
         */
        long end;
        long code;
        /**
         * Draw input: sum of HHmmssSSS times of lastBuys; code is derived from it.
         */
        long sum;
        Product product;
        int qishu;
        int total;
        /**
         * Unsold codes, shuffled; buy takes them from the end.
         */
        List<Long> pool = new ArrayList<>();
        List<Buy> buys = new ArrayList<>();
        Buy win;
        Map<String, String> address = new LinkedHashMap<>();
        /**
         * confirmaddress moves it to "待发货", deliver to "已完成".
         */
        String status = "待确认地址";
        String company = "";
        String companyCode = "";
        /**
         * Set by share(); singleinsert refuses a second share of the same period.
         */
        boolean shared;
    }

    static class Buy {
        User user;
        Period period;
        int number;
        long time;
        String ip;
        /**
         * Codes taken from the period's pool by this buy.
         */
        List<Long> codes = new ArrayList<>();
    }

    static class Share {
        long id;
        long time;
        Period period;
        String title;
        String content;
        List<String> photos = new ArrayList<>();
        List<Object[]> comments = new ArrayList<>(); // {User, text, time}
    }

    static class Recharge {
        User user;
        String code;
        String type;
        /**
         * Starts as "未付款"; only the commission transfer in yongjinchangemoney marks its own record
         * "已付款".
         */
        String status;
        double money;
        long time;
    }

    final Gson gson = new Gson();
    final JsonObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Product> products = new ArrayList<>();
    /**
     * Keyed by period id in creation order, which tick and the countdown list iterate in.
     */
    final Map<Long, Period> periods = new LinkedHashMap<>();
    final List<Buy> buys = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    /**
     * Last code sent to each mobile; checkSms removes it once it matches, so a code works once.
     */
    final Map<String, String> sms = new HashMap<>();
    /**
     * Uploaded pictures, by the relative path returned to the app.
     */
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    /**
     * Three minutes between a period's sell-out and its draw.
     */
    long drawDelay = 3 * 60 * 1000;
    long nextPeriod = 1001;
    /**
     * One counter for share ids, address ids, recharge code suffixes and upload file names, so
     * each gets a distinct number.
     */
    long sequence = 1;
    String version = "";
    String updateLog = "";
    /**
     * Returned by the "update" route together with version and updateLog.
     */
    boolean force;

    /**
     * Order matters: users come first so seeded buys find them and their inviters, tick then draws
     * sold-out periods, and shares come last because they need drawn periods.
     */
    Shop(JsonObject data) {
        this.data = data;
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("users")) {
            User user = gson.fromJson(element, User.class);
            // Every seeded user counts as registered a week ago, which yaoqinglist reports.
            user.registered = now - 7 * 86400000L;
            users.put(user.uid, user);
        }
        // Seeded buys go through the same path as paid carts: codes, sell-outs, next periods, commission.
        for (JsonElement element : data.getAsJsonArray("products")) {
            Product product = gson.fromJson(element, Product.class);
            products.add(product);
            // The first period of each product is dated a week back.
            open(product, 1, now - 7 * 86400000L);
            for (List<String> seeded : product.buys) {
                // product.current is read on each buy, so seeded buys after a sell-out go to the
                // next period; a uid missing from users makes buy fail on user.inviter.
                buy(users.get(seeded.get(0)), product.current, Integer.parseInt(seeded.get(1)), now - Long.parseLong(seeded.get(2)) * 1000, "");
            }
        }
        // A seeded buy that sold a period out more than drawDelay ago lets that period draw here
        // at once.
        tick();
        for (JsonElement element : data.getAsJsonArray("shares")) {
            JsonObject object = element.getAsJsonObject();
            // The period is found by product sid and qishu; get() throws when no such period
            // exists.
            Period period = periods.values().stream().filter(candidate -> candidate.product.sid.equals(object.get("sid").getAsString())
                    && candidate.qishu == object.get("qishu").getAsInt()).findFirst().get();
            // Seeded shares count as delivered; share beans read period.win, so the period must
            // already be drawn.
            deliver(period);
            Share share = share(period, object.get("title").getAsString(), object.get("content").getAsString(), now - object.get("ago").getAsLong() * 1000);
            object.getAsJsonArray("photos").forEach(photo -> share.photos.add(photo.getAsString()));
            for (JsonElement comment : object.getAsJsonArray("comments")) {
                share.comments.add(new Object[]{users.get(comment.getAsJsonArray().get(0).getAsString()),
                        comment.getAsJsonArray().get(1).getAsString(), now - comment.getAsJsonArray().get(2).getAsLong() * 1000});
            }
        }
    }

    // ---- the draw

    void open(Product product, int qishu, long time) {
        Period period = new Period();
        period.id = nextPeriod++;
        period.product = product;
        period.qishu = qishu;
        period.created = time;
        // Codes in the period: 100.00 at 10.00 a code gives 10; rounding guards against fractional
        // quotients.
        period.total = (int) Math.round(product.money / product.yunjiage);
        // Codes run from 10000001 to 10000000 plus total, the same range the draw's formula lands
        // in.
        for (long number = 1; number <= period.total; number++) period.pool.add(10000000 + number);
        // Seeding the shuffle with the period id gives the same code order for the same id on
        // every run.
        Collections.shuffle(period.pool, new Random(period.id));
        // The previous period stays in periods, so its buys and draw are still served.
        product.current = period;
        periods.put(period.id, period);
    }

    /** Issues n lucky codes; a sold-out period counts down to its draw and the product's next period opens. */
    void buy(User user, Period period, int number, long time, String ip) {
        Buy buy = new Buy();
        buy.user = user;
        buy.period = period;
        buy.number = number;
        buy.time = time;
        buy.ip = ip;
        // Precondition: number is at most the pool's size; pay checks this before calling.
        for (int index = 0; index < number; index++) buy.codes.add(period.pool.remove(period.pool.size() - 1));
        period.buys.add(buy);
        buys.add(buy);
        period.product.renqi += number;
        // A user with no or unknown inviter gets a null lookup here, and no commission is paid.
        User inviter = users.get(user.inviter);
        if (inviter != null) {
            double commission = number * period.product.yunjiage * COMMISSION_RATE;
            inviter.commission += commission;
            // Time is stored in seconds as text; yongjin_detail parses it to sort newest first.
            inviter.commissions.add(map("username", name(user), "mobile", mask(user.mobile), "money", twoDecimals(commission), "time", "" + time / 1000));
        }
        // On sell-out the countdown starts and the next qishu opens at the same time, so later
        // buys land there.
        if (period.pool.isEmpty()) {
            period.soldAt = time;
            period.end = time + drawDelay;
            open(period.product, period.qishu + 1, time);
        }
    }

    /** Draws every period whose countdown has run out. */
    void tick() {
        long now = System.currentTimeMillis();
        for (Period period : periods.values()) {
            // Only sold-out, undrawn periods whose end has passed are drawn, so a period is drawn
            // once.
            if (period.end > 0 && period.win == null && period.end <= now) {
                // Each buy adds its time of day as a number: 14:03:27.451 adds 140327451, in the
                // default time zone.
                period.sum = lastBuys(period).stream().mapToLong(buy -> Long.parseLong(format("HHmmssSSS", buy.time))).sum();
                // Sum 1000 with total 7 gives 1000 % 7 = 6, so code 10000007; the result always
                // lies among the period's codes.
                period.code = 10000001 + period.sum % period.total;
                // All codes are sold at this point, so some buy holds the drawn code.
                period.win = period.buys.stream().filter(buy -> buy.codes.contains(period.code)).findFirst().get();
            }
        }
    }

    /** The last 50 buys of the whole shop up to the period's sell-out: the draw's input. */
    List<Buy> lastBuys(Period period) {
        // Buys of every product count, newest first; buys made after soldAt are left out.
        return buys.stream().filter(buy -> buy.time <= period.soldAt).sorted((first, second) -> Long.compare(second.time, first.time))
                .limit(50).collect(Collectors.toList());
    }

    void deliver(Period period) {
        period.status = "已完成";
        period.company = "顺丰速运";
        // The tracking code is derived from the period id, so the same period always gets the same
        // one.
        period.companyCode = "SF" + (100000000L + period.id * 7919);
    }

    Share share(Period period, String title, String content, long time) {
        Share share = new Share();
        share.id = sequence++;
        share.period = period;
        share.title = title;
        share.content = content;
        share.time = time;
        // New shares go to the front, so share lists come out newest first without sorting.
        shares.add(0, share);
        period.shared = true;
        return share;
    }

    // ---- answers; name is the route's last part before its path arguments, query the query and form fields

    Object call(String name, List<String> arguments, Map<String, String> query, String ip) {
        // Null when uid is missing or unknown; the account routes below read its fields.
        User user = users.get(query.get("uid"));
        switch (name) {
            case "slides": {
                List<Object> list = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("slides")) {
                    Product product = product(element.getAsJsonObject().get("sid").getAsString());
                    // shop_id is the id of the slide product's current period.
                    list.add(map("src", UPLOADS + element.getAsJsonObject().get("img").getAsString(), "shop_id", "" + product.current.id, "title", product.title));
                }
                return map("listItems", list);
            }
            // An optional second argument is a uid whose codes in that period the detail lists.
            case "getDataserver": return detail(period(arguments.get(0)), arguments.size() > 1 ? arguments.get(1) : "");
            case "getcategory": return data.get("categories");
            case "glistajax":
                // Arguments: category ("0" for all), sort condition for goods(), one-based page.
                return goods(open().filter(period -> "0".equals(arguments.get(0)) || period.product.cateid.equals(arguments.get(0))), Integer.parseInt(arguments.get(1)), Integer.parseInt(arguments.get(2)));
            // Title substring search, in the default id order, one-based page p.
            case "tag": return goods(open().filter(period -> period.product.title.contains(query.get("search"))), 10, number(query.get("p")));
            // Top 8 products on sale by codes sold across all their periods.
            case "youlike": return open().sorted((first, second) -> second.product.renqi - first.product.renqi).limit(8).map(this::item).collect(Collectors.toList());
            case "lottery_shop_json_4_app": {
                long now = System.currentTimeMillis();
                List<Object> list = new ArrayList<>();
                for (Period period : periods.values()) {
                    if (period.end > 0 && period.win == null) {
                        Map<String, Object> bean = item(period);
                        // Seconds left, rounded up: 1500 ms left gives (1500 + 999) / 1000 = 2.
                        bean.put("times", (period.end - now + 999) / 1000);
                        list.add(bean);
                    }
                }
                return list.isEmpty() ? map("error", "-1") : list;
            }
            // Arguments: rows per page, then a one-based page number.
            case "getLotteryList": return map("listItems", page(drawn(period -> true), number(arguments.get(2)) - 1, Integer.parseInt(arguments.get(1))));
            case "wanqijiexiao": {
                Product product = period(query.get("shopid")).product;
                return map("listItems", page(drawn(period -> period.product == product), number(query.get("p")) - 1, ROWS));
            }
            case "buyrecords": {
                List<Object> list = new ArrayList<>();
                for (Buy buy : period(query.get("shopid")).buys) {
                    // Inserting at the front lists the period's buys newest first.
                    list.add(0, map("uid", buy.user.uid, "username", name(buy.user), "uphoto", buy.user.photo, "ip", buy.ip, "gonumber", "" + buy.number, "time", time(buy.time)));
                }
                // p is passed as a zero-based page index here, unlike most routes, which subtract
                // one.
                return map("list", page(list, number(query.get("p")), ROWS));
            }
            // ---- account
            case "checkname": return map("state", byMobile(arguments.get(0)) == null ? 0 : 1);
            case "userMobileregsn": {
                // Six digits, zero-padded: 42 becomes "000042"; it is printed to the console, not
                // sent.
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(arguments.get(0), code);
                System.out.println("SMS code for " + arguments.get(0) + ": " + code);
                return map("code", 0);
            }
            case "userMobilesn": {
                // State 2: the mobile is already registered; checkSms then answers code 2 (none
                // sent) or 1 (wrong code).
                if (byMobile(arguments.get(0)) != null) return map("state", 2);
                Object wrong = checkSms(arguments.get(0), query.get("checkcode"));
                if (wrong != null) return wrong;
                User newcomer = newUser();
                newcomer.mobile = arguments.get(0);
                // The password is stored as the decoded text that base64() returns.
                newcomer.password = base64(query.get("password"));
                // An optional second argument names the inviter, who gets INVITE_SCORE at once.
                User inviter = users.get(arguments.size() > 1 ? arguments.get(1) : "");
                if (inviter != null) {
                    newcomer.inviter = inviter.uid;
                    inviter.score += INVITE_SCORE;
                }
                return map("state", 0);
            }
            case "userlogin": {
                User account = byMobile(arguments.get(0));
                // num -2 for an unknown mobile, -1 for a wrong password; accounts made by social
                // sign-in have no password and get -1.
                if (account == null) return map("state", 1, "num", -2);
                if (account.password == null || !account.password.equals(base64(query.get("password")))) return map("state", 1, "num", -1);
                return login(account);
            }
            case "userlogin4app": return social("weixin", query);
            case "qqloginAPP": return social("qq", query);
            case "weibologinAPP": return social("weibo", query);
            case "resetpwd": {
                User account = byMobile(arguments.get(0));
                if (account == null) return map("code", 2);
                Object wrong = checkSms(arguments.get(0), query.get("checkcode"));
                if (wrong != null) return wrong;
                account.password = base64(query.get("password"));
                return map("code", 0);
            }
            case "userpassword": {
                String old = base64(query.get("password"));
                String password = base64(query.get("userpassword"));
                // Parsed as (has a password and old one differs) or the two new ones differ, so an
                // account without a password sets one without the old.
                if (user.password != null && !user.password.equals(old) || !password.equals(base64(query.get("userpassword2")))) return map("state", 1);
                user.password = password;
                return map("state", 0);
            }
            case "mobilecheck": {
                User other = byMobile(query.get("mobile"));
                // Fails when the mobile belongs to another account or the SMS code is wrong;
                // "password" tells whether the account has one.
                if (other != null && other != user || checkSms(query.get("mobile"), query.get("checkcode")) != null) return map("state", 1);
                user.mobile = query.get("mobile");
                return map("state", 0, "password", user.password == null ? 0 : 1, "userInfo", info(user), "cookie", new ArrayList<>());
            }
            case "information": return map("state", 0, "userInfo", info(user));
            case "usermodify": {
                // An empty name is refused; name() would show the masked mobile instead.
                if (query.get("username").isEmpty()) return map("state", 1);
                user.username = query.get("username");
                return map("state", 0);
            }
            case "photochange": {
                // The photo is saved as photo/uid_N.jpg, and that path is returned as the state.
                user.photo = upload("photo/" + user.uid + "_", query.get("img"));
                return map("state", user.photo);
            }
            case "sign_today": {
                LocalDate today = LocalDate.now();
                // Only one sign-in per calendar day counts.
                if (today.equals(user.lastSign)) return map("msg", "今天已经签到过了");
                // A sign-in the day after the last continues the streak; any gap resets it to 1.
                user.signDays = today.minusDays(1).equals(user.lastSign) ? user.signDays + 1 : 1;
                user.lastSign = today;
                user.score += SIGN_SCORE;
                return map("msg", "签到成功,获得" + SIGN_SCORE + "积分");
            }
            case "sign_total": {
                LocalDate today = LocalDate.now();
                // The streak counts only while the last sign-in was today or yesterday; code "1"
                // says today's is done.
                boolean going = today.equals(user.lastSign) || today.minusDays(1).equals(user.lastSign);
                return map("total", going ? user.signDays : 0, "code", today.equals(user.lastSign) ? "1" : "0");
            }
            // ---- addresses; the default one is marked "N"
            case "addresslist": return map("addresslist", user.addresses, "count", MAX_ADDRESSES);
            case "useraddress": {
                // State 1 once MAX_ADDRESSES are saved.
                if (user.addresses.size() >= MAX_ADDRESSES) return map("state", 1);
                Map<String, String> address = new LinkedHashMap<>();
                address.put("id", "" + sequence++);
                // The first address saved becomes the default.
                address.put("defaultX", user.addresses.isEmpty() ? "N" : "Y");
                copyAddress(query, address);
                user.addresses.add(address);
                return map("state", 0);
            }
            case "updateddress":
                // The id must be one of the user's addresses, or get() throws; only fields present
                // in the form are changed.
                copyAddress(query, address(user, query.get("id")));
                return map("state", 0);
            case "morenaddress": {
                Map<String, String> address = address(user, query.get("id"));
                // Resetting every address first leaves exactly one default.
                user.addresses.forEach(each -> each.put("defaultX", "Y"));
                address.put("defaultX", "N");
                return map("state", 0);
            }
            case "deladdress": {
                Map<String, String> address = address(user, query.get("id"));
                user.addresses.remove(address);
                // Deleting the default passes that mark to the first remaining address.
                if ("N".equals(address.get("defaultX")) && !user.addresses.isEmpty()) user.addresses.get(0).put("defaultX", "N");
                return map("state", 0);
            }
            // ---- money
            case "addmoneyforApp": {
                // Creates an unpaid recharge and answers with a WeChat prepay order for it.
                Recharge recharge = recharge(user, Double.parseDouble(query.get("money")), "微信支付");
                return wxOrder(recharge);
            }
            case "addmoney4alipay_app": {
                Recharge recharge = recharge(user, Double.parseDouble(query.get("money")), "支付宝");
                // Alipay recharges answer with the amount and the trade number for the app's
                // payment call.
                return map("money", recharge.money, "out_trade_no", recharge.code);
            }
            case "userbalance": {
                List<Object> list = recharges.stream().filter(recharge -> recharge.user == user).map(recharge -> map("code", recharge.code, "money", twoDecimals(recharge.money),
                        "pay_type", recharge.type, "status", recharge.status, "time", "" + recharge.time)).collect(Collectors.toList());
                // Recharges are appended in time order, so reversing lists them newest first; p is
                // a zero-based index here.
                Collections.reverse(list);
                return map("list", page(list, number(query.get("p")), ROWS));
            }
            case "paysubmitforApp": return pay(user, query, ip);
            case "yongjin_detail": {
                List<Object> list = user.commissions.stream().sorted((first, second) -> Long.compare(Long.parseLong((String) second.get("time")),
                        Long.parseLong((String) first.get("time")))).collect(Collectors.toList());
                // "hongdongyongjin" is what can still be withdrawn, "dongjieyongjin" what has been
                // moved to the balance.
                return map("hongdongyongjin", twoDecimals(user.commission - user.withdrawn), "dongjieyongjin", twoDecimals(user.withdrawn), "list", page(list, number(query.get("p")) - 1, ROWS));
            }
            case "yongjinchangemoney": {
                double amount = Double.parseDouble(query.get("money"));
                // The 0.001 margin lets the whole available amount pass despite floating-point
                // rounding of the summed commission.
                if (amount <= 0 || amount > user.commission - user.withdrawn + 0.001) return map("state", 1, "msg", "可提现佣金不足");
                user.withdrawn += amount;
                user.money += amount;
                // The transfer shows in userbalance as a recharge already paid.
                recharge(user, amount, "佣金转入").status = "已付款";
                return map("state", 0, "msg", "提现成功,已转入余额");
            }
            case "yaoqinglist": {
                // Users whose inviter is this user, with their registration time in seconds.
                List<Object> list = users.values().stream().filter(invited -> user.uid.equals(invited.inviter))
                        .map(invited -> map("username", name(invited), "time", "" + invited.registered / 1000)).collect(Collectors.toList());
                return map("list", page(list, number(query.get("p")) - 1, ROWS));
            }
            // ---- records and wins
            case "userbuylist": return records(user, query, period -> true);
            // Not yet sold out, counting down, and drawn, in that order of the three routes.
            case "userbuylistNo": return records(user, query, period -> period.end == 0);
            case "userbuylistgoing": return records(user, query, period -> period.end > 0 && period.win == null);
            case "userbuylistYes": return records(user, query, period -> period.win != null);
            case "orderlist": {
                // Periods this user won, newest draw first, as a bare list without a wrapper.
                List<Object> list = periods.values().stream().filter(period -> period.win != null && period.win.user == user)
                        .sorted((first, second) -> Long.compare(second.end, first.end)).map(this::win).collect(Collectors.toList());
                return page(list, number(query.get("p")) - 1, ROWS);
            }
            case "confirmaddress": {
                Period period = period(query.get("id"));
                // Only a drawn period still awaiting an address takes one, so it can be set once.
                if (period.win == null || !"待确认地址".equals(period.status)) return map("state", 1);
                // Fields missing from the form are stored as empty text.
                for (String key : ADDRESS) period.address.put(key, query.getOrDefault(key, ""));
                period.status = "待发货";
                return map("state", 0);
            }
            // ---- shares
            case "shaidan": {
                // An optional shopid limits the list to shares of any period of that period's
                // product.
                Product product = query.containsKey("shopid") ? period(query.get("shopid")).product : null;
                return page(shares.stream().filter(share -> product == null || share.period.product == product).map(this::share).collect(Collectors.toList()),
                        number(arguments.isEmpty() || arguments.get(0).isEmpty() ? query.get("p") : arguments.get(0)) - 1, ROWS);
            }
            case "myshaidan":
                return page(shares.stream().filter(share -> share.period.win.user == user).map(this::share).collect(Collectors.toList()), number(query.get("p")) - 1, ROWS);
            case "shaidandetail": {
                Share share = shares.stream().filter(candidate -> query.get("id").equals("" + candidate.id)).findFirst().orElse(null);
                if (share == null) return map("error", "-1");
                List<Object> replies = new ArrayList<>();
                for (Object[] comment : share.comments) {
                    User writer = (User) comment[0];
                    replies.add(map("username", name(writer), "sdhf_img", writer.photo, "sdhf_content", comment[1], "sdhf_time", "" + (long) comment[2] / 1000));
                }
                // "benqicangyu" is how many codes the winner bought in that period.
                return map("shaidan", share(share), "benqicangyu", "" + count(share.period, share.period.win.user), "huifu", replies);
            }
            case "pinglun": {
                User writer = users.get(query.get("sdhf_userid"));
                Share share = shares.stream().filter(candidate -> query.get("sdhf_id").equals("" + candidate.id)).findFirst().orElse(null);
                // State 1 for an unknown share or writer, or an empty comment.
                if (share == null || writer == null || query.get("sdhf_content").isEmpty()) return map("state", 1);
                share.comments.add(new Object[]{writer, query.get("sdhf_content"), System.currentTimeMillis()});
                return map("state", 0);
            }
            case "singleinsert": {
                Period period = period(query.get("shopid"));
                // State 1 unless this user won the period; state 2 when it was already shared.
                if (period.win == null || period.win.user != user) return map("state", 1);
                if (period.shared) return map("state", 2);
                Share share = share(period, query.get("title"), query.get("content"), System.currentTimeMillis());
                // img is a JSON array of objects whose "image" field holds a Base64 picture.
                for (JsonElement element : JsonParser.parseString(query.get("img")).getAsJsonArray()) {
                    share.photos.add(upload("share/" + share.id + "_", element.getAsJsonObject().get("image").getAsString()));
                }
                return map("state", 0);
            }
            case "mobile_article_detail": {
                JsonElement article = data.getAsJsonObject("articles").get(query.get("articleid"));
                return article == null ? map("error", "-1") : article;
            }
            case "update":
                // size is the byte length of apk()'s text, matching what the download serves.
                return map("versionName", version, "path", "download/shop-" + version + ".apk", "size", apk().length, "update_log", updateLog, "force", force);
            case "calResult": return calResult(period(arguments.get(0)));
            case "singlelist": {
                StringBuilder page = new StringBuilder();
                for (Share share : shares) {
                    page.append("<p><b>").append(share.title).append("</b> ").append(name(share.period.win.user)).append("<br>").append(share.content).append("</p>");
                }
                return html("晒单分享", page.toString());
            }
            // Unknown routes give null to the caller.
            default: return null;
        }
    }

    /** The cart paid from points (100 a yuan), then the balance; a rest goes to an unpaid third-party order. */
    Object pay(User user, Map<String, String> query, String ip) {
        // goods maps period ids to objects with "num", the number of codes to buy.
        JsonObject goods = JsonParser.parseString(query.get("goods")).getAsJsonObject();
        Map<Period, Integer> cart = new LinkedHashMap<>();
        double total = 0;
        for (String id : goods.keySet()) {
            Period period = periods.get(Long.parseLong(id));
            int number = goods.getAsJsonObject(id).get("num").getAsInt();
            // The whole cart is refused when any entry is unknown, sold out, asks for 0 or more
            // codes than remain, or is a pos "1" product bought more than once per user and
            // period.
            if (period == null || period.end > 0 || number < 1 || number > period.pool.size() || "1".equals(period.product.pos) && (number > 1 || count(period, user) > 0)) {
                return map("state", 1, "msg", "购物车里商品已经卖完或已下架");
            }
            cart.put(period, number);
            total += number * period.product.yunjiage;
        }
        // Points are capped by what was asked and what the user holds.
        int points = "true".equals(query.get("shop_score")) ? Math.min(number(query.get("shop_score_num")), user.score) : 0;
        // Points never exceed the cart's price: a 3.00 cart takes at most 300.
        points = (int) Math.min(points, Math.round(total * SCORE_PER_YUAN));
        // Cart 5.00 with 200 points leaves 3.00; a balance of 1.20 then leaves 1.80.
        double rest = total - points / (double) SCORE_PER_YUAN;
        double balance = "true".equals(query.get("moneycheckbox")) ? Math.min(user.money, rest) : 0;
        rest -= balance;
        // A rest above a thousandth creates a third-party order for it; nothing is bought and no
        // points or balance are taken.
        if (rest > 0.001) {
            String account = query.getOrDefault("account", "");
            if (account.isEmpty()) return map("state", 1, "msg", "余额不足");
            // Account "10" means WeChat; any other non-empty value is treated as Alipay.
            Recharge recharge = recharge(user, rest, "10".equals(account) ? "微信支付" : "支付宝");
            return "10".equals(account) ? wxOrder(recharge) : map("money", recharge.money, "out_trade_no", recharge.code);
        }
        // Points and balance are taken only when they cover everything; all cart entries are
        // bought with one timestamp.
        user.score -= points;
        user.money -= balance;
        long now = System.currentTimeMillis();
        cart.forEach((period, number) -> buy(user, period, number, now, ip));
        return map("state", 0);
    }

    Object social(String platform, Map<String, String> query) {
        // Every platform sends its id in wx_openid; state 1 with an empty uid when it is missing.
        String openid = query.getOrDefault("wx_openid", "");
        if (openid.isEmpty()) return map("state", 1, "userInfo", map("uid", ""));
        // The platform name is part of the key, so one openid on two platforms makes two accounts.
        String key = platform + ":" + openid;
        User user = users.values().stream().filter(candidate -> key.equals(candidate.social)).findFirst().orElse(null);
        if (user == null) {
            user = newUser();
            user.social = key;
            user.username = query.getOrDefault("nickname", "");
            // A first sign-in creates the account with the platform nickname and picture, keeping
            // the default photo when none is sent.
            user.photo = query.getOrDefault("go_user_img", user.photo);
        }
        return login(user);
    }

    Object records(User user, Map<String, String> query, Predicate<Period> filter) {
        // The user's matching buys, newest first, reduced to distinct periods, so each period
        // shows once, at its latest buy.
        List<Object> list = buys.stream().filter(buy -> buy.user == user && filter.test(buy.period)).sorted((first, second) -> Long.compare(second.time, first.time))
                .map(buy -> buy.period).distinct().map(period -> {
                    Map<String, Object> bean = item(period);
                    bean.put("shopname", period.product.title);
                    bean.put("shopqishu", "" + period.qishu);
                    // moneycount is the total codes the user bought in that period; username is
                    // the winner's name, or empty before the draw.
                    bean.put("moneycount", "" + count(period, user));
                    bean.put("username", bean.getOrDefault("q_user", ""));
                    return bean;
                }).collect(Collectors.toList());
        return map("list", page(list, number(query.get("p")) - 1, ROWS));
    }

    /** Goods list page; an empty page is the app's "no data" marker (sum 0: nothing matches at all). */
    Object goods(Stream<Period> candidates, int condition, int page) {
        Comparator<Period> order;
        // Condition 20 sorts by popularity, 30 newest first, 40 fewest codes left, 50 cheapest, 60
        // dearest; any other, such as 10, by period id.
        switch (condition) {
            case 20:
                order = (first, second) -> second.product.renqi - first.product.renqi;
                break;
            case 30:
                order = (first, second) -> Long.compare(second.created, first.created);
                break;
            case 40:
                order = Comparator.comparingInt(period -> period.pool.size());
                break;
            case 50:
                order = Comparator.comparingDouble(period -> period.product.money);
                break;
            case 60:
                order = (first, second) -> Double.compare(second.product.money, first.product.money);
                break;
            default: order = Comparator.comparingLong(period -> period.id);
        }
        List<Period> all = candidates.sorted(order).collect(Collectors.toList());
        List<Period> list = page(all, page - 1, ROWS);
        // A page past the end gives one marker bean: sum 1 when other pages have goods, 0 when
        // nothing matched.
        if (list.isEmpty()) return Collections.singletonList(map("sum", all.isEmpty() ? 0 : 1, "picarr", false));
        return list.stream().map(this::item).collect(Collectors.toList());
    }

    Object detail(Period period, String uid) {
        // An unknown period answers with an empty list.
        if (period == null) return new ArrayList<>();
        Map<String, Object> bean = item(period);
        Period next = period.product.current;
        // Codes the given uid holds in this period; an empty uid matches no one.
        List<String> codes = period.buys.stream().filter(buy -> buy.user.uid.equals(uid)).flatMap(buy -> buy.codes.stream())
                .map(String::valueOf).collect(Collectors.toList());
        // nextQishu is empty when this period is still the one on sale.
        bean.put("nextQishu", next == period ? "" : "" + next.id);
        bean.put("nextQishu_qishu", "" + next.qishu);
        bean.put("goucode", String.join(",", codes));
        bean.put("gonumber", "" + codes.size());
        return Collections.singletonList(bean);
    }

    /** A period in the keys of the goods lists, product detail, newest-open and "you may like" beans. */
    Map<String, Object> item(Period period) {
        Product product = period.product;
        Map<String, Object> bean = map("id", "" + period.id, "sid", product.sid, "title", product.title, "money", twoDecimals(product.money), "zhigou", product.zhigou,
                "yunjiage", twoDecimals(product.yunjiage), "zongrenshu", "" + period.total, "canyurenshu", "" + (period.total - period.pool.size()),
                "shenyurenshu", "" + period.pool.size(), "qishu", "" + period.qishu, "thumb", product.thumb, "pos", product.pos, "renqi", "" + product.renqi,
                "time", "" + period.created / 1000, "cateid", product.cateid, "picarr", product.picarr,
                "q_end_time", period.end == 0 ? "" : time(period.end), "q_showtime", period.end > 0 && period.win == null ? "Y" : "N");
        // Winner fields are added only after the draw.
        if (period.win != null) {
            bean.putAll(map("q_user", name(period.win.user), "q_uid", period.win.user.uid, "userphoto", period.win.user.photo, "q_user_code", "" + period.code, "q_counttime", "" + period.sum));
        }
        return bean;
    }

    Map<String, Object> win(Period period) {
        Map<String, Object> bean = map("id", "" + period.id, "shopid", "" + period.id, "shopname", period.product.title, "thumb", period.product.thumb,
                "gonumber", "" + count(period, period.win.user), "huode", "" + period.code, "time", time(period.end), "status", period.status,
                "company", period.company, "company_code", period.companyCode, "shaidan", period.shared ? 1 : 0);
        // Address fields are empty until confirmaddress fills them.
        for (String key : ADDRESS) bean.put(key, period.address.getOrDefault(key, ""));
        return bean;
    }

    Map<String, Object> share(Share share) {
        User user = share.period.win.user;
        // "id" is the period id and "sd_id" the share id; photos are joined with ";".
        return map("id", "" + share.period.id, "sd_id", "" + share.id, "uid", user.uid, "username", name(user), "img", user.photo, "title", share.period.product.title,
                "sd_title", share.title, "sd_content", share.content, "sd_time", "" + share.time / 1000, "sd_ping", "" + share.comments.size(),
                "sd_photolist", String.join(";", share.photos), "q_user_code", "" + share.period.code, "q_end_time", time(share.period.end));
    }

    Map<String, Object> login(User user) {
        // ushell is the MD5 of uid followed by password; an account without a password hashes the
        // text "null".
        return map("state", 0, "userInfo", info(user), "cookie", map("uid", user.uid, "ushell", md5(user.uid + user.password)));
    }

    Map<String, Object> info(User user) {
        return map("uid", user.uid, "username", user.username, "mobile", user.mobile, "email", user.email, "img", user.photo,
                "money", twoDecimals(user.money), "score", "" + user.score);
    }

    Recharge recharge(User user, double money, String type) {
        Recharge recharge = new Recharge();
        recharge.user = user;
        recharge.money = money;
        recharge.type = type;
        recharge.status = "未付款";
        recharge.time = System.currentTimeMillis();
        // Code is the time as yyyyMMddHHmmss followed by the next sequence number, such as
        // ...120000 then 17.
        recharge.code = format("yyyyMMddHHmmss", recharge.time) + (sequence++);
        recharges.add(recharge);
        return recharge;
    }

    /** A WeChat prepay order as the app hands it to the payment SDK; the shop has no merchant account here. */
    Object wxOrder(Recharge recharge) {
        // Nonce: the first 16 hex digits of an MD5 over the code and a random number.
        String nonce = md5(recharge.code + random.nextLong()).substring(0, 16);
        // appid and partnerid are empty; prepayid is the recharge code and sign an MD5 of code,
        // nonce and timestamp.
        return map("appid", "", "partnerid", "", "prepayid", recharge.code, "noncestr", nonce, "timestamp", recharge.time / 1000,
                "sign", md5(recharge.code + nonce + recharge.time / 1000));
    }

    Object checkSms(String mobile, String code) {
        String sent = sms.get(mobile);
        // Code 2 when no code is waiting for this mobile, 1 when it differs.
        if (sent == null) return map("code", 2);
        if (!sent.equals(code)) return map("code", 1);
        sms.remove(mobile);
        return null;
    }

    User newUser() {
        User user = new User();
        // New uid is one above the largest numeric uid; every uid must parse as a long.
        user.uid = "" + (users.keySet().stream().mapToLong(Long::parseLong).max().orElse(0) + 1);
        user.registered = System.currentTimeMillis();
        users.put(user.uid, user);
        return user;
    }

    String upload(String prefix, String base64) {
        String path = prefix + (sequence++) + ".jpg";
        // The MIME decoder lets the Base64 text contain line breaks.
        uploads.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    Object calResult(Period period) {
        // An undrawn period gets a page saying it is not yet drawn.
        if (period.win == null) return html("计算结果", "<p>第" + period.qishu + "期尚未揭晓</p>");
        // The page shows the sum, the formula with its numbers and one row per buy of lastBuys.
        StringBuilder page = new StringBuilder("<p>截止该商品最后购买时间的最后50条全站购买记录时间之和：" + period.sum + "</p><p>幸运号码 = "
                + period.sum + " % " + period.total + " + 10000001 = " + period.code + "</p><table>");
        for (Buy buy : lastBuys(period)) {
            page.append("<tr><td>").append(format("yyyy-MM-dd HH:mm:ss.SSS", buy.time)).append("</td><td>").append(format("HHmmssSSS", buy.time))
                    .append("</td><td>").append(name(buy.user)).append("</td><td>").append(buy.period.product.title).append("</td></tr>");
        }
        return html("计算结果", page + "</table>");
    }

    /** The web pages the app opens, by file name: product pictures, the invite page, or an article ("set-" dropped). */
    Object webPage(String file, Map<String, String> query) {
        // "set-invite1.html" gives the key "invite1"; every "set-" in the name is removed.
        String key = file.replace(".html", "").replace("set-", "");
        if (key.equals("detail-pic")) {
            // detail-pic reads the period id from the id query field.
            Product product = period(query.get("id")).product;
            StringBuilder page = new StringBuilder("<p>" + product.content + "</p>");
            product.picarr.forEach(picture -> page.append("<img src=\"").append(UPLOADS).append(picture).append("\" width=\"100%\">"));
            return html(product.title, page.toString());
        }
        JsonObject article = data.getAsJsonObject("articles").getAsJsonObject(key);
        // A file with no matching article gives null.
        if (article == null) return null;
        String body = article.get("content").getAsString();
        // The invite page is prefixed with the inviter's name and their uid as the invite code.
        if (key.equals("invite1")) body = "<p>" + name(users.get(query.get("uid"))) + " 邀请您加入，邀请码：" + query.get("uid") + "</p>" + body;
        return html(article.get("title").getAsString(), body);
    }

    byte[] apk() {
        return ("stand-in package " + version).getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers

    Stream<Period> open() {
        // One period per product: the one now on sale.
        return products.stream().map(product -> product.current);
    }

    List<Object> drawn(Predicate<Period> filter) {
        // Drawn periods that pass the filter, newest draw first.
        return periods.values().stream().filter(period -> period.win != null && filter.test(period)).sorted((first, second) -> Long.compare(second.end, first.end))
                .map(this::item).collect(Collectors.toList());
    }

    Period period(String id) {
        // Null for an unknown id; text that is not a number throws.
        return periods.get(Long.parseLong(id));
    }

    Product product(String sid) {
        // Throws when no product has that sid.
        return products.stream().filter(product -> product.sid.equals(sid)).findFirst().get();
    }

    User byMobile(String mobile) {
        return users.values().stream().filter(user -> user.mobile.equals(mobile)).findFirst().orElse(null);
    }

    Map<String, String> address(User user, String id) {
        return user.addresses.stream().filter(address -> address.get("id").equals(id)).findFirst().get();
    }

    static void copyAddress(Map<String, String> fields, Map<String, String> to) {
        // Only fields present in the form are written, so an update keeps the others.
        for (String key : ADDRESS) if (fields.containsKey(key)) to.put(key, fields.get(key));
    }

    static int count(Period period, User user) {
        return period.buys.stream().filter(buy -> buy.user == user).mapToInt(buy -> buy.number).sum();
    }

    static <T> List<T> page(List<T> list, int index, int rows) {
        // A zero-based index; a negative one (p missing, minus one) gives the first page; 25
        // items, index 2, 10 rows gives items 20 to 24.
        int from = Math.max(0, index) * rows;
        // A page past the end is empty; a page is a copy, not a view of the list.
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + rows)));
    }

    static String name(User user) {
        // Users without a name show their masked mobile.
        return user.username.isEmpty() ? mask(user.mobile) : user.username;
    }

    static String mask(String mobile) {
        // Shorter numbers stay as they are; 13800001111 becomes 138****1111.
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Millisecond time as the app reads it: seconds, a dot, milliseconds. */
    static String time(long millis) {
        // 1234567 ms gives "1234.567".
        return String.format("%d.%03d", millis / 1000, millis % 1000);
    }

    static String twoDecimals(double value) {
        // Uses the default locale, so 0.15 gives "0.15" where the decimal mark is a dot.
        return String.format("%.2f", value);
    }

    static int number(String text) {
        // Missing or empty text counts as 0; other text must be an integer.
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    static String format(String pattern, long millis) {
        // Formats in the default time zone, which the draw's HHmmssSSS values depend on.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** What CryptoUtils sent: UTF-8 text in Base64, URL-safe alphabet. */
    static String base64(String text) {
        // Standard alphabet characters are mapped to URL-safe ones, so either form decodes.
        return new String(Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_')), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            // %032x keeps leading zeros, so the hex is always 32 digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    static String html(String title, String body) {
        // The title appears both as the page title and as a heading.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key and value; keys must be strings, and the insertion order becomes
        // the JSON field order.
        for (int index = 0; index < keysAndValues.length; index += 2) map.put((String) keysAndValues[index], keysAndValues[index + 1]);
        return map;
    }
}
