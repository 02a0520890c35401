/*
 * Stands in for the app's own API server (the "/api/" base of RetrofitClient) and for the payment
 * gateway's web page (/imp/payment), neither of which can be had here. A small in-memory server on
 * the JDK's HttpServer and Jackson: it holds users, login tokens, phone codes, learning records,
 * inquiries and payments, seeded from seed.json, and computes every reply from that state. No mail
 * or SMS gateway can be had, so phone codes and temporary passwords go to its log.
 *
 * In tests: StubServer s = new StubServer(0).start(); s.getPort(); s.recordPaidPayment(..); s.stop();
 * Alone:    java -cp <test classpath> com.cydelor.stubserver.StubServer [port]   (127.0.0.1, default 8080)
 */
package com.cydelor.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    /** The app's return link that the payment page ends at; the manifest gives it to PaymentResultActivity. */
    public static final String RETURN_LINK = "korspeak://payment";
    static final int TOKEN_SECONDS = 3600;
    static final long CERT_MILLIS = 3 * 60 * 1000L;
    static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    static final List<String> PROFILE_FIELDS = List.of("email", "emailRevAgreeYn", "cntryNo", "phoneNo",
            "smsRevAgreeYn", "appPushAgreeYn", "genderCode", "mthtongCode", "birthYear");
    /** Agreement type codes (CodeType C2201-C2203) -> the MemberProfile field each one sets. */
    static final Map<String, String> AGREE_FIELDS = Map.of("2201", "appPushAgreeYn", "2202", "emailRevAgreeYn",
            "2203", "smsRevAgreeYn");
    static final List<String> PAYMENT_FIELDS = List.of("paymentNo", "orderId", "paymentDate", "paymentMethodName",
            "prodName", "dispPrice", "paidPrice");
    /** Compatibility jamo in Unicode syllable order: 19 initials, 21 medials, 27 finals after "no final". */
    static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    static final String MEDIALS = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
    static final String FINALS = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

    record Token(String userId, long expires) {}
    record Cert(String code, long expires) {}

    /** Ends a request with an HTTP status other than 200 (401 for a member call without a valid token). */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One API request: method, path below /api/, query, JSON body, the member its token names, and whether it came without a token. */
    static class Req {
        String method, path, host, userId;
        boolean guest;
        Map<String, String> query;
        Map<String, Object> body = new HashMap<>();
        List<String> args = new ArrayList<>();

        /** Matches the method and a path pattern whose "*" segments match any one segment; those land in args. */
        boolean at(String m, String pattern) {
            String[] p = pattern.split("/"), s = path.split("/");
            if (!method.equals(m) || p.length != s.length) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) found.add(s[i]);
                else if (!p[i].equals(s[i])) return false;
            }
            args = found;
            return true;
        }

        String member() {
            if (userId == null) throw new HttpError(401, "세션이 만료되었습니다. 다시 로그인해주세요.");
            return userId;
        }

        String str(String key) {
            Object v = body.get(key);
            return v == null ? "" : String.valueOf(v).trim();
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Object> seed;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Cert> certs = new HashMap<>();
    private final List<Map<String, Object>> records = new ArrayList<>();
    private final List<Map<String, Object>> inquiries = new ArrayList<>();
    private final Map<String, Map<String, Object>> payments = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> sentences = new HashMap<>();
    private final Map<Integer, String> prons = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private HttpServer http;
    private int paymentSeq;

    /** Loads seed.json from the classpath root, or else from stubs/server/seed.json under the working directory. */
    public StubServer(int port) {
        requestedPort = port;
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = in != null ? json.readValue(in, Map.class) : json.readValue(new File("stubs/server/seed.json"), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = now();
        for (Map<String, Object> u : list(seed.get("users"))) {
            Map<String, Object> user = new LinkedHashMap<>(u);
            user.put("joinTime", now);
            users.put(str(u.get("userId")), user);
        }
        for (Map<String, Object> large : list(seed.get("categories"))) {
            for (Map<String, Object> medium : list(large.get("medium"))) {
                medium.put("cateLargeId", large.get("cateLargeId"));
                for (Map<String, Object> small : list(medium.get("small"))) {
                    small.put("cateLargeId", large.get("cateLargeId"));
                    small.put("cateMediumId", medium.get("cateMediumId"));
                    for (Map<String, Object> sent : list(small.get("sentences"))) {
                        sent.put("cateSmallId", small.get("cateSmallId"));
                        sentences.put(str(sent.get("sentId")), sent);
                        for (Map<String, Object> p : list(sent.get("prons"))) {
                            prons.put(intOf(p.get("sentPronId")), str(p.get("sentPron")));
                        }
                    }
                }
            }
        }
        for (Map<String, Object> r : list(seed.get("learning"))) {
            Map<String, Object> rec = new LinkedHashMap<>(r);
            rec.put("time", now - intOf(r.get("daysAgo")) * DAY_MILLIS);
            records.add(rec);
        }
    }

    public StubServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        log("listening on http://127.0.0.1:" + getPort() + "/api/");
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What the server printed so far: phone codes, temporary passwords, requests. */
    public List<String> getLog() {
        return new ArrayList<>(log);
    }

    /**
     * Records a paid payment of product prodNo for userId, as the gateway or the store would after a
     * real payment (which cannot be had here): only a test's own call makes one. orderId is the store's
     * order id, or null for a card payment. Returns the new paymentNo.
     */
    public synchronized String recordPaidPayment(String userId, int prodNo, String orderId) {
        Map<String, Object> prod = product(prodNo);
        if (!users.containsKey(userId) || prod == null) {
            throw new IllegalArgumentException("unknown user or product: " + userId + ", " + prodNo);
        }
        String no = nextPaymentNo();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("paymentNo", no);
        p.put("orderId", orderId != null ? orderId : "ORD-" + no);
        p.put("paymentDate", LocalDate.now().toString());
        p.put("paymentMethodName", orderId != null ? "Google Play 결제" : "신용카드");
        p.put("prodName", prod.get("prodName"));
        p.put("dispPrice", prod.get("price") + "원");
        p.put("paidPrice", str(prod.get("price")).replace(",", ""));
        p.put("userId", userId);
        p.put("prodNo", prodNo);
        p.put("status", "paid");
        p.put("paidTime", now());
        payments.put(no, p);
        log("paid payment " + no + " for " + userId + ", product " + prodNo);
        return no;
    }

    public static void main(String[] args) {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    api(ex, path.substring(5));
                } else if (path.equals("/imp/payment") && ex.getRequestMethod().equals("GET")) {
                    send(ex, 200, "text/html; charset=utf-8", paymentPage(query(ex.getRequestURI().getRawQuery())));
                } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                    String name = path.substring(5, path.length() - 4);
                    send(ex, 200, "image/png", png(name.startsWith("banner") ? 360 : 120, 120, name.hashCode()));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            log("error on " + path + ": " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.query = query(ex.getRequestURI().getRawQuery());
        r.userId = tokenUser(ex.getRequestHeaders().getFirst("authorization"), ex.getRequestHeaders().getFirst("userId"));
        r.guest = ex.getRequestHeaders().getFirst("authorization") == null;
        int status = 200;
        Object reply;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0) r.body = json.readValue(in, Map.class);
            reply = route(r);
        } catch (HttpError e) {
            status = e.status;
            reply = reply(false, e.getMessage(), null);
        } catch (IOException | IllegalArgumentException e) {
            status = 400;
            reply = reply(false, "요청 값이 올바르지 않습니다.", null);
        }
        log(r.method + " /api/" + path + (r.query.isEmpty() ? "" : " " + r.query) + " -> " + status);
        send(ex, status, "application/json; charset=utf-8", json.writeValueAsBytes(reply));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            else if (!kv.isEmpty()) q.put(dec(kv), "");
        }
        return q;
    }

    private String tokenUser(String token, String headerUserId) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires() < now() || !users.containsKey(t.userId())) return null;
        if (headerUserId != null && !headerUserId.equals(t.userId())) return null;
        return t.userId();
    }

    private static Map<String, Object> reply(boolean result, String message, Object values) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", String.valueOf(result));
        m.put("message", message);
        m.put("values", values);
        return m;
    }

    private static Map<String, Object> ok(Object values) {
        return reply(true, "정상 처리되었습니다.", values);
    }

    private static Map<String, Object> fail(String message) {
        return reply(false, message, null);
    }

    // ---- routes ----

    private Object route(Req r) {
        // open to guests
        if (r.at("POST", "login")) return login(r);
        if (r.at("POST", "cert/dup/userids")) {
            if (r.str("userId").isEmpty()) return fail("아이디를 입력해주세요.");
            return users.containsKey(r.str("userId")) ? fail("이미 사용 중인 아이디입니다.") : reply(true, "사용할 수 있는 아이디입니다.", null);
        }
        if (r.at("POST", "cert/dup/emails")) {
            if (r.str("email").isEmpty()) return fail("이메일을 입력해주세요.");
            if (!usersWith("email", r.str("email")).isEmpty()) return fail("이미 사용 중인 이메일입니다.");
            return reply(true, "사용할 수 있는 이메일입니다.", null);
        }
        if (r.at("POST", "cert/dup/phones")) {
            if (r.str("phoneNo").isEmpty()) return fail("휴대폰 번호를 입력해주세요.");
            for (Map<String, Object> u : usersWith("phoneNo", r.str("phoneNo"))) {
                if (r.str("cntryNo").equals(str(u.get("cntryNo")))) return fail("이미 가입된 휴대폰 번호입니다.");
            }
            return reply(true, "사용할 수 있는 휴대폰 번호입니다.", null);
        }
        if (r.at("POST", "cert/phones")) return sendCertCode(r);
        if (r.at("GET", "cert/phones")) return checkCertCode(r);
        if (r.at("POST", "users")) return join(r);
        if (r.at("POST", "find/userids")) return findUserIds(r);
        if (r.at("POST", "find/passwd")) return findPasswd(r);
        if (r.at("POST", "inquiries")) {
            if (r.str("content").isEmpty()) return fail("문의 내용을 입력해주세요.");
            Map<String, Object> q = new LinkedHashMap<>(r.body);
            q.put("userId", r.userId);
            q.put("time", now());
            inquiries.add(q);
            log("inquiry #" + inquiries.size() + ": " + r.body);
            return reply(true, "문의가 접수되었습니다.", null);
        }
        if (r.at("GET", "code/country")) return ok(seed.get("countries"));
        if (r.at("GET", "code/mthtong")) return ok(seed.get("motherTongues"));
        if (r.at("GET", "code/list")) {
            Object codes = map(seed.get("codes")).get(r.query.get("codeGroupId"));
            return codes == null ? fail("코드 그룹을 찾을 수 없습니다.") : ok(codes);
        }
        if (r.at("GET", "biz-setting")) return ok(seed.get("bizSetting"));
        if (r.at("GET", "banner/main")) {
            Map<String, Object> banner = map(seed.get("banner"));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("imageUrl", base(r) + "/img/" + banner.get("image") + ".png");
            v.put("link", banner.get("link"));
            return ok(v);
        }
        if (r.at("GET", "categories/large")) return ok(unitViews(r, list(seed.get("categories"))));
        if (r.at("GET", "categories/large/*/medium")) return ok(unitViews(r, list(large(r.args.get(0)).get("medium"))));
        if (r.at("GET", "categories/large/*/medium/*/small")) return ok(unitViews(r, list(medium(r).get("small"))));
        if (r.at("GET", "categories/large/*/medium/*/small/*")) {
            return ok(unitView(r, find(list(medium(r).get("small")), "cateSmallId", r.args.get(2))));
        }
        if (r.at("GET", "products")) return ok(seed.get("products"));

        // members only
        if (r.at("POST", "users/device")) {
            users.get(r.member()).put("device", r.body);
            return reply(true, "기기 정보를 저장했습니다.", null);
        }
        if (r.at("GET", "users/*")) return ok(profile(self(r)));
        if (r.at("GET", "users/*/grade")) return ok(memberStatus(self(r)));
        if (r.at("PUT", "users/mkt-agree")) {
            Map<String, Object> user = users.get(r.member());
            String field = AGREE_FIELDS.get(r.str("agreeTypeCode"));
            if (field == null || !r.str("agreeYn").matches("[YN]")) return fail("수신 동의 항목이 올바르지 않습니다.");
            user.put(field, r.str("agreeYn"));
            return reply(true, "수신 동의 설정을 변경했습니다.", null);
        }
        if (r.at("PUT", "users/delete")) {
            String me = r.member();
            users.remove(me);
            tokens.values().removeIf(t -> t.userId().equals(me));
            log("member " + me + " left: " + r.str("leaveReason"));
            return reply(true, "회원 탈퇴가 완료되었습니다.", null);
        }
        if (r.at("GET", "correction/*")) {
            r.member();
            Map<String, Object> sent = sentences.get(r.args.get(0));
            return sent == null ? fail("문장을 찾을 수 없습니다.") : ok(sentenceView(r, sent));
        }
        if (r.at("POST", "learning")) return postLearning(r);
        if (r.at("DELETE", "learning")) {
            String me = r.member();
            Map<String, Object> medium = null;
            for (Map<String, Object> large : list(seed.get("categories"))) {
                for (Map<String, Object> m : list(large.get("medium"))) {
                    if (str(m.get("cateMediumId")).equals(r.query.get("cateMediumId"))) medium = m;
                }
            }
            if (medium == null) return fail("단원을 찾을 수 없습니다.");
            Set<String> ids = sentencesOf(medium).stream().map(s -> str(s.get("sentId"))).collect(Collectors.toSet());
            records.removeIf(rec -> me.equals(rec.get("userId")) && ids.contains(str(rec.get("sentId"))));
            return reply(true, "단원 학습을 마쳤습니다. 처음부터 다시 학습할 수 있습니다.", null);
        }
        if (r.at("GET", "pronounces/scores")) return ok(scoreChart(r));
        if (r.at("GET", "pronounces/mistakes/*")) return ok(mistakes(r, slot(r.args.get(0))));
        if (r.at("GET", "pronounces/accuracy/*")) return ok(accuracy(r, slot(r.args.get(0))));
        if (r.at("POST", "payment")) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("paymentNo", nextPaymentNo());
            p.put("userId", r.member());
            p.put("status", "ready");
            payments.put(str(p.get("paymentNo")), p);
            return reply(true, "결제번호를 발급했습니다.", Map.of("paymentNo", p.get("paymentNo")));
        }
        if (r.at("GET", "payment")) {
            String me = r.member();
            LocalDate start = periodStart(r.query.get("periodType"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : payments.values()) {
                if (isPaidBy(p, me) && day((Long) p.get("paidTime")).isAfter(start)) out.add(0, paymentView(p));
            }
            return ok(out);
        }
        if (r.at("GET", "payment/orderId/*")) {
            String me = r.member();
            for (Map<String, Object> p : payments.values()) {
                if (isPaidBy(p, me) && r.args.get(0).equals(p.get("orderId"))) return ok(paymentView(p));
            }
            return fail("결제 내역을 찾을 수 없습니다.");
        }
        if (r.at("GET", "payment/*")) {
            Map<String, Object> p = payments.get(r.args.get(0));
            return isPaidBy(p, r.member()) ? ok(paymentView(p)) : fail("결제 내역을 찾을 수 없습니다.");
        }
        throw new HttpError(404, "요청 주소를 찾을 수 없습니다.");
    }

    // ---- members ----

    private Object login(Req r) {
        Map<String, Object> user = users.get(r.str("userId"));
        if (user == null || !str(user.get("passwd")).equals(r.str("passwd"))) {
            return fail("아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(r.str("userId"), now() + TOKEN_SECONDS * 1000L));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "true");
        m.put("message", "로그인되었습니다.");
        m.put("userId", r.str("userId"));
        m.put("token", token);
        m.put("expiresIn", TOKEN_SECONDS);
        return m;
    }

    private Object join(Req r) {
        String userId = r.str("userId");
        if (userId.isEmpty() || r.str("passwd").isEmpty() || r.str("email").isEmpty()) return fail("필수 항목을 입력해주세요.");
        if (users.containsKey(userId)) return fail("이미 사용 중인 아이디입니다.");
        if (!usersWith("email", r.str("email")).isEmpty()) return fail("이미 사용 중인 이메일입니다.");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", userId);
        user.put("passwd", r.str("passwd"));
        for (String f : PROFILE_FIELDS) user.put(f, r.str(f));
        user.put("joinTime", now());
        users.put(userId, user);
        log("member " + userId + " joined");
        return reply(true, "회원가입이 완료되었습니다.", null);
    }

    private Object sendCertCode(Req r) {
        if (r.str("phoneNo").isEmpty()) return fail("휴대폰 번호를 입력해주세요.");
        String code = String.format("%06d", random.nextInt(1_000_000));
        certs.put(r.str("phoneNo"), new Cert(code, now() + CERT_MILLIS));
        log("SMS to +" + r.str("cntryNo") + " " + r.str("phoneNo") + ": certification code " + code + " (valid 3 minutes)");
        return reply(true, "인증번호를 발송했습니다.", null);
    }

    private Object checkCertCode(Req r) {
        Cert cert = certs.get(r.query.get("phoneNo"));
        if (cert == null) return fail("인증번호를 먼저 요청해주세요.");
        if (cert.expires() < now()) return fail("인증 시간이 만료되었습니다. 인증번호를 다시 요청해주세요.");
        if (!cert.code().equals(r.query.get("certCode"))) return fail("인증번호가 일치하지 않습니다.");
        certs.remove(r.query.get("phoneNo"));
        return reply(true, "인증되었습니다.", null);
    }

    private Object findUserIds(Req r) {
        List<String> found = new ArrayList<>();
        for (Map<String, Object> u : usersWith("email", r.str("email"))) found.add(str(u.get("userId")));
        if (r.str("email").isEmpty() || found.isEmpty()) return fail("일치하는 회원 정보가 없습니다.");
        return reply(true, "회원님의 아이디는 " + String.join(", ", found) + " 입니다.", found);
    }

    private Object findPasswd(Req r) {
        Map<String, Object> user = users.get(r.str("userId"));
        if (user == null || !str(user.get("email")).equalsIgnoreCase(r.str("email"))) return fail("일치하는 회원 정보가 없습니다.");
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        user.put("passwd", pw.toString());
        log("mail to " + user.get("email") + ": temporary password for " + r.str("userId") + " is " + pw);
        return reply(true, "임시 비밀번호를 이메일로 보냈습니다.", null);
    }

    /** The member named in the path, who must be the token's member. */
    private String self(Req r) {
        if (!r.member().equals(r.args.get(0))) throw new HttpError(403, "권한이 없습니다.");
        return r.userId;
    }

    private Map<String, Object> profile(String userId) {
        Map<String, Object> user = users.get(userId);
        Map<String, Object> v = new LinkedHashMap<>();
        for (String f : PROFILE_FIELDS) v.put(f, user.get(f));
        long end = (Long) memberStatus(userId).get("serviceEdTime");
        v.put("serviceEdDate", day(end).toString());
        return v;
    }

    /** Membership from paid payments (each adds its product's months); otherwise the free trial from joining. */
    private Map<String, Object> memberStatus(String userId) {
        long end = 0;
        String paymentType = null;
        for (Map<String, Object> p : payments.values()) {
            if (!isPaidBy(p, userId)) continue;
            paymentType = str(product(intOf(p.get("prodNo"))).get("paymentTypeCode"));
            long from = Math.max(end, (Long) p.get("paidTime"));
            end = day(from).plusMonths(months(paymentType)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        long now = now();
        String code;
        if (paymentType != null) {
            code = end > now ? "1903" : "1904";
        } else {
            end = (Long) users.get(userId).get("joinTime") + intOf(seed.get("freeTrialDays")) * DAY_MILLIS;
            code = end > now ? "1901" : "1902";
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("userId", userId);
        v.put("memberStatusCode", code);
        v.put("memberStatusName", str(find(list(map(seed.get("codes")).get("19")), "codeId", code).get("codeName")));
        v.put("memberGradeCode", paymentType != null ? "0102" : "0101");
        v.put("serviceEdTime", end);
        v.put("paymentTypeCode", paymentType);
        return v;
    }

    private List<Map<String, Object>> usersWith(String field, String value) {
        return users.values().stream().filter(u -> str(u.get(field)).equalsIgnoreCase(value)).collect(Collectors.toList());
    }

    // ---- units and learning ----

    private Map<String, Object> large(String id) {
        return find(list(seed.get("categories")), "cateLargeId", id);
    }

    private Map<String, Object> medium(Req r) {
        return find(list(large(r.args.get(0)).get("medium")), "cateMediumId", r.args.get(1));
    }

    private List<Map<String, Object>> unitViews(Req r, List<Map<String, Object>> units) {
        return units.stream().map(u -> unitView(r, u)).collect(Collectors.toList());
    }

    /** A unit without its children, with the member's progress (S/P/F) and average stars over its sentences. */
    private Map<String, Object> unitView(Req r, Map<String, Object> unit) {
        Map<String, Object> v = new LinkedHashMap<>(unit);
        v.remove("medium");
        v.remove("small");
        v.remove("sentences");
        List<Map<String, Object>> sents = sentencesOf(unit);
        int done = 0;
        float sum = 0;
        for (Map<String, Object> s : sents) {
            Integer score = lastScore(r.userId, s);
            if (score != null) {
                done++;
                sum += stars(score);
            }
        }
        v.put("procStatus", done == 0 ? "S" : done < sents.size() ? "P" : "F");
        v.put("avgScore", done == 0 ? 0f : sum / done);
        String image = unit.containsKey("sentences") ? "small-" + unit.get("cateSmallId")
                : unit.containsKey("small") ? "medium-" + unit.get("cateMediumId") : "large-" + unit.get("cateLargeId");
        v.put("cateImgUrl", base(r) + "/img/" + image + ".png");
        if (unit.containsKey("sentences")) {
            v.put("listSent", sents.stream().map(s -> sentenceView(r, s)).collect(Collectors.toList()));
        }
        return v;
    }

    private List<Map<String, Object>> sentencesOf(Map<String, Object> unit) {
        if (unit.containsKey("sentences")) return list(unit.get("sentences"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> child : list(unit.containsKey("medium") ? unit.get("medium") : unit.get("small"))) {
            all.addAll(sentencesOf(child));
        }
        return all;
    }

    /** A sentence as SentenceScore: its pronunciations, the representative one, pronunciation -> id, and the member's stars. */
    private Map<String, Object> sentenceView(Req r, Map<String, Object> sent) {
        Map<String, Object> v = new LinkedHashMap<>(sent);
        List<Map<String, Object>> list = list(v.remove("prons"));
        Map<String, String> pronMap = new LinkedHashMap<>();
        for (Map<String, Object> p : list) {
            pronMap.put(str(p.get("sentPron")), str(p.get("sentPronId")));
            if ("Y".equals(p.get("repYn"))) v.put("repSentPron", p);
        }
        Integer score = lastScore(r.userId, sent);
        v.put("score", score == null ? 0 : stars(score));
        v.put("sentPronList", list);
        v.put("sentPronMap", pronMap);
        v.put("sentProns", String.join(" ", pronMap.keySet()));
        return v;
    }

    private Integer lastScore(String userId, Map<String, Object> sent) {
        for (int i = records.size() - 1; userId != null && i >= 0; i--) {
            Map<String, Object> rec = records.get(i);
            boolean same = userId.equals(rec.get("userId")) && str(sent.get("sentId")).equals(str(rec.get("sentId")));
            if (same) return intOf(rec.get("score"));
        }
        return null;
    }

    /** The app's own star bands (CorrectionActivity): 91 and up 5, 85 4, 76 3, 68 2, below 1. */
    private static int stars(int score) {
        return score >= 91 ? 5 : score >= 85 ? 4 : score >= 76 ? 3 : score >= 68 ? 2 : 1;
    }

    private Object postLearning(Req r) {
        String me = r.member();
        Map<String, Object> sent = sentences.get(r.str("sentId"));
        if (sent == null) return fail("문장을 찾을 수 없습니다.");
        int pronId = intOf(r.body.get("sentPronId"));
        boolean known = list(sent.get("prons")).stream().anyMatch(p -> intOf(p.get("sentPronId")) == pronId);
        if (!known) return fail("발음을 찾을 수 없습니다.");
        Map<String, Object> rec = new LinkedHashMap<>(r.body);
        rec.put("userId", me);
        rec.put("sentId", r.str("sentId"));
        rec.put("sentPronId", pronId);
        rec.put("score", intOf(r.body.get("score")));
        rec.put("time", now());
        records.add(rec);
        return reply(true, "학습 결과를 저장했습니다.", null);
    }

    // ---- statistics ----

    private static LocalDate periodStart(String periodType) {
        LocalDate today = LocalDate.now();
        switch (periodType == null ? "" : periodType) {
            case "2001": return today.minusWeeks(1);
            case "2002": return today.minusMonths(1);
            case "2003": return today.minusMonths(2);
            case "2004": return today.minusMonths(3);
            case "2005": return today.minusMonths(6);
            case "2006": return today.minusYears(1);
            default: throw new IllegalArgumentException("periodType " + periodType);
        }
    }

    /** Records of one member (or of everyone for null) on the days after start. */
    private List<Map<String, Object>> recordsSince(String userId, LocalDate start) {
        return records.stream().filter(rec -> (userId == null || userId.equals(rec.get("userId")))
                && day((Long) rec.get("time")).isAfter(start)).collect(Collectors.toList());
    }

    /** One point a day over the period: everyone's average score and the member's (0 on a day without practice; everyone's for a guest). */
    private Map<String, Object> scoreChart(Req r) {
        String me = r.guest ? null : r.member();
        LocalDate start = periodStart(r.query.get("periodType"));
        List<Map<String, Object>> all = recordsSince(null, start);
        List<String> labels = new ArrayList<>();
        List<Float> scores = new ArrayList<>(), mine = new ArrayList<>();
        for (LocalDate d = start.plusDays(1); !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            labels.add(d.format(DateTimeFormatter.BASIC_ISO_DATE));
            scores.add(average(all, null, d));
            mine.add(average(all, me, d));
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("scoreList", scores);
        v.put("userScoreList", mine);
        v.put("scoreLabelList", labels);
        return v;
    }

    private static float average(List<Map<String, Object>> recs, String userId, LocalDate d) {
        return (float) recs.stream()
                .filter(rec -> (userId == null || userId.equals(rec.get("userId"))) && day((Long) rec.get("time")).equals(d))
                .mapToInt(rec -> intOf(rec.get("score"))).average().orElse(0);
    }

    /** 0 consonants (initials), 1 vowels, 2 final consonants. */
    private static int slot(String group) {
        switch (group) {
            case "cons": return 0;
            case "vowels": return 1;
            case "final-cons": return 2;
            default: throw new HttpError(404, "요청 주소를 찾을 수 없습니다.");
        }
    }

    /** The jamo of one Hangul syllable by arithmetic: {initial, medial, final ("" for none)}, or null. */
    static String[] jamo(char c) {
        if (c < 0xAC00 || c > 0xD7A3) return null;
        int i = c - 0xAC00;
        return new String[] {String.valueOf(INITIALS.charAt(i / 588)), String.valueOf(MEDIALS.charAt(i % 588 / 28)),
                FINALS.substring(i % 28, i % 28 + 1).trim()};
    }

    /**
     * Pairs {expected, said} for one slot: the representative pronunciation against the recognised
     * one, syllable by syllable with spaces removed, as the app compares them.
     */
    private List<String[]> pairs(List<Map<String, Object>> recs, int slot) {
        List<String[]> out = new ArrayList<>();
        for (Map<String, Object> rec : recs) {
            Map<String, Object> sent = sentences.get(str(rec.get("sentId")));
            String said = prons.get(intOf(rec.get("sentPronId")));
            if (sent == null || said == null) continue;
            String rep = "";
            for (Map<String, Object> p : list(sent.get("prons"))) if ("Y".equals(p.get("repYn"))) rep = str(p.get("sentPron"));
            rep = rep.replace(" ", "");
            said = said.replace(" ", "");
            for (int i = 0; i < Math.min(rep.length(), said.length()); i++) {
                String[] a = jamo(rep.charAt(i)), b = jamo(said.charAt(i));
                if (a != null && b != null && !a[slot].isEmpty()) out.add(new String[] {a[slot], b[slot]});
            }
        }
        return out;
    }

    private static String order(int slot) {
        return slot == 0 ? INITIALS : slot == 1 ? MEDIALS : FINALS;
    }

    private static String percent(int part, int whole) {
        return String.valueOf(whole == 0 ? 0 : Math.round(100.0 * part / whole));
    }

    /** Each phoneme met in the period: share said right by everyone (percent) and by the member (userPercent). */
    private List<Map<String, Object>> accuracy(Req r, int slot) {
        LocalDate start = periodStart(r.query.get("periodType"));
        Map<String, int[]> all = tally(pairs(recordsSince(null, start), slot));
        Map<String, int[]> mine = tally(pairs(recordsSince(r.member(), start), slot));
        List<Map<String, Object>> out = new ArrayList<>();
        for (char c : order(slot).toCharArray()) {
            int[] a = all.get(String.valueOf(c));
            if (a == null) continue;
            int[] m = mine.getOrDefault(String.valueOf(c), new int[2]);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("phonemeName", String.valueOf(c));
            v.put("percent", percent(a[1], a[0]));
            v.put("userPercent", percent(m[1], m[0]));
            out.add(v);
        }
        return out;
    }

    /** phoneme -> {times expected, times said right}. */
    private static Map<String, int[]> tally(List<String[]> pairs) {
        Map<String, int[]> t = new HashMap<>();
        for (String[] p : pairs) {
            int[] n = t.computeIfAbsent(p[0], k -> new int[2]);
            n[0]++;
            if (p[0].equals(p[1])) n[1]++;
        }
        return t;
    }

    /** Each phoneme the member (everyone, for a guest) said wrong in the period, with what was said instead and in what percent of its occurrences. */
    private List<Map<String, Object>> mistakes(Req r, int slot) {
        List<String[]> pairs = pairs(recordsSince(r.guest ? null : r.member(), periodStart(r.query.get("periodType"))), slot);
        Map<String, int[]> totals = tally(pairs);
        Map<String, Map<String, Integer>> wrong = new HashMap<>();
        for (String[] p : pairs) {
            if (!p[0].equals(p[1]) && !p[1].isEmpty()) {
                wrong.computeIfAbsent(p[0], k -> new HashMap<>()).merge(p[1], 1, Integer::sum);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (char c : order(slot).toCharArray()) {
            Map<String, Integer> said = wrong.get(String.valueOf(c));
            if (said == null) continue;
            List<Map<String, Object>> list = new ArrayList<>();
            said.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("phonemeName", e.getKey());
                p.put("percent", percent(e.getValue(), totals.get(String.valueOf(c))[0]));
                list.add(p);
            });
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("phonemeName", String.valueOf(c));
            g.put("phonemeList", list);
            out.add(g);
        }
        return out;
    }

    // ---- payments ----

    private String nextPaymentNo() {
        return String.format("P%s%04d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), ++paymentSeq);
    }

    private Map<String, Object> product(int prodNo) {
        for (Map<String, Object> p : list(seed.get("products"))) if (intOf(p.get("prodNo")) == prodNo) return p;
        return null;
    }

    /** Months of service a product's paymentTypeCode buys (CodeType C1101-C1105). */
    private static int months(String paymentTypeCode) {
        switch (paymentTypeCode) {
            case "1103": return 3;
            case "1104": return 6;
            case "1105": return 12;
            default: return 1;
        }
    }

    private static boolean isPaidBy(Map<String, Object> p, String userId) {
        return p != null && "paid".equals(p.get("status")) && userId.equals(p.get("userId"));
    }

    private static Map<String, Object> paymentView(Map<String, Object> p) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        v.keySet().retainAll(PAYMENT_FIELDS);
        return v;
    }

    /** The gateway's stand-in: no payment can be made here, so it marks the payment failed and returns to the app with errMsg. */
    private byte[] paymentPage(Map<String, String> q) {
        Map<String, Object> p = payments.get(q.get("paymentNo"));
        String err;
        if (p == null || !"ready".equals(p.get("status"))) {
            err = "결제번호가 올바르지 않습니다.";
        } else {
            // A ready payment always ends failed here, so visiting this page never turns one paid.
            p.put("status", "failed");
            p.put("request", q);
            err = "결제 대행사에 연결할 수 없어 결제되지 않았습니다.";
        }
        log("payment page " + q + ": unpaid");
        String link = RETURN_LINK + "?imp_success=false&paymentNo=" + enc(q.getOrDefault("paymentNo", ""))
                + "&errMsg=" + enc(err);
        String href = link.replace("&", "&amp;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + href
                + "\"><title>결제</title></head><body><p>" + err + "</p><p><a href=\"" + href + "\">앱으로 돌아가기</a></p>"
                + "<script>location.href=\"" + link + "\";</script></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---- small helpers ----

    /** This server's own address as the client reached it, for image URLs. */
    private static String base(Req r) {
        return "http://" + r.host;
    }

    /** A solid-colour RGB PNG, the colour taken from the image's name so images tell apart. */
    static byte[] png(int width, int height, int seedColour) {
        int rgb = 0x404040 | (seedColour & 0xBFBFBF);
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = y * (1 + width * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private Map<String, Object> find(List<Map<String, Object>> items, String key, String id) {
        for (Map<String, Object> m : items) if (str(m.get(key)).equals(id)) return m;
        throw new HttpError(404, "찾을 수 없습니다: " + key + " " + id);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    /** The wall clock through java.time: Robolectric rewrites System.currentTimeMillis() in test classes to its own clock. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int intOf(Object o) {
        return Integer.parseInt(String.valueOf(o).trim());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
