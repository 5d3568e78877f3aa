/*
 * Stand-in for the wallet server, which can't be had: the wallet and red packet HTTP API that the
 * app's screens call (paths, JSON names and codes as UrlConfig and the response classes expect),
 * served on 127.0.0.1 by the JDK's HttpServer. It works from in-memory state seeded from seed.json
 * beside it; users are known by the X-User-Id header; the SMS gateway is a console line.
 */
package walletserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LazilyParsedNumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class WalletServer {

    static class User { int id; String name, phone, payPassword; boolean walletLogin; }
    static class Coin {
        String coinName, coinDisplayName, coinIconUrl;
        BigDecimal priceRmb, minAmount, totalMaxAmount;
        int precision;
        boolean isWithdrawOpen, isDepositOpen;
    }
    static class Rec { String coinName, type, status; Map<String, String> extra; long createTime; }
    static class Config { boolean switching; int red_max_count; long expireSeconds; }
    static class Seed {
        List<User> users;
        List<Coin> coins;
        Map<Integer, LinkedHashMap<String, BigDecimal>> balances;
        Map<Integer, List<Rec>> records;
        Config redpacket;
    }
    static class Claim { int user; BigDecimal amount; long time; }
    static class Packet {
        String code; int sender, type, count; Coin coin; BigDecimal total; List<BigDecimal> shares;
        List<Claim> claims = new ArrayList<>(); long time, endTime; boolean refunded;
    }
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(BigDecimal.class,
            (JsonSerializer<BigDecimal>) (v, t, c) -> new JsonPrimitive(new LazilyParsedNumber(plain(v)))).create();

    private final Object lock = new Object();
    private final Random rnd = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private List<Coin> coins;
    private Map<Integer, LinkedHashMap<String, BigDecimal>> balances;
    private Map<Integer, List<Rec>> records;
    private Config cfg;
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private long shift;
    private HttpServer server;

    public static WalletServer start(int port) {
        WalletServer s = new WalletServer();
        try (Reader r = new InputStreamReader(WalletServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Seed seed = GSON.fromJson(r, Seed.class);
            for (User u : seed.users) s.users.put(u.id, u);
            s.coins = seed.coins;
            s.balances = seed.balances;
            s.records = seed.records;
            s.cfg = seed.redpacket;
            // Without this every answer waits ~40 ms (Nagle against delayed ACK between header and body).
            System.setProperty("sun.net.httpserver.nodelay", "true");
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        System.setProperty("wallet.server", s.address());
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    /** Where the app and the icon addresses find this server. */
    private String address() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    public String lastSmsCode(String phone) { synchronized (lock) { return sms.get(phone); } }

    public void shiftTime(long millis) { synchronized (lock) { shift += millis; } }

    private long now() { return System.currentTimeMillis() + shift; }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/icons/")) {
            icon(ex, ex.getRequestURI().getPath().substring("/icons/".length()));
            return;
        }
        int code = 200;
        String msg = "success";
        Object data = null;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject q = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String id = ex.getRequestHeaders().getFirst("X-User-Id");
            synchronized (lock) {
                data = route(ex.getRequestURI().getPath(), id != null && id.matches("\\d{1,9}") ? users.get(Integer.valueOf(id)) : null, q);
            }
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (RuntimeException e) {
            code = 500;
            msg = String.valueOf(e);
        }
        byte[] out = GSON.toJson(m("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The coin icons kept beside seed.json, as a plain GET from the image loader asks for them. */
    private void icon(HttpExchange ex, String file) throws IOException {
        byte[] out = null;
        if (file.matches("[a-z0-9_-]+\\.png")) {
            try (InputStream in = WalletServer.class.getResourceAsStream(file)) {
                if (in != null) out = in.readAllBytes();
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The seed keeps only the icon's file name; the address is this server's own. */
    private String iconUrl(Coin c) {
        return address() + "/icons/" + c.coinIconUrl;
    }

    private Object route(String path, User u, JsonObject q) {
        if (u == null) throw new Fail(200200, "请先登录钱包");
        expire();
        switch (path) {
            case "/wallet/assets/listAll": return coinList(u, false);
            case "/wallet/coin/info": {
                Coin c = coin(s(q, "coinName"));
                return m("coinName", c.coinName, "coinDisplayName", c.coinDisplayName, "balance", balance(u.id, c),
                        "coinIconUrl", iconUrl(c), "priceRmb", c.priceRmb, "isWithdrawOpen", c.isWithdrawOpen,
                        "isDepositOpen", c.isDepositOpen);
            }
            case "/wallet/coin/records": {
                Coin c = coin(s(q, "coinName"));
                List<Rec> list = new ArrayList<>();
                for (Rec r : records.getOrDefault(u.id, Collections.emptyList())) {
                    if (c.coinName.equals(r.coinName)) list.add(r);
                }
                list.sort(Comparator.comparingLong((Rec r) -> r.createTime).reversed());
                return m("records", page(list, q), "total", list.size());
            }
            case "/wallet/h5/tempToken":
                if (!u.walletLogin) throw new Fail(200500, "钱包登录已失效");
                return m("token", UUID.randomUUID().toString());
            case "/wallet/payPassword/smsCode": {
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(u.phone, code);
                System.out.println("SMS code " + code + " for " + u.phone);
                return null;
            }
            case "/wallet/payPassword/check": {
                String phoneCode = s(q, "phoneCode");
                if (phoneCode != null) {
                    if (!phoneCode.equals(sms.get(u.phone))) throw new Fail(400201, "验证码错误");
                } else if (u.payPassword == null || !u.payPassword.equals(s(q, "oldPassword"))) {
                    throw new Fail(400202, "旧密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.id);
                return m("token", token);
            }
            case "/wallet/payPassword/set": {
                String token = s(q, "token");
                if (token == null || !Integer.valueOf(u.id).equals(tokens.get(token))) throw new Fail(400203, "令牌无效");
                tokens.remove(token);
                u.payPassword = s(q, "password");
                return null;
            }
            case "/redpacket/config": return m("switching", cfg.switching, "red_max_count", cfg.red_max_count);
            case "/redpacket/coins": return coinList(u, true);
            case "/redpacket/send": return send(u, q);
            case "/redpacket/receive": return receive(u, q);
            case "/redpacket/basicInfo": {
                Packet p = packets.get(s(q, "redCode"));
                if (p == null) return m("redCode", s(q, "redCode"), "status", "INVALID");
                Claim mine = claimOf(p, u.id);
                return m("redCode", p.code, "status", status(p), "receiverStatus", mine != null ? "Y" : "N",
                        "redIssueCount", p.count, "receiverCount", p.claims.size(), "precision", p.coin.precision,
                        "receiverAmount", mine != null ? mine.amount : null, "redCountAmount", p.total,
                        "times", p.endTime == 0 ? 0 : (int) ((p.endTime - p.time) / 1000));
            }
            case "/redpacket/receivers": {
                Packet p = packets.get(s(q, "redCode"));
                List<Object> list = new ArrayList<>();
                if (p == null) return m("records", list);
                Claim best = null;
                for (Claim c : p.claims) {
                    if (p.type == 0 && (best == null || c.amount.compareTo(best.amount) > 0)) best = c;
                }
                for (Claim c : page(p.claims, q)) {
                    User r = users.get(c.user);
                    list.add(m("receiverAmount", c.amount, "createTime", c.time, "bestLuck", c == best ? 1 : 0,
                            "receiverInfo", m("userName", r.name, "phone", r.phone, "telegramId", String.valueOf(r.id))));
                }
                return m("records", list);
            }
            case "/redpacket/history": return history(u, q);
            default: throw new Fail(404, "接口不存在");
        }
    }

    private List<Object> coinList(User u, boolean red) {
        List<Object> list = new ArrayList<>();
        Map<String, BigDecimal> own = balances.getOrDefault(u.id, new LinkedHashMap<>());
        for (Coin c : coins) {
            if (!own.containsKey(c.coinName)) continue;
            Map<String, Object> row = m("coinName", c.coinName, "coinDisplayName", c.coinDisplayName,
                    "balance", own.get(c.coinName), "coinIconUrl", iconUrl(c));
            if (red) {
                row.put("redPackageConfig", m("frontPrecision", c.precision, "totalMaxAmount", c.totalMaxAmount, "minAmount", c.minAmount));
            } else {
                row.put("ischecked", false);
            }
            list.add(row);
        }
        return list;
    }

    private Object send(User u, JsonObject q) {
        Coin c = coin(s(q, "coinName"));
        int type = i(q, "redType", 0);
        int count = type == 2 ? 1 : i(q, "redIssueCount", 0);
        BigDecimal single = amount(q, "singleAmount", c);
        BigDecimal total = type == 1 ? single.multiply(BigDecimal.valueOf(count)) : amount(q, "redCountAmount", c);
        if (u.payPassword == null) throw new Fail(400302, "请先设置支付密码");
        if (!u.payPassword.equals(s(q, "payPassword"))) throw new Fail(400301, "支付密码错误");
        BigDecimal balance = balance(u.id, c);
        if (balance.compareTo(total) < 0) throw new Fail(400303, "余额不足");
        if (count < 1 || count > cfg.red_max_count) throw new Fail(400304, "红包个数须在1到" + cfg.red_max_count + "之间");
        if (total.compareTo(c.minAmount.multiply(BigDecimal.valueOf(count))) < 0) {
            throw new Fail(400305, "单个红包金额不能低于" + plain(c.minAmount));
        }
        balances.get(u.id).put(c.coinName, balance.subtract(total));
        Packet p = new Packet();
        do {
            p.code = UUID.randomUUID().toString().replace("-", "");
        } while (packets.containsKey(p.code));
        p.sender = u.id;
        p.type = type;
        p.count = count;
        p.coin = c;
        p.total = total;
        p.time = now();
        p.shares = type == 0 ? split(total, count, c.precision) : Collections.nCopies(count, type == 1 ? single : total);
        packets.put(p.code, p);
        record(u.id, c, "SEND_RED_PACKET", "NORMAL", "redCountAmount", plain(total));
        return m("redCode", p.code, "senderId", u.id, "redType", type, "coin", c.coinDisplayName, "describe", s(q, "redDescribe"));
    }

    /** Splits the total at random in the coin's smallest unit; every share has at least one unit. */
    private List<BigDecimal> split(BigDecimal total, int count, int precision) {
        long rest = total.movePointRight(precision).longValueExact() - count;
        long[] cuts = new long[count + 1];
        cuts[count] = rest;
        for (int k = 1; k < count; k++) cuts[k] = rnd.nextLong(rest + 1);
        Arrays.sort(cuts);
        List<BigDecimal> shares = new ArrayList<>();
        for (int k = 0; k < count; k++) shares.add(BigDecimal.valueOf(cuts[k + 1] - cuts[k] + 1, precision));
        return shares;
    }

    private Object receive(User u, JsonObject q) {
        Packet p = packets.get(s(q, "redCode"));
        if (p == null) return m("status", "INVALID");
        Claim mine = claimOf(p, u.id);
        if (mine != null) return m("status", "ONCEGET", "receiverAmount", mine.amount);
        String status = status(p);
        if (p.type == 2 && p.sender == u.id) return m("status", status);
        if (!"NORMAL".equals(status)) return m("status", status);
        Claim c = new Claim();
        c.user = u.id;
        c.amount = p.shares.get(p.claims.size());
        c.time = now();
        p.claims.add(c);
        if (p.claims.size() == p.count) p.endTime = c.time;
        balances.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).merge(p.coin.coinName, c.amount, BigDecimal::add);
        record(u.id, p.coin, "GET_RED_PACKET", "SUCCESS", "receiverAmount", plain(c.amount), "senderName", users.get(p.sender).name);
        return m("status", "SUCCESS", "receiverAmount", c.amount);
    }

    private Object history(User u, JsonObject q) {
        int year = i(q, "year", 0);
        boolean sent = i(q, "type", 0) == 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Packet p : packets.values()) {
            Claim mine = claimOf(p, u.id);
            long time = sent ? p.time : mine != null ? mine.time : 0;
            if ((sent ? p.sender == u.id : mine != null) && Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).getYear() == year) {
                rows.add(m("redCode", p.code, "redType", p.type, "redCountAmount", p.total, "coinDisplayName", p.coin.coinDisplayName,
                        "createTime", time, "receiverCount", p.claims.size(), "redIssueCount", p.count,
                        "receiverAmount", mine != null ? mine.amount : null, "senderInfo", m("userName", users.get(p.sender).name)));
            }
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> (Long) r.get("createTime")).reversed());
        return m("records", page(rows, q), "total", rows.size());
    }

    /** Refunds the rest of every packet that has passed its expiry, once. */
    private void expire() {
        for (Packet p : packets.values()) {
            if (p.refunded || !"EXPIRED".equals(status(p))) continue;
            p.refunded = true;
            BigDecimal rest = p.total;
            for (Claim c : p.claims) rest = rest.subtract(c.amount);
            balances.computeIfAbsent(p.sender, k -> new LinkedHashMap<>()).merge(p.coin.coinName, rest, BigDecimal::add);
            record(p.sender, p.coin, "REFUND_RED_PACKET", "1", "redRefundAmount", plain(rest));
        }
    }

    private String status(Packet p) {
        if (p.claims.size() == p.count) return "GETEND";
        return now() >= p.time + cfg.expireSeconds * 1000 ? "EXPIRED" : "NORMAL";
    }

    private static Claim claimOf(Packet p, int user) {
        for (Claim c : p.claims) {
            if (c.user == user) return c;
        }
        return null;
    }

    private void record(int user, Coin c, String type, String status, String... extra) {
        Rec r = new Rec();
        r.coinName = c.coinName;
        r.type = type;
        r.status = status;
        r.extra = new LinkedHashMap<>();
        for (int k = 0; k < extra.length; k += 2) r.extra.put(extra[k], extra[k + 1]);
        r.createTime = now();
        records.computeIfAbsent(user, k -> new ArrayList<>()).add(r);
    }

    private Coin coin(String name) {
        for (Coin c : coins) {
            if (c.coinName.equalsIgnoreCase(name) || c.coinDisplayName.equalsIgnoreCase(name)) return c;
        }
        throw new Fail(400100, "币种不存在");
    }

    private BigDecimal balance(int user, Coin c) {
        return balances.getOrDefault(user, new LinkedHashMap<>()).getOrDefault(c.coinName, BigDecimal.ZERO);
    }

    private static <T> List<T> page(List<T> list, JsonObject q) {
        int size = i(q, "pageSize", 20);
        int from = Math.min(list.size(), i(q, "pageNo", 0) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static BigDecimal amount(JsonObject q, String key, Coin c) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal().setScale(c.precision, RoundingMode.DOWN);
    }

    private static String s(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject q, String key, int def) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static String plain(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }
}
