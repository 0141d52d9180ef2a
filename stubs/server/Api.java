// Stand-in for the app's backend (see StubServer): the /yzservice endpoints. Each answers
// {status, code, msg, data} computed from the request and State; refusals are status 0 with a message
// (code 401 for a wrong or missing token, 504 for opening business with the deposit unpaid).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import server.State.Feedback;
import server.State.Message;
import server.State.Parcel;
import server.State.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] IMAGES = {"cardFrontImg", "cardBackImg", "cardImg", "shopImg", "businessLicense"};
    static final String[] IMAGE_NAMES = {"身份证信息页", "身份证国徽页", "手持身份证正面照", "门店照片", "营业执照"};
    static final int PAGE_SIZE = 10;

    interface Handler { Map<String, Object> handle(StubServer.Req r); }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private final State s;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(State s) {
        this.s = s;
        on("/user/login", this::login);
        on("/taobao/getSmsCode", this::sendSms);
        on("/user/setSettingsInfo", this::saveProfile);
        on("/user/changePhone", this::changePhone);
        on("/upload/file", this::upload);
        on("/user/reAuditInfo", this::submitAudit);
        on("/user/recognize", this::recognize);
        on("/user/getAuditInfo", r -> {
            User u = auth(r);
            return ok("获取成功", map("auditState", u.auditState, "responseContent", u.responseContent));
        });
        on("/user/personInfoAuth", r -> {
            User u = auth(r);
            Map<String, Object> d = map("addressArea", u.addressArea, "addressDetail", u.addressDetail,
                    "workingType", Integer.parseInt(u.workingType));
            for (int i = 0; i < 5; i++) d.put(IMAGES[i], u.images.containsKey(i) ? u.images.get(i) : "");
            return ok("获取成功", d);
        });
        on("/user/doBusiness", this::doBusiness);
        on("/user/getSettingsInfo", r -> {
            User u = auth(r);
            return ok("获取成功", map("workingType", u.workingType, "businessTime", u.businessTime, "samplingTime",
                    u.samplingTime, "type", u.type, "doBusiness", u.doBusiness, "phone", u.phone, "shopImg", u.shopImg));
        });
        on("/user/putSettingsInfo", r -> {
            setHours(auth(r), need(r.p("workingType"), "参数错误"), r.p("businessTime"), r.p("samplingTime"));
            return ok("修改设置成功", null);
        });
        on("/user/saveUserInfo", r -> {
            User u = auth(r);
            u.shopImg = need(r.p("shopImg"), "请上传门店照片");
            u.images.put(3, u.shopImg);
            if ("0".equals(r.p("audit_flag")) && !"3".equals(u.auditState)) u.auditState = "0";
            s.checkBusiness(u);
            return ok("提交审核成功", null);
        });
        on("/order", r -> orders(r, false));
        on("/order/history", r -> orders(r, true));
        on("/order/yzewmlist", this::courierList);
        on("/order/receiving", r -> check(r, "mainOrderId", "请扫描包裹码", "包裹码不匹配"));
        on("/order/ordershm", r -> check(r, "code", "请输入取件码", "取件码错误"));
        on("/order/orderinfo", r -> {
            Parcel p = parcel(r, auth(r));
            return ok("获取成功", map("goodsType", p.goodsType, "goodsPrice", p.goodsPrice, "goodsWeight", p.goodsWeight,
                    "earnings", p.earnings, "companyAward", p.companyAward, "yzEarnings", round(p.yzEarnings()),
                    "goodsImg", p.goodsImg, "mainOrderId", p.mainOrderId, "sonOrderId", p.sonOrderId));
        });
        on("/order/receive", this::receive);
        on("/order/sheet", r -> {
            Parcel p = parcel(r, auth(r));
            return ok("获取成功", map("name", p.sheet[0], "phone", p.sheet[1], "add", p.sheet[2], "adds", p.sheet[3],
                    "orderId", p.sheet[4]));
        });
        on("/order/JJinfo", r -> {
            List<String> reasons = s.reasons.get(r.p("type") == null ? "0" : r.p("type"));
            if (reasons == null) throw fail("参数错误");
            List<Object> l = new ArrayList<>();
            for (String x : reasons) l.add(map("info", x));
            return ok("获取成功", map("jlrjjdtos", l));
        });
        on("/order/yzrejection", this::refuse);
        on("/money/getInfo", r -> {
            User u = auth(r);
            return ok("获取成功", map("accountBalance", u.balance.toPlainString(), "cashDepositFlag", u.cashDepositFlag));
        });
        on("/cashdeposit", this::deposit);
        on("/money/returndeposit", r -> {
            User u = auth(r);
            if (!"1".equals(u.cashDepositFlag)) throw fail("您还未交押金");
            u.cashDepositFlag = "0";
            s.checkBusiness(u);
            s.addBill(u, 5, 1, 0, "1".equals(r.p("refundsMode")) ? 1 : 0, new BigDecimal(s.depositAmount), null);
            return ok("退押金申请已提交", null);
        });
        on("/withdraw/cash/check", r -> {
            User u = auth(r);
            return u.cardNo == null ? result(1, 200, "暂无提现记录", null)
                    : result(1, 200, "获取成功", map("name", u.cardName, "yName", u.cardBank, "code1", u.cardNo));
        });
        on("/money/extractcash", this::withdraw);
        on("/money/bill", r -> ok("获取成功", map("billList", auth(r).bills)));
        on("/message/sum", r -> {
            User u = auth(r);
            int n = 0;
            for (Message m : s.messages) if (visible(u, m) && !u.read.contains(m.id)) n++;
            return ok("获取成功", map("sum", n));
        });
        on("/message/list", this::messages);
        on("/message/upd", r -> {
            User u = auth(r);
            u.read.add(message(r, u).id);
            return ok("已读", null);
        });
        on("/message/del", r -> {
            User u = auth(r);
            u.deleted.add(message(r, u).id);
            return ok("删除成功", null);
        });
        on("/message/updAll", r -> {
            User u = auth(r);
            for (Message m : s.messages) if (visible(u, m)) u.read.add(m.id);
            return ok("已全部标为已读", null);
        });
        on("/upload/problem", this::feedbackImage);
        on("/user/problemback", this::submitFeedback);
        on("/user/feedbacks", r -> {
            List<Object> l = new ArrayList<>();
            for (Feedback f : s.feedback(auth(r).userId))
                l.add(0, map("issueInfo", f.issueInfo, "solvingInfo", f.solvingInfo, "img", nz(f.imgs[0]),
                        "img2", nz(f.imgs[1]), "img3", nz(f.imgs[2])));
            return ok("获取成功", map("problems", l));
        });
        on("/user/getHelpList", r -> {
            String type = r.p("type") == null ? "1" : r.p("type"), cond = r.p("condition");
            List<Object> l = new ArrayList<>();
            for (String[] f : s.faq)
                if (f[0].equals(type) && (blank(cond) || f[1].contains(cond.trim()) || f[2].contains(cond.trim())))
                    l.add(map("no", l.size() + 1, "title", f[1], "content", f[2]));
            return ok("获取成功", map("additionDicts", l));
        });
        on("/rule/list/yz", r -> {
            auth(r);
            List<Object> l = new ArrayList<>();
            for (String[] rule : s.rules) l.add(map("name", rule[0], "url", s.fileUrl(rule[1]).substring(7)));
            return result(1, 200, "获取成功", map("list", l));
        });
        on("/consent", r -> {
            User u = auth(r);
            String type = need(r.p("agreementType"), "参数错误");
            if (!s.agreements.containsKey(type)) throw fail("参数错误");
            u.consents.add(type);
            return ok("已同意", null);
        });
        on("/system/pop", r -> {
            String v = need(r.p("versionNo"), "参数错误");
            if (compareVersions(s.versionNo, v) <= 0) return ok("已是最新版本", null);
            return result(1, s.versionForced ? 300 : 301, "发现新版本", map("flag", s.versionFlag, "info", s.versionInfo,
                    "url", s.fileUrl("app-latest.apk"), "versionNo", s.versionNo));
        });
    }

    private void on(String path, Handler h) { routes.put("/yzservice" + path, h); }

    /** The JSON answer of an endpoint, or null for an unknown path. */
    Map<String, Object> call(String path, StubServer.Req r) {
        Handler h = routes.get(path);
        if (h == null) return null;
        try {
            return h.handle(r);
        } catch (Fail f) {
            return result(0, f.code, f.getMessage(), null);
        }
    }

    // ---- helpers ----

    static Map<String, Object> result(int status, int code, String msg, Object data) {
        Map<String, Object> m = map("status", status, "code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) { return result(1, 1, msg, data == null ? map() : data); }

    static Fail fail(String msg) { return new Fail(0, msg); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static String need(String v, String msg) {
        if (blank(v)) throw fail(msg);
        return v.trim();
    }

    static String nz(String v) { return v == null ? "" : v; }

    static String pick(String v, String old) { return blank(v) ? old : v.trim(); }

    static double round(double d) { return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); }

    static String money(double d) { return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(); }

    static String time(long t) { return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)); }

    static String hex(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted version strings: "1.0.10" > "1.0.2". */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(x, i), num(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user named by the encrypted userId and token of the request. */
    private User auth(StubServer.Req r) {
        String id = r.dec("userId"), token = r.dec("token");
        User u = id == null ? null : s.users.get(id);
        if (u == null || token == null || !token.equals(u.token)) throw new Fail(401, "登录已过期,请重新登录");
        return u;
    }

    private void checkSms(String phone, String code) {
        if (!code.equals(s.sms.get(phone))) throw fail("验证码错误");
        s.sms.remove(phone);
    }

    private String store(String prefix, StubServer.Req r) {
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) throw fail("请选择图片");
        String orig = nz(r.fileNames.get("file")), ext = orig.lastIndexOf('.') > 0
                ? orig.substring(orig.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "") : ".jpg";
        String name = s.newId(prefix + "-") + ext;
        s.files.put(name, f);
        return s.fileUrl(name);
    }

    private void setHours(User u, String type, String open, String close) {
        if ("0".equals(type)) {
            u.businessTime = u.samplingTime = "";
        } else if (!"1".equals(type)) {
            throw fail("参数错误");
        } else if (!blank(open) || !blank(close)) {
            if (blank(open) || blank(close) || !open.trim().matches("\\d{1,2}:\\d{2}") || !close.trim().matches("\\d{1,2}:\\d{2}"))
                throw fail("营业时间格式错误");
            u.businessTime = open.trim();
            u.samplingTime = close.trim();
        }
        u.workingType = type;
    }

    // ---- auth, profile, audit ----

    private Map<String, Object> sendSms(StubServer.Req r) {
        String phone = need(r.dec("phone"), "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw fail("手机号码格式错误");
        String size = r.dec("size");
        String code = s.digits(size != null && size.matches("[4-8]") ? Integer.parseInt(size) : 6);
        s.sms.put(phone, code);
        // No text message is sent here: the code is only kept in State.sms and printed to standard
        // output, whereas the backend this imitates delivers it to the phone by SMS.
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码发送成功", null);
    }

    private Map<String, Object> login(StubServer.Req r) {
        String phone = need(r.dec("phone"), "请输入手机号");
        checkSms(phone, need(r.dec("smsCode"), "请输入验证码"));
        User u = s.user(phone);
        if (u == null) u = s.newUser(phone);
        u.token = s.digits(32);
        return ok("登录成功", map("token", u.token, "userId", u.userId, "userState", u.userState, "name", u.name,
                "shopImg", u.shopImg));
    }

    private Map<String, Object> saveProfile(StubServer.Req r) {
        User u = auth(r);
        String type = need(r.p("type"), "请选择驿站类型"), name = need(r.p("name"), "请输入驿站名称");
        if (!type.matches("[0-4]")) throw fail("驿站类型错误");
        if (name.length() > 15) throw fail("驿站名称不能超过15个字");
        setHours(u, need(r.p("workingType"), "请选择营业时间"), r.p("businessTime"), r.p("samplingTime"));
        u.type = type;
        u.name = name;
        u.userState = "2";
        return ok("提交信息成功", null);
    }

    private Map<String, Object> changePhone(StubServer.Req r) {
        User u = auth(r);
        String step = need(r.p("step"), "参数错误"), code = need(r.dec("smsCode"), "请输入验证码");
        if ("1".equals(step)) {
            checkSms(u.phone, code);
            u.phoneStep1 = true;
            return ok("验证成功", null);
        }
        if (!"2".equals(step)) throw fail("参数错误");
        if (!u.phoneStep1) throw fail("请先验证原手机号");
        String phone = need(r.dec("newPhone"), "请输入新手机号");
        if (!phone.matches("1\\d{10}")) throw fail("手机号码格式错误");
        if (s.user(phone) != null) throw fail("该手机号已被注册");
        checkSms(phone, code);
        u.phone = phone;
        u.phoneStep1 = false;
        return ok("手机号修改成功", null);
    }

    private Map<String, Object> upload(StubServer.Req r) {
        User u = auth(r);
        String type = need(r.p("fileType"), "参数错误");
        if (!type.matches("[0-4]")) throw fail("参数错误");
        String url = store(u.userId + "-" + type, r);
        u.images.put(Integer.parseInt(type), url);
        if ("3".equals(type)) u.shopImg = url;
        return ok("上传成功", map("fileName", url.substring(url.lastIndexOf('/') + 1), "path", url));
    }

    private Map<String, Object> submitAudit(StubServer.Req r) {
        User u = auth(r);
        String type = need(r.p("type"), "参数错误");
        if (!type.equals("0") && !type.equals("1")) throw fail("参数错误");
        for (int i = 0; i < 5; i++)
            if ((i < 4 || "1".equals(r.p(IMAGES[i]))) && !u.images.containsKey(i)) throw fail("请上传" + IMAGE_NAMES[i]);
        String area = pick(r.p("addressArea"), u.addressArea), detail = pick(r.p("addressDetail"), u.addressDetail);
        if (blank(area) || blank(detail)) throw fail("地理位置不能为空");
        u.addressArea = area;
        u.addressDetail = detail;
        u.lng = pick(r.p("lng"), u.lng);
        u.lat = pick(r.p("lat"), u.lat);
        u.highPrecision = pick(r.p("highPrecision"), u.highPrecision);
        u.areaCode = pick(r.p("areaCode"), u.areaCode);
        u.province = pick(r.p("province"), u.province);
        u.city = pick(r.p("city"), u.city);
        u.auditState = "0";
        u.responseContent = "";
        s.checkBusiness(u);
        return ok("提交成功,请等待审核", null);
    }

    private Map<String, Object> recognize(StubServer.Req r) {
        User u = auth(r);
        if (!u.images.containsKey(0) || !u.images.containsKey(1)) throw fail("请先上传身份证照片");
        u.recognized = true;
        return ok("识别成功", null);
    }

    private Map<String, Object> doBusiness(StubServer.Req r) {
        User u = auth(r);
        String flag = need(r.dec("flag"), "参数错误");
        if ("0".equals(flag)) {
            u.doBusiness = "0";
            return ok("已停止营业", null);
        }
        if (!"1".equals(flag)) throw fail("参数错误");
        if (!"1".equals(u.cashDepositFlag)) throw new Fail(504, "您还未交押金");
        if (!"1".equals(u.auditState)) throw fail("您的驿站信息还未审核通过");
        u.doBusiness = "1";
        return ok("已开启营业", null);
    }

    // ---- parcels ----

    /** orderStatus: "1" awaiting pickup at a courier, "2" awaiting handover, "3" refused/exception, "4" done. */
    static String status(Parcel p) {
        switch (p.state) {
            case State.AT_COURIER: return "1";
            case State.RECEIVED: return "2";
            case State.HANDED_OVER: return "4";
            default: return "3";
        }
    }

    private Map<String, Object> orders(StubServer.Req r, boolean history) {
        User u = auth(r);
        String type = r.p("type"), packNo = r.p("packNo");
        if (!history && blank(type) && packNo == null) throw fail("参数错误");
        if (!history && !blank(type) && !type.matches("[1-3]")) throw fail("参数错误");
        List<Object> all = new ArrayList<>();
        for (Parcel p : s.parcels.values()) {
            String st = status(p);
            boolean match = history ? st.equals("4") : !blank(type) ? st.equals(type.trim()) : !st.equals("4");
            if (!u.userId.equals(p.userId) || !match || (packNo != null
                    && !p.mainOrderId.contains(packNo.trim()) && !p.sonOrderId.contains(packNo.trim()))) continue;
            all.add(0, map("sonOrderId", p.sonOrderId, "mainOrderId", p.mainOrderId, "goodsInfoId", p.sonOrderId,
                    "goodsInfoImg", p.goodsImg, "profit", money(p.yzEarnings()), "orderStatus", st,
                    "type", st.equals("1") ? 2 : st.equals("2") ? 1 : 0, // the search rows: 1 待交接, 2 待收件
                    "antipateArriveTime", time(p.created), "antipateArriveTimes", time(p.created),
                    "antipateFetchTime", time(p.done), "antipateFetchTimes", time(p.done)));
        }
        int maxPage = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE), page;
        try {
            page = Math.max(1, Integer.parseInt(r.p("pageNum").trim()));
        } catch (RuntimeException e) {
            page = 1;
        }
        List<Object> rows = all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE));
        String dataFlag = "1".equals(u.auditState) ? ("1".equals(u.doBusiness) ? "" : "1") : u.auditState;
        return ok("获取成功", map("doBusiness", u.doBusiness, "cashDepositFlag", u.cashDepositFlag, "dataFlag", dataFlag,
                "responseContent", u.responseContent, "orderSonDTOs", new ArrayList<>(rows), "maxPage", String.valueOf(maxPage),
                "pageNum", String.valueOf(page), "pageSize", String.valueOf(PAGE_SIZE)));
    }

    private Map<String, Object> courierList(StubServer.Req r) {
        User u = auth(r);
        String courier = need(r.p("deliverymanId"), "参数错误");
        if (!s.couriers.contains(courier)) throw fail("配送员不存在");
        open(u);
        List<Object> l = new ArrayList<>();
        for (Parcel p : s.parcels.values())
            if (courier.equals(p.courierId) && State.AT_COURIER.equals(p.state) && (p.userId == null || p.userId.equals(u.userId)))
                l.add(map("sonOrderId", p.sonOrderId, "mainOrderId", p.mainOrderId, "deliverymanId", p.courierId,
                        "orderStatus", "1", "arriveYzId", nz(p.userId), "creationTime", p.created,
                        "yzEarning", money(p.yzEarnings()), "yzNo", p.yzNo, "bgmFlag", p.bgmFlag, "goodsImg", p.goodsImg,
                        "shipAddress", p.sheet[2], "shipAddressDetail", p.sheet[3]));
        Map<String, Object> res = ok("获取成功", map("orderSonDTOs", l));
        double km = distanceKm(r.p("lat"), r.p("lng"), r.p("latd"), r.p("lngd"));
        if (km > 1) res.put("remark", String.format("您与配送员相距%.1f公里,请当面核对包裹", km));
        return res;
    }

    /** Great-circle distance; -1 when a coordinate is missing or 0 (no fix). */
    static double distanceKm(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a = Double.parseDouble(lat1), b = Double.parseDouble(lng1), c = Double.parseDouble(lat2), d = Double.parseDouble(lng2);
            if (a == 0 || b == 0 || c == 0 || d == 0) return -1;
            double h = Math.pow(Math.sin(Math.toRadians(c - a) / 2), 2)
                    + Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.pow(Math.sin(Math.toRadians(d - b) / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void open(User u) {
        if (!"1".equals(u.doBusiness)) throw fail("您还没有开启营业,无法接单");
    }

    /** The parcel named by the encrypted sonOrderId, if it is this station's or still unassigned. */
    private Parcel parcel(StubServer.Req r, User u) {
        Parcel p = s.parcels.get(need(r.dec("sonOrderId"), "参数错误"));
        if (p == null) throw fail("包裹不存在");
        if (p.userId != null && !p.userId.equals(u.userId)) throw fail("该包裹不属于您的驿站");
        return p;
    }

    private static void atCourier(Parcel p) {
        if (!State.AT_COURIER.equals(p.state)) throw fail("该包裹已处理");
    }

    /** RECEIVING (scanned parcel code) and GOODCODE (typed pickup code): the station has the parcel in hand. */
    private Map<String, Object> check(StubServer.Req r, String param, String missing, String wrong) {
        User u = auth(r);
        Parcel p = parcel(r, u);
        atCourier(p);
        open(u);
        String value = need(r.p(param), missing);
        if (!value.equals("code".equals(param) ? p.pickupCode : p.mainOrderId)) throw fail(wrong);
        p.checkedBy = u.userId;
        return ok("code".equals(param) ? "验证成功" : "扫码成功", null);
    }

    private Map<String, Object> receive(StubServer.Req r) {
        User u = auth(r);
        Parcel p = parcel(r, u);
        atCourier(p);
        open(u);
        if (!u.userId.equals(p.checkedBy)) throw fail("请先扫描包裹码或输入取件码");
        if (!blank(r.p("mainOrderId")) && !r.p("mainOrderId").trim().equals(p.mainOrderId)) throw fail("包裹码不匹配");
        p.state = State.RECEIVED;
        p.userId = u.userId;
        return ok("收件成功", null);
    }

    private Map<String, Object> refuse(StubServer.Req r) {
        User u = auth(r);
        Parcel p = parcel(r, u);
        atCourier(p);
        if (!u.userId.equals(p.checkedBy) && !u.userId.equals(p.userId)) throw fail("请先扫描包裹码");
        p.issueType = need(r.p("issueType"), "请选择拒收原因");
        p.issueInfo = nz(r.p("issueInfo"));
        p.state = State.REFUSED;
        p.userId = u.userId;
        p.done = System.currentTimeMillis();
        return result(1, 200, "拒收成功", map());
    }

    // ---- wallet ----

    private Map<String, Object> deposit(StubServer.Req r) {
        User u = auth(r);
        String mode = r.p("refundsMode");
        if ("1".equals(u.cashDepositFlag)) throw fail("您已缴纳押金");
        if (!"0".equals(mode) && !"1".equals(mode)) throw fail("请选择支付方式");
        u.payId = "P" + System.currentTimeMillis() + s.digits(4);
        u.payMode = mode;
        if ("0".equals(mode)) {
            String order = "out_trade_no=" + u.payId + "&subject=驿站押金&total_amount=" + s.depositAmount;
            return ok("下单成功", map("payId", u.payId, "sign", order + "&sign=" + hex(order)));
        }
        String nonce = s.digits(16), ts = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + u.payId;
        String sign = hex("appid=" + s.wxAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s.wxPartnerId
                + "&prepayid=" + prepay + "&timestamp=" + ts);
        return ok("下单成功", map("payId", u.payId, "appid", s.wxAppId, "partnerid", s.wxPartnerId, "prepayid", prepay,
                "package1", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
    }

    private Map<String, Object> withdraw(StubServer.Req r) {
        User u = auth(r);
        String text = r.dec("money") != null ? r.dec("money") : r.p("money");
        BigDecimal money;
        try {
            money = new BigDecimal(need(text, "请输入您要提现的金额"));
        } catch (NumberFormatException e) {
            throw fail("提现金额格式错误");
        }
        String mode = r.p("refundsMode"); // the wallet form's account type in place of a bank: 0 Alipay, 1 WeChat
        String name = need(r.p("name"), "请输入您的真实姓名"), bank = need(r.p("yName") != null ? r.p("yName")
                : "0".equals(mode) ? "支付宝" : "1".equals(mode) ? "微信" : null, "请选择银行"),
                card = need(r.p("payId"), "请输入您的卡号");
        if (money.compareTo(BigDecimal.TEN) < 0) throw fail("提现金额不能小于10元");
        if (money.compareTo(u.balance) > 0) throw fail("余额不足");
        checkSms(u.phone, need(r.p("smsCode"), "请输入您收到的验证码"));
        u.balance = u.balance.subtract(money).setScale(2, BigDecimal.ROUND_HALF_UP);
        s.addBill(u, 6, 0, 0, 2, money, null);
        u.cardName = name;
        u.cardBank = bank;
        u.cardNo = card;
        return ok("提现申请已提交", null);
    }

    // ---- messages, feedback ----

    private static boolean visible(User u, Message m) {
        return (m.userId == null || m.userId.equals(u.userId)) && !u.deleted.contains(m.id);
    }

    private Message message(StubServer.Req r, User u) {
        String id = need(r.p("messageId"), "参数错误");
        for (Message m : s.messages) if (String.valueOf(m.id).equals(id) && visible(u, m)) return m;
        throw fail("消息不存在");
    }

    private Map<String, Object> messages(StubServer.Req r) {
        User u = auth(r);
        String type = need(r.p("type"), "参数错误");
        List<Message> ms = new ArrayList<>();
        for (Message m : s.messages) if (visible(u, m) && String.valueOf(m.type).equals(type)) ms.add(m);
        ms.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> l = new ArrayList<>();
        for (Message m : ms)
            l.add(map("messageId", m.id, "messageType", m.type, "messageTitle", m.title, "messageSubhead", m.subhead,
                    "messageTime", m.time, "yl1", u.read.contains(m.id) ? 1 : 0, "messageImg", m.img, "yuliu1", m.url,
                    "phone", u.phone, "messageScope", m.userId == null ? "0" : "1"));
        return ok("获取成功", map("num", 1, "sum", l.size(), "pageMax", 1, "list", l));
    }

    /**
     * The user's unsubmitted feedback named by the encrypted id, or a new one; a new one that
     * follows the user's submitted feedback carries its images, as the form still shows them.
     */
    private Feedback draft(StubServer.Req r, User u) {
        Feedback old = s.feedbacks.get(nz(r.dec("id")));
        if (old != null && old.userId.equals(u.userId) && !old.submitted) return old;
        Feedback f = new Feedback();
        f.id = s.newId("F");
        f.userId = u.userId;
        if (old != null && old.userId.equals(u.userId)) System.arraycopy(old.imgs, 0, f.imgs, 0, 3);
        return f;
    }

    private Map<String, Object> feedbackImage(StubServer.Req r) {
        User u = auth(r);
        String slot = need(r.p("type"), "参数错误");
        if (!slot.matches("[0-2]")) throw fail("参数错误");
        Feedback f = draft(r, u);
        String url = store("fb-" + u.userId, r);
        f.imgs[Integer.parseInt(slot)] = url;
        s.feedbacks.put(f.id, f);
        return ok("上传成功", map("id", f.id, "path", url));
    }

    private Map<String, Object> submitFeedback(StubServer.Req r) {
        User u = auth(r);
        String info = need(r.p("issueInfo"), "请填写问题描述");
        Feedback f = draft(r, u);
        String[] flags = {"img", "img2", "img3"};
        for (int i = 0; i < 3; i++) {
            if (!"1".equals(r.p(flags[i]))) f.imgs[i] = null;
            else if (f.imgs[i] == null) throw fail("图片未上传成功,请重新上传");
        }
        f.issueInfo = info;
        f.submitted = true;
        f.time = System.currentTimeMillis();
        s.feedbacks.put(f.id, f);
        return ok("提交成功", null);
    }

    // ---- pages and files ----

    /** The agreement page (?type=0..5) or the invite page (?userId=), null if there is none. */
    String page(String path, StubServer.Req r) {
        String title, body;
        if (path.endsWith("/yqhy")) {
            User u = r.p("userId") == null ? null : s.users.get(r.p("userId"));
            if (u == null) return null;
            title = "邀请好友";
            body = "<p>" + esc(blank(u.name) ? "驿站" : u.name) + " 邀请您加入驿站平台</p><p>邀请码: " + esc(u.userId) + "</p>";
        } else {
            String[] a = s.agreements.get(nz(r.p("type")));
            if (a == null) return null;
            title = a[0];
            body = "<p>" + a[1] + "</p>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>"
                + body + "</body></html>";
    }

    static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /**
     * The download for VERSION_UPDATE: a zip naming the version, with 64 KB of code-like filler so
     * that, as with any real APK, the download takes several reads and reports progress before it ends.
     */
    static byte[] apk(String versionNo, int flag) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("versionName=" + versionNo + "\nversionCode=" + flag + "\n").getBytes(StandardCharsets.UTF_8));
                byte[] filler = new byte[64 * 1024];
                new Random(flag).nextBytes(filler);
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(filler);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
