/*
 * Wraps each server endpoint the app calls in a static method. Each method builds the request URL
 * and, for POST calls, a HashMap of form fields, then hands them with the caller's two listeners
 * to VolleyUtils.get or VolleyUtils.post. No method returns data: the response body reaches the
 * Response.Listener as a String, and failures reach the Response.ErrorListener. Parsing is left to
 * the caller. Inputs travel in one of two ways, either formatted into the URL path or query, or
 * put into POST fields. The class keeps no state; getProductDetails alone reads the stored login
 * to find a user id, and every other method that sends a uid takes it as an argument.
 */
package lorrivo.main.weituo.com.yungouquanqiu.utils;

import com.android.volley.Response;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.utils.VolleyUtils;

import java.util.HashMap;

import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.WinningRecordBean;

/**
 * Holds only static request builders and no fields of its own; implementing IConstantPool brings
 * in that interface's members, and nothing here creates an instance.
 */
public class HttpService implements IConstantPool {

    // 轮播图
    public static void getSlidesList(Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/slides";
        // A GET with no arguments, so every caller gets the same request and only the listeners
        // differ.
        VolleyUtils.get(url, s, e);
    }

    // 获取详情
    public static void getProductDetails(long gid, Response.Listener<String> s, Response.ErrorListener e) {
        // Defaults to an empty string so that a logged-out user still produces a valid format call
        // instead of a null argument.
        String uid = "";
        // The cast assumes the stored user object is a LoginData; any other stored type fails here
        // with a ClassCastException before a request is sent.
        LoginData info = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        if (info != null && info.getUserInfo() != null) {
            uid = info.getUserInfo().getUid();
        }
        // %d accepts the long gid directly. Example: gid 42 with no login gives
        // ".../getDataserver/42/" with an empty last segment, while a stored uid fills that
        // segment.
        String url = String.format("http://api.example/?/mobile/ajax/getDataserver/%d/%s", gid, uid);
        VolleyUtils.get(url, s, e);
    }

