// Stand-in for the app's backend (see StubServer): its in-memory state, seeded from /server/seed.json.
//
// Test API (the back office's part; tests set it, the HTTP API never does), all on StubServer.state():
//   String lastSmsCode(String phone)                    last code "sent" to a phone (null after it was used)
//   User user(String phone) / User userById(String userId) / User newUser(String phone)
//   void decideAudit(String userId, String auditState, String reasons)   "1" pass, "2" reject with codes like "1,3,6"
//   void setDepositPaid(String userId, boolean paid)    the paid deposit (adds a bill when paid)
//   Parcel addParcel(String courierId, String userId)   a new parcel waiting at a courier, for a station (null = any)
//   Parcel parcel(String sonOrderId) / List<Parcel> parcels(String userId)
//   void handOver(String sonOrderId)                    a courier took a received parcel: done, earnings credited
//   void markException(String sonOrderId)
//   void credit(String userId, String money, int dealType)
//   Message addMessage(String userId, int type, String title, String subhead)   userId null = everyone
//   boolean isRead(String userId, int messageId)
//   List<Feedback> feedback(String userId) / void answerFeedback(String feedbackId, String solvingInfo)
//   void setLatestVersion(String versionNo, int flag, boolean forced)
// Model objects have public fields: read them to check what the server holds.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public class State {
    public static final String AT_COURIER = "AT_COURIER", RECEIVED = "RECEIVED", HANDED_OVER = "HANDED_OVER",
            REFUSED = "REFUSED", EXCEPTION = "EXCEPTION";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    public static class User {
        public String userId, phone, token, userState = "4", name = "", type = "", workingType = "0",
                businessTime = "", samplingTime = "", shopImg = "";
        public String auditState = "3", responseContent = "";
        public final Map<Integer, String> images = new TreeMap<>(); // fileType 0..4 -> URL
        public String addressArea = "", addressDetail = "", lng = "", lat = "", highPrecision = "", areaCode = "",
                province = "", city = "";
        public boolean recognized;
        public String doBusiness = "0", cashDepositFlag = "0";
        public BigDecimal balance = BigDecimal.ZERO.setScale(2);
        public final List<Bill> bills = new ArrayList<>();
        public String cardName, cardBank, cardNo;           // bank card of the last withdrawal
        public final Set<String> consents = new TreeSet<>(); // agreement types agreed to
        public final Set<Integer> read = new HashSet<>(), deleted = new HashSet<>();
        String payId, payMode;   // last deposit prepay
        boolean phoneStep1;      // CHANGE_PHONE step 1 passed
    }

    public static class Bill {
        public int dealType, dealStatus, dealCategory, dealMode;
        public String money, dealNumbre;
        public long dealDate;
    }

    public static class Parcel {
        public String sonOrderId, mainOrderId, courierId, userId, goodsType, goodsPrice, goodsImg, bgmFlag = "",
                pickupCode, state = AT_COURIER, checkedBy, issueType, issueInfo;
        public int goodsWeight, yzNo;
        public double earnings, companyAward;
        public String[] sheet = new String[5]; // name, phone, add, adds, orderId
        public long created = System.currentTimeMillis(), done;

        public double yzEarnings() { return earnings + companyAward; }
    }

    public static class Message {
        public int id, type;
        public String userId, title, subhead, img = "", url = "";
        public long time;
    }

    public static class Feedback {
        public String id, userId, issueInfo, solvingInfo = "";
        public final String[] imgs = new String[3];
        public boolean submitted;
        public long time;
    }

    final String base;  // http://127.0.0.1:<port>
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, Parcel> parcels = new LinkedHashMap<>();
    final Set<String> couriers = new LinkedHashSet<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    final List<String[]> faq = new ArrayList<>();   // type, title, content
    final List<String[]> rules = new ArrayList<>(); // name, file name
    final Map<String, List<String>> reasons = new HashMap<>();
    final Map<String, String[]> agreements = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    String depositAmount, wxAppId, wxPartnerId;
    String versionNo, versionInfo;
    int versionFlag;
    boolean versionForced;
    final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    State(String base) {
        this.base = base;
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                State.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("couriers")) couriers.add(str(e, "id"));
        for (JsonElement e : seed.getAsJsonArray("parcels")) {
            JsonObject o = e.getAsJsonObject(), sh = o.getAsJsonObject("sheet");
            Parcel p = new Parcel();
            p.courierId = str(o, "courier");
            p.sonOrderId = str(o, "sonOrderId");
            p.mainOrderId = str(o, "mainOrderId");
            p.goodsType = str(o, "goodsType");
            p.goodsPrice = str(o, "goodsPrice");
            p.goodsWeight = o.get("goodsWeight").getAsInt();
            p.earnings = o.get("earnings").getAsDouble();
            p.companyAward = o.get("companyAward").getAsDouble();
            p.yzNo = o.get("yzNo").getAsInt();
            p.bgmFlag = str(o, "bgmFlag");
            p.pickupCode = str(o, "pickupCode");
            p.goodsImg = image(str(o, "goodsImg"));
            p.sheet = new String[]{str(sh, "name"), str(sh, "phone"), str(sh, "add"), str(sh, "adds"), str(sh, "orderId")};
            parcels.put(p.sonOrderId, p);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Message m = addMessage(null, o.get("type").getAsInt(), str(o, "title"), str(o, "subhead"));
            m.time = o.get("time").getAsLong();
            if (o.has("img")) m.img = image(str(o, "img"));
            if (o.has("page")) m.url = page(str(o, "page"), str(o, "html"));
        }
        for (JsonElement e : seed.getAsJsonArray("faq"))
            faq.add(new String[]{str(e, "type"), str(e, "title"), str(e, "content")});
        for (JsonElement e : seed.getAsJsonArray("rules")) {
            page(str(e, "page"), str(e, "html"));
            rules.add(new String[]{str(e, "name"), str(e, "page")});
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("refuseReasons").entrySet()) {
            List<String> l = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) l.add(r.getAsString());
            reasons.put(e.getKey(), l);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("agreements").entrySet())
            agreements.put(e.getKey(), new String[]{e.getValue().getAsJsonArray().get(0).getAsString(),
                    e.getValue().getAsJsonArray().get(1).getAsString()});
        JsonObject d = seed.getAsJsonObject("deposit"), v = seed.getAsJsonObject("version");
        depositAmount = str(d, "amount");
        wxAppId = str(d, "wxAppId");
        wxPartnerId = str(d, "wxPartnerId");
        versionInfo = str(v, "info");
        setLatestVersion(str(v, "versionNo"), v.get("flag").getAsInt(), v.get("forced").getAsBoolean());
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String image(String name) {
        if (!files.containsKey(name)) files.put(name, PNG);
        return fileUrl(name);
    }

    private String page(String name, String html) {
        files.put(name, ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return fileUrl(name);
    }

    String fileUrl(String name) { return base + "/files/" + name; }

    String newId(String prefix) { return prefix + (++seq); }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    void addBill(User u, int dealType, int category, int status, int mode, BigDecimal money, String number) {
        Bill b = new Bill();
        b.dealType = dealType;
        b.dealCategory = category;
        b.dealStatus = status;
        b.dealMode = mode;
        b.money = money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        b.dealNumbre = number != null ? number : newId("B" + System.currentTimeMillis());
        b.dealDate = System.currentTimeMillis();
        u.bills.add(0, b);
    }

    /** Business stays open only while the audit is passed and the deposit is paid. */
    void checkBusiness(User u) {
        if (!"1".equals(u.auditState) || !"1".equals(u.cashDepositFlag)) u.doBusiness = "0";
    }

    // ---- test API ----

    public synchronized String lastSmsCode(String phone) { return sms.get(phone); }

    public synchronized User user(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User userById(String userId) { return users.get(userId); }

    /** A new station account, as a first login makes it (userState "4", not audited, no token yet). */
    public synchronized User newUser(String phone) {
        User u = new User();
        u.userId = newId("U");
        u.phone = phone;
        users.put(u.userId, u);
        return u;
    }

    public synchronized void decideAudit(String userId, String auditState, String reasons) {
        User u = users.get(userId);
        u.auditState = auditState;
        u.responseContent = "2".equals(auditState) && reasons != null ? reasons : "";
        checkBusiness(u);
        if ("1".equals(auditState)) addMessage(userId, 0, "审核通过", "您的驿站信息已审核通过,缴纳押金后即可开启营业");
        if ("2".equals(auditState)) addMessage(userId, 0, "审核未通过", "您的驿站信息审核未通过,请查看原因后重新提交");
    }

    public synchronized void setDepositPaid(String userId, boolean paid) {
        User u = users.get(userId);
        if (paid && !"1".equals(u.cashDepositFlag))
            addBill(u, 4, 0, 1, "1".equals(u.payMode) ? 1 : 0, new BigDecimal(depositAmount), u.payId);
        u.cashDepositFlag = paid ? "1" : "0";
        checkBusiness(u);
    }

    public synchronized Parcel addParcel(String courierId, String userId) {
        Parcel p = new Parcel();
        p.courierId = courierId;
        p.userId = userId;
        p.sonOrderId = newId("S");
        p.mainOrderId = "M" + System.currentTimeMillis() % 100000000 + seq;
        p.goodsType = "日用品";
        p.goodsPrice = "100";
        p.goodsWeight = 1;
        p.earnings = 2.0;
        p.pickupCode = digits(4);
        p.goodsImg = image("goods-1.png");
        p.sheet = new String[]{"寄件人", "13900000000", "北京市", "朝阳区1号", "YZ" + p.mainOrderId};
        couriers.add(courierId);
        parcels.put(p.sonOrderId, p);
        return p;
    }

    public synchronized Parcel parcel(String sonOrderId) { return parcels.get(sonOrderId); }

    public synchronized List<Parcel> parcels(String userId) {
        List<Parcel> l = new ArrayList<>();
        for (Parcel p : parcels.values()) if (userId.equals(p.userId)) l.add(p);
        return l;
    }

    public synchronized void handOver(String sonOrderId) {
        Parcel p = parcels.get(sonOrderId);
        if (!RECEIVED.equals(p.state)) throw new IllegalStateException("parcel not received: " + p.state);
        p.state = HANDED_OVER;
        p.done = System.currentTimeMillis();
        credit(p.userId, String.valueOf(p.yzEarnings()), 0);
    }

    public synchronized void markException(String sonOrderId) {
        Parcel p = parcels.get(sonOrderId);
        p.state = EXCEPTION;
        p.done = System.currentTimeMillis();
    }

    public synchronized void credit(String userId, String money, int dealType) {
        User u = users.get(userId);
        BigDecimal m = new BigDecimal(money);
        u.balance = u.balance.add(m).setScale(2, BigDecimal.ROUND_HALF_UP);
        addBill(u, dealType, m.signum() < 0 ? 0 : 1, 1, 2, m.abs(), null);
    }

    public synchronized Message addMessage(String userId, int type, String title, String subhead) {
        Message m = new Message();
        m.id = messages.size() + 1;
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.subhead = subhead;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    public synchronized boolean isRead(String userId, int messageId) { return users.get(userId).read.contains(messageId); }

    public synchronized List<Feedback> feedback(String userId) {
        List<Feedback> l = new ArrayList<>();
        for (Feedback f : feedbacks.values()) if (f.submitted && f.userId.equals(userId)) l.add(f);
        return l;
    }

    public synchronized void answerFeedback(String feedbackId, String solvingInfo) {
        feedbacks.get(feedbackId).solvingInfo = solvingInfo;
    }

    public synchronized void setLatestVersion(String versionNo, int flag, boolean forced) {
        this.versionNo = versionNo;
        this.versionFlag = flag;
        this.versionForced = forced;
        files.put("app-latest.apk", Api.apk(versionNo, flag));
    }
}
