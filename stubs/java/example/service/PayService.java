// Stand-in for the pay service (https://pay.example): creates WeChat Pay app orders for
// WXPayActivity and signs them the way WeChat Pay documents.
package example.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * {@code POST /rest/app/unifiedorder?type=N} (N = 0..3, the membership plan WXPayActivity offers)
 * with the JSON body {uid, username, payType}: creates an order and answers the fields of a
 * WeChat PayReq (appid, partnerid, prepayid, package, noncestr, timestamp, sign). The merchant's
 * appid, partnerid and signing key come from pay.properties in the data folder.
 */
public class PayService {

    /** An order the service created. */
    public static final class Order {
        public final int type;
        public final String uid;
        public final String username;
        public final String payType;
        /** The fields answered to the app, sign included, in answer order. */
        public final Map<String, String> reply;

        Order(int type, String uid, String username, String payType, Map<String, String> reply) {
            this.type = type;
            this.uid = uid;
            this.username = username;
            this.payType = payType;
            this.reply = Collections.unmodifiableMap(reply);
        }

        public String prepayId() {
            return reply.get("prepayid");
        }
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final String appId;
    private final String partnerId;
    private final String key;
    private final SecureRandom random = new SecureRandom();
    private final List<Order> orders = new ArrayList<Order>();

    PayService(File properties) throws IOException {
        Properties merchant = new Properties();
        Reader in = new InputStreamReader(new FileInputStream(properties), StandardCharsets.UTF_8);
        try {
            merchant.load(in);
        } finally {
            in.close();
        }
        appId = merchant.getProperty("appid");
        partnerId = merchant.getProperty("partnerid");
        key = merchant.getProperty("key");
        if (appId == null || partnerId == null || key == null)
            throw new IllegalStateException(properties + " lacks appid, partnerid or key");
    }

    public String appId() {
        return appId;
    }

    public String partnerId() {
        return partnerId;
    }

    /** The merchant key the sign is made with. */
    public String key() {
        return key;
    }

    /** The orders created so far, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    /**
     * WeChat Pay's sign: the non-empty fields other than "sign", sorted by key, joined as
     * k=v&amp;..., then "&amp;key=" + the merchant key, MD5 over UTF-8, upper-case hex.
     */
    public static String sign(Map<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
            if ("sign".equals(field.getKey()) || field.getValue() == null
                    || field.getValue().isEmpty())
                continue;
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return hex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        if (!"/rest/app/unifiedorder".equals(exchange.getRequestURI().getPath())) {
            StubServer.sendStatus(exchange, 404);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.sendStatus(exchange, 405);
            return;
        }
        int type;
        JSONObject body;
        try {
            type = Integer.parseInt(String.valueOf(StubServer.query(exchange).get("type")));
            body = JSON.parseObject(StubServer.readBody(exchange));
        } catch (NumberFormatException | JSONException e) {
            StubServer.sendStatus(exchange, 400);
            return;
        }
        if (type < 0 || type > 3 || body == null) {
            StubServer.sendStatus(exchange, 400);
            return;
        }
        Order order = createOrder(type, body);
        JSONObject reply = new JSONObject(true);
        reply.putAll(order.reply);
        StubServer.sendJson(exchange, 200, reply);
    }

    private synchronized Order createOrder(int type, JSONObject body) {
        long now = System.currentTimeMillis();
        Map<String, String> reply = new LinkedHashMap<String, String>();
        reply.put("appid", appId);
        reply.put("partnerid", partnerId);
        reply.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
                .format(new Date(now)) + String.format(Locale.ROOT, "%06d", orders.size() + 1)
                + randomHex(5));
        reply.put("package", "Sign=WXPay");
        reply.put("noncestr", randomHex(16));
        reply.put("timestamp", String.valueOf(now / 1000));
        reply.put("sign", sign(reply, key));
        Order order = new Order(type, body.getString("uid"), body.getString("username"),
                body.getString("payType"), reply);
        orders.add(order);
        return order;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    private static String hex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            chars[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