    //往期揭晓
    public static void getWanQiJieXiao(String shopID, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/wanqijiexiao";
        HashMap<String, String> params = new HashMap<>();
        // Values go into form fields rather than the path, so they need no URL formatting here.
        // The page is turned into text unchanged.
        params.put("shopid", shopID);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    //获取分类列表
    public static void getCategory(Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/getcategory";
        VolleyUtils.get(url, s, e);
    }

    //分类下面的商品列表
    public static void getTypeList(long typeID, int condition, int page, Response.Listener<String> s, Response.ErrorListener e) {
        // All three numbers are path segments in a fixed order. Example: typeID 3, condition 1,
        // page 2 gives ".../glistajax/3/1/2"; swapping the arguments changes the query without any
        // compile error.
        String url = String.format("http://api.example/?/mobile/mobile/glistajax/%d/%d/%d", typeID, condition, page);
        VolleyUtils.get(url, s, e);
    }

    //普通购买、开奖中 商品列表
    public static void getNotOpenList(Response.Listener<String> s, Response.ErrorListener e) {
        // Unlike the other list calls, this one takes no arguments; the whole query string,
        // including the empty gid value at the end, is fixed.
        String url = "http://api.example/?/api/getshop/lottery_shop_json_4_app/1459330560675&test=true&gid=";
        VolleyUtils.get(url, s, e);
    }

    // 最新揭晓
    public static void getNewestOpenList(int pageNum, Response.Listener<String> s, Response.ErrorListener e) {
        // The caller's page number is shifted by one before it goes into the path. Example:
        // pageNum 0 gives ".../getLotteryList/0/10/1". Other paged methods here send their page
        // unchanged, so callers must know which convention a method uses.
        String url = String.format("http://api.example/?/mobile/ajax/getLotteryList/0/10/%d", pageNum + 1);
        VolleyUtils.get(url, s, e);
    }

    //用户登录
    public static void login(String name, String pwd, Response.Listener<String> s, Response.ErrorListener e) {
        // The login name goes into the path as given, with no encoding here; characters such as
        // '/' or '?' inside it change how the URL is split.
        String url = String.format("http://api.example/?/mobile/ajax/userlogin/%s", name);
        HashMap<String, String> params = new HashMap<>();
        // The password is never sent as typed: it passes through
        // CryptoUtils.get().encodeUTFandBase64, and the same step is used for every password field
        // below.
        params.put("password", CryptoUtils.get().encodeUTFandBase64(pwd));
        VolleyUtils.post(url, params, s, e);
    }

    //更新头像
    public static void uploadIcon(String uid, String img, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/photochange";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // HashMap accepts null values, so a null uid or img reaches VolleyUtils.post as a null
        // entry rather than failing here.
        params.put("img", img);
        VolleyUtils.post(url, params, s, e);
    }

    //更新用户名
    public static void updateUserName(String uid, String username, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/usermodify";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("username", username);
        VolleyUtils.post(url, params, s, e);
    }

    // 您可能喜欢
    public static void getLikeList(Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/youlike";
        VolleyUtils.get(url, s, e);
    }

    // 检测手机号是否存在
    public static void checkName(String mobile, Response.Listener<String> s, Response.ErrorListener e) {
        // The number is formatted into the path, so its exact text, including any spaces or
        // prefix, becomes part of the URL.
        String url = String.format("http://api.example/?/mobile/ajax/checkname/%s", mobile);
        VolleyUtils.get(url, s, e);
    }

    // 发送手机验证码
    public static void sendMobileSMS(String mobile, Response.Listener<String> s, Response.ErrorListener e) {
        String url = String.format("http://api.example/?/mobile/ajax/userMobileregsn/%s", mobile);
        VolleyUtils.get(url, s, e);
    }

    // 注册
    public static void registerMobile(String mobile, String pwd, String verifyCode, String inviteCode, Response.Listener<String> s, Response.ErrorListener e) {
        // Both values are path segments; with %s a null inviteCode becomes the text "null" in the
        // URL, not an empty segment.
        String url = String.format("http://api.example/?/mobile/ajax/userMobilesn/%s/%s", mobile, inviteCode);
        HashMap<String, String> params = new HashMap<>();
        // The verification code is sent as typed, while only the password goes through the
        // encoding step.
        params.put("password", CryptoUtils.get().encodeUTFandBase64(pwd));
        params.put("checkcode", verifyCode);
        VolleyUtils.post(url, params, s, e);
    }

    // 忘记密码
    public static void forgetMember(String mobile, String pwd, String verifyCode, Response.Listener<String> s, Response.ErrorListener e) {
        // Same field layout as registration but with no invite code, and the mobile number is the
        // only path segment.
        String url = String.format("http://api.example/?/mobile/ajax/resetpwd/%s", mobile);
        HashMap<String, String> params = new HashMap<>();
        params.put("password", CryptoUtils.get().encodeUTFandBase64(pwd));
        params.put("checkcode", verifyCode);
        VolleyUtils.post(url, params, s, e);
    }

    //修改密码
    public static void updateUserPassword(String uid, String mima, String newPwd, String newPwd2, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userpassword";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // All three passwords, the current one and both copies of the new one, are encoded alike.
        // Any comparison between the two new copies is left to the server, since nothing is
        // checked here.
        params.put("password", CryptoUtils.get().encodeUTFandBase64(mima));
        params.put("userpassword", CryptoUtils.get().encodeUTFandBase64(newPwd));
        params.put("userpassword2", CryptoUtils.get().encodeUTFandBase64(newPwd2));
        VolleyUtils.post(url, params, s, e);
    }

    //添加地址
    public static void addUserAddress(String uid, String sheng, String shi, String xian, String jiedao, String youbian, String shouhuoren, String zhifubao, String zhifubaoname, String qq, String mobile, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/useraddress";
        HashMap<String, String> params = new HashMap<>();
        // The parameter order of addUserAddress differs from UpdateAddress: mobile comes last here
        // but right after shouhuoren there. Every parameter is a String, so a call written for one
        // order compiles against the other and silently puts values in the wrong fields.
        params.put("uid", uid);

        params.put("sheng", sheng);
        params.put("shi", shi);
        params.put("xian", xian);
        params.put("jiedao", jiedao);
        params.put("youbian", youbian);
        params.put("shouhuoren", shouhuoren);
        params.put("mobile", mobile);
        params.put("zhifubao", zhifubao);
        params.put("zhifubaoname", zhifubaoname);
        params.put("qq", qq);
        VolleyUtils.post(url, params, s, e);
    }

    //删除地址
    public static void DeleteAddress(String uid, String id, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/deladdress";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The record is picked by id, and uid goes along with it; both are sent as given.
        params.put("id", id);
        VolleyUtils.post(url, params, s, e);
    }

    //更新地址
    public static void UpdateAddress(String uid, String id, String sheng, String shi, String xian, String jiedao, String youbian, String shouhuoren, String mobile, String zhifubao, String zhifubaoname, String qq, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/updateddress";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Sends the full address again along with its id, and uses the same field names as
        // addUserAddress, so the server sees the same keys for both.
        params.put("id", id);
        params.put("sheng", sheng);
        params.put("shi", shi);
        params.put("xian", xian);
        params.put("jiedao", jiedao);
        params.put("youbian", youbian);
        params.put("shouhuoren", shouhuoren);
        params.put("mobile", mobile);
        params.put("zhifubao", zhifubao);
        params.put("zhifubaoname", zhifubaoname);
        params.put("qq", qq);
        VolleyUtils.post(url, params, s, e);
    }

    //确认收货地址
    public static void ConfirmAddress(String id,WinningRecordBean bean, Response.Listener<String> s,Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/confirmaddress";
        HashMap<String,String> params = new HashMap<>();
        // The id comes from the argument, while the address fields are read from the bean. A null
        // bean throws a NullPointerException at the first getter, before any request is queued.
        params.put("id",id);
        params.put("sheng",bean.getSheng());
        params.put("shi",bean.getShi());
        params.put("xian", bean.getXian());
        params.put("jiedao",bean.getJiedao());
        // This field is a fixed literal here and is not read from the bean, unlike every other
        // address field in this method.
        params.put("youbian","360001");
        params.put("shouhuoren", bean.getShouhuoren());
        params.put("mobile", bean.getMobile());
        params.put("zhifubao", bean.getZhifubao());
        params.put("zhifubaoname", bean.getZhifubaoname());
        params.put("qq",bean.getQq());
        VolleyUtils.post(url,params,s,e);
    }

    //设置默认地址
    public static void setDefaultAddress(String uid, String id, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/morenaddress";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Takes the same two ids as DeleteAddress; only the endpoint differs.
        params.put("id", id);
        VolleyUtils.post(url, params, s, e);
    }

    //地址列表
    public static void getAddressList(String uid, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/addresslist";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        VolleyUtils.post(url, params, s, e);
    }

    //购买记录
    public static void getBuyRecordsList(String shopid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        // Paging is sent as field "p" with the caller's number unchanged, unlike
        // getNewestOpenList, which adds one.
        String url = "http://api.example/?/mobile/ajax/buyrecords";
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", shopid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    //余额列表
    public static void getUserBalanceList(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userbalance";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    //订单列表
    public static void getOrderList(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/orderlist";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    //晒单主页
    public static void getShaiDanList(int page, Response.Listener<String> s, Response.ErrorListener e) {
        // Here the page is a path segment rather than a form field. Example: page 2 gives
        // ".../shaidan/2".
        String url = String.format("http://api.example/?/mobile/ajax/shaidan/%d", page);
        VolleyUtils.get(url, s, e);
    }

    //我的晒单
    public static void getMyShaiDanList(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/myshaidan";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    //某个商品晒单列表
    public static void getShopShaiDanList(String shopid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        // Built by concatenation rather than String.format. The int page appends as digits, and a
        // null shopid appends as the text "null". Example: shopid "7", page 1 gives
        // ".../shaidan/&shopid=7&p=1".
        String url = "http://api.example/?/mobile/ajax/shaidan/&shopid=" + shopid + "&p=" + page;
        VolleyUtils.get(url, s, e);
    }

    //晒单详情
    public static void getShaiDandetail(String id, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/shaidandetail";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        VolleyUtils.post(url, params, s, e);
    }

    //发表评论
    public static void sendPinglun(String id, String uid, String pinglun, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/pinglun";
        HashMap<String, String> params = new HashMap<>();
        // The field names differ from the arguments: id is sent as sdhf_id and uid as sdhf_userid,
        // so renaming the arguments has no effect on the request.
        params.put("sdhf_id", id);
        params.put("sdhf_userid", uid);
        params.put("sdhf_content", pinglun);
        VolleyUtils.post(url, params, s, e);
    }

    // 发表晒单
    public static void publishShared(String uid, String shopid, String info, String content, String img, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/singleinsert";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("shopid", shopid);
        // The argument named info is sent under the field "title", and img is passed through as
        // the caller supplies it.
        params.put("title", info);
        params.put("content", content);
        params.put("img", img);
        VolleyUtils.post(url, params, s, e);
    }

    // 我的参与
    public static void getUserbuylist(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userbuylist";
        HashMap<String, String> params = new HashMap<>();
        // The four "my participation" methods share this uid plus page layout and differ only by
        // endpoint.
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 我的参与 已经中奖的
    public static void getUserbuyListYes(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userbuylistYes";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 正在揭晓的
    public static void getUserbuylistgoing(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userbuylistgoing";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 我的参与  获取未中奖
    public static void getUserbuyListNo(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userbuylistNo";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 邀请记录
    public static void getYaoQingList(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/yaoqinglist";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 搜索
    public static void searchList(String search, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/tag";
        HashMap<String, String> params = new HashMap<>();
        // The search text is a form field, so it needs no URL formatting here; page is sent
        // unchanged as "p".
        params.put("search", search);
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 签到
    public static void SignToday(String uid, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/sign_today";
        HashMap<String, String> params = new HashMap<>();
        // Only the uid is sent; the outcome of the sign-in is read from the response by the
        // caller.
        params.put("uid", uid);
        VolleyUtils.post(url, params, s, e);
    }

    // 获取用户信息
    public static void getInformation(String uid, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/information";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        VolleyUtils.post(url, params, s, e);
    }

    // 签到明细
    public static void getSignTotal(String uid, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/sign_total";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        VolleyUtils.post(url, params, s, e);
    }

    // 绑定手机号
    public static void MobileCheck(String uid, String mobile, String code, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/mobilecheck";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("mobile", mobile);
        // The code is sent as "checkcode", the same key that registration and password reset use.
        params.put("checkcode", code);
        VolleyUtils.post(url, params, s, e);
    }

    // 微信登陆
    public static void wxLogin(String unionid, String nickname, String head, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/userlogin4app";
        HashMap<String, String> params = new HashMap<>();
        // The id argument is sent under the key "wx_openid".
        params.put("wx_openid", unionid);
        params.put("nickname", nickname);
        params.put("go_user_img", head);
        VolleyUtils.post(url, params, s, e);
    }

    // QQ登陆
    public static void qqLogin(String unionid, String nickname, String head, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/qqloginAPP";
        HashMap<String, String> params = new HashMap<>();
        // Sends the same three keys as wxLogin, including "wx_openid" for the id; only the
        // endpoint differs.
        params.put("wx_openid", unionid);
        params.put("nickname", nickname);
        params.put("go_user_img", head);
        VolleyUtils.post(url, params, s, e);
    }

    // wb登陆
    public static void wbLogin(String unionid, String nickname, String head, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/weibologinAPP";
        HashMap<String, String> params = new HashMap<>();
        // Sends the same three keys as wxLogin, including "wx_openid" for the id; only the
        // endpoint differs.
        params.put("wx_openid", unionid);
        params.put("nickname", nickname);
        params.put("go_user_img", head);
        VolleyUtils.post(url, params, s, e);
    }

    //微信充值
    public static void rechargeWeiXin(String uid, String money, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/addmoneyforApp";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("money", money);
        // The "account" field is a fixed literal in this method, while sendPaySubmit sets the same
        // key from its arguments.
        params.put("account", "10");
        VolleyUtils.post(url, params, s, e);
    }

    //支付宝充值
    public static void rechargeAli(String uid, String money, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/addmoney4alipay_app";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Unlike rechargeWeiXin, only uid and money are sent, with no "account" field.
        params.put("money", money);
        VolleyUtils.post(url, params, s, e);
    }

    //去购买
    public static void sendPaySubmit(String uid, String shopid,
                                     boolean moneycheckbox, String zhifubaoMoney, boolean isUseIntegral,
                                     String jifenNumber, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/paysubmitforApp";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The argument shopid is sent under the key "goods".
        params.put("goods", shopid);
        // The optional keys below are added only when needed, and the four checks run
        // independently. Example: both flags false, zhifubaoMoney "5" and jifenNumber "20" gives
        // fields uid, goods, account and shop_score_num, with no shop_score. A false flag leaves
        // its key out entirely rather than sending "false".
        if (moneycheckbox) {
            params.put("moneycheckbox", "true");
        }
        // StringUtils.isNotEmpty decides whether the amount is sent at all, so a value it rejects
        // produces no "account" key.
        if (StringUtils.isNotEmpty(zhifubaoMoney)) {
            params.put("account", zhifubaoMoney);
        }
        if (isUseIntegral) {
            params.put("shop_score", "true");
        }
        // The points amount is checked apart from isUseIntegral, so it can be sent while the flag
        // key is missing.
        if (StringUtils.isNotEmpty(jifenNumber)) {
            params.put("shop_score_num", jifenNumber);
        }
        VolleyUtils.post(url, params, s, e);
    }

    // 获取佣金明细
    public static void getCommissionDetail(String uid, int page, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/yongjin_detail";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Paged like the other list calls: uid plus the caller's page, unchanged, as "p".
        params.put("p", String.valueOf(page));
        VolleyUtils.post(url, params, s, e);
    }

    // 佣金转换金额
    public static void getYongJinChangeMoney(String uid, String money, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/yongjinchangemoney";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // String.valueOf on a String returns the same text, or "null" for a null reference, so a
        // null money is sent as the word "null".
        params.put("money", String.valueOf(money));
        VolleyUtils.post(url, params, s, e);
    }

    //帮助中心
    public static void mobileArticleLast(int articleId, Response.Listener<String> s, Response.ErrorListener e) {
        String url = "http://api.example/?/mobile/ajax/mobile_article_detail";
        HashMap<String, String> params = new HashMap<>();
        // The int id is sent as its decimal text. Example: 12 becomes "12".
        params.put("articleid", String.valueOf(articleId));
        VolleyUtils.post(url, params, s, e);
    }

}
